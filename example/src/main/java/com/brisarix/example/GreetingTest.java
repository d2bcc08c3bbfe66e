/*
 * One TestNG test drives the greeting page through its form, and the class quits the shared driver
 * afterwards.
 */
package com.brisarix.example;

import com.brisarix.utility.Reporter;
import com.brisarix.webdriver.TestBase;

import org.testng.annotations.AfterClass;
import org.testng.annotations.Test;

/**
 * Opens the greeting page, types a name, greets and checks the answer. Each check writes a PASS
 * or FAIL line into the TestNG report.
 */
public class GreetingTest {

	@Test
	public void greetsByName() {
		GreetingPage page = new GreetingPage();
		page.navigateToPage();
		TestBase.getDriver().assertTitle("Greeting");
		page.form.name.sendKeys("Ada");
		page.form.greet.click();
		Reporter.log("Greeted " + page.form.name.getAttribute("value"), Reporter.MessageType.INFO);
		// Per the page's onclick, Hello, plus Ada plus ! gives this text.
		page.message.assertText("Hello, Ada!");
		page.findelement("css=#greeting button", "Greet Button").assertVisible();
	}

	/**
	 * alwaysRun makes TestNG run this even when the test failed or was skipped.
	 */
	@AfterClass(alwaysRun = true)
	public void quit() {
		TestBase.tearDown();
	}
}
