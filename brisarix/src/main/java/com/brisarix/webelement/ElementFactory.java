package com.brisarix.webelement;

import com.brisarix.annotation.FindBy;
import com.brisarix.webdriver.TWBaseTestPage;
import com.brisarix.webdriver.TWWebdriverBaseTestPage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class ElementFactory {
	static Logger log = Logger.getLogger(TWRemoteWebElement.class.getName());

	/**
	 * This method initializes the annotated elements of a page object.
	 * 
	 * @param classObj
	 *            Class Object
	 */
	public void initElements(Object classObj) {
		// Collects fields of the page class and its superclasses, stopping before
		// TWWebdriverBaseTestPage, so fields declared there or higher are never initialized.
		Field[] fields = getAllFields(classObj.getClass(),
				TWBaseTestPage.class);
		Object value = null;
		// One try covers the whole loop: the first failure stops it, leaves the remaining fields
		// unset and is only logged. Field order is not fixed, so which fields stay null can vary.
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
					value = new TWRemoteWebElement(findby.locator(),
							findby.name());
					field.set(classObj, value);
				}

				// A component type must declare a (String, String) constructor, which may be
				// private.
				if (field.isAnnotationPresent(FindBy.class)
						&& TWComponent.class.isAssignableFrom(field.getType())) {
					FindBy findby = field.getAnnotation(FindBy.class);
					Constructor<?> con = field
							.getType()
							.getDeclaredConstructor(String.class, String.class);
					con.setAccessible(true);
					value = con.newInstance(findby.locator(), findby.name());
					field.set(classObj, value);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			log.info(e.getMessage());
		}
	}

	/**
	 * Return all variables of class and its superclasses, stopping at
	 * TWWebdriverBaseTestPage.
	 * 
	 * @param classObj
	 *            Current class
	 * @param parentClass
	 *            Base class
	 */
	public Field[] getAllFields(Class<?> classObj, Class<?> parentClass) {
		Collection<Field> fields = new HashSet<Field>();
		fields.addAll(Arrays.asList(classObj.getDeclaredFields()));
		if (classObj.getSuperclass() != null
				&& classObj.getSuperclass() != TWWebdriverBaseTestPage.class) {
			fields.addAll(Arrays.asList(getAllFields(classObj.getSuperclass(),
					TWWebdriverBaseTestPage.class)));
		}
		return fields.toArray(new Field[] {});
	}

}
