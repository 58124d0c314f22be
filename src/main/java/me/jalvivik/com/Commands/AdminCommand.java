/*
 * Handles the admin identity-card command for players holding identitycard.use.admin, branching
 * first on the argument count and then on the first argument. With one argument it can reload
 * config.yml, gui.yml and messages.yml or print the version. With two arguments it looks up the
 * named player's row in the identitycard_user table to delete it or print it. A reset can also
 * send an online target straight back into setup by adding their UUID to the two sets in Events
 * and opening gui.SetupGUI. All replies come from messages.yml, loaded once into this instance
 * when it is constructed.
 */
package me.jalvivik.com.Commands;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import me.jalvivik.com.Listener.Events;
import me.jalvivik.com.Main;
import me.jalvivik.com.Tasks.gui;
import me.jalvivik.com.Utils.MySQLUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class AdminCommand implements CommandExecutor {
	
	private Main plugin = Main.getPlugin(Main.class);
	public static ConsoleCommandSender console = Bukkit.getConsoleSender();
	/**
	 * messages.yml and gui.yml are read when the executor is built, which Main does only after
	 * copying any missing defaults into the data folder; later edits are picked up only through
	 * the reload subcommand.
	 */
	File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
	FileConfiguration messagesFileConfiguration = YamlConfiguration.loadConfiguration(messagesFile);
	
	File guiFile = new File(plugin.getDataFolder(), "gui.yml");
	FileConfiguration guiFileConfiguration = YamlConfiguration.loadConfiguration(guiFile);
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if(sender instanceof Player) {
			Player player = (Player) sender;
			
			if (player.hasPermission("identitycard.use.admin")) {
				if (args.length == 0) {
					for (String s : messagesFileConfiguration.getStringList("Messages.admin-usage")) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
					}
				} else if (args.length == 1) {
					// reset and view need a target name, so with one argument they only report the
					// missing player.
					if(args[0].equals("reset")){
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',messagesFileConfiguration.getString("Messages.missing-player")));
					}else if(args[0].equals("reload")){
						// These locals shadow the fields, but the loads below still write into the
						// field configurations, so the gui and messages reloads change only this
						// executor's copies and not the ones UserCommand loaded separately;
						// config.yml is reloaded on the plugin and so is shared.
						File configFile = new File(plugin.getDataFolder(), "config.yml");
						File guiFile = new File(plugin.getDataFolder(), "gui.yml");
						File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
						
						// A deleted config.yml is rewritten from the bundled default instead of
						// reloaded, while gui.yml and messages.yml are not recreated here and only
						// report that a restart is needed.
						if (!configFile.exists()) {
							plugin.saveDefaultConfig();
							player.sendMessage(ChatColor.GREEN + "File " + ChatColor.YELLOW + "config.yml" + ChatColor.GREEN + " was not found. It was recreated.");
						} else {
							plugin.reloadConfig();
							player.sendMessage(ChatColor.GREEN + "File " + ChatColor.YELLOW + "config.yml" + ChatColor.GREEN + " reloaded.");
						}
						
						if (!guiFile.exists()) {
							player.sendMessage(ChatColor.RED + "File gui.yml was not found. Please restart the server for recreate it.");
						}else {
							try {
								// load replaces the configuration's contents in place; a read or
								// parse failure is only printed to the server log and no reply is
								// sent for that file.
								guiFileConfiguration.load(guiFile);
								player.sendMessage(ChatColor.GREEN + "File " + ChatColor.YELLOW + "gui.yml" + ChatColor.GREEN + " reloaded.");
							}catch(Exception x) {
								x.printStackTrace();
							}
						}
						
						if (!messagesFile.exists()) {
							player.sendMessage(ChatColor.RED + "File messages.yml was not found. Please restart the server for recreate it.");
						}else {
							try {
								messagesFileConfiguration.load(messagesFile);
								player.sendMessage(ChatColor.GREEN + "File " + ChatColor.YELLOW + "messages.yml" + ChatColor.GREEN + " reloaded.");
							}catch(Exception x) {
								x.printStackTrace();
							}
						}
					}else if(args[0].equals("view")) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',messagesFileConfiguration.getString("Messages.missing-player")));
					}else if(args[0].equals("version")){
				    	player.sendMessage(ChatColor.YELLOW + "Version: " + Main.version);
				    }else {
				    	player.sendMessage(ChatColor.translateAlternateColorCodes('&',messagesFileConfiguration.getString("Messages.command-notfound")));
				    }
				} else if (args.length == 2) {
					if (args[0].equals("reset")) {
						// The name is turned into a UUID by getOfflinePlayer; whether that player
						// has a card is decided only by the table lookup below.
						OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
						UUID uuid = target.getUniqueId();
	
						try (PreparedStatement select = MySQLUtil.prepareStatement("SELECT * FROM identitycard_user WHERE UUID = '" + uuid + "';");
								ResultSet rs = select.executeQuery()) {
							
							// The DELETE runs only when the SELECT found a row, so
							// playerreset-done is never sent for a player without a card; {0} in
							// that message becomes the name exactly as typed.
							if (rs.next()) {
								PreparedStatement ps = MySQLUtil.getConnection().prepareStatement("DELETE FROM identitycard_user WHERE UUID = '" + uuid + "';");
								ps.executeUpdate();
								ps.close();
	
									player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.playerreset-done").replace("{0}", args[1])));
	
									// With setup-after-reset on, an online target enters setup the
									// same way as a first-time UserCommand setup: UUID into
									// joinSetup and closeInv, then the setup GUI. The card is
									// already deleted at this point, so an offline target only
									// triggers the player-offline notice.
									if(plugin.getConfig().getBoolean("Settings.setup-after-reset")) {
										Player onlineTarget = Bukkit.getPlayer(args[1]);
										
										if(onlineTarget != null) {	
											UUID onlineTargetUUID = onlineTarget.getUniqueId();
											Events.joinSetup.add(onlineTargetUUID);
											Events.closeInv.add(onlineTargetUUID);
											gui.SetupGUI(onlineTarget);
										}else {
											player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.player-offline")));
										}
									}
	
							} else {
								player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.playernotfound")));
							}
						} catch (SQLException x) {
							x.printStackTrace();
						}
					}else if(args[0].equals("view")) {
						OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
						UUID uuid = target.getUniqueId();
	
						try (PreparedStatement select = MySQLUtil.prepareStatement("SELECT * FROM identitycard_user WHERE UUID = '" + uuid + "';");
								ResultSet rs = select.executeQuery()) {
							
							if (rs.next()) {
								// Placeholders are replaced after colour translation, so '&' codes
								// inside stored names or values are shown literally rather than as
								// colours.
								String gender = rs.getString("GENDER");
								String age = rs.getString("AGE");
								String name = rs.getString("NAME");
								String surname = rs.getString("SURNAME");
	
								for (String s : messagesFileConfiguration.getStringList("Messages.info-view")) {
									player.sendMessage(ChatColor.translateAlternateColorCodes('&', s)
											.replace("%name%", name)
											.replace("%surname%", surname)
											.replace("%gender%", gender)
											.replace("%age%", age));
								}
							} else {
								player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.playernotfound")));
							}
						} catch (SQLException x) {
							x.printStackTrace();
						}
					}else {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&',messagesFileConfiguration.getString("Messages.command-notfound")));
					}
				} else if (args.length > 2) {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&',messagesFileConfiguration.getString("Messages.command-notfound")));
				}
			} else {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.no-permissions")));
			}
		} else {
			// Any non-player sender, such as the console or a command block, gets this message on
			// the server console rather than as a reply to itself.
			console.sendMessage(ChatColor.RED + "Only players can execute this command.");
		}
		// true is returned on every path, so Bukkit does not also send the command's usage text.
		return true;
	}
}
