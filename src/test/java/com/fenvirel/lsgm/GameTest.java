/*
 * Drives whole games through the console: starting by command, vote or auto-start, the countdown,
 * the clock that ends peace time, refills chests and ends the game, winners, auto-restart, kicks
 * on join, what spectators and tributes may do, and kill scoring. Each test boots a server, types
 * lines with run, and advances time with ticks at 20 ticks a second, so ticks(100) lets the
 * five-second start countdown run out and ticks(1200) is one minute. Assertions compare the
 * printed output, either exactly or by substring.
 */
package com.fenvirel.lsgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class GameTest extends ServerTest {
    /**
     * Every part is checked separately and a failure prints the whole output, so the one missing
     * message is easy to spot.
     */
    static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue("missing '" + part + "' in:\n" + out, out.contains(part));
        }
    }

    @Test
    public void startMakesEveryNonHostATributeAtTheSpawnsAndPressesTheStartButtons() throws Exception {
        boot();
        // alice, host and op, registers spawn s1 at 10 64 10 and s2 at 20 64 20, and two start
        // blocks: a lever and a stone button she looks at.
        run("join alice", "join bob", "join carol", "op alice", "lsgm sethost alice true",
                "tp alice 10 64 10", "as alice lsgm addspawn s1", "tp alice 20 64 20", "as alice lsgm addspawn s2",
                "setblock 1 64 1 LEVER", "look alice 1 64 1", "as alice lsgm addbutton b1",
                "setblock 2 64 2 STONE_BUTTON", "look alice 2 64 2", "as alice lsgm addbutton b2");
        // bob gets items and 5 health before the start, so the later show proves the start empties
        // inventories and restores health to 20.
        server.getPlayer("bob").getInventory().setContents(new ItemStack[]{new ItemStack(1, 5)});
        server.getPlayer("bob").setHealth(5);
        String out = run("lsgm start");
        // The command only announces the countdown; nobody moves until ticks(100) has passed.
        assertEquals("[broadcast] The games will begin in 5 seconds!\n", out);
        out = ticks(100);
        // Only the two non-hosts are teleported, bob to s2 and carol to s1; alice, as host, stays
        // where she was.
        assertHas(out, "[broadcast] Let the games begin!", "bob teleported to 20.0 64.0 20.0",
                "carol teleported to 10.0 64.0 10.0");
        assertFalse(out.contains("alice teleported"));
        out = run("show alice", "show bob", "show 1 64 1", "show 2 64 2");
        // The lever started unpowered and the button too, so powered true on both shows each
        // registered block was pressed at the start.
        assertHas(out, "alice at 20.0 64.0 20.0 CREATIVE",
                "bob at 20.0 64.0 20.0 SURVIVAL flight false health 20 food 20 inventory [] cannot see [alice]",
                "block 1 64 1 LEVER contents [] powered true", "block 2 64 2 STONE_BUTTON contents [] powered true");
    }

    @Test
    public void startRefusesTooFewPlayersARunningGameAndZeroValuesAndStopEndsIt() throws Exception {
        boot();
        run("join alice");
        assertHas(run("lsgm start"), "At least two players must be ready to start.");
        run("join bob");
        assertEquals("No game running.\n", run("lsgm stop"));
        // start takes refill time then time limit; a zero for either is replaced with 1 and the
        // game still starts.
        assertHas(run("lsgm start 0 0"), "Refill time must be greater than 0, using 1.",
                "Time limit must be greater than 0, using 1.");
        assertHas(ticks(100), "Let the games begin!");
        assertHas(run("lsgm start"), "You must stop the game first.");
        // Forcing an end prints the normal end message and then one saying it was forced.
        assertHas(run("lsgm stop"), "[broadcast] The games are over!", "[broadcast] The games have been forced to end.");
        assertHas(run("lsgm info"), "No game is running.");
    }

    @Test
    public void votesOfTwoThirdsStartTheGame() throws Exception {
        boot();
        run("join alice");
        // A single player cannot even vote.
        assertHas(run("as alice lsgm votestart"), "There must be at least two players to start.");
        run("join bob");
        // With two players two votes are needed, so alice's first leaves 1 more; her second is
        // refused.
        assertEquals("[to alice] You have voted to start. 1 more votes needed\n[to alice] You have already voted or the game has started.\n",
                run("as alice lsgm votestart", "as alice lsgm votestart"));
        run("join carol", "join dave");
        // Four players now: alice's earlier vote still counts, so bob's is the second and two
        // thirds of 4 rounds up to 3, leaving 1 more; carol's third vote starts the countdown.
        assertHas(run("as bob lsgm votestart"), "1 more votes needed");
        assertHas(run("as carol lsgm votestart"), "The games will begin in 5 seconds!");
        assertHas(ticks(100), "Let the games begin!");
        assertHas(run("as dave lsgm votestart"), "You have already voted or the game has started.");
    }

    @Test
    public void autoStartCountsDownFromTheMinimumPlayers() throws Exception {
        boot();
        configure("auto-start", "true");
        // Two players reach the minimum, starting a two-minute countdown, which is 2400 ticks.
        assertHas(run("join alice", "join bob"), "Minimum players reached, game starts in 2 minutes.");
        // Nothing prints until exactly one minute has passed; tick 1200 gives the one-minute
        // notice.
        assertEquals("", ticks(1199));
        assertHas(ticks(1), "1 minutes till the game starts.");
        // The second minute and then the five-second start countdown, 1300 ticks in all.
        assertHas(ticks(1200 + 100), "Let the games begin!");
    }

    @Test
    public void theClockEndsPeaceTimeRefillsAndEndsTheGameAndEachGameCountsItsOwnTime() throws Exception {
        boot();
        run("join alice", "join bob", "op alice", "setblock 5 64 5 CHEST", "look alice 5 64 5", "as alice lsgm addchest c1");
        // Refill every 5 minutes, limit 1 minute: the game ends after one minute of play, before
        // any refill can happen.
        run("lsgm start 5 1");
        ticks(100);
        String out = ticks(1200);
        // Both players survive the limit, so both are listed as winners and bob returns to the
        // world spawn at 0 64 0.
        assertHas(out, "Peace time has ended, players can now fight!", "[broadcast] The games are over!\n[broadcast] Winner(s):\n"
                + "[broadcast] alice\n", "[broadcast] bob\n", "bob teleported to 0.0 64.0 0.0");
        assertFalse(out.contains("Chests have been refilled."));
        // alice scored 3 for the win, and bob is a flying spectator again after the game.
        assertHas(run("lsgm info alice", "show bob"), "alice's score is 3.", "SURVIVAL flight true");

        // Refill every minute, limit 3; info after one minute must report 1 elapsed and 2 left,
        // counted from this game's start and not the first game's.
        run("lsgm start 1 3");
        ticks(100);
        assertHas(ticks(1200), "Chests have been refilled.");
        // Scores of 3 carry over from the first game while kills start at 0; the refilled chest
        // now holds items, shown as count x id.
        assertHas(run("lsgm info", "lsgm info alice", "show 5 64 5"), "Playing on map 'world'.\nRemaining players:\n"
                + "alice [Score: 3, kills: 0]\nbob [Score: 3, kills: 0]\n1 minute(s) elasped\n2 minute(s) left",
                "alice is in game.", "CHEST contents [", " x ");
        // Two more minutes reach the three-minute limit.
        assertHas(ticks(2 * 1200), "The games are over!");
    }

    @Test
    public void theLastTributeWinsAndAutoRestartStopsTheServer() throws Exception {
        boot();
        configure("auto-restart", "true");
        // A delay of 0 makes the restart follow the win immediately.
        configure("restart-delay", "0");
        run("join alice", "join bob", "lsgm start");
        ticks(100);
        // bob's death leaves alice as the last tribute, so she wins within the next 20 ticks.
        run("kill bob");
        assertHas(ticks(20), "Winner(s):\n[broadcast] alice\n", "Server restarting in 0 seconds.");
        // Waits up to 100 times 50 ms, five seconds, for the stopped flag, as the server stop may
        // come after ticks has returned.
        for (int i = 0; i < 100 && !server.stopped; i++) {
            Thread.sleep(50);
        }
        assertTrue(server.stopped);
        // output is read whole rather than reset by run, so it still holds the kick and save
        // messages printed since the ticks call.
        assertHas(output.toString(), "alice was kicked: Server restarting.", "Saved the world");
    }

    @Test
    public void aJoinDuringAGameIsKickedWithoutSpectators() throws Exception {
        boot();
        configure("allow-spectators", "false");
        run("join alice", "join bob", "lsgm start");
        ticks(100);
        String out = run("join carol");
        assertHas(out, "carol was kicked: A game is running, you may not join.");
        // A kick must happen without the join handler throwing.
        assertFalse(out, out.contains("Exception"));
    }

    @Test
    public void spectatorsCannotActAndClickToTeleportToTheLiving() throws Exception {
        boot();
        // Before any game every joined player is a spectator, so hunger, mob targeting, pickup,
        // breaking and both hits are cancelled; target wolf names no player, so a mob is the
        // target, and left-clicking finds no game to teleport into.
        String out = run("join alice", "join bob", "hunger alice", "target alice", "pickup alice", "break alice 1 64 1",
                "hit alice bob", "hit bob alice", "click alice left", "target wolf");
        assertFalse(out, out.contains("Exception"));
        assertHas(out, "FoodLevelChangeEvent cancelled", "EntityTargetEvent cancelled", "PlayerPickupItemEvent cancelled",
                "BlockBreakEvent cancelled", "EntityDamageByEntityEvent cancelled\nEntityDamageByEntityEvent cancelled",
                "No one to teleport to.");
        run("lsgm start");
        ticks(100);
        run("join carol", "join dave");
        // carol's first left-click goes to bob, the second living tribute; dave's first also goes
        // to bob, so each spectator keeps their own position; carol's right-click then goes back
        // to alice.
        assertHas(run("click carol left"), "carol teleported to 0.0 64.0 0.0", "Teleported to: bob");
        assertHas(run("click dave left"), "Teleported to: bob");
        assertHas(run("click carol right"), "Teleported to: alice");
    }

    @Test
    public void spectatorClicksWrapWhenADeathShortensTheLivingList() throws Exception {
        boot();
        run("join a", "join b", "join c", "join d", "join e", "lsgm start");
        ticks(100);
        run("join f");
        // The expectations follow a position that each left-click moves forward and wraps past the
        // end: four clicks reach e at position 4, e dies leaving four tributes, so the fifth click
        // wraps to a.
        run("click f left", "click f left", "click f left", "click f left", "kill e");
        assertHas(run("click f left"), "Teleported to: a");
        // Three more clicks reach d at position 3; killing c and d leaves only a and b, and the
        // right-click must still land on a living tribute, b.
        run("click f left", "click f left", "click f left", "kill c", "kill d");
        assertHas(run("click f right"), "Teleported to: b");
    }

    @Test
    public void tributesFollowTheBlockListPeaceTimeAndScoreKills() throws Exception {
        boot();
        // dave is host, so alice, bob and carol are the tributes.
        run("join alice", "join bob", "join carol", "join dave", "lsgm sethost dave true", "lsgm start");
        ticks(100);
        run("setblock 1 64 1 STONE", "setblock 2 64 2 LEAVES");
        // During peace time a punch and an arrow are both cancelled; with the default block list
        // stone cannot be broken but leaves can.
        assertEquals("EntityDamageByEntityEvent cancelled\nEntityDamageByEntityEvent cancelled\nBlockBreakEvent cancelled\n"
                + "BlockBreakEvent not cancelled\n", run("hit alice bob", "shoot alice bob", "break alice 1 64 1",
                "break alice 2 64 2"));
        configure("blocklist-type", "black list");
        // LEAVES is set again because the last break turned it to air; the black list reverses
        // both outcomes.
        assertEquals("BlockBreakEvent not cancelled\nBlockBreakEvent cancelled\n",
                run("setblock 2 64 2 LEAVES", "break alice 1 64 1", "break alice 2 64 2"));
        // One minute ends peace time, so the same hit now goes through.
        ticks(1200);
        assertEquals("EntityDamageByEntityEvent not cancelled\n", run("hit alice bob"));
        assertHas(run("kill bob alice"), "alice now has 1 kills.", "bob was kicked: You have died!");
        // A host's kill credits no one, but the victim is still out.
        String out = run("kill carol dave");
        assertHas(out, "carol was kicked: You have died!");
        assertFalse(out.contains("dave now has"));
        // Each dead tribute loses a point, alice gains one for her kill, and the host's score is
        // untouched.
        assertHas(run("lsgm info bob", "lsgm info alice", "lsgm info carol", "lsgm info dave"), "bob's score is -1.",
                "alice's score is 1.", "carol's score is -1.", "dave's score is 0.");
    }
}
