// Stand-in for the Bukkit API's EntityDamageEvent, not the real one: only the cause of the damage.
package org.bukkit.event.entity;

public class EntityDamageEvent {

    public enum DamageCause {
        ENTITY_ATTACK, CUSTOM
    }

    private final DamageCause cause;

    public EntityDamageEvent(DamageCause cause) {
        this.cause = cause;
    }

    public DamageCause getCause() {
        return cause;
    }
}
