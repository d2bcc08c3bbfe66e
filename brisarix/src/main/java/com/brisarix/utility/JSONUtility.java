/*
 * Parses JSON text into a Gson map, in which JSON numbers come back as Double.
 */
package com.brisarix.utility;

import com.google.gson.Gson;

import java.util.Map;

public class JSONUtility {

	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) {
		return new Gson().fromJson(json, Map.class);
	}
}
