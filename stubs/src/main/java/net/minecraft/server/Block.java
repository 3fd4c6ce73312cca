// Stand-in of the Minecraft server's internals (no registry serves them): block types by id.
package net.minecraft.server;

import org.bukkit.Material;

public class Block {
    public static final Block[] byId = new Block[256];

    static {
        for (Material material : Material.values()) {
            byId[material.getId()] = new Block();
        }
    }

    /** Presses the lever (toggles it) or stone button (powers it) at x y z; false for any other block. */
    public boolean interact(World world, int x, int y, int z, EntityHuman human) {
        org.bukkit.block.Block block = world.world.getBlockAt(x, y, z);
        if (block.getType() == Material.LEVER) {
            block.powered = !block.powered;
        } else if (block.getType() == Material.STONE_BUTTON) {
            block.powered = true;
        } else {
            return false;
        }
        return true;
    }
}
