/*
 * Handles the player identity-card command for holders of identitycard.use: no arguments print the
 * usage lines, view prints the sender's own stored card, and setup starts card creation. Setup
 * uses a two-step confirmation kept in the static confirm list: a player who already has a row is
 * added to it on the first call, and the next call deletes the row and reopens setup. Starting
 * setup adds the UUID to Events.joinSetup and Events.closeInv before gui.SetupGUI opens the GUI.
 */
package me.jalvivik.com.Commands;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import me.jalvivik.com.Listener.Events;
import me.jalvivik.com.Main;
import me.jalvivik.com.Tasks.gui;
import me.jalvivik.com.Utils.MySQLUtil;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class UserCommand implements CommandExecutor {
	
	private Main plugin = Main.getPlugin(Main.class);
	
	// Players who already have an identity and were asked to run setup again to replace it
	public static ArrayList<UUID> confirm = new ArrayList<>();
	File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
	FileConfiguration messagesFileConfiguration = YamlConfiguration.loadConfiguration(messagesFile);
	
	File guiFile = new File(plugin.getDataFolder(), "gui.yml");
	FileConfiguration guiFileConfiguration = YamlConfiguration.loadConfiguration(guiFile);
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			UUID uuid = player.getUniqueId();

			if (player.hasPermission("identitycard.use")) {
				if (args.length == 0) {
					for (String s : messagesFileConfiguration.getStringList("Messages.player-usage")) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
					}
				} else if (args.length == 1) {
					if (args[0].equals("setup")) {
						if (plugin.getConfig().getBoolean("Settings.setup-command")) {
							// This is the second call after the warning: the existing row is
							// deleted and the UUID leaves confirm. Execution then falls through to
							// the query below, which now finds no row, so the player is also added
							// to joinSetup and closeInv and the setup GUI is opened once more
							// there. If the row was already removed elsewhere, nothing happens
							// here and the UUID stays in confirm.
							if (confirm.contains(uuid)) {
								try (PreparedStatement select = MySQLUtil.prepareStatement("SELECT * FROM identitycard_user WHERE UUID = '" + uuid + "';");
										ResultSet rs = select.executeQuery()) {
									if (rs.next()) {
										PreparedStatement ps = MySQLUtil.getConnection().prepareStatement("DELETE FROM identitycard_user WHERE UUID = '" + uuid + "';");
										ps.executeUpdate();
										ps.close();

										player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.oldidentity-eliminated")));
										
										gui.SetupGUI(player);
										confirm.remove(uuid);
									}
								} catch (SQLException x) {
									x.printStackTrace();
								}
							}

							try (PreparedStatement select = MySQLUtil.prepareStatement("SELECT * FROM identitycard_user WHERE UUID = '" + uuid + "';");
									ResultSet rs = select.executeQuery()) {

								if (rs.next()) {

									// On the first call by a player who has a card, nothing is
									// deleted; the player is only marked so that running setup
									// again confirms the replacement.
									confirm.add(uuid);

									player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.alreadyhave-identity")));
								} else {

									Events.joinSetup.add(uuid);
									Events.closeInv.add(uuid);

									gui.SetupGUI(player);
									
									// Invisibility is applied only on this path, after the GUI has
									// opened, and only when Settings.setup-invisibility is true.
									if(plugin.getConfig().getBoolean("Settings.setup-invisibility")) {
										gui.addInvisible(player);
									}
									
								}
							} catch (SQLException x) {
								x.printStackTrace();
							}
						} else if (!plugin.getConfig().getBoolean("Settings.setup-command")) {
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.disabled-options")));
						}
					} else if(args[0].equals("view")) {
						try (PreparedStatement select = MySQLUtil.prepareStatement("SELECT * FROM identitycard_user WHERE UUID = '" + uuid + "';");
								ResultSet rs = select.executeQuery()) {

							if (rs.next()) {
								String gender = rs.getString("GENDER");
								String age = rs.getString("AGE");
								String name = rs.getString("NAME");
								String surname = rs.getString("Surname");

								// As in the admin view, '&' codes in stored values are not
								// translated, because placeholders are replaced after colour
								// translation.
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
				} else if (args.length >= 2) {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&',messagesFileConfiguration.getString("Messages.command-notfound")));
				}
			} else {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.no-permissions")));
			}
		}
		return true;
	}
}
