/*
 * Opens a MongoDB client per call from the settings prefixed with the database type and runs one
 * JSON filter on a collection. Each matching document becomes one Object[] row, in the form that
 * data provider methods return. The client is closed before the rows are handed back.
 */
package com.brisarix.utility;

import com.brisarix.automation.property.PropertyManager;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.model.Projections;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.bson.Document;

/**
 * Reads a data provider's rows from the MongoDB that the settings name for its database type:
 * &lt;databaseType&gt;.host, .port and .database.
 */
public class NonSQLUtility {
	static Logger log = Logger.getLogger(NonSQLUtility.class.getName());

	/**
	 * One row for each document that matches the JSON query, holding its values in field order;
	 * the _id that the store adds is left out.
	 */
	public static Object[][] executeQuery(String databaseType, String collectionName, String query) {
		List<Object[]> rows = new ArrayList<Object[]>();
		try (MongoClient client = MongoClients.create("mongodb://" + PropertyManager.getResourceBundle().getString(databaseType + ".host")
				+ ":" + PropertyManager.getResourceBundle().getString(databaseType + ".port"))) {
			for (Document document : client.getDatabase(PropertyManager.getResourceBundle().getString(databaseType + ".database"))
					.getCollection(collectionName).find(Document.parse(query)).projection(Projections.excludeId())) {
				// Rows follow each document's own field order and size, so documents with
				// different fields give rows of different lengths.
				rows.add(document.values().toArray());
			}
		} catch (Exception e) {
			log.error("Not able to run " + query + " on " + collectionName + ". " + e.getMessage());
			// Wrapping in an unchecked exception stops the caller instead of letting it run with
			// no data.
			throw new RuntimeException("Not able to run " + query + " on " + collectionName, e);
		}
		// When no document matches, the result is an empty Object[0][].
		return rows.toArray(new Object[rows.size()][]);
	}
}
