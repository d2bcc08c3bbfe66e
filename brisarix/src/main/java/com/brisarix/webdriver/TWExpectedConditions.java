/*
 * Builds polling conditions for TWWebdriverWait.until. Driver conditions read page scripts, the
 * URL, the title or the local file system, and element conditions read a TWRemoteWebElement's
 * presence, visibility, selection, enabled state, class, attributes or text. Each call returns a
 * new anonymous Function, so the fields that keep the last URL or title read are never shared
 * between waits. A false result makes the wait poll again, and exceptions not caught inside apply
 * pass to the wait.
 */
package com.brisarix.webdriver;

import com.brisarix.utility.StringUtility;
import com.brisarix.webelement.TWRemoteWebElement;

import java.io.File;
import java.util.function.Function;

public class TWExpectedConditions {
	/**
	 * The script is true only when Angular is loaded, its injector exists and $http has no pending
	 * requests; its result is turned into text and back into a Boolean. On a page without Angular
	 * it stays false, so a wait keeps polling until its timeout.
	 */
	public static Function<TWRemoteWebDriver,Boolean> angularHasFinishedProcessing() {
		return new Function<TWRemoteWebDriver, Boolean>() {
			public Boolean apply(TWRemoteWebDriver driver) {
				return Boolean.valueOf(driver
						.executeScript(
								"return (window.angular !== undefined) && "
										+ "(angular.element(document).injector() !== undefined) && "
										+ "(angular.element(document).injector().get('$http').pendingRequests.length === 0)")
						.toString());
			}
		};
	}
	
	public static Function<TWRemoteWebDriver,Boolean> JqueryToComplete() {
		return new Function<TWRemoteWebDriver, Boolean>() {
			public Boolean apply(TWRemoteWebDriver driver) {
				// jQuery.active counts jQuery requests still in flight, and the script result
				// arrives as a Long, so 0 means all have finished; a page that defines no jQuery
				// makes the script fail.
				return (Long) driver.executeScript("return jQuery.active") == 0;
			}
		};
	}
	
	
	public static Function<TWRemoteWebDriver,Boolean> URLContains(final String URL) {
		return new Function<TWRemoteWebDriver, Boolean>() {
			// Keeps the last URL read; every poll overwrites it.
			private String currentURL = "";
			public Boolean apply(TWRemoteWebDriver driver) {
				currentURL=driver.getCurrentUrl();
				return currentURL != null && currentURL.equalsIgnoreCase(URL);
			}
		};
	}
	
	public static Function<TWRemoteWebDriver,Boolean> URLNotContains(final String URL) {
		return new Function<TWRemoteWebDriver, Boolean>() {
			private String currentURL = "";
			public Boolean apply(TWRemoteWebDriver driver) {
				currentURL=driver.getCurrentUrl();
				return currentURL == null ||  !currentURL.equalsIgnoreCase(URL);
			}
		};
	}
	
	/**
	 * Case-sensitive substring test: a title "Orders - Admin" meets titleContains("Orders") but
	 * not titleContains("orders").
	 */
	public static Function<TWRemoteWebDriver, Boolean> titleContains(final String title) {
		return new Function<TWRemoteWebDriver, Boolean>() {
			private String currentTitle = "";
			public Boolean apply(TWRemoteWebDriver driver) {
				currentTitle = driver.getTitle();
				return currentTitle != null && currentTitle.contains(title);
			}
		};
	}
	
	public static Function<TWRemoteWebDriver, Boolean> titleNotContains(final String title) {
		return new Function<TWRemoteWebDriver, Boolean>() {
			private String currentTitle = "";
			public Boolean apply(TWRemoteWebDriver driver) {
				currentTitle = driver.getTitle();
				return currentTitle == null || !currentTitle.contains(title);
			}
		};
	}
	
	public static Function<TWRemoteWebElement, Boolean> visibleOfElement() {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				// The id is set to "-1" before each check, while the selected and enabled
				// conditions read the element without this step.
				element.setId("-1");
				return element.isDisplayed();
			}
		};
	}
	
	public static Function<TWRemoteWebElement, Boolean> clsssContains(final String value) {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				try {
					// A missing class attribute makes contains run on null; the exception is
					// caught and read as false.
					return element.getAttribute("class").contains(value);
				} catch (Exception e) {
					return false;
				}
			}
		};
	}
	
	/**
	 * A missing class attribute yields true; any lookup exception yields false here too.
	 */
	public static Function<TWRemoteWebElement, Boolean> clsssNotContains(final String value) {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				try {
					String cls = element.getAttribute("class");
					return cls == null || !cls.contains(value);
				} catch (Exception e) {
					return false;
				}
			}
		};
	}
	
	public static Function<TWRemoteWebElement, Boolean> invisibleOfElement() {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				element.setId("-1");
				// An element that is no longer on the page counts as invisible.
				return !element.isPresent() || !element.isDisplayed();
			}
		};
	}

	public static Function<TWRemoteWebElement, Boolean> presenteOfElement() {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				element.setId("-1");
				return element.isPresent();
			}
		};
	}
	
	public static Function<TWRemoteWebElement, Boolean> notpresenteOfElement() {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				element.setId("-1");
				return !element.isPresent();
			}
		};
	}
	
	public static Function<TWRemoteWebElement, Boolean> selectedElement() {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				return element.isSelected();
			}
		};
	}

	public static Function<TWRemoteWebElement, Boolean> notselectedElement() {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				return  !element.isSelected();
			}
		};
	}
	
	public static Function<TWRemoteWebElement, Boolean> enabledElement() {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				return element.isEnabled();
			}
		};
	}
	
	public static Function<TWRemoteWebElement, Boolean> disableElement() {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				return !(element.isEnabled());
			}
		};
	}
	
	
	public static Function<TWRemoteWebElement, Boolean> attributeEqualTo(final String AttributeName, final String value) {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				try {
					// Whole-value match ignoring case, so "Submit" equals "submit" but not "Submit
					// now"; a missing attribute throws inside the try and gives false.
					return element.getAttribute(AttributeName).equalsIgnoreCase(value);
				} catch (Exception e) {
					return false;
				}
			}
		};
	}
	
	/**
	 * Unlike attributeEqualTo, this has no try block, so any exception from the attribute lookup
	 * reaches the wait. A missing attribute counts as not equal.
	 */
	public static Function<TWRemoteWebElement, Boolean> attributeNotEqualTo(final String AttributeName, final String value) {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				return !value.equalsIgnoreCase(element.getAttribute(AttributeName));
			}
		};
	}
	
	public static Function<TWRemoteWebElement, Boolean> textEqualTo( final String value) {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				// A substring test: value "Save" is met by the text "Save draft".
				return element.getText().contains(value);
			}
		};
	}
	
	public static Function<TWRemoteWebElement, Boolean> textNotEqualTo( final String value) {
		return new Function<TWRemoteWebElement, Boolean>() {
			public Boolean apply(TWRemoteWebElement element) {
				return !element.getText().contains(value);
			}
		};
	}
	
	/**
	 * Reads the file system of this JVM, not of the browser's machine; the driver argument is not
	 * used.
	 */
	public static Function<TWRemoteWebDriver, Boolean> FileToBePresent(final String dir,final String fileName) {
		return new Function<TWRemoteWebDriver, Boolean>() {
			public Boolean apply(TWRemoteWebDriver driver) {
				// It must name an existing file, not a directory.
				File f=new File(dir,fileName);
				if(f.exists() && !f.isDirectory()) { 
				    return true;
				}
				return false;
			}
		};
	}
	
	public static Function<TWRemoteWebDriver, Boolean> FilePatternTobePresent(final String dir,final String filePattern) {
		return new Function<TWRemoteWebDriver, Boolean>() {
			// Each entry listFiles returns, directories included, goes to StringUtility; the first
			// one it accepts ends the loop with true, and an empty directory gives false.
			public Boolean apply(TWRemoteWebDriver driver) {
				File fDir=new File(dir);
				for (final File file: fDir.listFiles()){
					if (StringUtility.isFileMatchTargetFilePattern(file,filePattern)) {
						return true;
					}
				}
				return false;
				}
		};
	}
}
