/*
 * Runs a survival-games round as a Bukkit plugin. onEnable loads config.yml and blocks.yml, opens
 * an SQLite database with players, spawns, chests and buttons tables, and restores a map picked
 * from the map list. The join and quit handlers keep the static players list of Tribute objects in
 * step with the stored scores, and start a minute-by-minute countdown once the player count
 * reaches minimum-players. Auto-start, a passed votestart and the start command each wait 100
 * ticks, create a Timer, schedule it every 20 ticks and call spawnPlayers. The /lsgm subcommands
 * in onCommand edit spawn, chest and button rows scoped by currentWorld, which onWorldLoad sets;
 * static handles such as stat, server, log and world are usable only after onEnable and a world
 * load have run.
 */
package com.fenvirel.lsgm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class SurvivalGames extends JavaPlugin implements Listener {
    static Boolean autoRestart;
    /**
     * Chest refill delay and time limit are handed to each new Timer; /lsgm start can override
     * both until the next reload.
     */
    int timeLimit;
    int refillTime;
    static int restartDelay;
    Boolean autoStart;
    int autoStartDelay;
    /**
     * Timer of the latest round. It stays null until the first start, and gameHasStarted treats
     * null as no game running; each start replaces it with a new instance.
     */
    static Timer timer = null;
    /**
     * java.util.Timer created by restartServer; its task runs on that timer's own background
     * thread, not on the server's main thread.
     */
    static java.util.Timer restartTimer;
    int timeElasped = 0;
    static Boolean PvpOn = true;
    /**
     * Bukkit task id returned when the auto-start countdown is scheduled; the countdown cancels
     * itself with it once the delay runs out.
     */
    int autoStartTimer;
    static int peaceTime;
    /**
     * Task id of the repeating Timer task from the latest start, cancelled by /lsgm stop.
     */
    static int timerId;
    /**
     * While true, each countdown run skips counting, so the auto-start neither advances nor fires.
     */
    Boolean autoStartCancelled = false;
    /**
     * Number of votestart votes cast so far; it is set back to 0 as soon as a vote reaches the
     * needed count.
     */
    static int readyPlayers = 0;
    public static String chestAutofillGroup;
    static BukkitScheduler scheduler;
    /**
     * Minutes counted by the auto-start countdown; each run of the 1200-tick task adds one and
     * compares the total with autoStartDelay.
     */
    int autoStartDelayElasped;
    /**
     * Contents of blocks.yml, loaded lazily by getCustomConfig; blockConfigFile is fixed to the
     * data folder on the first reload.
     */
    FileConfiguration blockConfig = null;
    File blockConfigFile = null;
    /**
     * Backs the overridden getConfig, reloadConfig and saveConfig, so plugin settings are read
     * from this object instead of through JavaPlugin's default handling.
     */
    FileConfiguration config;
    /**
     * Player count that triggers the auto-start countdown and the floor for the number of votes
     * votestart needs.
     */
    int minPlayers;
    File configFile;
    /**
     * When false, players who join while a game runs are kicked instead of being tracked as
     * spectators.
     */
    Boolean spectators;
    Boolean worldLoaded = false;
    /**
     * Name of the last loaded world whose name does not end in _the_end or _nether; every spawn,
     * chest and button query filters rows by it. It is empty until such a world loads.
     */
    static String currentWorld = "";
    Boolean firstLoad = true;
    static String blockListType;
    /**
     * Pool of stacks that chest filling draws from, one entry per refill-items line; fillchests
     * picks from it with replacement.
     */
    static ArrayList<ItemStack> fillItem = new ArrayList<ItemStack>();
    static String red = ChatColor.RED.toString();
    /**
     * Help lines sent for /lsgm help and for any unknown subcommand.
     */
    String[] commands = {
        red + "backup - Makes a backup of the world, to be loaded on the next game.",
        red + "addmap - Adds map to maplist. Usage: /lsgm addmap <map>",
        red + "delmap - Removes a map from the map list. Usage: /lsgm delmap <map | all>",
        red + "listmaps - Lists the maps on the map list.",
        red + "addchest - Adds the chest you are looking at to the refill list, or specify 'all' to automatically find chests. Usage: /lsgm addchest <id | all> [group]",
        red + "delchest - Removes the chest you are looking at from the refill list. Usage: /lsgm delchest <id | all>",
        red + "listchests - Lists all of the chests on the refill list.",
        red + "fillchests - Fills all of the chests on the refill list.",
        red + "info - Display game info. Usage: /lsgm info [player]",
        red + "start - Start the games. Usage: /lsgm start [chest fill delay] [time limit]",
        red + "stop - Stop the games.",
        red + "addspawn - Add a spawn point where you are. Usage: /lsgm addspawn <id>",
        red + "delspawn - Remove a spawn point. Usage: /lsgm delspawn <id | all>",
        red + "sethost - Make a player a host. Usage: /lsgm sethost <player> <true | false>",
        red + "reload - Reload the config.",
        red + "votestart - Vote to start a game.",
        red + "addbutton - Adds the button/lever you're looking at to buttons/levers that are activated once the game starts. Usage: /lsgm addspawnbutton <id>",
        red + "delbutton - Remove a button/lever from the buttons/levers that are activated once the game starts. Usage: /lsgm removestartbutton <id>",
        red + "listbuttons - List start buttons/levers."
    };
    /**
     * SQLite connection opened in onEnable and closed in onDisable; most inserts, updates and
     * lookups prepare their statements on it.
     */
    Connection conn;
    /**
     * Shared Statement over conn. Under JDBC each executeQuery on it closes any ResultSet it
     * returned earlier, while getLines with a column, isInDatabase and the prepared statements use
     * statements of their own, so their queries do not close a result held from stat.
     */
    static Statement stat;
    static String br = System.getProperty("line.separator");
    /**
     * Both paths are relative to the server's working directory; the backups folder lives one
     * level below the plugin folder.
     */
    File pluginDirectory = new File("plugins/LSGM");
    File backupDirectory = new File("plugins/LSGM/backups");
    static Logger log;
    /**
     * server, plugin, scheduler and log are filled in onEnable, after the configs and the database
     * are set up.
     */
    static Server server;
    static SurvivalGames plugin;
    /**
     * Set by onWorldLoad; spawnPlayers, fillchests, addchest all and backupWorld use it, so a
     * world must have loaded before they run.
     */
    static World world;
    /**
     * Every tracked online player, alive or not, in join order. Entries are added on join and
     * removed on quit, and lookups go by entity id.
     */
    static ArrayList<Tribute> players = new ArrayList<Tribute>();

    /**
     * Block ids copied from the blocks list of blocks.yml.
     */
    static ArrayList<Integer> blockList = new ArrayList<Integer>();

    /**
     * Counts every row in a table by stepping through a full SELECT on the shared statement. An
     * SQLException is printed and the count reached so far is returned, 0 if the query itself
     * failed. The table name goes into the SQL text, so it must be one of the plugin's own table
     * names.
     */
    public static int getLines(String table) {
        int row = 0;
        try {
            ResultSet rSet = stat.executeQuery("SELECT * FROM `" + table + "`;");
            while (rSet.next()) {
                row++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Announces the restart, then after restartDelay seconds kicks each tracked player and runs
     * save-all and stop from the console.
     */
    public static void restartServer() {
        server.broadcastMessage(red + "Server restarting in " + restartDelay + " seconds.");
        restartTimer = new java.util.Timer();
        // The delay is turned into milliseconds as a long: a restart-delay of 30 gives 30000 ms,
        // and the L suffix keeps the multiplication in long arithmetic.
        restartTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The loop always reads index 0, so it ends only once players is empty, which
                // happens as onPlayerQuit removes the Tribute of each kicked player.
                while (players.size() > 0) {
                    players.get(0).getPlayer().kickPlayer("Server restarting.");
                }
                server.dispatchCommand(server.getConsoleSender(), "save-all");
                server.dispatchCommand(server.getConsoleSender(), "stop");
            }
        }, restartDelay * 1000L);
    }

    /**
     * Counts the rows where one column equals value; getLines("spawns", "world", "arena") counts
     * that world's spawns. Only the value is bound as a parameter, and the table and column go
     * into the SQL text. Errors are printed and return the count reached so far.
     */
    public static int getLines(String table, String column, String value) {
        int row = 0;
        try {
            PreparedStatement ps = stat.getConnection().prepareStatement("SELECT * FROM `" + table + "` WHERE `"
                    + column + "`=?;");
            ps.setString(1, value);
            ResultSet rSet = ps.executeQuery();
            while (rSet.next()) {
                row++;
            }
            rSet.close();
            ps.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Builds a new list of the tracked players whose getPlayerAlive is true, keeping join order.
     * Callers get a snapshot, so changes to it do not touch players.
     */
    public static ArrayList<Tribute> getAlivePlayers() {
        ArrayList<Tribute> alive = new ArrayList<Tribute>();
        for (int i = 0, ii = players.size(); i < ii; i++) {
            if (players.get(i).getPlayerAlive()) {
                alive.add(players.get(i));
            }
        }
        return alive;
    }

    /**
     * Loads blocks.yml on the first call and returns the same object afterward until
     * reloadCustomConfig replaces it.
     */
    public FileConfiguration getCustomConfig() {
        if (blockConfig == null) {
            reloadCustomConfig();
        }
        return blockConfig;
    }

    public void reloadCustomConfig() {
        if (blockConfigFile == null) {
            blockConfigFile = new File(getDataFolder(), "blocks.yml");
        }
        // Keys missing from the file on disk are answered from the jar's blocks.yml through the
        // defaults set below.
        blockConfig = YamlConfiguration.loadConfiguration(blockConfigFile);

        // Look for defaults in the jar
        InputStream defConfigStream = this.getResource("blocks.yml");
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            blockConfig.setDefaults(defConfig);
        }
    }
    
    /**
     * Replaces JavaPlugin's reloadConfig with the same pattern as reloadCustomConfig: config.yml
     * in the data folder, with the bundled config.yml as defaults. getConfig and saveConfig are
     * overridden alongside it, and all three share the config and configFile fields.
     */
    public void reloadConfig() {
        if (configFile == null) {
            configFile = new File(getDataFolder(), "config.yml");
        }
        config = YamlConfiguration.loadConfiguration(configFile);

        // Look for defaults in the jar
        InputStream defConfigStream = this.getResource("config.yml");
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            config.setDefaults(defConfig);
        }
    }
    
    /**
     * Copies the integer list under blocks into a new list. blockConfig must already be loaded, as
     * onEnable and reload ensure by loading it first.
     */
    public ArrayList<Integer> getBlockList() {
        ArrayList<Integer> returnList = new ArrayList<Integer>();
        for(int i = 0, ii = blockConfig.getIntegerList("blocks").size(); i < ii; i++) {
            returnList.add(blockConfig.getIntegerList("blocks").get(i));
        }
        return returnList;
    }

    /**
     * Writes blocks.yml back only after it has been loaded; an IOException is logged at SEVERE and
     * not rethrown.
     */
    public void saveCustomConfig() {
        if (blockConfig == null || blockConfigFile == null) {
            return;
        }
        try {
            blockConfig.save(blockConfigFile);
        } catch (IOException ex) {
            log.log(Level.SEVERE, "Could not save config to " + blockConfigFile, ex);
        }
    }
    
    /**
     * Same as saveCustomConfig for config.yml: nothing is written before the config is loaded.
     */
    public void saveConfig() {
        if (config == null || configFile == null) {
            return;
        }
        try {
            config.save(configFile);
        } catch (IOException ex) {
            log.log(Level.SEVERE, "Could not save config to " + configFile, ex);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
    
    /**
     * Steps run in order: the configs load and have their defaults saved, then the database is
     * opened, the static handles are set, the listeners and folders are set up, and the map is
     * loaded last, since loadMap uses backupDirectory and log.
     */
    @Override
    public void onEnable() {
        config = getConfig();
        // With copyDefaults on, saveConfig writes every default from the bundled config.yml that
        // the file lacks, so the first run leaves a complete config.yml on disk.
        config.options().copyDefaults(true);
        saveConfig();
        blockConfig = getCustomConfig();
        blockConfig.options().copyDefaults(true);
        saveCustomConfig();
        // Load config values
        minPlayers = config.getInt("minimum-players");
        blockListType = config.getString("blocklist-type");
        peaceTime = config.getInt("peace-time-length");
        timeLimit = config.getInt("time-limit");
        autoStart = config.getBoolean("auto-start");
        spectators = config.getBoolean("allow-spectators");
        autoStartDelay = config.getInt("auto-start-delay");
        refillTime = config.getInt("refill-delay");
        autoRestart = config.getBoolean("auto-restart");
        restartDelay = config.getInt("restart-delay");
        chestAutofillGroup = config.getString("refill-group");
        // Each refill-items entry is an id and an amount separated by one space: "5 3" gives
        // ItemStack(5, 3). A part that is not a number, or a missing amount, throws out of
        // onEnable. Entries are appended here, so only reload clears fillItem.
        for(int i = 0, ii = config.getList("refill-items").size(); i < ii; i++) {
            String[] item = (config.getStringList("refill-items").get(i)).split(" ");
            int id = Integer.parseInt(item[0]), amt = Integer.parseInt(item[1]);
            fillItem.add(new ItemStack(id, amt));
        }
        blockList = getBlockList();
        // Connect to database and create tables if they do not exist.
        try {
            // Every table carries a world name column, so rows for several maps share this one
            // database file, and CREATE TABLE IF NOT EXISTS keeps existing rows across restarts.
            conn = DriverManager.getConnection("jdbc:sqlite:plugins/LSGM/LSGM.db");
            stat = conn.createStatement();
            stat.execute("CREATE TABLE IF NOT EXISTS `players` (`name` text, `score` int(11));");
            stat.execute("CREATE TABLE IF NOT EXISTS `spawns` (`id` text, `x` double(11), `y` double(11), `z` double(11), `world` text);");
            stat.execute("CREATE TABLE IF NOT EXISTS `chests` (`id` text, `group` text, `x` int(11), `y` int(11), `z` int(11), `world` text);");
            stat.execute("CREATE TABLE IF NOT EXISTS `buttons` (`id` text, `x` double(11), `y` double(11), `z` double(11), `world` text);");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Init variables
        server = getServer();
        plugin = this;
        scheduler = server.getScheduler();
        log = getLogger();
        // Register events
        server.getPluginManager().registerEvents(this, this);
        // A Tribute built with entity id 0, a null player and score 0 is registered as a listener
        // so its event handlers receive events; it is never added to players.
        server.getPluginManager().registerEvents(new Tribute(0, null, 0), this);
        // Make directories if they don't exist
        if (!pluginDirectory.exists()) {
            pluginDirectory.mkdir();
        }
        if (!backupDirectory.exists()) {
            backupDirectory.mkdir();
        }
        // Load the map
        MapList.loadList();
        log.info("Loading map...");
        loadMap();
        // All done!
        log.info("Started, enjoy your game!");
        log.info("Developed by exampleauthor1 and exampleauthor2.");
    }

    /**
     * Picks a random map name from MapList and, if a copy of it exists under backups, copies that
     * copy over the world folder of the same name. With an empty list it only logs a warning.
     */
    public void loadMap() {
        if (MapList.getMapList().size() > 0) {
            Random random = new Random();
            int r = random.nextInt(MapList.getMapList().size());
            String map = MapList.getMapList().get(r);
            while (map == currentWorld) {
                r = random.nextInt(MapList.getMapList().size());
                map = MapList.getMapList().get(r);
            }
            // Map names double as folder names relative to the working directory: map arena uses
            // arena, plugins/LSGM/backups/arena, arena/players and arena/uid.dat.
            File mapFile = new File(map);
            File mapBackup = new File(backupDirectory, map);
            File playerDir = new File(map + "/players");
            File uid = new File(map + "/uid.dat");
            if (mapBackup.exists()) {

                if (mapFile.exists()) {
                    mapFile.delete();
                }
                try {
                    // A copy error is printed and the cleanup steps below still run.
                    FileUtils.copyDirectory(mapBackup, mapFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The players folder and uid.dat are deleted from the restored folder after the
                // copy, so any copies of them brought over from the backup do not remain.
                if (playerDir.exists()) {
                    try {
                        FileUtils.deleteDirectory(playerDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (uid.exists()) {
                    uid.delete();
                }
            } else {
                log.warning("No back up found, map will load as is.");
            }
            // MapList.changeMap is called only when the list holds more than one map; with a
            // single map the folder is restored but changeMap is not called.
            if (MapList.getMapList().size() > 1) {
                MapList.changeMap(map);
            }
        } else {
            log.warning("No maps on the map cycle, not changing map.");
        }
    }

    /**
     * Linear search of players by entity id that returns null for a player with no Tribute.
     * Callers that use the result directly rely on that player having joined through onPlayerJoin.
     */
    public static Tribute findPlayerById(int id) {
        for (int i = 0, ii = players.size(); i < ii; i++) {
            if (players.get(i).getEntityId() == id) {
                return players.get(i);
            }
        }
        return null;
    }

    /**
     * Closes the connection, then the statement; an SQLException is printed.
     */
    @Override
    public void onDisable() {
        try {
            conn.close();
            stat.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @EventHandler
    public void onWorldLoad(WorldLoadEvent e) {
        // Any loaded world becomes the game world unless its name ends in _the_end or _nether:
        // arena is taken and arena_nether is skipped, and a later qualifying load replaces the
        // earlier one. The single & evaluates both tests and gives the same result as &&.
        if (!e.getWorld().getName().endsWith("_the_end") & !e.getWorld().getName().endsWith("_nether")) {
            world = e.getWorld();
            worldLoaded = true;
            firstLoad = false;
            currentWorld = world.getName();
        }
    }

    /**
     * No game runs until a Timer exists; after that the Timer's own gameRunning decides. stop
     * keeps the same Timer, so after a stop the answer still comes from that instance.
     */
    public Boolean gameHasStarted() {
        if (timer == null) {
            return false;
        } else {
            if (timer.gameRunning()) {
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        // Joins are refused only while a game runs and allow-spectators is false; every other
        // joiner is tracked as a spectator.
        if (gameHasStarted() & !spectators) {
            player.kickPlayer("A game is running, you may not join.");
        } else {
            // A new name gets a players row with score 0, and a returning name has its stored
            // score read. Both paths then add a Tribute, call init and set the spectator class, in
            // that order.
            if (isPlayerNew(player.getName())) {
                server.broadcastMessage(red + player.getDisplayName() + " is new. They should be easy to kill.");
                try {
                    PreparedStatement ps = conn.prepareStatement("INSERT INTO `players` VALUES (?, 0);");
                    ps.setString(1, player.getName());
                    ps.execute();
                    ps.close();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                Tribute newTribute = new Tribute(player.getEntityId(), player, 0);
                players.add(newTribute);
                newTribute.init();
                newTribute.setPlayerClass("spectator");
            } else {
                int score = 0;
                player.sendMessage(red + "Welcome back, " + ChatColor.RESET + player.getDisplayName() + red + "!");
                try {
                    PreparedStatement ps = conn.prepareStatement("SELECT `score` FROM `players` WHERE `name`=?;");
                    ps.setString(1, player.getName());
                    ResultSet rs = ps.executeQuery();
                    // isPlayerNew returned false, so a row is expected. If the lookup fails
                    // anyway, getInt throws, the exception is printed and score stays 0.
                    rs.next();
                    score = rs.getInt(1);
                    rs.close();
                    ps.close();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                Tribute newTribute = new Tribute(player.getEntityId(), player, score);
                players.add(newTribute);
                newTribute.init();
                newTribute.setPlayerClass("spectator");
                server.broadcastMessage(player.getName() + red + " has joined with a score of " + score
                        + ".");
            }
            // The countdown is scheduled only at the join that makes the count equal
            // minimum-players: with 4, the fourth join starts it and a fifth join does not start
            // another.
            if (autoStart & players.size() == minPlayers & !gameHasStarted()) {
                server.broadcastMessage(red + "Minimum players reached, game starts in " + autoStartDelay
                        + " minutes.");
                // Repeats every 1200 ticks, one minute at 20 ticks per second, with the first run
                // after the same 1200 ticks. With auto-start-delay 3 the runs announce 2 and then
                // 1, and the third run calls autoStartGame and cancels itself through
                // autoStartTimer.
                autoStartTimer = scheduler.scheduleSyncRepeatingTask(this, new Runnable() {

                    @Override
                    public void run() {
                        if (!autoStartCancelled) {
                            autoStartDelayElasped++;
                            // A positive remainder is announced as minutes left; at zero or below,
                            // the start is requested and this task cancelled.
                            if (autoStartDelay - autoStartDelayElasped > 0) {
                                server.broadcastMessage(red
                                        + (autoStartDelay - autoStartDelayElasped)
                                        + " minutes till the game starts.");
                            } else {
                                autoStartGame();
                                scheduler.cancelTask(autoStartTimer);
                            }
                        } else {
                            autoStartCancelled = true;
                        }
                    }
                }, 1200, 1200);
            }
        }
    }

    /**
     * Starts a game 100 ticks (five seconds) after the announcement unless one is already running.
     * The check is repeated inside the delayed task because the vote or the start command may have
     * started a game during the wait.
     */
    public void autoStartGame() {
        if (!gameHasStarted()) {
            server.broadcastMessage(red + "The games will begin in 5 seconds!");
            scheduler.scheduleSyncDelayedTask(this, new Runnable() {

                @Override
                public void run() {
                    if (!gameHasStarted()) {
                        timer = new Timer(refillTime, timeLimit);
                        server.broadcastMessage(red + "Let the games begin!");
                        // The Timer runs as a sync task every 20 ticks from now on, and its id is
                        // kept in timerId so that stop can cancel it; players are spawned right
                        // after.
                        timerId = scheduler.scheduleSyncRepeatingTask(SurvivalGames.this, timer, 0, 20);
                        spawnPlayers();
                    }
                }
            }, 100);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();
        // Players kicked on join never got a Tribute, so the null check skips them.
        Tribute tribute = findPlayerById(player.getEntityId());
        if (tribute == null) {
            return;
        }
        // The Tribute is removed before its score is written back to the players row by name; if
        // the update fails it is printed, and the in-memory score is gone with the Tribute.
        players.remove(tribute);
        try {
            PreparedStatement ps = conn.prepareStatement("UPDATE `players` SET `score`=? WHERE `name`=?;");
            ps.setObject(1, tribute.getScore());
            ps.setObject(2, tribute.getName());
            ps.execute();
            ps.close();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * True only when no players row has this exact name. An existing row and an SQLException both
     * give false, so a failed lookup treats the player as returning.
     */
    public boolean isPlayerNew(String name) {
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM `players` WHERE `name`=?;");
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                rs.close();
                ps.close();
                return true;
            } else {
                rs.close();
                ps.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports whether some row of the table matches all given column values. An SQLException is
     * printed and reported as false, the same as no match.
     */
    public static boolean isInDatabase(String[] columns, String table, Object[] searchItem) {
        // One row must hold every searched value.
        String where = "";
        // Columns {x, y, z} build `x`=? AND `y`=? AND `z`=?. The loop runs over searchItem, so
        // columns must hold at least that many names.
        for (int i = 0, ii = searchItem.length; i < ii; i++) {
            where += (i == 0 ? "`" : " AND `") + columns[i] + "`=?";
        }
        try {
            // Values are bound with setObject, so strings and boxed numbers both work: callers
            // pass coordinates as strings for buttons and spawns and as Integers for chests.
            PreparedStatement ps = stat.getConnection().prepareStatement("SELECT * FROM `" + table + "` WHERE "
                    + where + ";");
            for (int i = 0, ii = searchItem.length; i < ii; i++) {
                ps.setObject(i + 1, searchItem[i]);
            }
            ResultSet rs = ps.executeQuery();
            boolean in = rs.next();
            rs.close();
            ps.close();
            return in;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends each alive player to a spawn of currentWorld, restores health and food, clears
     * inventory and armour, and makes the player a tribute; without spawns, players stay where
     * they are. In both cases alive players' inventories are cleared at the end.
     */
    public void spawnPlayers() {
        ArrayList<Location> spawns = new ArrayList<Location>();
        try {
            int lines = getLines("spawns", "world", currentWorld);
            if (lines > 0) {
                // Players share spawns round-robin when they outnumber them; the warning is only a
                // log line.
                if (getAlivePlayers().size() > lines) {
                    log.warning("More players than spawns! Some players will be teleported to the same spawn!");
                }
                ResultSet rs = stat.executeQuery("SELECT `x`,`y`,`z` FROM `spawns` WHERE `world`='"
                        + currentWorld + "';");
                while (rs.next()) {
                    spawns.add(new Location(world, rs.getDouble(1), rs.getDouble(2), rs.getDouble(3)));
                }
                // k starts at 0 but is advanced before its first use, so with 3 spawns the players
                // get spawns 1, 2, 0, 1 and so on; with one spawn the test always passes and
                // everyone gets spawn 0. getAlivePlayers is rebuilt on each call inside the loop.
                for (int i = 0, ii = getAlivePlayers().size(), k = 0; i < ii; i++) {
                    Player player = getAlivePlayers().get(i).getPlayer();
                    // Cycle through the spawn indexes, wrapping around at the last one
                    if (!(k < lines - 1)) {
                        k = 0;
                    } else {
                        k++;
                    }
                    player.teleport(spawns.get(k));
                    // Health goes to the player's maximum and food to 20 before the inventory and
                    // armour are emptied, so each tribute starts from the same state.
                    player.setHealth(player.getMaxHealth());
                    player.setFoodLevel(20);
                    player.getInventory().clear();
                    player.getInventory().setArmorContents(null);
                    getAlivePlayers().get(i).setPlayerClass("tribute");
                }
                rs.close();
            } else {
                log.warning("No spawns added, leaving players where they are.");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs whether spawns were found, missing or failed to load, so the inventory clear also
        // applies to players left where they are.
        for (int j = 0, jj = getAlivePlayers().size(); j < jj; j++) {
            getAlivePlayers().get(j).getPlayer().getInventory().clear();
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        Player player;
        // The sender is looked up again by name to get a Player. Console and other senders leave
        // player null, and the subcommands that need a position check for that.
        if (sender instanceof Player) {
            player = server.getPlayer(sender.getName());
        } else {
            player = null;
        }
        // Only the lsgm command is handled here; with no arguments nothing is sent.
        if (cmd.getName().equalsIgnoreCase("lsgm")) {
            if (sender.hasPermission("lsgm.access")) {
                if (args.length > 0) {
                    if (args[0].equalsIgnoreCase("help")) {
                        sender.sendMessage(commands);
                    } else if (args[0].equalsIgnoreCase("listbuttons")) {
                        ArrayList<String> buttons = new ArrayList<String>();
                        try {
                            ResultSet rs = stat.executeQuery("SELECT `id` FROM `buttons` WHERE `world`='"
                                    + currentWorld + "';");
                            while (rs.next()) {
                                buttons.add(red + rs.getString(1));
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        if (buttons.size() > 0) {
                            for (int i = 0, ii = buttons.size(); i < ii; i++) {
                                sender.sendMessage(buttons.get(i));
                            }
                            return true;
                        } else {
                            sender.sendMessage(red + "There are no start buttons.");
                        }
                    } else if (args[0].equalsIgnoreCase("addbutton")) {
                        if (sender.hasPermission("lsgm.addbutton")) {
                            if (player != null) {
                                if (args.length == 2) {
                                    // getTargetBlock with a null set treats only air as
                                    // see-through and looks up to 100 blocks, returning the first
                                    // solid block in sight.
                                    Block button = player.getTargetBlock((HashSet<Byte>) null, 100);
                                    if (button.getType() == Material.LEVER | button.getType() == Material.STONE_BUTTON) {
                                        // A button is refused when any row in buttons, on any
                                        // world, already has its x, y and z, or when this world
                                        // already has the id. Coordinates are compared as strings
                                        // of the block's integer position.
                                        if (!isInDatabase(new String[]{"x", "y", "z"}, "buttons", new String[]{button.getX()
                                                    + "", button.getY() + "", button.getZ() + ""})
                                                & !sharesValue("buttons", "id", "world", args[1], currentWorld)) {
                                            try {
                                                PreparedStatement ps = conn.prepareStatement(
                                                        "INSERT INTO `buttons` (`id`, `x`, `y`, `z`, `world`) VALUES (?, ?, ?, ?, ?);");
                                                ps.setString(1, args[1]);
                                                ps.setInt(2, button.getX());
                                                ps.setInt(3, button.getY());
                                                ps.setInt(4, button.getZ());
                                                ps.setString(5, currentWorld);
                                                ps.execute();
                                                ps.close();
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                            sender.sendMessage(red + "Button '" + args[1] + "' added!");
                                        } else {
                                            sender.sendMessage(red + "That button already exists.");
                                        }
                                    } else {
                                        sender.sendMessage(red + "You must be looking at a button or a lever!");
                                    }
                                } else {
                                    sender.sendMessage("Usage: /lsgm addbutton <id>");
                                }
                            } else {
                                sender.sendMessage(red + "You must be in game to use this command.");
                            }
                        } else {
                            sender.sendMessage(red + "You do not have permission to add start buttons.");
                        }
                    } else if (args[0].equalsIgnoreCase("delbutton")) {
                        if (sender.hasPermission("lsgm.delbutton")) {
                            if (args.length == 2) {
                                // all clears the whole buttons table on every world, unless a
                                // button with the id all exists; in that case the branch below
                                // deletes only that id.
                                if (args[1].equalsIgnoreCase("all")
                                        & !isInDatabase(new String[]{"id"}, "buttons", new String[]{"all"})) {
                                    try {
                                        stat.execute("DELETE FROM `buttons`;");
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    sender.sendMessage(red + "All buttons removed!");
                                } else {
                                    // Deletes every row with this id whatever its world, and
                                    // reports removal even when no row matched.
                                    try {
                                        PreparedStatement ps = conn.prepareStatement("DELETE FROM `buttons` WHERE `id`=?;");
                                        ps.setString(1, args[1]);
                                        ps.execute();
                                        ps.close();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    sender.sendMessage(red + "Button '" + args[1] + "' removed!");
                                }
                            } else {
                                sender.sendMessage("Usage: /lsgm delbutton <id | all>");
                            }
                        } else {
                            sender.sendMessage(red + "You do not have permission to remove start buttons.");
                        }
                    } else if (args[0].equalsIgnoreCase("votestart")) {
                        if (player != null) {
                            if (players.size() > 1) {
                                Tribute tribute = findPlayerById(player.getEntityId());
                                if (!tribute.hasVoted() & !gameHasStarted()) {
                                    // Votes needed are two thirds of the tracked players, at least
                                    // minimum-players, rounded. With 6 players and a minimum of 2
                                    // that is 4.0, so the first vote leaves 3; 4 players give
                                    // 2.67, which rounds to 3. With exactly 2 players both must
                                    // vote.
                                    float minVotes = (players.size() * 2) / 3f;
                                    if (minVotes < minPlayers) {
                                        minVotes = minPlayers;
                                    }
                                    readyPlayers++;
                                    tribute.setVoted(true);
                                    int votesLeft;
                                    if (players.size() > 2) {
                                        votesLeft = Math.round(minVotes) - readyPlayers;
                                    } else {
                                        votesLeft = 2 - readyPlayers;
                                    }
                                    if (votesLeft > 0) {
                                        sender.sendMessage(red + "You have voted to start. " + votesLeft
                                                + " more votes needed");
                                    } else {
                                        server.broadcastMessage(red + "The games will begin in 5 seconds!");
                                        // The vote count resets as soon as the start is scheduled.
                                        // The same 100-tick delayed start as autoStartGame
                                        // follows, again re-checking that no game began meanwhile.
                                        readyPlayers = 0;
                                        scheduler.scheduleSyncDelayedTask(this, new Runnable() {

                                            @Override
                                            public void run() {
                                                if (!gameHasStarted()) {
                                                    timer = new Timer(refillTime, timeLimit);
                                                    server.broadcastMessage(red + "Let the games begin!");
                                                    timerId = scheduler.scheduleSyncRepeatingTask(SurvivalGames.this, timer, 0, 20);
                                                    spawnPlayers();
                                                }
                                            }
                                        }, 100);
                                    }
                                } else {
                                    sender.sendMessage(red + "You have already voted or the game has started.");
                                }
                            } else {
                                sender.sendMessage(red + "There must be at least two players to start.");
                            }
                        } else {
                            sender.sendMessage(red + "You must be in game to use this command.");
                        }
                    } else if (args[0].equalsIgnoreCase("reload")) {
                        if (sender.hasPermission("lsgm.reload")) {
                            // Re-reads both files and then every setting onEnable loads, in the
                            // same form; a key added to one list needs adding to the other.
                            // Overrides given to /lsgm start are replaced here.
                            reloadConfig();
                            reloadCustomConfig();
                            blockListType = config.getString("blocklist-type");
                            timeLimit = config.getInt("time-limit");
                            refillTime = config.getInt("refill-delay");
                            minPlayers = config.getInt("minimum-players");
                            peaceTime = config.getInt("peace-time-length");
                            autoStart = config.getBoolean("auto-start");
                            spectators = config.getBoolean("allow-spectators");
                            autoStartDelay = config.getInt("auto-start-delay");
                            autoRestart = config.getBoolean("auto-restart");
                            restartDelay = config.getInt("restart-delay");
                            chestAutofillGroup = config.getString("refill-group");
                            // fillItem is emptied first, so the pool is replaced instead of
                            // appended to as in onEnable; a bad entry throws partway and leaves
                            // the pool partly rebuilt.
                            fillItem.clear();
                            for(int i = 0, ii = config.getList("refill-items").size(); i < ii; i++) {
                                String[] item = (config.getStringList("refill-items").get(i)).split(" ");
                                int id = Integer.parseInt(item[0]), amt = Integer.parseInt(item[1]);
                                fillItem.add(new ItemStack(id, amt));
                            }
                            blockList = getBlockList();
                            sender.sendMessage(red + "Config reloaded.");
                            return true;
                        } else {
                            sender.sendMessage(red + "You do not have permission to reload the config.");
                        }
                    } else if (args[0].equalsIgnoreCase("sethost")) {
                        if (sender.hasPermission("lsgm.sethost")) {
                            if (args.length == 3) {
                                if (server.getPlayer(args[1]) != null) {
                                    // true makes the named online player a host and false makes
                                    // that player a spectator; the player must have a Tribute,
                                    // since findPlayerById's result is used directly.
                                    if (args[2].equalsIgnoreCase("true")) {
                                        findPlayerById(server.getPlayer(args[1]).getEntityId()).setPlayerClass("host");
                                        sender.sendMessage(red + args[1] + " has been made a host.");
                                    } else if (args[2].equalsIgnoreCase("false")) {
                                        findPlayerById(server.getPlayer(args[1]).getEntityId()).setPlayerClass(
                                                "spectator");
                                        sender.sendMessage(red + args[1] + " is no longer a host.");
                                    } else {
                                        sender.sendMessage("Usage: /lsgm sethost <player> <true | false>");
                                    }
                                } else {
                                    sender.sendMessage(args[1] + " is not in the server!");
                                }
                            } else {
                                sender.sendMessage("Usage: /lsgm sethost <player> <true | false>");
                            }
                        } else {
                            sender.sendMessage(red + "You do not have permission to set hosts!");
                        }
                    } else if (args[0].equalsIgnoreCase("listspawns")) {
                        int lines = getLines("spawns", "world", currentWorld);
                        // The array is sized by a count query and filled by a second query in row
                        // order, one line per spawn id of this world.
                        String[] spawns = new String[lines];
                        if (lines > 0) {
                            try {
                                int i = 0;
                                ResultSet rs = stat.executeQuery("SELECT `id` FROM `spawns` WHERE `world`='"
                                        + currentWorld + "';");
                                while (rs.next()) {
                                    spawns[i] = red + rs.getString(1);
                                    i++;
                                }
                                rs.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            sender.sendMessage(spawns);
                        } else {
                            sender.sendMessage(red + "There are no spawns on this world.");
                        }
                    } else if (args[0].equalsIgnoreCase("delspawn")) {
                        if (args.length == 2) {
                            if (sender.hasPermission("lsgm.delspawn")) {
                                if (args[1].equalsIgnoreCase("all")) {
                                    // As with buttons, all deletes every spawn of this world
                                    // unless a spawn named all exists here; in that case only that
                                    // one is deleted.
                                    if (sharesValue("spawns", "id", "world", args[1], currentWorld) == false) {
                                        try {
                                            stat.execute("DELETE FROM `spawns` WHERE `world`='" + currentWorld + "';");
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        sender.sendMessage(red + "All spawns deleted.");
                                    } else {
                                        try {
                                            stat.execute("DELETE FROM `spawns` WHERE `id`='all' AND `world`='"
                                                    + currentWorld + "';");
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        sender.sendMessage(red + "Spawn '" + args[1] + "' deleted.");
                                    }
                                } else {
                                    // Other ids are deleted only when they exist on this world,
                                    // and the delete is scoped to that world too.
                                    if (sharesValue("spawns", "id", "world", args[1], currentWorld)) {
                                        try {
                                            PreparedStatement ps = conn.prepareStatement(
                                                    "DELETE FROM `spawns` WHERE `id`=? AND `world`=?;");
                                            ps.setString(1, args[1]);
                                            ps.setString(2, currentWorld);
                                            ps.execute();
                                            ps.close();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        sender.sendMessage(red + "Spawn '" + args[1] + "' deleted.");
                                    } else {
                                        sender.sendMessage(red + "That spawn does not exist.");
                                    }
                                }
                            } else {
                                sender.sendMessage(red + "You do not have permission to delete spawns!");
                            }
                        } else {
                            sender.sendMessage("Usage: /lsgm delspawn <id>");
                        }
                    } else if (args[0].equalsIgnoreCase("addspawn")) {
                        if (args.length == 2) {
                            if (player != null) {
                                if (player.hasPermission("lsgm.addspawn")) {
                                    // The spawn is the player's exact position as doubles, not the
                                    // block position; the duplicate test checks those coordinates
                                    // in any world and the id in this world.
                                    double x = player.getLocation().getX(), y = player.getLocation().getY(), z = player
                                            .getLocation().getZ();
                                    if (!isInDatabase(new String[]{"x", "y", "z"}, "spawns", new String[]{x + "",
                                                y + "", z + ""})
                                            & !sharesValue("spawns", "id", "world", args[1], currentWorld)) {
                                        try {
                                            PreparedStatement ps = conn.prepareStatement(
                                                    "INSERT INTO `spawns` VALUES (?, ?, ?, ?, ?);");
                                            ps.setString(1, args[1]);
                                            ps.setDouble(2, x);
                                            ps.setDouble(3, y);
                                            ps.setDouble(4, z);
                                            ps.setString(5, currentWorld);
                                            ps.execute();
                                            ps.close();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        sender.sendMessage(red + "Spawn '" + args[1] + "' added.");
                                    } else {
                                        player.sendMessage(red + "That spawn is already registered!");
                                    }
                                } else {
                                    player.sendMessage(red + "You do not have permission to use this command.");
                                }
                            } else {
                                // Console use writes this warning to the server log instead of
                                // replying to the sender.
                                log.warning("You must be in the game to use this command!");
                            }
                        } else {
                            sender.sendMessage("Usage: /lsgm addspawn <id>");
                        }
                    } else if (args[0].equalsIgnoreCase("info")) {
                        if (args.length == 1) {
                            sender.sendMessage(red + "Playing on map '" + currentWorld + "'.");
                            if (gameHasStarted()) {
                                // With time-limit 0 or below, the second line stays an empty
                                // string; otherwise it shows the Timer's minutes left.
                                String[] info = new String[]{red + timer.getTimeElasped() + " minute(s) elasped", ""};
                                if (timeLimit > 0) {
                                    info[1] = red + timer.getTimeLeft() + " minute(s) left";
                                }
                                ArrayList<Tribute> alivePlayers = getAlivePlayers();
                                String[] playersLeft = new String[alivePlayers.size()];
                                for (int i = 0, ii = alivePlayers.size(); i < ii; i++) {
                                    playersLeft[i] = alivePlayers.get(i).getDisplayName() + red + " [Score: "
                                            + alivePlayers.get(i).getScore() + ", kills: "
                                            + alivePlayers.get(i).getKills() + "]";
                                }
                                sender.sendMessage(red + "Remaining players:");
                                sender.sendMessage(playersLeft);
                                sender.sendMessage(info);
                                return true;
                            } else {
                                sender.sendMessage(red + "No game is running.");
                            }
                        } else if (args.length == 2) {
                            // With a name, offline players show their stored score, while a
                            // tracked online player shows the live Tribute score, which reaches
                            // the database only on quit. getPlayerAlive decides between "in game"
                            // and "online".
                            try {
                                PreparedStatement ps = conn.prepareStatement("SELECT `score` FROM `players` WHERE `name`=?;");
                                ps.setString(1, args[1]);
                                ResultSet rs = ps.executeQuery();
                                if (rs.next()) {
                                    Tribute foundPlayer = null;
                                    if (server.getPlayer(args[1]) != null) {
                                        foundPlayer = findPlayerById(server.getPlayer(args[1]).getEntityId());
                                    }
                                    String[] info = new String[2];
                                    if (foundPlayer != null) {
                                        if (foundPlayer.getPlayerAlive()) {
                                            info[0] = foundPlayer.getDisplayName() + red + " is in game.";
                                        } else {
                                            info[0] = foundPlayer.getDisplayName() + red + " is online.";
                                        }
                                        info[1] = red + args[1] + "'s score is " + foundPlayer.getScore() + ".";
                                    } else {
                                        info[0] = red + args[1] + " is not on the server.";
                                        info[1] = red + args[1] + "'s score is " + rs.getString(1) + ".";
                                    }
                                    sender.sendMessage(info);
                                    rs.close();
                                } else {
                                    sender.sendMessage(red + "That player has never been on this server.");
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        } else {
                            sender.sendMessage("Usage: /lsgm info [player]");
                        }
                    } else if (args[0].equalsIgnoreCase("start")) {
                        if (sender.hasPermission("lsgm.start")) {
                            if (args.length <= 3) {
                                int ready = 0;
                                for (int i = 0, ii = players.size(); i < ii; i++) {
                                    if (players.get(i).getPlayerClass() != "host") {
                                        ready++;
                                    }
                                }
                                if (ready > 1) {
                                    // Optional overrides: /lsgm start 5 30 sets refillTime 5 and
                                    // timeLimit 30 for this and later games until reload. Zero or
                                    // negative values become 1, and text that is not a number
                                    // throws NumberFormatException out of onCommand.
                                    if (args.length >= 2) {
                                        if (Integer.parseInt(args[1]) > 0) {
                                            refillTime = Integer.parseInt(args[1]);
                                        } else {
                                            sender.sendMessage(red + "Refill time must be greater than 0, using 1.");
                                            refillTime = 1;
                                        }
                                    }
                                    if (args.length == 3) {
                                        if (Integer.parseInt(args[2]) > 0) {
                                            timeLimit = Integer.parseInt(args[2]);
                                        } else {
                                            sender.sendMessage(red + "Time limit must be greater than 0, using 1.");
                                            timeLimit = 1;
                                        }
                                    }
                                    // Same delayed start as autoStartGame, with the running-game
                                    // check made both now and when the 100 ticks pass.
                                    if (!gameHasStarted()) {
                                            server.broadcastMessage(red + "The games will begin in 5 seconds!");
                                        scheduler.scheduleSyncDelayedTask(this, new Runnable() {

                                            @Override
                                            public void run() {
                                                if (!gameHasStarted()) {
                                                    timer = new Timer(refillTime, timeLimit);
                                                    server.broadcastMessage(red + "Let the games begin!");
                                                    timerId = scheduler.scheduleSyncRepeatingTask(SurvivalGames.this, timer, 0, 20);
                                                    spawnPlayers();
                                                }
                                            }
                                        }, 100);
                                        return true;
                                    } else {
                                        sender.sendMessage(red + "You must stop the game first.");
                                        return true;
                                    }
                                } else {
                                    sender.sendMessage(red + "At least two players must be ready to start.");
                                    return true;
                                }
                            } else {
                                sender.sendMessage("Usage: /lsgm start [chest refill delay] [time limit]");
                            }
                        } else {
                            sender.sendMessage(red + "You do not have permission to start the games.");
                        }
                    } else if (args[0].equalsIgnoreCase("stop")) {
                        if (sender.hasPermission("lsgm.stop")) {
                            if (gameHasStarted()) {
                                // Stops the Timer and cancels its repeating task. timer itself is
                                // kept, so gameHasStarted then depends on the Timer's state;
                                // without permission nothing is sent.
                                timer.stop();
                                server.broadcastMessage(red + "The games have been forced to end.");
                                scheduler.cancelTask(timerId);
                            } else {
                                sender.sendMessage(red + "No game running.");
                            }
                        }
                    } else if (args[0].equalsIgnoreCase("fillchests")) {
                        if (sender.hasPermission("lsgm.fillchests")) {
                            if (args.length == 2) {
                                // With a group name, the group must exist on some world, and then
                                // only that group's chests on this world are filled. Without a
                                // name, every chest of this world is filled and no broadcast is
                                // sent.
                                if (isInDatabase(new String[]{"group"}, "chests", new String[]{args[1]}) == true) {
                                    try {
                                        PreparedStatement ps = conn.prepareStatement(
                                                "SELECT `x`,`y`,`z` FROM `chests` WHERE `group`=? AND `world`=?;");
                                        ps.setString(1, args[1]);
                                        ps.setString(2, currentWorld);
                                        ResultSet rs = ps.executeQuery();
                                        while (rs.next()) {
                                            Block block = world.getBlockAt(rs.getInt(1), rs.getInt(2), rs.getInt(3));
                                            // Each stored position must still hold a chest, since
                                            // the block state is cast to Chest.
                                            Chest chest = (Chest) block.getState();
                                            Random r = new Random();
                                            // Each chest gets 1 to 5 stacks: nextInt(5) returns 0
                                            // to 4, so a draw of 2 gives 3 stacks. Stacks are
                                            // picked with replacement from fillItem, which must
                                            // not be empty for nextInt to accept its size.
                                            int stacks = r.nextInt(5) + 1;
                                            ItemStack[] chestitems = new ItemStack[stacks];
                                            for (int i = 0; i < stacks; ++i) {
                                                chestitems[i] = SurvivalGames.fillItem.get(r
                                                        .nextInt(SurvivalGames.fillItem.size()));
                                            }
                                            chest.getBlockInventory().setContents(chestitems);
                                        }
                                        rs.close();
                                        ps.close();
                                        server.broadcastMessage(red + "Some chests have been refilled.");
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    sender.sendMessage(red + "No chests have that group.");
                                }
                            } else {
                                try {
                                    ResultSet rs = stat.executeQuery("SELECT `x`,`y`,`z` FROM `chests` WHERE `world`='"
                                            + currentWorld + "';");
                                    while (rs.next()) {
                                        Block block = world.getBlockAt(rs.getInt(1), rs.getInt(2), rs.getInt(3));
                                        Chest chest = (Chest) block.getState();
                                        Random r = new Random();
                                        int stacks = r.nextInt(5) + 1;
                                        ItemStack[] chestitems = new ItemStack[stacks];
                                        for (int i = 0; i < stacks; ++i) {
                                            chestitems[i] = SurvivalGames.fillItem.get(r.nextInt(SurvivalGames.fillItem
                                                    .size()));
                                        }
                                        chest.getBlockInventory().setContents(chestitems);
                                    }
                                    rs.close();
                                    return true;
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            sender.sendMessage(red + "You do not have permission to fill chests!");
                        }
                    } else if (args[0].equalsIgnoreCase("listchests")) {
                        ArrayList<String> chests = new ArrayList<String>();
                        try {
                            ResultSet rs = stat.executeQuery("SELECT `id` FROM `chests` WHERE `world`='" + currentWorld
                                    + "';");
                            while (rs.next()) {
                                chests.add(rs.getString(1));
                            }
                            rs.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        if (chests.size() > 0) {
                            String[] message = new String[chests.size()];
                            for (int i = 0, ii = chests.size(); i < ii; i++) {
                                message[i] = red + chests.get(i);
                            }
                            sender.sendMessage(message);
                            return true;
                        } else {
                            sender.sendMessage(red + "There are no registered chests.");
                        }
                    } else if (args[0].equalsIgnoreCase("delchest")) {
                        if (sender.hasPermission("lsgm.removechest")) {
                            if (args.length == 2) {
                                if (args[1].equalsIgnoreCase("all")) {
                                    // Same all rule as for spawns. Removal of a single id below
                                    // only runs when the id exists on this world, and an unknown
                                    // id gets no reply.
                                    if (sharesValue("chests", "id", "world", args[1], currentWorld) == false) {
                                        try {
                                            stat.execute("DELETE FROM `chests` WHERE `world`='" + currentWorld + "';");
                                            sender.sendMessage(red + "All chests deleted.");
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            stat.execute("DELETE FROM `chests` WHERE `id`='all' AND `world`='"
                                                    + currentWorld + "';");
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        sender.sendMessage(red + "Chest 'all' removed from database.");
                                    }
                                } else {
                                    String id = args[1];
                                    if (sharesValue("chests", "id", "world", id, currentWorld)) {
                                        try {
                                            PreparedStatement ps = conn.prepareStatement(
                                                    "DELETE FROM `chests` WHERE `id`=? AND `world`=?;");
                                            ps.setString(1, id);
                                            ps.setString(2, currentWorld);
                                            ps.execute();
                                            ps.close();
                                            sender.sendMessage(red + "Chest '" + id + "' removed from database.");
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                sender.sendMessage("Usage: /lsgm delchest <id | all>");
                            }
                        } else {
                            sender.sendMessage(red + "You do not have permission to remove chests.");
                        }
                    } else if (args[0].equalsIgnoreCase("addchest")) {
                        if (player != null) {
                            if (player.hasPermission("lsgm.addchest")) {
                                if (args.length == 3 | args.length == 2) {
                                    String group;
                                    // The group is default when no third argument is given.
                                    if(args.length == 3) group = args[2];
                                    else group = "default";
                                    if (args[1].toLowerCase().equals("all")) {
                                        // all walks every tile entity of every loaded chunk of
                                        // world and stores each chest whose position is not yet
                                        // stored, naming it c<chunk index>b<tile index>: the first
                                        // tile in the third chunk becomes c2b0. These ids depend
                                        // on the loaded-chunk order at the time of the scan.
                                        Chunk[] c = world.getLoadedChunks();
                                        for (int ci = 0; ci < c.length; ci++) {
                                            BlockState[] bs = c[ci].getTileEntities();
                                            for (int bsi = 0; bsi < bs.length; bsi++) {
                                                if (bs[bsi] instanceof Chest) {
                                                    Block block = bs[bsi].getBlock();
                                                    Object[] location = {block.getX(), block.getY(), block.getZ()};
                                                    // The id test here looks for a row with id all on
                                                    // this world, so the scan adds nothing while such a
                                                    // chest exists.
                                                    if (!isInDatabase(new String[]{"x", "y", "z"}, "chests", location)
                                                            & !sharesValue("chests", "id", "world", args[1], currentWorld)) {
                                                        try {
                                                            stat.execute("INSERT INTO `chests` VALUES ('c" + ci + "b"
                                                                    + bsi + "', '" + group + "', "
                                                                    + location[0] + ", " + location[1] + ", "
                                                                    + location[2] + ", '" + currentWorld + "')");
                                                            player.sendMessage(red + "Chest '" + "c" + ci + "b" + bsi
                                                                    + "' added to database.");
                                                        } catch (SQLException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        return true;
                                    } else {
                                        // A single chest is the block in sight within 100 blocks.
                                        // It is stored under the given id when its position is new
                                        // and the id is unused on this world.
                                        Block target = player.getTargetBlock((HashSet<Byte>) null, 100);
                                        if (target.getType() == Material.CHEST) {
                                            Object[] location = {target.getX(), target.getY(), target.getZ()};
                                            if (!isInDatabase(new String[]{"x", "y", "z"}, "chests", location)
                                                    & !sharesValue("chests", "id", "world", args[1], currentWorld)) {
                                                try {
                                                    PreparedStatement ps = conn.prepareStatement(
                                                            "INSERT INTO `chests` VALUES (?, ?, ?, ?, ?, ?)");
                                                    ps.setString(1, args[1]);
                                                    ps.setString(2, group);
                                                    ps.setObject(3, location[0]);
                                                    ps.setObject(4, location[1]);
                                                    ps.setObject(5, location[2]);
                                                    ps.setString(6, currentWorld);
                                                    ps.execute();
                                                    ps.close();
                                                    player.sendMessage(red + "Chest '" + args[1]
                                                            + "' added to database.");
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                player.sendMessage(red + "That chest is already in the database.");
                                            }
                                        } else {
                                            player.sendMessage(red + "You must be looking at a chest to register!");
                                        }
                                    }
                                } else {
                                    player.sendMessage("Usage: /lsgm addchest <id | all> [group]");
                                }
                            } else {
                                player.sendMessage(red + "You do not have permission to add chests.");
                            }
                        } else {
                            log.warning("You must be in the game to use this command.");
                        }
                    } else if (args[0].equalsIgnoreCase("listmaps")) {
                        if (MapList.getMapList().size() > 0) {
                            String[] maps = new String[MapList.getMapList().size()];
                            for (int i = 0, ii = MapList.getMapList().size(); i < ii; i++) {
                                maps[i] = red + MapList.getMapList().get(i);
                            }
                            sender.sendMessage(maps);
                            return true;
                        } else {
                            sender.sendMessage(red + "There are no maps on the list.");
                        }
                    } else if (args[0].equalsIgnoreCase("addmap")) {
                        if (sender.hasPermission("lsgm.addmap")) {
                            if (args.length == 2) {
                                // addMap returning false is reported as a map that does not exist.
                                if (MapList.addMap(args[1]) == false) {
                                    sender.sendMessage(red + "That map does not exist!");
                                } else {
                                    sender.sendMessage(red + "Map '" + args[1] + "' added to the list.");
                                }
                            } else {
                                sender.sendMessage("Usage: /lsgm addmap <map>");
                            }
                        } else {
                            sender.sendMessage(red + "You do not have permission to add maps");
                        }
                    } else if (args[0].equalsIgnoreCase("delmap")) {
                        if (sender.hasPermission("lsgm.removemap")) {
                            if (args.length == 2) {
                                // all clears the map list unless a map named all is on it; in that
                                // case only that entry is removed.
                                if (args[1].equalsIgnoreCase("all")) {
                                    if (MapList.hasMap("all") == false) {
                                        MapList.clearList();
                                        sender.sendMessage(red + "All maps removed from the list.");
                                    } else {
                                        MapList.removeMap(args[1]);
                                        sender.sendMessage(red + "Map '" + args[1] + "' removed from the list.");
                                    }
                                } else {
                                    if (MapList.hasMap(args[1])) {
                                        MapList.removeMap(args[1]);
                                        sender.sendMessage(red + "Map '" + args[1] + "' removed.");
                                    } else {
                                        sender.sendMessage(red + "That map was not on the list!");
                                    }
                                }
                            } else {
                                sender.sendMessage("Usage: /lsgm delmap <map | all>");
                            }
                        } else {
                            sender.sendMessage(red + "You do not have permission to remove maps");
                        }
                    } else if (args[0].equalsIgnoreCase("backup")) {
                        // Console may always back up, while players need lsgm.backup. With no name
                        // the current world is backed up, and a given name must be an existing
                        // folder.
                        if (player == null || player.hasPermission("lsgm.backup")) {
                            if (args.length > 2) {
                                if (player != null) {
                                    player.sendMessage(red + "Too many arguments.");
                                }
                            } else if (args.length == 2) {
                                if (new File(args[1]).exists()) {
                                    backupWorld(args[1]);
                                } else {
                                    sender.sendMessage(red + "That world does not exist.");
                                }
                            } else {
                                backupWorld(currentWorld);
                            }
                        } else {
                            player.sendMessage(red + "You do not have permission to back up the world!");
                        }
                    } else {
                        sender.sendMessage(commands);
                    }
                }
            } else {
                player.sendMessage(red + "You do not have access to this command.");
            }
            // Every lsgm path returns true, so Bukkit never answers with the command's usage text;
            // only other command names return false.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports whether one row of the table has column1 equal to value1 and column2 equal to
     * value2, such as an id within a world. An SQLException is printed and treated as no match.
     */
    public boolean sharesValue(String table, String column1, String column2, String value1, String value2) {
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM `" + table + "` WHERE `" + column1
                    + "`=? AND `" + column2 + "`=?;");
            ps.setString(1, value1);
            ps.setString(2, value2);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                rs.close();
                ps.close();
                return true;
            } else {
                rs.close();
                ps.close();
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies a world folder into backups, replacing any earlier backup of the same name, so that
     * loadMap can restore it before a later game. world, the loaded game world, is saved first
     * whatever name is given.
     */
    public void backupWorld(String backupWorld) {
        world.save();
        // Autosave stays off while the folder is copied and is turned back on afterward, so no
        // scheduled save writes to the world files mid-copy.
        world.setAutoSave(false);
        server.broadcastMessage(red + "Backing up '" + backupWorld + "'.");
        File oldBackup = new File(backupDirectory + "/" + backupWorld);
        if (oldBackup.exists()) {
            // The old backup is removed first, since copyDirectory merges into an existing folder
            // and would keep files the world no longer has.
            FileUtils.deleteQuietly(oldBackup);
        }
        try {
            // A failed copy is printed, and the completion message is still broadcast.
            FileUtils.copyDirectory(new File(backupWorld), new File(backupDirectory + "/" + backupWorld));
        } catch (IOException e) {
            e.printStackTrace();
        }
        world.setAutoSave(true);
        server.broadcastMessage(red + "Back up complete.");
    }
}
