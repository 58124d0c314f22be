package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.ConsoleServer;

/**
 * Stand-in for the Bukkit API's static entry point: every call goes to the running stand-in server.
 */
public final class Bukkit {

    private static ConsoleServer server;

    public static void setServer(ConsoleServer running) {
        server = running;
    }

    public static ConsoleServer getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.console;
    }

    public static Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(server.players.values());
    }

    /** Online players are found by their name in any case. */
    public static Player getPlayer(String name) {
        return server.players.get(name.toLowerCase());
    }

    /** An online player, or else the offline-mode identity of that name. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayer(name);
        return online != null ? online : new OfflinePlayer(name);
    }

    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(size, title);
    }
}
