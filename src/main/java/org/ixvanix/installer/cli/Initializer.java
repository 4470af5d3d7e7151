/*
 * Turns the program's argument array into settings on a CLIOptions object. Each trimmed argument
 * is matched in turn against the run commands, then the options that take a value, then the flag
 * options. An argument that matches none becomes a path option, or, if it starts with '-', prints
 * an error and selects the help command. After the scan the install command is chosen when no
 * command was set, and the value and flag options seen are stored on the options object.
 */
package org.ixvanix.installer.cli;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.ixvanix.installer.cli.CLIOptions.OPTIONS_BOOLEAN;
import org.ixvanix.installer.cli.CLIOptions.OPTIONS_HAS_VALUE;
import org.ixvanix.installer.cli.CLIOptions.RUN_COMMAND;
import org.ixvanix.installer.exception.ErrorController;
import org.ixvanix.installer.util.Log;

public class Initializer {

	private static final Logger logger = Log.getLogger(Initializer.class);

	public static boolean loadCmdArgs(String args[], CLIOptions options) {

		boolean result = true;

		Iterator<String> iter = Arrays.asList(args).iterator();
		List<OPTIONS_HAS_VALUE> optionsHasValueList = new ArrayList<CLIOptions.OPTIONS_HAS_VALUE>();
		List<OPTIONS_BOOLEAN> optionsBooleanList = new ArrayList<CLIOptions.OPTIONS_BOOLEAN>();

		while (iter.hasNext()) {

			String arg = iter.next();
			arg = arg.trim();
			logger.trace("Current argument : " + arg);

			boolean loopBreak = false;

			for (RUN_COMMAND command : CLIOptions.RUN_COMMAND.values()) {
				if (arg.equals(command.command())) {
					options.setRuncommand(command);
					logger.trace("Set run command is  : " + command);
					loopBreak = true;
					break;
				}
			}

			if (loopBreak) {
				continue;
			}

			for (OPTIONS_HAS_VALUE ohv : CLIOptions.OPTIONS_HAS_VALUE.values()) {
				if (arg.equals(ohv.command())) {

					if (iter.hasNext()) {

						// The next argument is consumed as the value even when it starts with '-',
						// so it is never examined as an option itself.
						String value = iter.next();
						value = value.trim();

						ohv.setValue(value);

						// Values of options whose name contains "pass" in any letter case are
						// logged as asterisks.
						logger.trace("Set options[" + arg + "] to " + (arg.toLowerCase().contains("pass") ? "****" : value));

						optionsHasValueList.add(ohv);

						loopBreak = true;
						break;

					} else {
						logger.error("Value is not described. ===> " + arg);
						ErrorController.setErrorMessage("* Value is not described. ===> " + arg);
						result = false;
						// Returning here skips the default command and leaves both option lists
						// unset on the options object.
						return result;
					}
				}
			}

			if (loopBreak) {
				continue;
			}

			for (OPTIONS_BOOLEAN ob : CLIOptions.OPTIONS_BOOLEAN.values()) {
				if (arg.equals(ob.command())) {

					ob.setValue(true);

					logger.trace("Set options[" + arg + "] to true");
					optionsBooleanList.add(ob);

					loopBreak = true;
					break;
				}
			}

			if (loopBreak) {
				continue;
			}

			// An argument that is empty after trimming does not start with '-', so it is passed on
			// as a path.
			if (!arg.startsWith("-")) {
				options.setPathOption(arg);
			} else {
				System.out.println("Invalid options : " + arg);
				// Scanning continues, so a run command appearing later still replaces help.
				options.setRuncommand(CLIOptions.RUN_COMMAND.RUN_HELP);
			}
		}

		// Set default command.
		if (options.getRuncommand() == null) {
			logger.trace("There is no command.");
			logger.trace("Set run command to " + CLIOptions.RUN_COMMAND.RUN_INSTALL);
			options.setRuncommand(CLIOptions.RUN_COMMAND.RUN_INSTALL);
		}

		options.setOptionsHasValueList(optionsHasValueList);
		options.setOptionsBooleanList(optionsBooleanList);

		return result;
	}

}
