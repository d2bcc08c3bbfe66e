/*
 * Serves test pages on a loopback port and drives them through TestBase's driver, checking page
 * objects, element and driver commands, waits, alerts, file waits, HTTP response codes, broken
 * links and report lines. serve() starts the server and sets a 3000 ms default wait and
 * screenshots on failure; stop() ends the driver and the server even when tests fail. The page
 * scripts change state 1.5 seconds after load, so tests that wait on them reload the page first to
 * restart the timer. lines() reads the current test's report lines, which several tests inspect by
 * position or text.
 */
package com.brisarix.webdriver;

import static org.testng.Assert.*;

import com.brisarix.annotation.FindBy;
import com.brisarix.automation.property.PropertyManager;
import com.brisarix.utility.Reporter;
import com.brisarix.webelement.TWComponent;
import com.brisarix.webelement.TWRemoteWebElement;
import com.brisarix.webelement.TWWebElement;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.TimeoutException;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Jobs 6 to 11: page objects, element and driver commands and checks, HTTP checks and report
 * lines, on pages served on loopback.
 */
public class PageTest {
	/**
	 * Set once the server has picked its port, and used by the page classes to build their URLs.
	 */
	static String base;
	/**
	 * Appended only by openPage, so it records the order in which pages were opened.
	 */
	static List<String> opened = new ArrayList<String>();
	static HttpServer server;
	/**
	 * The script fakes a busy jQuery and pending Angular requests, then clears both and sets the
	 * title to "Done" after 1.5 s. The four links give one 200, one 404, a mail link that is not
	 * requested, and a https link to port 1 where nothing answers.
	 */
	static final String PAGE = "<html><head><title>Form Page</title><script>"
			+ "window.jQuery={active:1}; window.pending=[1]; setTimeout(function(){jQuery.active=0; pending=[]; document.title='Done'}, 1500);"
			+ "window.angular={element:function(){return {injector:function(){return {get:function(){return {pendingRequests:pending}}}}}}};"
			+ "</script></head><body><form id='login'><input id='user' class='field wide'><input type='checkbox' id='remember' checked>"
			+ "<button type='button' id='go' onclick=\"out.textContent='Hello '+user.value\">Go</button><button id='off' disabled>Off</button></form>"
			+ "<div id='out'></div><div id='hidden' style='display:none'>secret</div>"
			+ "<ul id='list'><li class='row'><b>a</b></li><li class='row'><b>b</b></li></ul>"
			+ "<div id='menu' oncontextmenu=\"this.textContent='right';return false\" onmouseover=\"this.title='hovered'\">menu</div>"
			+ "<button id='confirm' onclick=\"out.textContent=confirm('Sure?')\">confirm</button>"
			+ "<a href='/home'>home</a><a href='/missing'>broken</a><a href='mailto:x@y'>mail</a><a href='https://127.0.0.1:1/secure'>secure</a></body></html>";
	/**
	 * After 1.5 s #gone is removed and #late appears with title "t".
	 */
	static final String LATE = "<div id='gone'>gone</div><script>setTimeout(function(){document.getElementById('gone').remove();"
			+ " document.body.insertAdjacentHTML('beforeend', \"<div id='late' title='t'>late</div>\")}, 1500)</script>";

	/**
	 * openPage loads "/home" and records "home".
	 */
	public static class HomePage extends TWWebdriverBaseTestPage<TWWebdriverTestPage> {
		protected void openPage(Object... args) {
			TestBase.getDriver().get(base + "/home");
			opened.add("home");
		}
	}

	/**
	 * The type argument names HomePage as the parent page; the test expects navigating here to
	 * open "home" first, then "page".
	 */
	public static class FormPage extends TWWebdriverBaseTestPage<HomePage> {
		/**
		 * Fields marked FindBy are expected to be usable once the page has been navigated to,
		 * including those inside a component.
		 */
		@FindBy(name = "User", locator = "id=user")
		TWWebElement user;
		@FindBy(name = "Login", locator = "id=login")
		LoginForm form;

		protected void openPage(Object... args) {
			TestBase.getDriver().get(base + "/page");
			opened.add("page");
		}
	}

	/**
	 * Three constructors: the public one serves as a template for the findelements calls; the
	 * parent one is for lookups inside an element; the one-argument one fixes the name "Row".
	 */
	public static class LoginForm extends TWComponent {
		@FindBy(name = "Go", locator = "css=#go")
		TWWebElement go;

		public LoginForm(String locator, String name) {
			super(locator, name);
		}

		LoginForm(TWRemoteWebElement parent, String locator, String name) {
			super(parent, locator, name);
		}

		LoginForm(String locator) {
			super(locator, "Row");
		}
	}

	@BeforeClass
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// "/page" and "/late" get their markup and every other path gets the Home title;
		// "/missing" gets the same body but with a 404 status.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = (path.equals("/page") ? PAGE : path.equals("/late") ? LATE : "<title>Home</title>").getBytes();
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// A 3000 ms default wait keeps failing waits short; the screenshot setting makes FAIL
		// lines carry a screenshot link.
		PropertyManager.getResourceBundle().setProperty("default_wait_timeout", "3000");
		PropertyManager.getResourceBundle().setProperty("screenshotOnFailure", "true");
	}

	@AfterClass(alwaysRun = true)
	public void stop() {
		// alwaysRun ends the driver and the server even after failures.
		TestBase.tearDown();
		server.stop(0);
	}

	static List<String> lines() {
		return Reporter.getOutput(Reporter.getCurrentTestResult());
	}

	@Test
	public void pageObjectOpensParentFirstAndFillsItsFields() {
		FormPage page = new FormPage();
		page.navigateToPage();
		// Only this test triggers openPage, so the list holds exactly the parent page first, then
		// this page.
		assertEquals(opened, java.util.Arrays.asList("home", "page"));
		page.user.sendKeys("Ann");
		page.form.go.click();
		assertEquals(page.findelement("id=out", "Out").getText(), "Hello Ann");
		assertEquals(page.findelements("css=li.row", "Row").size(), 2);
	}

	@Test
	public void elementCommandsListsAndMouse() {
		// Looked up before the page loads; the later "Hello Bob" check expects it to find the
		// element when used.
		TWWebElement out = TestBase.getDriver().findelement("id=out", "Out");
		TestBase.getDriver().get(base + "/page");
		TWWebElement list = TestBase.getDriver().findelement("id=list", "List");
		List<TWWebElement> rows = list.findelements("css=li.row", "Row");
		// Aliases of list items get their 1-based position appended, so the second row is "Row2".
		assertEquals(rows.get(1).getAliasName(), "Row2");
		assertEquals(rows.get(1).getText(), "b");
		// A single lookup within the list returns the first bold element, "a".
		assertEquals(list.findelement("tagname=b", "Bold").getText(), "a");
		// The template component is copied for each match, so each row comes back as a LoginForm.
		List<LoginForm> rowComponents = list.findelements(new LoginForm("css=li.row", "Row"));
		assertEquals(rowComponents.get(1).getText(), "b");
		assertEquals(TestBase.getDriver().findelements("css=li.row", new LoginForm("css=li.row")).get(1).getText(), "b");
		assertEquals(TestBase.getDriver().findelements("css=li.row", "Row").size(), 2);
		TestBase.getDriver().findelement("id=user", "User").sendKeys("Bob");
		TestBase.getDriver().findelement("id=go", "Go").click();
		assertEquals(out.getText(), "Hello Bob");
		TWWebElement menu = TestBase.getDriver().findelement("id=menu", "Menu");
		menu.highlight();
		// Hovering fires onmouseover, which sets the title; the right click fires oncontextmenu,
		// which sets the text.
		menu.mouseHover();
		assertEquals(menu.getAttribute("title"), "hovered");
		menu.rightClick();
		assertEquals(menu.getText(), "right");
	}

	@Test
	public void elementChecksReportAndWait() {
		TestBase.getDriver().get(base + "/page");
		TWWebElement user = TestBase.getDriver().findelement("id=user", "User");
		user.assertPresent();
		user.assertVisible();
		// Passes although the class is "field wide", so the attribute check matches on
		// containment.
		user.assertAttribute("class", "wide");
		user.assertNotAttribute("class", "narrow");
		user.assertEnabled();
		TestBase.getDriver().findelement("id=off", "Off").assertNotEnabled();
		TestBase.getDriver().findelement("id=remember", "Remember").assertSelected();
		user.assertNotSelected();
		TestBase.getDriver().findelement("id=hidden", "Hidden").assertNotVisible();
		TestBase.getDriver().findelement("id=nothing", "Nothing").assertNotPresent();
		TWWebElement menu = TestBase.getDriver().findelement("id=menu", "Menu");
		menu.assertText("menu");
		menu.assertNotText("right");
		user.waitForClassContains("field");
		user.waitForClassNotContains("narrow");
		assertFalse(menu.verifyText("other"));
		// A failed verify returns false and adds a FAIL line rather than throwing.
		assertTrue(lines().get(lines().size() - 1).contains("FAIL </font> Expected Menu should contains 'other'"));
		// A wait that runs out after 1000 ms throws a TimeoutException that reports the actual
		// text.
		TimeoutException timeout = expectThrows(TimeoutException.class, () -> menu.waitForText("other", 1000));
		assertTrue(timeout.getMessage().contains("Wait Timeout for text of Menu to be 'other'. Actual Text is : menu"));
		// Clicking a missing element throws an AssertionError and adds a FAIL line with a
		// screenshot link.
		assertThrows(AssertionError.class, () -> TestBase.getDriver().findelement("id=nothing", "Nothing").click());
		assertTrue(lines().get(lines().size() - 1).contains("Element Nothing is not Present on Screen"));
		assertTrue(lines().get(lines().size() - 1).contains("[View ScreenShot]"));
	}

	@Test
	public void waitsOutLateAndRemovedElements() {
		TWWebDriver driver = TestBase.getDriver();
		driver.get(base + "/late");
		// Each load restarts the 1.5 s timer, so the page is reloaded before each wait of up to
		// 5000 ms.
		driver.findelement("id=late", "Late").waitForText("late", 5000);
		driver.get(base + "/late");
		driver.findelement("id=late", "Late").waitForAttribute("title", "t", 5000);
		driver.get(base + "/late");
		// Once the plain wait sees #late, #gone has already been removed, so the checks below pass
		// at once.
		new TWWebdriverWait((TWRemoteWebDriver) driver, 5000).until(d -> d.findElement(By.id("late")));
		driver.findelement("id=gone", "Gone").waitForNotVisible(1000);
		assertTrue(driver.findelement("id=gone", "Gone").verifyNotVisible());
		driver.findelement("id=late", "Late").waitForNotAttribute("data-state", "x", 1000);
		assertTrue(driver.findelement("id=late", "Late").verifyNotAttribute("data-state", "x"));
	}

	@Test
	public void driverChecksAlertsWaitsAndFiles() throws Exception {
		TWWebDriver driver = TestBase.getDriver();
		driver.get(base + "/page");
		driver.assertURL(base + "/page");
		driver.assertNotURL(base + "/home");
		driver.waitForURL(base + "/page");
		driver.waitForNotURL(base + "/home");
		// "Form" matches the title "Form Page", so title checks match on part of the title.
		driver.assertTitle("Form");
		driver.assertNotTitle("Home");
		// The wait returns once jQuery.active is 0; the script clears it in the same callback that
		// sets the title to "Done".
		driver.waitForJQueryComplete();
		assertEquals(driver.getTitle(), "Done");
		// Reloaded so the Angular wait has pending requests to wait out again.
		driver.get(base + "/page");
		driver.waitForAngularComplete();
		assertEquals(driver.getTitle(), "Done");
		driver.waitForTitle("Done");
		driver.waitForNotTitle("Form");
		driver.findelement("id=confirm", "Confirm").click();
		assertEquals(driver.getAlertText(), "Sure?");
		// The page shows confirm()'s return value, so accepting the second dialog leaves "true".
		driver.rejectAlert();
		driver.findelement("id=confirm", "Confirm").click();
		driver.acceptAlert();
		assertEquals(driver.findelement("id=out", "Out").getText(), "true");
		assertTrue(driver.captureScreenShot().length() > 0);
		File dir = Files.createTempDirectory("downloads").toFile();
		// The file exists before the waits start, so both return at once; the pattern uses "*" as
		// a wildcard.
		Files.write(new File(dir, "report_1.pdf").toPath(), new byte[1]);
		driver.waitForFileToPresent(dir.getPath(), "report_1.pdf", 2000);
		driver.waitForFilePatternToPresent(dir.getPath(), "report_*.pdf", 2000);
		// A file that never appears ends the wait after 1000 ms with a TimeoutException.
		TimeoutException timeout = expectThrows(TimeoutException.class, () -> driver.waitForFileToPresent(dir.getPath(), "other.pdf", 1000));
		assertTrue(timeout.getMessage().contains("Wait Timeout for  file other.pdf to be present in directory"));
		assertFalse(driver.verifyURL(base + "/other"));
	}

	@Test
	public void responseCodesAndBrokenLinks() {
		TWWebDriver driver = TestBase.getDriver();
		assertEquals(driver.getResponseCode(base + "/missing"), 404);
		driver.verifyResponseCode(base + "/home", 200);
		driver.get(base + "/home");
		// Without a URL, the page currently loaded is checked.
		driver.verifyResponseCode(200);
		assertThrows(AssertionError.class, () -> driver.verifyResponseCode(base + "/missing", 200));
		// Each link on the page is requested and reported. The mail link is only logged as INFO,
		// and the unreachable https link is reported with code 0.
		driver.verifyBrokenLinks(base + "/page");
		String report = String.join("\n", lines());
		assertTrue(report.contains("INFO </font> No of Links Verified : 4"));
		assertTrue(report.contains("PASS </font> Link is correct : " + base + "/home. Response Code : 200"));
		assertTrue(report.contains("FAIL </font> Broken Links : " + base + "/missing. Response Code : 404"));
		assertTrue(report.contains("INFO </font> Not able to get Link : mailto:x@y"));
		assertTrue(report.contains("FAIL </font> Broken Links : https://127.0.0.1:1/secure. Response Code : 0"));
	}

	@Test
	public void reportLinesScreenshotsAndConditionChecks() throws Exception {
		// Clears screenshots left by earlier tests.
		FileUtils.deleteDirectory(new File("test-output/img"));
		TestBase.getDriver().get(base + "/home");
		// verifyTrue returns its condition and logs PASS or FAIL; verifyFalse on true logs FAIL
		// with a screenshot and returns false.
		assertTrue(TestBase.verifyTrue(true, "went well", "went wrong"));
		assertFalse(TestBase.verifyFalse(true, "went well", "went wrong"));
		TestBase.assertFalse(false, "nothing wrong", "wrong");
		assertThrows(AssertionError.class, () -> TestBase.assertTrue(false, "fine", "not fine"));
		Reporter.log("a note", Reporter.MessageType.INFO);
		Reporter.logWithScreenShot("page now");
		Reporter.logEntirePageScreenShot("whole screen", Reporter.MessageType.PASS);
		List<String> lines = lines();
		assertEquals(lines.get(0), "<font color='green'>PASS </font> went well<br>");
		assertTrue(lines.get(1).startsWith("<font color='red'>FAIL </font> went wrong<a href=../img/PageTest_reportLinesScreenshotsAndConditionChecks_"));
		assertEquals(lines.get(4), "<font color='blue'>INFO </font> a note<br>");
		assertTrue(lines.get(6).contains("PASS </font> whole screen<a href=file://"));
		// Two snapshots are expected on the current result.
		assertEquals(Reporter.getAllSnapshots(Reporter.getCurrentTestResult()).size(), 2);
		// The description repeats each report line as its status word followed by its text, one
		// per line.
		assertTrue(Reporter.getDescriptionValue(Reporter.getCurrentTestResult()).startsWith("PASS  went well\nFAIL  went wrong\n"));
	}
}
