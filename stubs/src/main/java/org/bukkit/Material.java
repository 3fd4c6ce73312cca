// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), LEAVES(18), CHEST(54), LEVER(69), STONE_BUTTON(77);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
