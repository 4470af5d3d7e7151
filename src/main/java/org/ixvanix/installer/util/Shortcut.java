/*
 * Holds one shortcut's desktop-entry values. Encoding, type, terminal, category, startup-notify
 * and no-display are fixed defaults with getters only, and version has a default plus a setter.
 * Comment, name, icon, exec and the shortcut file name start null and are filled by setters while
 * the info file is parsed; toString lists every field for trace logging.
 */
package org.ixvanix.installer.util;

public class Shortcut {

	private String desktopEntry = "[Desktop Entry]";
	private String encoding = "UTF-8"; // fixed
	private String type = "Application"; // fixed
	private String terminal = "false"; // fixed
	private String category = "Tizen Studio"; // fixed
	private String startUpNotify = "true"; // fixed
	private String noDisplay = "false"; // fixed
	private String version = "1.0";
	/**
	 * These stay null until a matching info-file line sets them, and null values are written as
	 * the text null.
	 */
	private String comment;
	private String name;
	private String icon;
	private String exec;
	private String shortcutFileName;

	public String getShortcutFileName() {
		return shortcutFileName;
	}

	public void setShortcutFileName(String shortcutFileName) {
		this.shortcutFileName = shortcutFileName;
	}

	public String getDesktopEntry() {
		return desktopEntry;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getType() {
		return type;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getCategory() {
		return category;
	}

	public String getStartUpNotify() {
		return startUpNotify;
	}

	public String getNoDisplay() {
		return noDisplay;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getExec() {
		return exec;
	}

	public void setExec(String exec) {
		this.exec = exec;
	}

	@Override
	public String toString() {
		return "Shortcut [desktopEntry=" + desktopEntry + ", encoding=" + encoding + ", type=" + type
				+ ", terminal=" + terminal + ", category=" + category + ", startUpNotify=" + startUpNotify
				+ ", noDisplay=" + noDisplay + ", version=" + version + ", comment=" + comment + ", name=" + name
				+ ", icon=" + icon + ", exec=" + exec + ", shortcutFileName=" + shortcutFileName + "]";
	}
}
