/*
 * Supplies TestNG test data by reading the annotation on the test method TestNG passes in and
 * handing its settings to the Excel, SQL or non-SQL utility. Each provider is registered under the
 * name that TestNGListener.transform attaches to annotated test methods, so a method draws rows
 * only from the source its annotation describes. A method without the matching annotation gets an
 * empty array, which gives TestNG no rows to run it with.
 */
package com.brisarix.dataProvider;

import com.brisarix.annotation.ExcelDataProvider;
import com.brisarix.annotation.NonSQLDataProvider;
import com.brisarix.annotation.SQLDataProvider;
import com.brisarix.utility.ExcelUtility;
import com.brisarix.utility.NonSQLUtility;
import com.brisarix.utility.SQLUtility;
import com.brisarix.utility.StringUtility;

import java.lang.reflect.Method;

import org.testng.annotations.DataProvider;

@SuppressWarnings("unused")
public class DataProviderClass {

    @DataProvider(name = "excel_data_provider")
    public static Object[][] getExcelData(Method m) {
        if (m.isAnnotationPresent(ExcelDataProvider.class)) {
            ExcelDataProvider twExcelDataProvider = m.getAnnotation(ExcelDataProvider.class);
            // A non-empty sheet name selects that sheet; a null or empty one falls through to the
            // overload that takes only the file name.
            if (!StringUtility.isNullOrEmpty(twExcelDataProvider.sheetName())) {

                return ExcelUtility.getExcelData(twExcelDataProvider.fileName(), twExcelDataProvider.sheetName(), twExcelDataProvider.hasHeaderRow(), m);
            }
            return ExcelUtility.getExcelData(twExcelDataProvider.fileName(), twExcelDataProvider.hasHeaderRow(), m);
        }
        return new Object[0][];
    }

    @DataProvider(name = "sql_data_provider")
    public static Object[][] getSqlData(Method m) {
        if (m.isAnnotationPresent(SQLDataProvider.class)) {
            SQLDataProvider sqlDataProvider = m.getAnnotation(SQLDataProvider.class);
            return SQLUtility.executeQuery(sqlDataProvider.databaseType(), sqlDataProvider.query());
        }
        return new Object[0][];
    }

    @DataProvider(name = "non_sql_data_provider")
    public static Object[][] getNonSqlData(Method m) {
        if (m.isAnnotationPresent(NonSQLDataProvider.class)) {
            NonSQLDataProvider nonsqlDataProvider = m.getAnnotation(NonSQLDataProvider.class);
            return NonSQLUtility.executeQuery(nonsqlDataProvider.databaseType(), nonsqlDataProvider.collectionName(), nonsqlDataProvider.query());
        }
        return new Object[0][];
    }
}
