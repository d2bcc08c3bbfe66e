/*
 * Wraps a Selenium remote element so that it is found by its locator string when it is used, not
 * held by one fixed server id. Each constructor parses the locator into a By, stores the test
 * driver and sets the id to the "-1" placeholder. Before a command runs, execute, highlight and
 * getId call loadElement to look the element up, either from the driver or from a parent element.
 * Unless cachable is set, execute and highlight clear the id first, so each command finds the
 * element again. Wait, verify and assert methods sit on top: a verify method waits, logs any
 * timeout, reads the current state and reports PASS or FAIL, and each assert throws AssertionError
 * when its verify returns false.
 */
package com.brisarix.webelement;

import com.brisarix.utility.LocatorUtility;
import com.brisarix.utility.Reporter;
import com.brisarix.utility.StringUtility;
import com.brisarix.webdriver.TWExpectedConditions;
import com.brisarix.webdriver.TWRemoteWebDriver;
import com.brisarix.webdriver.TWWebDriver;
import com.brisarix.webdriver.TestBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotVisibleException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.RemoteWebElement;
import org.openqa.selenium.remote.Response;

public class TWRemoteWebElement extends RemoteWebElement implements TWWebElement {
	/**
	 * Name used in log and report messages; when it is empty, getAliasName falls back to the
	 * parsed locator.
	 */
	private String aliasName = "";
	private String locator = "";
	/**
	 * The locator string exactly as it was passed in, returned by getLocator and reused for child
	 * copies; locator holds the form that LocatorUtility.getLocator derives from it.
	 */
	private String orgLocator = "";
	private By by;
	/**
	 * When set, the element is searched for inside this element instead of across the whole page.
	 */
	private TWRemoteWebElement parentElement;
	private TWWebDriver driver;
	static Logger log = Logger.getLogger(TWRemoteWebElement.class.getName());
	/**
	 * When true, the resolved id is kept between commands; findelements turns it on for the
	 * elements it builds, because those already carry the id of their own match.
	 */
	public boolean cachable = false;

	/**
	 * Uses whatever driver TestBase holds at this moment; loadElement reads the driver again on
	 * each lookup.
	 */
	public TWRemoteWebElement(String locator, String name) {
		this(TestBase.getDriver(), locator, name);
	}

	/**
	 * Same as the two-argument form, but with cachable taken from the flag, so the first resolved
	 * id is kept.
	 */
	public TWRemoteWebElement(String locator, String name, boolean cache) {
		this(TestBase.getDriver(), locator, name);
		this.cachable = cache;
	}

	/**
	 * The element is later looked up within parentElement, which is itself resolved when needed.
	 */
	public TWRemoteWebElement(TWRemoteWebElement parentElement, String locator, String name) {
		this(TestBase.getDriver(), locator, name);
		this.parentElement = parentElement;
	}

	/**
	 * Performs no lookup. The driver is cast into the inherited parent field, so it must be a
	 * TWRemoteWebDriver, and the "-1" id marks the element as not yet resolved.
	 */
	private TWRemoteWebElement(TWWebDriver driver, String locator, String name) {
		parent = (TWRemoteWebDriver) driver;
		this.orgLocator = locator;
		by = LocatorUtility.getBy(locator);
		this.locator = LocatorUtility.getLocator(locator);
		this.aliasName = name;
		setFileDetector(parent.getFileDetector());
		this.driver = driver;
		this.id = "-1";
	}


	/**
	 * Reads the driver and parent from TestBase again, then resolves the id only while it is still
	 * "-1", so a cached id is left alone. A parent element resolves itself through its own
	 * findElement, so nested elements are found from the outermost one down. When nothing matches,
	 * the lookup throws NoSuchElementException, which execute reports as a failure.
	 */
	private void loadElement() {
		driver = TestBase.getDriver();
		parent = (RemoteWebDriver) TestBase.getDriver();
		setFileDetector(parent.getFileDetector());
		if (this.id.equalsIgnoreCase("-1")) {
			if (parentElement == null) {
				// Only the server id of the match is kept; the returned object is dropped.
				id = ((RemoteWebElement) parent.findElement(by)).getId();
				setId(id);
			} else {
				log.info("Finding Element");
				id = ((RemoteWebElement) parentElement.findElement(by)).getId();
				setId(id);
			}
		}
	}

	/**
	 * Every WebElement command on this class passes through here, so clearing the id when cachable
	 * is false makes each click or getText find the element again. The parameters are copied into
	 * a new map so that the freshly resolved id can be put in as "id".
	 */
	@Override
	protected Response execute(String command, Map<String, ?> parameters) {
		try {
			if (!cachable) {
				this.id = "-1";
			}
			loadElement();
			log.info(command);
			Map m = new HashMap();
			m.putAll(parameters);
			m.put("id", id);
			log.info("Executing command " + command + " on " + getAliasName() + " Element with ID : " + id);
			Response response = super.execute(command, m);
			log.info(response.toString());
			return response;
		} catch (ElementNotVisibleException e) {
			Reporter.log("Element " + getAliasName() + " is not visible on Screen. Check Error Logs for More Details. ", Reporter.MessageType.FAIL);
			log.error(e.getMessage());
			log.error(StringUtility.stackTrace(e));
			throw new AssertionError();
		} catch (NoSuchElementException e) {
			Reporter.log("Element " + getAliasName() + " is not Present on Screen. Check Error Logs for More Details. ", Reporter.MessageType.FAIL);
			log.error(e.getMessage());
			log.error(StringUtility.stackTrace(e));
			throw new AssertionError();
		} catch (StaleElementReferenceException e) {
			Reporter.log("Element " + getAliasName() + " is stale. Put Proper Wait. ", Reporter.MessageType.FAIL);
			log.error(e.getMessage());
			log.error(StringUtility.stackTrace(e));
			throw new AssertionError();
		}
	}

	/**
	 * Builds a child without any lookup; the child is resolved inside this element the first time
	 * it is used.
	 */
	@Override
	public TWWebElement findelement(String locator, String name) {
		return new TWRemoteWebElement(this, locator, name);
	}

	/**
	 * Resolves the element lazily; unlike execute, it never clears an id that is already set.
	 */
	@Override
	public String getId() {
		if (id == null || id.equalsIgnoreCase("-1")) {
			loadElement();
		}
		return id;
	}

	/**
	 * Adds a yellow background and a red border through JavaScript and restores the earlier style
	 * attribute after 300 milliseconds. The element is resolved first because it is passed to the
	 * script as an argument.
	 */
	@Override
	public void highlight() {
		if (!cachable) {
			this.id = "-1";
		}
		loadElement();
		JavascriptExecutor js = (JavascriptExecutor) driver;
		js.executeScript("element = arguments[0]; original_style = element.getAttribute('style'); "
				+ "element.setAttribute('style', original_style + \"; background: yellow; "
				+ "border: 2px solid red;\"); setTimeout(function(){element.setAttribute('style', original_style); }, 300);",
				this);
	}

	/**
	 * super.isDisplayed goes through execute, which may clear the id and resolve it once more.
	 */
	@Override
	public boolean isDisplayed() {
		this.id = getId();
		return super.isDisplayed();
	}

	/**
	 * Uses findElements, which gives an empty list rather than throwing, and treats any exception
	 * as absent, so the method returns false instead of failing. With a parent, the parent must be
	 * present first; without one, the search covers the page through the wrapped driver.
	 */
	@Override
	public boolean isPresent() {
		driver = TestBase.getDriver();
		parent = (RemoteWebDriver) TestBase.getDriver();
		setFileDetector(parent.getFileDetector());
		List<WebElement> eles = null;
		try {
			if (parentElement != null) {
				if (!parentElement.isPresent()) {
					return false;
				}
				eles = parentElement.findElements(by);
			} else {
				eles = this.getWrappedDriver().findElements(by);
			}

			if (eles != null) {
				if (eles.size() > 0) {
					// Takes the id of the first match only when none is set; the "-1" placeholder
					// is not empty, so it stays in place.
					if (StringUtility.isNullOrEmpty(id)) {
						id = ((TWRemoteWebElement) eles.get(0)).id;
					}
					return true;
				} 
				else {
					return false;
				}
			} 
			else {
				return false;
			}
		} 
		catch (Exception e) {
			return false;
		}
	}

	@Override
	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	@Override
	public String getAliasName() {
		if (StringUtility.isNullOrEmpty(aliasName)) {
			return locator;
		} else {
			return aliasName;
		}
	}

	/**
	 * The optional timeout goes to TWElementWait unchanged; when time runs out, the wait fails
	 * with the given message.
	 */
	@Override
	public void waitForPresent(long... timeout) {
		new TWWebElementWait(this, timeout).withMessage("Wait Timeout for " + getAliasName() + " to be Present.")
				.until(TWExpectedConditions.presenteOfElement());
	}

	@Override
	public void waitForNotPresent(long... timeout) {
		new TWWebElementWait(this, timeout).withMessage("Wait Timeout for " + getAliasName() + " not to be Present.")
				.until(TWExpectedConditions.notpresenteOfElement());

	}

	/**
	 * Waits for the element to be present first. The message is built then, before the text wait
	 * starts, so the "Actual Text" it shows is read once, at that point.
	 */
	@Override
	public void waitForText(String Value, long... timeout) {
		waitForPresent(timeout);
		new TWWebElementWait(this, timeout)
				.withMessage("Wait Timeout for text of " + getAliasName() + " to be '" + Value + "'. Actual Text is : " + getText())
				.until(TWExpectedConditions.textEqualTo(Value));
	}

	/**
	 * Same order as waitForText: presence first, then the message with the text read once, then
	 * the wait for the text to differ.
	 */
	@Override
	public void waitForNotText(String Value, long... timeout) {
		waitForPresent(timeout);
		new TWWebElementWait(this, timeout)
				.withMessage(
						"Wait Timeout for text of " + getAliasName() + " not to be '" + Value + "'. Actual Text is : " + getText())
				.until(TWExpectedConditions.textNotEqualTo(Value));
	}

	@Override

	public void waitForVisible(long... timeout) {
		new TWWebElementWait(this, timeout).withMessage("Wait Timeout for " + getAliasName() + " not to be Visible.")
				.until(TWExpectedConditions.visibleOfElement());
	}

	@Override
	public void waitForNotVisible(long... timeout) {
		new TWWebElementWait(this, timeout).withMessage("Wait Timeout for " + getAliasName() + " not to be Visible.")
				.until(TWExpectedConditions.invisibleOfElement());
	}

	/**
	 * Waits for the element to be present first; the actual value in the message is read once,
	 * before the attribute wait starts.
	 */
	@Override
	public void waitForAttribute(String AttributeName, String Value, long... timeout) {
		waitForPresent(timeout);
		new TWWebElementWait(this, timeout)
				.withMessage("Wait Timeout for " + AttributeName + " value of " + getAliasName() + " to be '" + Value
						+ "'. Actual " + AttributeName + " value is : " + getAttribute(AttributeName))
				.until(TWExpectedConditions.attributeEqualTo(AttributeName, Value));
	}

	/**
	 * Same order as waitForAttribute: presence first, then the message with the value read once,
	 * then the wait for the value to differ.
	 */
	@Override
	public void waitForNotAttribute(String AttributeName, String Value, long... timeout) {
		waitForPresent(timeout);
		new TWWebElementWait(this, timeout)
				.withMessage("Wait Timeout for " + AttributeName + " value of " + getAliasName() + " to be '" + Value
						+ "'. Actual " + AttributeName + " value is : " + getAttribute(AttributeName))
				.until(TWExpectedConditions.attributeNotEqualTo(AttributeName, Value));
	}

	@Override
	public void waitForEnable(long... timeout) {
		new TWWebElementWait(this, timeout).withMessage("Wait Timeout for " + getAliasName() + " to be Enable.")
				.until(TWExpectedConditions.enabledElement());
	}

	@Override
	public void waitForDisable(long... timeout) {
		new TWWebElementWait(this, timeout).withMessage("Wait Timeout for " + getAliasName() + " to be Disable.")
				.until(TWExpectedConditions.disableElement());
	}

	@Override
	public void waitForSelected(long... timeout) {
		new TWWebElementWait(this, timeout).withMessage("Wait Timeout for " + getAliasName() + " to be Selected.")
				.until(TWExpectedConditions.selectedElement());
	}

	@Override
	public void waitForNotSelected(long... timeout) {
		new TWWebElementWait(this, timeout).withMessage("Wait Timeout for " + getAliasName() + " to be Selected.")
				.until(TWExpectedConditions.notselectedElement());
	}

	/**
	 * The class test itself is done by TWExpectedConditions.clsssContains; this method only adds
	 * the timeout and the message.
	 */
	@Override
	public void waitForClassContains(String value, long... timeout) {
		new TWWebElementWait(this, timeout)
				.withMessage("Wait Timeout for " + getAliasName() + " for class contains " + value + ".")
				.until(TWExpectedConditions.clsssContains(value));
	}

	@Override
	public void waitForClassNotContains(String value, long... timeout) {
		new TWWebElementWait(this, timeout)
				.withMessage("Wait Timeout for " + getAliasName() + " for class not contains " + value + ".")
				.until(TWExpectedConditions.clsssNotContains(value));
	}

	/**
	 * Each assert method delegates to its matching verify method, which has already written PASS
	 * or FAIL to the Reporter; the assert only adds the throw.
	 */
	@Override
	public void assertPresent() {
		if (!verifyPresent()) {
			throw new AssertionError("Assertion Error");
		}
	}

	@Override
	public void assertNotPresent() {
		if (!verifyNotPresent()) {
			throw new AssertionError("Assertion Error");
		}
	}

	@Override
	public void assertVisible() {
		if (!verifyVisible()) {
			throw new AssertionError("Assertion Error");
		}
	}

	@Override
	public void assertNotVisible() {
		if (!verifyNotVisible()) {
			throw new AssertionError("Assertion Error");
		}
	}

	@Override
	public void assertAttribute(String AttributeName, String Value) {
		if (!verifyAttribute(AttributeName, Value)) {
			throw new AssertionError("Assertion Error");
		}
	}

	@Override
	public void assertNotAttribute(String AttributeName, String Value) {
		if (!verifyNotAttribute(AttributeName, Value)) {
			throw new AssertionError("Assertion Error");
		}
	}

	@Override
	public void assertText(String Value) {
		if (!verifyText(Value)) {
			throw new AssertionError("Assertion Error");
		}
	}

	@Override
	public void assertNotText(String Value) {
		if (!verifyNotText(Value)) {
			throw new AssertionError("Assertion Error");
		}
	}

	@Override
	public void assertSelected() {
		if (!verifySelected()) {
			throw new AssertionError("Assertion Error");
		}
	}

	@Override
	public void assertNotSelected() {
		if (!verifyNotSelected()) {
			throw new AssertionError("Assertion Error");
		}

	}

	@Override
	public void assertEnabled() {
		if (!verifyEnabled()) {
			throw new AssertionError("Assertion Error");
		}
	}

	@Override
	public void assertNotEnabled() {
		if (!verifyNotEnabled()) {
			throw new AssertionError("Assertion Error");
		}
	}

	/**
	 * The wait is called with no timeout, so the wait's default applies. A timeout is only logged,
	 * and the result rests on a fresh isPresent check, so an element that appears late still
	 * passes.
	 */
	@Override
	public boolean verifyPresent() {
		try {
			waitForPresent();
		} catch (Exception e) {
			log.error("Wait Timeout - Present for " + getAliasName() + " " + e.getMessage());
		}
		boolean present = isPresent();
		if (present) {
			Reporter.log("Expected " + getAliasName() + " Should be present. Actual " + getAliasName() + " is Present.",Reporter.MessageType.PASS);
			return true;
		} 
		else {
			Reporter.log("Expected " + getAliasName() + " Should be present. Actual " + getAliasName() + " is Not Present.", Reporter.MessageType.FAIL);
			return false;
		}
	}

	@Override
	public boolean verifyNotPresent() {
		try {
			waitForNotPresent();
		} catch (Exception e) {
			log.error("Wait Timeout - Not Present for " + getAliasName() + " " + e.getMessage());
		}
		boolean notPresent = !isPresent();
		if (notPresent) {
			Reporter.log("Expected " + getAliasName() + " Should not be present. Actual " + getAliasName() + " is not Present.",Reporter.MessageType.PASS);
			return true;
		} 
		else {
			Reporter.log("Expected " + getAliasName() + " Should not be present. Actual " + getAliasName() + " is Present.",Reporter.MessageType.FAIL);
			return false;
		}
	}

	@Override
	public boolean verifyVisible() {
		try {
			waitForVisible();
		} catch (Exception e) {
			log.error("Wait Timeout - visible for " + getAliasName() + " " + e.getMessage());
		}
		// Checking isPresent first means isDisplayed, which would throw AssertionError through
		// execute, is not reached when the element is missing.
		boolean visible = isPresent() && isDisplayed();
		if (visible) {
			Reporter.log("Expected " + getAliasName() + " Should be visible. Actual " + getAliasName() + " is visible.",Reporter.MessageType.PASS);
			return true;
		} 
		else {
			Reporter.log("Expected " + getAliasName() + " Should be visible. Actual " + getAliasName() + " is Not visible.",Reporter.MessageType.FAIL);
			return false;
		}
	}

	@Override
	public boolean verifyNotVisible() {
		try {
			waitForNotVisible();
		} catch (Exception e) {
			log.error("Wait Timeout - Not visible for " + getAliasName() + " " + e.getMessage());
		}
		// An element that is no longer on the page counts as not visible.
		boolean notVisible = !isPresent() || !isDisplayed();
		if (notVisible) {
			Reporter.log("Expected " + getAliasName() + " Should not be visible. Actual " + getAliasName() + " is not visible.",Reporter.MessageType.PASS);
			return true;
		} 
		else {
			Reporter.log("Expected " + getAliasName() + " Should not be visible. Actual " + getAliasName() + " is visible.",Reporter.MessageType.FAIL);
			return false;
		}
	}

	@Override
	public boolean verifyAttribute(String AttributeName, String Value) {
		try {
			waitForAttribute(AttributeName, Value);
		} catch (Exception e) {
			log.error("Wait Timeout - attribute for " + getAliasName() + " " + e.getMessage());
		}
		String attributeValue = getAttribute(AttributeName);
		// Passes on a substring match, not on equality: for example, the value "btn active" passes
		// a check for "active". A missing attribute (null) fails.
		boolean correct = attributeValue != null && attributeValue.contains(Value);
		if (correct) {
			Reporter.log("Expected " + AttributeName + " attribute of " + getAliasName() + " should be " + Value + ". Actual " + AttributeName + " is " + attributeValue,Reporter.MessageType.PASS);
			return true;
		} 
		else {
			Reporter.log("Expected " + AttributeName + " attribute of " + getAliasName() + " should be " + Value + ". Actual " + AttributeName + " is " + attributeValue,Reporter.MessageType.FAIL);
			return false;
		}
	}

	@Override
	public boolean verifyNotAttribute(String AttributeName, String Value) {
		try {
			waitForNotAttribute(AttributeName, Value);
		} catch (Exception e) {
			log.error("Wait Timeout - Not attribute for " + getAliasName() + " " + e.getMessage());
		}
		String attributeValue = getAttribute(AttributeName);
		// Passes only when Value appears nowhere in the attribute, not merely when the value
		// differs. A missing attribute passes.
		boolean correct = attributeValue == null || !attributeValue.contains(Value);
		if (correct) {
			Reporter.log("Expected " + AttributeName + " attribute of " + getAliasName() + " should not be " + Value + ". Actual " + AttributeName + " is " + attributeValue,Reporter.MessageType.PASS);
			return true;
		} 
		else {
			Reporter.log("Expected " + AttributeName + " attribute of " + getAliasName() + " should not be " + Value + ". Actual " + AttributeName + " is " + attributeValue, Reporter.MessageType.FAIL);
			return false;
		}
	}

	/**
	 * A presence timeout is also reported as FAIL here, yet the text check still goes on and may
	 * report PASS afterwards.
	 */
	@Override
	public boolean verifyText(String Value) {
		try {
			waitForPresent();
		} 
		catch (Exception e) {
			Reporter.log("Expected " + getAliasName() + " should be present. Actual " + getAliasName() + " is not present.",Reporter.MessageType.FAIL);
			log.error("Wait Timeout - Text for " + getAliasName() + " " + e.getMessage());
		}
		// Both sides are trimmed and then compared with contains, so an expected "Save" passes
		// against an actual " Save all ".
		String text = getText().trim();
		if (text.contains(Value.trim())) {
			Reporter.log("Expected " + getAliasName() + " should contains '" + Value + "'. Actual " + getAliasName() + " is '" +text +"'.",Reporter.MessageType.PASS);
			return true;
		} 
		else {
			Reporter.log("Expected " + getAliasName() + " should contains '" + Value + "'. Actual " + getAliasName() + " is '" +text +"'.",Reporter.MessageType.FAIL);
			return false;
		}
	}

	@Override
	public boolean verifyNotText(String Value) {
		try {
			waitForNotText(Value);
		} catch (Exception e) {
			log.error("Wait Timeout - Not text for " + getAliasName() + " " + e.getMessage());
		}
		// The text is not trimmed here, unlike in verifyText.
		String text = getText();
		if (!text.contains(Value)) {
			Reporter.log("Expected " + getAliasName() + " should not contains '" + Value + "'. Actual " + getAliasName() + " not contains '" +text +"'.",Reporter.MessageType.PASS);
			return true;
		} 
		else {
			Reporter.log("Expected " + getAliasName() + " should not contains '" + Value + "'. Actual " + getAliasName() + " contains '" +text +"'.",Reporter.MessageType.FAIL);
			return false;
		}
	}

	@Override
	public boolean verifySelected() {
		try {
			waitForSelected();
		} catch (Exception e) {
			log.error("Wait Timeout - Selected for " + getAliasName() + " " + e.getMessage());
		}
		// isSelected goes through execute, so a missing element ends in AssertionError rather than
		// false; the same holds for verifyEnabled and the text checks.
		boolean selected = isSelected();
		if (selected) {
			Reporter.log("Expected " + getAliasName() + " should be Selected. Actual " + getAliasName() + " is Selected",Reporter.MessageType.PASS);
			return true;
		} 
		else {
			Reporter.log("Expected " + getAliasName() + " should Selected. Actual " + getAliasName() + " is not Selected",Reporter.MessageType.FAIL);
			return false;
		}
	}

	@Override
	public boolean verifyNotSelected() {
		try {
			waitForNotSelected();
		} catch (Exception e) {
			log.error("Wait Timeout - Not Selected for " + getAliasName() + " " + e.getMessage());
		}
		boolean selected = isSelected();
		if (!selected) {
			Reporter.log("Expected " + getAliasName() + " should Not Selected. Actual " + getAliasName() + " is Not Selected",Reporter.MessageType.PASS);
			return true;
		} 
		else {
			Reporter.log("Expected " + getAliasName() + " should Not Selected. Actual " + getAliasName() + " is Selected",Reporter.MessageType.FAIL);
			return false;
		}
	}

	@Override
	public boolean verifyEnabled() {
		try {
			waitForEnable();
		} catch (Exception e) {
			log.error("Wait Timeout - Enabled for " + getAliasName() + " " + e.getMessage());
		}
		boolean enabled = isEnabled();
		if (enabled) {
			Reporter.log("Expected " + getAliasName() + " should be Enabled. Actual " + getAliasName() + " is Enabled",Reporter.MessageType.PASS);
			return true;
		} 
		else {
			Reporter.log("Expected " + getAliasName() + " should be Enabled. Actual " + getAliasName() + " is not Enabled",Reporter.MessageType.FAIL);
			return false;
		}
	}

	@Override
	public boolean verifyNotEnabled() {
		try {
			waitForDisable();
		} catch (Exception e) {
			log.error("Wait Timeout - Not Enabled for " + getAliasName() + " " + e.getMessage());
		}
		boolean enabled = isEnabled();
		if (!enabled) {
			Reporter.log("Expected " + getAliasName() + " should not Enabled. Actual " + getAliasName() + " is not Enabled",Reporter.MessageType.PASS);
			return true;
		} 
		else {
			Reporter.log("Expected " + getAliasName() + " should not Enabled. Actual " + getAliasName() + " is Enabled",Reporter.MessageType.FAIL);
			return false;
		}
	}

	/**
	 * Runs one findElements inside this element, then builds a wrapper for each match with that
	 * match's id set and cachable on, so each wrapper stays on its own match. Aliases get a suffix
	 * that starts at 1: with the alias "row" and three matches, they are "row1", "row2" and
	 * "row3". With an empty alias, the locator takes the place of "row". No matches give an empty
	 * list.
	 */
	@Override
	public List<TWWebElement> findelements(String locator, String name) {
		List<WebElement> elements = findElements(LocatorUtility.getBy(locator));
		List<TWWebElement> components = new ArrayList<>();

		if (!elements.isEmpty() && null != elements) {
			int i = 1;
			for (WebElement element : elements) {
				TWRemoteWebElement twelement = new TWRemoteWebElement(this, locator, name);
				String id = ((RemoteWebElement) element).getId();
				twelement.setId(id);
				twelement.cachable = true;
				twelement.setAliasName(twelement.getAliasName() + i);
				i++;
				components.add(twelement);
			}
		}
		return components;
	}

	/**
	 * Works like the string form, but builds each item through the constructor of t's class that
	 * takes (TWRemoteWebElement, String, String), copying t's locator and alias. When reflection
	 * fails for a match, its stack trace is printed and that match is skipped, so the list can be
	 * shorter than the match count; the number suffix advances only for items that are added.
	 */
	@Override
	public <T extends TWComponent> List<T> findelements(T t) {
		List<WebElement> elements = findElements(LocatorUtility.getBy(t.getLocator()));
		List<T> components = new ArrayList<>();

		if (!elements.isEmpty() && null != elements) {
			int i = 1;
			for (WebElement element : elements) {
				try {
					Constructor<?> con = t.getClass()
							.getDeclaredConstructor(TWRemoteWebElement.class, String.class, String.class);
					// Allows a private constructor to be called as well.
					con.setAccessible(true);
					T twelement = (T) con.newInstance(this, t.getLocator(), t.getAliasName());

					String id = ((RemoteWebElement) element).getId();
					twelement.setId(id);
					twelement.cachable = true;
					twelement.setAliasName(twelement.getAliasName() + i);
					i++;
					components.add(twelement);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		return components;
	}


	/**
	 * The Actions chain is built on the driver TestBase currently holds, the same one loadElement
	 * reads.
	 */
	@Override
	public void rightClick() {


		Actions action = new Actions(TestBase.getDriver());

		action.contextClick(this).perform();
	}


	/**
	 * Returns the locator as it was given, not the parsed form held in locator.
	 */
	@Override
	public String getLocator() {
		return orgLocator;
	}

	/**
	 * Moves the pointer onto the element and performs no click.
	 */
	public void mouseHover()
	{
		
		Actions action = new Actions(TestBase.getDriver());

		action.moveToElement(this).build().perform();
	}
}
