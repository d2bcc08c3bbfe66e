package com.brisarix.webdriver;

import com.brisarix.automation.property.PropertyManager;

import java.lang.reflect.Field;
import java.net.URL;

import org.apache.log4j.Logger;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.Dialect;
import org.openqa.selenium.remote.HttpCommandExecutor;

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
 * Opens no new session, so the session id set beforehand is kept. The executor gets the W3C
 * codecs that a new session would have chosen, or its first command finds none.
 */
protected void startSession(Capabilities desiredCapabilities,Capabilities requiredCapabilities) {
		try {
			Field commandCodec = HttpCommandExecutor.class.getDeclaredField("commandCodec");
			commandCodec.setAccessible(true);
			commandCodec.set(getCommandExecutor(), Dialect.W3C.getCommandCodec());
			Field responseCodec = HttpCommandExecutor.class.getDeclaredField("responseCodec");
			responseCodec.setAccessible(true);
			responseCodec.set(getCommandExecutor(), Dialect.W3C.getResponseCodec());
		} catch (ReflectiveOperationException e) {
			log.error("Not able to set the codecs of the live session. " + e.getMessage());
		}
	}

	/**
	 * Rebuilt from the browser property on every call, not read from the running session.
	 */
	public Capabilities getCapabilities() {
		return TestBase.getDesiredCapability(PropertyManager.getResourceBundle().getString("browser"));
	}

}
