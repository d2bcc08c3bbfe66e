/*
 * Scans every key of the shared settings and collects those that start with a given prefix into a
 * Property.
 */
package com.brisarix.utility;

import com.brisarix.automation.property.Property;
import com.brisarix.automation.property.PropertyManager;

import java.util.Iterator;

public class PropertyUtility {

	/**
	 * Returns every settings key that starts with prefix, for example all
	 * "chromedriver.capability." keys.
	 */
	public static Property getProperties(String prefix) {
		Property property = new Property();
		// The match is case-sensitive, and an empty prefix matches every key.
		Iterator<String> keys = PropertyManager.getResourceBundle().getKeys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.startsWith(prefix)) {
				property.addKey(key);
			}
		}
		return property;
	}
}
