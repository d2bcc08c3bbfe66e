/*
 * Creates and hands out per-thread remote drivers for up to two browsers, with hub addresses and
 * browser names read from PropertyManager's resource bundle. The "currentBrowser" property chooses
 * which of the two getDriver returns. On each thread the first driver is built lazily by setup,
 * which either attaches to a given session through livewebdriver or opens a new one. The second
 * driver is built by setupSecondBrowser, but only when "browser1" is set. getDesiredCapability
 * turns a browser name and prefixed property keys into capabilities. The static helpers sleep,
 * switch browsers and report pass or fail to Reporter.
 */
package com.brisarix.webdriver;

import com.brisarix.automation.property.Property;
import com.brisarix.automation.property.PropertyManager;
import com.brisarix.utility.PropertyUtility;
import com.brisarix.utility.Reporter;
import com.brisarix.utility.StringUtility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.firefox.internal.ProfilesIni;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.winium.WiniumDriverCommandExecutor;

public class TestBase {

	static Logger log = Logger.getLogger(TestBase.class.getName());

	/**
	 * Only "First" (in any case) selects the first driver; any other value selects the second. The
	 * first get on a thread runs initialValue, so that call starts a browser session.
	 */
	public static TWWebDriver getDriver() {
		if (PropertyManager.getResourceBundle().getString("currentBrowser").equalsIgnoreCase("First")) {
			return Driver.get();
		} else {
			return SecondDriver.get();
		}
	}

	/**
	 * Each thread gets its own driver, created the first time that thread calls get.
	 */
	private static ThreadLocal<TWWebDriver> Driver = new ThreadLocal<TWWebDriver>() {
		protected TWWebDriver initialValue() {
			TWRemoteWebDriver driver = setup();
			// Only desktop browsers get 60-second page-load and script timeouts and a maximized
			// window; android, iphone and winium skip these steps.
			if(!PropertyManager.getResourceBundle().getString("browser").equalsIgnoreCase("android") && 
					!PropertyManager.getResourceBundle().getString("browser").equalsIgnoreCase("iphone") && 
					!PropertyManager.getResourceBundle().getString("browser").equalsIgnoreCase("winium")) {
				driver.manage().timeouts().pageLoadTimeout(60, TimeUnit.SECONDS);
				driver.manage().timeouts().setScriptTimeout(60, TimeUnit.SECONDS);
				driver.manage().window().maximize(); 
			}
			return driver; 
		}
	};

	/**
	 * The second driver is also per thread, and it is built from the "browser1" settings.
	 */
	private static ThreadLocal<TWWebDriver> SecondDriver = new ThreadLocal<TWWebDriver>() {
		protected TWWebDriver initialValue() {
			// When browser1 is empty, null is returned, and the ThreadLocal stores that null for
			// the thread, so getDriver in Second mode keeps returning null on that thread.
			if(!StringUtility.isNullOrEmpty(PropertyManager.getResourceBundle().getString("browser1"))) {
				TWRemoteWebDriver driver = setupSecondBrowser();
				if(!PropertyManager.getResourceBundle().getString("browser1").equalsIgnoreCase("android") && 
						!PropertyManager.getResourceBundle().getString("browser1").equalsIgnoreCase("iphone")) {
					driver.manage().timeouts().pageLoadTimeout(60, TimeUnit.SECONDS);
					driver.manage().timeouts().setScriptTimeout(60, TimeUnit.SECONDS);
					driver.manage().window().maximize(); 
				}
				return driver; 
			}else {
				return null;
			}
		}
	};

	/**
	 * In First mode this quits the first driver, and also the second when browser1 is set;
	 * otherwise it quits the second driver and then the first. A get on a thread that never built
	 * a driver creates one just to quit it. The quit drivers stay stored in the ThreadLocals.
	 */
	public static void tearDown() {
		if (PropertyManager.getResourceBundle().getString("currentBrowser").equalsIgnoreCase("First")) {
			Driver.get().quit();
			if(!StringUtility.isNullOrEmpty(PropertyManager.getResourceBundle().getString("browser1"))) {
				SecondDriver.get().quit();
			}
		} else {
			SecondDriver.get().quit();
			Driver.get().quit();
		}
	}

	private static TWRemoteWebDriver setup() {
		// The URL is http, then the ip and port properties joined by a colon; every browser except
		// winium also gets the /wd/hub path.
		String hubURL = "http://" + PropertyManager.getResourceBundle().getString("webdriver.server.ip") + ":"
				+ PropertyManager.getResourceBundle().getString("webdriver.server.port");

		if (!PropertyManager.getResourceBundle().getString("browser").equalsIgnoreCase("winium")) {
			hubURL += "/wd/hub";
		}

		log.info("HUB URL : " + hubURL);
		TWRemoteWebDriver driver = null;
		try {
			// A non-empty session id attaches to that session. livewebdriver's two-argument
			// startSession requests no new session.
			if(!StringUtility.isNullOrEmpty(PropertyManager.getResourceBundle().getString("webdriver.session.id"))) {
				// attach to the existing session given in the properties
				livewebdriver livewebdriver = new livewebdriver(new URL(hubURL),
						TestBase.getDesiredCapability(PropertyManager.getResourceBundle().getString("browser")));
				// The id has to be in place before any command is sent, because the two-argument
				// startSession does not create one.
				livewebdriver.setSessionId(PropertyManager.getResourceBundle().getString("webdriver.session.id"));
				livewebdriver.startSession(livewebdriver.getCapabilities(),getDesiredCapability(PropertyManager.getResourceBundle().getString("browser")));
				driver = livewebdriver;
				log.info("Live Webdriver Started");
			}else {
				if (PropertyManager.getResourceBundle().getString("browser").equalsIgnoreCase("winium")) {
					// Winium talks through its own command executor, wrapped around the bare host
					// and port URL.
					driver = new TWRemoteWebDriver(new WiniumDriverCommandExecutor(new URL(hubURL)),getDesiredCapability(PropertyManager.getResourceBundle().getString("browser")));
				} else {
					driver = new TWRemoteWebDriver(new URL(hubURL), getDesiredCapability(PropertyManager.getResourceBundle().getString("browser")));
				}
			}
			return driver;
		} catch (Exception e) {
			// Any failure, such as a malformed URL or a refused session, is logged, printed and
			// rethrown as a RuntimeException, which then escapes from ThreadLocal.get through
			// getDriver.
			log.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private static TWRemoteWebDriver setupSecondBrowser() {
		String hubURL = "";
		
		// The second hub uses its own ip and port when second.webdriver.server.ip is set, and the
		// first hub's otherwise; /wd/hub is always added, since there is no winium case here.
		if(!StringUtility.isNullOrEmpty(PropertyManager.getResourceBundle().getString("second.webdriver.server.ip"))) {
			hubURL = "http://" + PropertyManager.getResourceBundle().getString("second.webdriver.server.ip") + ":"
					+ PropertyManager.getResourceBundle().getString("second.webdriver.server.port") + "/wd/hub";
		}else {
			hubURL = "http://" + PropertyManager.getResourceBundle().getString("webdriver.server.ip") + ":"
					+ PropertyManager.getResourceBundle().getString("webdriver.server.port") + "/wd/hub";
		}

		TWRemoteWebDriver driver = null;
		try {
			driver = new TWRemoteWebDriver(new URL(hubURL), getDesiredCapability(PropertyManager.getResourceBundle().getString("browser1")));
			return driver;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a new first driver, always opening a new session (no session-id attach), and stores
	 * it in this thread's slot. Only MalformedURLException is caught here; other failures
	 * propagate unchanged.
	 */
	public static void setupBrowser() {
		String hubURL = "http://" + PropertyManager.getResourceBundle().getString("webdriver.server.ip") + ":"
				+ PropertyManager.getResourceBundle().getString("webdriver.server.port");

		if (!PropertyManager.getResourceBundle().getString("browser").equalsIgnoreCase("winium")) {
			hubURL += "/wd/hub";
		}
		TWRemoteWebDriver driver = null;
		try {
			driver = new TWRemoteWebDriver(new URL(hubURL),
					getDesiredCapability(PropertyManager.getResourceBundle().getString("browser")));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// Unlike the lazy path, winium is not excluded here, so it also gets timeouts and
		// maximize.
		if(!PropertyManager.getResourceBundle().getString("browser").equalsIgnoreCase("android") && 
				!PropertyManager.getResourceBundle().getString("browser").equalsIgnoreCase("iphone")) {
			driver.manage().timeouts().pageLoadTimeout(60, TimeUnit.SECONDS);
			driver.manage().timeouts().setScriptTimeout(60, TimeUnit.SECONDS);
			driver.manage().window().maximize();
		}
		
		// Once set, getDriver in First mode returns this driver and setup is not run for this
		// thread.
		Driver.set(driver);

	}

	/**
	 * Chooses base capabilities by browser name, ignoring case, and any unmatched name falls
	 * through to the firefox branch; android and winium start from empty capabilities. A null name
	 * throws NullPointerException at the first comparison. Then JavaScript, screenshots, the
	 * prefixed capability properties and the android app path are applied, in that order.
	 */
	public static DesiredCapabilities getDesiredCapability(String browser) {
		DesiredCapabilities d = new DesiredCapabilities();
		Property p = new Property();

		String capability = "";
		if (browser.equalsIgnoreCase("chrome")) {
			d = DesiredCapabilities.chrome();
			capability = "chromedriver.capability.";
			ChromeOptions chromeOptions = new ChromeOptions();			
			String pref = "chromedriver.extensions.";
			// Each chromedriver.extensions.* value is a file path resolved against the working
			// directory (user.dir).
			p = PropertyUtility.getProperties(pref);
			if (p.getSize() > 0) {
				Iterator<String> keys = p.getKeys();
				while (keys.hasNext()) {
					String cap = keys.next();
					// split takes a regex, so the dots in the prefix match any character. A key
					// such as chromedriver.extensions.adblock splits into an empty string and
					// "adblock", and index 1 is the name after the prefix.
					log.info("Addding Chrome Extensions : " + cap.split(pref)[1]);
					File classpathRoot = new File(System.getProperty("user.dir"));
					File app = new File(classpathRoot, PropertyManager.getResourceBundle().getString(cap));
					chromeOptions.addExtensions(app);
				}
			}
			pref = "chromedriver.preferences.";
			p = PropertyUtility.getProperties(pref);
			if (p.getSize() > 0) {
				Iterator<String> keys = p.getKeys();
				HashMap<String, Object> chromePrefs = new HashMap<String, Object>();
				while (keys.hasNext()) {
					String cap = keys.next();
					log.info("Addding Chrome Preferences : " + cap.split(pref)[1]);
					// Preference values are always stored as strings taken from the bundle.
					chromePrefs.put(cap.split(pref)[1], PropertyManager.getResourceBundle().getString(cap));
				}
				// The prefs option is set only when at least one preference key exists.
				chromeOptions.setExperimentalOption("prefs", chromePrefs);
			}
			
			// The options are attached even when they carry no extensions and no prefs.
			d.setCapability("chromeOptions", chromeOptions);
			
		}  else if (browser.equalsIgnoreCase("ie")) {
			d = DesiredCapabilities.internetExplorer();
			capability = "iedriver.capability.";
		} else if (browser.equalsIgnoreCase("safari")) {
			d = DesiredCapabilities.safari();
			capability = "safaridriver.capability.";
		}  else if (browser.equalsIgnoreCase("android")) {
			capability = "androiddriver.capability.";
		} else if (browser.equalsIgnoreCase("iPhone")) {
			d = DesiredCapabilities.iphone();
			capability = "iphonedriver.capability.";
		} else if (browser.equalsIgnoreCase("headless")) {
			d = DesiredCapabilities.phantomjs();
			capability = "headlessdriver.capability.";
		} else if (browser.equalsIgnoreCase("edge")) {
			d = DesiredCapabilities.edge();
			capability = "edgedriver.capability.";
		} else if (browser.equalsIgnoreCase("winium")) {
			capability = "winiumdriver.capability.";
		} else {
			String pref = null;
			d = DesiredCapabilities.firefox();
			capability = "firefoxdriver.capability.";
			// A profile is loaded only when a profile name is configured; its
			// firefoxdriver.preference.* values are applied as string preferences before it is
			// attached.
			if (!StringUtility.isNullOrEmpty(PropertyManager.getResourceBundle().getString("firefoxdriver.firefoxProfile"))) {
				ProfilesIni allProfiles = new ProfilesIni();
				FirefoxProfile profile = allProfiles.getProfile(PropertyManager.getResourceBundle().getString("firefoxdriver.firefoxProfile"));
				pref = "firefoxdriver.preference.";
				p = PropertyUtility.getProperties(pref);
				if (p.getSize() > 0) {
					Iterator<String> keys = p.getKeys();
					while (keys.hasNext()) {
						String cap = keys.next();
						profile.setPreference(cap.split(pref)[1], PropertyManager.getResourceBundle().getString(cap));
					}
				}
				d.setCapability("firefox_profile", profile);
			}
		}

		// Both comparisons ignore case, so "iPhone" is also excluded.
		if (!browser.equalsIgnoreCase("android") && !browser.equalsIgnoreCase("iphone")) {
			d.setJavascriptEnabled(true);
		}

		// Screenshots are requested for every browser.
		d.setCapability("takesScreenshot", true);

		// Every key under the chosen prefix becomes a string capability with the prefix removed,
		// and it overwrites any default of the same name set above.
		p = PropertyUtility.getProperties(capability);
		if (p.getSize() > 0) {
			Iterator<String> keys = p.getKeys();
			while (keys.hasNext()) {
				String cap = keys.next();
				// The androiddriver.capability.app key is skipped here because its value is set
				// below as an absolute path.
				if (cap.endsWith(".app") && cap.startsWith("android"))
					continue;
				d.setCapability(cap.split(capability)[1], PropertyManager.getResourceBundle().getString(cap));
			}
		}
		
		if (browser.equalsIgnoreCase("android")) {
			if(!StringUtility.isNullOrEmpty(PropertyManager.getResourceBundle().getString("androiddriver.capability.app"))) {
				File classpathRoot = new File(System.getProperty("user.dir"));
				File app = new File(classpathRoot, PropertyManager.getResourceBundle().getString("androiddriver.capability.app"));
				// A relative value such as apps/demo.apk becomes that path under the working
				// directory, made absolute.
				d.setCapability("app",app.getAbsolutePath()); 
			}
		}
		return d;
	}

	/**
	 * Sleeps for the given timeout.
	 * 
	 * @param timeout
	 *            Milli seconds
	 */
	public static void pause(long timeout) {
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag, so the sleep may end early while callers can still see
			// the interrupt.
			Thread.currentThread().interrupt();
		}
	}
	/**
	 * getDriver reads currentBrowser on every call, so later calls return the second driver.
	 */
	public static void switchToSecondBrowser() {
		PropertyManager.getResourceBundle().setProperty("currentBrowser","Second");
	}
	/**
	 * Switches getDriver back to the first driver.
	 */
	public static void switchToFirstBrowser() {
		PropertyManager.getResourceBundle().setProperty("currentBrowser","First");
	}

	/**
	 * Prints "test.property.test", the part after the prefix, which is the same split used on the
	 * capability keys.
	 */
	public static void main(String[] args) {
		String test = "chromdriver.capability.test.property.test";
		System.out.println(test.split("chromdriver.capability.")[1]);

	}

	/**
	 * Verifies whether the condition is true.
	 * 
	 * @param condition
	 * @param SuccessMessage
	 * @param FailureMessage
	 * @return false if condition is false, true if condition is true.
	 */
	public static boolean verifyTrue(boolean condition, String SuccessMessage, String FailureMessage) {
		// The result is reported and returned without throwing, so the test continues either way.
		if (condition) {
			Reporter.log(SuccessMessage, Reporter.MessageType.PASS);
			return true;
		} else {
			Reporter.log(FailureMessage, Reporter.MessageType.FAIL);
			return false;
		}
	}

	/**
	 * Verifies whether the condition is false.
	 * 
	 * @param condition
	 * @param SuccessMessage
	 * @param FailureMessage
	 * @return true if condition is false, false if condition is true.
	 */
	public static boolean verifyFalse(boolean condition, String SuccessMessage, String FailureMessage) {
		// Same as verifyTrue with the condition inverted.
		if (!condition) {
			Reporter.log(SuccessMessage, Reporter.MessageType.PASS);
			return true;
		} else {
			Reporter.log(FailureMessage, Reporter.MessageType.FAIL);
			return false;
		}
	}

	/**
	 * Reports failure if condition is false.
	 * 
	 * @param condition
	 * @param SuccessMessage
	 * @param FailureMessage
	 */
	public static void assertTrue(boolean condition, String SuccessMessage, String FailureMessage) {
		if (condition) {
			Reporter.log(SuccessMessage, Reporter.MessageType.PASS);
		} else {
			Reporter.log(FailureMessage, Reporter.MessageType.FAIL);
			// Only Reporter receives the failure message; the thrown error always carries the
			// fixed text.
			throw new AssertionError("Assertion Error");
		}
	}

	/**
	 * Reports failure if condition is true.
	 * 
	 * @param condition
	 * @param SuccessMessage
	 * @param FailureMessage
	 */
	public static void assertFalse(boolean condition, String SuccessMessage, String FailureMessage) {
		// Same as assertTrue with the condition inverted; it throws on true.
		if (!condition) {
			Reporter.log(SuccessMessage, Reporter.MessageType.PASS);
		} else {
			Reporter.log(FailureMessage, Reporter.MessageType.FAIL);
			throw new AssertionError("Assertion Error");
		}
	}

}
