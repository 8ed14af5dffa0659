// Stand-in for the Bukkit API's Listener, not the real one: a class whose @EventHandler methods the server calls.
package org.bukkit.event;

public interface Listener {
}
