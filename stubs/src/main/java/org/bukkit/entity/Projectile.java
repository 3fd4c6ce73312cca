// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
package org.bukkit.entity;

/** An arrow and the one who shot it. */
public class Projectile extends Entity {
    private final Entity shooter;

    public Projectile(int id, Entity shooter) {
        super(id);
        this.shooter = shooter;
    }

    public Entity getShooter() {
        return shooter;
    }
}
