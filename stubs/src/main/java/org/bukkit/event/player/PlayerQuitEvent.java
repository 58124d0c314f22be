/*
 * Unlike Bukkit's PlayerQuitEvent, this one carries no quit message.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's PlayerQuitEvent.
 */
public class PlayerQuitEvent extends Event {

    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
