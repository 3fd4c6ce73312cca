// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
package org.bukkit.inventory;

public class ItemStack {
    private final int type;
    private final int amount;

    public ItemStack(int type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return type + " x " + amount;
    }
}
