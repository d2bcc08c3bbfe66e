/*
 * Gathers the project, issue type, summary and description for a Jira issue about one failed
 * TestNG result, and JiraUtility.logDefect reads them through the getters.
 */
package com.brisarix.jira.integration;

import com.brisarix.automation.property.PropertyManager;
import com.brisarix.utility.Reporter;

import org.testng.ITestResult;

/**
 * What a Jira issue for a failed test holds.
 */
public class JiraHelper {
	private String projectKey;
	private String issueType;
	private String summary;
	private String description;

	/**
	 * Must run before any getter; until then every field is null.
	 */
	public void fillData(ITestResult iTestResult) {
		projectKey = PropertyManager.getResourceBundle().getString("jira.project.key");
		issueType = PropertyManager.getResourceBundle().getString("jira.issue.type");
		// For example, a failed method login in class LoginTest gives "Test Failed :
		// LoginTest.login".
		summary = "Test Failed : " + iTestResult.getTestClass().getRealClass().getSimpleName() + "."
				+ iTestResult.getMethod().getMethodName();
		// The description is Reporter's default text followed by the text Reporter keeps for this
		// result.
		description = new Reporter().getDefaultDescription() + Reporter.getDescriptionValue(iTestResult);
	}

	public String getProjectKey() {
		return projectKey;
	}

	public String getIssueType() {
		return issueType;
	}

	public String getSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "Project : " + projectKey + ". Issue Type : " + issueType + ". Summary : " + summary;
	}
}
