/*
 * Gathers the project id, category, summary and description for a Mantis issue about one failed
 * TestNG result. fillData must run before the getters, which MantisUtility reads while building
 * its SOAP arguments. The summary has the form "Test Failed : Class.method".
 */
package com.brisarix.mantis.integration;

import com.brisarix.automation.property.PropertyManager;
import com.brisarix.utility.Reporter;

import org.testng.ITestResult;

/**
 * What a Mantis issue for a failed test holds.
 */
public class MantisHelper {
	private String projectId;
	private String category;
	private String summary;
	private String description;

	public void fillData(ITestResult iTestResult) {
		projectId = PropertyManager.getResourceBundle().getString("mantis.project.id");
		category = PropertyManager.getResourceBundle().getString("mantis.category");
		summary = "Test Failed : " + iTestResult.getTestClass().getRealClass().getSimpleName() + "."
				+ iTestResult.getMethod().getMethodName();
		description = new Reporter().getDefaultDescription() + Reporter.getDescriptionValue(iTestResult);
	}

	public String getProjectId() {
		return projectId;
	}

	public String getCategory() {
		return category;
	}

	public String getSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}
}
