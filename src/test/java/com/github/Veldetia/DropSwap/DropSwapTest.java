package com.github.Veldetia.DropSwap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts the stand-in server on a temporary folder, loads DropSwap from the built classes
 * by its plugin.yml, and reads what reached the world or what a player was sent.
 */
class DropSwapTest {

    /**
     * A fresh folder per test, so one test's config and data folder never leak into the next.
     */
    @TempDir
    File root;
    Server server;

    /** Writes the data folder's config.yml, then starts the server with DropSwap. */
    private JavaPlugin start(String logging, String permissions, String... rules) throws Exception {
        // Server.load puts a plug-in's data folder at root/plugins/ plus the name from plugin.yml,
        // so the file must sit here and exist before load for onEnable to read it.
        File config = new File(root, "plugins/DropSwap/config.yml");
        config.getParentFile().mkdirs();
        // For example, start("SEVERE", "FALSE", "GRAVEL, swapItem, GRAVEL, FLINT") writes three
        // keys and one list item; with no rules, dropswap is left empty.
        StringBuilder yaml = new StringBuilder("logging: " + logging + "\npermissions: " + permissions + "\ndropswap:\n");
        for (String rule : rules) {
            yaml.append("- ").append(rule).append('\n');
        }
        Files.writeString(config.toPath(), yaml);
        return load();
    }

    private JavaPlugin load() throws Exception {
        // A new server has no players, handlers or drops from before; the previous one is dropped
        // without stop.
        server = new Server(root);
        // The loader looks for plugin.yml in this folder, so the main classes and resources must
        // be built before the tests run.
        return server.load(new File("target/classes"));
    }

    /** Runs a console line the given number of times and gives back what it dropped into the world. */
    private List<ItemStack> dropped(String line, int times) {
        // The world's list grows for the whole test, so its size before the loop marks where this
        // call's drops begin.
        List<ItemStack> dropped = server.getWorld().dropped;
        int before = dropped.size();
        for (int i = 0; i < times; i++) {
            server.console(line);
        }
        // A live view of the list, so callers use it at once, before the next console line adds to
        // it.
        return dropped.subList(before, dropped.size());
    }

    private List<String> drops(String line) {
        return dropped(line, 1).stream().map(ItemStack::toString).toList();
    }

    /** The amounts of many tries of a console line that drops one stack each time. */
    private List<Integer> amounts(String line) {
        // Counts are random, so forty draws are taken and the callers check only their range.
        return dropped(line, 40).stream().map(ItemStack::getAmount).toList();
    }

    @Test
    void enableWritesTheDefaultConfigAndLoadsItsRules() throws Exception {
        // No config exists yet, so enabling writes the defaults; the replace below needs the exact
        // text "dropswap: []" there, else it changes nothing and the FLINT assert fails.
        load();
        String written = Files.readString(root.toPath().resolve("plugins/DropSwap/config.yml"));
        assertTrue(written.contains("logging:") && written.contains("permissions:") && written.contains("dropswap:"), written);

        Files.writeString(root.toPath().resolve("plugins/DropSwap/config.yml"),
                written.replace("dropswap: []", "dropswap:\n- GRAVEL, swapItem, GRAVEL, FLINT"));
        load();
        assertEquals(List.of("ItemStack{FLINT x 1}"), drops("break GRAVEL steve"));
    }

    @Test
    void blockBreakSwapsRemovesAndAddsDrops() throws Exception {
        // Breaks without a player name run with a null player.
        start("SEVERE", "FALSE", "GRAVEL, swapItem, GRAVEL, FLINT", "GRAVEL, addItem, SAND", "STONE, removeItem, STONE");
        assertEquals(List.of("ItemStack{FLINT x 1}", "ItemStack{SAND x 1}"), drops("break GRAVEL steve"));
        assertEquals(List.of(), drops("break STONE steve"));
        // DIRT has no rule, so the block's own single drop passes through unchanged.
        assertEquals(List.of("ItemStack{DIRT x 1}"), drops("break DIRT steve"));
    }

    @Test
    void entityDeathSwapsRemovesAndAddsDrops() throws Exception {
        // The lower-case "zombie" still matches the zombie.
        start("SEVERE", "FALSE", "zombie, swapItem, ROTTEN_FLESH, LEATHER", "ZOMBIE, removeItem, BONE",
                "ZOMBIE, addItem, FEATHER");
        // The extra drop is spawned during the event, before the server drops the event's list.
        assertEquals(List.of("ItemStack{FEATHER x 1}", "ItemStack{LEATHER x 2}", "ItemStack{ARROW x 3}"),
                drops("kill ZOMBIE ROTTEN_FLESH:2,BONE:1,ARROW:3 steve"));
        assertEquals(List.of("ItemStack{BONE x 1}"), drops("kill SKELETON BONE:1 steve"));
    }

    @Test
    void commandListsEveryStoredRuleToThePlayer() throws Exception {
        // Here "0.5, 3" is a chance and one count, which the listing shows as MIN 1 and MAX 3.
        start("SEVERE", "FALSE", "GRAVEL, swapItem, GRAVEL, FLINT, 0.5, 3", "ZOMBIE, removeItem, BONE", "ZOMBIE, addItem, FEATHER");
        List<String> listing = List.of("DROPSWAP INFORMATION:",
                "  Block: GRAVEL",
                "    SWAP: GRAVEL, TO: FLINT, CHANCE: 0.5, MIN: 1, MAX: 3",
                "  ENTITY: ZOMBIE",
                "    REMOVE: BONE, CHANCE: 1.0",
                "    ADD: FEATHER, CHANCE: 1.0, MIN: 1, MAX: 1");
        server.console("cmd steve dropswap");
        assertEquals(listing, server.getPlayer("steve").received);
        // A line that is not a server keyword goes to the command from the console sender.
        server.console("dropswap");
        assertEquals(listing, server.consoleReceived, "typed at the server console");
    }

    @Test
    void countsAndChances() throws Exception {
        // Worked counts: one count 3 gives 1 or 2, counts 2 and 5 give 2 to 4, so the upper count
        // is not reached unless both counts match (4, 4 gives 4); 70 to 80 comes out as one stack
        // of 64.
        start("SEVERE", "FALSE", "GRAVEL, swapItem, GRAVEL, FLINT, 1, 3", "SAND, removeItem, SAND", "SAND, addItem, FLINT, 1, 2, 5",
                "DIRT, swapItem, DIRT, FLINT, 1, 4, 4", "STONE, removeItem, STONE", "STONE, addItem, COBBLESTONE, 1, 70, 80",
                "COAL_ORE, swapItem, COAL_ORE, COAL, 0", "COAL_ORE, addItem, COAL, 0");
        assertTrue(amounts("break GRAVEL").stream().allMatch(n -> n >= 1 && n <= 2), "one count 3 gives 1 or 2");
        assertTrue(amounts("break SAND").stream().allMatch(n -> n >= 2 && n <= 4), "counts 2, 5 give 2 to 4");
        assertEquals(List.of("ItemStack{FLINT x 4}"), drops("break DIRT"));
        assertEquals(List.of("ItemStack{COBBLESTONE x 64}"), drops("break STONE"));
        // With chance 0 neither the swap nor the add fires, so the ore's own drop stays.
        assertEquals(List.of("ItemStack{COAL_ORE x 1}"), drops("break COAL_ORE"), "chance 0 never fires");
    }

    @Test
    void anyAndAllRulesApplyBesideTheOwnRules() throws Exception {
        // The asserts show ANY rules reach every block break and ALL rules every death, never the
        // other way: stone gets no bone and the cow no flint.
        start("SEVERE", "FALSE", "ANY, addItem, FLINT", "GRAVEL, swapItem, GRAVEL, SAND",
                "ALL, addItem, BONE", "ZOMBIE, swapItem, ROTTEN_FLESH, LEATHER");
        // ANY keeps the gravel it has no rule for, and the block's own rules add the swapped sand.
        assertEquals(List.of("ItemStack{GRAVEL x 1}", "ItemStack{FLINT x 1}", "ItemStack{SAND x 1}"), drops("break GRAVEL"));
        assertEquals(List.of("ItemStack{STONE x 1}", "ItemStack{FLINT x 1}"), drops("break STONE"));
        assertEquals(List.of("ItemStack{BONE x 1}", "ItemStack{LEATHER x 1}"), drops("kill ZOMBIE ROTTEN_FLESH:1 steve"));
        // COW has no rule of its own, so only the ALL bone joins its beef.
        assertEquals(List.of("ItemStack{BONE x 1}", "ItemStack{BEEF x 1}"), drops("kill COW BEEF:1"));
    }

    @Test
    void withPermissionsOffOnlyAPlayerDeniedANodeLosesTheDrops() throws Exception {
        start("SEVERE", "FALSE", "GRAVEL, swapItem, GRAVEL, FLINT", "ZOMBIE, addItem, BONE");
        // With permissions FALSE, denying a node takes every drop of that break, the block's own
        // included.
        server.console("perm alex dropswap.gravel false");
        server.console("perm bea dropswap.* false");
        assertEquals(List.of(), drops("break GRAVEL alex"));
        assertEquals(List.of(), drops("break GRAVEL bea"));
        // Denying dropswap.* also covers mob deaths, so even the rotten flesh is gone.
        assertEquals(List.of(), drops("kill ZOMBIE ROTTEN_FLESH:1 bea"));
        assertEquals(List.of("ItemStack{FLINT x 1}"), drops("break GRAVEL steve"));
    }

    @Test
    void withPermissionsOnOnlyAPlayerGrantedANodeGetsTheRules() throws Exception {
        start("SEVERE", "TRUE", "GRAVEL, swapItem, GRAVEL, FLINT");
        // The player's own false on dropswap.gravel wins over what dropswap.* hands down, so bea
        // loses the gravel drops.
        server.console("perm alex dropswap.* true");
        server.console("perm bea dropswap.* true");
        server.console("perm bea dropswap.gravel false");
        assertEquals(List.of("ItemStack{FLINT x 1}"), drops("break GRAVEL alex"));
        assertEquals(List.of(), drops("break GRAVEL bea"));
        // With permissions TRUE, a player with no node set gets no drops at all, while a break
        // with no player still gets the rule.
        assertEquals(List.of(), drops("break GRAVEL steve"));
        assertEquals(List.of("ItemStack{FLINT x 1}"), drops("break GRAVEL"));
    }

    @Test
    void badEntriesAreSkippedAndTheRestStillLoad() throws Exception {
        // An unknown material, an unknown target and a rule with no item are each skipped; only
        // the SAND add survives, and gravel keeps its own drop.
        start("SEVERE", "FALSE", "GRAVEL, swapItem, GRAVEL, NOPE", "NOWHERE, addItem, FLINT", "GRAVEL, addItem",
                "GRAVEL, addItem, SAND");
        assertEquals(List.of("ItemStack{GRAVEL x 1}", "ItemStack{SAND x 1}"), drops("break GRAVEL"));
    }

    @Test
    void loggingSetsTheLoggerLevel() throws Exception {
        assertEquals(Level.SEVERE, start("SEVERE", "FALSE").getLogger().getLevel());
        // The second start rewrites the config and loads a fresh server in the same folder.
        assertEquals(Level.ALL, start("LOUD", "FALSE").getLogger().getLevel(), "an unknown level leaves ALL");
    }
}
