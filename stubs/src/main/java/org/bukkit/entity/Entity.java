// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
package org.bukkit.entity;

public class Entity {
    private final int id;

    public Entity(int id) {
        this.id = id;
    }

    public int getEntityId() {
        return id;
    }
}
