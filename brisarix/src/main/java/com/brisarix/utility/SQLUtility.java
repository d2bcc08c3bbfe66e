/*
 * Opens a JDBC connection from the settings prefixed with the database type, runs one query and
 * copies every row into an Object[] of column values, which is the shape that data provider
 * methods return. Connection, statement and result set are all closed before returning.
 */
package com.brisarix.utility;

import com.brisarix.automation.property.PropertyManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs a data provider's query on the JDBC connection that the settings name for its database
 * type: &lt;databaseType&gt;.url, .username and .password.
 */
public class SQLUtility {
	static Logger log = Logger.getLogger(SQLUtility.class.getName());

	/**
	 * Returns one array of column values a row.
	 */
	public static Object[][] executeQuery(String databaseType, String query) {
		List<Object[]> rows = new ArrayList<Object[]>();
		// try-with-resources closes the result set, then the statement, then the connection, even
		// when reading fails.
		try (Connection connection = DriverManager.getConnection(PropertyManager.getResourceBundle().getString(databaseType + ".url"),
				PropertyManager.getResourceBundle().getString(databaseType + ".username"),
				PropertyManager.getResourceBundle().getString(databaseType + ".password"));
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(query)) {
			// The column count is read once, so every row array has the same length.
			int columns = resultSet.getMetaData().getColumnCount();
			while (resultSet.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++) {
					// JDBC columns are numbered from 1, so array slot i holds column i + 1.
					row[i] = resultSet.getObject(i + 1);
				}
				rows.add(row);
			}
		} catch (Exception e) {
			log.error("Not able to run " + query + " on " + databaseType + ". " + e.getMessage());
			// Any SQL or connection error becomes an unchecked exception, so the caller stops
			// instead of running with no rows.
			throw new RuntimeException("Not able to run " + query + " on " + databaseType, e);
		}
		// A query that returns no rows gives an empty Object[0][].
		return rows.toArray(new Object[rows.size()][]);
	}
}
