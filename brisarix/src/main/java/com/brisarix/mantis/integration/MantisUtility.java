/*
 * Builds MantisConnect SOAP envelopes by hand and posts them over HttpURLConnection. Both public
 * methods go through call, which adds the credentials, sends the envelope and pulls out the text
 * of the first return element, or gives null on any fault. Attachments are sent only after
 * mc_issue_add has returned an id, because each attachment call needs that id.
 */
package com.brisarix.mantis.integration;

import com.brisarix.automation.property.PropertyManager;
import com.brisarix.mantis.integration.rpc.soap.mantisconnect.IssueData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Files issues through MantisConnect's SOAP API (mc_issue_add, mc_issue_attachment_add).
 */
public class MantisUtility {
	static Logger log = Logger.getLogger(MantisUtility.class.getName());

	/**
	 * Always returns an IssueData object, and its id stays null when Mantis refused the call or
	 * could not be reached.
	 */
	public static IssueData postAnIssue(MantisHelper mantisHelper) {
		IssueData issue = new IssueData();
		// Every value taken from the helper is XML-escaped, so that characters such as < or & in a
		// description cannot break the envelope.
		String answer = call("mc_issue_add", "<issue><project><id>" + escape(mantisHelper.getProjectId()) + "</id></project><category>"
				+ escape(mantisHelper.getCategory()) + "</category><summary>" + escape(mantisHelper.getSummary())
				+ "</summary><description>" + escape(mantisHelper.getDescription()) + "</description></issue>");
		if (answer != null) {
			// mc_issue_add returns the new issue number as text, for example "42" becomes
			// BigInteger 42, and a return text that is not a whole number would make the
			// BigInteger constructor throw.
			issue.setId(new BigInteger(answer));
		}
		return issue;
	}

	/**
	 * Posts the issue, then adds each snapshot (file name to Base64 content) to it.
	 */
	public static IssueData postAnIssueWithAttachment(MantisHelper mantisHelper, HashMap<String, String> snapshots) {
		IssueData issue = postAnIssue(mantisHelper);
		// Without an id there is no issue to attach to, so every snapshot is skipped.
		if (issue.getId() != null && snapshots != null) {
			for (Map.Entry<String, String> snapshot : snapshots.entrySet()) {
				// The content is placed unescaped because it is Base64 text, whose letters,
				// digits, +, / and = need no XML escaping; the file name is escaped.
				call("mc_issue_attachment_add", "<issue_id>" + issue.getId() + "</issue_id><name>" + escape(snapshot.getKey())
						+ "</name><file_type>image/png</file_type><content>" + snapshot.getValue() + "</content>");
			}
		}
		return issue;
	}

	/**
	 * Replaces &, <, >, quotes and apostrophes with XML entities.
	 */
	private static String escape(String value) {
		return StringEscapeUtils.escapeXml(value);
	}

	/**
	 * Sends one MantisConnect call with the credentials of the settings and returns the text of
	 * its return element, or null on a fault.
	 */
	private static String call(String operation, String arguments) {
		// The operation name is both the body element and the SOAPAction suffix, and the
		// credentials come before the operation's own arguments.
		String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:man=\"http://futureware.biz/mantisconnect\"><soapenv:Body><man:" + operation + "><username>"
				+ escape(PropertyManager.getResourceBundle().getString("mantis.username")) + "</username><password>"
				+ escape(PropertyManager.getResourceBundle().getString("mantis.password")) + "</password>" + arguments
				+ "</man:" + operation + "></soapenv:Body></soapenv:Envelope>";
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					PropertyManager.getResourceBundle().getString("mantis.url") + "/api/soap/mantisconnect.php").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			connection.setRequestProperty("SOAPAction", "http://futureware.biz/mantisconnect/" + operation);
			// Closing the output stream finishes the request before the response code is read.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(envelope.getBytes(StandardCharsets.UTF_8));
			}
			// A SOAP fault usually comes with an HTTP error status, whose body is only readable
			// through the error stream.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			// The bytes are kept so that they can be both parsed and logged as text if the answer
			// is a refusal.
			byte[] body = IOUtils.toByteArray(in);
			Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
			// A fault has no return element, so its absence counts as a refusal.
			if (answer.getElementsByTagName("return").getLength() == 0) {
				log.error("Mantis refused " + operation + " : " + new String(body, StandardCharsets.UTF_8));
				return null;
			}
			return answer.getElementsByTagName("return").item(0).getTextContent().trim();
		} catch (Exception e) {
			log.error("Not able to call Mantis " + operation + ". " + e.getMessage());
			return null;
		}
	}
}
