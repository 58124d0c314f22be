package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's BukkitRunnable: a task that schedules and cancels itself.
 */
public abstract class BukkitRunnable implements Runnable {

    private BukkitScheduler.Task task;

    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        return task = Bukkit.getScheduler().schedule(plugin, this, delay, period);
    }

    public void cancel() {
        task.cancel();
    }
}
