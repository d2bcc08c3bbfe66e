/*
 * Page contract typed by T: a parent page, page text, navigation with arguments, and single or
 * list element lookup by locator and name.
 */
package com.brisarix.webdriver;

import com.brisarix.webelement.TWWebElement;

import java.util.List;

public interface TWTestPage<T> {
	public TWTestPage<T> getparent();
	public String getText();
	public void navigateToPage(final Object... Args);
	public TWWebElement findelement(String locator, String name);
	public List<TWWebElement> findelements(String locator,String name);

}
