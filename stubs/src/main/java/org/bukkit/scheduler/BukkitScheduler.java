// Stand-in of the Minecraft server API (no registry serves it): only what the plug-in calls.
// Time passes only through tick(): the host's clock calls it 20 times a second, tests call it directly.
package org.bukkit.scheduler;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static class Task {
        final Runnable runnable;
        final long period;
        long next;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final PrintStream out;
    private int lastId;
    private long ticks;

    public BukkitScheduler(PrintStream out) {
        this.out = out;
    }

    /** Runs the task after delay ticks (the next tick for 0), then every period ticks (every tick for 0). */
    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.put(++lastId, new Task(task, ticks + Math.max(delay, 1), period));
        return lastId;
    }

    /** Runs the task once, after delay ticks (the next tick for 0). */
    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        tasks.put(++lastId, new Task(task, ticks + Math.max(delay, 1), -1));
        return lastId;
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }

    /** One tick of the server's clock: runs the tasks that are due. */
    public void tick() {
        ticks++;
        for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet())) {
            Task task = entry.getValue();
            if (task.next <= ticks && tasks.get(entry.getKey()) == task) {
                if (task.period < 0) {
                    tasks.remove(entry.getKey());
                }
                task.next = ticks + Math.max(task.period, 1);
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace(out);
                }
            }
        }
    }
}
