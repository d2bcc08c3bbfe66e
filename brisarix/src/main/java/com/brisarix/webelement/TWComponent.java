package com.brisarix.webelement;

import com.brisarix.annotation.FindBy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public abstract class TWComponent extends TWRemoteWebElement {

	/**
	 * Constructor to initialize component inside a parent element.
	 * 
	 * @param parentElement
	 *            TWRemoteWebElement
	 * @param locator
	 *            String
	 * @param name
	 *            String
	 */
	public TWComponent(TWRemoteWebElement parentElement, String locator,
			String name) {
		super(parentElement, locator, name);
		// This runs before the subclass constructor body and its field initializers, so an
		// initializer on a @FindBy field in a subclass overwrites the injected value.
		initElements();
	}

	/**
	 * Constructor to initialize component.
	 * 
	 * @param locator
	 *            String
	 * @param name
	 *            String
	 */
	public TWComponent(String locator, String name) {
		super(locator, name);
		initElements();
	}

	/**
	 * find the fields of component which annotated with {@link FindBy @FindBy}
	 */
	private void initElements() {
		// Only fields declared on the concrete class are filled, not those inherited from an
		// intermediate component class.
		Field[] fields = this.getClass().getDeclaredFields();

		Object value = null;
		try {
			/**
			 * Get Fields which annotated with {@link FindBy @FindBy} and
			 * initialize them with particular locator.
			 */
			for (Field field : fields) {
				field.setAccessible(true);
				if (field.isAnnotationPresent(FindBy.class)
						&& TWWebElement.class.isAssignableFrom(field.getType())
						&& !TWComponent.class.isAssignableFrom(field.getType())) {
					FindBy findby = field.getAnnotation(FindBy.class);
					value = new TWRemoteWebElement(this, findby.locator(),
							findby.name());
					field.set(this, value);
				}
				/**
				 * Get Fields of type {@link TWComponent}
				 * extend in respective component class.
				 */
				if (field.isAnnotationPresent(FindBy.class)
						&& TWComponent.class.isAssignableFrom(field.getType())) {
					FindBy findby = field.getAnnotation(FindBy.class);
					// Nested components need a (TWRemoteWebElement, String, String) constructor
					// and build their own children in turn, so a component holding a @FindBy field
					// of its own type recurses endlessly.
					Constructor<?> con = field.getType().getDeclaredConstructor(
							TWRemoteWebElement.class, String.class,
							String.class);
					con.setAccessible(true);
					value = con.newInstance(this, findby.locator(),
							findby.name());
					field.set(this, value);
				}

			}
		} catch (Exception e) {
			log.info(e.getMessage());
		}
	}

}
