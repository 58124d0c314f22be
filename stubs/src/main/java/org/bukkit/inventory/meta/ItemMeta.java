/*
 * getLore gives an empty list when no lore is set, where Bukkit gives null.
 */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Bukkit's ItemMeta: an item's display name and lore.
 */
public class ItemMeta {

    private String displayName;
    private List<String> lore = new ArrayList<>();

    public ItemMeta() {
    }

    public ItemMeta(ItemMeta other) {
        this.displayName = other.displayName;
        this.lore = new ArrayList<>(other.lore);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = new ArrayList<>(lore);
    }
}
