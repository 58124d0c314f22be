package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's PlayerMoveEvent.
 */
public class PlayerMoveEvent extends Event {

    /**
     * Carries no from or to location, unlike Bukkit's event.
     */
    public PlayerMoveEvent(Player player) {
        super(player);
    }
}
