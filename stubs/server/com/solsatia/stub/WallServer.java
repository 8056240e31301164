/*
 * Stand-in for the offer wall's ad server (the "wall server" that com.solsatia talks to), which can't be had here.
 * It binds the address of the setting wall_server_url (src/main/res/values/servers.xml) and keeps a few offers:
 *   GET /wall?m=adList&adType=1   the wall's home list; /wall?m=adInfo&id=N one offer. Each offer's button calls
 *                                 window.call.download(json) with {"id","name","pkg","url","sign","status","size"}.
 *   GET /config                   {"load_delay_count":1, "<id>":{"use_time":s,"setp":n}, ...}
 *   GET /file?id=N                the offer's file (sent in 4 KB pieces, like a slow network)
 *   GET /report?type=..&...       a report (installed/mismatch/active); recorded, see takeReport().
 * Start and stop with WallServer.start() / WallServer.stop().
 */
package com.solsatia.stub;

import com.elnera.stub.HttpServers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WallServer {
	static class Offer {
		int id, status, useTime, step;
		String name, pkg, sign;
		boolean installed;
		byte[] file;

		Offer(int id, String name, String pkg, String sign, int status, int useTime, int step) {
			this.id = id;
			this.name = name;
			this.pkg = pkg;
			this.sign = sign;
			this.status = status;
			this.useTime = useTime;
			this.step = step;
			file = new byte[20000 + id];
			for (int i = 0; i < file.length; i++)
				file[i] = (byte) (i * 31 + id);
		}

		String json(String base) {
			return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"pkg\":\"" + pkg + "\",\"url\":\"" + base + "file?id=" + id
					+ "\",\"sign\":\"" + sign + "\",\"status\":" + status + ",\"size\":" + file.length + "}";
		}
	}

	private static HttpServer server;
	private static final Map<Integer, Offer> offers = new LinkedHashMap<>();
	private static final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
	private static int brokenDownloads;

	/** The address of the setting wall_server_url, e.g. http://127.0.0.1:18081/ */
	public static String url() throws IOException {
		return HttpServers.setting("wall_server_url").toString();
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		offers.clear();
		reports.clear();
		brokenDownloads = 0;
		add(new Offer(101, "天气通", "com.example.weather", "3082a101", 0, 60, 1));
		add(new Offer(102, "记账本", "com.example.notes", "3082a102", 0, 30, 2));
		add(new Offer(103, "消消乐", "com.example.game", "3082a103", 1, 120, 1));
		add(new Offer(104, "阅读器", "com.example.reader", "3082a104", 0, 90, 3));
		URI uri = HttpServers.setting("wall_server_url");
		server = HttpServers.bindWhenFree(uri.getHost(), uri.getPort());
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", WallServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** The next report the app sent ("type=installed&id=101&pkg=...&sign=..."), waiting up to 10 s; null if none. */
	public static String takeReport() throws InterruptedException {
		return reports.poll(10, TimeUnit.SECONDS);
	}

	/** The next n downloads break off half way, as on a bad network. */
	public static synchronized void breakDownloads(int n) {
		brokenDownloads = n;
	}

	/** The file offer id serves. */
	public static byte[] file(int id) {
		return offers.get(id).file;
	}

	private static void add(Offer offer) {
		offers.put(offer.id, offer);
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new LinkedHashMap<>();
		String query = ex.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
			q.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		Offer offer = q.containsKey("id") ? offers.get(Integer.parseInt(q.get("id"))) : null;
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		String body;
		switch (ex.getRequestURI().getPath()) {
		case "/wall":
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>应用推荐</title></head><body>");
			for (Offer o : offers.values())
				if (offer == null || o == offer) {
					page.append("<p><a href=\"wall?m=adInfo&id=").append(o.id).append("\">").append(o.name).append("</a> ");
					page.append(o.installed ? "已完成" : "<button data-t='" + o.json(base) + "' onclick='call.download(this.dataset.t)'>下载</button>");
					page.append("</p>");
				}
			body = page.append("</body></html>").toString();
			break;
		case "/config":
			StringBuilder config = new StringBuilder("{\"load_delay_count\":1");
			for (Offer o : offers.values())
				config.append(",\"").append(o.id).append("\":{\"use_time\":").append(o.useTime).append(",\"setp\":").append(o.step).append("}");
			body = config.append("}").toString();
			break;
		case "/report":
			if ("installed".equals(q.get("type")) && offer != null)
				offer.installed = true;
			reports.add(query);
			body = "{\"code\":0}";
			break;
		case "/file":
			if (offer != null) {
				sendFile(ex, offer.file);
				return;
			}
		default:
			ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
			ex.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/html") + "; charset=utf-8");
		ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static void sendFile(HttpExchange ex, byte[] file) throws IOException {
		int end = file.length;
		synchronized (WallServer.class) {
			if (brokenDownloads > 0) {
				brokenDownloads--;
				end = file.length / 2;
			}
		}
		ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, file.length);
		OutputStream out = ex.getResponseBody();
		try {
			for (int i = 0; i < end; i += 4096) {
				out.write(file, i, Math.min(4096, end - i));
				out.flush();
				Thread.sleep(40);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ex.close();
	}
}
