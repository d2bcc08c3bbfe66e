/*
 * Base class for WebDriver test pages. Each constructor has an ElementFactory fill the page's
 * element fields. findelement builds a wrapper from a locator and a name without contacting the
 * driver. findelements runs the locator against the current thread's driver and wraps every match
 * with its remote element id.
 */
package com.brisarix.webdriver;

import com.brisarix.utility.LocatorUtility;
import com.brisarix.webelement.ElementFactory;
import com.brisarix.webelement.TWRemoteWebElement;
import com.brisarix.webelement.TWWebElement;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebElement;

/**
 * Base Test page.
 * 
 * All the Test pages can inherit this class to enable basic functions.
 *
 */

public class TWWebdriverBaseTestPage<P extends TWWebdriverTestPage> extends TWBaseTestPage<P, TWRemoteWebDriver> implements TWWebdriverTestPage {

	static Logger log = Logger.getLogger(TWRemoteWebElement.class.getName());

	/**
	 * Creates the page.
	 */
	public TWWebdriverBaseTestPage() {
		this(null);
		initWebElements();
	}

	/**
	 * Creates a child page with the specified parent page.
	 */
	public TWWebdriverBaseTestPage(P parent) {
		super(parent);
		initWebElements();
	}

	/**
	 * Runs inside the constructors, so a subclass's own field initializers have not yet run when
	 * ElementFactory scans this instance.
	 */
	private void initWebElements() {
		ElementFactory elementFactory = new ElementFactory();
		elementFactory.initElements(this);

	}

	public TWTestPage<TWRemoteWebDriver> getparent() {
		return null;
	}

	@Override
	protected void openPage(Object... Args) {
	}

	/**
	 * Only the locator and name are stored here; no driver call is made at this point.
	 */
	public TWWebElement findelement(String locator, String name) {
		return new TWRemoteWebElement(locator, name);
	}
	
	public List<TWWebElement> findelements(String locator, String name) {
		// LocatorUtility.getBy turns the locator string into a By, and the search uses whichever
		// driver TestBase.getDriver picks for this thread.
		List<WebElement> elements = TestBase.getDriver().findElements(LocatorUtility.getBy(locator));
		List<TWWebElement> components = new ArrayList<>();
		
		if(!elements.isEmpty() && null!=elements) {
			for(WebElement element:elements) {
				TWRemoteWebElement twelement = new TWRemoteWebElement(locator, name);
				// Every wrapper has the same locator and name, so the remote id set here is what
				// ties each one to its own match; the cast requires the driver to return
				// RemoteWebElement instances.
				String id = ((RemoteWebElement) element).getId();
				twelement.setId(id);
				twelement.cachable=true;
				components.add(twelement);
			} }
			// When nothing matches, the result is an empty list rather than null.
			return components;
	}



}
