/*
 * Checks the player command, the setup GUI and its guard through scripted server runs. Each run's
 * console lines are searched for exact lines. Before each test a run empties the table, and the
 * config turns off registration on join and turns on hiding during setup. Rows saved or inserted
 * persist across runs of one test.
 */
package me.jalvivik.com;

import static me.jalvivik.com.ServerRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerJobsTest {

	/**
	 * Slot, material, quoted display name and bracketed lore, as an inv line prints an item.
	 */
	static final String GUI = "  11: BLUE_WOOL 'Male' [Choose male.]";
	/**
	 * The Done item's lore lists each stored answer, with None when unset, so this marks a blank
	 * setup.
	 */
	static final String EMPTY_DONE = "  23: EMERALD 'Done' [Gender: None, Age: None, Name: None, Surname: None]";

	@TempDir
	Path dir;

	@BeforeEach
	void noJoinRegistration() throws Exception {
		emptyTable(dir);
		// Hiding during setup is checked by the "see" lines.
		config(dir, "Settings:\n  registration-onJoin: false\n  setup-invisibility: true\n");
	}

	@Test
	void usageAndUnknownSubcommand() throws Exception {
		String out = run(dir, "join Ann\nAnn /identitycard\nAnn /identitycard foo\n");
		assertLines(out, "[Ann] /identitycard setup - fill in your identity", "[Ann] /identitycard view - show your identity",
				"[Ann] Command not found.");
	}

	@Test
	void setupOpensTheGuiAndHidesThePlayer() throws Exception {
		// Bob is online first, so he is hidden from Ann's setup.
		String out = run(dir, "join Bob\njoin Ann\nAnn /identitycard setup\nAnn inv\nBob see Ann\n");
		assertLines(out, "Ann view: Identity setup", GUI, "  12: PINK_WOOL 'Female' [Choose female.]",
				"  14: CLOCK 'Age' [Write your age in the chat.]", "  15: NAME_TAG 'Name' [Write your name in the chat.]",
				"  16: BOOK 'Surname' [Write your surname in the chat.]", EMPTY_DONE, "Bob cannot see Ann");

		// This second run uses a config with the setup command disabled. The command is refused
		// and no GUI opens.
		config(dir, "Settings:\n  registration-onJoin: false\n  setup-command: false\n");
		out = run(dir, "join Ann\nAnn /identitycard setup\nAnn inv\n");
		assertLines(out, "[Ann] This option is disabled.", "Ann view: Crafting");
	}

	@Test
	void setupGuiStoresTheAnswersAndSavesTheCard() throws Exception {
		// Clicking Done at once is refused. Clicking age closes the GUI to await chat. 17 and 100
		// fall outside 18 to 99, abc is not a number, and 30 is kept. 123 and 42 are refused as
		// only digits, so name and surname are clicked again before Ann and Lee.
		String out = run(dir, "join Bob\njoin Ann\nAnn /identitycard setup\nAnn click 23\nAnn click 12\nAnn inv\n"
				+ "Ann click 14\nAnn inv\nAnn chat 17\nAnn chat 100\nAnn chat abc\nAnn chat 30\nAnn inv\n"
				+ "Ann click 15\nAnn chat 123\nAnn click 15\nAnn chat Ann\nAnn click 16\nAnn chat 42\nAnn click 16\nAnn chat Lee\n"
				+ "Ann click 23\nAnn inv\nBob see Ann\n");
		assertLines(out, "[Ann] Fill in every field first.", "[Ann] Gender saved.",
				"  23: EMERALD 'Done' [Gender: Female, Age: None, Name: None, Surname: None]",
				"[Ann] Write your age in the chat.", "Ann view: Crafting", "[Ann] The age must be between 18 and 99.",
				"[Ann] Write numbers only.", "[Ann] Age saved.", "  23: EMERALD 'Done' [Gender: Female, Age: 30, Name: None, Surname: None]",
				"[Ann] Write your name in the chat.", "[Ann] A name cannot be only numbers.", "[Ann] Name saved.",
				"[Ann] Write your surname in the chat.", "[Ann] Surname saved.", "[Ann] Your identity was saved.",
				"  1: PAPER 'Identity Card' [Name: Ann, Surname: Lee, Gender: Female, Age: 30]", "Bob can see Ann");
		// 17 and 100 each give this line.
		assertEquals(2, out.lines().filter("[Ann] The age must be between 18 and 99."::equals).count(), out);
		// The name 123 and the surname 42 give the same line.
		assertEquals(2, out.lines().filter("[Ann] A name cannot be only numbers."::equals).count(), out);
		// Answers are taken from chat and never shown as an ordinary chat line.
		assertFalse(out.contains("<Ann>"), out);
		try (Connection connection = database()) {
			ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM identitycard_user");
			rs.next();
			// Columns are IGN, UUID, GENDER, AGE, NAME and SURNAME. The UUID is the one this
			// server gives Ann.
			assertEquals("Ann|" + new org.bukkit.OfflinePlayer("Ann").getUniqueId() + "|Female|30|Ann|Lee",
					String.join("|", rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6)));
			assertFalse(rs.next());
		}
	}

	@Test
	void setupGuardReopensBlocksMovesAndForgetsOnQuit() throws Exception {
		// Closing reopens the GUI with the male answer kept, and moves are cancelled. After quit
		// and rejoin, moves are allowed and setup starts blank.
		String out = run(dir, "join Ann\nAnn /identitycard setup\nAnn click 11\nAnn close\nAnn inv\nAnn move\n"
				+ "quit Ann\njoin Ann\nAnn move\nAnn /identitycard setup\nAnn inv\n");
		assertLines(out, "  23: EMERALD 'Done' [Gender: Male, Age: None, Name: None, Surname: None]", "Ann move cancelled",
				"Ann move allowed", EMPTY_DONE);
	}

	@Test
	void registrationOnJoinOnlyWithoutAnIdentity() throws Exception {
		insert("Bob", "Male", "40", "Bob", "Ray");
		config(dir, "Settings:\n  registration-onJoin: true\n  setup-invisibility: true\n");
		// Cid has no row, so Cid gets setup too. Bob has a row, so his view stays Crafting.
		String out = run(dir, "join Cid\njoin Bob\nBob inv\njoin Ann\nAnn inv\nCid see Ann\nBob see Ann\n");
		assertLines(out, "Bob view: Crafting", "Ann view: Identity setup", EMPTY_DONE, "Cid cannot see Ann", "Bob cannot see Ann");
	}

	@Test
	void setupTwiceReplacesAnIdentity() throws Exception {
		insert("Ann", "Female", "30", "Ann", "Lee");
		// The first setup only warns. The second deletes the row and opens a blank GUI.
		String out = run(dir, "join Ann\nAnn /identitycard setup\nAnn inv\nAnn /identitycard setup\nAnn inv\n");
		assertLines(out, "[Ann] You already have an identity. Run the command again to delete it.", "Ann view: Crafting",
				"[Ann] Your old identity was deleted.", "Ann view: Identity setup", EMPTY_DONE);
		try (Connection connection = database()) {
			// The new setup was never finished, so no row is left.
			assertFalse(connection.createStatement().executeQuery("SELECT * FROM identitycard_user").next());
		}
	}

	@Test
	void viewShowsTheOwnIdentity() throws Exception {
		insert("Ann", "Female", "30", "Ann", "Lee");
		String out = run(dir, "join Ann\njoin Bob\nAnn /identitycard view\nBob /identitycard view\n");
		// Bob has no row.
		assertLines(out, "[Ann] Name: Ann", "[Ann] Surname: Lee", "[Ann] Gender: Female", "[Ann] Age: 30", "[Bob] Player not found.");
	}
}
