package com.brisarix.utility;

import java.io.File;
import java.lang.reflect.Method;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.log4j.Logger;

public class ExcelUtility {

	static Logger log = Logger.getLogger(ExcelUtility.class.getName());

	/**
	 * Returns the first row holding a cell with non-null contents. With skipHeaderRow, the first
	 * such row is passed over and the next one is returned. Example: row 0 empty, row 1 header,
	 * row 2 data gives 2.
	 */
	private static int getFirstRow(Sheet sheet,boolean skipHeaderRow){
		try {
			int row;
			int noOfRows = sheet.getRows();
			Cell[] cells;
			for (row = 0; row < noOfRows; row++) {
				cells = sheet.getRow(row);
				boolean isEmptyRow = true;
				for (Cell cell : cells) {
					if (null != cell.getContents()){
						isEmptyRow = false;
						break;
					}
				}
				if(!isEmptyRow) {
					if(skipHeaderRow) {
						skipHeaderRow = false;
					}else {
						return row;
					}
				}
			}
			// Reached only when no row qualifies; returning the row count makes callers build a
			// zero-row array.
			return row;
		} catch (Exception e) {
			log.error("Not able to get First Row."+e.getMessage());
			throw new RuntimeException("Error while Reading data from " +e.getMessage());
		}
	}

	/**
	 * Scans the first non-empty row, header included, and falls back to column 0.
	 */
	private static int getFirstCol(Sheet sheet){
		try {
			int noOfCols = sheet.getColumns();		
			Cell[] cells = sheet.getRow(getFirstRow(sheet,false));
			for (int col = 0; col < noOfCols; col++) {
				Cell cell = cells[col];
				if (!cell.getContents().isEmpty()){
					return col;
				}
			}		
			return 0;
		} catch (Exception e) {
			log.error("Not able to get First Column."+e.getMessage());
			throw new RuntimeException("Error while Reading data from " +e.getMessage());
		}
	}

	/**
	 * Reads the sheet named sheetName, or the first sheet when it is null or empty. At least one
	 * method must be passed, since methods[0] sets the row width.
	 */
	public static Object[][] getExcelData(String file,String sheetName,boolean headerRow, Method  ... methods){
		Object[][] data = null;
		Workbook workbook = null;
		try {
			File excelFile = new File(file);

			if (!excelFile.exists() || !excelFile.canRead()) {
				log.info("Not Able to Read from file : " + excelFile.getAbsolutePath());
				throw new RuntimeException("Not Able to Read from file : " + excelFile.getAbsolutePath());
			}

			workbook = Workbook.getWorkbook(excelFile);
			Sheet sheet = (null!=sheetName && !sheetName.isEmpty())?workbook.getSheet(sheetName):workbook.getSheet(0);
			if (sheet != null) {
				int firstRow = getFirstRow(sheet,headerRow);
				int firstCol = getFirstCol(sheet);
				int lastRow = sheet.getRows();
				int lastCol = sheet.getColumns();
				log.info("Rows : "+lastRow);
				log.info("Columns : "+lastCol);
				// one column per parameter of the first method
				data = new Object[lastRow-firstRow][methods[0].getGenericParameterTypes().length];
				Cell cell = null;
				int count;
				for (int row = firstRow; row < lastRow; row++) {
					count = 0;
					// count always equals col-firstCol, so each row stops at the parameter count
					// even when the sheet has more columns.
					for (int col = firstCol; col < lastCol && count < methods[0].getGenericParameterTypes().length; col++,count++) {
						cell = sheet.getCell(col, row);
						if (cell.getContents().compareTo("")!=0) {
							data[row-firstRow][col-firstCol] = cell.getContents();
						}else {
							data[row-firstRow][col-firstCol] = "";
						}					
					}
				}
			}else {
				throw new RuntimeException("Worksheet "+sheetName+" not found in "+excelFile.getAbsolutePath());
			}
		} catch (Exception e) {
			if(!e.equals(RuntimeException.class)) {
				throw new RuntimeException("Error while Reading data from " +e.getMessage(), e);
			}
		}finally {
			try{workbook.close();}catch(Exception e) {}
		}
		try{workbook.close();}catch(Exception e) {}
		return data;
	}

	public static Object[][] getExcelData(String file,boolean headerRow, Method  ... methods){		
		return getExcelData(file,"",headerRow,methods); 
	}

	
	public static Object[][] getExcelData(String file,boolean headerRow){		
		// The cast picks the String overload rather than the Method varargs one, and a null sheet
		// name makes the lookup below fall back to the first sheet.
		return getExcelData(file,(String)null,headerRow); 
	}
	
	public static Object[][] getExcelData(String file,String sheetName,boolean headerRow){
		Object[][] data = null;
		Workbook workbook = null;
		try {
			File excelFile = new File(file);

			if (!excelFile.exists() || !excelFile.canRead()) {
				log.error("Not Able to Read from file : " + excelFile.getAbsolutePath());
				throw new RuntimeException("Not Able to Read from file : " + excelFile.getAbsolutePath());
			}

			workbook = Workbook.getWorkbook(excelFile);
			Sheet sheet = (null!=sheetName)?workbook.getSheet(sheetName):workbook.getSheet(0);
			if (sheet != null) {
				int firstRow = getFirstRow(sheet,headerRow);
				int firstCol = getFirstCol(sheet);
				int lastRow = sheet.getRows();
				int lastCol = sheet.getColumns();
				log.info("Rows : "+lastRow);
				log.info("Columns : "+lastCol);
				// Example: 10 rows with firstRow 2 and 5 columns with firstCol 1 give an 8 by 4
				// array.
				data = new Object[lastRow-firstRow][lastCol-firstCol];
				for (int row = firstRow; row < lastRow; row++) {
					for (int col = firstCol; col < lastCol; col++) {
						if (null!=sheet.getCell(col, row).getContents()) {
							data[row-firstRow][col-firstCol] = sheet.getCell(col, row).getContents();
						}else {
							data[row-firstRow][col-firstCol] = "";
						}
					}
				}
			}else {
				throw new RuntimeException("Worksheet "+sheetName+" not found in "+excelFile.getAbsolutePath());
			}
		} catch (Exception e) {
			log.error("Error while Reading data from " +e.getMessage());
			throw new RuntimeException("Error while Reading data from " +e.getMessage(), e);
		}finally {
			try{workbook.close();}catch(Exception e) {}
		}
		try{workbook.close();}catch(Exception e) {}
		return data;
	}		
}
