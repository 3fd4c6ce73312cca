// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
package org.bukkit.block;

public class BlockState {
    private final Block block;

    BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
