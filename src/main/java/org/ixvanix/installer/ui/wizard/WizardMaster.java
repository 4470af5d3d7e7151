/*
 * Builds the installer's five wizard pages on one shared parent and switches among them through a
 * StackLayout, so that only one page is shown and enabled at a time. The constructor creates each
 * page with a reference to this master and records it in a list. enablePages remembers the
 * requested page type and makes the matching page the layout's top control. sendCloseEvent
 * forwards a close request to the page that was last enabled and returns that page's answer.
 */
package org.ixvanix.installer.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.util.Log;

public class WizardMaster {
	/**
	 * The layout of the shared parent; whichever page is set as its topControl is the one shown.
	 */
	private StackLayout stackLayout;

	private Composite readyPage;
	private Composite installingPage;
	private Composite completedPage;
	private Composite failPage;
	private Composite licensePage;

	/**
	 * Stays null until enablePages first runs, so enablePages must come before sendCloseEvent; a
	 * switch on a null enum throws NullPointerException.
	 */
	private WizardDefaultWindow.WIZARD_PAGES currentPageType;

	private static final Logger logger = Log.getLogger(WizardMaster.class);

	/**
	 * Holds every page in construction order, so enablePageAndDisableOthers can hide all but one.
	 */
	private List<Composite> pageLists = new ArrayList<Composite>();

	/**
	 * All pages share mainComposite as their parent. An IMFatalException from any page constructor
	 * propagates, and no master is returned.
	 */
	public WizardMaster(Composite mainComposite, StackLayout stackLayout, UIResource uiResource, InstallController installController) throws IMFatalException {
		logger.trace("Page Master constructor is called.");

		this.stackLayout = stackLayout;

		this.licensePage = new WizardLicensePage(mainComposite, uiResource, installController, 0, this);
		pageLists.add(this.licensePage);

		this.readyPage = new WizardReadyPage(mainComposite, uiResource, installController, 0, this);
		pageLists.add(this.readyPage);

		this.installingPage = new WizardInstallingPage(mainComposite, uiResource, installController, 0, this);
		pageLists.add(this.installingPage);

		this.completedPage = new WizardCompletedPage(mainComposite, uiResource, installController, 0, this);
		pageLists.add(this.completedPage);

		this.failPage = new WizardFailPage(mainComposite, uiResource, installController, 0, this);
		pageLists.add(this.failPage);

		logger.trace("Page Master constructor is end.");
	}

	public void enablePages(WizardDefaultWindow.WIZARD_PAGES targetPages) {
		logger.trace("enablePages start => " + targetPages.name());

		this.currentPageType = targetPages;
		switch (targetPages) {
		case LICENSE_PAGE:
			enablePageAndDisableOthers(licensePage);
			break;
		case READY_PAGE:
			enablePageAndDisableOthers(readyPage);
			break;
		case INSTALLING_PAGE:
			enablePageAndDisableOthers(installingPage);
			break;
		case COMPLETED_PAGE:
			enablePageAndDisableOthers(completedPage);
			break;
		case FAIL_PAGE:
			enablePageAndDisableOthers(failPage);
			break;
		default:
			break;
		}
		logger.trace("enablePages end => " + targetPages.name());
	}

	/**
	 * The top control is set first. Then every other page is disabled and hidden, and only after
	 * that is the chosen page enabled and shown. For example, choosing readyPage hides the
	 * license, installing, completed and fail pages.
	 */
	private void enablePageAndDisableOthers(Composite page) {
		this.stackLayout.topControl = page;
		for (Composite item : pageLists) {
			if (item.equals(page)) {
				continue;
			}
			item.setEnabled(false);
			item.setVisible(false);
		}
		page.setEnabled(true);
		page.setVisible(true);
	}

	/**
	 * Returns true if no case matches. Each cast matches the type the constructor stored in that
	 * field.
	 */
	public boolean sendCloseEvent() {
		boolean result = true;

		switch (currentPageType) {
		case LICENSE_PAGE:
			result = ((WizardLicensePage) licensePage).workEventClose();
			break;
		case READY_PAGE:
			result = ((WizardReadyPage) readyPage).workEventClose();
			break;
		case INSTALLING_PAGE:
			result = ((WizardInstallingPage) installingPage).workEventClose();
			break;
		case COMPLETED_PAGE:
			result = ((WizardCompletedPage) completedPage).workEventClose();
			break;
		case FAIL_PAGE:
			result = ((WizardFailPage) failPage).workEventClose();
			break;
		default:
			break;
		}
		return result;
	}
}
