package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's InventoryCloseEvent.
 */
public class InventoryCloseEvent extends Event {

    /**
     * Built from a Player, unlike Bukkit's, which takes an InventoryView.
     */
    public InventoryCloseEvent(Player player) {
        super(player);
    }
}
