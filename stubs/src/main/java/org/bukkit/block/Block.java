// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

/**
 * A concrete class here, while Bukkit's Block is an interface; the type, powered flag and chest
 * inventory live on the block object itself.
 */
public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    /** A lever's or button's state; pressed through net.minecraft.server.Block.interact. */
    public boolean powered;
    final Inventory inventory = new Inventory();

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getTypeId() {
        return type.getId();
    }

    public BlockState getState() {
        return type == Material.CHEST ? new Chest(this) : new BlockState(this);
    }

    @Override
    public String toString() {
        return "block " + x + " " + y + " " + z + " " + type + " contents " + inventory + " powered " + powered;
    }
}
