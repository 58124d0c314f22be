package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler: tasks run on the server's thread once their tick has come, a
 * timer again every period ticks, until it is cancelled.
 */
public class BukkitScheduler {

    public static final class Task implements BukkitTask {
        private final JavaPlugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        private Task(JavaPlugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    /** A delay below one tick still waits for the next tick. */
    public Task schedule(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public Task runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
        return schedule(plugin, runnable, delay, 0);
    }

    public void cancelTasks(JavaPlugin plugin) {
        for (Task task : tasks) {
            if (task.plugin == plugin) {
                task.cancel();
            }
        }
    }

    /** Runs the tasks due at the next tick; those scheduled meanwhile wait for a later one. */
    public void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.due > tick) {
                continue;
            }
            try {
                task.runnable.run();
            } catch (RuntimeException x) {
                x.printStackTrace();
            }
            if (task.period > 0) {
                task.due = tick + task.period;
            } else {
                task.cancel();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
