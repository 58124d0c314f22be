package org.bukkit.command;

/**
 * Stand-in for Bukkit's Command: a command that plugin.yml names.
 */
public class Command {
}
