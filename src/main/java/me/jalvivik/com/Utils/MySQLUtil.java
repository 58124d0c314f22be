/*
 * Keeps one static JDBC connection to MySQL, opened from the MySQL.* keys of the plugin config,
 * and creates the identitycard_user table as it connects. Callers then ask it for that connection
 * or for prepared statements on it.
 */
package me.jalvivik.com.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import me.jalvivik.com.Main;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The plugin's one MySQL connection, opened by connect() with the MySQL settings of config.yml.
 * Until a connection succeeds, isConnected() is false.
 */
public class MySQLUtil {

	public static ConsoleCommandSender console = Bukkit.getConsoleSender();
	private static Connection connection;

	public static void connect() {
		Main plugin = Main.getPlugin(Main.class);
		FileConfiguration config = plugin.getConfig();
		String url = "jdbc:mysql://" + config.getString("MySQL.host") + ":" + config.getInt("MySQL.port") + "/"
				+ config.getString("MySQL.database") + "?useSSL=false&allowPublicKeyRetrieval=true";
		try {
			connection = DriverManager.getConnection(url, config.getString("MySQL.username"), config.getString("MySQL.password"));
			try (Statement statement = connection.createStatement()) {
				// UUID is UNIQUE, so a second row with the same UUID is rejected, while the other
				// columns allow repeats.
				statement.executeUpdate("CREATE TABLE IF NOT EXISTS identitycard_user (IGN VARCHAR(16), "
						+ "UUID VARCHAR(36) UNIQUE, GENDER VARCHAR(255), AGE VARCHAR(255), NAME VARCHAR(255), SURNAME VARCHAR(255))");
			}
		} catch (SQLException x) {
			// This is also reached when the connection opened but CREATE TABLE failed, so
			// isConnected() stays false then too.
			connection = null;
			plugin.getLogger().severe("Could not connect to MySQL: " + x.getMessage());
		}
	}

	public static boolean isConnected() {
		return connection != null;
	}

	public static Connection getConnection() {
		return connection;
	}

	public static PreparedStatement prepareStatement(String sql) throws SQLException {
		// Before a successful connect() the connection is null, and this throws
		// NullPointerException.
		return connection.prepareStatement(sql);
	}
}
