/*
 * Replacement for the posts server, which can't be had here. A single-file program:
 *
 *   java stubs/server/PostsServer.java [port] [folder]      (defaults: 8642, ./posts)
 *
 * It listens on localhost only.
 *   POST /post?appId=N     multipart/form-data with TITLE, PN, TAG, CATEGORY, DEVICE and IMG: keeps
 *                          the fields in folder/N/K/post.properties and the image as folder/N/K/IMG,
 *                          and answers "OK".
 *   GET  /gallery?appId=N  an HTML page with each post of app N: image, title and pen name.
 *   GET  /image?appId=N&id=K  the image of post K.
 *   GET  /agreement        the posting terms.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostsServer {

	private static File root;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		root = new File(args.length > 1 ? args[1] : "posts");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/post", PostsServer::post);
		server.createContext("/gallery", PostsServer::gallery);
		server.createContext("/image", PostsServer::image);
		server.createContext("/agreement", e -> answer(e, 200, "text/plain", "Posts are shown to everyone in the gallery.".getBytes(StandardCharsets.UTF_8)));
		server.start();
		System.out.println("posts server on port " + port + ", folder " + root.getAbsolutePath());
	}

	private static void post(HttpExchange e) throws IOException {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(e.getRequestHeaders().getFirst("Content-Type")));
		if (!"POST".equals(e.getRequestMethod()) || !m.find()) {
			answer(e, 400, "text/plain", "NG".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, byte[]> parts = parseMultipart(e.getRequestBody().readAllBytes(), m.group(1));
		if (!parts.containsKey("IMG")) {
			answer(e, 400, "text/plain", "NG".getBytes(StandardCharsets.UTF_8));
			return;
		}
		File dir = appDir(e);
		int id = 0;
		while (new File(dir, String.valueOf(id)).exists()) {
			id++;
		}
		File post = new File(dir, String.valueOf(id));
		post.mkdirs();
		Properties fields = new Properties();
		for (Map.Entry<String, byte[]> part : parts.entrySet()) {
			if (!part.getKey().equals("IMG")) {
				fields.setProperty(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
			}
		}
		try (Writer w = Files.newBufferedWriter(new File(post, "post.properties").toPath(), StandardCharsets.UTF_8)) {
			fields.store(w, null);
		}
		Files.write(new File(post, "IMG").toPath(), parts.get("IMG"));
		answer(e, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	private static void gallery(HttpExchange e) throws IOException {
		String appId = query(e, "appId");
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Posts</title></head><body>");
		String[] ids = appDir(e).list();
		if (ids != null) {
			Arrays.sort(ids, (a, b) -> Integer.parseInt(b) - Integer.parseInt(a));
			for (String id : ids) {
				Properties fields = new Properties();
				try (Reader r = Files.newBufferedReader(new File(appDir(e), id + "/post.properties").toPath(), StandardCharsets.UTF_8)) {
					fields.load(r);
				}
				html.append("<div><img src=\"/image?appId=").append(escape(appId)).append("&amp;id=").append(id)
						.append("\" width=\"240\"><p>").append(escape(fields.getProperty("TITLE", "")))
						.append("</p><p>").append(escape(fields.getProperty("PN", ""))).append("</p></div>");
			}
		}
		answer(e, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void image(HttpExchange e) throws IOException {
		File img = new File(appDir(e), query(e, "id").replaceAll("\\D", "") + "/IMG");
		if (img.isFile()) {
			answer(e, 200, "image/png", Files.readAllBytes(img.toPath()));
		} else {
			answer(e, 404, "text/plain", "no such post".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The posts of the app named by the appId parameter; digits only, so it stays in root. */
	private static File appDir(HttpExchange e) {
		return new File(root, query(e, "appId").replaceAll("\\D", ""));
	}

	private static String query(HttpExchange e, String key) {
		String q = e.getRequestURI().getQuery();
		for (String pair : q == null ? new String[0] : q.split("&")) {
			if (pair.startsWith(key + "=")) {
				return pair.substring(key.length() + 1);
			}
		}
		return "";
	}

	/** Splits a multipart body into its parts' contents by their form names. */
	static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int head = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, head);
			int content = indexOf(body, headEnd, head);
			if (next < 0 || content < 0 || content > next) {
				break;
			}
			String headers = new String(body, head, content - head, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				parts.put(name.group(1), Arrays.copyOfRange(body, content + headEnd.length, next - 2));
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void answer(HttpExchange e, int status, String type, byte[] body) throws IOException {
		e.getResponseHeaders().set("Content-Type", type);
		e.sendResponseHeaders(status, body.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(body);
		}
	}
}
