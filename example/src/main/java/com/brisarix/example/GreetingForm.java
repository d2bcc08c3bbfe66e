/*
 * Models the form inside GreetingPage as a component whose name input and Greet button are located
 * by FindBy annotations, and otherwise adds nothing to TWComponent.
 */
package com.brisarix.example;

import com.brisarix.annotation.FindBy;
import com.brisarix.webelement.TWComponent;
import com.brisarix.webelement.TWWebElement;

/**
 * The greeting form: a component with elements of its own.
 */
public class GreetingForm extends TWComponent {
	@FindBy(name = "Name", locator = "id=name")
	public TWWebElement name;

	@FindBy(name = "Greet", locator = "css=button")
	public TWWebElement greet;

	public GreetingForm(String locator, String name) {
		super(locator, name);
	}
}
