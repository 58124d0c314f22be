package org.bukkit.command;

import org.bukkit.Bukkit;

/**
 * Stand-in for Bukkit's console sender: its messages are printed on the stand-in server's console.
 */
public class ConsoleCommandSender implements CommandSender {

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print(message);
    }
}
