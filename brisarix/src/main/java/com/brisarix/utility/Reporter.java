/*
 * Writes HTML-tagged step messages into TestNG's output for the running test, and also logs each
 * one through log4j. On failure, or when asked, it captures a screenshot, either through the
 * driver or as a full-screen AWT Robot capture. It copies the image under a configured directory
 * and links to it from the message. getAllSnapshots later reads back the screenshot files named
 * after a test and returns them Base64-encoded. getDescriptionValue strips the markup from the
 * recorded output to give plain text.
 */
package com.brisarix.utility;

import com.brisarix.automation.property.PropertyManager;
import com.brisarix.webdriver.TestBase;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.testng.ITestResult;

public class Reporter extends org.testng.Reporter {
	static Logger log = Logger.getLogger(Reporter.class.getName());

	public enum MessageType {
		INFO, PASS, FAIL
	}

	/**
	 * Every message goes to log4j first; only FAIL can add a screenshot, and only when
	 * screenshotOnFailure is true. The unqualified log(String) calls resolve to TestNG's
	 * Reporter.log, which records the message against the current test result.
	 */
	public static void log(String Message, MessageType messageType) {
		log.info(Message);
		if (messageType == MessageType.FAIL) {
			if (PropertyManager.getResourceBundle().getBoolean("screenshotOnFailure")) {
				File scrFile = TestBase.getDriver().captureScreenShot();
				String FileName = null;
				try {
					// Names the file TestClass_testMethod_<random suffix>_screenshot.jpg, the
					// prefix getAllSnapshots matches on. The catch covers a null
					// getCurrentTestResult outside a running test and falls back to a name with
					// only the random suffix.
					FileName = getCurrentTestResult().getTestClass().getRealClass().getSimpleName() + "_"
							+ getCurrentTestResult().getName() + "_" + StringUtility.generateRandomString(6)
							+ "_screenshot.jpg";
				} catch (NullPointerException e) {
					FileName = StringUtility.generateRandomString(6) + "_screenshot.jpg";
				}
				File image = new File(
						PropertyManager.getResourceBundle().getString("report.dir") + "/img/" + FileName);
				// Now you can do whatever you want with the file, like copying it
				// somewhere else.
				try {
					// A failed copy is only printed, and the message is still logged with its
					// link.
					FileUtils.copyFile(scrFile, image);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// When build_id is null or empty, the link is relative (../img/), matching the
				// report.dir/img location written above; otherwise it is built from
				// test.results.screenshots.dir.
				if (StringUtility.isNullOrEmpty(PropertyManager.getResourceBundle().getString("build_id"))) {
					log("<font color='red'>FAIL </font> " + Message + "<a href=../img/" + FileName
							+ ">[View ScreenShot]</a><br>");
				} else {
					log("<font color='red'>FAIL </font> " + Message + "<a href="
							+ PropertyManager.getResourceBundle().getString("test.results.screenshots.dir") + "/"
							+ FileName + ">[View ScreenShot]</a><br>");
				}
			} else {
				log("<font color='red'>FAIL </font> " + Message + "<br>");
			}
		} else if (messageType == MessageType.PASS) {
			log("<font color='green'>PASS </font> " + Message + "<br>");

		} else {
			log("<font color='blue'>INFO </font> " + Message + "<br>");
		}
	}

	/**
	 * Lists test.results.screenshots.dir and keeps files whose names start with Class_method,
	 * ignoring case. It maps the keys Class_method_1.png, Class_method_2.png and so on to each
	 * file's Base64 content. Order follows listFiles, which is unspecified. Any exception,
	 * including a null listFiles for a missing directory, is printed and the method returns null.
	 */
	public static HashMap<String, String> getAllSnapshots(ITestResult testResult) {
		try {
			List<String> filePathlist = new ArrayList<String>();
			String dirName = PropertyManager.getResourceBundle().getString("test.results.screenshots.dir") + "/";
			String className = testResult.getTestClass().getRealClass().getSimpleName();
			String methodName = testResult.getName();
			

			File folder = new File(dirName);
			File[] listOfFiles = folder.listFiles();

			for (int i = 0; i < listOfFiles.length; i++) {
				// This is a plain prefix test, so a method named verify also collects files of
				// verifyLogin.
				if (StringUtility.startsWithIgnoreCase(listOfFiles[i].getName(), className + "_" + methodName)) {
					filePathlist.add(listOfFiles[i].getAbsolutePath());
				}
			}

			FileInputStream fileInputStream = null;
			HashMap<String, String> imgMap = new HashMap<String, String>();
			int p = 1;
			for (int i = 0; i < filePathlist.size(); i++) {
				fileInputStream = new FileInputStream(new File(filePathlist.get(i)));
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int rdNumber;

				while ((rdNumber = fileInputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, rdNumber);
				}
				fileInputStream.close();

				// p counts only matched files, so keys run from 1 to n whatever the files are
				// called, and ".png" is used even for .jpg captures.
				imgMap.put(className + "_" + methodName + "_" + p + ".png",
						Base64.encodeBase64String(outputStream.toByteArray()));
				p++;
			}
			return imgMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes every <...> tag and the "[View ScreenShot]" label from each recorded line, then adds
	 * a newline. For example, "<font color='red'>FAIL </font> x<br>" becomes "FAIL  x\n". With no
	 * output at all, it returns "Fail " plus the method name.
	 */
	public static String getDescriptionValue(ITestResult testResult) {

		String descriptionTemp = "";
		List<String> outputMessages = org.testng.Reporter.getOutput(testResult);
		if (!outputMessages.isEmpty()) {
			for (int i = 0; i < outputMessages.size(); i++) {
				descriptionTemp += outputMessages.get(i).replaceAll("<[^>]*>", "").replace("[View ScreenShot]", "")
						+ "\n";
			}
		} else {
			descriptionTemp += "Fail " + testResult.getMethod().getMethodName() + "\n";
		}

		return descriptionTemp;
	}

	/**
	 * Builds a fixed header with the OS name, architecture and configured browser, ending in a
	 * "Test Steps ::" heading for steps added after it.
	 */
	public String getDefaultDescription() {
		String descriptionTemp = "";
		String os = "os.name";
		String arch = "os.arch";
		descriptionTemp += "\n==================================================================\n";
		descriptionTemp += "Project Details\n";
		descriptionTemp += "==================================================================\n\n";
		descriptionTemp += "OS          :: " + System.getProperty(os) + "\n";
		descriptionTemp += "System Type :: " + System.getProperty(arch) + "\n";
		descriptionTemp += "Browser Name:: " + PropertyManager.getResourceBundle().getString("browser") + "\n";
		descriptionTemp += "==================================================================\n\n";
		descriptionTemp += "Test Steps ::\n\n";
		return descriptionTemp;
	}

	/**
	 * The link always uses image's absolute path, but image is set only when screenshot is true,
	 * so callers must pass true. The file is named <method><suffix>_screenshot.jpg, without the
	 * class name.
	 */
	private static void log(String Message, MessageType messageType, boolean screenshot) {
		File image = null;
		if (screenshot) {
			File scrFile = TestBase.getDriver().captureScreenShot();
			String FileName = getCurrentTestResult().getName() + StringUtility.generateRandomString(6)
					+ "_screenshot.jpg";
			image = new File(
					PropertyManager.getResourceBundle().getString("test.results.screenshots.dir") + "/" + FileName);
			// Now you can do whatever you want with the file, like copying it
			// somewhere else.
			try {
				FileUtils.copyFile(scrFile, image);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (messageType == MessageType.FAIL) {
			log("<font color='red'>FAIL </font> " + Message + "<a href=file://" + image.getAbsolutePath()
					+ ">[View ScreenShot]</a><br>");
		} else if (messageType == MessageType.PASS) {
			log("<font color='green'>PASS </font> " + Message + "<a href=file://" + image.getAbsolutePath()
					+ ">[View ScreenShot]</a><br>");

		} else {
			log("<font color='blue'>INFO </font> " + Message + "<a href=file://" + image.getAbsolutePath()
					+ ">[View ScreenShot]</a><br>");
		}
	}

	public static void logWithScreenShot(String Message) throws Exception {
		log(Message, MessageType.INFO, true);
	}

	/**
	 * Captures the whole primary screen with AWT Robot rather than the browser, which needs a
	 * display. The PNG is written to the working directory under the same name, then copied into
	 * test.results.screenshots.dir, and the copy is linked.
	 */
	public static void logEntirePageScreenShot(String Message, MessageType messageType) throws Exception, AWTException {

		File image = null;
		BufferedImage screencapture = new Robot()
				.createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));

		String FileName = getCurrentTestResult().getName() + StringUtility.generateRandomString(6) + "_screenshot.png";

		// Save the screenshot in a file
		File scrFile = new File(FileName);
		ImageIO.write(screencapture, "png", scrFile);

		image = new File(PropertyManager.getResourceBundle().getString("test.results.screenshots.dir") + "/" + FileName);
		// Now you can do whatever you want with the file, like copying it
		// somewhere else.
		try {
			FileUtils.copyFile(scrFile, image);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (messageType == MessageType.FAIL) {
			log("<font color='red'>FAIL </font> " + Message + "<a href=file://" + image.getAbsolutePath()
					+ ">[View ScreenShot]</a><br>");
		} else if (messageType == MessageType.PASS) {
			log("<font color='green'>PASS </font> " + Message + "<a href=file://" + image.getAbsolutePath()
					+ ">[View ScreenShot]</a><br>");

		} else {
			log("<font color='blue'>INFO </font> " + Message + "<a href=file://" + image.getAbsolutePath()
					+ ">[View ScreenShot]</a><br>");
		}
	}

}
