/*
 * Replacement for the Box server (box.net's REST API v1 as this app and the SDK replacement in
 * stubs/com/box/androidlib call it), for runs and tests on this machine: a plain HTTP server on
 * the JDK's com.sun.net.httpserver. It keeps accounts, tickets, tokens, folders and files with
 * their bytes and tags in memory, and answers every call from that state.
 */
package boxserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BoxServer {

	/** A folder or, when it has bytes, a file. Folder 0 is the root of every account. */
	private static class Item {
		long id, parent;
		String owner, name, description = "";
		byte[] bytes;
		final List<String> tags = new ArrayList<>();
		final long created = System.currentTimeMillis() / 1000;
	}

	private final HttpServer http;
	private final Map<String, String> passwords = new HashMap<>();
	/** Ticket to the login that approved it; empty while the user has not signed in. */
	private final Map<String, String> tickets = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<Long, Item> items = new HashMap<>();
	private long nextId = 1;
	/** Each mail a private_share would send: to whom, which file, the message. */
	public final List<String> notifications = Collections.synchronizedList(new ArrayList<>());

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public BoxServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/1.0/", this::handle);
		http.start();
	}

	/** The address for the box.server setting. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		// /api/1.0/rest?…, /api/1.0/auth/<ticket>, /api/1.0/upload/<token>/<folder>?file_name=…,
		// /api/1.0/download/<token>/<file>
		String[] path = exchange.getRequestURI().getPath().split("/");
		Map<String, List<String>> query = params(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String kind = path.length > 3 ? path[3] : "";
		Item download = kind.equals("download") && path.length == 6 ? file(tokens.get(path[4]), Long.parseLong(path[5])) : null;
		int code = 200;
		String type = "text/xml; charset=utf-8";
		byte[] answer;
		if (kind.equals("rest")) {
			answer = xml(rest(query));
		} else if (kind.equals("auth") && path.length == 5 && tickets.containsKey(path[4])) {
			type = "text/html; charset=utf-8";
			answer = login(path[4], exchange.getRequestMethod().equals("POST") ? params(new String(body, StandardCharsets.UTF_8)) : null)
					.getBytes(StandardCharsets.UTF_8);
		} else if (kind.equals("upload") && path.length == 6) {
			answer = xml(upload(tokens.get(path[4]), Long.parseLong(path[5]), one(query, "file_name"), body));
		} else if (download != null) {
			type = "application/octet-stream";
			answer = download.bytes;
		} else {
			code = 404;
			answer = xml(status(kind + "_error"));
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** The login page of a ticket: a form, and the answer to its sign-in. */
	private String login(String ticket, Map<String, List<String>> form) {
		String page = "<form method=\"post\"><input name=\"login\"><input type=\"password\" name=\"password\">"
				+ "<input type=\"submit\" value=\"Sign in\"></form>";
		if (form == null) {
			return "<html><body><h1>Box login</h1>" + page + "</body></html>";
		}
		String login = one(form, "login"), password = one(form, "password");
		// A login not yet in passwords passes with any non-empty login and any password, and that
		// password is then stored, so the first sign-in creates the account; the real Box service
		// signs in only accounts that already exist.
		if (login.isEmpty() || !passwords.getOrDefault(login, password).equals(password)) {
			return "<html><body><p>Wrong login or password.</p>" + page + "</body></html>";
		}
		passwords.put(login, password);
		tickets.put(ticket, login);
		return "<html><body><p>Signed in as " + esc(login) + ". Go back to the app.</p></body></html>";
	}

	/**
	 * The api_key parameter is never read, so a call with any key gets an answer, unlike the real
	 * Box API, which refuses keys it does not know.
	 */
	private String rest(Map<String, List<String>> query) {
		String action = one(query, "action");
		if (action.equals("get_ticket")) {
			String ticket = UUID.randomUUID().toString();
			tickets.put(ticket, "");
			return status("get_ticket_ok") + tag("ticket", ticket);
		}
		if (action.equals("get_auth_token")) {
			String login = tickets.get(one(query, "ticket"));
			if (login == null) {
				return status("get_auth_token_error");
			}
			if (login.isEmpty()) {
				return status("not_logged_in");
			}
			tickets.remove(one(query, "ticket"));
			String token = UUID.randomUUID().toString();
			tokens.put(token, login);
			return status("get_auth_token_ok") + tag("auth_token", token) + user(login);
		}
		String login = tokens.get(one(query, "auth_token"));
		if (login == null) {
			return status("not_logged_in");
		}
		Item target = target(login, query);
		switch (action) {
		case "get_account_info":
			return status("get_account_info_ok") + user(login);
		// Only the folder's direct children are listed, and the params[] values the client sends
		// are ignored, whereas the real get_account_tree changes its listing according to those
		// params.
		case "get_account_tree": {
			long folder = Long.parseLong(one(query, "folder_id"));
			if (!isFolder(login, folder)) {
				return status("e_folder_id");
			}
			StringBuilder tree = new StringBuilder(status("listing_ok"));
			for (Item item : items.values()) {
				if (item.owner.equals(login) && item.parent == folder) {
					tree.append(item.bytes == null ? "<folder id=\"" + item.id + "\" name=\"" + esc(item.name) + "\"/>" : file(item));
				}
			}
			return tree.toString();
		}
		case "create_folder": {
			long parent = Long.parseLong(one(query, "parent_id"));
			if (!isFolder(login, parent)) {
				return status("e_folder_id");
			}
			Item folder = null;
			for (Item item : items.values()) {
				if (item.owner.equals(login) && item.parent == parent && item.bytes == null && item.name.equals(one(query, "name"))) {
					folder = item;
				}
			}
			if (folder == null) {
				folder = add(login, parent, one(query, "name"), null);
			}
			return status("create_ok") + "<folder>" + tag("folder_id", "" + folder.id) + tag("folder_name", folder.name)
					+ tag("parent_folder_id", "" + parent) + "</folder>";
		}
		case "set_description":
			if (target == null) {
				return status("e_set_description");
			}
			target.description = one(query, "description");
			return status("s_set_description");
		case "add_to_tag":
			if (target == null) {
				return status("addtotag_error");
			}
			target.tags.addAll(query.getOrDefault("tags[]", Collections.emptyList()));
			return status("addtotag_ok");
		case "private_share":
			if (target == null || target.bytes == null) {
				return status("private_share_error");
			}
			for (String email : query.getOrDefault("emails[]", Collections.emptyList())) {
				String mail = "to " + email.trim() + ": file " + target.id + " (" + target.name + "): " + one(query, "message");
				notifications.add(mail);
				System.out.println("Box would mail " + mail);
			}
			return status("private_share_ok");
		case "get_file_info": {
			Item file = file(login, Long.parseLong(one(query, "file_id")));
			return file == null ? status("e_file_id") : status("s_get_file_info") + file(file);
		}
		default:
			return status("wrong_input");
		}
	}

	private String upload(String login, long folder, String name, byte[] bytes) {
		if (login == null) {
			return status("not_logged_in");
		}
		if (!isFolder(login, folder)) {
			return status("e_folder_id");
		}
		return status("upload_ok") + file(add(login, folder, name, bytes));
	}

	private Item add(String owner, long parent, String name, byte[] bytes) {
		Item item = new Item();
		item.id = nextId++;
		item.owner = owner;
		item.parent = parent;
		item.name = name;
		item.bytes = bytes;
		items.put(item.id, item);
		return item;
	}

	/** The target=folder|file, target_id=… of a call, when that account owns it. */
	private Item target(String login, Map<String, List<String>> query) {
		String id = one(query, "target_id");
		return id.matches("\\d+") ? target(login, Long.parseLong(id), one(query, "target").equals("file")) : null;
	}

	private Item target(String login, long id, boolean isFile) {
		Item item = items.get(id);
		return item != null && item.owner.equals(login) && (item.bytes != null) == isFile ? item : null;
	}

	/** Whether that account has this folder; 0 is every account's root. */
	private boolean isFolder(String login, long id) {
		return id == 0 || target(login, id, false) != null;
	}

	private Item file(String login, long id) {
		return login == null ? null : target(login, id, true);
	}

	private static String file(Item file) {
		// The updated date is always the creation time, because set_description and add_to_tag
		// leave it as it is, unlike the real service.
		return "<file id=\"" + file.id + "\" file_name=\"" + esc(file.name) + "\" size=\"" + file.bytes.length + "\" created=\""
				+ file.created + "\" updated=\"" + file.created + "\" tags=\"" + esc(String.join(",", file.tags)) + "\"/>";
	}

	private static String user(String login) {
		return "<user>" + tag("login", login) + tag("email", login) + "</user>";
	}

	private static String status(String status) {
		return tag("status", status);
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static byte[] xml(String content) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + content + "</response>").getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String one(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? "" : values.get(0);
	}

	private static Map<String, List<String>> params(String raw) {
		Map<String, List<String>> params = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				params.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
						.add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}
}
