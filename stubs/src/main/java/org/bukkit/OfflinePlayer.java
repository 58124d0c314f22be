package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Bukkit's OfflinePlayer: a name and its offline-mode UUID.
 */
public class OfflinePlayer {

    private final String name;
    private final UUID uuid;

    /**
     * Bukkit's OfflinePlayer is an interface, not a class built from a name.
     */
    public OfflinePlayer(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }
}
