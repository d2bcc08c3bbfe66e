/*
 * Sets two settings, runs the nested Sample class through SuiteRun, and checks what the listener
 * did during that run. Each Sample method covers one case: a plain pass, a FAIL line without a
 * screenshot, thrown errors with and without a message, a FAIL line with a screenshot link, and a
 * skip. The outer test sorts the results by status and method name, then checks the counters the
 * listener wrote into the settings, the report lines that replace thrown errors, the documentation
 * link in the descriptions, and the browser setting after the run.
 */
package com.brisarix.listener;

import static org.testng.Assert.*;

import com.brisarix.SuiteRun;
import com.brisarix.automation.property.PropertyManager;
import com.brisarix.utility.Reporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.testng.ITestResult;
import org.testng.SkipException;
import org.testng.TestListenerAdapter;
import org.testng.annotations.Test;

/** TestNGListener's rules in a real TestNG run. */
public class TestNGListenerTest {
	// Not public, so TestNG does not run it as a nested class of this one.
	static class Sample {
		@Test
		public void passes() {
		}

		/**
		 * Expected to end as passed: a FAIL line without a screenshot link does not fail the test.
		 */
		@Test
		public void failsWithoutScreenshot() {
			Reporter.log("checked without a screenshot", Reporter.MessageType.FAIL);
		}

		@Test
		public void throwsError() {
			throw new AssertionError("expected 1 but found 2");
		}

		@Test
		public void throwsWithoutMessage() {
			throw new AssertionError();
		}

		@Test
		public void failsWithScreenshot() {
			// The "[View ScreenShot]" link in a FAIL line is what turns this otherwise passing
			// method into a failure.
			org.testng.Reporter.log("<font color='red'>FAIL </font> shown wrong<a href=../img/x.jpg>[View ScreenShot]</a><br>");
		}

		@Test
		public void skips() {
			throw new SkipException("not now");
		}
	}

	@Test
	public void listenerCountsReportsAndTurnsScreenshotFailures() {
		Configuration settings = PropertyManager.getResourceBundle();
		settings.setProperty("report.javadoc.link", "true");
		settings.setProperty("currentBrowser", "Second");

		TestListenerAdapter results = SuiteRun.run(Sample.class);

		// Keys start with the status, so a name that appears under both statuses stays as two
		// entries.
		Map<String, ITestResult> byName = new HashMap<String, ITestResult>();
		for (ITestResult result : results.getPassedTests()) {
			byName.put("passed " + result.getName(), result);
		}
		for (ITestResult result : results.getFailedTests()) {
			byName.put("failed " + result.getName(), result);
		}
		// Two passed and three failed give five distinct keys.
		assertEquals(byName.keySet().size(), 5, byName.keySet().toString());
		assertTrue(byName.keySet().containsAll(Arrays.asList("passed passes", "passed failsWithoutScreenshot", "failed throwsError",
				"failed throwsWithoutMessage", "failed failsWithScreenshot")), byName.keySet().toString());
		assertEquals(results.getSkippedTests().size(), 1);
		// The four counters are concatenated as strings: 2 passed, 3 failed, 1 skipped and 6 in
		// total give "2316".
		assertEquals(settings.getString("PassCount") + settings.getString("FailCount") + settings.getString("SkipCount")
				+ settings.getString("TotalTestRunCount"), "2316");

		ITestResult thrown = byName.get("failed throwsError");
		// The thrown error is expected to be removed from the result, with its message moved into
		// a red FAIL report line.
		assertNull(thrown.getThrowable());
		assertEquals(org.testng.Reporter.getOutput(thrown).toString(), "[<font color='red'>FAIL </font> expected 1 but found 2<br>]");

		// An error without a message is reported with the text "null".
		assertEquals(org.testng.Reporter.getOutput(byName.get("failed throwsWithoutMessage")).toString(), "[<font color='red'>FAIL </font> null<br>]");
		// The link is built from the package and nested class path, with the method name followed
		// by "--" as the anchor.
		assertEquals(byName.get("passed passes").getMethod().getDescription(),
				"<br><b><a href=\"../../../docs/tests/com/brisarix/listener/TestNGListenerTest/Sample.html#passes--\" target=\"_self\"> Test Case Doc </a></b>");
		// Set to "Second" before the run, and expected to read "First" afterwards.
		assertEquals(settings.getString("currentBrowser"), "First");
	}
}
