// Stand-in for the Bukkit API's BlockBreakEvent, not the real one: a block broken, by a player or by none.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockBreakEvent extends Event {

    private final Block block;
    private final Player player;

    public BlockBreakEvent(Block block, Player player) {
        this.block = block;
        this.player = player;
    }

    public Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }

    /** No listener on the stand-in server cancels a break. */
    public boolean isCancelled() {
        return false;
    }
}
