// Stand-in of the Minecraft server (no registry serves it): the API members the plug-in calls, and the
// console lines of the host (see the README) that make players join, act and fire events.
package org.bukkit;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    static final String USAGE = "Lines: join|quit|op|show NAME, as NAME COMMAND..., tp|look NAME X Y Z, setblock X Y Z MATERIAL,"
            + " show|break [NAME] X Y Z, click NAME left|right, hit|shoot ATTACKER VICTIM, kill VICTIM [KILLER],"
            + " hunger|target|pickup NAME, or a server command (lsgm ..., save-all, stop)";
    private final PrintStream out;
    private final Map<String, Object> description;
    private final BukkitScheduler scheduler;
    private final PluginManager pluginManager;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private int lastEntityId;
    public final JavaPlugin plugin;
    public World world;
    public volatile boolean stopped;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** description: the plug-in's plugin.yml. */
    public Server(PrintStream out, Map<String, Object> description, JavaPlugin plugin) {
        this.out = out;
        this.description = description;
        this.plugin = plugin;
        scheduler = new BukkitScheduler(out);
        pluginManager = new PluginManager(out);
    }

    /** Prints a line without its colour codes. */
    public void print(String text) {
        out.println(text.replaceAll("\u00A7.", ""));
    }

    public int broadcastMessage(String message) {
        print("[broadcast] " + message);
        return players.size();
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /**
     * Looks up by the exact name, ignoring case; Bukkit's getPlayer(String) also matches a player
     * by the start of the name.
     */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Whether plugin.yml gives the permission to every player (default: true). */
    public boolean grants(String permission) {
        Object permissions = description.get("permissions");
        return permissions instanceof Map<?, ?> map && map.get(permission) instanceof Map<?, ?> p
                && Boolean.TRUE.equals(p.get("default"));
    }

    public void quit(Player player) {
        players.remove(player.getName().toLowerCase());
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }

    /** stop, save-all, or a command of plugin.yml; false for any other. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("stop")) {
            if (!stopped) {
                print("Stopping the server");
                try {
                    // stop here only calls onDisable and sets stopped; a Bukkit server also saves
                    // its worlds and disconnects the players.
                    plugin.onDisable();
                } catch (RuntimeException e) {
                    e.printStackTrace(out);
                }
                stopped = true;
            }
        } else if (words[0].equals("save-all")) {
            world.save();
            print("Saved the world");
        } else if (description.get("commands") instanceof Map<?, ?> commands && commands.containsKey(words[0])) {
            try {
                // The boolean onCommand returns is ignored here; Bukkit sends the command's usage
                // from plugin.yml to the sender when it is false.
                plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        } else {
            return false;
        }
        return true;
    }

    /** One line typed at the host's console. */
    public void console(String line) {
        String[] w = line.trim().split(" +");
        Player player = w.length > 1 ? getPlayer(w[1]) : null;
        try {
            switch (w[0]) {
                case "join" -> {
                    player = new Player(this, w[1], ++lastEntityId, world.getSpawnLocation());
                    players.put(w[1].toLowerCase(), player);
                    fire(new PlayerJoinEvent(player));
                }
                case "quit" -> quit(player);
                case "op" -> player.op = true;
                case "as" -> {
                    if (!dispatchCommand(player, line.trim().split(" +", 3)[2])) {
                        player.sendMessage("Unknown command.");
                    }
                }
                case "tp" -> player.teleport(location(w, 2));
                case "look" -> player.target = location(w, 2);
                case "setblock" -> block(w, 1).setType(Material.valueOf(w[4].toUpperCase()));
                case "show" -> print(w.length == 2 ? player.toString() : block(w, 1).toString());
                case "break" -> {
                    Block block = block(w, 2);
                    if (!fire(new BlockBreakEvent(block, player)).isCancelled()) {
                        block.setType(Material.AIR);
                    }
                }
                case "click" -> fire(new PlayerInteractEvent(player,
                        w[2].equals("left") ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR));
                case "hit" -> fire(new EntityDamageByEntityEvent(entity(w[1]), entity(w[2])));
                case "shoot" -> fire(new EntityDamageByEntityEvent(new Projectile(++lastEntityId, entity(w[1])),
                        entity(w[2])));
                case "kill" -> {
                    player.killer = w.length > 2 ? getPlayer(w[2]) : null;
                    fire(new PlayerDeathEvent(player));
                }
                case "hunger" -> fire(new FoodLevelChangeEvent(player));
                case "target" -> fire(new EntityTargetEvent(entity(w[1])));
                case "pickup" -> fire(new PlayerPickupItemEvent(player));
                default -> {
                    if (!dispatchCommand(console, line)) {
                        print(USAGE);
                    }
                }
            }
        } catch (RuntimeException e) {
            print(USAGE);
        }
    }

    private Event fire(Event event) {
        pluginManager.callEvent(event);
        print(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " not cancelled"));
        return event;
    }

    /** A player, or a mob for a name that is no player's. */
    private Entity entity(String name) {
        return getPlayer(name) != null ? getPlayer(name) : new Entity(++lastEntityId);
    }

    private Location location(String[] w, int i) {
        return new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]));
    }

    private Block block(String[] w, int i) {
        return world.getBlockAt(location(w, i));
    }
}
