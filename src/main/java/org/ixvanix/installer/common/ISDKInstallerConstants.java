/*
 * Shared installer constants: product and wizard page titles, field labels, directory and
 * list-file names, size units, process exit codes, a buffer size and the platform line separator.
 */
package org.ixvanix.installer.common;

public interface ISDKInstallerConstants {

	public static final String TOOL_NAME = "Tizen Studio";
	public static final String INSTALLER_NAME = "Installer";

    public static final String WIZARD_TITLE = "Tizen Studio Setup : ";
    public static final String LICENSE_PAGE_TITLE = "Software License Agreement";
    public static final String READY_PAGE_TITLE = "Start";
    public static final String INSTALLING_PAGE_TITLE = "Installing";
    public static final String COMPLETED_PAGE_TITLE = "Successfully Installed";
    public static final String FAIL_PAGE_TITLE = "Fail to install.";
	public static final String MANAGER_TITLE = "Package Manager";

	/**
	 * Each field label exists in two spellings, with and without a space before the colon.
	 */
	public static final String CUSTOM_FILED_POSTINSTALL_SPACE = "C-postinstall :";
	public static final String CUSTOM_FILED_POSTINSTALL = "C-postinstall:";
	public static final String FIELD_PACKAGE_SPACE = "Package : ";
	public static final String FIELD_PACKAGE = "Package: ";

	public static final String FIELD_ALL = "all";
	public static final String FIELD_CLI = "cli";
	public static final String FIELD_UI = "ui";

	public static final String DIRECTORY_INFO = ".info";
	public static final String FILE_INSTALLEDPKG = "installedpackage.list";
	public static final String FILE_POSTINSTALLPKG = "postinstallpkg.list";

	/**
	 * 1024 x 1024 x 1024 bytes; ONE_MEGABYTE below is 1024 x 1024.
	 */
	public static final long ONE_GIGABYTE = 1073741824;
	public static final long ONE_MEGABYTE = 1048576;

	/**
	 * Exit codes run from 0 to 7; only EXITCODE_NORMAL is zero.
	 */
	public static final int EXITCODE_NORMAL = 0;
	public static final int EXITCODE_HAS_SELF_UPDATE = 1;
    public static final int EXITCODE_DEP_ERROR = 2;
    public static final int EXITCODE_ONLY_DOWNLOAD = 3;
    public static final int EXITCODE_UNKNOWN_ERROR = 4;
    public static final int EXITCODE_FILE_ERROR = 5;
    public static final int EXITCODE_CONFIG_ERROR = 6;
    public static final int EXITCODE_INSTALL_ERROR = 7;

	/**
	 * 65536 bytes, that is 64 KiB.
	 */
	public static final int BUF_SIZE = 65536;

	/**
	 * Read from the system property once when the interface is initialized, so it holds the line
	 * separator of the running platform.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");

}
