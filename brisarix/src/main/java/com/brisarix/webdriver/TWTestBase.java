/*
 * Lifecycle contract with two steps, start and tearDown.
 */
package com.brisarix.webdriver;

public interface TWTestBase {
	public void start();
	public void tearDown();

}
