/*
 * Checks the players table and the player commands: a first join stores the player with score 0
 * and makes them a spectator, a returning player is greeted with the stored score, quitting writes
 * the in-memory score back, info reports online, departed and unknown players, and sethost
 * switches host mode with its refusals. The helpers read and write the SQLite file directly, so a
 * test can change a score behind the plug-in's back and see which copy wins.
 */
package com.fenvirel.lsgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class PlayersTest extends ServerTest {
    int score(String name) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:plugins/LSGM/LSGM.db");
                ResultSet rs = c.createStatement().executeQuery("SELECT score FROM players WHERE name='" + name + "'")) {
            return rs.getInt(1);
        }
    }

    void setScore(String name, int score) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:plugins/LSGM/LSGM.db")) {
            c.createStatement().execute("UPDATE players SET score=" + score + " WHERE name='" + name + "'");
        }
    }

    @Test
    public void aNewPlayerIsStoredAndAReturningOneGreetedWithTheScoreBothAsSpectators() throws Exception {
        boot();
        String out = run("join alice", "show alice");
        assertTrue(out, out.contains("[broadcast] alice is new."));
        assertTrue(out.contains("[to alice] You are now a spectator."));
        assertTrue(out.contains("alice at 0.0 64.0 0.0 SURVIVAL flight true health 20 food 20"));
        assertEquals(0, score("alice"));

        run("quit alice");
        // The score is changed while alice is away, so the join must read it from the database to
        // greet her with 7.
        setScore("alice", 7);
        out = run("join alice");
        assertTrue(out, out.contains("[to alice] Welcome back, alice!"));
        assertTrue(out.contains("[broadcast] alice has joined with a score of 7."));
    }

    @Test
    public void quitWritesTheScore() throws Exception {
        boot();
        run("join alice");
        // The database is set to 5 while alice is online; quitting overwrites it with the 0 held
        // in memory.
        setScore("alice", 5);
        run("quit alice");
        assertEquals(0, score("alice"));
    }

    @Test
    public void infoOnAPlayerOnlineGoneOrUnknown() throws Exception {
        boot();
        run("join alice", "join bob", "quit bob");
        // bob is gone, so info for him shows the stored 4, while alice, online, shows her
        // in-memory 0.
        setScore("bob", 4);
        String out = run("lsgm info alice", "lsgm info bob", "lsgm info carol");
        assertTrue(out, out.contains("alice is online.\nalice's score is 0."));
        assertTrue(out.contains("bob is not on the server.\nbob's score is 4."));
        assertTrue(out.contains("That player has never been on this server."));
    }

    @Test
    public void sethostMakesAHostAndBackAndRefusesOthers() throws Exception {
        boot();
        run("join alice");
        String out = run("lsgm sethost alice true", "show alice");
        // A host is put in creative; ending host mode gives survival with flight, as for any
        // spectator.
        assertTrue(out, out.contains("alice has been made a host.") && out.contains("alice at 0.0 64.0 0.0 CREATIVE"));
        out = run("lsgm sethost alice false", "show alice");
        assertTrue(out, out.contains("alice is no longer a host.") && out.contains("SURVIVAL flight true"));
        out = run("lsgm sethost bob true", "lsgm sethost alice", "lsgm sethost alice maybe", "as alice lsgm sethost alice true");
        assertTrue(out, out.contains("bob is not in the server!"));
        // Splitting on the usage text gives one more piece than it has occurrences, so 2 counts
        // the missing and the invalid maybe argument.
        assertEquals(out, 2, out.split("Usage: /lsgm sethost").length - 1);
        assertTrue(out.contains("[to alice] You do not have permission to set hosts!"));
    }
}
