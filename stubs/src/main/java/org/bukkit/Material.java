// Stand-in for the Bukkit API's Material, not the real one: AIR and a short list of common blocks and items.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    STONE, COBBLESTONE, GRAVEL, FLINT, SAND, DIRT, GRASS_BLOCK, CLAY, CLAY_BALL,
    COAL_ORE, COAL, IRON_ORE, RAW_IRON, IRON_INGOT, GOLD_ORE, RAW_GOLD, GOLD_INGOT,
    DIAMOND_ORE, DIAMOND, EMERALD_ORE, EMERALD, REDSTONE_ORE, REDSTONE,
    OAK_LOG, OAK_PLANKS, OAK_LEAVES, OAK_SAPLING, APPLE, STICK,
    ROTTEN_FLESH, BONE, ARROW, STRING, SPIDER_EYE, GUNPOWDER, LEATHER, BEEF, PORKCHOP,
    CHICKEN, FEATHER, EGG, WHITE_WOOL, MUTTON, ENDER_PEARL, IRON_NUGGET, GOLD_NUGGET;

    /** The constant of exactly this name, or null. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }

    /** Like getMaterial, but any case, and spaces count as underscores. */
    public static Material matchMaterial(String name) {
        return getMaterial(name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_"));
    }
}
