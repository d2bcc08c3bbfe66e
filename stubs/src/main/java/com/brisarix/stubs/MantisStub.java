/*
 * Keeps all state on disk under the store folder; every request is parsed as a SOAP envelope, and
 * credentials are checked before the operation is chosen.
 */
package com.brisarix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A small stand-in for Mantis's SOAP API (MantisConnect, SOAP 1.1), not the real server: only the
 * two calls that MantisUtility makes, mc_issue_add and mc_issue_attachment_add, at
 * /api/soap/mantisconnect.php, checking the username and password it was started with (a SOAP
 * Fault otherwise). Each issue is a folder {store}/{id} holding the issue element it received
 * (issue.xml) and its attachment files; ids are 1, 2, ...
 * Arguments: port user password store-folder.
 */
public class MantisStub {
	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	public static void main(String[] args) throws Exception {
		File store = new File(args[3]);
		store.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/api/soap/mantisconnect.php", exchange -> {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody()).getElementsByTagNameNS(SOAP, "Body").item(0);
				Element call = first(body.getChildNodes());
				String operation = call.getLocalName();
				if (!args[1].equals(text(call, "username")) || !args[2].equals(text(call, "password"))) {
					fault(exchange, "Access denied");
				} else if (operation.equals("mc_issue_add")) {
					Element issue = (Element) call.getElementsByTagNameNS("*", "issue").item(0);
					// Only presence is checked: Mantis would also reject an unknown project or
					// category, which this stub never looks up.
					if (issue == null || text(issue, "summary") == null || text(issue, "category") == null || text(issue, "id") == null) {
						fault(exchange, "Project, category and summary are required");
						return;
					}
					File folder;
					synchronized (store) {
						folder = new File(store, String.valueOf(store.list().length + 1));
						folder.mkdir();
					}
					TransformerFactory.newInstance().newTransformer().transform(new DOMSource(issue), new StreamResult(new File(folder, "issue.xml")));
					System.out.println("issue " + folder.getName() + " added: " + text(issue, "summary"));
					answer(exchange, 200, operation, folder.getName());
				} else if (operation.equals("mc_issue_attachment_add")) {
					File folder = new File(store, String.valueOf(text(call, "issue_id")));
					if (!new File(folder, "issue.xml").isFile()) {
						fault(exchange, "Issue '" + text(call, "issue_id") + "' does not exist");
						return;
					}
					File file = new File(folder, new File(text(call, "name")).getName());
					Files.write(file.toPath(), Base64.getMimeDecoder().decode(text(call, "content")));
					// The id is the number of attachment files in all issue folders, so re-sending
					// a file name to an issue overwrites it and repeats the id, where Mantis would
					// store another attachment with a new id.
					int id = 0;
					synchronized (store) {
						for (File each : store.listFiles()) {
							id += each.list().length - 1;
						}
					}
					System.out.println("issue " + folder.getName() + " attachment " + id + ": " + file.getName() + " (" + file.length() + " bytes)");
					answer(exchange, 200, operation, String.valueOf(id));
				} else {
					fault(exchange, "Unknown operation " + operation);
				}
			} catch (Exception e) {
				fault(exchange, e.toString());
			}
		});
		server.start();
		System.out.println("Mantis stand-in on 127.0.0.1:" + args[0] + ", issues in " + store);
	}

	private static Element first(NodeList nodes) {
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				return (Element) nodes.item(i);
			}
		}
		return null;
	}

	private static String text(Element parent, String name) {
		NodeList found = parent.getElementsByTagNameNS("*", name);
		return found.getLength() == 0 ? null : found.item(0).getTextContent().trim();
	}

	private static void fault(HttpExchange exchange, String message) throws java.io.IOException {
		answer(exchange, 500, null, "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>"
				+ message.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></SOAP-ENV:Fault>");
	}

	private static void answer(HttpExchange exchange, int status, String operation, String value) throws java.io.IOException {
		String content = operation == null ? value
				: "<ns1:" + operation + "Response><return>" + value + "</return></ns1:" + operation + "Response>";
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP
				+ "\" xmlns:ns1=\"http://futureware.biz/mantisconnect\"><SOAP-ENV:Body>" + content
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
