package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's PluginCommand: a command of plugin.yml, run by the executor its plugin sets,
 * and only while that plugin is enabled.
 */
public class PluginCommand extends Command {

    private final JavaPlugin owner;
    private CommandExecutor executor;

    public PluginCommand(JavaPlugin owner) {
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        if (owner.isEnabled() && executor != null) {
            executor.onCommand(sender, this, label, args);
        }
    }
}
