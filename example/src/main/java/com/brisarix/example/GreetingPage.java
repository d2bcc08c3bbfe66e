/*
 * Defines the greeting page: openPage ignores Args and loads this inline HTML in the shared
 * driver, and FindBy declares its form and message paragraph.
 */
package com.brisarix.example;

import com.brisarix.annotation.FindBy;
import com.brisarix.webdriver.TWWebdriverBaseTestPage;
import com.brisarix.webdriver.TestBase;
import com.brisarix.webelement.TWWebElement;

/**
 * A page reached from StartPage, which navigateToPage opens first.
 */
public class GreetingPage extends TWWebdriverBaseTestPage<StartPage> {
	/**
	 * Clicking Greet fills the message paragraph with Hello, the typed value and an exclamation
	 * mark, with no server involved.
	 */
	static final String URL = "data:text/html,<title>Greeting</title><form id='greeting'><input id='name'>"
			+ "<button type='button' onclick=\"message.textContent='Hello, '+document.getElementById('name').value+'!'\">Greet</button>"
			+ "</form><p id='message'></p>";

	@FindBy(name = "Greeting Form", locator = "id=greeting")
	public GreetingForm form;

	@FindBy(name = "Message", locator = "id=message")
	public TWWebElement message;

	@Override
	protected void openPage(Object... Args) {
		TestBase.getDriver().get(URL);
	}
}
