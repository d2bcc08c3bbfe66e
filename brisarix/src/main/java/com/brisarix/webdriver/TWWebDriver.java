/*
 * Driver contract that joins Selenium's WebDriver with its context, rotation and location
 * interfaces and adds test helpers; TWRemoteWebDriver in this package implements it. The helpers
 * are waits with optional timeout values, verify methods that return a boolean, assert methods
 * that throw on failure, alert handling, HTTP status checks and element lookups by locator and
 * name. Of the two findelements overloads, one returns TWWebElement wrappers and the other returns
 * instances of a given TWComponent subclass.
 */
package com.brisarix.webdriver;

import com.brisarix.webelement.TWComponent;
import com.brisarix.webelement.TWWebElement;

import java.io.File;
import java.util.List;

import org.openqa.selenium.ContextAware;
import org.openqa.selenium.Rotatable;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.html5.LocationContext;

public interface TWWebDriver extends ContextAware, Rotatable, LocationContext, WebDriver {
	public File captureScreenShot();
	public void waitForURL(final String URL,final long... timeout);
	public void waitForJQueryComplete(final long... timeout);
	public void waitForAngularComplete(final long... timeout);
	public void waitForFileToPresent(final String dir,final String filename,final long... timeout);
	public void waitForFilePatternToPresent(final String dir,final String filePattern,final long... timeout);
	public void waitForNotURL(final String URL,final long... timeout);
	public boolean verifyURL(String URL);
	public boolean verifyNotURL(String URL);
	public void assertNotURL(String URL);
	public void assertURL(String URL);
	public void waitForTitle(String title,long... timeout);
	public void waitForNotTitle(String title,long... timeout);
	public boolean verifyTitle(String title);
	public boolean verifyNotTitle(String title);
	public void assertNotTitle(String title);
	public void assertTitle(String title);
	public void acceptAlert();
	public void rejectAlert();
	public void verifyResponseCode(String url, int responseCode);
	public void verifyResponseCode(int responseCode);
	public String getAlertText();
	public void verifyBrokenLinks(String url);
	public int getResponseCode(String webUrl);
	public TWWebElement findelement(String xpathExpr,String name);
	public List<TWWebElement> findelements(String xpathExpr, String name);
	/**
	 * The component passed in serves only as a pattern for its class; TWRemoteWebDriver does not
	 * read its state.
	 */
	public <T extends TWComponent> List<T> findelements(final String locator, final T t);
	

}
