/*
 * Ties the test page contract to TWRemoteWebDriver and adds no members.
 */
package com.brisarix.webdriver;

public interface TWWebdriverTestPage extends TWTestPage<TWRemoteWebDriver> {

}
