/*
 * Puts a stream XML-RPC server behind the JDK HTTP server, buffering each answer so its length is
 * known before sending; call is synchronized, so execution numbering and file writes never
 * interleave.
 */
package com.brisarix.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

/**
 * A small stand-in for a TestLink server, not the real one: only the two XML-RPC calls that
 * TestLinkIntegration makes, tl.reportTCResult and tl.uploadExecutionAttachment, served at
 * TestLink's API path by Apache XML-RPC's stream server on the JDK's HTTP server, on 127.0.0.1.
 * Arguments: port, developer key, folder. Each reported result is numbered and stored as
 * folder/id/result.properties; the attachments of that execution are stored as files beside it.
 */
public class TestLinkStub {
	static String devKey;
	static File folder;

	public static void main(String[] args) throws Exception {
		devKey = args[1];
		folder = new File(args[2]);
		folder.mkdirs();
		XmlRpcStreamServer rpc = new XmlRpcStreamServer() {
		};
		rpc.setHandlerMapping(name -> {
			if (!name.equals("tl.reportTCResult") && !name.equals("tl.uploadExecutionAttachment")) {
				throw new XmlRpcNoSuchHandlerException("No such method: " + name);
			}
			return request -> call(name, (Map<?, ?>) request.getParameter(0));
		});
		XmlRpcHttpRequestConfigImpl config = new XmlRpcHttpRequestConfigImpl();
		config.setEncoding("UTF-8");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		http.createContext("/lib/api/xmlrpc/v1/xmlrpc.php", exchange -> {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try {
				rpc.execute(config, new ServerStreamConnection() {
					public InputStream newInputStream() {
						return exchange.getRequestBody();
					}

					public OutputStream newOutputStream() {
						return answer;
					}

					public void close() {
					}
				});
			} catch (XmlRpcException e) {
				e.printStackTrace();
			}
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, answer.size());
			exchange.getResponseBody().write(answer.toByteArray());
			exchange.close();
		});
		http.start();
		System.out.println("TestLink stand-in on " + http.getAddress() + ", storing in " + folder);
	}

	static synchronized Object call(String method, Map<?, ?> args) throws XmlRpcException {
		Map<String, Object> answer = new HashMap<String, Object>();
		if (!devKey.equals(args.get("devKey"))) {
			answer.put("code", 2000);
			answer.put("message", "Can not authenticate client: invalid developer key");
			return new Object[] { answer };
		}
		try {
			if (method.equals("tl.reportTCResult")) {
				int id = folder.list().length + 1;
				File execution = new File(folder, String.valueOf(id));
				execution.mkdir();
				Properties result = new Properties();
				// A missing key is stored as the text null; TestLink would reject a report whose
				// test case, plan or build it cannot find, which this stub never checks.
				for (String key : new String[] { "testcaseexternalid", "testplanid", "buildname", "status", "notes" }) {
					result.setProperty(key, String.valueOf(args.get(key)));
				}
				try (OutputStream out = new FileOutputStream(new File(execution, "result.properties"))) {
					result.store(out, null);
				}
				System.out.println("execution " + id + ": " + args.get("testcaseexternalid") + " " + args.get("status")
						+ " plan " + args.get("testplanid") + " build " + args.get("buildname"));
				answer.put("id", id);
				answer.put("status", true);
				answer.put("operation", "reportTCResult");
				answer.put("message", "Success!");
				return new Object[] { answer };
			}
			File execution = new File(folder, String.valueOf(args.get("executionid")));
			if (!new File(execution, "result.properties").isFile()) {
				throw new XmlRpcException(3000, "No execution " + args.get("executionid"));
			}
			File file = new File(execution, new File(String.valueOf(args.get("filename"))).getName());
			Files.write(file.toPath(), Base64.getDecoder().decode(String.valueOf(args.get("content"))));
			System.out.println("attachment " + file.getName() + " (" + args.get("filetype") + ", " + file.length()
					+ " bytes, title " + args.get("title") + ") of execution " + execution.getName());
			// TestLink's answer also carries title, description and file_type; this stub returns
			// only these four fields.
			answer.put("fk_id", Integer.valueOf(execution.getName()));
			answer.put("fk_table", "executions");
			answer.put("file_name", file.getName());
			answer.put("file_size", (int) file.length());
			return answer;
		} catch (IOException e) {
			throw new XmlRpcException("Not able to store: " + e.getMessage(), e);
		}
	}
}
