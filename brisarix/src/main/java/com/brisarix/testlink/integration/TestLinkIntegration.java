/*
 * Sends results to the TestLink XML-RPC endpoint named in the settings. Each request goes through
 * call, which adds the developer key to the parameter map and returns null on any exception.
 * updateTestResult must succeed first, because the attachment upload needs the execution id that
 * it returns.
 */
package com.brisarix.testlink.integration;

import com.brisarix.automation.property.PropertyManager;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Reports test case results to TestLink through its XML-RPC API, on the test plan and build of
 * the settings.
 */
public class TestLinkIntegration {
	static Logger log = Logger.getLogger(TestLinkIntegration.class.getName());

	/**
	 * Status is "p" or "f". Returns the id of the new execution, or null when TestLink refused it.
	 */
	public Object updateTestResult(String testCaseId, String status, String notes) {
		// testcaseexternalid is an id such as "BRX-1", and the test plan and build come from the
		// settings.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("testcaseexternalid", testCaseId);
		params.put("testplanid", PropertyManager.getResourceBundle().getString("testlink.testplanid"));
		params.put("buildname", PropertyManager.getResourceBundle().getString("testlink.buildname"));
		params.put("status", status);
		params.put("notes", notes);
		Object answer = call("tl.reportTCResult", params);
		// A successful reply is an array whose first element is a struct; any other shape, or null
		// from a failed call, falls through to the error log.
		if (answer instanceof Object[] && ((Object[]) answer).length > 0 && ((Object[]) answer)[0] instanceof Map) {
			Map<?, ?> result = (Map<?, ?>) ((Object[]) answer)[0];
			// Boolean.TRUE.equals also treats a missing or non-Boolean status as a refusal.
			if (Boolean.TRUE.equals(result.get("status"))) {
				log.info("TestLink result " + status + " of " + testCaseId + " stored as execution " + result.get("id"));
				return result.get("id");
			}
		}
		log.error("TestLink did not store the result of " + testCaseId + " : " + answer);
		return null;
	}

	/**
	 * Reports the result, then uploads each snapshot (file name to Base64 content) to the new
	 * execution.
	 */
	public void updateTestResultWithAttachment(String testCaseId, String status, String notes, HashMap<String, String> snapshots) {
		Object executionId = updateTestResult(testCaseId, status, notes);
		// A refused result gives no execution id, so no snapshot is uploaded.
		if (executionId != null && snapshots != null) {
			for (Map.Entry<String, String> snapshot : snapshots.entrySet()) {
				// Each upload gets a fresh map because call adds devKey into the map it is given.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("executionid", executionId);
				params.put("filename", snapshot.getKey());
				params.put("filetype", "image/png");
				params.put("content", snapshot.getValue());
				params.put("title", snapshot.getKey());
				// The upload's result is ignored; a failed upload is only logged inside call.
				call("tl.uploadExecutionAttachment", params);
			}
		}
	}

	/**
	 * Changes the caller's map by adding devKey, then sends the whole map as a single struct
	 * argument.
	 */
	private Object call(String method, Map<String, Object> params) {
		params.put("devKey", PropertyManager.getResourceBundle().getString("testlink.devkey"));
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			// A new client and configuration are built on every call, so a changed testlink.url or
			// devkey takes effect at once.
			config.setServerURL(new URL(PropertyManager.getResourceBundle().getString("testlink.url")));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			return client.execute(method, new Object[] { params });
		} catch (Exception e) {
			log.error("Not able to call TestLink " + method + ". " + e.getMessage());
			return null;
		}
	}
}
