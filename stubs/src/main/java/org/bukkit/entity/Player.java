// Stand-in for the Bukkit API's Player, not the real one: a name, the permission nodes set on it
// from the console, and the messages it is sent. It holds nothing in its hand.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;

public class Player implements CommandSender {

    private final String name;
    private final Server server;
    /** Nodes set on the player itself, by lower-case name as the server compares them. */
    private final Map<String, Boolean> permissions = new HashMap<>();
    /** Every message the player was sent, in order. */
    public final List<String> received = new ArrayList<>();

    public Player(String name, Server server) {
        this.name = name;
        this.server = server;
    }

    public String getDisplayName() {
        return name;
    }

    public ItemStack getItemInHand() {
        return new ItemStack(Material.AIR, 0);
    }

    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[to " + name + "] " + message);
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node.toLowerCase(Locale.ROOT), value);
    }

    public boolean isPermissionSet(Permission permission) {
        return effective().containsKey(permission.getName().toLowerCase(Locale.ROOT));
    }

    public boolean hasPermission(Permission permission) {
        return effective().getOrDefault(permission.getName().toLowerCase(Locale.ROOT), false);
    }

    /** Each node the player has with the children of its registered permission; its own nodes win. */
    private Map<String, Boolean> effective() {
        Map<String, Boolean> effective = new HashMap<>();
        permissions.forEach((node, value) -> inherit(effective, node, value));
        effective.putAll(permissions);
        return effective;
    }

    private void inherit(Map<String, Boolean> effective, String node, boolean value) {
        effective.put(node.toLowerCase(Locale.ROOT), value);
        Permission registered = server.getPluginManager().getPermission(node);
        if (registered != null) {
            // A child listed true takes the parent's value, one listed false its opposite.
            registered.getChildren().forEach((child, same) -> inherit(effective, child, same == value));
        }
    }
}
