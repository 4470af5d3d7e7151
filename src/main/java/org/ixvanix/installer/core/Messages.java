/*
 * Holds fixed status messages shown before and after an installation.
 */
package org.ixvanix.installer.core;

public class Messages {
	public static final String PREPARING_INSTALLATION = "Preparing installation...";
	public static final String INSTALLATION_COMPLETED = "Installation has been completed!"; 
}
