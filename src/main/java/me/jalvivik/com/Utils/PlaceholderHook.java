/*
 * Registers PlaceholderAPI placeholders under the identitycard prefix for a player's gender, age,
 * name and surname. Each request runs its own query on the player's row by UUID and returns the
 * matching column. If there is no row, it returns the messages.yml null-return text, loaded once
 * when the hook is created. An unknown identifier or an SQLException returns null.
 */
package me.jalvivik.com.Utils;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.jalvivik.com.Main;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlaceholderHook extends PlaceholderExpansion {

    private Main plugin = Main.getPlugin(Main.class);
    /**
     * Loaded only at construction, so later edits to messages.yml are not seen until a new hook is
     * created.
     */
    File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
    FileConfiguration messagesFileConfiguration = YamlConfiguration.loadConfiguration(messagesFile);


    @Override
    public boolean canRegister(){
        // Returning true lets the expansion register without checking for any other plugin.
        return true;
    }

    @NotNull public String getIdentifier() {
        // Placeholders take the form %identitycard_<field>%, e.g. %identitycard_age%.
        return "identitycard";
    }

    @NotNull public String getAuthor() {
        return "ExampleAuthor";
    }

    @NotNull public String getVersion() {
        return "1.4";
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {

        // With no online player there is no row to look up, so the placeholder is left unchanged.
        if(player == null){
            return null;
        }
        UUID uuid = player.getUniqueId();

        // Each branch opens its own query, so text holding all four placeholders causes four
        // separate lookups.
        if(identifier.equals("gender")){
            try(PreparedStatement ps = MySQLUtil.prepareStatement("SELECT * FROM identitycard_user " +
                        "WHERE UUID = '" + uuid + "';"); ResultSet rs = ps.executeQuery()){

                    if(rs.next()){
                        // Only the first row is read, and the column value is returned as stored.
                        return rs.getString("GENDER");
                    }
                // A player with no saved row sees the configured fallback text instead.
                return ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.null-return"));
            }catch(SQLException x){
                // The trace is printed and null is returned, so the placeholder is not replaced.
                x.printStackTrace();
                return null;
            }
        }

        if(identifier.equals("age")){
            try(PreparedStatement ps = MySQLUtil.prepareStatement("SELECT * FROM identitycard_user " +
                        "WHERE UUID = '" + uuid + "';"); ResultSet rs = ps.executeQuery()){

                if(rs.next()){
                    return rs.getString("AGE");
                }
                return ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.null-return"));
            }catch(SQLException x){
                x.printStackTrace();
                return null;
            }
        }

        if(identifier.equals("name")){
            try(PreparedStatement ps = MySQLUtil.prepareStatement("SELECT * FROM identitycard_user " +
                        "WHERE UUID = '" + uuid + "';"); ResultSet rs = ps.executeQuery()){

                if(rs.next()){
                    return rs.getString("NAME");
                }
                return ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.null-return"));
            }catch(SQLException x){
                x.printStackTrace();
                return null;
            }
        }

        if(identifier.equals("surname")){
            try(PreparedStatement ps = MySQLUtil.prepareStatement("SELECT * FROM identitycard_user " +
                        "WHERE UUID = '" + uuid + "';"); ResultSet rs = ps.executeQuery()){

                if(rs.next()){
                    return rs.getString("SURNAME");
                }
                return ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.null-return"));
            }catch(SQLException x){
                x.printStackTrace();
                return null;
            }
        }

        // Any identifier other than the four handled fields is treated as unrecognised.
        return null;
    }
}
