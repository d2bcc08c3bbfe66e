/*
 * Configures a Selenium FluentWait on a TWRemoteWebElement. The timeout comes from the optional
 * vararg or, failing that, from the settings, and lookup and staleness errors are ignored while
 * the condition is retried.
 */
package com.brisarix.webelement;

import com.brisarix.automation.property.PropertyManager;

import java.util.concurrent.TimeUnit;

import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.support.ui.FluentWait;

/**
 * The element twin of TWWebdriverWait: the first vararg is the timeout in milliseconds, else
 * default_wait_timeout; polling is every 1000 ms.
 */
public class TWWebElementWait extends FluentWait<TWRemoteWebElement> {

	public TWWebElementWait(final TWRemoteWebElement element, long... timeOutInMiliSeconds) {
		super(element);
		// The timeout must be set here in the constructor, because the wait is ready to use as
		// soon as it is built.
		withTimeout(getTimeout(timeOutInMiliSeconds), TimeUnit.MILLISECONDS);
		pollingEvery(1000, TimeUnit.MILLISECONDS);
		// Ignoring these exceptions means that a missing or replaced element causes a retry, not a
		// failure, until the timeout runs out.
		ignoring(NoSuchElementException.class, StaleElementReferenceException.class);
	}

	/**
	 * For example, no vararg, or a first value of 0 or less, falls back to default_wait_timeout; a
	 * value of 5000 waits up to five seconds.
	 */
	private static long getTimeout(long... timeout) {
		if (timeout != null && timeout.length >= 1 && timeout[0] > 0) {
			return timeout[0];
		}
		return PropertyManager.getResourceBundle().getLong("default_wait_timeout");
	}
}
