/*
 * Stand-in for the app's servers, on loopback: the hub API, the library service, plain file
 * hosting (library lists, issue folders, the ads XML, images) and the image scaler. Every answer
 * is worked out from a data folder (stubs/data for a run), read again on each request. Text files
 * may name the server's own address as {{host}}, which is filled in when they are served.
 */
package stubs;

import com.evrelio.cadlearning.content.AppDetails;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {

	private final File data;
	private final HttpServer server;

	public ContentServer(File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public String host() {
		return InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public String url() {
		return "http://" + host();
	}

	/** Points the app's server settings at this server. */
	public void pointAppHere() {
		AppDetails.baseURL = url() + "/hubs/";
		AppDetails.libraryServiceURL = url() + "/library-service?urlScheme=";
		AppDetails.imageScalerURL = url() + "/imagescaler.php?src=";
		AppDetails.adsURL = url() + "/ads.xml";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		try {
			if (path.startsWith("/hubs/"))
				hubApi(exchange, path.substring("/hubs/".length()).split("/"));
			else if (path.equals("/library-service"))
				libraryService(exchange, param(query, "urlScheme"));
			else if (path.equals("/imagescaler.php"))
				scaleImage(exchange, query);
			else
				staticFile(exchange, path);
		} catch (JSONException | IOException | RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * {hub}: the categories with their first page, the hub's own items and the layout;
	 * {hub}/category/{cat}/articles/{lastId}/{n}: the n items after lastId ("00" is the start);
	 * {hub}/category/{cat}/article/{id}: one item whole.
	 */
	private void hubApi(HttpExchange exchange, String[] parts) throws IOException, JSONException {
		File hubFile = new File(data, "hubs/" + parts[0] + ".json");
		if (!hubFile.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String text = read(hubFile);
		JSONObject hub;
		try {
			hub = new JSONObject(text);
		} catch (JSONException e) {
			// A hub file that is not JSON goes out as it is, as a broken server would send it
			sendText(exchange, 200, "application/json", text);
			return;
		}
		JSONObject answer = new JSONObject();
		if (parts.length == 1) {
			JSONArray categories = new JSONArray();
			JSONArray dataCategories = hub.getJSONArray("categories");
			for (int i = 0; i < dataCategories.length(); i++)
				categories.put(category(hub, dataCategories.getJSONObject(i)));
			answer.put("categories", categories);
			// Items of the hub's own list, each naming its category by category_id
			if (hub.has("items"))
				answer.put("items", hub.getJSONArray("items"));
			if (hub.has("layout"))
				answer.put("layout", hub.getJSONObject("layout"));
		} else {
			JSONArray items = findCategory(hub, parts[2]).getJSONArray("items");
			if (parts[3].equals("articles")) {
				int start = parts[4].equals("00") ? 0 : indexOf(items, parts[4]) + 1;
				answer.put("rows", new JSONArray().put(new JSONObject().put("items", listing(items, start, Integer.parseInt(parts[5])))));
			} else {
				String id = parts[4];
				int index = indexOf(items, id);
				// Slideshare ids are asked for with an "s" after them
				if (index < 0 && id.endsWith("s"))
					index = indexOf(items, id.substring(0, id.length() - 1));
				if (index < 0) {
					send(exchange, 404, "text/plain", new byte[0]);
					return;
				}
				JSONObject item = new JSONObject(items.getJSONObject(index).toString());
				JSONObject detail = (JSONObject) item.remove("detail");
				if (detail != null)
					copy(detail, item);
				answer.put("item", item);
			}
		}
		sendText(exchange, 200, "application/json", answer.toString());
	}

	private JSONObject category(JSONObject hub, JSONObject data) throws JSONException {
		JSONObject category = new JSONObject();
		JSONObject defaults = hub.optJSONObject("category_defaults");
		if (defaults != null)
			copy(defaults, category);
		copy(data, category);
		JSONArray items = (JSONArray) category.remove("items");
		category.put("article_count", items.length());
		// A category may set its own first page size; 0 sends it with no articles
		Object pageSize = category.remove("page_size");
		JSONArray firstPage = listing(items, 0, pageSize != null ? (Integer) pageSize : hub.getInt("page_size"));
		category.put("rows", new JSONArray().put(new JSONObject().put("items", firstPage)));
		return category;
	}

	private static void copy(JSONObject from, JSONObject to) throws JSONException {
		for (Iterator<String> keys = from.keys(); keys.hasNext();) {
			String key = keys.next();
			to.put(key, from.get(key));
		}
	}

	private static JSONObject findCategory(JSONObject hub, String id) throws JSONException {
		JSONArray categories = hub.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++)
			if (categories.getJSONObject(i).getString("id").equals(id))
				return categories.getJSONObject(i);
		throw new IllegalArgumentException("No category " + id);
	}

	/** Items from start on, at most count of them, without their article detail. */
	private static JSONArray listing(JSONArray items, int start, int count) throws JSONException {
		JSONArray page = new JSONArray();
		for (int i = start; i < items.length() && i < start + count; i++) {
			JSONObject item = new JSONObject(items.getJSONObject(i).toString());
			item.remove("detail");
			page.put(item);
		}
		return page;
	}

	private static int indexOf(JSONArray items, String id) throws JSONException {
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getString("item_id").equals(id))
				return i;
		return -1;
	}

	/** The library file of the app with this link scheme, after the 38-character XML declaration. */
	private void libraryService(HttpExchange exchange, String urlScheme) throws IOException, JSONException {
		JSONObject apps = new JSONObject(read(new File(data, "apps.json")));
		String file = apps.optString(urlScheme, null);
		String libraryFile = file == null ? "null" : url() + file;
		sendText(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<customAppLibraryFileDTO><libraryFile>" + libraryFile + "</libraryFile></customAppLibraryFileDTO>");
	}

	/** ?src=URL&w=N: the image at URL scaled to width N. */
	private void scaleImage(HttpExchange exchange, String query) throws IOException {
		String src = param(query, "src");
		String width = param(query, "w");
		BufferedImage image = ImageIO.read(new URL(src));
		if (image == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		int newWidth = Integer.parseInt(width);
		int newHeight = Math.max(1, image.getHeight() * newWidth / image.getWidth());
		boolean png = src.toLowerCase().endsWith(".png");
		BufferedImage scaled = new BufferedImage(newWidth, newHeight, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, newWidth, newHeight, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, png ? "png" : "jpg", out);
		send(exchange, 200, png ? "image/png" : "image/jpeg", out.toByteArray());
	}

	private void staticFile(HttpExchange exchange, String path) throws IOException {
		File file = new File(data, path);
		if (path.contains("..") || !file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String name = file.getName();
		if (name.endsWith(".xml") || name.endsWith(".json") || name.endsWith(".html"))
			sendText(exchange, 200, name.endsWith(".json") ? "application/json" : name.endsWith(".xml") ? "text/xml" : "text/html", read(file));
		else
			send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
	}

	private String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{{host}}", host());
	}

	private static String param(String query, String name) {
		if (query == null)
			return null;
		int at = ("&" + query).indexOf("&" + name + "=");
		if (at < 0)
			return null;
		String value = query.substring(at + name.length() + 1);
		// src is the last parameter but w, and may hold '?' of its own
		int end = value.indexOf("&w=");
		if (end >= 0 && !name.equals("w"))
			value = value.substring(0, end);
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	private static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
