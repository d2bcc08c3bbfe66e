/*
 * Turns locator strings of the form strategy=value into Selenium By objects, optionally looking
 * the string up in the resource bundle first, and reads an alias name from a JSON locator.
 */
package com.brisarix.utility;

import com.brisarix.automation.property.PropertyManager;

import org.apache.log4j.Logger;
import org.openqa.selenium.By;

public class LocatorUtility {
	static Logger log = Logger.getLogger(LocatorUtility.class.getName());
	public static By getBy(String locatorString) {
		
		try{
			// The string splits only at its first =, so values may contain = themselves:
			// xpath=//a[@x='1'] gives By.xpath("//a[@x='1']"). A key=name prefix swaps in the
			// bundle entry for name, which is then split once more in the same way. Strategy names
			// match case-insensitively.
			if(locatorString.indexOf("=") > 0){
				String[] part = locatorString.split("=", 2);
				if(part[0].equalsIgnoreCase("key")){
					locatorString = PropertyManager.getResourceBundle().getString(part[1]);
					part = locatorString.split("=", 2);
				}
				if(part[0].equalsIgnoreCase("xpath")){
					return By.xpath(part[1]);
				}
				else if(part[0].equalsIgnoreCase("name")){
					return By.name(part[1]);
				}
				else if(part[0].equalsIgnoreCase("id")){
					return By.id(part[1]);
				}
				else if(part[0].equalsIgnoreCase("css")){
					return By.cssSelector(part[1]);
				}
				else if(part[0].equalsIgnoreCase("link")){
					return By.linkText(part[1]);
				}
				else if(part[0].equalsIgnoreCase("tagname")){
					return By.tagName(part[1]);
				}
				else if(part[0].equalsIgnoreCase("className")){
					return By.className(part[1]);
				}
				else if(part[0].equalsIgnoreCase("partiallink")){
					return By.partialLinkText(part[1]);
				}
				
				
			}
			return By.xpath(String.format("//*[@id='%s']", locatorString));
		} catch (Exception e) {
			log.info("Unable to get locator Strategy from " + locatorString);
			log.info(e.getMessage());
			return null;
		}
	
	}
	
	public static String getAliasName(String locatorString) {
		String aliasName = "";
		try {
			// Parses locatorString as JSON and reads its aliasName entry. A parse failure is
			// logged and leaves the empty string.
			aliasName = (String) JSONUtility.toMap(locatorString).get("aliasName");
		} catch (Exception e) {
			log.info("Unable to get Alias Name from  " + locatorString + ". Error : " + e.getMessage());
		}
		return aliasName;
	}
	
	/**
	 * Returns the raw bundle value for a key=name string without turning it into a By; any other
	 * form of string gives null.
	 */
	public static String getLocator(String locatorString) {
		String loc = null;
		String[] part = locatorString.split("=", 2);
		if(part[0].equalsIgnoreCase("key")){
			loc = PropertyManager.getResourceBundle().getString(part[1]);
		}
		return loc;
	}
	
}
