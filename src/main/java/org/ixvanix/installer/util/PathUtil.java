/*
 * Static helpers the installer uses to build file system paths, measure and format disk space,
 * read a Windows registry value and vet a chosen install directory. isAvaliableInstallDirectory is
 * the main consumer: it runs platform checks, then existence, access, emptiness, free space and
 * character checks in a fixed order, and stops at the first failure. On each failure it records
 * that result's UI message through ErrorController. Space checks go through getAvailableSpaceSize,
 * which may briefly create and then delete the target directory. The class keeps no state of its
 * own; it reads system properties, the platform, Config values and the InstallController passed
 * in.
 */
package org.ixvanix.installer.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclFileAttributeView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixvanix.installer.cli.CLIOptions;
import org.ixvanix.installer.common.ISDKInstallerConstants;
import org.ixvanix.installer.core.Config;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.ErrorController;
import org.ixvanix.installer.exception.IMFatalException;

public class PathUtil {
	public static final String REGISTRY_PATH_OF_SHELL_FOLDER = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
	/**
	 * The value name is wrapped in double quotes because it contains a space and is appended as a
	 * single argument to the reg query command line.
	 */
	public static final String REGISTRY_LOCAL_APP_DATA_OF_SHELL_FOLDER = "\"Local AppData\"";
	/**
	 * Marker that getRegistryValue searches for in each output line; the value is taken as the
	 * text that follows it.
	 */
	private static final String REG_SZ = "REG_SZ";
	
	public static String getFromHome(String... path_components) {
		return System.getProperty("user.home") + File.separator + PathUtil.get(path_components);
	}
	
	public static String getCurrentDir() {
		return System.getProperty("user.dir");
	}
	
	/**
	 * Joins the parts with File.separator, adding one only when the text built so far does not
	 * already end with it. On Unix, get("a/", "b", "c") gives "a/b/c". No arguments give "". A
	 * part that begins with a separator is not trimmed.
	 */
	public static String get(String... path_components) {
		String path = "";
		for (int i = 0; i < path_components.length; i++) {
			if (i == 0) {
				path = path_components[0];
			} else {
				if (path.endsWith(File.separator)) {
					path += path_components[i];
				} else {
					path += File.separator + path_components[i];
				}
			}
		}
		return path;
	}
	
	/**
	 * On Windows, a directory that does not exist yet can report 0 usable bytes, so the root drive
	 * that matches the path is kept as a fallback. On Linux and macOS root stays null, so no
	 * fallback is used. Any other platform throws IMFatalException.
	 */
	public static long getAvailableSpaceSize(String selectedPath) {
		File file = null;
		File root = null;
		
		if (PlatformUtil.isLinux() || PlatformUtil.isMacOS()) {
			file = new File(selectedPath);
		} else if (PlatformUtil.isWindows()) {
			file = new File(selectedPath);
			root = getSelectedRoot(selectedPath);
		} else {
			throw new IMFatalException(ErrorController.ErrorCode.UNSUPPORTED_PLATFORM);
		}
		
		boolean isCreatedByUtil = false;
		// Taken before mkdirs, while the chain is still missing, so it names the topmost directory
		// this call is about to create; deleting it later removes the whole created chain.
		File createdDirectory = FileUtil.getFirstMissingDirectory(file);
		if (!file.exists()) {
			file.mkdirs();
			isCreatedByUtil = true;
		}
		
		long usableSpace = file.getUsableSpace();
		if (usableSpace == 0 && root != null) {
			usableSpace = root.getUsableSpace();
		}
		
		// Only the directories this method created are removed; an existing target is left as it
		// was.
		if (isCreatedByUtil && file.exists()) {
			FileUtil.deleteDirectory(PathUtil.class, null, createdDirectory);
		}
		
		return usableSpace;
	}
	
	private static File getSelectedRoot(String selectedPath) {
		List<File> mountList = null;
		if (PlatformUtil.isLinux() || PlatformUtil.isMacOS()) {
			mountList = new ArrayList<File>();
			File home = new File(System.getProperty("user.home"));
			mountList.add(home);
		} else if (PlatformUtil.isWindows()) {
			mountList = new ArrayList<File>();
			File[] roots = File.listRoots();
			
			if (roots == null) {
				return null;
			}
			
			for (int i = 0; i < roots.length; i++) {
				mountList.add(roots[i]);
			}
		}
		
		if (mountList == null) {
			return null;
		}
		
		for (int i = 0; i < mountList.size(); i++) {
			// Case-insensitive prefix match against each root, so "c:\sdk" selects the root "C:\".
			// The first root that matches wins.
			if (selectedPath.toLowerCase().startsWith(mountList.get(i).getAbsolutePath().toLowerCase())) {
				return mountList.get(i);
			}
		}
		
		return null;
	}
	
	public static boolean isEmptyDirectory(File file) {
		if (file == null)
			return false;
		
		// listFiles returns null for a file that is not a directory or cannot be listed; that case
		// falls to the empty branch and returns true.
		File[] listFiles = file.listFiles();
		if (listFiles != null && listFiles.length > 0) {
			//Directory has contents.
			return false;
		} else {
			//Directory is empty.
			return true;
		} 
	}
	
	public static String getFromAppData(String... path_components) {
		// On platforms other than Windows, getLocalAppData returns "", so the result starts with a
		// separator. For example, ("x") gives "/x". The outer get call with a single part returns
		// it unchanged.
		return PathUtil.get(getLocalAppData() + File.separator + PathUtil.get(path_components));
	}
	
	private static String getLocalAppData() {
		if (PlatformUtil.isWindows()) {
			return getRegistryValue(REGISTRY_PATH_OF_SHELL_FOLDER, REGISTRY_LOCAL_APP_DATA_OF_SHELL_FOLDER);
		}
		return "";
	}
	
	private static String getRegistryValue(String node, String key) {
		if (!PlatformUtil.isWindows()) 
			return null;
		
		BufferedReader br = null; 
		String value = "";
		// Runs Windows' reg query for a single value.
		String query = "reg query \"" + node + "\" /v "+ key;
		try {
			Process process = Runtime.getRuntime().exec(query);
			String encoding = PlatformUtil.CURRENT_CHARSET;
			br = new BufferedReader(new InputStreamReader(process.getInputStream(), encoding)); 
			
			String line = null;
			// Every line with REG_SZ overwrites value, so the last match wins. If no line matches,
			// "" is returned. The text after the marker is trimmed, which drops the column
			// padding.
			while ((line = br.readLine()) != null) {  
				int index = line.indexOf(REG_SZ);  
				if (index >= 0) {
					value = line.substring(index + REG_SZ.length()).trim();
				}
			}
		} catch (IOException e) {
			throw new IMFatalException(e.getMessage());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					throw new IMFatalException(e.getMessage());
				}
			}
		}
		
		return value;
	}

	/*
	 * Normal...............bytes
	 * MB...........1048576 bytes	(1024 * 1024)
	 * GB.........1073741824 bytes  (1024 * 1024 * 1024)
	 * TB.......1099511627776 bytes  (1024 * 1024 * 1024 * 1024)
	 */
	public static String getSizeToString(long size) {
		float installSize = 0.0f;
		String returnValue = "0"; // Default value (Bytes)
	
		// The TB branch divides the gigabyte count by 1024 again. For example, size = 3 *
		// ONE_GIGABYTE gives installSize 3.0 and "3.00 GB", while 2048 * ONE_GIGABYTE gives "2.00
		// TB".
		if(size >=  ISDKInstallerConstants.ONE_GIGABYTE )
		{
			installSize = (float) size / ISDKInstallerConstants.ONE_GIGABYTE;
			if(installSize >= 1024)			// Above 1024*1024*1024*1024
			{
				returnValue = String.format("%.2f TB", installSize / 1024);
			} else
				returnValue = String.format("%.2f GB", installSize);
		}
		else if(size <  ISDKInstallerConstants.ONE_GIGABYTE && size > ISDKInstallerConstants.ONE_MEGABYTE )
		{
			installSize = (float) size / ISDKInstallerConstants.ONE_MEGABYTE;
			returnValue = String.format("%.2f MB", installSize);
		}
		else
		{
			returnValue = String.format("%d Bytes", size);
		}

		return returnValue;
	}
	
	/**
	 * Keeps the last max-1 characters and prefixes a "." so the result is exactly max characters
	 * long. For example, "/home/user/tools/sdk" (20 chars) with max 10 gives ".tools/sdk". A max
	 * of 0 or less makes the start index pass the length, and substring throws.
	 */
	public static String getShortDirectory(String dir, int max) {
		String installDir = ""; 
		if ( dir.length() > max) {
			installDir = "." + dir.substring(dir.length()-max+1, dir.length());
		} else {
			installDir = dir;
		}
		return installDir;
	}

	public static boolean canReadAndWrite(File installDirectory) {
		if(installDirectory == null) {
			return false;
		}
		
		// A directory that does not exist yet counts as usable, because it will be created.
		if(!installDirectory.exists()) {
			return true;
		}
		
		if(!installDirectory.canRead()) {
			return false;
		}
		
		if(!installDirectory.canWrite()) {
			return false;
		}
		
		return true;
	}

	public static File getTempFileFromResource(String resourcePath, String prefix, String suffix) throws IOException {
		return getTempFileFromResource(resourcePath, prefix, suffix, true);
	}
	
	public static File getTempFileFromResource(String resourcePath, String prefix, String suffix, boolean deleteOnExit) throws IOException {
		// The temp file is created before the resource is opened, so it still exists if the copy
		// throws. Delete-on-exit is registered only after a successful write.
		File file = File.createTempFile(prefix, suffix);

		InputStream is = PathUtil.getResourceAsStream(resourcePath);
		try {
			FileUtil.writeFileFromInputStream(is, file);
			if(deleteOnExit) {
				file.deleteOnExit();
			}
		} finally {
			if(is != null) {
				is.close();
			}
		}
		
		return file;
	}
	
	public static InputStream getResourceAsStream(String resourcePath) {
		// Resolved by the installer's own class, so resources in the installer jar are found; a
		// name without a leading "/" resolves against this package.
		return PathUtil.class.getResourceAsStream(resourcePath);
	}
	
	/**
	 * @param targetDir
	 * @param requiredSize
	 * @return If available space is not greater than required size, return false. Or not, true.
	 */
	public static boolean checkDiskSpace(String targetDir, long requiredSize) {
		long availableSpaceSize = getAvailableSpaceSize(targetDir);
		// Equal space counts as too little; only strictly more than requiredSize passes.
		if (availableSpaceSize <= requiredSize) {
			return false;
		} else {
			return true;
		}
	}
	
	public static String getInstConfigHome(Config config) {
		// Linux and macOS place the config directory under user.home, Windows under Local AppData
		// from the registry; any other platform throws.
		if (PlatformUtil.isLinux() || PlatformUtil.isMacOS()) {
			return getFromHome(config.getConfigValue(Config.ConfigOptions.MANAGER_CONFIG_DIRECTORY));
		} else if (PlatformUtil.isWindows()) {
			return getFromAppData(config.getConfigValue(Config.ConfigOptions.MANAGER_CONFIG_DIRECTORY));
		} else {
			throw new IMFatalException(ErrorController.ErrorCode.UNSUPPORTED_PLATFORM);
		}
	}

	/**
	 * Tries dataDirectory, then dataDirectory.1, .2 and so on, recursing once per existing
	 * candidate. For example, if "/x/a-data" and "/x/a-data.1" exist, it returns "/x/a-data.2".
	 * Null or empty input returns "".
	 */
	public static String findNotExistsDirectoryName(String dataDirectory, int count) {
		String returnVal = "";

		if(dataDirectory == null || dataDirectory.isEmpty())
			return returnVal;
		 
		String targetDir = dataDirectory;
		
		if (count != 0) {
			targetDir += "." + count;
		}
		
		File dataDir = new File(targetDir);
		if (!dataDir.exists()) {
			return targetDir;
		}
		
		count++;
		
		returnVal = findNotExistsDirectoryName(dataDirectory, count);
		
		return returnVal;
	}
	
	/**
	 * When isTestMode is true, each path segment's name is matched against characters forbidden on
	 * the platform, walking from the leaf up through getParentFile. Otherwise the whole string
	 * must consist only of characters outside `~!@$%^&*=?; an empty string fails that match and so
	 * returns true.
	 */
	public static boolean isContainSpecialCharacter(String dir, boolean isTestMode) {
		if(isTestMode) {
			String name;
			boolean isInvalid = false;
			String regx;
			if(PlatformUtil.isWindows()) {
				regx = "[\\/:*?\"<>|]+";
			} else {
				regx = "[/><|:&]+";
			}
			
			File file = new File(dir);
			while(file != null) {
				name = file.getName();
				if(name != null && name.length() > 0) {
					Pattern pattern = Pattern.compile(regx);
					Matcher match = pattern.matcher(name);
					if (match.find()) {
						isInvalid = true;
						break;
					}
				}
				file = file.getParentFile();
			}
			return isInvalid;
		}
		else {
			if(!dir.matches("[^`~!@$%^&*=?]+"))
				return true;
			else
				return false;
		}
	}

	public static boolean isContainSpace(String dir) {
		if(dir.contains(" "))
			return true;
		else
			return false;	
	}
	
	/**
	 * Get install directory.<br><br>
	 * 
	 * @param userInputDir	By user input in UI or CLI<br>
	 * @param config	Used for the SDK directory config value to set default path of install directory<br><br>
	 * 
	 * @return Install directory path.<br>
	 */
	public static String getDefaultInstallDirectory(String userInputDir, Config config) {
		String installDirectory = null;
		
		// With no user input, the default is built from the SDK_DIRECTORY config value.
		if(userInputDir == null || userInputDir.isEmpty()) {
			installDirectory = PathUtil.getFromHome(config.getConfigValue(Config.ConfigOptions.SDK_DIRECTORY));
			if(PlatformUtil.isWindows()) {
				File tempDir = new File(installDirectory);
				File root = null;
				
				while((root = tempDir.getParentFile()) != null) {
					tempDir = root;
				}
				
				installDirectory = PathUtil.get(tempDir.getAbsolutePath(), config.getConfigValue(Config.ConfigOptions.SDK_DIRECTORY));
			}
		}
		else {
			installDirectory = userInputDir;
		}
		
		return installDirectory;
	}
	
	public static String getDataDirectory(File file) {
		// The data directory sits beside the install directory with a "-data" suffix, e.g.
		// /opt/sdk gives /opt/sdk-data or, if that exists, /opt/sdk-data.1.
		String dataDirectory = PathUtil.get(file.getParent(), file.getName() + "-data");
		dataDirectory = findNotExistsDirectoryName(dataDirectory, 0);
		return dataDirectory;
	}
	
	/**
	 * Each constant carries a one-line CLI message and a UI message that adds a second line asking
	 * for another directory; NO_ERROR has empty messages.
	 */
	public enum AvaliableDirectory {
		ERROR_DIRIVE_LETTER_REQUIRED("The destination directory must contain a drive letter.", "The destination directory must contain a drive letter.\nChange to valid directory."),
		ERROR_START_FROM_HOME("The destination directory must start with user home directory.", "The destination directory must start with user home directory.\nChange to valid directory."),
		ERROR_NOT_A_DIRECTORY("The destination is not a directory.", "The destination is not a directory.\nChange to valid directory."), 
		ERROR_NOT_EXISTS("The destination does not exists.", "The destination does not exists.\nChange to valid directory."), 
		ERROR_CANNOT_READ_OR_WRITE("Can not read or write the destination directory.", "Can not read or write the destination directory.\nChange to another directory."),
		ERROR_NOT_ENOUGH_SPACE("Low disk space.", "Low disk space.\nChange to another directory."),
		ERROR_CONTAINS_SPECIAL_CHARACTER("The destination directory cannot contain special characters.", "The destination directory cannot contain special characters.\nChange to another directory."),
		ERROR_CONTAINS_SPACE("The destination directory cannot contain spaces.", "The destination directory cannot contain spaces.\nChange to another directory."),
		ERROR_IS_NOT_EMPTY("destination directory is not valid.", "destination directory is not valid.\nChange to another directory."),
		ERROR_CONTAINS_MULTIBYTE_CHARACTERS("The destination directory contains multi-byte characters.", "The destination directory contains multi-byte characters.\nChange to another directory."),
		ERROR_REQUIRED_ADMINISTRATOR_RIGHT("The directory you specify is not allowed to install the Tizen Studio. "
				+ "Some tools of the Tizen Studio will not properly work in the directory with administrator privilege "
				+ "or read-only access rights for your account.", "The directory you specify is not allowed to install the Tizen Studio. "
						+ "Some tools of the Tizen Studio will not properly work in the directory with administrator privilege "
						+ "or read-only access rights for your account.\nChange to another directory."),
		NO_ERROR("", "");
		
		private String cliMessage = "";
		private String uiMessage = "";
		
		private AvaliableDirectory(String cliMessage, String uiMessage) {
			this.cliMessage = cliMessage;
			this.uiMessage = uiMessage;
		}
		
		public String getUIMessage() {
			return this.uiMessage;
		}

		public String getCLIMessage() {
			return this.cliMessage;
		}
	}
	
	/**
	 * Checks run in a fixed order and the first failure wins, so a directory that fails several
	 * rules reports only the earliest. installDir is the typed text used for the platform checks;
	 * file is used for the rest.
	 */
	public static AvaliableDirectory isAvaliableInstallDirectory(File file, String installDir, InstallController installController) {
		if(PlatformUtil.isWindows()) {
			// Requires a drive letter, a colon and a backslash, so "C:" alone or "C:/sdk" fails.
			if(!installDir.matches("^[a-zA-Z]:\\\\.*$")) {
				ErrorController.setErrorMessage(AvaliableDirectory.ERROR_DIRIVE_LETTER_REQUIRED.uiMessage);
				return AvaliableDirectory.ERROR_DIRIVE_LETTER_REQUIRED;
			}
			
			if(!installController.getOption().getOptionsBoolean(CLIOptions.OPTIONS_BOOLEAN.AUTOMATIC_INSTALLATION)) {//Not in automatic mode.
				Path newDirectoryPath = Paths.get(installDir);
				AclFileAttributeView aclView = Files.getFileAttributeView(newDirectoryPath, AclFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
				boolean hasWriteRight = false;
				AclEntry item = null;
				Set<AclEntryPermission> permissions = null;
				
				try {
					// getAcl throws an IOException, such as for a path that does not exist, and
					// that is reported as the administrator-right error. So on Windows outside
					// automatic mode, a missing directory gets this result instead of
					// ERROR_NOT_EXISTS.
					List<AclEntry> acl = aclView.getAcl();
	
					for(Iterator<AclEntry> itr = acl.iterator(); itr.hasNext();) {
						item = itr.next();
						// Passes when any entry whose principal name contains "user", ignoring
						// case, has any permission whose name contains "write", such as
						// WRITE_DATA.
						if(item.principal().toString().toLowerCase().contains("user")) {
							permissions = item.permissions();
							
							if(permissions != null && !permissions.isEmpty()) {
								if(permissions.toString().toLowerCase().contains("write")) {
									hasWriteRight = true;
									break;
								}
							}
						}
					}
					
				} catch (IOException e) {
					ErrorController.setErrorMessage(AvaliableDirectory.ERROR_REQUIRED_ADMINISTRATOR_RIGHT.uiMessage);
					return AvaliableDirectory.ERROR_REQUIRED_ADMINISTRATOR_RIGHT;
				}
				
				if(!hasWriteRight) {
					ErrorController.setErrorMessage(AvaliableDirectory.ERROR_REQUIRED_ADMINISTRATOR_RIGHT.uiMessage);
					return AvaliableDirectory.ERROR_REQUIRED_ADMINISTRATOR_RIGHT;
				}	
			} 
		} 
		else if(PlatformUtil.isLinux()) {
			String userHome = System.getProperty("user.home");
			// Prefix test by whole path segments once "." and ".." are resolved; it is skipped when
			// user.home is unset or empty. macOS has no platform rule here.
			if(null != userHome && !userHome.isEmpty() && !(Paths.get(installDir).normalize().startsWith(userHome))) {
				ErrorController.setErrorMessage(AvaliableDirectory.ERROR_START_FROM_HOME.uiMessage);
				return AvaliableDirectory.ERROR_START_FROM_HOME;
			}
		}
		
		if(file == null) {
			ErrorController.setErrorMessage(AvaliableDirectory.ERROR_CANNOT_READ_OR_WRITE.uiMessage);
			return AvaliableDirectory.ERROR_CANNOT_READ_OR_WRITE;
		}
		
		// A path that is not a directory is split into an existing file or a missing path so that
		// each gets its own message.
		if(file != null && !file.isDirectory()) {
			if(file.exists()) {
				ErrorController.setErrorMessage(AvaliableDirectory.ERROR_NOT_A_DIRECTORY.uiMessage);
				return AvaliableDirectory.ERROR_NOT_A_DIRECTORY;
			} else {
				ErrorController.setErrorMessage(AvaliableDirectory.ERROR_NOT_EXISTS.uiMessage);
				return AvaliableDirectory.ERROR_NOT_EXISTS;
			}
		}

		if(!canReadAndWrite(file)) {
			ErrorController.setErrorMessage(AvaliableDirectory.ERROR_CANNOT_READ_OR_WRITE.uiMessage);
			return AvaliableDirectory.ERROR_CANNOT_READ_OR_WRITE;
		}
		
		if(!isEmptyDirectory(file)) {
		    ErrorController.setErrorMessage(AvaliableDirectory.ERROR_IS_NOT_EMPTY.uiMessage);
			return AvaliableDirectory.ERROR_IS_NOT_EMPTY;
		}
		
		// The space check is skipped when no SDK image info is loaded; otherwise it needs more
		// free space than the image's install size.
		if(installController.getSdkImageInfo() != null && !checkDiskSpace(file.getAbsolutePath(), installController.getSdkImageInfo().getInstallSizeInLong())) {
			ErrorController.setErrorMessage(AvaliableDirectory.ERROR_NOT_ENOUGH_SPACE.uiMessage);
			return AvaliableDirectory.ERROR_NOT_ENOUGH_SPACE;
		}
		
		// Only when isMBCSCheck() is true; that same true value is passed as isTestMode, so the
		// per-segment check is the one applied here.
		if(installController.isMBCSCheck() && isContainSpecialCharacter(file.getAbsolutePath(), installController.isMBCSCheck())) {
			ErrorController.setErrorMessage(AvaliableDirectory.ERROR_CONTAINS_SPECIAL_CHARACTER.uiMessage);
			return AvaliableDirectory.ERROR_CONTAINS_SPECIAL_CHARACTER;
		}
		
		if(installController.isMBCSCheck() && isContainSpace(file.getAbsolutePath())) {
			ErrorController.setErrorMessage(AvaliableDirectory.ERROR_CONTAINS_SPACE.uiMessage);
			return AvaliableDirectory.ERROR_CONTAINS_SPACE;
		}
		
		if(installController.isMBCSCheck() && isContainsMultiByteCharacter(file.getAbsolutePath())) {
			ErrorController.setErrorMessage(AvaliableDirectory.ERROR_CONTAINS_MULTIBYTE_CHARACTERS.uiMessage);
			return AvaliableDirectory.ERROR_CONTAINS_MULTIBYTE_CHARACTERS;
		}
		
		return AvaliableDirectory.NO_ERROR;
	}
	
	public static String convertUserInputDirectory(String userInput) {
		// Only a leading "~" triggers expansion, and only that "~" is removed. For example, "~/sdk"
		// becomes user.home + "/sdk".
		if(userInput.startsWith("~") && PlatformUtil.isLinux()) {
			userInput = userInput.replaceFirst("~", "");
			if(userInput.startsWith("/"))
				userInput = userInput.replaceFirst("/", "");
			
			userInput = PathUtil.getFromHome(userInput);
			System.out.println("Installer convert your input => " + userInput);
		}
		
		// Runs after the "~" expansion, so a quoted "~/x" is unquoted but not expanded. Only one
		// matching pair of outer single or double quotes is removed.
		if((userInput.startsWith("'") && userInput.endsWith("'")) || ((userInput.startsWith("\"") && userInput.endsWith("\"")))) {
			userInput = userInput.substring(1, userInput.length() - 1);
		}
		
		return userInput;
	}
	
	public static boolean isContainsMultiByteCharacter(String value) {
		char[] charArray = value.toCharArray();
		String c_string;
		byte[] c_byte_array;
		
		// Each char is encoded on its own; any char that needs more than one UTF-8 byte, i.e.
		// anything outside ASCII such as 'é', returns true at once.
		for(char c : charArray) {
			c_string = Character.toString(c);
			try {
				c_byte_array = c_string.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				continue;
			}
			if(c_byte_array.length > 1)
				return true;
		}
		return false;
	}
}
