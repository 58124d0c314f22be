package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for Bukkit's InventoryClickEvent: a click on a slot of the view the player has open.
 */
public class InventoryClickEvent extends Event {

    private final InventoryView view;
    private final ItemStack currentItem;

    public InventoryClickEvent(Player player, InventoryView view, ItemStack currentItem) {
        super(player);
        this.view = view;
        this.currentItem = currentItem;
    }

    public Player getWhoClicked() {
        return getPlayer();
    }

    public InventoryView getView() {
        return view;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }
}
