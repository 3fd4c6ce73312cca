// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
package org.bukkit;

public enum ChatColor {
    RED('c'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
