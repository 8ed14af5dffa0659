// Stand-in for the Bukkit API's Event, not the real one: what the server hands to listeners.
package org.bukkit.event;

public abstract class Event {

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
