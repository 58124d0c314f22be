/*
 * Plugin entry point: on enable it connects to MySQL and writes the default config. It then
 * disables itself if no connection exists. Otherwise it copies missing resource files, registers
 * the listener and both command executors, hooks PlaceholderAPI if present, and logs the elapsed
 * milliseconds.
 */
package me.jalvivik.com;

import java.io.File;

import me.jalvivik.com.Commands.AdminCommand;
import me.jalvivik.com.Commands.UserCommand;
import me.jalvivik.com.Listener.Events;
import me.jalvivik.com.Utils.MySQLUtil;
import me.jalvivik.com.Utils.PlaceholderHook;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	public static String version = "1.4-SNAPSHOT";
	
	@Override
	public void onEnable() {
    	long time = System.currentTimeMillis();
    	
    	MySQLUtil.connect();
    	
		getConfig().options().copyDefaults();
		saveDefaultConfig();
    	
    	if(!MySQLUtil.isConnected()) {
    		disablePlugin();
    	}else {
    		// This must run before register, because both command executors read gui.yml and
    		// messages.yml from the data folder while being constructed.
    		initiateFiles();
    		register();
    		PapiHook();
    	  	getLogger().info("Plugin enabled in " + (System.currentTimeMillis() - time) + "ms.");
    	}
	}

	public void disablePlugin() {
		Bukkit.getPluginManager().disablePlugin(this);
		MySQLUtil.console.sendMessage(ChatColor.RED + "Connect the plugin to MySQL to enable the plugin.");
	}
	
	public void register() {
		PluginManager pm = Bukkit.getPluginManager();
		
		pm.registerEvents(new Events(), this);
		
		this.getCommand("identitycard").setExecutor(new UserCommand());
		this.getCommand("adminidentitycard").setExecutor(new AdminCommand());
	}
	
	public void initiateFiles() {
		File gui = new File(getDataFolder(), "gui.yml");
		File messages = new File(getDataFolder(), "messages.yml");
		
		// saveResource is called only for missing files, so edited copies in the data folder are
		// left alone.
		if(!gui.exists()) {
			saveResource("gui.yml", false);
		}
		
		if(!messages.exists()) {
			saveResource("messages.yml", false);
		}
	}
	
	public void PapiHook() {
		// Without PlaceholderAPI the plugin keeps running; only the PlaceholderHook is not
		// registered.
		if(!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
			MySQLUtil.console.sendMessage(ChatColor.RED + "[IdentityCard] PlaceholderAPI has not been found.");
		}else {
			new PlaceholderHook().register();
			MySQLUtil.console.sendMessage(ChatColor.GREEN + "[IdentityCard] PlaceholderAPI has been found.");
		}
	}
}
