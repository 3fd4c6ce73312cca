/*
 * Keeps one player's game state (score, kills, vote, alive flag, role and spectating position) and
 * doubles as an event listener that enforces the rules of each role. Roles are the strings
 * tribute, spectator and host; setPlayerClass stores the role and applies its game mode, health
 * and visibility against every entry in SurvivalGames.players. Listener methods map the event's
 * entity id to its Tribute through SurvivalGames.findPlayerById, then cancel events for
 * spectators, limit what tributes may break, and handle deaths by turning the victim into a
 * spectator, crediting a killer who is a tribute and kicking the victim.
 */
package com.fenvirel.lsgm;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

/**
 * The handlers look up the Tribute for the event's entity instead of using this instance, and use
 * the result without a null check, except for a mob's target, which needn't be a player.
 */
public class Tribute implements Listener
{
	
	Player player;
	int score;
	int id;
	/**
	 * Index into the living-players list that this spectator is currently watching.
	 */
	int spectateId = 0;
	boolean alive = false;
	/**
	 * Set by init from SurvivalGames.findPlayerById for this player's entity id; setPlayerClass
	 * calls setPlayerAlive through it for the tribute and host roles, so init must have run before
	 * those calls.
	 */
	Tribute tribute;
	Boolean voted = false;
	String playerClass ="tribute";
	int kills = 0;
	
	

	public Tribute(int id, Player player, int score)
	{
		this.player = player;
		this.score = score;
		this.id = id;
	}
	
	public void init()
	{
		tribute = SurvivalGames.findPlayerById(player.getEntityId());
	}
	
	public String getPlayerClass()
	{
		return playerClass;
	}
	
	public int getHealth()
	{
		return player.getHealth();
	}
	
	public String getName()
	{
		return player.getName();
	}
	
	public String getDisplayName()
	{
		return player.getDisplayName();
	}
	
	@EventHandler
	public void onFoodLevelChange(FoodLevelChangeEvent e)
	{
		Tribute tPlayer = SurvivalGames.findPlayerById(e.getEntity().getEntityId());
		// Spectators keep their food level.
		if (tPlayer.getPlayerClass() == "spectator")
		{
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onEntityTarget(EntityTargetEvent e)
	{
		// A mob may lose its target or target another mob: no tribute then.
		Tribute tPlayer = e.getTarget() == null ? null : SurvivalGames.findPlayerById(e.getTarget().getEntityId());
		if (tPlayer != null && tPlayer.getPlayerClass() == "spectator")
		{
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e)
	{
		Player player = e.getPlayer();
		Tribute tribute = SurvivalGames.findPlayerById(player.getEntityId());
		// Every interaction by a spectator is cancelled below, so mouse clicks only move the view
		// between living players.
		if (tribute.getPlayerClass() == "spectator")
		{
			if (SurvivalGames.getAlivePlayers().size() > 0)
			{
				if(e.getAction() == Action.LEFT_CLICK_AIR | e.getAction() == Action.LEFT_CLICK_BLOCK)
				{
					// Left click steps forward through the living players and right click steps
					// back, wrapping both ways. With 3 alive: 0, 1, 2, 0 forward; 0, 2, 1 back. A death
					// can leave a spectator's own index past the end of the living list, which wraps it too.
					if (tribute.spectateId >= (SurvivalGames.getAlivePlayers().size()-1))
					{
						tribute.spectateId = 0;
					}else
					{
						tribute.spectateId++;
					}
				}else if (e.getAction() == Action.RIGHT_CLICK_AIR | e.getAction() == Action.RIGHT_CLICK_BLOCK)
				{
					if (tribute.spectateId == 0 | tribute.spectateId >= SurvivalGames.getAlivePlayers().size())
					{
						tribute.spectateId = SurvivalGames.getAlivePlayers().size()-1;
					}else
					{
						tribute.spectateId--;
					}
				}
				player.teleport(SurvivalGames.getAlivePlayers().get(tribute.spectateId).getPlayer().getLocation());
				player.sendMessage(ChatColor.RED+"Teleported to: "+SurvivalGames.getAlivePlayers().get(tribute.spectateId).getDisplayName());
			}
			else
			{
				player.sendMessage(ChatColor.RED+"No one to teleport to.");
			}
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onPlayerPickupItem(PlayerPickupItemEvent e)
	{
		Tribute tribute = SurvivalGames.findPlayerById(e.getPlayer().getEntityId());
		if (tribute.getPlayerClass() == "spectator")
		{
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e)
	{
		Tribute tribute = SurvivalGames.findPlayerById(e.getPlayer().getEntityId());
		if(tribute.getPlayerClass() == "tribute")
		{
			// For tributes, a white list allows only the block type ids in blockList and a black
			// list forbids them; any other setting logs a warning and lets the break go ahead.
			// Hosts are not checked at all.
			if(SurvivalGames.blockListType.equalsIgnoreCase("white list"))
			{
				if (!SurvivalGames.blockList.contains(e.getBlock().getTypeId()))
					{
						e.setCancelled(true);
					}
			}else if (SurvivalGames.blockListType.equalsIgnoreCase("black list"))
			{
				if (SurvivalGames.blockList.contains(e.getBlock().getTypeId()))
					{
						e.setCancelled(true);
					}
			}else
			{
				SurvivalGames.log.warning("Block list type is invalid!");
			}
		}else if (tribute.getPlayerClass() == "spectator")
		{
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent e)
	{
		// An arrow's damage is its shooter's.
		Entity attacker = e.getDamager() instanceof Projectile ? ((Projectile) e.getDamager()).getShooter() : e.getDamager();
		if (e.getEntity() instanceof Player & attacker instanceof Player)
		{
			// Between two players, the hit is cancelled if either side is a spectator or while
			// peace time has PvP off.
			Tribute victim = SurvivalGames.findPlayerById(e.getEntity().getEntityId());
			Tribute damager = SurvivalGames.findPlayerById(attacker.getEntityId());
			
			
			if(victim.getPlayerClass() == "spectator" | damager.getPlayerClass() == "spectator" | !SurvivalGames.PvpOn) //no pvp allowed during peace time
			{
				e.setCancelled(true);
			}
		}else if (attacker instanceof Player)
		{
			// A spectator also cannot hurt mobs or any other entity that is not a player.
			Tribute damager = SurvivalGames.findPlayerById(attacker.getEntityId());
			if(damager.getPlayerClass() == "spectator")
			{
				e.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e)
	{
		
		Tribute tribute = SurvivalGames.findPlayerById(e.getEntity().getEntityId());
		if (SurvivalGames.timer != null)
		{			
			// The alive check keeps a death from being counted twice and ignores deaths outside a
			// running game.
			if(SurvivalGames.timer.gameRunning() && tribute.getPlayerAlive())
			{				
				// Example: a victim at 5 points drops to 4, and a killer who is still a tribute
				// goes from 2 to 3 and gains one kill; a killer who is a host or spectator earns
				// nothing.
				tribute.setScore(tribute.getScore()-1);
				tribute.setPlayerAlive(false);
				tribute.setPlayerClass("spectator");
				Player killer = e.getEntity().getKiller();
				if(killer != null)
				{
					Tribute killerTribute = SurvivalGames.findPlayerById(killer.getEntityId());
					if (killerTribute.getPlayerClass()== "tribute")
					{
						killerTribute.setScore(killerTribute.getScore()+1);
						killerTribute.setKills(killerTribute.getKills()+1);
						SurvivalGames.server.broadcastMessage(killer.getDisplayName() + ChatColor.RED +" now has "+killerTribute.getKills()+ " kills.");
					}
				}
				e.getEntity().kickPlayer("You have died! Come back when the games are over.");
			}
		}
	}
	
	public boolean getPlayerAlive()
	{
		return alive;
	}
	
	public void setScore(int score)
	{
		this.score = score;
	}
	
	public int getEntityId()
	{
		return player.getEntityId();
	}
	
	public int getScore()
	{
		return score;
	}
	
	public void setKills(int kills)
	{
		this.kills = kills;
	}
	
	public int getKills()
	{
		return kills;
	}
	
	public Player getPlayer()
	{
		return player;
	}
	
	@SuppressWarnings("deprecation")
	public void setPlayerClass(String playerClass)
	{
		// The role is stored before the visibility loops run, so those loops already see this
		// player's new role.
		this.playerClass = playerClass;
		if (playerClass == "spectator")
		{
			// Spectators stay in survival mode but can fly, and start with full health and a food
			// level of 20.
			player.setGameMode(GameMode.SURVIVAL);
			player.setAllowFlight(true);		
			player.setHealth(player.getMaxHealth());
			player.setFoodLevel(20);
			
			int ii = SurvivalGames.players.size();
			for (int i = 0; i<ii; i++)
			{
				Tribute tTribute = SurvivalGames.players.get(i);
				Player tPlayer = tTribute.getPlayer();
				// Tributes stop seeing the new spectator, spectators and hosts still see it, and
				// the spectator sees everyone. With A a tribute and B a spectator, making C a
				// spectator hides C from A only.
				if(tTribute.getPlayerClass() == "tribute")
				{
					tPlayer.hidePlayer(player);
				}else
				{
					tPlayer.showPlayer(player);
				}
				player.showPlayer(tPlayer);	
			}
			player.sendMessage(ChatColor.RED+"You are now a spectator.");
			if(SurvivalGames.timer != null && SurvivalGames.timer.gameRunning())
			{
				player.sendMessage(ChatColor.RED +"You can use your mouse buttons to teleport to players.");
			}
			
		}else if (playerClass == "tribute")	
		{
			player.setAllowFlight(false);
			tribute.setPlayerAlive(true);
			player.setGameMode(GameMode.SURVIVAL);
			
			int ii = SurvivalGames.players.size();
			for (int i = 0; i < ii; i++)
			{
				Tribute tTribute = SurvivalGames.players.get(i);
				Player tPlayer = tTribute.getPlayer();
				// Everyone sees a tribute, but a tribute hides spectators and hosts from its own
				// view.
				tPlayer.showPlayer(player);
				if(tTribute.getPlayerClass() == "spectator" | tTribute.getPlayerClass() == "host")
				{
					player.hidePlayer(tPlayer);
				}
			}
		}else if (playerClass == "host")
		{
			player.sendMessage(ChatColor.RED+"You have been made a host.");
			// Hosts get creative mode and are not counted as alive; the loop below gives them the
			// same visibility as spectators.
			player.setGameMode(GameMode.CREATIVE);
			player.setHealth(player.getMaxHealth());
			player.setFoodLevel(20);
			tribute.setPlayerAlive(false);
			
			int ii = SurvivalGames.players.size();
			for (int i = 0; i<ii; i++)
			{
				Tribute tTribute = SurvivalGames.players.get(i);
				Player tPlayer = tTribute.getPlayer();
				if(tTribute.getPlayerClass() == "tribute")
				{
					tPlayer.hidePlayer(player);
				}else
				{
					tPlayer.showPlayer(player);
				}
				player.showPlayer(tPlayer);	
			}
			
			
		}
	}
	
	public void setPlayerAlive(Boolean alive)
	{
		this.alive = alive;
	}

	public Boolean hasVoted()
	{
		return voted;
	}
	
	public void setVoted(Boolean voted)
	{
		this.voted = voted;
	}
	
}
