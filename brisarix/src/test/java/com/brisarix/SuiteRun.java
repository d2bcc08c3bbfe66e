/*
 * Builds an XmlSuite in code that registers TestNGListener as a suite listener, adds the given
 * classes as one test, and runs it. A TestListenerAdapter is attached so that callers can inspect
 * the passed, failed and skipped results afterwards.
 */
package com.brisarix;

import com.brisarix.listener.TestNGListener;

import java.util.Collections;

import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

/**
 * Runs test classes in a TestNG suite that registers TestNGListener the way a user's suite file
 * does, and hands back what TestNG reported.
 */
public class SuiteRun {
	public static TestListenerAdapter run(Class<?>... classes) {
		XmlSuite suite = new XmlSuite();
		suite.setName("brisarix");
		// The listener is registered on the suite by class name, the same way a suite XML file
		// registers it.
		suite.addListener(TestNGListener.class.getName());
		XmlTest test = new XmlTest(suite);
		test.setName("tests");
		for (Class<?> testClass : classes) {
			test.getXmlClasses().add(new XmlClass(testClass));
		}
		TestNG testng = new TestNG();
		// Turning off TestNG's default listeners stops it from writing its own report files for
		// these runs.
		testng.setUseDefaultListeners(false);
		testng.setXmlSuites(Collections.singletonList(suite));
		TestListenerAdapter results = new TestListenerAdapter();
		testng.addListener(results);
		testng.run();
		return results;
	}
}
