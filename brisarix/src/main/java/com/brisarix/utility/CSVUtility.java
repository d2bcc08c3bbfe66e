/*
 * Reads a text file line by line into a list of strings, one raw line per element, without
 * splitting fields on commas.
 */
package com.brisarix.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CSVUtility  {
	static Logger log=Logger.getLogger(CSVUtility.class.getName());
	/* Method Used for Reading .csv File */

	public static List<String> readFile(File fileName) {
		BufferedReader br = null;
		List<String> stringTobeReturn = new ArrayList<String>();
		String line = "";
		try {
			br = new BufferedReader(new FileReader(fileName));
			// On any read failure the lines gathered so far are still returned. The error is
			// logged at info level and printed, and never rethrown.
			while ((line = br.readLine()) != null) {
				stringTobeReturn.add(line);
			}
		} catch (Exception e) {
			log.info("Not able to read CSV File : " + fileName+" "+e.getMessage());
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return stringTobeReturn;
	}
}
