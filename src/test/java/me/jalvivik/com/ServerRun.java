package me.jalvivik.com;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

import com.mysql.cj.jdbc.JdbcConnection;

import standin.ConsoleServer;

/**
 * Runs the stand-in server with the plug-in of target/classes in a test's folder, against the
 * MariaDB that db/mariadb.sh starts, and gives back what its console printed.
 */
final class ServerRun {

	static Connection database() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/identitycard", "identitycard", "identitycard");
	}

	/** A test starts with no table, so the plug-in creates it. */
	static void dropTable() throws SQLException {
		try (Connection connection = database()) {
			connection.createStatement().execute("DROP TABLE IF EXISTS identitycard_user");
		}
	}

	/** A test starts with an empty table, made by the plug-in as it enables in the test's folder. */
	static void emptyTable(Path dir) throws Exception {
		dropTable();
		run(dir, "");
	}

	/** Stores an identity as the setup GUI does, for a run that needs one before it starts. */
	static void insert(String player, String gender, String age, String name, String surname) throws SQLException {
		try (Connection connection = database()) {
			PreparedStatement ps = connection.prepareStatement("INSERT INTO identitycard_user VALUES (?,?,?,?,?,?)");
			ps.setString(1, player);
			ps.setString(2, new OfflinePlayer(player).getUniqueId().toString());
			ps.setString(3, gender);
			ps.setString(4, age);
			ps.setString(5, name);
			ps.setString(6, surname);
			ps.executeUpdate();
		}
	}

	static Path dataFolder(Path dir) {
		return dir.resolve("plugins/IdentityCard");
	}

	/** Writes the data folder's config.yml; the keys it lacks come from the shipped one. */
	static void config(Path dir, String yaml) throws IOException {
		Files.createDirectories(dataFolder(dir));
		Files.writeString(dataFolder(dir).resolve("config.yml"), yaml);
	}

	static String run(Path dir, String script) throws Exception {
		return run(dir, new BufferedReader(new StringReader(script)));
	}

	static String run(Path dir, BufferedReader input) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ConsoleServer.run(new File("target/classes"), dir.resolve("plugins").toFile(), input,
				new PrintStream(out, true, StandardCharsets.UTF_8), 0);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** How many statements the plug-in's connection still holds open after the last run. */
	static int openStatements() throws Exception {
		JavaPlugin plugin = Bukkit.getPluginManager().getPlugins().stream()
				.filter(loaded -> loaded.getName().equals("IdentityCard")).findFirst().get();
		Connection connection = (Connection) plugin.getClass().getClassLoader()
				.loadClass("me.jalvivik.com.Utils.MySQLUtil").getMethod("getConnection").invoke(null);
		return connection.unwrap(JdbcConnection.class).getActiveStatementCount();
	}

	static void assertLines(String output, String... lines) {
		for (String line : lines) {
			assertTrue(output.lines().anyMatch(line::equals), "missing \"" + line + "\" in:\n" + output);
		}
	}
}
