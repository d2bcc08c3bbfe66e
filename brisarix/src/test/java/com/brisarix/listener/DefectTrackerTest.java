/*
 * Turns on Jira and Mantis integration in the shared settings, runs the nested Filed class, whose
 * single failing test should open one issue per tracker, and checks which issue folders appeared.
 * run() lists each tracker folder before the nested run and afterwards returns the failed test's
 * report text followed by the new Jira folders and the new Mantis folders; both tests index into
 * that list. The first test also expects one screenshot, copied byte for byte into each issue, and
 * issue links in the report. The second uses a wrong password and expects nothing filed while the
 * run continues.
 */
package com.brisarix.listener;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.brisarix.SuiteRun;
import com.brisarix.automation.property.PropertyManager;
import com.brisarix.webdriver.TestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.testng.TestListenerAdapter;
import org.testng.annotations.AfterClass;
import org.testng.annotations.Test;

/**
 * Jira and Mantis issues for a failed test, read back from the folders where the stand-ins store
 * what they receive.
 */
public class DefectTrackerTest {
	/**
	 * Each tracker keeps what it receives in a subfolder of this temp folder that is named after
	 * it, with one folder per issue.
	 */
	static final File HOSTS = new File(System.getProperty("java.io.tmpdir"), "brisarix-hosts");
	/**
	 * The order fixes the indexes: found.get(1) is Jira and found.get(2) is Mantis.
	 */
	static final String[] TRACKERS = { "jira", "mantis" };

	// Not public: TestNG would also run a public nested class of this test class itself.
	static class Filed {
		@Test
		public void failsOnce() {
			// The test later searches for this message in the stored issue text.
			throw new AssertionError("total is 3");
		}

		/**
		 * A passing sibling shows that filing an issue does not stop the run.
		 */
		@Test
		public void passes() {
		}
	}

	/** Runs Filed with both trackers on; returns its report and the issue folders each stand-in added. */
	static List<Object> run(String screenshotOnFailure, String password) throws Exception {
		// Layout: index 0 is the failed test's report output; indexes 1 and 2 are the lists of new
		// issue folders for each tracker.
		List<Object> found = new ArrayList<Object>();
		List<List<String>> before = new ArrayList<List<String>>();
		for (String tracker : TRACKERS) {
			PropertyManager.getResourceBundle().setProperty(tracker + ".integration", "true");
			PropertyManager.getResourceBundle().setProperty(tracker + ".password", password);
			// list() returns null while a tracker folder does not exist yet; that counts as empty,
			// so every folder found later counts as new.
			String[] issues = new File(HOSTS, tracker).list();
			before.add(issues == null ? new ArrayList<String>() : Arrays.asList(issues));
		}
		// Decides whether the failure takes a screenshot that can be attached to the issues.
		PropertyManager.getResourceBundle().setProperty("screenshotOnFailure", screenshotOnFailure);
		TestListenerAdapter results = SuiteRun.run(Filed.class);
		assertEquals(results.getFailedTests().size(), 1);
		assertEquals(results.getPassedTests().size(), 1, "the run goes on");
		// Joins the failed test's report lines with newlines so the link checks can search one
		// string.
		found.add(String.join("\n", org.testng.Reporter.getOutput(results.getFailedTests().get(0))));
		for (int i = 0; i < 2; i++) {
			// Folder names present now minus those listed before the run are the issues this run
			// created.
			List<String> added = new ArrayList<String>(Arrays.asList(new File(HOSTS, TRACKERS[i]).list()));
			added.removeAll(before.get(i));
			found.add(added);
		}
		return found;
	}

	@Test
	public void aFailedTestFilesOneIssueInEachTrackerWithItsScreenshots() throws Exception {
		File img = new File("test-output/img");
		// Removes screenshots of earlier runs so exactly one matching file remains after this run.
		for (File old : img.exists() ? img.listFiles() : new File[0]) {
			if (old.getName().startsWith("Filed_failsOnce")) {
				old.delete();
			}
		}
		List<Object> found = run("true", "brisarix");
		String report = (String) found.get(0);
		File[] shots = img.listFiles((dir, name) -> name.startsWith("Filed_failsOnce"));
		assertEquals(shots.length, 1, report);
		byte[] shot = Files.readAllBytes(shots[0].toPath());
		for (int i = 0; i < 2; i++) {
			List<?> added = (List<?>) found.get(i + 1);
			assertEquals(added.size(), 1, TRACKERS[i]);
			File issue = new File(HOSTS, TRACKERS[i] + "/" + added.get(0));
			// Each issue folder holds a file whose name starts with "issue.", read as UTF-8 text.
			String stored = new String(Files.readAllBytes(issue.listFiles((dir, name) -> name.startsWith("issue."))[0].toPath()), "UTF-8");
			assertTrue(stored.contains("Test Failed : Filed.failsOnce") && stored.contains("total is 3"), stored);
			// The screenshot is expected under the name Filed_failsOnce_1.png, with the same bytes
			// as the file in test-output/img.
			assertTrue(Arrays.equals(Files.readAllBytes(new File(issue, "Filed_failsOnce_1.png").toPath()), shot), TRACKERS[i]);
		}
		String jira = (String) ((List<?>) found.get(1)).get(0), mantis = (String) ((List<?>) found.get(2)).get(0);
		// A Jira issue folder is named after its key, which should be "BRX-" followed by digits.
		assertTrue(jira.matches("BRX-\\d+"), jira);
		// The report must link to each issue on its tracker, using the folder name as the issue
		// key or id.
		assertTrue(report.contains("Issue <a href=\"http://127.0.0.1:8090/browse/" + jira + "\">" + jira + "</a> Has been Created In JIRA"), report);
		assertTrue(report.contains("Issue <a href=\"http://127.0.0.1:8091/view.php?id=" + mantis + "\">" + mantis + "</a> Has been Created In Mantis"), report);
	}

	@Test
	public void wrongCredentialsFileNothingAndTheRunGoesOn() throws Exception {
		List<Object> found = run("false", "wrong");
		assertFalse(((String) found.get(0)).contains("Has been Created"), (String) found.get(0));
		// Both new-folder lists must be empty, which prints as "[[], []]".
		assertEquals(found.subList(1, 3).toString(), "[[], []]");
	}

	@AfterClass
	public void quitBrowser() {
		// Runs once after both tests rather than between the nested runs.
		TestBase.tearDown();
	}
}
