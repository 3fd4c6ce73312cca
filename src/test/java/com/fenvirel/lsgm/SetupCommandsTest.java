/*
 * Checks the setup commands for help, spawns, start buttons, chests, chest filling and refill
 * items, the map list and backups, each with its refusals. Tests mostly compare exact output: a
 * message to a player is printed with a "[to name]" prefix and one to the console without, so each
 * line shows who was answered. Commands that need a location or a looked-at block are refused from
 * the console, and ones that need op are refused for the non-op bob.
 */
package com.fenvirel.lsgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SetupCommandsTest extends ServerTest {
    @Test
    public void helpAndAnUnknownSubCommandListTheCommands() throws Exception {
        boot();
        run("join bob");
        for (String line : new String[]{"as bob lsgm help", "as bob lsgm bogus", "lsgm bogus"}) {
            String out = run(line);
            // Help, an unknown sub-command from a player and the same from the console all list
            // the commands; only the prefix differs.
            assertTrue(out, out.startsWith(line.startsWith("as") ? "[to bob] backup - Makes a backup" : "backup - Makes"));
            assertTrue(out.contains("listbuttons - List start buttons/levers."));
        }
    }

    @Test
    public void spawnsAreAddedListedAndDeletedWithTheirRefusals() throws Exception {
        boot();
        run("join alice", "join bob", "op alice", "tp alice 10 64 10");
        // s1 is tried again after moving, so the refusal comes from the id, not the place; s4 at
        // 10 64 20 differs from s1 only in z and is accepted.
        String out = run("as alice lsgm addspawn s1", "tp alice 20 64 20", "as alice lsgm addspawn s1",
                "as alice lsgm addspawn s2", "as alice lsgm addspawn", "lsgm addspawn s3", "as bob lsgm addspawn s3",
                "tp alice 10 64 20", "as alice lsgm addspawn s4");
        assertTrue(out, out.contains("[to alice] Spawn 's1' added.\nalice teleported to 20.0 64.0 20.0\n"
                + "[to alice] That spawn is already registered!\n[to alice] Spawn 's2' added.\n"
                + "[to alice] Usage: /lsgm addspawn <id>\nWARNING: You must be in the game to use this command!\n"
                + "[to bob] You do not have permission to use this command.\nalice teleported to 10.0 64.0 20.0\n"
                + "[to alice] Spawn 's4' added."));
        // Spawns are listed in the order they were added, without the refused s3.
        assertEquals("s1\ns2\ns4\n", run("lsgm listspawns"));
        out = run("lsgm delspawn s3", "as bob lsgm delspawn s1", "lsgm delspawn", "lsgm delspawn s1", "lsgm listspawns");
        assertEquals("That spawn does not exist.\n[to bob] You do not have permission to delete spawns!\n"
                + "Usage: /lsgm delspawn <id>\nSpawn 's1' deleted.\ns2\ns4\n", out);
        // all removes every spawn, after which the list reports none.
        assertEquals("All spawns deleted.\nThere are no spawns on this world.\n", run("lsgm delspawn all", "lsgm listspawns"));
    }

    @Test
    public void buttonsAreAddedListedAndDeletedWithTheirRefusals() throws Exception {
        boot();
        run("join alice", "join bob", "op alice", "setblock 1 64 1 LEVER", "setblock 2 64 2 STONE_BUTTON",
                "setblock 3 64 3 STONE");
        // Each addbutton uses the block alice looks at: the lever and stone button are accepted,
        // stone is refused; the repeated b1 is refused as a duplicate.
        String out = run("look alice 1 64 1", "as alice lsgm addbutton b1", "as alice lsgm addbutton b1",
                "look alice 2 64 2", "as alice lsgm addbutton b2", "look alice 3 64 3", "as alice lsgm addbutton b3",
                "as alice lsgm addbutton", "lsgm addbutton b3", "as bob lsgm addbutton b3");
        assertEquals("[to alice] Button 'b1' added!\n[to alice] That button already exists.\n[to alice] Button 'b2' added!\n"
                + "[to alice] You must be looking at a button or a lever!\n[to alice] Usage: /lsgm addbutton <id>\n"
                + "You must be in game to use this command.\n[to bob] You do not have permission to add start buttons.\n", out);
        assertEquals("b1\nb2\n", run("lsgm listbuttons"));
        out = run("as bob lsgm delbutton b1", "lsgm delbutton", "lsgm delbutton b1", "lsgm listbuttons");
        assertEquals("[to bob] You do not have permission to remove start buttons.\nUsage: /lsgm delbutton <id | all>\n"
                + "Button 'b1' removed!\nb2\n", out);
        assertEquals("All buttons removed!\nThere are no start buttons.\n", run("lsgm delbutton all", "lsgm listbuttons"));
    }

    @Test
    public void chestsAreAddedOneOrAllFilledByGroupAndDeleted() throws Exception {
        boot();
        run("join alice", "op alice", "setblock 5 64 5 CHEST", "setblock 7 65 7 CHEST", "setblock 9 66 9 STONE");
        // The chest at 5 64 5 is registered as c1 and then refused twice: by id and, under all, as
        // already known, so all adds only the other chest, in group loot.
        String out = run("look alice 9 66 9", "as alice lsgm addchest c1", "look alice 5 64 5",
                "as alice lsgm addchest c1", "as alice lsgm addchest c1", "as alice lsgm addchest all loot");
        // The chest added through all gets the generated id c0b1.
        assertEquals("[to alice] You must be looking at a chest to register!\n[to alice] Chest 'c1' added to database.\n"
                + "[to alice] That chest is already in the database.\n[to alice] Chest 'c0b1' added to database.\n", out);
        assertEquals("c1\nc0b1\n", run("lsgm listchests"));

        out = run("lsgm fillchests loot", "lsgm fillchests nothing", "show 5 64 5", "show 7 65 7");
        // Filling group loot fills only the chest at 7 65 7, leaving c1 empty; a group no chest
        // has gets its own message.
        assertTrue(out, out.contains("Some chests have been refilled.\nNo chests have that group.\n"
                + "block 5 64 5 CHEST contents [] powered false\nblock 7 65 7 CHEST contents [") && out.contains(" x "));
        // fillchests without a group fills c1 too.
        assertTrue(run("lsgm fillchests", "show 5 64 5").contains(" x "));

        assertEquals("Chest 'c1' removed from database.\nc0b1\nAll chests deleted.\nThere are no registered chests.\n",
                run("lsgm delchest c1", "lsgm listchests", "lsgm delchest all", "lsgm listchests"));
    }

    @Test
    public void reloadReplacesTheRefillItems() throws Exception {
        boot();
        run("join alice", "op alice", "setblock 5 64 5 CHEST", "look alice 5 64 5", "as alice lsgm addchest c1");
        // refill-items becomes the single entry '1 3', which configure writes and then reloads.
        configure("refill-items", "['1 3']");
        for (int i = 0; i < 20; i++) {
            String chest = run("lsgm fillchests", "show 5 64 5");
            // Twenty fills must each hold only one or more 1 x 3 stacks, so any item left over
            // from the old list would fail the match.
            assertTrue(chest, chest.matches("block 5 64 5 CHEST contents \\[1 x 3(, 1 x 3)*\\] powered false\n"));
        }
    }

    @Test
    public void mapsAreAddedListedAcrossRestartsAndDeleted() throws Exception {
        boot();
        // The folder is made after boot, and addmap only checks for the folder, so nowhere is
        // refused and arena accepted.
        new File("arena").mkdir();
        run("join alice", "join bob", "op alice");
        String out = run("as alice lsgm listmaps", "as alice lsgm addmap nowhere", "as alice lsgm addmap arena",
                "as alice lsgm addmap", "as bob lsgm addmap arena");
        assertEquals("[to alice] There are no maps on the list.\n[to alice] That map does not exist!\n"
                + "[to alice] Map 'arena' added to the list.\n[to alice] Usage: /lsgm addmap <map>\n"
                + "[to bob] You do not have permission to add maps\n", out);
        // The second boot shows the list was saved to maplist.txt and read back.
        boot();
        run("join alice", "op alice");
        out = run("as alice lsgm listmaps", "as alice lsgm delmap world", "as alice lsgm delmap arena",
                "as alice lsgm addmap arena", "as alice lsgm delmap all", "as alice lsgm listmaps");
        assertEquals("[to alice] arena\n[to alice] That map was not on the list!\n[to alice] Map 'arena' removed.\n"
                + "[to alice] Map 'arena' added to the list.\n[to alice] All maps removed from the list.\n"
                + "[to alice] There are no maps on the list.\n", out);
        // The console can manage the list too, answered without a prefix.
        assertEquals("Map 'arena' added to the list.\narena\nMap 'arena' removed.\n",
                run("lsgm addmap arena", "lsgm listmaps", "lsgm delmap arena"));
    }

    @Test
    public void backupCopiesAWorldAndRefusesAnUnknownOne() throws Exception {
        boot();
        // Without an argument the current world is backed up; a world with no folder is refused
        // and nothing is copied.
        String out = run("lsgm backup", "lsgm backup nowhere");
        assertEquals("[broadcast] Backing up 'world'.\n[broadcast] Back up complete.\nThat world does not exist.\n", out);
        assertTrue(new File("plugins/LSGM/backups/world/level.dat").isFile());
        assertFalse(new File("plugins/LSGM/backups/nowhere").exists());
    }
}
