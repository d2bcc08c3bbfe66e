/*
 * Lazily builds and caches one PropertiesConfiguration for the whole process, so that every caller
 * reads, and tests change, the same instance.
 */
package com.brisarix.automation.property;

import java.io.File;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

/**
 * Holds the one settings object of the run, loaded from application.properties in the working
 * directory, or else from the classpath.
 */
public class PropertyManager {
	static Logger log = Logger.getLogger(PropertyManager.class.getName());
	private static PropertiesConfiguration resourceBundle;

	/**
	 * Synchronized so that two threads calling this first at once cannot both load the file and
	 * each keep a different object.
	 */
	public static synchronized PropertiesConfiguration getResourceBundle() {
		if (resourceBundle == null) {
			PropertiesConfiguration config = new PropertiesConfiguration();
			// Values such as locators and mail lists keep their commas.
			config.setDelimiterParsingDisabled(true);
			try {
				File file = new File("application.properties");
				// The working-directory copy wins over the classpath one, so a run can override
				// the packaged settings without rebuilding.
				if (file.exists()) {
					config.load(file);
				} else {
					config.load(PropertyManager.class.getClassLoader().getResource("application.properties"));
				}
			} catch (ConfigurationException e) {
				log.error("Not able to load application.properties. " + e.getMessage());
				throw new RuntimeException("Not able to load application.properties", e);
			}
			// The field is set only after a load succeeds, so a failed load leaves it null and the
			// next call tries again.
			resourceBundle = config;
		}
		return resourceBundle;
	}
}
