/*
 * Acts as the root page of the chain: openPage ignores Args and loads an inline page titled Start
 * with a Welcome heading.
 */
package com.brisarix.example;

import com.brisarix.webdriver.TWWebdriverBaseTestPage;
import com.brisarix.webdriver.TWWebdriverTestPage;
import com.brisarix.webdriver.TestBase;

/**
 * The first page of the example site; it has no parent.
 */
public class StartPage extends TWWebdriverBaseTestPage<TWWebdriverTestPage> {

	@Override
	protected void openPage(Object... Args) {
		TestBase.getDriver().get("data:text/html,<title>Start</title><h1>Welcome</h1>");
	}
}
