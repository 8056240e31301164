// Stand-in for the app's own server (com.elnera's HttpUtil calls and pages), which can't be had:
// keeps users (by device), their balances, invite data, newcomer steps and tasks in memory and
// answers on the port of the app_server_url setting. Start: AppServer.start(); stop: stop().
// A handler is one line in ROUTES: path -> (user, params) -> answer text.
package com.elnera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServer {
    public interface Handler {
        /** user: the one named by the "uid" parameter, or null. */
        Object handle(User user, Map<String, String> p) throws Exception;
    }

    public static class User {
        public int uid;
        public String deviceId, account, mobile = "", inviter = "", inviteCode, regid = "", pwd = "123456";
        public long total = 300000, exchange = 300000, todayTotal = 300000, inviteTotal;
        public int inviteSize, inviteTwoSize, signTimes, shares;
        public String lastSign = "";
        public List<Integer> invitees = new ArrayList<>();
        public List<int[]> orders = new ArrayList<>(); // {item, received 0/1}
        public List<String> exchanges = new ArrayList<>();

        /** Coins earned: to the balance, and a tenth to the inviter's invite total. */
        public void earn(long coins) {
            total += coins;
            exchange += coins;
            todayTotal += coins;
            User inviterUser = byCode(inviter);
            if (inviterUser != null) {
                inviterUser.inviteTotal += coins / 10;
                inviterUser.earn(coins / 10);
            }
        }

        public int level() {
            return Math.min(11, 1 + inviteSize / 5);
        }
    }

    public static final Map<Integer, User> users = new LinkedHashMap<>();
    /** Tasks: {id, type, title, summary, dlurl, icoImg, detailsUrl}. */
    public static final List<JSONObject> tasks = new ArrayList<>();
    public static final Map<String, String> texts = new LinkedHashMap<>();
    public static int latestVersion = 1, minVersion = 1;
    public static String dlurl = "", upgradeMessage = "";
    public static final Map<String, Handler> ROUTES = new HashMap<>();
    public static final List<String> log = new ArrayList<>();
    private static HttpServer server;

    public static synchronized User byDevice(String deviceId) {
        for (User u : users.values()) if (u.deviceId.equals(deviceId)) return u;
        return null;
    }

    public static synchronized User byCode(String code) {
        for (User u : users.values()) if (u.inviteCode.equals(code)) return u;
        return null;
    }

    public static synchronized User newUser(String deviceId) {
        User u = new User();
        u.uid = 10000 + users.size() + 1;
        u.deviceId = deviceId;
        u.account = "u" + u.uid;
        u.inviteCode = Integer.toString(u.uid * 7, 36).toUpperCase();
        users.put(u.uid, u);
        return u;
    }

    public static synchronized JSONObject addTask(int type, String title, String summary) throws Exception {
        int id = tasks.size() + 1;
        JSONObject t = new JSONObject().put("id", id).put("type", type).put("title", title)
                .put("summary", summary).put("dlurl", url("dl/" + id + ".apk"))
                .put("icoImg", url("img/" + id + ".png")).put("detailsUrl", url("page/taskinfo?id=" + id));
        tasks.add(t);
        return t;
    }

    /** Coins a reported share earns. */
    public static final long SHARE_COINS = 20000;

    static synchronized JSONObject task(String id) {
        for (JSONObject t : tasks) if (String.valueOf(t.opt("id")).equals(id)) return t;
        return null;
    }

    static String error(String msg) {
        return "{\"errMsg\":" + JSONObject.quote(msg) + "}";
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    static int port;

    public static String url(String path) {
        return "http://127.0.0.1:" + port + "/" + path;
    }

    static {
        ROUTES.put("register", (u, p) -> {
            User existing = byDevice(p.get("deviceid"));
            return new JSONObject().put("uid", (existing != null ? existing : newUser(p.get("deviceid"))).uid);
        });
        ROUTES.put("openApp", (u, p) -> u == null ? error("用户不存在") : new JSONObject()
                .put("uid", u.uid).put("account", u.account).put("ip", "127.0.0.1").put("total", u.total)
                .put("exchange", u.exchange).put("alipay", "").put("qq", "").put("mobile", u.mobile)
                .put("weixin", "").put("email", "").put("introlvl", String.valueOf(u.level()))
                .put("inviter", u.inviter).put("todayTotal", String.valueOf(u.todayTotal))
                .put("inviteTotal", String.valueOf(u.inviteTotal)).put("inviteSize", String.valueOf(u.inviteSize))
                .put("inviteTwoSize", String.valueOf(u.inviteTwoSize)).put("introRadio", "10%")
                .put("inviteCode", u.inviteCode).put("xtdBtn", "1").put("shareBtn", "1").put("regid", u.regid));
        ROUTES.put("checkVersion", (u, p) -> {
            int v = Integer.parseInt(p.get("version"));
            return new JSONObject().put("isUpgrade", v < minVersion).put("isTipUpgrade", v < latestVersion)
                    .put("dlurl", dlurl).put("message", upgradeMessage);
        });
        ROUTES.put("jpushInfo", (u, p) -> {
            if (u == null) return error("用户不存在");
            u.regid = p.get("regid");
            return "{}";
        });
        ROUTES.put("inviter", (u, p) -> {
            User inviterUser = byCode(p.get("code"));
            if (u == null || inviterUser == null || inviterUser == u) return error("邀请码无效");
            if (!u.inviter.equals("")) return error("已填写过邀请码");
            u.inviter = inviterUser.inviteCode;
            inviterUser.inviteSize++;
            inviterUser.invitees.add(u.uid);
            User secondInviter = byCode(inviterUser.inviter);
            if (secondInviter != null) secondInviter.inviteTwoSize++;
            return "{}";
        });
        ROUTES.put("newComerList", (u, p) -> {
            if (u == null) return error("用户不存在");
            String[][] steps = {{"注册", "打开应用"}, {"填写邀请码", "填写好友的邀请码"}, {"绑定手机", "绑定手机号"},
                    {"签到", "每日签到"}, {"分享", "分享一个任务"}, {"体验任务", "完成一个任务"}};
            boolean[] done = {true, !u.inviter.equals(""), !u.mobile.equals(""), u.signTimes > 0, u.shares > 0,
                    u.shares > 1};
            JSONArray list = new JSONArray();
            for (int i = 0; i < 6; i++) {
                JSONObject step = new JSONObject().put("id", i + 1).put("title", steps[i][0])
                        .put("content", steps[i][1]).put("state", done[i] ? "1" : "0");
                if (i == 5) step.put("taskType", tasks.isEmpty() ? "0" : tasks.get(0).get("type").toString())
                        .put("tid", tasks.isEmpty() ? "0" : tasks.get(0).get("id").toString());
                list.put(step);
            }
            return list;
        });
        ROUTES.put("taskList", (u, p) -> new JSONObject().put("tasks", new JSONArray(tasks))
                .put("jsonstr", new JSONObject(texts)));
        ROUTES.put("page/memberlvl", (u, p) -> page("会员等级", "<p>当前等级 LV" + (u == null ? 1 : u.level())
                + "</p><p>每邀请5位好友升一级，最高11级</p>"));
        ROUTES.put("page/record", (u, p) -> {
            StringBuilder sb = new StringBuilder("<ul>");
            if (u != null) for (int id : u.invitees) sb.append("<li>").append(id).append("</li>");
            return page("邀请记录", sb + "</ul>");
        });
        ROUTES.put("page/spread", (u, p) -> page("推广", "<p>邀请码 " + (u == null ? "" : u.inviteCode) + "</p>"));
        ROUTES.put("one/index", (u, p) -> page("一元夺宝",
                "<a href=\"" + url("one/buy?item=1&uid=" + (u == null ? "" : u.uid)) + "\">1元 夺宝</a>"));
        ROUTES.put("one/buy", (u, p) -> {
            if (u == null || u.exchange < 100000) return page("夺宝", "余额不足");
            u.exchange -= 100000;
            u.orders.add(new int[]{Integer.parseInt(p.get("item")), 0});
            return page("夺宝", "<script>alert('" + url("one/receive?order=" + u.orders.size() + "&uid=" + u.uid)
                    + "')</script>");
        });
        ROUTES.put("one/receive", (u, p) -> {
            int n = Integer.parseInt(p.get("order"));
            if (u == null || n < 1 || n > u.orders.size()) return error("订单不存在");
            u.orders.get(n - 1)[1] = 1;
            return "{}";
        });
        ROUTES.put("one/cart", (u, p) -> {
            StringBuilder sb = new StringBuilder("<ul>");
            if (u != null) for (int[] o : u.orders)
                sb.append("<li>").append(o[0]).append(o[1] == 1 ? " 已收货" : " 未收货").append("</li>");
            return page("订单", sb + "</ul>");
        });
        ROUTES.put("one/my", (u, p) -> page("我的", u == null ? "" : "余额 " + u.exchange));
        // sign-in, exchange, share report, mobile binding and the pages they open
        ROUTES.put("signin", (u, p) -> {
            if (u == null) return error("用户不存在");
            java.time.LocalDate today = java.time.LocalDate.now();
            if (today.toString().equals(u.lastSign)) return error("今天已经签到过了");
            u.signTimes = today.minusDays(1).toString().equals(u.lastSign) ? u.signTimes + 1 : 1;
            u.lastSign = today.toString();
            return new JSONObject().put("errMsg", "").put("signTimes", u.signTimes);
        });
        ROUTES.put("exchange", (u, p) -> {
            if (u == null) return error("用户不存在");
            if (!u.pwd.equals(p.get("pwd"))) return error("密码错误");
            long coins = Long.parseLong(p.get("amount")) * 100000;
            if (u.exchange < coins) return error("乐币不足");
            u.exchange -= coins;
            u.exchanges.add(java.time.LocalDate.now() + " 话费 " + p.get("amount") + "元 " + p.get("account"));
            return "{}";
        });
        ROUTES.put("shareBack", (u, p) -> {
            if (u == null || task(p.get("taskid")) == null) return error("任务不存在");
            u.shares++;
            u.earn(SHARE_COINS);
            return "{}";
        });
        ROUTES.put("bindMobile", (u, p) -> {
            if (u == null) return error("用户不存在");
            if (!p.get("mobile").matches("1\\d{10}")) return error("手机号格式不正确");
            u.mobile = p.get("mobile");
            return "{}";
        });
        ROUTES.put("page/taskinfo", (u, p) -> {
            JSONObject t = task(p.get("id"));
            return t == null ? page("任务详情", "任务不存在") : page(t.getString("title"), "<p>" + t.getString("summary")
                    + "</p><p>分享得" + SHARE_COINS / 100000.0 + "元</p><a href=\"" + t.getString("dlurl") + "\">下载</a>");
        });
        ROUTES.put("page/exchangelist", (u, p) -> page("兑换记录", u == null ? "" : "<p>" + String.join("</p><p>", u.exchanges) + "</p>"));
        ROUTES.put("page/forgetpass", (u, p) -> {
            if (u != null && p.get("newpwd") != null) u.pwd = p.get("newpwd");
            return page("忘记密码", u == null ? "用户不存在" : p.get("newpwd") != null ? "密码已重置" : "<form method=\"post\">"
                    + "<input name=\"newpwd\" type=\"password\"><input type=\"submit\" value=\"重置密码\"></form>");
        });
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        port = HttpServers.setting("app_server_url").getPort();
        server = HttpServers.bindWhenFree("127.0.0.1", port);
        server.createContext("/", AppServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        users.clear();
        tasks.clear();
        texts.clear();
        log.clear();
        latestVersion = minVersion = 1;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String text;
        int code = HttpURLConnection.HTTP_OK;
        synchronized (AppServer.class) {
            log.add(path);
            Handler h = ROUTES.get(path);
            User u = p.get("uid") == null || p.get("uid").isEmpty() ? null : users.get(toInt(p.get("uid")));
            try {
                text = h == null ? "not found" : String.valueOf(h.handle(u, p));
                if (h == null) code = HttpURLConnection.HTTP_NOT_FOUND;
            } catch (Exception e) {
                text = error(String.valueOf(e));
            }
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (text.startsWith("<") ? "text/html" : "application/json")
                + "; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }
}
