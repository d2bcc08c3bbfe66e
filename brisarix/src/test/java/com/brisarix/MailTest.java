/*
 * End-to-end checks of the mail that the listener sends after a suite. suiteMail points the shared
 * settings at a fresh recipient and a temporary attachment, runs a three-method sample suite
 * through SuiteRun, and reads the single delivered message back over IMAP. The two tests then
 * check the HTML body for the default layout and for a template file.
 */
package com.brisarix;

import static org.testng.Assert.*;

import com.brisarix.automation.property.PropertyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.commons.io.IOUtils;
import org.testng.SkipException;
import org.testng.annotations.Test;

public class MailTest {
	/**
	 * One pass, one failure and one skip give the counts 3, 1, 1 and 1 that both tests expect.
	 */
	static class Sample {
		@Test
		public void passes() {
		}

		@Test
		public void fails() {
			throw new AssertionError("broken");
		}

		@Test
		public void skipped() {
			throw new SkipException("later");
		}
	}

	// Runs the sample suite with the mail on, and reads back the one mail the SMTP server delivered.
	static Multipart suiteMail(String template) throws Exception {
		// A new address for each call means the inbox holds only the mail from this run, so
		// exactly one message is expected.
		String to = "run" + System.nanoTime() + "@localhost";
		File attachment = File.createTempFile("report", ".txt");
		Files.write(attachment.toPath(), "report body".getBytes());
		// These settings change the shared PropertyManager instance, so they stay in effect for
		// later tests in the same process.
		PropertyManager.getResourceBundle().setProperty("sendEmailAfterExecution", "true");
		PropertyManager.getResourceBundle().setProperty("mail.to", to);
		PropertyManager.getResourceBundle().setProperty("mail.attachment.file", attachment.getPath());
		PropertyManager.getResourceBundle().setProperty("sendHtmlFile", template);
		SuiteRun.run(Sample.class);
		Store store = Session.getInstance(new Properties()).getStore("imap");
		// The IMAP server on port 3143 is logged into with the address as both user name and
		// password.
		store.connect("127.0.0.1", 3143, to, to);
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_ONLY);
		Message[] mails = inbox.getMessages();
		assertEquals(mails.length, 1);
		assertEquals(mails[0].getSubject(), "Test Execution Report");
		Multipart parts = (Multipart) mails[0].getContent();
		// Part 1 must be the attachment, with the temporary file's name and its text unchanged.
		assertEquals(parts.getBodyPart(1).getFileName(), attachment.getName());
		assertEquals(IOUtils.toString(parts.getBodyPart(1).getInputStream(), "UTF-8"), "report body");
		return parts;
	}

	@Test
	public void defaultMailAfterSuite() throws Exception {
		// An empty sendHtmlFile is expected to give the built-in table body.
		String body = (String) suiteMail("").getBodyPart(0).getContent();
		assertTrue(body.contains("<td>Total</td><td>3</td></tr><tr><td>Passed</td><td>1</td></tr><tr><td>Failed</td><td>1</td></tr>"
				+ "<tr><td>Skipped</td><td>1</td>"), body);
		assertTrue(body.contains("href=\"test-output/index.html\""), body);
	}

	@Test
	public void templateMailAfterSuite() throws Exception {
		File template = File.createTempFile("mail", ".html");
		// Each ${name} placeholder is expected to be replaced by the stored value, for example
		// ${PassCount} becomes 1.
		Files.write(template.toPath(), "<p>${TotalTestRunCount} run, ${PassCount} ${FailCount} ${SkipCount}, ${ReportLink}</p>".getBytes());
		assertEquals(suiteMail(template.getPath()).getBodyPart(0).getContent(), "<p>3 run, 1 1 1, test-output/index.html</p>");
	}
}
