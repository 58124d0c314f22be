package org.bukkit;

/**
 * Stand-in for Bukkit's item types: the ones that the plug-in's shipped config.yml and gui.yml name.
 */
public enum Material {
    PAPER, BLUE_WOOL, PINK_WOOL, CLOCK, NAME_TAG, BOOK, EMERALD
}
