/*
 * Hooks into TestNG events to count results, route annotated test methods to the shared data
 * providers, push outcomes to TestLink, Jira and Mantis, and mail a summary when a suite ends. The
 * pass, fail and skip counters are written into the PropertyManager resource bundle by logstatus
 * after every counted result, and onFinish(ISuite) later reads those same properties into the mail
 * template. A failure reported through the Reporter with a screenshot line can turn a passed
 * invocation into a failure in afterInvocation. Defect logging and TestLink updates are skipped
 * for tests run with parameters.
 */
package com.brisarix.listener;

import com.brisarix.annotation.ExcelDataProvider;
import com.brisarix.annotation.NonSQLDataProvider;
import com.brisarix.annotation.SQLDataProvider;
import com.brisarix.annotation.TestLinkMetadata;
import com.brisarix.automation.property.PropertyManager;
import com.brisarix.dataProvider.DataProviderClass;
import com.brisarix.jira.integration.JiraHelper;
import com.brisarix.jira.integration.JiraUtility;
import com.brisarix.mantis.integration.MantisHelper;
import com.brisarix.mantis.integration.MantisUtility;
import com.brisarix.mantis.integration.rpc.soap.mantisconnect.IssueData;
import com.brisarix.testlink.integration.TestLinkIntegration;
import com.brisarix.utility.MailUtility;
import com.brisarix.utility.Reporter;
import com.brisarix.utility.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.testng.IAnnotationTransformer;
import org.testng.IInvokedMethod;
import org.testng.IInvokedMethodListener2;
import org.testng.ISuite;
import org.testng.ISuiteListener;
import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestResult;
import org.testng.annotations.ITestAnnotation;
import org.testng.annotations.Test;

/**
 * The listener class for all TestNG events.
 */
@SuppressWarnings({"unused", "rawtypes"})
public class TestNGListener implements ITestListener, IAnnotationTransformer, IInvokedMethodListener2, ISuiteListener {
    static Logger log = Logger.getLogger(TestNGListener.class.getName());

    // Running totals kept per listener instance; each result callback bumps one of them before
    // logstatus copies all three into the bundle.
    public int passcount = 0;
    public int failedcount = 0;
    public int skipcount = 0;

    @Override
    public void onFinish(ITestContext iTestContext) {
    }


    @Override
    public void onStart(ITestContext iTestContext) {

    }
    // Logs the totals and stores them as strings under PassCount, FailCount, SkipCount and
    // TotalTestRunCount, the keys the mail template placeholders read; for example 3 passed, 1
    // failed and 2 skipped store TotalTestRunCount as 6.
    public void logstatus()
    {
        log.info("Pass Count : " + passcount + ". Failed Count : " + failedcount + ". Skipped Count : " + skipcount + ". Total Executed : "
                + (passcount + failedcount + skipcount));
        PropertyManager.getResourceBundle().setProperty("PassCount", String.valueOf(passcount));
        PropertyManager.getResourceBundle().setProperty("FailCount", String.valueOf(failedcount));
        PropertyManager.getResourceBundle().setProperty("SkipCount", String.valueOf(skipcount));
        PropertyManager.getResourceBundle().setProperty("TotalTestRunCount", String.valueOf(passcount + failedcount + skipcount));
    }

    @Override
    public void onTestFailedButWithinSuccessPercentage(ITestResult iTestResult)
    {

    }

    @Override
    public void onTestFailure(ITestResult iTestResult) {
        // With a throwable present, its class, message and stack trace go to the log and its
        // message is written to the report as FAIL before the throwable is cleared; String.valueOf
        // turns a null message into the text null so contains cannot throw.
        if(null != iTestResult.getThrowable())
        {
            log.error("Exception : " + iTestResult.getThrowable().toString());
            log.error("Exception Message: " + iTestResult.getThrowable().getMessage());
            log.error(StringUtility.stackTrace(iTestResult.getThrowable()));
            if(String.valueOf(iTestResult.getThrowable().getMessage()).contains("Wait Timeout"))
            {
                Reporter.log(iTestResult.getThrowable().getMessage(), Reporter.MessageType.FAIL);
                iTestResult.setThrowable(null);
            }
            else {
                Reporter.log(iTestResult.getThrowable().getMessage(), Reporter.MessageType.FAIL);
                iTestResult.setThrowable(null);
            }
        }
        // logstatus runs before the TestLink and defect calls, so the stored totals already
        // include this failure when those calls run.
        failedcount++;
        logstatus();
        updateTestResult(iTestResult);
        logadefect(iTestResult);
    }
    // Opens a Jira issue and a Mantis issue for a failed test without parameters, each only when
    // its integration property is true in any case. With screenshotOnFailure set to false the
    // issue is posted without files; any other value attaches every snapshot Reporter holds for
    // the result. Only SecurityException is caught here.
    private void logadefect(ITestResult iTestResult)
    {
        String toolName="";
        try {
            if(iTestResult.getParameters().length == 0)
            {
                if(PropertyManager.getResourceBundle().getString("jira.integration").equalsIgnoreCase("true"))
                {
                    toolName="JIRA";
                    String jiraKey = "";
                    JiraHelper jiraHelper=new JiraHelper();
                    jiraHelper.fillData(iTestResult);
                    log.info("Jira Data : "+jiraHelper.toString());
                    if(PropertyManager.getResourceBundle().getString("screenshotOnFailure").equalsIgnoreCase("false")) {
                        jiraKey = JiraUtility.logDefect(jiraHelper);
                    }
                    else
                    {
                        jiraKey=JiraUtility.logDefect(jiraHelper , Reporter.getAllSnapshots(iTestResult));
                    }
                    // A non-null key means Jira created the issue, so a link built from jira.url,
                    // then /browse/, then the key is added to the report.
                    if (jiraKey != null)
                    {
                        Reporter.log("Issue <a href=\""+PropertyManager.getResourceBundle().getString("jira.url")+"/browse/"+jiraKey+"\">"+jiraKey + "</a> Has been Created In "+toolName+ "<br>", Reporter.MessageType.INFO);
                    }
                }
                // Checked independently of Jira, so both tools receive an issue when both flags
                // are true, and toolName ends up holding the last tool used.
                if(PropertyManager.getResourceBundle().getString("mantis.integration").equalsIgnoreCase("true"))
                {
                    toolName="MANTIS";
                    IssueData remotePostIssue=null;
                    MantisHelper mantisHelper=new MantisHelper();
                    mantisHelper.fillData(iTestResult);
                    if(PropertyManager.getResourceBundle().getString("screenshotOnFailure").equalsIgnoreCase("false")) {
                        remotePostIssue=MantisUtility.postAnIssue(mantisHelper);
                    }
                    else
                    {
                        remotePostIssue=MantisUtility.postAnIssueWithAttachment(mantisHelper, Reporter.getAllSnapshots(iTestResult));
                    }
                    // The report link is written only when Mantis returned an id, built from
                    // mantis.url plus /view.php?id= and that id.
                    if (remotePostIssue.getId()!=null)
                    {
                        Reporter.log("Issue <a href=\""+PropertyManager.getResourceBundle().getString("mantis.url")+"/view.php?id="+remotePostIssue.getId()+"\">"+remotePostIssue.getId()+"</a> Has been Created In Mantis<br>", Reporter.MessageType.INFO);
                    }
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onTestSkipped(ITestResult iTestResult) {
        // Skips update only the counters; no TestLink status or defect is sent for them.
        skipcount++;
        logstatus();
    }

    @Override
    public void onTestStart(ITestResult iTestResult) {

    }

    @Override
    public void onTestSuccess(ITestResult iTestResult) {
        passcount++;
        logstatus();
        updateTestResult(iTestResult);
    }

    /**
     * This method is use to update test result
     *
     * @param iTestResult
     */
    public void updateTestResult(ITestResult iTestResult) {
        try {
            // TestLink is updated only when testlink.integration is true, the result has no
            // parameters, and the public no-argument method of that name carries TestLinkMetadata;
            // the parameter check comes first, so getMethod is never asked for a parameterized
            // test's name.
            if (PropertyManager.getResourceBundle().getBoolean("testlink.integration") && (iTestResult.getParameters().length == 0)
                    && iTestResult.getTestClass().getRealClass()
                    .getMethod(iTestResult.getMethod().getMethodName()).isAnnotationPresent(TestLinkMetadata.class)) {
                TestLinkMetadata metadata = iTestResult.getTestClass().getRealClass()
                        .getMethod(iTestResult.getMethod().getMethodName()).getAnnotation(TestLinkMetadata.class);
                // TestCaseID from the annotation names the TestLink case, and the report
                // description for this result becomes the execution notes.
                String testCaseNumber = metadata.TestCaseID();
                String executionNotes = Reporter.getDescriptionValue(iTestResult);
                TestLinkIntegration testCase = new TestLinkIntegration();
                // Only onTestSuccess and onTestFailure call this. A failure maps to "f"
                // and any other status to "p".
                String status = iTestResult.getStatus() == ITestResult.FAILURE ? "f" : "p";
                if (iTestResult.getStatus() == ITestResult.FAILURE) {
                    // Only failures can carry attachments: with screenshotOnFailure true every
                    // snapshot goes to TestLink, otherwise the plain update is sent.
                    if (PropertyManager.getResourceBundle().getString("screenshotOnFailure").equalsIgnoreCase("true")) {
                        HashMap<String, String> fileContent = Reporter.getAllSnapshots(iTestResult);
                        testCase.updateTestResultWithAttachment(testCaseNumber, status, executionNotes, fileContent);
                    }
                    else {
                        testCase.updateTestResult(testCaseNumber, status, executionNotes);
                    }
                }
                else
                {
                    testCase.updateTestResult(testCaseNumber, status, executionNotes);
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void transform(ITestAnnotation annotation, Class testClass, Constructor testConstructor, Method testMethod) {
        // Each matching annotation overwrites the provider name, so a method carrying more than
        // one ends up with the last checked: NonSQL over SQL over Excel.
        if (testMethod.isAnnotationPresent(ExcelDataProvider.class)) {
            annotation.setDataProvider("excel_data_provider");
            annotation.setDataProviderClass(DataProviderClass.class);
        }
        if (testMethod.isAnnotationPresent(SQLDataProvider.class)) {
            annotation.setDataProvider("sql_data_provider");
            annotation.setDataProviderClass(DataProviderClass.class);
        }
        if (testMethod.isAnnotationPresent(NonSQLDataProvider.class)) {
            annotation.setDataProvider("non_sql_data_provider");
            annotation.setDataProviderClass(DataProviderClass.class);
        }

        // When report.javadoc.link is true, every Test method's description gains a link to its
        // generated Javadoc page.
        if (testMethod.isAnnotationPresent(Test.class) && PropertyManager.getResourceBundle().getBoolean("report.javadoc.link")) {
            // Example: method login in pkg.tests.LoginTest gives
            // ../../../docs/tests/pkg/tests/LoginTest.html#login--, since dots in the class name
            // become slashes and -- follows the method name.
            String link = String.format("%s%s.html#", "../../../docs/tests/", testMethod.getDeclaringClass().getCanonicalName().replaceAll("\\.", "/")) + testMethod.getName() + "--";
            log.info("Report Java Doc Link is : " +link);
            // A null description is treated as empty so the link is appended without the text null
            // in front of it.
            annotation.setDescription((null == annotation.getDescription() ? "" : annotation.getDescription()) + "<br><b><a href=\"" + link + "\" target=\"_self\"> Test Case Doc </a></b>");
        }
    }

    @Override
    public void afterInvocation(IInvokedMethod iInvokedMethod, ITestResult iTestResult) {

    }

    @Override
    public void beforeInvocation(IInvokedMethod iInvokedMethod, ITestResult iTestResult) {

    }

    @Override
    public void afterInvocation(IInvokedMethod iInvokedMethod, ITestResult testResult, ITestContext context) {
        // A test whose reporter output shows a failed screenshot step is recast as a failure even
        // when no exception was thrown.
        if (testFail(testResult)) {
            if (context.getPassedTests() != null) {
                // The passed entry is removed only when the method has more than one passed result
                // recorded.
                if (context.getPassedTests().getResults(testResult.getMethod()).size() > 1) {
                    context.getPassedTests().getResults(testResult.getMethod()).remove(testResult);
                }
            }
            testResult.setStatus(ITestResult.FAILURE);
            if (context.getFailedTests() != null) {
                // The throwable is cleared before the result joins the failed set, as
                // onTestFailure also does with its own throwable.
                testResult.setThrowable(null);
                context.getFailedTests().addResult(testResult, testResult.getMethod());
            }
        }
    }

    @Override
    public void beforeInvocation(IInvokedMethod iInvokedMethod, ITestResult iTestResult, ITestContext iTestContext) {
        if (iInvokedMethod.isTestMethod()) {
            log.info("Test Case Start : " + iTestResult.getName());
        }
        log.info("Test Case Start : " + iTestResult.getName());
    }

    // Scans the TestNG reporter lines for this result and reports failure at the first line
    // containing both [View ScreenShot] and FAIL followed by a space; no output, or no such line,
    // means false.
    private boolean testFail(ITestResult testResult) {
        if (org.testng.Reporter.getOutput(testResult).size() > 0) {
            List<String> outputMessages = org.testng.Reporter.getOutput(testResult);
            for (int i = 0; i < outputMessages.size(); i++) {
                if (outputMessages.get(i).contains("[View ScreenShot]") && outputMessages.get(i).contains("FAIL ")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onStart(ISuite suite) {
        // Each suite start resets currentBrowser in the bundle to First.
        PropertyManager.getResourceBundle().setProperty("currentBrowser","First");
    }

    @Override
    public void onFinish(ISuite suite) {
        // Mail goes out only when sendEmailAfterExecution is true in any case; a missing or empty
        // sendHtmlFile sends the default attachment mail, otherwise that file is used as an HTML
        // template.
        if (PropertyManager.getResourceBundle().getString("sendEmailAfterExecution").equalsIgnoreCase("true"))
        {
            if(PropertyManager.getResourceBundle().getString("sendHtmlFile")==null || PropertyManager.getResourceBundle().getString("sendHtmlFile").equals(""))
            {
                MailUtility.sendMailWithAttachment();
            }
            else
            {
                StringWriter writer = new StringWriter();
                // If the file cannot be read, the error is printed and the body is whatever was
                // copied so far, possibly empty.
                try {
                    File file = new File(PropertyManager.getResourceBundle().getString("sendHtmlFile"));
                    try (FileInputStream in = new FileInputStream(file)) {
                        IOUtils.copy(in, writer);
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                String theString = writer.toString();
                // Each ${...} placeholder is replaced with the bundle value of the same name; the
                // count keys are the ones logstatus writes, and ReportLink must already be set in
                // the bundle.
                theString=theString.replace("${TotalTestRunCount}",PropertyManager.getResourceBundle().getProperty("TotalTestRunCount").toString());
                theString=theString.replace("${PassCount}",PropertyManager.getResourceBundle().getProperty("PassCount").toString());
                theString=theString.replace("${FailCount}",PropertyManager.getResourceBundle().getProperty("FailCount").toString());
                theString=theString.replace("${SkipCount}",PropertyManager.getResourceBundle().getProperty("SkipCount").toString());
                theString=theString.replace("${ReportLink}",PropertyManager.getResourceBundle().getProperty("ReportLink").toString());

                // Credentials, recipients, subject and attachment path come from the mail.*
                // properties, and the filled template becomes the body.
                MailUtility.sendMailWithAttachment(PropertyManager.getResourceBundle().getProperty("mail.username").toString(), PropertyManager.getResourceBundle().getProperty("mail.password").toString(), PropertyManager.getResourceBundle().getProperty("mail.to").toString(), PropertyManager.getResourceBundle().getProperty("mail.subject").toString(), theString, PropertyManager.getResourceBundle().getProperty("mail.attachment.file").toString());
            }
        }
    }
}//end of class
