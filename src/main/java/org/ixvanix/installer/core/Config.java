/*
 * Loads installer settings from a properties resource into a map keyed by ConfigOptions and also
 * carries the install and data directories for the run. The constructor throws IMFatalException
 * when the resource cannot be read or when any ConfigOptions key is missing, so every option has a
 * value once construction succeeds. The directory paths and their availability flags are plain
 * mutable state that the CLI and the wizard set during the run.
 */
package org.ixvanix.installer.core;

import java.io.File;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

import org.ixvanix.installer.exception.IMFatalException;

/**
 * Installer settings read from installer.properties in the jar, plus the install and data
 * directories chosen for this run. It does not log, since Log itself builds a Config.
 */
public class Config {
	/**
	 * The leading slash makes the lookup start at the classpath root instead of this class's
	 * package.
	 */
	private static final String CONFIG_RESOURCE = "/installer.properties";

	public enum ConfigOptions {
		TARGET_IMAGE_FILE_NAME,
		SDK_DIRECTORY,
		SDK_INFO_FILE_NAME,
		SDK_INFO_LABEL_INSTALLED_PATH,
		SDK_INFO_LABEL_DATA_PATH,
		MANAGER_CONFIG_DIRECTORY,
		LOG_FILE_DIRECTORY,
		INFO_DIRECTORY,
		SHORTCUT_INFO_FILE_NAME,
		LINUX_DESKTOP_DIR_PATH,
		LINUX_DESKTOP_APPLICATION_PATH,
		LINUX_MENU_DIRECTORY_PATH,
		LINUX_MENU_NAME,
		LINUX_MENU_COMMENT,
		LINUX_MENU_VERSION,
		LINUX_MENU_ICON_FILE_NAME,
		WINDOWS_MAKESHORT_VBS,
		MACOS_MAKESHORT_SH
	}

	/**
	 * An EnumMap keeps exactly one trimmed value per option.
	 */
	private Map<ConfigOptions, String> configValues = new EnumMap<ConfigOptions, String>(ConfigOptions.class);
	/**
	 * Null until a caller sets it; the same goes for dataLocation.
	 */
	private String installDirectory;
	private String dataLocation;
	/**
	 * Both flags start true and change only when a caller sets them, so an unchecked directory
	 * counts as usable.
	 */
	private boolean avaliableInstallDirectory = true;
	private boolean avaliableDataDirectory = true;

	public Config() throws IMFatalException {
		Properties properties = new Properties();
		// A missing resource gives a null stream, and Properties.load(null) throws
		// NullPointerException. catch (Exception) turns that into the same fatal error as an
		// unreadable file.
		try (InputStream is = Config.class.getResourceAsStream(CONFIG_RESOURCE)) {
			properties.load(is);
		} catch (Exception e) {
			throw new IMFatalException("Cannot read the installer configuration " + CONFIG_RESOURCE);
		}

		// Every option is required and properties keys not named in the enum are ignored. For
		// example, a file that lacks MACOS_MAKESHORT_SH fails even on Windows.
		for (ConfigOptions option : ConfigOptions.values()) {
			String value = properties.getProperty(option.name());
			if (value == null) {
				throw new IMFatalException("Configuration has no value for " + option.name());
			}
			configValues.put(option, value.trim());
		}

		// The image lies in the folder the installer was started in.
		configValues.put(ConfigOptions.TARGET_IMAGE_FILE_NAME,
				new File(configValues.get(ConfigOptions.TARGET_IMAGE_FILE_NAME)).getAbsolutePath());
	}

	/**
	 * Never null for any option once the constructor has returned.
	 */
	public String getConfigValue(ConfigOptions option) {
		return configValues.get(option);
	}

	public String getInstallDirectory() {
		return installDirectory;
	}

	public void setInstallDirectory(String installDirectory) {
		this.installDirectory = installDirectory;
	}

	public String getDataLocation() {
		return dataLocation;
	}

	public void setDataLocation(String dataLocation) {
		this.dataLocation = dataLocation;
	}

	public boolean isAvaliableInstallDirectory() {
		return avaliableInstallDirectory;
	}

	public void setAvaliableInstallDirectory(boolean avaliableInstallDirectory) {
		this.avaliableInstallDirectory = avaliableInstallDirectory;
	}

	public boolean isAvaliableDataDirectory() {
		return avaliableDataDirectory;
	}

	public void setAvaliableDataDirectory(boolean avaliableDataDirectory) {
		this.avaliableDataDirectory = avaliableDataDirectory;
	}
}
