/*
 * Stand-in for the task-wall ad service that com.dalrozo.vj talks to (setting vj_server_url in
 * src/main/res/values/servers.xml). The real service can't be had; this one keeps its state in memory:
 * share tasks in pages, CPA (app) tasks, exposures, short links, the user's share count and balance,
 * the exchange list and withdrawals. Start it with TaskWallServer.start(), stop it with stop().
 */
package com.dalrozo.vj.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.elnera.stub.HttpServers;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class TaskWallServer {

	public static final String VALID_APPID = "vj10001";
	public static final int PAGE_SIZE = 10;
	public static final int TASK_COUNT = 23;
	public static final int SHARE_TARGET = 3;

	private static HttpServer server;
	private static String base;
	private static final List<JSONObject> tasks = new ArrayList<>();
	private static final List<JSONObject> cpaTasks = new ArrayList<>();
	private static final Map<String, Integer> exposures = new HashMap<>();
	private static final Map<String, String> shortLinks = new HashMap<>();
	private static final List<Map<String, String>> requests = new ArrayList<>();
	private static int balanceCents, shareCount, ridSeq;
	/** When set, /apk/ answers a range request with the whole file (200), as some servers do. */
	public static boolean ignoreRanges;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		int port = HttpServers.setting("vj_server_url").getPort();
		base = "http://127.0.0.1:" + port + "/";
		reset();
		server = HttpServers.bindWhenFree("127.0.0.1", port);
		contexts(server);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Registers every call the server answers. */
	static void contexts(HttpServer s) {
		s.createContext("/verify", json(p -> new JSONObject().put("result", VALID_APPID.equals(p.get("appid")) ? "1" : "0").put("midt", "1")));
		s.createContext("/tasks", json(p -> page(intOf(p.get("page"), 1)).put("option", new JSONObject().put("isdownloadadnextpage", 1))));
		s.createContext("/data", json(p -> p.get("user").isEmpty() ? new JSONObject().put("result", "0").put("msg", "用户为空") : page(1)));
		s.createContext("/show", json(p -> {
			exposures.merge(p.get("aid"), 1, Integer::sum);
			return new JSONObject().put("result", "1");
		}));
		s.createContext("/shorturl", json(TaskWallServer::shortUrl));
		s.createContext("/exchange/list", json(p -> exchangeList()));
		s.createContext("/exchange/submit", json(TaskWallServer::withdraw));
		s.createContext("/share", json(p -> new JSONObject().put("result", "1").put("url", p.get("url")).put("rid", p.get("rid")).put("msg", "分享成功")));
		s.createContext("/page/", ex -> send(ex, HttpURLConnection.HTTP_OK, "text/html", ("<html><body>任务详情 " + ex.getRequestURI() + "</body></html>").getBytes(StandardCharsets.UTF_8)));
		s.createContext("/img/", ex -> send(ex, HttpURLConnection.HTTP_OK, "image/png", png()));
		s.createContext("/apk/", TaskWallServer::apkFile);
		s.createContext("/report/", ex -> json(p -> {
			p.put("aid", ex.getRequestURI().getPath().substring("/report/".length()));
			return new JSONObject().put("result", 1).put("msg", "上报成功");
		}).handle(ex));
	}

	/** The app file of a CPA task ("PK" and bytes made from its ad id), null for an unknown id. */
	public static synchronized byte[] apk(String aid) {
		for (JSONObject t : cpaTasks) {
			if (t.optString("aid").equals(aid)) {
				byte[] b = new byte[6000 + aid.length()];
				for (int i = 0; i < b.length; i++) {
					b[i] = (byte) (i < 2 ? "PK".charAt(i) : i * 7 + aid.hashCode());
				}
				return b;
			}
		}
		return null;
	}

	/** Serves /apk/<aid>.apk from the byte a "Range: bytes=N-" header asks for; logs the request with its range. */
	private static void apkFile(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex);
		String asked = ex.getRequestHeaders().getFirst("Range");
		p.put("range", String.valueOf(asked));
		synchronized (TaskWallServer.class) {
			requests.add(p);
		}
		byte[] apk = apk(ex.getRequestURI().getPath().replaceAll("^/apk/|\\.apk$", ""));
		if (apk == null) {
			send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "no such app".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String range = ignoreRanges ? null : asked;
		int from = range == null ? 0 : intOf(range.replaceAll("^bytes=(\\d+)-.*", "$1"), 0);
		if (range != null) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
		}
		send(ex, range == null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_PARTIAL, "application/vnd.android.package-archive", java.util.Arrays.copyOfRange(apk, from, apk.length));
	}

	/** How many exposures the server has counted for an ad id. */
	public static synchronized int exposures(String aid) {
		return exposures.getOrDefault(aid, 0);
	}

	/** The parameters of each request made to a path ("tasks", "share", ...), oldest first. */
	public static synchronized List<Map<String, String>> requests(String path) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : requests) {
			if (path.equals(r.get("path"))) {
				out.add(r);
			}
		}
		return out;
	}

	public static synchronized String balance() {
		return String.format("%d.%02d", balanceCents / 100, balanceCents % 100);
	}

	private static void reset() throws Exception {
		tasks.clear();
		cpaTasks.clear();
		exposures.clear();
		shortLinks.clear();
		requests.clear();
		balanceCents = 2500;
		shareCount = 0;
		ignoreRanges = false;
		ridSeq = 0;
		for (int i = 1; i <= TASK_COUNT; i++) {
			JSONObject t = new JSONObject();
			int[] types = i == 1 ? new int[] { 0 } : i == 2 ? new int[] { 1, 2 } : i == 3 ? new int[] { 5 } : new int[] { 1, 2, 5 };
			t.put("taskId", "t" + i).put("aid", "a" + i).put("title", "任务" + i).put("imageUrl", base + "img/" + i + ".png")
					.put("url", base + "page/" + i).put("shareType", i == 1 ? "0" : "1").put("shareState", "0")
					.put("shareRevenue", "0.30").put("browserReward", "0.02").put("increment", i == 2 ? "0.05" : "0")
					.put("shareTypes", new JSONArray(types));
			tasks.add(t);
		}
		cpaTasks.add(cpa("c1", "2", "com.example.game", "1"));
		cpaTasks.add(cpa("c2", "1", "com.example.reader", "0"));
		cpaTasks.add(cpa("c3", "3", "com.example.shop", "0"));
	}

	private static JSONObject cpa(String aid, String adType, String pkg, String activeFlag) throws Exception {
		return new JSONObject().put("aid", aid).put("adType", adType).put("appState", "0").put("pkgName", pkg)
				.put("activeFlag", activeFlag).put("title", "应用" + aid).put("description", "下载安装并试玩")
				.put("downloadUrl", base + "apk/" + aid + ".apk").put("reportUrl", base + "report/" + aid);
	}

	private static JSONObject page(int page) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, tasks.size()); i++) {
			data.put(tasks.get(i));
		}
		JSONObject reply = new JSONObject().put("result", "1").put("unit", "元").put("rid", "r" + (++ridSeq)).put("data", data)
				.put("optional_resp", new JSONObject().put("isNextPage", page * PAGE_SIZE < tasks.size() ? "1" : "0")
						.put("state", "0").put("count", String.valueOf(shareCount)).put("target", String.valueOf(SHARE_TARGET)));
		if (page == 1) {
			reply.put("cpadata", new JSONArray(cpaTasks));
		}
		return reply;
	}

	private static JSONObject shortUrl(Map<String, String> p) throws Exception {
		for (JSONObject t : tasks) {
			if (t.getString("taskId").equals(p.get("taskid"))) {
				String link = shortLinks.computeIfAbsent(t.getString("taskId"), k -> base + "s/" + (shortLinks.size() + 1));
				t.put("shareState", "1");
				shareCount++;
				return new JSONObject().put("result", "1").put("data", new JSONObject().put("shortUrl", link));
			}
		}
		return new JSONObject().put("result", "0").put("msg", "任务不存在");
	}

	private static JSONObject exchangeList() throws Exception {
		JSONArray data = new JSONArray();
		for (int cents : new int[] { 1000, 2000, 5000 }) {
			data.put(new JSONObject().put("value", String.valueOf(cents)).put("name", cents / 100 + "元"));
		}
		return new JSONObject().put("result", "1").put("balance", balance()).put("data", data);
	}

	private static JSONObject withdraw(Map<String, String> p) throws Exception {
		int cents = intOf(p.get("value"), 0);
		if (cents <= 0 || p.get("account").isEmpty() || p.get("username").isEmpty()) {
			return new JSONObject().put("result", "0").put("msg", "参数错误");
		}
		if (cents > balanceCents) {
			return new JSONObject().put("result", "0").put("msg", "余额不足");
		}
		balanceCents -= cents;
		return new JSONObject().put("result", "1").put("balance", balance());
	}

	interface Answer {
		JSONObject answer(Map<String, String> params) throws Exception;
	}

	/** A handler that parses the form, logs the request and answers with JSON, under the server's lock. */
	static HttpHandler json(Answer answer) {
		return ex -> {
			byte[] body;
			try {
				Map<String, String> p = form(ex);
				synchronized (TaskWallServer.class) {
					requests.add(p);
					body = answer.answer(p).toString().getBytes(StandardCharsets.UTF_8);
				}
			} catch (Exception e) {
				send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", body);
		};
	}

	/** Query and form-encoded body parameters, plus "path" (the context path without slashes). */
	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		InputStream in = ex.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		p.put("path", ex.getHttpContext().getPath().replaceAll("^/|/$", ""));
		return p;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static int intOf(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return dflt;
		}
	}

	private static byte[] png() throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, 0x3F7FBF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
