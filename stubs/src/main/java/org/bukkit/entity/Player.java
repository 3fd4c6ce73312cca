// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

/**
 * getTargetBlock ignores both arguments and returns the block at target, or at the player's own
 * location, where Bukkit traces the line of sight up to maxDistance; getMaxHealth is fixed at 20,
 * and teleport always succeeds without firing an event.
 */
public class Player extends Entity implements CommandSender {
    private final Server server;
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Set<String> hidden = new TreeSet<>();
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private int health = 20;
    private int foodLevel = 20;
    /** Set by the host: an operator, who a death's killer is, the block looked at. */
    public boolean op;
    public Player killer;
    public Location target;

    public Player(Server server, String name, int id, Location location) {
        super(id);
        this.server = server;
        this.name = name;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || server.grants(permission);
    }

    /** Fires the quit event at once, as the real server did. */
    public void kickPlayer(String reason) {
        server.print(name + " was kicked: " + reason);
        server.quit(this);
    }

    public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
        return server.world.getBlockAt(target != null ? target : location);
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(Location location) {
        this.location = location;
        server.print(name + " teleported to " + location);
        return true;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getMaxHealth() {
        return 20;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public void hidePlayer(Player player) {
        hidden.add(player.getName());
    }

    public void showPlayer(Player player) {
        hidden.remove(player.getName());
    }

    public Player getKiller() {
        return killer;
    }

    @Override
    public String toString() {
        return name + " at " + location + " " + gameMode + " flight " + allowFlight + " health " + health
                + " food " + foodLevel + " inventory " + inventory + " cannot see " + hidden;
    }
}
