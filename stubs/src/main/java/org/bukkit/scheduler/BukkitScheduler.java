package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

// Stand-in for Bukkit's BukkitScheduler.
public interface BukkitScheduler {
    /**
     * Both methods return void here; Bukkit returns a BukkitTask.
     */
    void runTask(JavaPlugin plugin, Runnable task);

    void runTaskAsynchronously(JavaPlugin plugin, Runnable task);
}
