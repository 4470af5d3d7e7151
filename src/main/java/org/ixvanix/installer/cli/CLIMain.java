/*
 * Runs the installer from a console, from building the Config to unzipping the image. run builds a
 * Config, opens the log, parses the arguments into CLIOptions and builds an InstallController. It
 * then either asks about the license and the directory on standard input or, with
 * --accept-license, goes on without asking. Each failure becomes one of the ISDKInstallerConstants
 * exit codes. The static logger and reader are set inside run, and ask and readLine depend on
 * them, so those helpers work only once run has started.
 */
package org.ixvanix.installer.cli;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.logging.log4j.Logger;
import org.ixvanix.installer.common.ISDKInstallerConstants;
import org.ixvanix.installer.core.Config;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.ErrorController;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.util.FileUtil;
import org.ixvanix.installer.util.Log;
import org.ixvanix.installer.util.PathUtil;
import org.ixvanix.installer.util.ShortCutCreator;

/**
 * Console installer: java -cp installer.jar org.ixvanix.installer.cli.CLIMain [install|help]
 * [options] [path]. Questions are answered on standard input.
 */
public class CLIMain {
	/**
	 * Null until run has opened the log; nothing may log through it before that.
	 */
	private static Logger logger = null;
	/**
	 * Wraps System.in once per run; every answer from the user goes through readLine.
	 */
	private static BufferedReader reader = null;

	public static void main(String[] args) {
		// run itself never exits, so a caller of run gets the exit code back instead of ending the
		// JVM.
		System.exit(run(args));
	}

	/**
	 * Runs the console installer and returns its exit code.
	 */
	public static int run(String[] args) {
		Config config = null;
		try {
			// A Config failure comes before Log.open, so the message is only printed and not
			// logged.
			config = new Config();
		} catch (IMFatalException e) {
			System.out.println(e.getMessage());
			return ISDKInstallerConstants.EXITCODE_CONFIG_ERROR;
		}

		// The log must be opened with the config before getLogger is called, which is why the
		// logger is fetched here and not in a static initializer.
		Log.open(config);
		Log.LogTitle("Installer CLI mode start");
		logger = Log.getLogger(CLIMain.class);
		reader = new BufferedReader(new InputStreamReader(System.in));

		CLIOptions options = new CLIOptions();
		// On false, ErrorController holds the message that explains the bad argument.
		if (!Initializer.loadCmdArgs(args, options)) {
			System.out.println(ErrorController.getErrorMessage());
			return ISDKInstallerConstants.EXITCODE_UNKNOWN_ERROR;
		}

		// Help returns before any InstallController is built.
		if (options.getRuncommand() == CLIOptions.RUN_COMMAND.RUN_HELP) {
			printHelp();
			return ISDKInstallerConstants.EXITCODE_NORMAL;
		}

		InstallController controller = null;
		try {
			controller = new InstallController(true, config, options);
		} catch (IMFatalException e) {
			logger.error(e.getMessage());
			System.out.println(e.getMessage());
			// The exit code is chosen in order: an unsupported Java gives the dependency code,
			// then an install directory marked unusable gives the install code, and any other
			// failure gives the file code.
			if (ErrorController.getErrorCode() == ErrorController.ErrorCode.UNSUPPORTED_JAVA) {
				return ISDKInstallerConstants.EXITCODE_DEP_ERROR;
			} else if (!config.isAvaliableInstallDirectory()) {
				return ISDKInstallerConstants.EXITCODE_INSTALL_ERROR;
			}
			return ISDKInstallerConstants.EXITCODE_FILE_ERROR;
		}

		try {
			// Without --accept-license the user must agree to the license and, unless a path was
			// given, confirm or type a directory.
			if (!options.getOptionsBoolean(CLIOptions.OPTIONS_BOOLEAN.AUTOMATIC_INSTALLATION)) {
				if (!agreeLicense()) {
					System.out.println(Messages.TIZEN_STUDIO_IS_REQUIRED_TO_AGREE_WITH_SOFTWARE_LICENSE);
					return ISDKInstallerConstants.EXITCODE_NORMAL;
				}
				// The && short-circuits, so chooseDirectory runs only when no path came on the
				// command line.
				if (options.getPathOption() == null && !chooseDirectory(controller)) {
					return ISDKInstallerConstants.EXITCODE_NORMAL;
				}
			} else if (!config.isAvaliableInstallDirectory()) {
				printAttention(config.getInstallDirectory());
				return ISDKInstallerConstants.EXITCODE_INSTALL_ERROR;
			}

			install(controller);
			return ISDKInstallerConstants.EXITCODE_NORMAL;
		} catch (Exception e) {
			logger.throwing(e);
			System.out.println(e.getMessage());
			return ISDKInstallerConstants.EXITCODE_INSTALL_ERROR;
		} finally {
			// Runs on every return after the controller exists, including a refused license or a
			// quit.
			controller.shutdownExtractThread();
		}
	}

	private static void printHelp() {
		System.out.println("Commands:");
		// Prints each command word and each boolean option, for example "  install" and "
		// --accept-license".
		for (CLIOptions.RUN_COMMAND command : CLIOptions.RUN_COMMAND.values()) {
			System.out.println("  " + command.command());
		}
		System.out.println("Options:");
		for (CLIOptions.OPTIONS_BOOLEAN option : CLIOptions.OPTIONS_BOOLEAN.values()) {
			System.out.println("  " + option.command());
		}
	}

	private static boolean agreeLicense() throws IOException {
		// An empty answer counts as y in ask, so pressing Enter shows the COPYING text.
		if (ask(Messages.MSG_CLI_READ_LICENSE_AGREEMENT, false).equals("y")) {
			System.out.println(FileUtil.readAllTextFromFile("COPYING", true));
		}
		// Only y or an empty answer means agreement.
		return ask(Messages.MSG_CLI_AGREE_LICENSE_AGREEMENT, false).equals("y");
	}

	private static void printAttention(String directory) {
		System.out.println(Messages.MSG_CLI_ATTENSION);
		System.out.println(String.format(Messages.MSG_CLI_DESTINATION, directory));
		// Shows whatever message the last check left in ErrorController.
		System.out.println(ErrorController.getErrorMessage());
	}

	/**
	 * Offers the default directory when it is usable, otherwise asks for one. Returns false when
	 * the user quits.
	 */
	private static boolean chooseDirectory(InstallController controller) throws IOException {
		Config config = controller.getConfig();
		// The default is offered only when it passed its check; answering n falls through to
		// typing a path.
		if (config.isAvaliableInstallDirectory()) {
			System.out.println(String.format(Messages.MSG_CLI_INFO_DEFAULT_DESTINATION, config.getInstallDirectory()));
			if (ask(Messages.MSG_CLI_ASK_TO_INSTALL_TO, false).equals("y")) {
				return true;
			}
		} else {
			printAttention(config.getInstallDirectory());
		}

		System.out.println(Messages.MSG_CLI_FULL_PATH_IS_REQUIRED);
		while (true) {
			System.out.print(Messages.MSG_CLI_TYPE_FULL_PATH);
			// readLine throws at end of input, so this loop cannot spin on a closed stream.
			String input = readLine().trim();
			if (input.isEmpty()) {
				System.out.println(Messages.ERROR_EMPTY_INPUT);
				continue;
			}

			// Converted before the confirmation, so the user confirms the path in the form that
			// will be checked and stored.
			input = PathUtil.convertUserInputDirectory(input);
			// Only this question offers q.
			String answer = ask(String.format(Messages.MSG_CLI_ASK_INPUT_CORRECT, input), true);
			if (answer.equals("q")) {
				return false;
			} else if (answer.equals("n")) {
				continue;
			}

			PathUtil.AvaliableDirectory result = checkDirectory(input, controller);
			// A failed check prints its reason and asks for a path again.
			if (result != PathUtil.AvaliableDirectory.NO_ERROR) {
				System.out.println(result.getCLIMessage());
				continue;
			}

			// The config is changed only after the directory has passed its check, and the data
			// location is derived from the chosen directory.
			config.setInstallDirectory(input);
			config.setAvaliableInstallDirectory(true);
			config.setDataLocation(PathUtil.getDataDirectory(new File(input)));
			return true;
		}
	}

	/**
	 * Checks a directory as the ready page does: a missing one is made for the check and removed.
	 */
	private static PathUtil.AvaliableDirectory checkDirectory(String dir, InstallController controller) {
		File file = new File(dir);
		// Taken before mkdirs runs, so it reflects the tree as it was before the check.
		File createdDirectory = FileUtil.getFirstMissingDirectory(file);
		// When the directory already exists or mkdirs fails, the path is checked as it stands and
		// nothing is deleted.
		if (!file.exists() && file.mkdirs()) {
			PathUtil.AvaliableDirectory result = PathUtil.isAvaliableInstallDirectory(file, dir, controller);
			// Removes what mkdirs made, so the check leaves no directories behind.
			FileUtil.deleteDirectory(CLIMain.class, null, createdDirectory);
			return result;
		}
		return PathUtil.isAvaliableInstallDirectory(file, dir, controller);
	}

	private static void install(InstallController controller) throws Exception {
		Config config = controller.getConfig();
		System.out.println(String.format(Messages.MSG_CLI_INSTALL_INFORMATION, "Agreed", config.getInstallDirectory(), "OK",
				config.getDataLocation()));
		System.out.println(String.format(Messages.MSG_CLI_INSTALL_TO, config.getInstallDirectory()));

		// The steps run in order: unzip into the install directory, create the data directory,
		// write the SDK info file, add shortcuts, then handle the post-install packages.
		controller.getZipLibrary().unzip(config.getInstallDirectory(), new InstallProgressMonitor(), controller.getExtractThread());
		new File(config.getDataLocation()).mkdirs();
		controller.makeSdkInfoFile();

		ShortCutCreator shortCutCreator = new ShortCutCreator(config);
		shortCutCreator.createMenuShortCut();
		shortCutCreator.createShorts();

		controller.loadAndSavePostInstallPackages();
	}

	/**
	 * Asks until the answer is y or n, or q where quitting is offered. An empty answer is y.
	 */
	private static String ask(String question, boolean canQuit) throws IOException {
		System.out.print(question);
		while (true) {
			// Trimmed and lower-cased, so " Y " counts as y, while "yes" prompts again.
			String answer = readLine().trim().toLowerCase();
			if (answer.isEmpty() || answer.equals("y")) {
				return "y";
			} else if (answer.equals("n") || (canQuit && answer.equals("q"))) {
				return answer;
			}
			System.out.print(Messages.MSG_CLI_SELECT_Y_OR_NO);
		}
	}

	private static String readLine() throws IOException {
		String line = reader.readLine();
		// BufferedReader returns null at end of stream; throwing here stops every prompt loop.
		if (line == null) {
			throw new IOException("No more input.");
		}
		return line;
	}
}
