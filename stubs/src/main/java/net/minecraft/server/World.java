// Stand-in of the Minecraft server's internals (no registry serves them): a handle on a world.
package net.minecraft.server;

public class World {
    final org.bukkit.World world;

    public World(org.bukkit.World world) {
        this.world = world;
    }
}
