package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's PlayerJoinEvent.
 */
public class PlayerJoinEvent extends Event {

    /**
     * Carries no join message, unlike Bukkit's event.
     */
    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
