// Stand-in for the Bukkit API's EntityType, not the real one: UNKNOWN and a short list of mobs.
package org.bukkit.entity;

public enum EntityType {
    UNKNOWN, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, COW, PIG, SHEEP, CHICKEN;

    /** The mob of this name in any case, or null; never UNKNOWN. */
    public static EntityType fromName(String name) {
        for (EntityType type : values()) {
            if (type != UNKNOWN && type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
