// Stand-in of the Minecraft server's internals (no registry serves them): the player who interacts.
package net.minecraft.server;

public class EntityHuman {
}
