/*
 * Checks how the plug-in starts against a database with no identitycard_user table. With MySQL
 * reachable, it creates its data files and the table. With a port that cannot connect, it stays
 * disabled and leaves commands and movement alone.
 */
package me.jalvivik.com;

import static me.jalvivik.com.ServerRun.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnableTest {

	@TempDir
	Path dir;

	@BeforeEach
	void noTable() throws Exception {
		// The run itself must create the table.
		dropTable();
	}

	@Test
	void enablesWithTheDatabase() throws Exception {
		String out = run(dir, "");
		assertLines(out, "[IdentityCard] PlaceholderAPI has been found.");
		assertTrue(out.contains("[IdentityCard] Plugin enabled in "), out);
		for (String file : new String[] {"config.yml", "gui.yml", "messages.yml"}) {
			assertTrue(Files.exists(dataFolder(dir).resolve(file)), file);
		}
		try (Connection connection = database()) {
			// This throws SQLException, failing the test, if any of the six columns is missing.
			connection.createStatement().executeQuery("SELECT IGN, UUID, GENDER, AGE, NAME, SURNAME FROM identitycard_user");
		}
	}

	@Test
	void disablesWithoutTheDatabase() throws Exception {
		// Only the port is set, so the other MySQL keys come from the shipped config.
		config(dir, "MySQL:\n  port: 1\n");
		String out = run(dir, "join Ann\nAnn /identitycard\nAnn move\n");
		assertLines(out, "Connect the plugin to MySQL to enable the plugin.", "Ann move allowed");
		// A disabled plug-in's command runs nothing, so Ann gets no message.
		assertFalse(out.contains("[Ann]") || out.contains("Plugin enabled"), out);
	}
}
