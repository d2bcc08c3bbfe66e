/*
 * Builds an HTML summary mail and sends it through JavaMail. The no-argument overload reads every
 * value from the settings, including the run counts, and passes them to the general overload,
 * which builds the multipart message and sends it. Any failure while sending is logged and
 * swallowed.
 */
package com.brisarix.utility;

import com.brisarix.automation.property.PropertyManager;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * Sends the mail after the suite, over the SMTP server of the settings.
 */
public class MailUtility {
	static Logger log = Logger.getLogger(MailUtility.class.getName());

	/**
	 * The default mail: everything from the mail.* settings, and a body made from the counts that
	 * the listener stored.
	 */
	public static void sendMailWithAttachment() {
		// The counts are read as strings at call time, so they must already be in the settings;
		// MailTest expects 3, 1, 1 and 1 for a suite with one pass, one failure and one skip.
		String body = "<html><body><h3>Test Execution Summary</h3><table border='1'>"
				+ "<tr><td>Total</td><td>" + PropertyManager.getResourceBundle().getString("TotalTestRunCount") + "</td></tr>"
				+ "<tr><td>Passed</td><td>" + PropertyManager.getResourceBundle().getString("PassCount") + "</td></tr>"
				+ "<tr><td>Failed</td><td>" + PropertyManager.getResourceBundle().getString("FailCount") + "</td></tr>"
				+ "<tr><td>Skipped</td><td>" + PropertyManager.getResourceBundle().getString("SkipCount") + "</td></tr>"
				+ "</table><p><a href=\"" + PropertyManager.getResourceBundle().getString("ReportLink") + "\">Report</a></p></body></html>";
		sendMailWithAttachment(PropertyManager.getResourceBundle().getString("mail.username"),
				PropertyManager.getResourceBundle().getString("mail.password"), PropertyManager.getResourceBundle().getString("mail.to"),
				PropertyManager.getResourceBundle().getString("mail.subject"), body,
				PropertyManager.getResourceBundle().getString("mail.attachment.file"));
	}

	/**
	 * Sends an HTML mail to the comma separated addresses in to, logging in when a user name is
	 * set, with attachmentFile attached when one is named.
	 */
	public static void sendMailWithAttachment(final String username, final String password, String to, String subject, String body, String attachmentFile) {
		Properties props = new Properties();
		// Host and port are always read from the settings, even when the caller passes its own
		// credentials and recipients.
		props.put("mail.smtp.host", PropertyManager.getResourceBundle().getString("mail.smtp.host"));
		props.put("mail.smtp.port", PropertyManager.getResourceBundle().getString("mail.smtp.port"));
		// SMTP authentication is turned on only when a user name is given, so an empty
		// mail.username sends anonymously.
		props.put("mail.smtp.auth", String.valueOf(!StringUtility.isNullOrEmpty(username)));
		try {
			// No Authenticator is registered; the credentials go straight to Transport.send below.
			Session session = Session.getInstance(props);
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(PropertyManager.getResourceBundle().getString("mail.from")));
			// Parses to as a comma-separated list, so "a@x, b@y" gives two TO recipients.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			message.setSubject(subject);
			// The HTML text is always part 0 and the attachment, if any, is part 1, which is the
			// order MailTest reads them in.
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setContent(body, "text/html; charset=UTF-8");
			multipart.addBodyPart(text);
			// A null or empty file name sends the mail with only the HTML part.
			if (!StringUtility.isNullOrEmpty(attachmentFile)) {
				MimeBodyPart attachment = new MimeBodyPart();
				attachment.attachFile(new File(attachmentFile));
				multipart.addBodyPart(attachment);
			}
			message.setContent(multipart);
			// This must agree with the mail.smtp.auth choice above, so both use the same
			// empty-user test.
			if (StringUtility.isNullOrEmpty(username)) {
				Transport.send(message);
			} else {
				Transport.send(message, username, password);
			}
			log.info("Mail sent to " + to);
		} catch (Exception e) {
			log.error("Not able to send mail to " + to + ". " + e.getMessage());
		}
	}
}
