/*
 * Builds a two-sheet Excel workbook, seeds a MariaDB table, a PostgreSQL table and a MongoDB
 * collection from the shared settings, then runs the nested Sample class through SuiteRun so each
 * annotated method receives its provider's rows. Every Sample method appends one string to the
 * static ROWS list, so the outer test can sort that list and compare all rows at once.
 * writeWorkbook runs before both tests because the Excel annotations and the direct ExcelUtility
 * calls read the same file.
 */
package com.brisarix.dataProvider;

import static org.testng.Assert.*;

import com.brisarix.SuiteRun;
import com.brisarix.annotation.ExcelDataProvider;
import com.brisarix.annotation.NonSQLDataProvider;
import com.brisarix.annotation.SQLDataProvider;
import com.brisarix.automation.property.PropertyManager;
import com.brisarix.utility.ExcelUtility;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.configuration.Configuration;
import org.bson.Document;
import org.testng.TestListenerAdapter;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/** The three provider annotations feeding rows from Excel, MariaDB, PostgreSQL and MongoDB. */
public class DataProviderTest {
	/**
	 * Has to stay a compile-time constant, since the annotations on Sample use it as an attribute
	 * value.
	 */
	static final String XLS = "target/data-provider-test.xls";
	/**
	 * Static because TestNG makes its own Sample instance, and the outer test must read what that
	 * instance appended.
	 */
	static final List<String> ROWS = new ArrayList<String>();

	// Not public, so TestNG does not run it as a nested class of this one.
	static class Sample {
		/**
		 * With hasHeaderRow the expected rows are only "first a1" and "first b2": the header row
		 * is skipped and only the first two of the three columns reach the method.
		 */
		@Test
		@ExcelDataProvider(fileName = XLS, hasHeaderRow = true)
		public void firstSheet(String name, String qty) {
			ROWS.add("first " + name + qty);
		}

		/**
		 * No header flag here, so both rows of the table that starts at B3 arrive, giving "second
		 * c3" and "second d4".
		 */
		@Test
		@ExcelDataProvider(fileName = XLS, sheetName = "second")
		public void namedSheet(String name, String qty) {
			ROWS.add("second " + name + qty);
		}

		/**
		 * The ORDER BY fixes the row order. qty arrives as an Integer, so the name "mariadb-" plus
		 * 1 concatenates to "mariadb-1".
		 */
		@Test
		@SQLDataProvider(databaseType = "mariadb", query = "SELECT name, qty FROM provider_rows ORDER BY qty")
		public void maria(String name, Integer qty) {
			ROWS.add(name + qty);
		}

		@Test
		@SQLDataProvider(databaseType = "postgresql", query = "SELECT name, qty FROM provider_rows ORDER BY qty")
		public void postgres(String name, Integer qty) {
			ROWS.add(name + qty);
		}

		/**
		 * The filter keeps only qty greater than 1, so just "mongo-2" is expected from the two
		 * seeded documents.
		 */
		@Test
		@NonSQLDataProvider(databaseType = "mongodb", collectionName = "provider_rows", query = "{qty: {$gt: 1}}")
		public void mongo(String name, Integer qty) {
			ROWS.add(name + qty);
		}
	}

	@BeforeClass
	public void writeWorkbook() throws Exception {
		// Creating the workbook replaces any file left at this path by an earlier run.
		WritableWorkbook workbook = Workbook.createWorkbook(new File(XLS));
		// The first sheet holds a header row and two data rows, and the second sheet holds two
		// data rows with no header; every row has three cells.
		String[][][] sheets = {{{"name", "qty", "extra"}, {"a", "1", "x"}, {"b", "2", "y"}}, {{"c", "3", "z"}, {"d", "4", "w"}}};
		// The second sheet's table starts at B3.
		for (int s = 0; s < sheets.length; s++) {
			WritableSheet sheet = workbook.createSheet(s == 0 ? "first" : "second", s);
			for (int row = 0; row < sheets[s].length; row++) {
				for (int col = 0; col < 3; col++) {
					// Sheet s is shifted s columns right and 2*s rows down. For s = 1, row 0 and
					// col 0 land at column 1, row 2, which is B3.
					sheet.addCell(new Label(col + s, row + 2 * s, sheets[s][row][col]));
				}
			}
		}
		// The workbook is only written to disk by write(); close() must follow it to finish the
		// file.
		workbook.write();
		workbook.close();
	}

	@Test
	public void providersFeedTheirRowsToTheTestMethods() throws Exception {
		Configuration settings = PropertyManager.getResourceBundle();
		for (String db : new String[] {"mariadb", "postgresql"}) {
			// Each database reads its url, username and password under its own prefix, for example
			// "mariadb.url".
			try (Connection connection = DriverManager.getConnection(settings.getString(db + ".url"), settings.getString(db + ".username"),
					settings.getString(db + ".password"))) {
				// Dropping and recreating the table leaves exactly the two rows inserted below,
				// even when the test runs again.
				connection.createStatement().execute("DROP TABLE IF EXISTS provider_rows");
				connection.createStatement().execute("CREATE TABLE provider_rows (name VARCHAR(20), qty INT)");
				PreparedStatement insert = connection.prepareStatement("INSERT INTO provider_rows VALUES (?, ?)");
				for (int i = 1; i <= 2; i++) {
					// The name is the database key plus "-", so the concatenation in the Sample
					// method yields "postgresql-1", "postgresql-2" and so on.
					insert.setString(1, db + "-");
					insert.setInt(2, i);
					insert.executeUpdate();
				}
			}
		}
		// The connection string is built from the host and port settings. try-with-resources
		// closes the client once seeding is done.
		try (MongoClient client = MongoClients.create("mongodb://" + settings.getString("mongodb.host") + ":" + settings.getString("mongodb.port"))) {
			MongoCollection<Document> collection = client.getDatabase(settings.getString("mongodb.database")).getCollection("provider_rows");
			// Dropping the collection first keeps only the two documents inserted next.
			collection.drop();
			collection.insertMany(Arrays.asList(new Document("name", "mongo-").append("qty", 1), new Document("name", "mongo-").append("qty", 2)));
		}

		// Runs Sample as a separate TestNG run; the returned listener holds its passed, failed and
		// skipped results.
		TestListenerAdapter results = SuiteRun.run(Sample.class);

		// Zero failed plus skipped means every provider found its data. The message lists any
		// failures.
		assertEquals(results.getFailedTests().size() + results.getSkippedTests().size(), 0, String.valueOf(results.getFailedTests()));
		// Sorted because neither methods nor data rows arrive in a fixed order. Plain string order
		// puts "first" before "mariadb", "mongo", "postgresql" and "second".
		Collections.sort(ROWS);
		assertEquals(ROWS, Arrays.asList("first a1", "first b2", "mariadb-1", "mariadb-2", "mongo-2", "postgresql-1", "postgresql-2",
				"second c3", "second d4"));
	}

	@Test
	public void excelOverloadsWithoutMethodsReadEveryColumn() {
		// Without a test method every column is returned: with the header skipped, the first sheet
		// gives [a, 1, x] and [b, 2, y].
		assertEquals(Arrays.deepToString(ExcelUtility.getExcelData(XLS, true)), "[[a, 1, x], [b, 2, y]]");
		assertEquals(Arrays.deepToString(ExcelUtility.getExcelData(XLS, "second", false)), "[[c, 3, z], [d, 4, w]]");
		// An unknown sheet name is expected to raise a RuntimeException whose message names the
		// sheet.
		assertTrue(expectThrows(RuntimeException.class, () -> ExcelUtility.getExcelData(XLS, "none", false)).getMessage()
				.contains("Worksheet none not found"));
	}
}
