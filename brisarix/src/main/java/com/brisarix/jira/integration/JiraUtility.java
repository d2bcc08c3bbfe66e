/*
 * Builds Jira REST requests from a filled JiraHelper and sends them with send. send adds
 * basic-auth credentials read from the settings on each call and turns any failure into null. The
 * two-argument logDefect first creates the issue and only then posts attachments to the returned
 * key, because the attachment URL needs that key.
 */
package com.brisarix.jira.integration;

import com.brisarix.automation.property.PropertyManager;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * Files issues through Jira's REST API, with basic authentication from the settings.
 */
public class JiraUtility {
	static Logger log = Logger.getLogger(JiraUtility.class.getName());

	/**
	 * Returns the key of the new issue, or null when it was not created.
	 */
	public static String logDefect(JiraHelper jiraHelper) {
		// The body has the shape
		// {"fields":{"project":{"key":...},"issuetype":{"name":...},"summary":...,"description":...}},
		// which singleton nests.
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("project", singleton("key", jiraHelper.getProjectKey()));
		fields.put("issuetype", singleton("name", jiraHelper.getIssueType()));
		fields.put("summary", jiraHelper.getSummary());
		fields.put("description", jiraHelper.getDescription());
		HttpPost post = new HttpPost(PropertyManager.getResourceBundle().getString("jira.url") + "/rest/api/2/issue");
		post.setEntity(new StringEntity(new Gson().toJson(singleton("fields", fields)), ContentType.APPLICATION_JSON));
		// Jira answers 201 to a created issue; any other status, or a transport error, makes send
		// return null.
		String body = send(post, 201);
		if (body == null) {
			return null;
		}
		// Reads the "key" member of the JSON answer, for example "PRJ-12", which the attachment
		// URL is built from.
		return (String) new Gson().fromJson(body, Map.class).get("key");
	}

	/**
	 * Creates the issue, then adds each snapshot (file name to Base64 content) as an attachment.
	 */
	public static String logDefect(JiraHelper jiraHelper, HashMap<String, String> snapshots) {
		String key = logDefect(jiraHelper);
		// With no key there is no issue to attach to, so a failed create skips every snapshot.
		if (key != null && snapshots != null) {
			for (Map.Entry<String, String> snapshot : snapshots.entrySet()) {
				HttpPost post = new HttpPost(PropertyManager.getResourceBundle().getString("jira.url") + "/rest/api/2/issue/" + key + "/attachments");
				// Jira's attachment endpoint requires this header on multipart uploads.
				post.setHeader("X-Atlassian-Token", "no-check");
				// Each map value is Base64 text that is decoded back to bytes, sent as a PNG part
				// named after the map key.
				post.setEntity(MultipartEntityBuilder.create().addBinaryBody("file", Base64.decodeBase64(snapshot.getValue()),
						ContentType.create("image/png"), snapshot.getKey()).build());
				// The result is not checked, so a failed attachment is only logged and the
				// remaining snapshots are still sent.
				send(post, 200);
			}
		}
		return key;
	}

	/**
	 * Builds a mutable one-entry map for nesting a JSON object with Gson.
	 */
	private static Map<String, Object> singleton(String name, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(name, value);
		return map;
	}

	/**
	 * Returns the response body only when the status equals expectedStatus; on any other status or
	 * exception it logs and returns null, and it never throws.
	 */
	private static String send(HttpPost post, int expectedStatus) {
		String credentials = PropertyManager.getResourceBundle().getString("jira.username") + ":"
				+ PropertyManager.getResourceBundle().getString("jira.password");
		post.setHeader(HttpHeaders.AUTHORIZATION, "Basic " + Base64.encodeBase64String(credentials.getBytes(StandardCharsets.UTF_8)));
		// Each request gets its own client, and try-with-resources closes the client afterwards.
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpResponse response = client.execute(post);
			// The body is read before the status check so that a refusal can be logged together
			// with Jira's message.
			String body = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() != expectedStatus) {
				log.error("Jira answered " + response.getStatusLine() + " to " + post.getURI() + " : " + body);
				return null;
			}
			return body;
		} catch (Exception e) {
			log.error("Not able to reach Jira at " + post.getURI() + ". " + e.getMessage());
			return null;
		}
	}
}
