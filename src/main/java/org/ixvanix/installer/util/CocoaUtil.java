package org.ixvanix.installer.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * macOS application menu. Display.getSystemMenu() is null where there is no such menu, as on GTK.
 */
public class CocoaUtil {

	public void hidePreferencesAndAboutMenuItems() {
		Menu systemMenu = Display.getDefault().getSystemMenu();
		if (systemMenu == null) {
			return;
		}
		for (MenuItem item : systemMenu.getItems()) {
			if (item.getID() == SWT.ID_PREFERENCES || item.getID() == SWT.ID_ABOUT) {
				item.dispose();
			}
		}
	}
}
