/*
 * Drives TestBase's driver through switching between two browsers, setup, attaching to a running
 * session from another thread, device and desktop sessions on other server ports, and capability
 * building. All tests change the same shared settings bundle. Priorities fix the order 1 to 4, and
 * each test puts back what it changed so the next one starts from chrome on port 4444. inNewThread
 * runs a job on a fresh thread and rethrows its failure on the calling thread, so a failed
 * assertion in that thread fails the test.
 */
package com.brisarix.webdriver;

import static org.testng.Assert.*;

import com.brisarix.automation.property.PropertyManager;

import java.io.File;
import java.nio.file.Files;

import com.google.gson.JsonObject;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.testng.annotations.Test;

/**
 * Jobs 1 to 5: sessions on the WebDriver server of the settings (stubs/hosts.sh).
 */
public class BrowserSessionTest {
	/**
	 * The same shared bundle that TestBase reads, so changes here steer the driver.
	 */
	PropertiesConfiguration settings = PropertyManager.getResourceBundle();

	static void inNewThread(Runnable job) throws Throwable {
		// The array lets the lambda store the failure; join() comes before reading it, which also
		// makes the store visible here.
		Throwable[] failure = new Throwable[1];
		Thread thread = new Thread(() -> {
			try {
				job.run();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		thread.start();
		thread.join();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	static String title(String title) {
		// A data: URL sets the title without any server, and the title the browser then reports is
		// returned.
		TestBase.getDriver().get("data:text/html,<title>" + title + "</title>");
		return TestBase.getDriver().getTitle();
	}

	@Test(priority = 1)
	public void firstSessionIsMaximizedAndSecondBrowserSwitches() {
		TWWebDriver first = TestBase.getDriver();
		// The first session is expected to be maximized to 1920 pixels wide.
		assertEquals(first.manage().window().getSize().getWidth(), 1920);
		// Chooses the browser used for the second session.
		settings.setProperty("browser1", "chrome");
		TestBase.switchToSecondBrowser();
		assertNotSame(TestBase.getDriver(), first);
		assertEquals(title("Second"), "Second");
		TestBase.switchToFirstBrowser();
		assertSame(TestBase.getDriver(), first);
		assertEquals(title("First"), "First");
		TestBase.switchToSecondBrowser();
		RemoteWebDriver second = (RemoteWebDriver) TestBase.getDriver();
		// tearDown is expected to end both sessions, leaving both session ids null.
		TestBase.tearDown();
		assertNull(second.getSessionId());
		assertNull(((RemoteWebDriver) first).getSessionId());
		// Switches back and clears browser1 so later tests start from the first browser again.
		TestBase.switchToFirstBrowser();
		settings.setProperty("browser1", "");
	}

	@Test(priority = 2)
	public void setupBrowserReplacesDriverAndLiveDriverAttaches() throws Throwable {
		TestBase.setupBrowser();
		assertEquals(title("Running"), "Running");
		String sessionId = ((RemoteWebDriver) TestBase.getDriver()).getSessionId().toString();
		// In a new thread, with the session id set, getDriver is expected to attach as
		// livewebdriver; the title "Attached" seen afterwards from this thread proves both drive
		// one session.
		inNewThread(() -> {
			settings.setProperty("webdriver.session.id", sessionId);
			assertTrue(TestBase.getDriver() instanceof livewebdriver);
			assertEquals(TestBase.getDriver().getTitle(), "Running");
			assertEquals(title("Attached"), "Attached");
			// Cleared before the job ends so that later driver requests do not attach to this
			// session.
			settings.setProperty("webdriver.session.id", "");
		});
		assertEquals(TestBase.getDriver().getTitle(), "Attached");
		TestBase.tearDown();
	}

	@Test(priority = 3)
	public void deviceAndDesktopSessionsRunOnTheirServers() throws Throwable {
		// Each device runs in its own thread so its session is separate from this thread's. winium
		// uses port 9999, the others 4444.
		for (String browser : new String[] { "android", "iphone", "winium" }) {
			settings.setProperty("browser", browser);
			// The capability key starts with the browser name plus "driver", for example
			// "androiddriver.capability.browserName".
			settings.setProperty(browser + "driver.capability.browserName", "chrome");
			settings.setProperty("webdriver.server.port", browser.equals("winium") ? "9999" : "4444");
			inNewThread(() -> {
				assertEquals(title(browser), browser);
				TestBase.tearDown();
			});
		}
		settings.setProperty("browser", "chrome");
		settings.setProperty("webdriver.server.port", "4444");
	}

	@Test(priority = 4)
	public void capabilitiesOfEveryBrowser() throws Exception {
		// A one-byte file is enough to count as one extension in the Chrome options.
		Files.write(new File("target/sample.crx").toPath(), new byte[] { 1 });
		settings.setProperty("chromedriver.extensions.sample", "target/sample.crx");
		settings.setProperty("chromedriver.preferences.download.default_directory", "/tmp");
		settings.setProperty("chromedriver.capability.pageLoadStrategy", "eager");
		DesiredCapabilities chrome = TestBase.getDesiredCapability("chrome");
		// The Chrome options are read back as JSON to check the preferences and extensions.
		JsonObject options = ((ChromeOptions) chrome.getCapability("chromeOptions")).toJson().getAsJsonObject();
		assertEquals(options.getAsJsonObject("prefs").get("download.default_directory").getAsString(), "/tmp");
		assertEquals(options.getAsJsonArray("extensions").size(), 1);
		assertEquals(chrome.getCapability("pageLoadStrategy"), "eager");
		assertTrue(chrome.is("takesScreenshot"));
		assertEquals(TestBase.getDesiredCapability("ie").getBrowserName(), "internet explorer");
		assertEquals(TestBase.getDesiredCapability("safari").getBrowserName(), "safari");
		assertEquals(TestBase.getDesiredCapability("edge").getBrowserName(), "MicrosoftEdge");
		assertEquals(TestBase.getDesiredCapability("headless").getBrowserName(), "phantomjs");
		settings.setProperty("androiddriver.capability.app", "app.apk");
		// A relative app path is expected to be turned into an absolute one.
		assertEquals(TestBase.getDesiredCapability("android").getCapability("app"), new File("app.apk").getAbsolutePath());

		// Writes a Firefox profile list under HOME with a profile "test" in a relative folder, so
		// the named profile can be found.
		File profiles = new File(System.getenv("HOME"), ".mozilla/firefox");
		new File(profiles, "test").mkdirs();
		Files.write(new File(profiles, "profiles.ini").toPath(), "[Profile0]\nName=test\nIsRelative=1\nPath=test\n".getBytes());
		settings.setProperty("firefoxdriver.firefoxProfile", "test");
		settings.setProperty("firefoxdriver.preference.browser.startup.homepage", "about:blank");
		DesiredCapabilities firefox = TestBase.getDesiredCapability("firefox");
		assertEquals(((FirefoxProfile) firefox.getCapability("firefox_profile")).getStringPreference("browser.startup.homepage", ""),
				"about:blank");
	}
}
