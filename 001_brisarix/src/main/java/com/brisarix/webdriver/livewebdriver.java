package com.brisarix.webdriver;

import com.brisarix.automation.property.PropertyManager;

import java.net.URL;

import org.apache.log4j.Logger;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Remote driver whose session id can be set from outside, used to attach to
 * an already running session.
 *
 */
public class livewebdriver extends TWRemoteWebDriver {
	
	static Logger log = Logger.getLogger(livewebdriver.class.getName());

public livewebdriver(URL url, DesiredCapabilities cap) {
	super(url, cap);
}
    protected void setSessionId(String opaqueKey) {
		super.setSessionId(opaqueKey);
	}
      protected void startSession(Capabilities desiredCapabilities) {
		super.startSession(desiredCapabilities);
	}
/**
 * Left empty so the session id set beforehand is kept and no new session is opened.
 */
protected void startSession(Capabilities desiredCapabilities,Capabilities requiredCapabilities) {
		// does nothing, the session already exists
	}

	/**
	 * Rebuilt from the browser property on every call, not read from the running session.
	 */
	public Capabilities getCapabilities() {
		
		DesiredCapabilities desiredCapabilities = TestBase.getDesiredCapability(PropertyManager.getResourceBundle().getString("browser"));
		return desiredCapabilities;
	}

}
