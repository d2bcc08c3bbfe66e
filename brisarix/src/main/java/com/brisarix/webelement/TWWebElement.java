/*
 * Declares elements that are located by a locator string and named by an alias, with presence
 * checks, child lookups, and matching families of wait, verify and assert methods for presence,
 * visibility, attributes, text, selection and enabled state, plus highlight and pointer actions.
 * Verify methods return a boolean, assert methods throw when their check fails, and wait methods
 * take an optional timeout as varargs.
 */
package com.brisarix.webelement;

import java.util.List;

import org.openqa.selenium.WebElement;

public interface TWWebElement extends WebElement {
	/**
	 * In TWRemoteWebElement this returns false for a missing element instead of throwing.
	 */
	boolean isPresent();

	/**
	 * The child is searched for within this element, not across the page.
	 */
	TWWebElement findelement(String locator, String name);

	List<TWWebElement> findelements(String locator, String name);

	<T extends TWComponent> List<T> findelements(T t);

	String getAliasName();

	String getLocator();

	void setAliasName(String aliasName);

	boolean verifyPresent();

	boolean verifyNotPresent();

	boolean verifyVisible();

	boolean verifyNotVisible();

	boolean verifyAttribute(String AttributeName, String Value);

	boolean verifyNotAttribute(String AttributeName, String Value);

	boolean verifyText(String Value);

	boolean verifyNotText(String Value);

	boolean verifySelected();

	boolean verifyNotSelected();

	boolean verifyEnabled();

	boolean verifyNotEnabled();

	void assertPresent();

	void assertNotPresent();

	void assertVisible();

	void assertNotVisible();

	void assertAttribute(String AttributeName, String Value);

	void assertNotAttribute(String AttributeName, String Value);

	void assertText(String Value);

	void assertNotText(String Value);

	void assertSelected();

	void assertNotSelected();

	void assertEnabled();

	void assertNotEnabled();

	/**
	 * An empty timeout list leaves the timeout to the wait's default.
	 */
	void waitForPresent(long... timeout);

	void waitForNotPresent(long... timeout);

	void waitForVisible(long... timeout);

	void waitForNotVisible(long... timeout);

	void waitForAttribute(String AttributeName, String Value, long... timeout);

	void waitForNotAttribute(String AttributeName, String Value, long... timeout);

	void waitForText(String Value, long... timeout);

	void waitForNotText(String Value, long... timeout);

	void waitForEnable(long... timeout);

	void waitForDisable(long... timeout);

	void waitForSelected(long... timeout);

	void waitForNotSelected(long... timeout);

	void waitForClassContains(String value, long... timeout);

	void waitForClassNotContains(String value, long... timeout);

	void highlight();
	
	void rightClick();
	
	void mouseHover();

}
