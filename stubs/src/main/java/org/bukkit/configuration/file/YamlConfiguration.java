package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for Bukkit's YamlConfiguration: a missing file gives an empty configuration, an
 * unreadable one is reported and gives an empty one too.
 */
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        if (file.exists()) {
            try {
                configuration.load(file);
            } catch (IOException | RuntimeException x) {
                System.err.println("Cannot load " + file + ": " + x);
            }
        }
        return configuration;
    }
}
