// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
// A world is its folder and the blocks placed by the console; blocks are not persisted.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    private final String name;
    private final Map<String, Block> blocks = new LinkedHashMap<>();
    private boolean autoSave = true;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + " " + y + " " + z, key -> new Block(this, x, y, z));
    }

    public Block getBlockAt(Location l) {
        return getBlockAt((int) Math.floor(l.getX()), (int) Math.floor(l.getY()), (int) Math.floor(l.getZ()));
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    public Chunk[] getLoadedChunks() {
        return new Chunk[]{new Chunk(blocks.values())};
    }

    /** Writes the world's level.dat, creating its folder. */
    public void save() {
        try {
            new File(name).mkdirs();
            Files.writeString(new File(name, "level.dat").toPath(), "LevelName: " + name + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }
}
