// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE
}
