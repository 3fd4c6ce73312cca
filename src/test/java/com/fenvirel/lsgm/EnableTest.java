package com.fenvirel.lsgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class EnableTest extends ServerTest {
    @Test
    public void enableWritesSettingsDatabaseAndBackupFolder() throws Exception {
        String log = boot();
        assertTrue(log, log.contains("Started, enjoy your game!"));
        assertTrue(new File("plugins/LSGM/config.yml").isFile());
        assertTrue(new File("plugins/LSGM/blocks.yml").isFile());
        assertTrue(new File("plugins/LSGM/backups").isDirectory());
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:plugins/LSGM/LSGM.db");
                ResultSet rs = c.createStatement().executeQuery(
                        "SELECT group_concat(name) FROM (SELECT name FROM sqlite_master WHERE type='table' ORDER BY name)")) {
            assertEquals("buttons,chests,players,spawns", rs.getString(1));
        }
    }
}
