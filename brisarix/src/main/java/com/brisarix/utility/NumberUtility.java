/*
 * Number helpers: random numbers of a given digit count or range, digits pulled out of text, and a
 * check that a float list is sorted.
 */
package com.brisarix.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

public class NumberUtility {
	static Logger log = Logger.getLogger(NumberUtility.class.getName());

	/**
	 * Builds start = 10^(n-1) and end = 10^n, then picks a value uniformly in [start, end); n = 3
	 * gives 100 to 999. Zero or negative n returns 0, and n of 19 or more overflows long.
	 */
	public static long generateRandomNumber(int noOfDigits) {
		if (noOfDigits > 0) {
			Random rand = new Random();
			long end = 10;
			long start = 1;
			for (int i = 1; i < noOfDigits; i++) {
				end *= 10;
				start *= 10;
			}
			return start + (long) (rand.nextDouble() * (end - start));
		}
		return 0;
	}

	/**
	 * A positive length takes the digit-count path. Otherwise it draws an int up to maxLength and
	 * redraws while the value is below minLength; bounds where min is not below max, or either is
	 * negative, give 0.
	 */
	public static long generateRandomNumber(int minLength, int maxLength, int length) {
		if (length <= 0) {
			if (minLength < maxLength && minLength >= 0 && maxLength >= 0) {
				Random rand = new Random();
				int random = rand.nextInt(maxLength + 1);
				while (random < minLength && random < maxLength) {
					random = rand.nextInt(maxLength);
				}
				return random;
			} else {
				return 0;
			}
		} else {
			return generateRandomNumber(length);
		}
	}

	public static double extractDigitsFromString(String strNumber) {
		// Drops every non-digit, including the sign and the decimal point, so "$1,234.50" gives
		// 123450.0. Text without digits makes parseDouble throw NumberFormatException.
		String strNumberTemp = strNumber.replaceAll("[^0-9]", "");
		return Double.parseDouble(strNumberTemp);
	}

	/**
	 * Compares the input element by element with a sorted copy, read forwards for ascending and
	 * from the end for descending. The first mismatch stops the loop, and an empty list returns
	 * isAscending unchanged.
	 */
	public static boolean checkSorting(List<Float> floatToCheck, boolean isAscending) {
		boolean result = isAscending;
		List<Float> copy = new ArrayList<Float>(floatToCheck);
		Collections.sort(copy);
		if (isAscending) {
			for (int i = 0; i < floatToCheck.size(); i++) {
				result = (copy.get(i) == floatToCheck.get(i));
				if (!result) {
					result = false;
					break;
				}
			}
		}
		// Descending Order
		else {
			for (int i = 0, j = floatToCheck.size() - 1; i < floatToCheck.size(); i++, j--) {
				result = (copy.get(j).equals(floatToCheck.get(i)));
				if (!result) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
}
