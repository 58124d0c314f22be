/*
 * Gives players an identity-card item and opens the setup menu they fill it in from, and can hide
 * or show a player for everyone online. icItem reads the player's saved row by UUID and fills the
 * card's lore from config.yml. SetupGUI builds a 27-slot menu from gui.yml on each call. Its Done
 * button shows the choices held for this UUID in the Events maps, and falls back to the
 * messages.yml null-return text for any that are missing.
 */
package me.jalvivik.com.Tasks;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;
import me.jalvivik.com.Listener.Events;
import me.jalvivik.com.Main;
import me.jalvivik.com.Utils.MySQLUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class gui {

    /**
     * Resolved once when the class loads; every method uses it for config.yml and the data folder.
     */
    private static final Main plugin = Main.getPlugin(Main.class);

    //Invisibility methods

    public static void addInvisible(Player player) {
        // Only players online at the moment of the call hide this player.
        for (Player all : Bukkit.getOnlinePlayers()) {
            all.hidePlayer(player);
        }
    }

    /**
     * Undoes addInvisible, again only for viewers online at the time of the call.
     */
    public static void removeInvinsible(Player player) {
        for (Player all : Bukkit.getOnlinePlayers()) {
            all.showPlayer(player);
        }
    }

    //IC Item

    public static void icItem(Player player){
        UUID uuid = player.getUniqueId();

        List<String> icLore = new ArrayList<>();

        // Only the first matching row is used. With no row nothing is given, and on SQLException
        // the trace is printed and no item is built.
        try (PreparedStatement ps = MySQLUtil.prepareStatement("SELECT * FROM identitycard_user " +
                    "WHERE UUID = '" + uuid + "';"); ResultSet rs = ps.executeQuery()) {
            if (rs.next()){

                String gender = rs.getString("GENDER");
                String age = rs.getString("AGE");
                String playerName = rs.getString("NAME");
                String playerSurname = rs.getString("SURNAME");

            // The configured name must match a Material constant exactly, or valueOf throws
            // IllegalArgumentException before any item exists.
            ItemStack ic = new ItemStack(Material.valueOf(plugin.getConfig().getString("IdentityCard.material")));
            ItemMeta icMeta = ic.getItemMeta();
            icMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("IdentityCard.name")));
            for(String s : plugin.getConfig().getStringList("IdentityCard.lore")){
                // Colour codes are translated before substitution, so '&' inside database values
                // stays literal; e.g. "&7Age: %age%" with AGE "20" becomes "§7Age: 20".
                icLore.add(ChatColor.translateAlternateColorCodes('&', s)
                        .replace("%gender%", gender)
                        .replace("%age%", age)
                        .replace("%name%", playerName)
                        .replace("%surname%", playerSurname));
            }
            icMeta.setLore(icLore);
            ic.setItemMeta(icMeta);
            // addItem returns whatever did not fit. That result is ignored here, so a player with
            // a full inventory receives no card.
            player.getInventory().addItem(ic);
        }

        }catch(SQLException x){
            x.printStackTrace();
        }
    }


    //SetupGUI

    public static void SetupGUI(Player player) {
        UUID uuid = player.getUniqueId();

            // Both YAML files are read from disk on every call, so edits to them show the next
            // time the menu opens.
            File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
            FileConfiguration messagesFileConfiguration = YamlConfiguration.loadConfiguration(messagesFile);

            File guiFile = new File(plugin.getDataFolder(), "gui.yml");
            FileConfiguration guiFileConfiguration = YamlConfiguration.loadConfiguration(guiFile);

            List<String> maleLore = new ArrayList<>();
            List<String> femaleLore = new ArrayList<>();
            List<String> ageLore = new ArrayList<>();
            List<String> doneLore = new ArrayList<>();
            List<String> nameLore = new ArrayList<>();
            List<String> surnameLore = new ArrayList<>();


            // 27 slots is three rows of nine. With a null holder, click handling has to recognise
            // the menu some other way, such as by its title.
            Inventory inv = Bukkit.createInventory(null, 27, ChatColor.translateAlternateColorCodes('&', guiFileConfiguration.getString("SetupGUI.title")));

            // Every button follows the same pattern. Its material must name a Material constant,
            // and its name key must exist or requireNonNull throws. Each lore line goes through
            // PlaceholderAPI for this player before colour codes are translated.
            ItemStack male = new ItemStack(Material.valueOf(guiFileConfiguration.getString("SetupGUI.Male.material")));
            ItemMeta maleMeta = male.getItemMeta();
            maleMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(guiFileConfiguration.getString("SetupGUI.Male.name"))));
            for (String s : guiFileConfiguration.getStringList("SetupGUI.Male.lore")) {
                maleLore.add(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, s)));
            }
            maleMeta.setLore(maleLore);
            male.setItemMeta(maleMeta);

            ItemStack female = new ItemStack(Material.valueOf(guiFileConfiguration.getString("SetupGUI.Female.material")));
            ItemMeta femaleMeta = female.getItemMeta();
            femaleMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(guiFileConfiguration.getString("SetupGUI.Female.name"))));
            for (String s : guiFileConfiguration.getStringList("SetupGUI.Female.lore")) {
                femaleLore.add(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, s)));
            }
            femaleMeta.setLore(femaleLore);
            female.setItemMeta(femaleMeta);


            ItemStack age = new ItemStack(Material.valueOf(guiFileConfiguration.getString("SetupGUI.Age.material")));
            ItemMeta ageMeta = age.getItemMeta();
            ageMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(guiFileConfiguration.getString("SetupGUI.Age.name"))));
            for (String s : guiFileConfiguration.getStringList("SetupGUI.Age.lore")) {
                ageLore.add(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, s)));
            }
            ageMeta.setLore(ageLore);
            age.setItemMeta(ageMeta);

            ItemStack name = new ItemStack(Material.valueOf(guiFileConfiguration.getString("SetupGUI.Name.material")));
            ItemMeta nameMeta = name.getItemMeta();
            nameMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(guiFileConfiguration.getString("SetupGUI.Name.name"))));
            for (String s : guiFileConfiguration.getStringList("SetupGUI.Name.lore")) {
                nameLore.add(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, s)));
            }
            nameMeta.setLore(nameLore);
            name.setItemMeta(nameMeta);

            ItemStack surname = new ItemStack(Material.valueOf(guiFileConfiguration.getString("SetupGUI.Surname.material")));
            ItemMeta surnameMeta = surname.getItemMeta();
            surnameMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(guiFileConfiguration.getString("SetupGUI.Surname.name"))));
            for (String s : guiFileConfiguration.getStringList("SetupGUI.Surname.lore")) {
                surnameLore.add(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, s)));
            }
            surnameMeta.setLore(surnameLore);
            surname.setItemMeta(surnameMeta);

            // These values come from the Events maps keyed by this UUID, not from the database. A
            // choice not yet made shows the null-return message instead.
            String genderGUI;
            if(Events.gender.get(uuid) != null){
                genderGUI = Events.gender.get(uuid);
            }else{
                genderGUI = ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.null-return"));
            }

            String ageGUI;
            if(Events.age.get(uuid) != null){
                ageGUI = Events.age.get(uuid);
            }else{
                ageGUI = ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.null-return"));
            }

            String nameGUI;
            if(Events.name.get(uuid) != null){
                nameGUI = Events.name.get(uuid);
            }else{
                nameGUI = ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.null-return"));
            }

            String surnameGUI;
            if(Events.surname.get(uuid) != null){
                surnameGUI = Events.surname.get(uuid);
            }else{
                surnameGUI = ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.null-return"));
            }

            ItemStack done = new ItemStack(Material.valueOf(guiFileConfiguration.getString("SetupGUI.Done.material")));
            ItemMeta doneMeta = done.getItemMeta();
            doneMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(guiFileConfiguration.getString("SetupGUI.Done.name"))));
            for (String s : guiFileConfiguration.getStringList("SetupGUI.Done.lore")) {
                // PlaceholderAPI runs first, then the four tokens are replaced, and colour codes
                // are translated last. So '&' codes inside the chosen values are converted too;
                // e.g. "%name%" with name "&aAlex" renders green.
                doneLore.add(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, s)
                        .replace("%gender%", genderGUI)
                        .replace("%age%", ageGUI)
                        .replace("%name%", nameGUI)
                        .replace("%surname%", surnameGUI)));
            }
            doneMeta.setLore(doneLore);
            done.setItemMeta(doneMeta);

            //Item Setup

            inv.setItem(guiFileConfiguration.getInt("SetupGUI.Male.slot")-1, male);
            inv.setItem(guiFileConfiguration.getInt("SetupGUI.Female.slot")-1, female);
            inv.setItem(guiFileConfiguration.getInt("SetupGUI.Age.slot")-1, age);
            inv.setItem(guiFileConfiguration.getInt("SetupGUI.Name.slot")-1, name);
            inv.setItem(guiFileConfiguration.getInt("SetupGUI.Surname.slot")-1, surname);
            inv.setItem(guiFileConfiguration.getInt("SetupGUI.Done.slot")-1, done);

            // The menu is rebuilt from scratch on each call, so reopening it after a choice shows
            // updated Done lore.
            player.openInventory(inv);


    }
}
