/*
 * Drives the admin command and the placeholders through scripted server runs and checks lines of
 * the console output. Each script line is a server action such as join, op, quit, or a named
 * player's command, click, chat, inv or close. Before each test a run in this folder empties the
 * table, and Ann's identity is stored. The database table outlives a run, so a later run sees what
 * an earlier one saved.
 */
package me.jalvivik.com;

import static me.jalvivik.com.ServerRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminJobsTest {

	@TempDir
	Path dir;

	@BeforeEach
	void annHasAnIdentity() throws Exception {
		emptyTable(dir);
		// This overwrites the config that the table-making run wrote. Joining opens nothing, and a
		// reset opens setup for an online target, as adminResetDeletesAndStartsSetup expects.
		config(dir, "Settings:\n  registration-onJoin: false\n  setup-after-reset: true\n");
		insert("Ann", "Female", "30", "Ann", "Lee");
	}

	@Test
	void adminSubcommandsAndWhoMayRunThem() throws Exception {
		// The last line has no player name, so the console runs it. Ann is not op, so she is
		// refused.
		String out = run(dir, "join Bob\njoin Ann\nop Bob\nBob /adminidentitycard\nBob /adminidentitycard version\n"
				+ "Bob /adminidentitycard reset\nBob /adminidentitycard view\nBob /adminidentitycard foo\n"
				+ "Ann /adminidentitycard version\n/adminidentitycard version\n");
		assertLines(out, "[Bob] /adminidentitycard view <player> - show a player's identity",
				"[Bob] /adminidentitycard version - show the version", "[Bob] Version: 1.4-SNAPSHOT", "[Bob] Command not found.",
				"[Ann] You do not have permission.", "Only players can execute this command.");
		// Both the reset and the view without a player answer this line. Counting guards against
		// only one of them doing so.
		assertTrue(out.lines().filter("[Bob] Name a player."::equals).count() == 2, out);
	}

	@Test
	void adminViewsAnotherIdentity() throws Exception {
		String out = run(dir, "join Bob\nop Bob\nBob /adminidentitycard view Ann\nBob /adminidentitycard view Nobody\n");
		assertLines(out, "[Bob] Name: Ann", "[Bob] Surname: Lee", "[Bob] Gender: Female", "[Bob] Age: 30", "[Bob] Player not found.");
	}

	@Test
	void adminResetDeletesAndStartsSetup() throws Exception {
		// The first reset deletes Ann's row and opens setup for her. The second finds no row.
		// Closing reopens the GUI, and the clicks and chats then fill gender, age, name and
		// surname before slot 23 saves.
		String out = run(dir, "join Bob\njoin Ann\nop Bob\nBob /adminidentitycard reset Ann\nBob /adminidentitycard reset Ann\n"
				+ "Ann close\nAnn inv\nAnn click 11\nAnn click 14\nAnn chat 20\nAnn click 15\nAnn chat Ann\nAnn click 16\nAnn chat Bay\n"
				+ "Ann click 23\nBob /adminidentitycard view Ann\n");
		assertLines(out, "[Bob] The identity of Ann was reset.", "[Bob] Player not found.", "Ann view: Identity setup",
				"[Ann] Your identity was saved.", "[Bob] Surname: Bay");

		// Ann never joins in this run, so the reset deletes her row but reports her offline
		// instead of opening setup.
		out = run(dir, "join Bob\nop Bob\nBob /adminidentitycard reset Ann\n");
		assertLines(out, "[Bob] The identity of Ann was reset.", "[Bob] The player is offline.");
		try (Connection connection = database()) {
			assertFalse(connection.createStatement().executeQuery("SELECT * FROM identitycard_user").next());
		}
	}

	@Test
	void reloadRereadsTheFiles() throws Exception {
		Path data = dataFolder(dir);
		String script = "join Bob\nop Bob\nBob /adminidentitycard reload\nBob /adminidentitycard foo\nBob /identitycard setup\n"
				+ "Bob /adminidentitycard reload\n";
		// The files are changed as each reload line is read, before the server runs that line.
		// Every command that follows therefore sees the new files.
		BufferedReader input = new BufferedReader(new StringReader(script)) {
			int reloads;

			@Override
			public String readLine() throws IOException {
				String line = super.readLine();
				// The reloads++ == 0 test limits the first edit to the first reload line. The
				// second reload line takes the else branch.
				if ("Bob /adminidentitycard reload".equals(line) && reloads++ == 0) {
					config(dir, "Settings:\n  registration-onJoin: false\n  setup-command: false\n");
					Files.delete(data.resolve("gui.yml"));
					Path messages = data.resolve("messages.yml");
					Files.writeString(messages, Files.readString(messages).replace("Command not found.", "Unknown subcommand."));
				} else if ("Bob /adminidentitycard reload".equals(line)) {
					Files.delete(data.resolve("config.yml"));
					Files.delete(data.resolve("messages.yml"));
				}
				return line;
			}
		};
		String out = run(dir, input);
		// The later foo and setup lines answer with the edited message and the disabled option, so
		// the reload took effect within the run.
		assertLines(out, "[Bob] File config.yml reloaded.",
				"[Bob] File gui.yml was not found. Please restart the server for recreate it.",
				"[Bob] File messages.yml reloaded.", "[Bob] Unknown subcommand.", "[Bob] This option is disabled.",
				"[Bob] File config.yml was not found. It was recreated.",
				"[Bob] File messages.yml was not found. Please restart the server for recreate it.");
		// The second reload wrote a new config.yml but left messages.yml missing.
		assertTrue(Files.exists(data.resolve("config.yml")));
	}

	@Test
	void placeholdersGiveTheStoredValues() throws Exception {
		String out = run(dir, "join Ann\njoin Cid\npapi parse Ann %identitycard_gender% %identitycard_age% %identitycard_name% %identitycard_surname%\n"
				+ "papi parse Cid %identitycard_gender%/%identitycard_age%/%identitycard_name%/%identitycard_surname%\n");
		// Cid has no row, so every placeholder gives None.
		assertLines(out, "Female 30 Ann Lee", "None/None/None/None");
		// This reads the connection of the plug-in loaded by the last run, after four placeholder
		// lookups.
		assertEquals(0, openStatements(), "statements left open");
	}
}
