/*
 * Checks FTPUtility against the SFTP and FTP host named in the settings, XMLUtility and URLUtility
 * against an HTTP server on a free loopback port, and the JAXB, CSV, number, locator and
 * random-bean helpers on local data. setUp creates the temp folder used by write() and by the
 * downloads, and starts the server whose base URL the xml and url tests use. out() captures what a
 * call prints. In sftp, the first command creates the remote folder and swaps `remote` for its
 * absolute path, so the later steps in that test depend on it.
 */
package com.brisarix.utility;

import static org.testng.Assert.*;

import com.brisarix.annotation.Randomizer;
import com.brisarix.automation.property.PropertyManager;
import com.brisarix.databean.BaseDataBean;
import com.brisarix.webdriver.TestBase;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.openqa.selenium.By;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/** Jobs 20 to 29: the utilities, against the SFTP/FTP hosts of hosts.sh and an HTTP server of its own. */
public class UtilityTest {
	/**
	 * Read once, when the class loads, from the shared settings.
	 */
	static String h = set("sftp.host"), u = set("sftp.username"), pw = set("sftp.password");
	/**
	 * nanoTime makes the remote folder name differ between runs, so mkdir does not fail on a
	 * folder left by an earlier run.
	 */
	static String remote = "brx" + System.nanoTime();
	HttpServer server;
	String base;
	File dir;

	static String set(String key) {
		return PropertyManager.getResourceBundle().getString(key);
	}

	/**
	 * Swaps System.out for an autoflushing buffer and restores it in finally, even when the call
	 * throws, then returns what was printed.
	 */
	static String out(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return b.toString();
	}

	File write(String name, String text) throws Exception {
		// Creates or overwrites the file in the temp folder and returns it, so the tests can pass
		// on its path.
		return Files.write(new File(dir, name).toPath(), text.getBytes()).toFile();
	}

	String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@BeforeClass
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("brx").toFile();
		// Port 0 lets the system pick a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same catalog body; only "/old" also gets a Location header pointing
		// at "/new".
		server.createContext("/", x -> {
			byte[] body = ("<catalog>\n <book><title>A</title><price>1</price></book>\n"
					+ " <book><title>B</title><price>2</price></book>\n <shop><title>S</title></shop>\n</catalog>").getBytes();
			if (x.getRequestURI().getPath().equals("/old"))
				x.getResponseHeaders().add("Location", "/new");
			// "/old" answers 302 so the redirect lookup has something to follow; every other path
			// answers 200.
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/old") ? 302 : 200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public void stop() {
		server.stop(0);
	}

	@Test
	public void sftp() throws Exception {
		// One command string creates the folder, enters it and prints the working folder, so a
		// single output line is expected.
		List<String> pwd = FTPUtility.executeCommandSFTP(h, u, pw, "mkdir " + remote + " && cd " + remote + " && pwd");
		assertEquals(pwd.size(), 1);
		assertTrue(pwd.get(0).endsWith("/" + remote), pwd.get(0));
		// From here on `remote` holds the absolute path, which the transfers and listings use.
		remote = pwd.get(0);
		assertTrue(out(() -> FTPUtility.main(null)).startsWith("Line :::/"));
		File a = write("a.txt", "alpha"), b = write("b.txt", "beta"), c = write("c.csv", "x");
		// 0 means every file was sent; the failure cases further down expect 1.
		assertEquals(FTPUtility.remoteFileTransferSFTP(h, u, pw, remote,
				Arrays.asList(a.getPath(), b.getPath(), c.getPath())), 0);
		// The glob leaves out c.csv. Listing order is not fixed, hence the sort.
		List<String> txt = FTPUtility.getRemoteFileListSFTP(h, u, pw, remote, "*.txt");
		Collections.sort(txt);
		assertEquals(txt, Arrays.asList("a.txt", "b.txt"));
		// The lists pair up, so name i is looked up in folder i. "B.TXT" being found shows that
		// the lookup ignores case.
		assertEquals(FTPUtility.fileExistRemoteSFTP(h, u, pw, Arrays.asList("B.TXT", "z.txt"), Arrays.asList(remote, remote)),
				Arrays.asList(true, false));
		File one = Files.createTempDirectory(dir.toPath(), "one").toFile();
		File all = Files.createTempDirectory(dir.toPath(), "all").toFile();
		// The trailing "/" makes the local target a folder, into which each named file is copied.
		assertEquals(FTPUtility.remoteFileRetrieveSFTP(h, u, pw, remote, Arrays.asList("a.txt", "b.txt"), one + "/"), 0);
		assertEquals(read(new File(one, "a.txt")) + read(new File(one, "b.txt")), "alphabeta");
		// A wildcard name downloads every match, so the second folder should end up with the same
		// names as the listing.
		assertEquals(FTPUtility.remoteFileRetrieveSFTP(h, u, pw, remote, Arrays.asList("*.txt"), all + "/"), 0);
		List<String> got = Arrays.asList(all.list());
		Collections.sort(got);
		assertEquals(got, txt);
		assertEquals(read(new File(all, "a.txt")), "alpha");
	}

	@Test
	public void ftpAndLocalFolder() throws Exception {
		File f = write("ftp" + System.nanoTime() + ".txt", "by ftp");
		// An empty folder uploads to the account's starting folder, which the SFTP listing then
		// reads as ".".
		assertEquals(FTPUtility.remoteFileTransfer(h, u, pw, "", f.getPath()), 0);
		assertEquals(FTPUtility.getRemoteFileListSFTP(h, u, pw, ".", f.getName()), Arrays.asList(f.getName()));
		File sub = new File(dir, "sub");
		sub.mkdir();
		write("sub/l.txt", "");
		new File(sub, "folder").mkdir();
		// The subfolder is left out, so only the regular file comes back, as a full path.
		assertEquals(FTPUtility.getAllAbsoluteFilesName(sub + "/"), new String[] { sub + "/l.txt" });
	}

	@Test
	public void wrongPasswordAndMissingFile() throws Exception {
		File f = write("w.txt", "w");
		// The failure conventions follow: transfers return 1, a command returns an empty list, and
		// listings and existence checks return null.
		assertEquals(FTPUtility.remoteFileTransfer(h, u, "wrong", "", f.getPath()), 1);
		assertEquals(FTPUtility.remoteFileTransfer(h, u, pw, "", dir + "/missing.txt"), 1);
		assertEquals(FTPUtility.remoteFileTransferSFTP(h, u, "wrong", ".", Arrays.asList(f.getPath())), 1);
		assertEquals(FTPUtility.executeCommandSFTP(h, u, "wrong", "pwd"), Collections.emptyList());
		assertEquals(FTPUtility.remoteFileRetrieveSFTP(h, u, pw, ".", Arrays.asList("missing.txt"), dir + "/"), 1);
		assertEquals(FTPUtility.remoteFileTransfer(h, u, pw, "no-such-dir", f.getPath()), 1);
		assertNull(FTPUtility.getRemoteFileListSFTP(h, u, pw, "no-such-dir", "*"));
		assertNull(FTPUtility.fileExistRemoteSFTP(h, u, pw, Arrays.asList("w.txt"), Arrays.asList("no-such-dir")));
	}

	@Test
	public void unknownHostKeyIsRefused() {
		String home = System.getProperty("user.home");
		// Points user.home at the empty temp folder so the server's host key is not among any
		// known ones there; the finally block restores it so later tests can connect.
		System.setProperty("user.home", dir.getPath());
		try {
			assertNull(FTPUtility.connectSFTPServer(h, u, pw));
			assertEquals(FTPUtility.executeCommandSFTP(h, u, pw, "pwd"), Collections.emptyList());
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void xml() throws Exception {
		URL url = new URL(base + "/catalog.xml");
		String printed = out(() -> XMLUtility.printParsedXML(url));
		// Every leaf is printed as its dotted element path, then "  :  ", then its text.
		assertTrue(printed.contains("catalog.book.title  :  A") && printed.contains("catalog.shop.title  :  S"), printed);
		// Index 1 picks the second title. With "shop" as the parent, index 0 picks the shop's own
		// title, "S".
		assertEquals(XMLUtility.getNodevalue(url, "title", 1), Arrays.asList("B"));
		assertEquals(XMLUtility.getNodevalue(url, "title", 0, "shop"), Arrays.asList("S"));
		// Asking for "book" is expected to return the child texts of both books in order.
		assertEquals(XMLUtility.getNodevalue(url, "book", 0), Arrays.asList("A", "1", "B", "2"));
	}

	@Test
	public void url() throws Exception {
		// The 302 from "/old" is followed to the absolute URL of "/new".
		assertEquals(URLUtility.getRedirectedURL(base + "/old"), base + "/new");
		String q = "http://127.0.0.1/p?a=1&b=x%20y&a=3";
		// The expected values show the following: "B" finds "b", so names ignore case; "%20" is
		// decoded to a space; the repeated "a" gives its first value, "1"; and a missing name
		// gives "".
		assertEquals(URLUtility.getParameterValue(URLUtility.splitParameters(q), "B"), "x y");
		assertEquals(URLUtility.getParameterValue(URLUtility.splitParameters(q), "a"), "1");
		assertEquals(URLUtility.getParameterValue(URLUtility.splitParameters(q), "c"), "");
	}

	/**
	 * JAXB needs a root element annotation on the marshalled type; the public fields become its
	 * XML content.
	 */
	@XmlRootElement
	public static class Item {
		public String name;
		public int count;
	}

	@Test
	public void jaxb() throws Exception {
		Item i = new Item();
		i.name = "pen";
		i.count = 3;
		String file = dir + "/item.xml";
		MarshellerUtility.toXml(i, file);
		Item back = MarshellerUtility.fromXml(Item.class, file);
		assertEquals(back.name + back.count, "pen3");
		// A missing file is expected to surface as a RuntimeException.
		expectThrows(RuntimeException.class, () -> MarshellerUtility.fromXml(Item.class, dir + "/none.xml"));
	}

	@Test
	public void csv() throws Exception {
		assertEquals(CSVUtility.readFile(write("d.csv", "a,b\n1,2\n")), Arrays.asList("a,b", "1,2"));
		// A missing file is expected to give an empty list rather than an error.
		assertEquals(CSVUtility.readFile(new File(dir, "none.csv")), Collections.emptyList());
	}

	@Test
	public void numbers() {
		// Non-digits, including the grouping comma, are dropped, so "Total: 1,234 items" becomes
		// 1234.0.
		assertEquals(NumberUtility.extractDigitsFromString("Total: 1,234 items"), 1234.0);
		// Equal neighbours still count as ascending.
		assertTrue(NumberUtility.checkSorting(Arrays.asList(1f, 2f, 2f, 5f), true));
		assertFalse(NumberUtility.checkSorting(Arrays.asList(1f, 5f, 2f), true));
		assertTrue(NumberUtility.checkSorting(Arrays.asList(5f, 2f, 1f), false));
		assertFalse(NumberUtility.checkSorting(Arrays.asList(1f, 2f, 5f), false));
		// Repeated 50 times because the values are random: length 5 means 10000 to 99999, and the
		// range 10 to 20 includes both ends.
		for (int n = 0; n < 50; n++) {
			assertEquals(String.valueOf(NumberUtility.generateRandomNumber(5)).length(), 5);
			long r = NumberUtility.generateRandomNumber(10, 20, 0);
			assertTrue(r >= 10 && r <= 20, "" + r);
		}
	}

	@Test
	public void locators() {
		// Each prefix maps to its By type; a bare string becomes an XPath match on the id
		// attribute.
		String[][] cases = { { "xpath=//a[@x='1']", By.xpath("//a[@x='1']").toString() },
				{ "name=q", By.name("q").toString() }, { "id=q", By.id("q").toString() },
				{ "css=div.x", By.cssSelector("div.x").toString() }, { "link=Home", By.linkText("Home").toString() },
				{ "tagname=p", By.tagName("p").toString() }, { "className=c", By.className("c").toString() },
				{ "partiallink=Ho", By.partialLinkText("Ho").toString() }, { "q", By.xpath("//*[@id='q']").toString() } };
		for (String[] c : cases)
			assertEquals(LocatorUtility.getBy(c[0]).toString(), c[1]);
		// "key=" looks the real locator up in the settings under the given key.
		PropertyManager.getResourceBundle().setProperty("test.login", "css=#login");
		assertEquals(LocatorUtility.getBy("key=test.login"), By.cssSelector("#login"));
		assertEquals(LocatorUtility.getLocator("key=test.login"), "css=#login");
		// A JSON locator carries its display name in the aliasName field.
		assertEquals(LocatorUtility.getAliasName("{\"locator\":\"id=q\",\"aliasName\":\"Search\"}"), "Search");
	}

	/**
	 * Covers each Randomizer form: an exact length with prefix and suffix, a length range for a
	 * string, length 4 for a long (1000 to 9999), a min and max that act as a value range for an
	 * int, and a field without the annotation that stays null.
	 */
	public static class Bean {
		@Randomizer(length = 5, prefix = "u_", suffix = "!")
		String name;
		@Randomizer(minLength = 3, maxLength = 6)
		String code;
		@Randomizer(length = 4)
		long pin;
		@Randomizer(minLength = 10, maxLength = 20)
		int age;
		String plain;
	}

	@Test
	public void randomBean() {
		Bean b = new Bean();
		BaseDataBean.fillRandomData(b);
		assertTrue(b.name.matches("u_[A-Za-z0-9]{5}!"), b.name);
		assertTrue(b.code.matches("[A-Za-z0-9]{3,6}"), b.code);
		assertTrue(b.pin >= 1000 && b.pin <= 9999, "" + b.pin);
		assertTrue(b.age >= 10 && b.age <= 20, "" + b.age);
		assertNull(b.plain);
	}

	@Test
	public void testBaseMain() {
		// The printed line is compared after trimming the line break.
		assertEquals(out(() -> TestBase.main(null)).trim(), "test.property.test");
	}
}
