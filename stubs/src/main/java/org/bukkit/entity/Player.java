package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for Bukkit's Player: its messages are printed as "[NAME] text" on the stand-in
 * server's console; it has an inventory, the view it has open, the players it does not see and
 * its permissions.
 */
public class Player extends OfflinePlayer implements CommandSender {

    private final PlayerInventory inventory = new PlayerInventory();
    /** What a player sees with nothing else open: its own crafting grid. */
    private final InventoryView crafting = new InventoryView(new Inventory(5, "Crafting"));
    private InventoryView openView;
    private final Set<UUID> hidden = new HashSet<>();

    public Player(String name) {
        super(name);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + getName() + "] " + message);
    }

    public boolean isOp() {
        return Bukkit.getServer().ops.contains(getName().toLowerCase());
    }

    public boolean hasPermission(String permission) {
        return Bukkit.getPluginManager().hasPermission(this, permission);
    }

    public void hidePlayer(Player player) {
        hidden.add(player.getUniqueId());
    }

    public void showPlayer(Player player) {
        hidden.remove(player.getUniqueId());
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return openView != null ? openView : crafting;
    }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory);
        return openView;
    }

    /** The close event sees the view still open; it is gone once the event is handled. */
    public void closeInventory() {
        if (openView != null) {
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this));
            openView = null;
        }
    }
}
