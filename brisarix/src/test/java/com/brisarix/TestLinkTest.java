package com.brisarix;

import static org.testng.Assert.*;

import com.brisarix.annotation.TestLinkMetadata;
import com.brisarix.automation.property.PropertyManager;
import com.brisarix.testlink.integration.TestLinkIntegration;
import com.brisarix.webdriver.TestBase;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Properties;

import org.testng.annotations.AfterClass;
import org.testng.annotations.Test;

public class TestLinkTest {
	// Where hosts.sh starts the TestLink stand-in to store what it receives.
	static final File STORE = new File("/tmp/brisarix-hosts/testlink");

	/**
	 * Only the two methods with a TestCaseID are expected to reach TestLink; unmarked is expected
	 * to send nothing.
	 */
	static class Sample {
		@Test
		@TestLinkMetadata(TestCaseID = "BRX-1")
		public void passes() {
			TestBase.assertTrue(true, "all well", "");
		}

		@Test
		@TestLinkMetadata(TestCaseID = "BRX-2")
		public void fails() {
			TestBase.assertTrue(false, "", "went wrong");
		}

		@Test
		public void unmarked() {
		}
	}

	static Properties execution(int id) throws Exception {
		Properties result = new Properties();
		result.load(new FileReader(new File(STORE, id + "/result.properties")));
		return result;
	}

	@Test
	public void resultsAndScreenshotsReachTestLink() throws Exception {
		PropertyManager.getResourceBundle().setProperty("testlink.integration", "true");
		PropertyManager.getResourceBundle().setProperty("screenshotOnFailure", "true");
		// Counting the existing executions first lets the test find its own entries however many
		// earlier runs left behind.
		int last = STORE.list().length;
		SuiteRun.run(Sample.class);
		assertEquals(STORE.list().length, last + 2);
		// TestNG runs the methods by name: fails, passes, unmarked.
		Properties failed = execution(last + 1), passed = execution(last + 2);
		// The id and status are joined so that one assertion checks both, for example "BRX-2" plus
		// "f".
		assertEquals(failed.getProperty("testcaseexternalid") + failed.getProperty("status"), "BRX-2f");
		assertTrue(failed.getProperty("notes").contains("FAIL  went wrong"), failed.getProperty("notes"));
		// The notes end with a newline, and the plan and build values come from the settings, so
		// they are part of the expected string.
		assertEquals(passed.getProperty("testcaseexternalid") + passed.getProperty("status") + passed.getProperty("testplanid")
				+ passed.getProperty("buildname") + passed.getProperty("notes"), "BRX-1p11.0PASS  all well\n");
		// Screenshots of the failed method are expected to be stored under names starting with
		// Sample_fails_.
		File[] shots = new File(STORE, (last + 1) + "").listFiles((dir, name) -> name.startsWith("Sample_fails_"));
		assertTrue(shots.length > 0);
		for (File shot : shots) {
			// The second byte of a PNG signature is 'P', which shows that the decoded upload is
			// PNG data.
			assertEquals(Files.readAllBytes(shot.toPath())[1], 'P');
		}
		// The passed execution holds only result.properties, because no screenshot is sent for a
		// pass.
		assertEquals(new File(STORE, (last + 2) + "").list().length, 1);
		// Screenshots off: the failure is reported without attachments.
		PropertyManager.getResourceBundle().setProperty("screenshotOnFailure", "false");
		// The second run stores two more executions, last + 3 for fails and last + 4 for passes.
		SuiteRun.run(Sample.class);
		assertEquals(execution(last + 3).getProperty("notes"), "FAIL  went wrong\nFAIL  Assertion Error\n");
		assertEquals(new File(STORE, (last + 3) + "").list().length, 1);
		PropertyManager.getResourceBundle().setProperty("testlink.devkey", "wrong");
		// A wrong devKey makes TestLink refuse the result, so updateTestResult returns null.
		assertNull(new TestLinkIntegration().updateTestResult("BRX-1", "p", "refused"));
		// The count is still last + 4, so the refused call stored nothing.
		assertEquals(STORE.list().length, last + 4);
	}

	@AfterClass
	public void quit() {
		// Runs TestBase's teardown once after all tests in the class.
		TestBase.tearDown();
	}
}
