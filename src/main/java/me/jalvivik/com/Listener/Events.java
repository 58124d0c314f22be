/*
 * Walks a player who has no row in identitycard_user through a setup inventory on join, collecting
 * gender, age, name and surname, and then writes them as one row. onJoin checks the table and
 * opens the GUI. setup handles clicks in it, either storing a gender or closing the GUI and
 * waiting for a chat answer, which asyncChat reads before reopening the GUI one tick later. While
 * a player is in setup, invClose reopens the GUI whenever it closes and onMove keeps them in
 * place; onLeave drops their pending state. The shared maps and lists carry each player's progress
 * between these handlers, and updateInventory's timers show the pending answers on the Done item.
 */
package me.jalvivik.com.Listener;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;
import me.jalvivik.com.Main;
import me.jalvivik.com.Tasks.gui;
import me.jalvivik.com.Utils.MySQLUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Events implements Listener {

    /**
     * Looked up through getPlugin, so this is the loaded Main instance, whose data folder and
     * config the rest of the class reads.
     */
    private Main plugin = Main.getPlugin(Main.class);

    /**
     * These maps hold pending answers per player until Done is pressed or the player quits. They
     * and the lists below are synchronized, because the chat handler runs off the main thread.
     */
    public static Map<UUID,String> gender = Collections.synchronizedMap(new HashMap<>());
    public static Map<UUID,String> age = Collections.synchronizedMap(new HashMap<>());
    public static Map<UUID,String> name = Collections.synchronizedMap(new HashMap<>());
    public static Map<UUID,String> surname = Collections.synchronizedMap(new HashMap<>());

    /**
     * joinSetup marks players still in setup and gates the click, close, move and quit handlers.
     * closeInv marks players whose GUI must reopen when closed; a field button removes it before
     * closing the GUI, and it is added back when the GUI reopens.
     */
    public static List<UUID> joinSetup = Collections.synchronizedList(new ArrayList<>());
    public static List<UUID> closeInv = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each of these lists marks a player whose next chat line is taken as that field's answer
     * rather than sent to chat.
     */
    private List<UUID> ageSetup = Collections.synchronizedList(new ArrayList<>());
    private List<UUID> nameSetup = Collections.synchronizedList(new ArrayList<>());
    private List<UUID> surnameSetup = Collections.synchronizedList(new ArrayList<>());
    /**
     * The repaint timers that updateInventory started for each player.
     */
    private HashMap<UUID,List<BukkitTask>> updateTasks = new HashMap<>();

    /**
     * Both YAML files are read once, when this listener is constructed, so later edits to them are
     * not seen by this instance.
     */
    File guiFile = new File(plugin.getDataFolder(), "gui.yml");
    FileConfiguration guiFileConfiguration = YamlConfiguration.loadConfiguration(guiFile);

    File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
    FileConfiguration messagesFileConfiguration = YamlConfiguration.loadConfiguration(messagesFile);

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // When registration-onJoin is false, setup never starts and none of the other handlers
        // find the player in joinSetup.
        if (plugin.getConfig().getBoolean("Settings.registration-onJoin")) {
            try (PreparedStatement select = MySQLUtil.prepareStatement("SELECT * FROM identitycard_user WHERE UUID = '" + uuid + "';");
                    ResultSet rs = select.executeQuery()) {

                // Only a UUID with no stored row starts setup; a player who already has a row
                // joins normally.
                if (!rs.next()) {
                    if (plugin.getConfig().getBoolean("Settings.setup-invisibility")) {
                        gui.addInvisible(player);
                    }
                    // Both flags are set before the GUI opens, so closing it straight away makes
                    // invClose reopen it.
                    joinSetup.add(uuid);
                    closeInv.add(uuid);
                    gui.SetupGUI(player);
                }
            } catch (SQLException x) {
                x.printStackTrace();
            }
        }
    }

    @EventHandler
    public void setup(InventoryClickEvent event) {
        Player player = (Player)event.getWhoClicked();
        UUID uuid = player.getUniqueId();
        // A view counts as the setup GUI only if its title equals the colour-translated
        // SetupGUI.title exactly. Cancelling the click keeps the player from taking the button
        // items.
        if (joinSetup.contains(uuid) && event.getView().getTitle().equals(ChatColor.translateAlternateColorCodes('&', guiFileConfiguration.getString("SetupGUI.title")))) {
            event.setCancelled(true);
            // Empty slots and items without meta are ignored, and the click stays cancelled.
            if (event.getCurrentItem() == null || event.getCurrentItem().getItemMeta() == null) {
                return;
            }
            // Buttons are told apart by material alone, checked in the order Male, Female, Age,
            // Name, Surname, Done, so the first configured material that matches wins.
            // Material.valueOf throws IllegalArgumentException if a configured name is not a
            // Material constant.
            if (event.getCurrentItem().getType() == Material.valueOf(guiFileConfiguration.getString("SetupGUI.Male.material"))) {
                // The configured Messages.Male text itself is stored, and it is what later goes
                // into the GENDER column.
                gender.put(uuid, messagesFileConfiguration.getString("Messages.Male"));
                updateInventory(player);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.gender-saved")));
                return;
            }
            if (event.getCurrentItem().getType() == Material.valueOf(guiFileConfiguration.getString("SetupGUI.Female.material"))) {
                gender.put(uuid, messagesFileConfiguration.getString("Messages.Female"));
                updateInventory(player);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.gender-saved")));
                return;
            }
            if (event.getCurrentItem().getType() == Material.valueOf(guiFileConfiguration.getString("SetupGUI.Age.material"))) {
                // closeInv is cleared before closing, so invClose does not reopen the GUI while
                // the player types the answer into chat.
                closeInv.remove(uuid);
                player.closeInventory();
                ageSetup.add(uuid);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.write-age")));
                return;
            }
            if (event.getCurrentItem().getType() == Material.valueOf(guiFileConfiguration.getString("SetupGUI.Name.material"))) {
                closeInv.remove(uuid);
                player.closeInventory();
                nameSetup.add(uuid);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.write-name")));
                return;
            }
            if (event.getCurrentItem().getType() == Material.valueOf(guiFileConfiguration.getString("SetupGUI.Surname.material"))) {
                closeInv.remove(uuid);
                player.closeInventory();
                surnameSetup.add(uuid);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.write-surname")));
                return;
            }
            if (event.getCurrentItem().getType() == Material.valueOf(guiFileConfiguration.getString("SetupGUI.Done.material"))) {
                // Only when all four answers are present does Done save; otherwise the player gets
                // missing-informations and stays in setup.
                if (gender.get(uuid) != null && age.get(uuid) != null && name.get(uuid) != null && surname.get(uuid) != null) {
                    try (PreparedStatement select = MySQLUtil.prepareStatement("SELECT * FROM identitycard_user WHERE UUID = '" + uuid + "';");
                            ResultSet rs = select.executeQuery()) {

                        // The insert runs only if no row exists yet. If a row already exists,
                        // nothing is written, but the cleanup below still runs.
                        if (!rs.next()) {
                            PreparedStatement ps = MySQLUtil.getConnection().prepareStatement("INSERT IGNORE INTO identitycard_user (IGN,UUID,GENDER,AGE,NAME,SURNAME) VALUES (?,?,?,?,?,?)");
                            ps.setString(1, player.getName());
                            ps.setString(2, player.getUniqueId().toString());
                            ps.setString(3, gender.get(uuid));
                            ps.setString(4, age.get(uuid));
                            ps.setString(5, name.get(uuid));
                            ps.setString(6, surname.get(uuid));
                            ps.executeUpdate();
                            ps.close();
                        }
                    } catch (SQLException x) {
                        x.printStackTrace();
                        // Nothing was saved, so the answers and the open GUI stay for another try.
                        return;
                    }
                    // Answers and flags are cleared before closeInventory, so invClose sees
                    // neither joinSetup nor closeInv and lets the GUI close.
                    gender.remove(uuid);
                    age.remove(uuid);
                    name.remove(uuid);
                    surname.remove(uuid);
                    joinSetup.remove(uuid);
                    closeInv.remove(uuid);
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.identitySetup-done")));
                    player.closeInventory();
                    gui.icItem(player);
                    // Called whether or not setup-invisibility caused addInvisible to run in
                    // onJoin.
                    gui.removeInvinsible(player);
                } else {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.missing-informations")));
                }
            }
        }
    }

    public void updateInventory(Player player) {
        // This timer repaints the Done item every tick, starting one tick later. It stops itself
        // once the open view no longer has the setup title, and is cancelled when invClose reopens
        // the GUI. Each Male or Female click starts another timer.
        updateTasks.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>()).add(new BukkitRunnable() {

            String genderGUI;
            String ageGUI;
            String nameGUI;
            String surnameGUI;
            @Override
            public void run() {
                // Each tick reads whatever top inventory the player has open and relies on the
                // title check below to confirm it is the setup GUI.
                Inventory inv = player.getOpenInventory().getTopInventory();
                UUID uuid = player.getUniqueId();
                if (player.getOpenInventory().getTitle().equals(ChatColor.translateAlternateColorCodes('&', guiFileConfiguration.getString("SetupGUI.title")))) {
                    // A field with no answer yet is shown as the Messages.null-return text. For
                    // example, with a gender chosen but no age, the %age% token shows null-return.
                    if (gender.get(uuid) != null) {
                        genderGUI = gender.get(uuid);
                    } else {
                        genderGUI = ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.null-return"));
                    }

                    if (age.get(uuid) != null) {
                        ageGUI = age.get(uuid);
                    } else {
                        ageGUI = ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.null-return"));
                    }

                    if (name.get(uuid) != null) {
                        nameGUI = name.get(uuid);
                    } else {
                        nameGUI = ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.null-return"));
                    }

                    if (surname.get(uuid) != null) {
                        surnameGUI = surname.get(uuid);
                    } else {
                        surnameGUI = ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.null-return"));
                    }

                } else {
                    cancel();
                    // The whole list for this player is dropped. Any other timer still running for
                    // them stops on its own next run through this same title check.
                    updateTasks.remove(uuid);
                    return;
                }

                List<String> doneLore = new ArrayList<>();
                ItemStack done = new ItemStack(Material.valueOf(guiFileConfiguration.getString("SetupGUI.Done.material")));
                ItemMeta doneMeta = done.getItemMeta();
                doneMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(guiFileConfiguration.getString("SetupGUI.Done.name"))));

                // Each lore line goes through PlaceholderAPI first, then the four tokens are
                // replaced, then colour codes are translated. For example, "&7Age: %age%" with age
                // "25" becomes "§7Age: 25".
                for (String s : guiFileConfiguration.getStringList("SetupGUI.Done.lore")) {
                    doneLore.add(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders(player, s).replace("%gender%", genderGUI).
                            replace("%age%", ageGUI).replace("%name%", nameGUI).replace("%surname%", surnameGUI)));
                }

                doneMeta.setLore(doneLore);
                done.setItemMeta(doneMeta);
                // The configured slot is 1-based, so a value of 14 writes to inventory index 13.
                inv.setItem(guiFileConfiguration.getInt("SetupGUI.Done.slot") - 1, done);
            }
        }.runTaskTimer(plugin, 1, 1));
    }

    @EventHandler
    public void asyncChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // This handler runs off the main thread. Cancelling keeps the answer out of public chat.
        // The text must parse as an int inside the inclusive configured range: with min 12 and max
        // 99, "11" gets ageError and "25" is stored as the original text "25", while " 25" with a
        // space fails parsing and gets only-numbers.
        if (ageSetup.contains(uuid)) {
            event.setCancelled(true);
            try  {
                int ageInt = Integer.parseInt(event.getMessage());
                if (ageInt >= plugin.getConfig().getInt("Settings.ageRange-min") && ageInt <= plugin.getConfig().getInt("Settings.ageRange-max")) {
                    age.put(uuid, event.getMessage());
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.age-saved")));
                    // The GUI is reopened through the scheduler one tick later, on the main
                    // thread. The same task re-adds closeInv and clears ageSetup. After a rejected
                    // age, ageSetup stays set, so the player's next chat line is tried again.
                    Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                        @Override
                        public void run() {
                            closeInv.add(uuid);
                            ageSetup.remove(uuid);
                            gui.SetupGUI(player);
                        }
                    }, 1);
                } else {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.ageError").replace("%age_min%", plugin.getConfig().getString("Settings.ageRange-min")).replace("%age_max%", plugin.getConfig().getString("Settings.ageRange-max"))));
                }
            } catch (NumberFormatException x) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.only-numbers")));
            }

        }
        // A name is rejected only when the whole message parses as an integer: "42" is refused and
        // "Steve2" is stored. Either way nameSetup is cleared and the GUI reopens, so after a
        // refusal the player must click Name again.
        if (nameSetup.contains(uuid)) {
            event.setCancelled(true);
            try{
                Integer.parseInt(event.getMessage());
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.contains-numbers")));
                Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                    @Override
                    public void run() {
                        closeInv.add(uuid);
                        nameSetup.remove(uuid);
                        gui.SetupGUI(player);
                    }
                }, 1);
            } catch (NumberFormatException x) {
                name.put(uuid, event.getMessage());
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.name-saved")));
                Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                    @Override
                    public void run() {
                        closeInv.add(uuid);
                        nameSetup.remove(uuid);
                        gui.SetupGUI(player);
                    }
                }, 1);
            }
        }
        // Same rule as for the name: an all-integer message is refused, anything else is stored,
        // and the player returns to the GUI either way.
        if (surnameSetup.contains(uuid)) {
            event.setCancelled(true);
            try {
                Integer.parseInt(event.getMessage());
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.contains-numbers")));
                Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                    @Override
                    public void run() {
                        closeInv.add(uuid);
                        surnameSetup.remove(uuid);
                        gui.SetupGUI(player);
                    }
                }, 1);
            } catch (NumberFormatException x) {
                surname.put(uuid, event.getMessage());
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', messagesFileConfiguration.getString("Messages.surname-saved")));
                Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                    @Override
                    public void run() {
                        closeInv.add(uuid);
                        surnameSetup.remove(uuid);
                        gui.SetupGUI(player);
                    }
                }, 1);
            }
        }
    }

    @EventHandler
    public void invClose(InventoryCloseEvent event) {
        Player player = (Player)event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Reopening is deferred one tick so it runs after this close has finished. Players who
        // closed the GUI through a field button have no closeInv, so their GUI stays shut.
        if (joinSetup.contains(uuid) && closeInv.contains(uuid)) {
            Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                @Override
                public void run() {
                    gui.SetupGUI(player);
                    // Only this player's repaint timers are cancelled, not other players' tasks.
                    for (BukkitTask task : updateTasks.getOrDefault(uuid, new ArrayList<>())) {
                        task.cancel(); //cancel update inventory loops
                    }
                    updateTasks.remove(uuid);
                }
            }, 1);
        }
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Only players still in setup are cleared, and this includes any chat prompt they were
        // waiting on.
        if (joinSetup.contains(uuid)) {
            gender.remove(uuid);
            age.remove(uuid);
            name.remove(uuid);
            surname.remove(uuid);
            joinSetup.remove(uuid);
            closeInv.remove(uuid);
            ageSetup.remove(uuid);
            nameSetup.remove(uuid);
            surnameSetup.remove(uuid);
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Every move event is cancelled for a player in setup, including turning the head, until
        // Done or quitting removes them from joinSetup.
        if (joinSetup.contains(uuid)) {
            event.setCancelled(true);
        }
    }

}
