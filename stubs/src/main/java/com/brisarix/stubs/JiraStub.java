/*
 * Keeps all state on disk under the store folder, checking the Authorization header before the
 * method and the path.
 */
package com.brisarix.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * A small stand-in for Jira's REST API, not the real server: only the two calls that JiraUtility
 * makes, POST /rest/api/2/issue and POST /rest/api/2/issue/{key}/attachments, with basic
 * authentication against the user and password it was started with. Each issue is a folder
 * {store}/{KEY} holding the issue.json it received and its attachment files; keys are the
 * project key and the next number (BRX-1, BRX-2, ...).
 * Arguments: port user password store-folder.
 */
public class JiraStub {
	public static void main(String[] args) throws Exception {
		String credentials = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
		File store = new File(args[3]);
		store.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/rest/api/2/issue", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				answer(exchange, 401, "{\"errorMessages\":[\"You are not authenticated.\"]}");
			} else if (!exchange.getRequestMethod().equals("POST")) {
				answer(exchange, 405, "{}");
			} else if (path.length == 5) {
				JsonObject fields = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class).getAsJsonObject("fields");
				// Jira also requires an issue type and rejects unknown projects; this stub checks
				// only that project and summary are present.
				if (fields == null || !fields.has("project") || !fields.has("summary")) {
					answer(exchange, 400, "{\"errors\":{\"fields\":\"project and summary are required\"}}");
					return;
				}
				String project = fields.getAsJsonObject("project").get("key").getAsString();
				File issue;
				synchronized (store) {
					issue = new File(store, project + "-" + (store.list((dir, name) -> name.startsWith(project + "-")).length + 1));
					issue.mkdir();
				}
				Files.write(new File(issue, "issue.json").toPath(), body);
				System.out.println(issue.getName() + " created: " + fields.get("summary").getAsString());
				// Jira's create response also carries the numeric issue id, which this stub leaves
				// out.
				answer(exchange, 201, "{\"key\":\"" + issue.getName() + "\",\"self\":\"http://" + exchange.getRequestHeaders().getFirst("Host")
						+ "/rest/api/2/issue/" + issue.getName() + "\"}");
			} else if (path.length == 7 && path[6].equals("attachments")) {
				File issue = new File(store, path[5]);
				if (!"no-check".equals(exchange.getRequestHeaders().getFirst("X-Atlassian-Token"))) {
					answer(exchange, 403, "{\"errorMessages\":[\"XSRF check failed\"]}");
				} else if (!new File(issue, "issue.json").isFile()) {
					answer(exchange, 404, "{\"errorMessages\":[\"Issue Does Not Exist\"]}");
				} else {
					StringBuilder saved = new StringBuilder();
					try {
						MimeMultipart parts = new MimeMultipart(new ByteArrayDataSource(body, exchange.getRequestHeaders().getFirst("Content-Type")));
						for (int i = 0; i < parts.getCount(); i++) {
							BodyPart part = parts.getBodyPart(i);
							File file = new File(issue, new File(part.getFileName()).getName());
							try (InputStream in = part.getInputStream()) {
								Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
							}
							System.out.println(issue.getName() + " attachment: " + file.getName() + " (" + file.length() + " bytes)");
							saved.append(saved.length() == 0 ? "" : ",").append("{\"filename\":\"" + file.getName() + "\",\"size\":" + file.length() + "}");
						}
					} catch (Exception e) {
						answer(exchange, 400, "{\"errorMessages\":[" + new Gson().toJson(e.toString()) + "]}");
						return;
					}
					// Jira returns full attachment objects with id, author, MIME type and content
					// link; this stub gives only filename and size.
					answer(exchange, 200, "[" + saved + "]");
				}
			} else {
				answer(exchange, 404, "{}");
			}
		});
		server.start();
		System.out.println("Jira stand-in on 127.0.0.1:" + args[0] + ", issues in " + store);
	}

	private static void answer(HttpExchange exchange, int status, String json) throws java.io.IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
