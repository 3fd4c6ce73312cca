// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
// One class serves as a chest's and a player's inventory.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
    private ItemStack[] contents = new ItemStack[0];
    private ItemStack[] armor = new ItemStack[0];

    public void setContents(ItemStack[] items) {
        contents = items.clone();
    }

    public void clear() {
        contents = new ItemStack[0];
    }

    public void setArmorContents(ItemStack[] items) {
        armor = items == null ? new ItemStack[0] : items.clone();
    }

    @Override
    public String toString() {
        return Arrays.toString(contents) + (armor.length > 0 ? " armor " + Arrays.toString(armor) : "");
    }
}
