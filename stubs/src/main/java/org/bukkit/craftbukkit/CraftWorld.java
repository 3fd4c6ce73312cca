// Stand-in of the Minecraft server (no registry serves it): the world as the server's own classes see it.
package org.bukkit.craftbukkit;

import org.bukkit.World;

public class CraftWorld extends World {
    public CraftWorld(String name) {
        super(name);
    }

    public net.minecraft.server.World getHandle() {
        return new net.minecraft.server.World(this);
    }
}
