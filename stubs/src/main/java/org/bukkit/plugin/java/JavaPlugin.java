/*
 * Unlike Bukkit's JavaPlugin, the description is the raw plugin.yml map, and setup comes from
 * init, not from a plugin class loader.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stand-in for Bukkit's JavaPlugin: the plugin's description (its plugin.yml), data folder,
 * config.yml with the jar's copy as defaults, bundled resources, commands and logger.
 */
public abstract class JavaPlugin {

    private static final Map<Class<?>, JavaPlugin> instances = new HashMap<>();

    private String name;
    private File dataFolder;
    private Map<?, ?> description;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the stand-in server once it has made the plugin. */
    public final void init(String name, File dataFolder, Map<?, ?> description) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.description = description;
        if (description.get("commands") instanceof Map<?, ?> names) {
            for (Object command : names.keySet()) {
                commands.put(command.toString().toLowerCase(), new PluginCommand(this));
            }
        }
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Bukkit.getServer().print("[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        instances.put(getClass(), this);
    }

    /**
     * Gives null for a class with no initialised plugin, where Bukkit throws.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        return type.cast(instances.get(type));
    }

    public void onEnable() {
    }

    public String getName() {
        return name;
    }

    public Map<?, ?> getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Only names under plugin.yml's commands are found; their aliases are not.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }

    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        // An existing file is kept silently and the resource goes unchecked; Bukkit checks the
        // resource first and logs a warning.
        if (out.exists() && !replace) {
            return;
        }
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException x) {
            System.err.println("Could not save " + out + ": " + x);
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            YamlConfiguration fromJar = new YamlConfiguration();
            fromJar.load(new InputStreamReader(defaults, StandardCharsets.UTF_8));
            config.setDefaults(fromJar);
        }
    }
}
