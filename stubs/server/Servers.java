/*
 * Stand-ins, on this machine, for two servers that can't be had: GameFeat's
 * ranking server and the jalnotra ad network's server. Their ports are the ones
 * that the manifest's settings (meta-data) name.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Servers {
	public static final int RANKING_PORT = 18090;
	public static final int AD_PORT = 18091;
	static final String DIR = "stubs/server/";

	/** the uuids that the ranking server handed out */
	public static final List<String> players = Collections.synchronizedList(new ArrayList<String>());
	/** what the ad server was asked: "ad KEY", "imp KEY AD", "click KEY AD X Y" */
	public static final List<String> adLog = Collections.synchronizedList(new ArrayList<String>());
	/** the fields of the last ad request, as the server read them */
	public static volatile Map<String, String> lastAsk;

	/** registers a device (a new uuid) and serves the ranking page of site 10 for a game and a uuid */
	public static HttpServer ranking() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", RANKING_PORT), 0);
		http.createContext("/regist", ex -> {
			String uuid = UUID.randomUUID().toString();
			players.add(uuid);
			send(ex, 200, "text/plain", uuid);
		});
		http.createContext("/ranking", ex -> {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			if (!"10".equals(q.get("site_id"))) {
				send(ex, 404, "text/plain", "unknown site");
				return;
			}
			StringBuilder page = new StringBuilder("<html><body><h1>Ranking: " + q.get("game_id") + "</h1><ol>");
			for (String p : players.toArray(new String[0]))
				page.append("<li>").append(p.equals(q.get("uuid")) ? "<b>you</b>" : p.substring(0, 8)).append("</li>");
			page.append("</ol><a href=\"gamefeat://back\">Back</a> <a href=\"gamefeat://update\">Update</a>"
					+ " <a href=\"gamefeat://browser?url=https%3A%2F%2Fexample.com%2Fgamefeat\">GameFeat</a>"
					+ " <a href=\"market://details?id=jp.co.cyvabex.jyukai\">Market</a>"
					+ " <button onclick=\"gamefeat.show()\">More games</button></body></html>");
			send(ex, 200, "text/html", page.toString());
		});
		http.start();
		return http;
	}

	/** serves ads by app key from ads.txt, the placeholder image, and takes the reports */
	public static HttpServer ads() throws IOException {
		String server = "http://127.0.0.1:" + AD_PORT;
		Map<String, String> inventory = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(DIR + "ads.txt"))) {
			if (line.startsWith("#") || line.isBlank())
				continue;
			String[] f = line.split(" ", 4);
			inventory.put(f[0], "{\"confirmMode\":" + f[1] + ",\"notifyType\":" + f[2] + ",\"reportUrl\":\""
					+ server + "/report\",\"ad\":" + f[3].replace("$SERVER", server) + "}");
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", AD_PORT), 0);
		http.createContext("/ad", ex -> {
			lastAsk = form(body(ex));
			String key = lastAsk.get("aid");
			log("ad " + key);
			if (inventory.containsKey(key))
				send(ex, 200, "application/json", inventory.get(key));
			else
				send(ex, 404, "application/json", "{\"error\":\"UNKNOWN_KEY " + key + "\"}");
		});
		http.createContext("/report", ex -> {
			Map<String, String> r = form(body(ex));
			log(r.get("ev") + " " + r.get("aid") + " " + r.get("ad")
					+ ("click".equals(r.get("ev")) ? " " + r.get("x") + " " + r.get("y") : ""));
			send(ex, 200, "text/plain", "ok");
		});
		http.createContext("/img/ad.png", ex -> {
			byte[] png = Files.readAllBytes(Paths.get(DIR + "ad.png"));
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		http.start();
		return http;
	}

	static void log(String line) {
		adLog.add(line);
		System.out.println("ad server: " + line);
	}

	static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		for (String pair : (text == null ? "" : text).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				try {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				} catch (IllegalArgumentException e) {
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
		}
		return map;
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
		ex.close();
	}
}
