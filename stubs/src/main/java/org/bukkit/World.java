// Stand-in for the Bukkit API's World, not the real one: it records and prints what is dropped in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {

    private final String name;
    /** Every stack that reached this world, in order. */
    public final List<ItemStack> dropped = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item);
        System.out.println("dropped " + item + " at " + location);
    }
}
