/*
 * Immutable pair of a package name and its prerequisites; the comma-separated string is kept
 * exactly as given and never split here.
 */
package org.ixvanix.installer.model;

/**
 * One package and the comma-separated prerequisites it declares.
 */
public class PrerequisitesInfo {
	private String packageName;
	private String prerequisites;

	public PrerequisitesInfo(String packageName, String prerequisites) {
		this.packageName = packageName;
		this.prerequisites = prerequisites;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPrerequisites() {
		return prerequisites;
	}
}
