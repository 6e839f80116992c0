package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Server;

// Stand-in for Bukkit's Bukkit, handing on to the stand-in server.
public final class Bukkit {

    public static Server server;

    public static BukkitScheduler getScheduler() {
        return server;
    }

    /**
     * Returns void here; Bukkit's dispatchCommand returns a boolean.
     */
    public static void dispatchCommand(CommandSender sender, String commandLine) {
        server.dispatch(sender, commandLine);
    }

    public static CommandSender getConsoleSender() {
        return server;
    }
}
