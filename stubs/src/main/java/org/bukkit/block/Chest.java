// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
    Chest(Block block) {
        super(block);
    }

    public Inventory getBlockInventory() {
        return getBlock().inventory;
    }
}
