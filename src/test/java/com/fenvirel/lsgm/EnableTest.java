/*
 * Checks what the plug-in does on start and stop: the files and folders it creates, the four
 * tables of its SQLite database, how the map cycle restores a backup and rewrites
 * server.properties, which world counts as the current map, and that stopping closes its
 * connection. Each test starts in the folder ServerTest cleaned, boots the server, then inspects
 * files on disk or the console output that boot and run return.
 */
package com.fenvirel.lsgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class EnableTest extends ServerTest {
    @Test
    public void enableWritesSettingsDatabaseAndBackupFolder() throws Exception {
        // boot returns only what the start printed, so these log checks see the enable messages;
        // with maplist.txt absent the cycle is empty and the plug-in says so.
        String log = boot();
        assertTrue(log, log.contains("Started, enjoy your game!"));
        assertTrue(log.contains("No maps on the map cycle"));
        assertTrue(new File("plugins/LSGM/config.yml").isFile());
        assertTrue(new File("plugins/LSGM/blocks.yml").isFile());
        assertTrue(new File("plugins/LSGM/backups").isDirectory());
        // The inner query takes the table names from sqlite_master in name order and group_concat
        // joins them, so a missing or extra table changes the one string compared below.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:plugins/LSGM/LSGM.db");
                ResultSet rs = c.createStatement().executeQuery(
                        "SELECT group_concat(name) FROM (SELECT name FROM sqlite_master WHERE type='table' ORDER BY name)")) {
            assertEquals("buttons,chests,players,spawns", rs.getString(1));
        }
    }

    @Test
    public void mapCycleRestoresAMapFromItsBackupAndMakesItTheServersMap() throws Exception {
        // Each level.dat holds its own map's name, so reading it later shows which copy was
        // restored.
        for (String map : new String[]{"arena", "forest"}) {
            FileUtils.writeStringToFile(new File(map, "level.dat"), map, StandardCharsets.UTF_8);
        }
        boot();
        // addmap succeeds because the arena folder exists; the next boot is the first to see a
        // cycle containing it.
        run("join alice", "op alice", "as alice lsgm addmap arena");
        String log = boot();
        assertTrue(log, log.contains("No back up found"));
        // With one map on the cycle and no backup, server.properties is never written, so the
        // server keeps its own map.
        assertFalse("one map: the server's map stays", new File("server.properties").exists());

        // The backups are taken before the worlds change, so the next boot must undo the players
        // folder and the "changed" level.dat.
        run("join alice", "op alice", "as alice lsgm addmap forest", "lsgm backup arena", "lsgm backup forest");
        for (String map : new String[]{"arena", "forest"}) {
            new File(map, "players").mkdir();
            FileUtils.writeStringToFile(new File(map, "level.dat"), "changed", StandardCharsets.UTF_8);
        }
        boot();
        Properties properties = new Properties();
        properties.load(new java.io.FileReader("server.properties"));
        String map = properties.getProperty("level-name");
        // Either map may be chosen, so the test reads level-name back and checks the rest against
        // whichever was written.
        assertTrue(map, map.equals("arena") || map.equals("forest"));
        assertEquals(map, FileUtils.readFileToString(new File(map, "level.dat"), StandardCharsets.UTF_8));
        assertFalse(new File(map, "players").exists());
        assertFalse(new File(map, "uid.dat").exists());
        assertTrue(run("lsgm info").contains("Playing on map '" + map + "'."));
    }

    @Test
    public void onlyAWorldThatIsNoNetherOrEndBecomesTheCurrentWorld() throws Exception {
        boot();
        assertTrue(run("lsgm info").contains("Playing on map 'world'."));
        // level-name points at w_nether, a nether world, so info must report an empty map name
        // rather than that world.
        FileUtils.writeStringToFile(new File("server.properties"), "level-name=w_nether\n", StandardCharsets.UTF_8);
        boot();
        assertTrue(run("lsgm info").contains("Playing on map ''."));
    }

    @Test
    public void stopClosesTheDatabase() throws Exception {
        boot();
        run("stop");
        assertTrue(server.stopped);
        // The connection is read from the plug-in's private field conn by reflection, so the check
        // is on the connection object itself, not on a message.
        java.lang.reflect.Field conn = server.plugin.getClass().getDeclaredField("conn");
        conn.setAccessible(true);
        assertTrue(((Connection) conn.get(server.plugin)).isClosed());
    }
}
