/*
 * Runs one round of the game: construction calls init to start it, and each later call to run
 * advances a counter that drives the time limit, chest refills and the end check, with onGameOver
 * closing the round. Most of the state it reads and changes lives in SurvivalGames statics, such
 * as the player list, world, scheduler, database statement and PvP flag, and the started flag
 * makes run do nothing once the game is over.
 */
package com.fenvirel.lsgm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Timer implements Runnable
{
	/**
	 * Static, so it is shared by every Timer; it stays -1 until a run with a positive limit sets
	 * it, which is what getTimeLeft then reports.
	 */
	static int timeLeft = -1;
	
	/**
	 * Whole-minute mark of the next refill; zero or less turns refills off.
	 */
	int refillTime;
	int timeLimit;
	int peaceTask;
	int timeElasped = 0;
	Boolean started = false;

	public Timer(int refillTime, int timeLimit)
	{
		this.refillTime = refillTime;
		this.timeLimit = timeLimit;
		init();
	}
	
	public void init()
	{
		if(SurvivalGames.peaceTime > 0)
		{
			SurvivalGames.PvpOn = false;
			SurvivalGames.server.broadcastMessage(ChatColor.RED +"Peace time enabled. Players cannot fight for "+SurvivalGames.peaceTime+" minutes.");
			// The delay is in server ticks at 20 per second, so 3 minutes gives 3600; the task
			// cancels itself on its first run, so it fires only once.
			peaceTask = SurvivalGames.scheduler.scheduleSyncRepeatingTask(SurvivalGames.plugin, new Runnable(){
				
				public void run(){
					SurvivalGames.server.broadcastMessage(ChatColor.RED+"Peace time has ended, players can now fight!");
					SurvivalGames.PvpOn = true;
					SurvivalGames.scheduler.cancelTask(Timer.this.peaceTask);
				}
			}, SurvivalGames.peaceTime*60*20, 0);
		}
		
		int ii = SurvivalGames.players.size();
		for (int i = 0; i<ii; i++)
		{
			// Hosts keep their role; everyone else becomes a living tribute, and setPlayerClass
			// applies the tribute visibility rules.
			if (SurvivalGames.players.get(i).getPlayerClass() != "host")
			{
				SurvivalGames.players.get(i).setPlayerAlive(true);
				SurvivalGames.players.get(i).setPlayerClass("tribute");
			}
		}
		started = true;
		
		try
		{
			PreparedStatement ps = SurvivalGames.stat.getConnection().prepareStatement("SELECT `x`,`y`,`z` FROM `buttons` WHERE `world`=?");
			ps.setString(1, SurvivalGames.currentWorld);
			ResultSet rs = ps.executeQuery();
			
			// press every registered button in the current world
			while (rs.next())
			{
				Block block = SurvivalGames.world.getBlockAt(new Location(SurvivalGames.world, rs.getDouble(1), rs.getDouble(2), rs.getDouble(3)));
				// Looks up the server's internal block type by id and calls its interact with no
				// player, which triggers the block's use action without anyone clicking it.
				net.minecraft.server.Block.byId[block.getType().getId()].interact(((CraftWorld)block.getWorld()).getHandle(), block.getX(), block.getY(), block.getZ(), null);
			}
			rs.close();
			ps.close();
		}catch ( SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	public void run()
	{
		if(started)
		{
			timeElasped++;
			if(timeLimit > 0)
			{
				// This check comes before the refill, so the final minute ends the game without
				// also refilling chests.
				timeLeft = timeLimit - getTimeElasped(); 
				if(timeLeft == 0)
				{
					onGameOver();
					return;
				}
			}
			// The minute count equals refillTime for 60 runs in a row, so doubling it right after
			// the refill stops repeats; refillTime 5 refills at minutes 5, 10, 20 and 40.
			if(refillTime > 0 & getTimeElasped() == refillTime)
			{
				onFillTime();
				refillTime = 2*refillTime;
			}
			
			//test for end
			if(SurvivalGames.getAlivePlayers().size() <= 1)
			{
				onGameOver();
			}
		}
	}
	
	public int getTimeElasped()
	{
		// Whole minutes: 125 runs give 2.
		return timeElasped/60;
	}
	
	public void onFillTime()
	{
		if(SurvivalGames.isInDatabase(new String[]{"group"}, "chests", new Object[]{SurvivalGames.chestAutofillGroup}))
		{	
			try
			{	
				PreparedStatement ps = SurvivalGames.stat.getConnection().prepareStatement("SELECT `x`,`y`,`z` FROM `chests` WHERE `group`=? AND `world`=?");
				ps.setString(1, SurvivalGames.chestAutofillGroup);
				ps.setString(2, SurvivalGames.currentWorld);
				ResultSet rs = ps.executeQuery();
				while(rs.next())
				{
					Block block = SurvivalGames.world.getBlockAt(rs.getInt(1), rs.getInt(2), rs.getInt(3));
					
					Chest chest = (Chest)block.getState();
					Random r = new Random();
					// Each chest gets 1 to 5 stacks drawn independently from fillItem, so the same
					// stack can appear more than once.
					int stacks = r.nextInt(5) + 1;
					ItemStack[] chestitems = new ItemStack[stacks];
					for (int i = 0; i < stacks; i ++)
					{
						chestitems[i] = SurvivalGames.fillItem.get(r.nextInt(SurvivalGames.fillItem.size()));
					}
					chest.getBlockInventory().setContents(chestitems);
				}
				rs.close();
				ps.close();
				SurvivalGames.server.broadcastMessage(ChatColor.RED+"Chests have been refilled.");
			} catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			SurvivalGames.log.warning("Chest auto fill group does not exist.");
		}

	}
	
	public int getTimeLeft()
	{
		return timeLeft;
	}
	
	public void onGameOver()
	{
		started = false;
		// Clearing started makes any later run do nothing; the task stored under
		// SurvivalGames.timerId is cancelled as well.
		SurvivalGames.scheduler.cancelTask(SurvivalGames.timerId);
		SurvivalGames.server.broadcastMessage(ChatColor.RED + "The games are over!");
		SurvivalGames.server.broadcastMessage(ChatColor.RED + "Winner(s):");
		
		int ii = SurvivalGames.players.size();
		for (int i = 0; i<ii; i++)
		{
			Tribute tribute = SurvivalGames.players.get(i);
			Player player = tribute.getPlayer();
			
			// Winners are the players still alive at this point, and each earns 3 points.
			if(SurvivalGames.players.get(i).alive)
			{
				SurvivalGames.server.broadcastMessage(player.getDisplayName());
				tribute.setScore(tribute.getScore()+3);
			}
			player.teleport(SurvivalGames.world.getSpawnLocation());
			player.getInventory().clear();
			player.getInventory().setArmorContents(null);
			tribute.setPlayerAlive(false);
			// Tributes turn into spectators while hosts keep their role.
			if(tribute.getPlayerClass() == "tribute")
			{
				tribute.setPlayerClass("spectator");
			}
		}
		
		if (SurvivalGames.autoRestart)
		{
			SurvivalGames.restartServer();
		}
	}
	
	public void stop()
	{
		onGameOver();
	}
	
	public Boolean gameRunning()
	{
		return started;
	}
	
}
