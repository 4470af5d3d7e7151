/*
 * Holds the parsed command line of one run: the run command, an optional path and the boolean
 * options that were given. getOptionsBoolean answers by membership in the stored list. Each enum
 * constant carries the spelling used on the command line and in the help text.
 */
package org.ixvanix.installer.cli;

import java.util.List;

/**
 * Command line of one installer run: the run command, the path, and the options given.
 */
public class CLIOptions {

	public enum RUN_COMMAND {
		RUN_INSTALL("install"),
		RUN_HELP("help");

		private final String command;

		private RUN_COMMAND(String command) {
			this.command = command;
		}

		public String command() {
			return command;
		}
	}

	/**
	 * Boolean options mean true just by being present. The value set through setValue lives on the
	 * enum constant, so it is shared by the whole JVM and not kept per CLIOptions.
	 */
	public enum OPTIONS_BOOLEAN {
		AUTOMATIC_INSTALLATION("--accept-license"),
		NO_JAVA_CHECK("--no-java-check"),
		MBCS_CHECK("--mbcs-check");

		private final String command;
		private boolean value = false;

		private OPTIONS_BOOLEAN(String command) {
			this.command = command;
		}

		public String command() {
			return command;
		}

		public void setValue(boolean value) {
			this.value = value;
		}
	}

	/**
	 * Options that take a value. None is defined yet.
	 */
	public enum OPTIONS_HAS_VALUE {
		;

		private String value;

		public String command() {
			return null;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Null until the argument parser sets it.
	 */
	private RUN_COMMAND runcommand;
	/**
	 * Null when no path was given; CLIMain then asks the user for a directory.
	 */
	private String pathOption;
	private List<OPTIONS_HAS_VALUE> optionsHasValueList;
	/**
	 * May be null; getOptionsBoolean treats null as no options, and a duplicate entry changes
	 * nothing because only contains is used.
	 */
	private List<OPTIONS_BOOLEAN> optionsBooleanList;

	public RUN_COMMAND getRuncommand() {
		return runcommand;
	}

	public void setRuncommand(RUN_COMMAND runcommand) {
		this.runcommand = runcommand;
	}

	public String getPathOption() {
		return pathOption;
	}

	public void setPathOption(String pathOption) {
		this.pathOption = pathOption;
	}

	public void setOptionsHasValueList(List<OPTIONS_HAS_VALUE> optionsHasValueList) {
		this.optionsHasValueList = optionsHasValueList;
	}

	public void setOptionsBooleanList(List<OPTIONS_BOOLEAN> optionsBooleanList) {
		this.optionsBooleanList = optionsBooleanList;
	}

	/**
	 * True when the option was given on this command line.
	 */
	public boolean getOptionsBoolean(OPTIONS_BOOLEAN option) {
		return optionsBooleanList != null && optionsBooleanList.contains(option);
	}
}
