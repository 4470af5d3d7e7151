/*
 * Collects English texts used across the installer: Java-version warnings, progress and completion
 * notices, destination-directory checks, button and label captions, and page headings. Some
 * constants are built by concatenating others, so their text follows the base string, and several
 * templates carry %s placeholders filled when shown. A few texts repeat ones in the CLI Messages
 * class and in ISDKInstallerConstants word for word. Every field is final except the canceled-page
 * text at the end.
 */
package org.ixvanix.installer.common;

public class CommonMessages {

	/**
	 * Same text as MANAGER_TITLE in ISDKInstallerConstants.
	 */
	public static final String MANAGER_TITLE = "Package Manager";

	public static final String DELETING_FILES = "Cleaning the installation files...";
	public static final String NOW_DELETING = "Now deleting...";
	public static final String INSTALLATION_CANCELED = "Installation was canceled!";

	/**
	 * Warning when running on OpenJDK; it asks for a different JDK of version 8 or later and
	 * points the user to a download page.
	 */
	public static final String TELL_LAUNCH_ON_OPENJDK = "OpenJDK is installed.\nThe Installer and Tizen Studio do not support the OpenJDK on current OS version.\n\nYou must install the Oracle JDK 8 or later.\nPlease go to 'http://www.oracle.com/technetwork/java/javase/downloads' and download a JDK.\n";
	/**
	 * Appends a question to the warning above, turning it into a yes/no confirmation.
	 */
	public static final String CONFIRM_LAUNCH_ON_OPENJDK = TELL_LAUNCH_ON_OPENJDK + "Do you want to visit?";
	/**
	 * Text for a missing JDK or wrong environment variables, joined from three literals that each
	 * end in a newline.
	 */
	public static final String TELL_LAUNCH_ON_LOWER_JAVA_VERSION = "Java Development Kit (JDK) is not installed on your computer, or the environment variables related to it are incorrect.\n\n"
			+ "To use the Tizen Studio, you need to install the JDK 8 or later.\n"
			+ "Please go to 'http://www.oracle.com/technetwork/java/javase/downloads' and download a JDK.\n";
	/**
	 * Adds a blank line and the same question as the OpenJDK confirmation.
	 */
	public static final String ERROR_LAUNCH_ON_LOWER_JAVA_VERSION = TELL_LAUNCH_ON_LOWER_JAVA_VERSION + "\nDo you want to visit?";

	/**
	 * The \n splits this notice and the shortcut notice into two lines each.
	 */
	public static final String PREPARING_INSTALL = "Preparing to install.\nIt may take a minute...";

	public static final String CREATING_SHORTCUT = "Creating shortcuts.\nIt may take a minute...";

	public static final String GUIDE_NATIVE_APP_DEV = "To develop \"Native App\", you need to\ninstall additional packages using \"Package Manager\".";
	public static final String RESTART_THE_COMPUTER = "Some Tizen Studio packages may not work yet.\nPlease restart your computer before using Tizen Studio.";

	/**
	 * Both start with a newline, so when appended to another message they begin on a new line.
	 */
	public static final String PLEASE_CHANGE_ANOTHER_DIRECTORY = "\nChange to another directory.";
	public static final String PLEASE_CHANGE_VALID_DIRECTORY = "\nChange to valid directory.";
	public static final String TARGET_DIR_CANNOT_BE_SAME = "The installation and data directory should be different.";
	public static final String TARGET_DIR_IS_NOT_EMPTY = "destination directory is not valid.";
	public static final String TARGET_DIR_CONTAINS_MULTI_BYTE_CHARACTERS = "The destination directory contains multi-byte characters.";
	public static final String TARGET_DIR_CANNOT_READ_OR_WRITE = "Can not read or write the destination directory.";
	public static final String TARGET_DIR_HAS_NOT_ENOUGH_SPACE = "Low disk space.";
	public static final String TARGET_DIR_HAS_SPECIAL_CHARACTER = "The destination directory cannot contain special characters.";
	public static final String TARGET_DIR_HAS_SPACE = "The destination directory cannot contain spaces.";
	public static final String TARGET_DIR_NOT_A_DIRECTORY = "The destination is not a directory.";
	public static final String TARGET_NOT_EXISTS = "The destination does not exists.";
	public static final String TARGET_DIR_NEED_DRIVER_LETTER = "The destination directory must contain a drive letter.";
	public static final String TARGET_DIR_MUST_START_WITH_USER_HOME = "The destination directory must start with user home directory.";

	/**
	 * Two literals joined into one text about administrator privilege or read-only access rights.
	 */
	public static final String TARGET_DIR_NOT_ALLOWED_ADMINISTRATOR_RIGHTS = "The directory you specify is not allowed to install the Tizen Studio. " + //$NON-NLS-1$
			"Some tools of the Tizen Studio will not properly work in the directory with administrator privilege or read-only access rights for your account."; //$NON-NLS-1$

	/**
	 * Same text as the license-agreement message in the CLI Messages class.
	 */
	public static final String TIZEN_SDK_IS_REQUIRED_TO_AGREE_WITH_SOFTWARE_LICENSE = "Tizen Studio is required to agree with software license.";

	public static final String CONFIRM_RUN_MANAGER = "Do you want to run Package Manager?";

	public static final String TEXT_BUTTON_DONE = "Done";

	public static final String TEXT_BUTTON_OK = "OK";

	public static final String TEXT_BUTTON_FINISH = "Finish";
	public static final String TEXT_BUTTON_INSTALL = "Install";
	/**
	 * The quit button is captioned Cancel.
	 */
	public static final String TEXT_BUTTON_QUIT = "Cancel";
	public static final String TEXT_BUTTON_INFO = "i?";
	public static final String TEXT_BUTTON_BACK = "<  Back";
	public static final String TEXT_BUTTON_ACCEPT = "Accept";

	public static final String TEXT_LBL_SPACE_AVALIABLE = "Space available";
	public static final String TEXT_LBL_DATA_LOCATION = "Data location";

	public static final String TEXT_TARGET_DIRECTORY_IS_NOT_VALID = "Target directory is not valid.";
	public static final String TEXT_WARN_MESSAGE_TITLE = "The target directory is not valid. Check the following and try again:";
	/**
	 * One %s for the amount of free disk space; the five requirements are dash-led lines separated
	 * by newlines, the last without one.
	 */
	public static final String TEXT_WARN_MESSAGE = "- The target directory must be empty.\n" //$NON-NLS-1$
			+ "- There must be at least %s of free disk space in the target directory.\n" //$NON-NLS-1$
			+ "- You need \"Write\" permissions to the target directory.\n" //$NON-NLS-1$
			+ "- The installation and data directory should be different.\n" //$NON-NLS-1$
			+ "- Specify different directory with proper access rights."; //$NON-NLS-1$

	public static final String TEXT_LICENSE_AGREEMENT_NOTICE = "Please review and accept the license terms before installing the Tizen Studio";
	public static final String TEXT_DIRECTORY_DIALOG_SELECT_DIRECTORY = "Select a directory.";
	/**
	 * Ends with a newline so the commands following it start on their own line.
	 */
	public static final String TEXT_WARN_PREREQUISTIES = "Required prerequisite packages are not installed.\nPlease install the packages using following command(s).\n";
	public static final String TEXT_VIEW_MORE = "View more";

	public static final String TEXT_READYPAGE_INFO = "Installation Settings";
	public static final String TEXT_INSTALLINGPAGE_INFO = "Installation is in progress...";
	public static final String TEXT_COMPLETEDPAGE_INFO = "Installation Complete";
	public static final String TEXT_FAILPAGE_INFO = "Installation has been failed!";

	public static final String CONFIRM_CANCEL_INSTALL = "Are you sure you want to cancel SDK installation?";
	public static final String CONFIRM_EXIT_INSTALLER = "Are you sure you want to exit the Installer?";

	/**
	 * One %s for the installer version.
	 */
	public static final String INSTALLER_INFO_TOOLTIP = "Installer Version %s";

	public static final String TEXT_LBL_INSTALL_SIZE = "Installation size";
	public static final String TEXT_LBL_INSTALLATION_LOCATION = "SDK location";
	public static final String TEXT_FAILPAGE_INFO_CANCELED = "Installation Canceled";

	public static final String TEXT_CHKBOX_RUN_TIZEN_MANAGER = "Launch the Package Manager";
	/**
	 * Three paragraphs separated by blank lines.
	 */
	public static final String TEXT_COMPLETE_MESSAGES = "The Tizen Studio requires additional packages to be installed to support, for example, native application development.\n\n"
			+ "To install additional packages, launch the Package Manager by checking the following checkbox.\n\n"
			+ "After the package installation, reboot your computer.";

	/**
	 * Three %s placeholders, each wrapped in double quotes, filled in order.
	 */
	public static final String TEXT_CUSTOM_COMPLETE_MESSAGES = "Thank you for using \"%s\".\nSome \"%s\" packages may not work yet.\nPlease restart your computer before using \"%s\".";

	/**
	 * Not final, unlike every other constant here, so code can reassign it at runtime and each
	 * reference reads the current value.
	 */
	public static String TEXT_FAILPAGE_TEXT_CANCELED = "It has been canceled.\nInstalled files have been deleted.\nYou can always re-install the Tizen Studio.\nThank you.";

}
