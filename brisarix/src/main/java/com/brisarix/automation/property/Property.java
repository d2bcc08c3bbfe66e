/*
 * Keeps the matched keys in the order they were added, with repeats kept, and getKeys iterates
 * over that same list.
 */
package com.brisarix.automation.property;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The whole keys of the settings that PropertyUtility.getProperties found under one prefix.
 */
public class Property {
	private List<String> keys = new ArrayList<String>();

	public void addKey(String key) {
		keys.add(key);
	}

	public int getSize() {
		return keys.size();
	}

	public Iterator<String> getKeys() {
		return keys.iterator();
	}
}
