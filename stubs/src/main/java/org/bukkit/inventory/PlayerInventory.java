package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Stand-in for Bukkit's PlayerInventory: 36 slots, filled from the first empty one.
 */
public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36, "Inventory");
    }

    /** Returns the items that found no empty slot, by their place in the arguments. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = 0;
            while (slot < getSize() && getItem(slot) != null) {
                slot++;
            }
            if (slot < getSize()) {
                setItem(slot, items[i]);
            } else {
                left.put(i, items[i]);
            }
        }
        return left;
    }
}
