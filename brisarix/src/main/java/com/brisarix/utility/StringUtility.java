/*
 * Static string and file helpers: null-or-empty tests, random alphanumeric text, stack trace text,
 * wildcard file matching and a case-insensitive prefix test.
 */
package com.brisarix.utility;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

import org.apache.commons.io.FilenameUtils;

public class StringUtility {
	/**
	 * Holds 62 characters, each drawn with equal chance.
	 */
	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * A length of zero or less gives an empty string, and a new Random is made on every call.
	 */
	public static String generateRandomString(int length) {
		Random rand = new Random();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			builder.append(CHARACTERS.charAt(rand.nextInt(CHARACTERS.length())));
		}
		return builder.toString();
	}

	/**
	 * The Randomizer rule: a length above zero is used as it is; otherwise the length is drawn
	 * between minLength and maxLength. Zero or empty values are unset. The prefix and suffix are
	 * added around the random part.
	 */
	public static String generateRandomString(int minLength, int maxLength, int length, String prefix, String suffix) {
		// For example, minLength 3, maxLength 5 and length 0 give 3 + nextInt(3), so a length from
		// 3 to 5; when nothing is set, length stays 0 and only the prefix and suffix remain.
		if (length <= 0 && maxLength > 0 && minLength <= maxLength) {
			length = minLength + new Random().nextInt(maxLength - minLength + 1);
		}
		// A null prefix or suffix counts as empty.
		return (prefix == null ? "" : prefix) + generateRandomString(length) + (suffix == null ? "" : suffix);
	}

	public static String stackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		// Gives the same text that printStackTrace writes to the console, as one string.
		return writer.toString();
	}

	/**
	 * True for a file (not a folder) whose name matches the wildcard pattern, such as
	 * "report_*.pdf".
	 */
	public static boolean isFileMatchTargetFilePattern(File file, String filePattern) {
		return file.isFile() && FilenameUtils.wildcardMatch(file.getName(), filePattern);
	}

	public static boolean startsWithIgnoreCase(String value, String prefix) {
		// False when either value is null, and also when the prefix is longer than the value; for
		// example "Chrome" and "chr" give true.
		return value != null && prefix != null && value.regionMatches(true, 0, prefix, 0, prefix.length());
	}
}
