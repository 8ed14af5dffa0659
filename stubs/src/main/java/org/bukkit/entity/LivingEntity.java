// Stand-in for the Bukkit API's LivingEntity, not the real one: a mob at the moment of its death.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * A class here; in Bukkit, LivingEntity is an interface.
 */
public class LivingEntity {

    private final EntityType type;
    private final Location location;
    private final Player killer;
    private final EntityDamageEvent lastDamageCause;

    public LivingEntity(EntityType type, Location location, Player killer, EntityDamageEvent lastDamageCause) {
        this.type = type;
        this.location = location;
        this.killer = killer;
        this.lastDamageCause = lastDamageCause;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Player getKiller() {
        return killer;
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }
}
