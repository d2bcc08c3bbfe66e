package com.brisarix.webdriver;

import com.brisarix.automation.property.PropertyManager;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.TimeUnit;

import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.support.ui.Clock;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Sleeper;
import org.openqa.selenium.support.ui.SystemClock;

/**
 * Extends FluentWait with a configurable timeout and a fixed polling interval
 *
 */
public class TWWebdriverWait extends FluentWait<TWRemoteWebDriver>{

	/**
	 * Constructor taking only the driver
	 *
	 * @param input
	 */
	public TWWebdriverWait(TWRemoteWebDriver input) {
		super(input);
	}

	/**
	 * Constructor initializing TWWebdriverWait with timeout and clock
	 *
	 * @param driver
	 * @param clock
	 * @param sleeper
	 * @param timeOutInMiliSeconds
	 */
	public TWWebdriverWait(final TWRemoteWebDriver driver, Clock clock, Sleeper sleeper, long timeOutInMiliSeconds, long sleepTimeOut) {
		super(driver, clock, sleeper);
		withTimeout(timeOutInMiliSeconds, TimeUnit.MILLISECONDS);
		pollingEvery(sleepTimeOut, TimeUnit.MILLISECONDS);
		ignore(NoSuchElementException.class, StaleElementReferenceException.class);
	}

	/**
	 * The first vararg is the timeout in milliseconds. Polling is always every 1000 ms. For
	 * example, (driver) waits for default_wait_timeout, and (driver, 5000) waits 5 s.
	 */
	public TWWebdriverWait(final TWRemoteWebDriver driver, long... timeOutInMiliSeconds) {
		this(driver, new SystemClock(), Sleeper.SYSTEM_SLEEPER,
				getTimeout(timeOutInMiliSeconds), getInterval());
	}

	/**
	 * Sets the exceptions to ignore while calling WebDriverWait.
	 *
	 * @param exceptionType
	 *            Throwable that should be ignored
	 *
	 * @return A TWWebdriverWait with the desired behavior.
	 */
	public TWWebdriverWait ignore(Class<? extends RuntimeException>... exceptionType) {
		// ignoreAll returns this wait, so the cast holds.
		return (TWWebdriverWait) ignoreAll(ImmutableList.<Class<? extends Throwable>>copyOf(exceptionType));
	}

	@Override
	public TWWebdriverWait withMessage(final String message) {
		return (TWWebdriverWait) super.withMessage(message);
	}

	/**
	 * A null, empty, zero or negative argument falls back to the default_wait_timeout property.
	 */
	private static long getTimeout(long... timeout) {
		if (timeout != null && timeout.length >= 1 && timeout[0] > 0) {
			return timeout[0];
		} else {
			return getTimeout();
		}
	}

	private static long getTimeout() {
		return PropertyManager.getResourceBundle().getLong("default_wait_timeout");
	}

	private static long getInterval() {
		return 1000;
	}

}
