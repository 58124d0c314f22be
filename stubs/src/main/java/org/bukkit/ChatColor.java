package org.bukkit;

/**
 * Stand-in for Bukkit's chat colours: the colours the plug-in names, with the codes and the
 * translation of bungeecord-chat's ChatColor.
 */
public enum ChatColor {
    GREEN(net.md_5.bungee.api.ChatColor.GREEN),
    YELLOW(net.md_5.bungee.api.ChatColor.YELLOW),
    RED(net.md_5.bungee.api.ChatColor.RED);

    private final net.md_5.bungee.api.ChatColor color;

    ChatColor(net.md_5.bungee.api.ChatColor color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return color.toString();
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, text);
    }
}
