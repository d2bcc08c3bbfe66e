/*
 * RemoteWebDriver with test helpers added. Waits pair a TWWebdriverWait, built from optional
 * timeout values and a failure message, with a condition from TWExpectedConditions. Verify methods
 * log PASS or FAIL through Reporter and return the result, and the matching assert methods throw
 * AssertionError when verify returns false. HTTP status checks open their own connection from this
 * JVM, and element lookups wrap browser elements in TWRemoteWebElement or TWComponent subclasses.
 * The context, rotation and location methods return null or do nothing.
 */
package com.brisarix.webdriver;

import com.brisarix.utility.LocatorUtility;
import com.brisarix.utility.Reporter;
import com.brisarix.utility.Reporter.MessageType;
import com.brisarix.utility.StringUtility;
import com.brisarix.webelement.TWComponent;
import com.brisarix.webelement.TWRemoteWebElement;
import com.brisarix.webelement.TWWebElement;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.openqa.selenium.DeviceRotation;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.ScreenOrientation;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.html5.Location;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.RemoteWebElement;
import org.openqa.selenium.winium.WiniumDriverCommandExecutor;

public class TWRemoteWebDriver extends RemoteWebDriver implements TWWebDriver {
	static Logger log = Logger.getLogger(TWRemoteWebDriver.class.getName());
	
	public TWRemoteWebDriver(URL url, DesiredCapabilities cap) {
		super(url, cap);
	}

	/**
	 * Lets a Winium command executor carry the session's commands instead of a server URL.
	 */
	public TWRemoteWebDriver(WiniumDriverCommandExecutor winiumDriverCommandExecutor,
			DesiredCapabilities desiredCapability) {
		super(winiumDriverCommandExecutor, desiredCapability);
	}

	/**
	 * Makes a separate GET from this JVM to the browser's current URL. Only the connect phase is
	 * bounded, at 30*1000 = 30000 ms. Any failure, including a malformed URL, returns 0. The
	 * connection is released once the code is read.
	 */
	private int getResponseCode() {
		URL url = null;
		HttpURLConnection connection = null;
		try {
			 url = new URL(getCurrentUrl());
			  connection = (HttpURLConnection)url.openConnection();
			  connection.setRequestMethod("GET");
			  connection.setConnectTimeout(30*1000);
			  connection.connect();
		} catch (Exception e) {
			log.error(e.getMessage());
			return 0;
		}
		try {
			// Reading the status code waits for the server's reply; disconnect in finally runs
			// after the value has been taken.
			return  connection.getResponseCode();
		} catch (IOException e) {
			return 0;
		}
		finally {
			connection.disconnect();
		}
	}
	
	/**
	 * Returns the HTTP status of a GET to the given URL, or 0 when the URL is malformed, the
	 * connection fails or the status cannot be read. Only connecting is limited, to 30*1000 =
	 * 30000 ms; no read timeout is set here.
	 */
	public int getResponseCode(final String webUrl) {
		URL url = null;
		HttpURLConnection connection = null;
		try {
			 url = new URL(webUrl);
			  connection = (HttpURLConnection)url.openConnection();
			  connection.setRequestMethod("GET");
			  connection.setConnectTimeout(30*1000);
			  connection.connect();
		} catch (Exception e) {
			log.error(e.getMessage());
			return 0;
		}
		try {
			return  connection.getResponseCode();
		} catch (IOException e) {
			return 0;
		}
		finally {
		
			connection.disconnect();
		}
	}

	/**
	 * Logs to the report when the codes match and throws AssertionError otherwise: with 200
	 * expected and a 404 reply the message ends "Actual Response Code is : 404", and an
	 * unreachable URL shows as 0.
	 */
	public void verifyResponseCode(final String url,final int responseCode) {
		final int code=getResponseCode(url);
		if(code==responseCode) {
			Reporter.log("Expected Response Code Should be : " + responseCode + ". Actual Response Code is : " +code );
		}
		else {
			throw new AssertionError("Expected Response Code Should be : " + responseCode + ". Actual Response Code is : " +code );
		}
	}
	
	/**
	 * The status comes from a separate request made from this JVM, not from the response the
	 * browser itself received.
	 */
	public void verifyResponseCode(final int responseCode) {
		final int code=getResponseCode();
		if(code==responseCode) {
			Reporter.log("Expected Response Code Should be : " + responseCode + ". Actual Response Code is : " +code );
		}
		else {
			throw new AssertionError("Expected Response Code Should be : " + responseCode + ". Actual Response Code is : " +code );
		}
	}
	
	/**
	 * Loads the page, then checks every anchor in turn with its own GET, so each link can take up
	 * to the 30000 ms connect limit plus the reply. The count logged first includes anchors that
	 * are skipped later.
	 */
	public void verifyBrokenLinks(String url) {
		   get(url);
		   final List<WebElement>elements=findElementsByTagName("a");
		   Reporter.log("No of Links Verified : "+elements.size(), MessageType.INFO);
		   for(int i=0;i<elements.size();i++) {
			   String href=elements.get(i).getAttribute("href");
			   if(null!=href && href.matches("(^https?|^ftp:)\\://{1}\\S+")) {
					  if(!StringUtility.isNullOrEmpty(href)) {
					  System.out.println("Verifying Response Code for URL : "+href);
					  final int responseCode=getResponseCode(href);
					  // Codes 400 and above, and 0 for a link that gave no answer, are reported as broken.
					  if(responseCode>399 || responseCode==0) {
					    Reporter.log("Broken Links : "+href+". Response Code : "+responseCode,MessageType.FAIL);
				      }
					else {
						Reporter.log("Link is correct : "+href+". Response Code : "+responseCode,MessageType.PASS);
					     }
						}
					else {
						Reporter.log("No Href Found : "+elements.get(i).getAttribute("innerHTML"),MessageType.FAIL);
					}
			      }
			    else {
			    	Reporter.log("Not able to get Link : "+href+" Inner Text : "+elements.get(i).getAttribute("innerHTML"),MessageType.INFO);
				}
				}
	}
	
	/**
	 * Selenium writes the screenshot to a temporary file and returns it.
	 */
	public File captureScreenShot() {
		return getScreenshotAs(OutputType.FILE);
	}
	
	/**
	 * The timeout values go straight to TWWebdriverWait; the condition needs the whole URL to
	 * match, ignoring case.
	 */
	public void waitForURL(final String URL,final long... timeout) {
		final TWWebdriverWait wait = new TWWebdriverWait(this,timeout).withMessage("Wait Timeout for URL to be " + URL+".");
		wait.until(TWExpectedConditions.URLContains(URL));
	}

	public void waitForNotURL(final String URL,final long... timeout) {
		final TWWebdriverWait wait = new TWWebdriverWait(this,timeout).withMessage("Wait Timeout for URL to be " + URL+".");
		wait.until(TWExpectedConditions.URLNotContains(URL));
	}
	
	
	/**
	 * Exact comparison ignoring case; the PASS or FAIL entry records both URLs.
	 */
	public boolean verifyURL(final String URL) {
		final String actualURL=getCurrentUrl();
		final boolean correct=actualURL.equalsIgnoreCase(URL);
		if (correct) {
			Reporter.log("Expected URL Should be " + URL + ". Actual URL is : " + actualURL,MessageType.PASS);
			return true;
		} 
		Reporter.log("Expected URL Should be " + URL + ". Actual URL is : " + actualURL,MessageType.FAIL);
		return false;
	}
	
	public boolean verifyNotURL(final String URL) {
		final String actualURL=getCurrentUrl();
		final boolean correct=actualURL.equalsIgnoreCase(URL);
		if (correct) {
			Reporter.log("Expected URL Should not be " + URL + ". Actual URL is : " + actualURL,MessageType.FAIL);
			return false;
		} 
		Reporter.log("Expected URL Should not be " + URL + ". Actual URL is : " + actualURL,MessageType.PASS);
		return true;
	}
	
	/**
	 * The AssertionError carries only a generic message; the expected and actual values are in the
	 * FAIL entry that verify has just written.
	 */
	public void assertNotURL(final String URL) {
		if (!verifyNotURL(URL)) {
			throw new AssertionError("Assertion Error");
		}
	}
	
	public void assertURL(final String URL) {
		if (!verifyURL(URL)) {
			throw new AssertionError("Assertion Error");
		}
	}
	
	public void waitForTitle(final String title,final long... timeout) {
		final TWWebdriverWait wait = new TWWebdriverWait(this, timeout).withMessage("Wait Timeout for Title to be " + title+".");
		wait.until(TWExpectedConditions.titleContains(title));
	}
	
	public void waitForNotTitle(final String title,final long... timeout) {
		final TWWebdriverWait wait = new TWWebdriverWait(this, timeout).withMessage("Wait Timeout for Title to be " + title+".");
		wait.until(TWExpectedConditions.titleNotContains(title));
	}
	
	public void waitForFileToPresent(final String dir,final String filename,final long... timeout) {
		final TWWebdriverWait wait = new TWWebdriverWait(this, timeout).withMessage("Wait Timeout for  file " + filename + " to be present in directory "+dir+".");
		wait.until(TWExpectedConditions.FileToBePresent(dir,filename));
	}
	
	public void waitForFilePatternToPresent(final String dir,final String filePattern,final long... timeout) {
		final TWWebdriverWait wait = new TWWebdriverWait(this, timeout).withMessage("Wait Timeout for  file pattern " + filePattern + " to be present in directory "+dir+".");
		wait.until(TWExpectedConditions.FilePatternTobePresent(dir,filePattern));
	}
	
	/**
	 * Case-sensitive substring check: expected "Home" passes for the actual title "Home - Store".
	 */
	public boolean verifyTitle(final String title) {
		final String actualTitle=getTitle();
		final boolean correct=actualTitle.contains(title);
		if (correct) {
			Reporter.log("Expected Title Should be " + title + ". Actual Title is : " + actualTitle,MessageType.PASS);
			return true;
		} 
		Reporter.log("Expected Title Should be " + title + ". Actual Title is : " + actualTitle,MessageType.FAIL);
		return false;
	}
	
	public boolean verifyNotTitle(final String title) {
		final String actualTitle=getTitle();
		final boolean correct=actualTitle.contains(title);
		if (correct) {
			Reporter.log("Expected Title Should not be " + title + ". Actual Title is : " + actualTitle,MessageType.FAIL);
			return false;
		} 
		Reporter.log("Expected Title Should not be " + title + ". Actual Title is : " + actualTitle,MessageType.PASS);
		return true;
	}
	
	public void assertNotTitle(final String title) {
		if (!verifyNotTitle(title)) {
			throw new AssertionError("Assertion Error");
		}
	}
	
	public void assertTitle(final String title) {
		if (!verifyTitle(title)) {
			throw new AssertionError("Assertion Error");
		}
	}
	
	/**
	 * Each alert method switches to the open alert first; Selenium throws NoAlertPresentException
	 * when none is shown.
	 */
	public void acceptAlert() {
		switchTo().alert().accept();
	}

	public void rejectAlert() {
		switchTo().alert().dismiss();
	}

	public String getAlertText() {
		return switchTo().alert().getText();
	}
	
	/**
	 * No browser query happens here; the wrapper only records locator and name and leaves the
	 * lookup to TWRemoteWebElement.
	 */
	public TWWebElement findelement(final String locator,final String name) {
		return new TWRemoteWebElement(locator,name);
	}
	
	/**
	 * This one searches at once: LocatorUtility turns the locator into a By, and each match
	 * becomes a TWRemoteWebElement given that match's browser id, so each wrapper points at a
	 * different element. No match gives an empty list.
	 */
	public List<TWWebElement> findelements(final String locator,final String name){
		List<WebElement> elements=findElements(LocatorUtility.getBy(locator));
		System.out.println("elements size : "+elements.size());
		List<TWWebElement> components=new ArrayList<TWWebElement>();
		if(!elements.isEmpty() && null !=elements) {
			for(WebElement element : elements) {
				TWRemoteWebElement twelement=new TWRemoteWebElement(locator,name,true);
				String id=((RemoteWebElement) element).getId();
				twelement.setId(id);
				components.add(twelement);
			}
		}
		return components;
	}
	
	/**
	 * The t argument is used only for its class, which must declare a constructor taking one
	 * String; setAccessible allows a non-public one. Each instance gets its match's id and has
	 * cachable set to true.
	 */
	public <T extends TWComponent> List<T> findelements(final String locator,final T t) {
		List<WebElement> elements=findElements(LocatorUtility.getBy(locator));
		final List<T> components=new ArrayList<T>();
		
		if(!elements.isEmpty() && null !=elements) {
			for(final WebElement element : elements) {
				Constructor<?> con;
				try {
					 con=t.getClass().getDeclaredConstructor(String.class);
						con.setAccessible(true);
				    @SuppressWarnings("unchecked")
					T twelement=(T) con.newInstance(locator);
				    String id=((RemoteWebElement) element).getId();
				    twelement.setId(id);
				    twelement.cachable=true;
					components.add(twelement);
				} catch (final NoSuchMethodException e) {
					e.printStackTrace();
				}  catch (final SecurityException e) {
					e.printStackTrace();
				} catch (final InstantiationException e) {
					e.printStackTrace();
				} catch (final IllegalAccessException e) {
					e.printStackTrace();
				} catch (final IllegalArgumentException e) {
					e.printStackTrace();
				} catch (final InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return components;
	}

	
	/**
	 * Any exception, a timeout included, is printed and swallowed, so the caller goes on whether
	 * or not jQuery finished.
	 */
	public void waitForJQueryComplete(final long... timeout) {
		try {
			final TWWebdriverWait wait = new TWWebdriverWait(this, timeout).withMessage("Wait Timeout for Jquery to Complete.");
			wait.until(TWExpectedConditions.JqueryToComplete());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Failures are swallowed in the same way, including on pages without Angular, where the
	 * condition never turns true.
	 */
	public void waitForAngularComplete(final long... timeout) {
		try {
			final TWWebdriverWait wait = new TWWebdriverWait(this, timeout).withMessage("Wait Timeout for AngularJS to Complete.");
			wait.until(TWExpectedConditions.angularHasFinishedProcessing());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This and the context, rotation and location methods below return null or do nothing.
	 */
	public WebDriver context(final String arg0) {
		return null;
	}

	public String getContext() {
		return null;
	}

	public Set<String> getContextHandles() {
		return null;
	}

	public ScreenOrientation getOrientation() {
		return null;
	}

	public void rotate(final ScreenOrientation arg0) {

	}

	
	public void rotate(final DeviceRotation arg0) {
	
	}

	public DeviceRotation rotation() {
		return null;
	}

	public Location location() {
		return null;
	}

	public void setLocation(final Location arg0) {
	
	}
	
	
	}
