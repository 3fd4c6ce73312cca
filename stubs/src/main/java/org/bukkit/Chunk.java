// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
// The stand-in keeps every block of its world loaded, in one chunk.
package org.bukkit;

import java.util.Collection;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class Chunk {
    private final Collection<Block> blocks;

    Chunk(Collection<Block> blocks) {
        this.blocks = blocks;
    }

    public BlockState[] getTileEntities() {
        return blocks.stream().filter(b -> b.getType() == Material.CHEST).map(Block::getState)
                .toArray(BlockState[]::new);
    }
}
