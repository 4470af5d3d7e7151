/*
 * Checks how Initializer.loadCmdArgs fills a CLIOptions from command-line words: the command,
 * boolean options and a free path. parse asserts that loading reports success, so every case here
 * is one the parser accepts.
 */
package org.ixvanix.installer.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InitializerTest {

	private static CLIOptions parse(String... args) {
		CLIOptions options = new CLIOptions();
		assertTrue(Initializer.loadCmdArgs(args, options));
		return options;
	}

	@Test
	void readsCommandOptionsAndPath() {
		// Spaces around help are tolerated, and the path is kept exactly as given.
		CLIOptions options = parse(" help ", "--accept-license", "/home/u/sdk");

		assertEquals(CLIOptions.RUN_COMMAND.RUN_HELP, options.getRuncommand());
		assertTrue(options.getOptionsBoolean(CLIOptions.OPTIONS_BOOLEAN.AUTOMATIC_INSTALLATION));
		assertFalse(options.getOptionsBoolean(CLIOptions.OPTIONS_BOOLEAN.NO_JAVA_CHECK));
		assertEquals("/home/u/sdk", options.getPathOption());
	}

	@Test
	void installIsTheDefaultAndAnUnknownOptionAsksForHelp() {
		CLIOptions none = parse();
		assertEquals(CLIOptions.RUN_COMMAND.RUN_INSTALL, none.getRuncommand());
		assertNull(none.getPathOption());
		assertFalse(none.getOptionsBoolean(CLIOptions.OPTIONS_BOOLEAN.AUTOMATIC_INSTALLATION));

		// An unknown option on its own switches to help, but naming install as well keeps install.
		assertEquals(CLIOptions.RUN_COMMAND.RUN_HELP, parse("--unknown").getRuncommand());
		assertEquals(CLIOptions.RUN_COMMAND.RUN_INSTALL, parse("--unknown", "install").getRuncommand());
	}
}
