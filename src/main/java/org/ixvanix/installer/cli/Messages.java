/*
 * Holds the fixed English strings the command-line installer shows: destination-directory errors,
 * the cancel notice, and the prompts and summaries of the interactive setup. Strings containing %s
 * are templates with placeholders, and the prompts end in spaces with no newline.
 */
package org.ixvanix.installer.cli;

public class Messages {
	public static final String ERROR_DESTINATION_DIR_IS_NOT_EMPTY = "Destination directory is not empty";
	public static final String TARGET_DIR_CONTAINS_MULTI_BYTE_CHARACTERS = "Destination directory contains multi-byte characters.";
	public static final String ERROR_CANNOT_CREATE_TARGET_DIRECTORY = "Cannot create destination directory.";
	public static final String ERROR_TARGET_DIR_CANNOT_READ_OR_WRITE = "Can not read or write destination directory.";
	public static final String ERROR_TARGET_DIR_HAS_NOT_ENOUGH_SPACE = "Low disk space.";
	public static final String ERROR_TARGET_DIR_HAS_SPECIAL_CHARACTER = "Destination directory cannot contain special characters.";
	public static final String ERROR_TARGET_DIR_HAS_SPACE = "Destination directory cannot contain spaces.";

	public static final String ERROR_INVALID_DESTINATION = "Invalid destination directory!";
	/**
	 * One %s placeholder for the input.
	 */
	public static final String ERROR_INVALID_DESTINATION_WITH_INPUT = "Invalid directory.=> %s";

	/**
	 * Declared final static instead of static final; the two modifier orders mean the same.
	 */
	public final static String ERROR_NOT_A_CORRECT_PATH = "** Not a correct path.";
	public final static String ERROR_EMPTY_INPUT = "Your input is empty.";

	public static final String TIZEN_STUDIO_IS_REQUIRED_TO_AGREE_WITH_SOFTWARE_LICENSE = "Tizen Studio is required to agree with software license.";

	/**
	 * Printed by InstallProgressMonitor.setCancelMessage.
	 */
	public static final String MSG_CLI_WAIT_FOR_CANCELING = "Please waiting for canceling.";

    /**
     * Four %s placeholders in order: license agreement state, install directory, its validation
     * result and data directory, each on a tab-indented line. The NON-NLS markers tell Eclipse
     * string externalization tooling to leave these literals alone.
     */
    public static final String MSG_CLI_INSTALL_INFORMATION =
            "\nInstallation information\n" + //$NON-NLS-1$
            "\t* License Agreement : %s\n" + //$NON-NLS-1$
            "\t* Install directory : %s, Validation [%s]\n" + //$NON-NLS-1$
            "\t* Data directory    : %s"; //$NON-NLS-1$

    /**
     * Like several strings here it starts with \n, leaving a blank line above its text when
     * printed.
     */
    public static final String MSG_CLI_ATTENSION = "\nAttention";
    public static final String MSG_CLI_DESTINATION = "\nDestination directory : %s";
    public static final String MSG_CLI_INSTALL_TO = "Installer will install to =>  %s";
    public static final String MSG_CLI_READ_LICENSE_AGREEMENT = "Do you want to read a license agreement policy? (Y/n) :  ";
    public static final String MSG_CLI_USER_SELECT = "You select =>  %s";
    public static final String MSG_CLI_SELECT_Y_OR_NO = "Please type \"y or n\" : ";
    public static final String MSG_CLI_AGREE_LICENSE_AGREEMENT = "Do you agree with software license agreement? (Y/n) :  ";
    public static final String MSG_CLI_INFO_DEFAULT_DESTINATION = "Default destination directory is (%s)";
    public static final String MSG_CLI_ASK_TO_INSTALL_TO = "Do you want to install to default directory? (Y/n) :  ";
    public static final String MSG_CLI_FULL_PATH_IS_REQUIRED = "\nFull path is required to set destination directory ";
    public static final String MSG_CLI_TYPE_FULL_PATH = "Please type destination directory : ";
    /**
     * One %s for the typed path; the prompt also offers q as an answer to quit.
     */
    public static final String MSG_CLI_ASK_INPUT_CORRECT = "You typed : %s, is this correct? (Y/n) (quit:q) : ";
}
