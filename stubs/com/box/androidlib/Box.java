/*
 * Replacement for the Box Android SDK v1 (com.box.androidlib), which no registry serves: only the
 * members this app calls. Each call talks HTTP to the Box server that the box.server setting
 * names (app.IxmeLia.Constants) and reports to its listener from a worker thread, after the call
 * has returned.
 */
package com.box.androidlib;

import app.IxmeLia.Constants;

import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.DAO.User;
import com.box.androidlib.ResponseListeners.FileDownloadListener;
import com.box.androidlib.ResponseListeners.FileUploadListener;
import com.box.androidlib.ResponseListeners.GetAccountTreeListener;
import com.box.androidlib.ResponseListeners.GetAuthTokenListener;
import com.box.androidlib.ResponseListeners.GetFileInfoListener;
import com.box.androidlib.ResponseListeners.GetTicketListener;
import com.box.androidlib.ResponseListeners.ResponseListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Box {
	private final String apiKey;

	private Box(String apiKey) {
		this.apiKey = apiKey;
	}

	public static Box getInstance(String apiKey) {
		return new Box(apiKey);
	}

	public void getTicket(final GetTicketListener listener) {
		run(listener, () -> {
			Element response = rest("get_ticket", "");
			listener.onComplete(text(response, "ticket"), text(response, "status"));
		});
	}

	public void getAuthToken(final String ticket, final GetAuthTokenListener listener) {
		run(listener, () -> {
			Element response = rest("get_auth_token", "&ticket=" + enc(ticket));
			listener.onComplete(new User(text(response, "auth_token")), text(response, "status"));
		});
	}

	public void getAccountTree(final String authToken, final long folderId, final String[] params,
			final GetAccountTreeListener listener) {
		run(listener, () -> {
			String query = "&auth_token=" + enc(authToken) + "&folder_id=" + folderId;
			for (String param : params) {
				query += "&params[]=" + enc(param);
			}
			Element response = rest("get_account_tree", query);
			BoxFolder folder = new BoxFolder(folderId, null);
			NodeList children = response.getElementsByTagName("folder");
			for (int i = 0; i < children.getLength(); i++) {
				Element child = (Element) children.item(i);
				folder.getFoldersInFolder().add(new BoxFolder(Long.parseLong(child.getAttribute("id")), child.getAttribute("name")));
			}
			children = response.getElementsByTagName("file");
			for (int i = 0; i < children.getLength(); i++) {
				folder.getFilesInFolder().add(file((Element) children.item(i)));
			}
			listener.onComplete(folder, text(response, "status"));
		});
	}

	public void getFileInfo(final String authToken, final long fileId, final GetFileInfoListener listener) {
		run(listener, () -> {
			Element response = rest("get_file_info", "&auth_token=" + enc(authToken) + "&file_id=" + fileId);
			listener.onComplete(firstFile(response), text(response, "status"));
		});
	}

	/** Sends the file at path into folderId; action is the server's upload call, "upload". */
	public void upload(final String action, final String path, final String authToken, final long folderId,
			final FileUploadListener listener) {
		run(listener, () -> {
			byte[] bytes;
			try (InputStream in = new FileInputStream(path)) {
				bytes = in.readAllBytes();
			} catch (FileNotFoundException e) {
				listener.onFileNotFoundException(e);
				return;
			}
			HttpURLConnection connection = open("/api/1.0/" + action + "/" + enc(authToken) + "/" + folderId + "?file_name="
					+ enc(new File(path).getName()));
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(bytes);
			}
			Element response = parse(connection.getInputStream());
			listener.onComplete(firstFile(response), text(response, "status"));
		});
	}

	/**
	 * versionId is never sent, so this stub always fetches the file's current bytes, while the
	 * real SDK uses versionId to choose which version of the file to download.
	 */
	public void download(final String authToken, final long fileId, final File destination, final Long versionId,
			final FileDownloadListener listener) {
		run(listener, () -> {
			HttpURLConnection connection = open("/api/1.0/download/" + enc(authToken) + "/" + fileId);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				listener.onComplete(text(parse(connection.getErrorStream()), "status"));
				return;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
				byte[] buffer = new byte[8192];
				long done = 0;
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					listener.onProgress(done);
				}
			}
			listener.onComplete("download_ok");
		});
	}

	private interface Call {
		void run() throws IOException;
	}

	private static void run(final ResponseListener listener, final Call call) {
		new Thread(() -> {
			try {
				call.run();
			} catch (MalformedURLException e) {
				listener.onMalformedURLException(e);
			} catch (IOException e) {
				listener.onIOException(e);
			}
		}).start();
	}

	private Element rest(String action, String query) throws IOException {
		return parse(open("/api/1.0/rest?action=" + action + "&api_key=" + enc(apiKey) + query).getInputStream());
	}

	private static HttpURLConnection open(String path) throws IOException {
		return (HttpURLConnection) new URL(Constants.boxServer() + path).openConnection();
	}

	private static Element parse(InputStream in) throws IOException {
		try (InputStream xml = in) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		} catch (Exception e) {
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}

	private static String text(Element element, String tag) {
		NodeList found = element.getElementsByTagName(tag);
		return found.getLength() == 0 ? null : found.item(0).getTextContent();
	}

	/** The first file of an answer, or null when it has none. */
	private static BoxFile firstFile(Element response) {
		NodeList files = response.getElementsByTagName("file");
		return files.getLength() == 0 ? null : file((Element) files.item(0));
	}

	private static BoxFile file(Element file) {
		return new BoxFile(Long.parseLong(file.getAttribute("id")), file.getAttribute("file_name"),
				Long.parseLong(file.getAttribute("size")), Long.parseLong(file.getAttribute("created")),
				Long.parseLong(file.getAttribute("updated")), file.getAttribute("tags"));
	}

	private static String enc(String value) throws IOException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
}
