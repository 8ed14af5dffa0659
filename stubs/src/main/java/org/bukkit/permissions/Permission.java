// Stand-in for the Bukkit API's Permission, not the real one: a node and its children.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

public class Permission {

    private final String name;
    private final Map<String, Boolean> children = new LinkedHashMap<>();

    public Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Child node names, each true to take this node's value or false to take its opposite. */
    public Map<String, Boolean> getChildren() {
        return children;
    }

    /** Puts this node among the parent's children. */
    public void addParent(Permission parent, boolean value) {
        parent.children.put(name, value);
    }
}
