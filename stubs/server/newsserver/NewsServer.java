/*
 * Stands in for the app's server news.example, for running and testing the app here.
 * A small HTTP server (com.sun.net.httpserver, fastjson) that loads its store from a JSON data file
 * (stubs/server/data.json) into memory and answers every endpoint the app calls from that store and
 * the request's parameters; calls that change something change the store. The app reaches it
 * through the JVM proxy (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests arrive as
 * "POST http://news.example/api/... HTTP/1.1". GET /images/<name> serves files from the images
 * folder beside the data file.
 * Run: java newsserver.NewsServer <dataFile> <port>
 */
package newsserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class NewsServer {
    private static final int PAGE_SIZE = 10;
    // Reward kinds of a user's goldInfo and the stealgold "type" of each.
    private static final String[] KINDS = {"invited", "share_read", "iread", "fans", "fans_active"};
    private static final int[] KIND_TYPES = {4, 1, 2, 8, 9};

    private final HttpServer server;
    private final JSONObject store;
    private final File imagesDir;
    private final Random random = new Random();

    public static void main(String[] args) {
        NewsServer s = start(args[0], Integer.parseInt(args[1]));
        System.out.println("news.example stand-in listening on 127.0.0.1:" + s.port());
    }

    public static NewsServer start(String dataFile, int port) {
        try {
            return new NewsServer(new File(dataFile), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private NewsServer(File dataFile, int port) throws IOException {
        store = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        imagesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The live in-memory store (synchronize on it while the server runs). */
    public JSONObject store() {
        return store;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(ex, path.substring("/images/".length()));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            Object reply;
            synchronized (store) {
                reply = route(path, p, userId(p, ex));
            }
            if (reply == null) {
                send(ex, 404, result("success", false, "msg", "没有这个接口"));
            } else {
                send(ex, 200, reply);
            }
        } catch (RuntimeException e) {
            send(ex, 500, result("success", false, "msg", e.toString()));
        } finally {
            ex.close();
        }
    }

    private Object route(String path, Map<String, String> p, int uid) {
        switch (path) {
            case "/api/v2/content/list": return contentList(p);
            case "/api/content/start_ad": return store.getJSONObject("ad").clone();
            case "/api/v2/video/list": return result("result", page(filter("videos", p.get("category")), p));
            case "/api/data/report": return report(p);
            case "/api/friend/addmyfriendnum": return result("num", waitingFor(uid).size());
            case "/api/friend/friend_home_data": return friendHome(uid, p);
            case "/api/friend/sendaddfriend": return sendAddFriend(uid, intParam(p, "fid"), p.get("remark"));
            case "/api/friend/addfriend": return addFriend(uid, intParam(p, "fid"));
            case "/api/friend/getsendfriendlist": return sendFriendList(uid, p);
            case "/api/friend/searchuser": return searchUser(uid, p.get("mobile"));
            case "/api/friend/recusers": return statusRows(uid, page(others(uid), p));
            case "/api/friend/getfriendlist": return userRows(page(friendsOf(uid), p));
            case "/api/friend/searchmyfriend": return searchMyFriend(uid, p);
            case "/api/friend/removefriend": return removeFriend(uid, intParam(p, "fid"));
            case "/api/friend/getfriendinfo": return friendInfo(uid, intParam(p, "fid"));
            case "/api/friend/stealgold": return stealGold(uid, intParam(p, "fid"), intParam(p, "type"));
            case "/api/package/level/list": return result("success", true, "status", "success", "data", store.getJSONArray("levels"));
            case "/api/package/level/check": return levelCheck(uid, p.get("level_price"));
            case "/api/package/balance": return balance(uid);
            case "/api/package/click": return click(uid, p.get("level_price"));
            case "/api/package/get_list": return getList(uid, p);
            case "/api/package/grant_list": return grantList(uid, p);
            case "/api/package/receive_info": return receiveInfo(uid, intParam(p, "pid"));
            default: return null;
        }
    }

    // ---- news, videos, ads, reports

    private JSONObject contentList(Map<String, String> p) {
        // The uid names the reader's batch: kept when the app sends one back, else a new one.
        String uid = p.get("uid");
        if (uid == null || uid.isEmpty()) {
            uid = UUID.randomUUID().toString().replace("-", "");
        }
        return result("uid", uid, "result", page(filter("news", p.get("category")), p));
    }

    private List<JSONObject> filter(String key, String category) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list(key)) {
            if (category == null || category.isEmpty() || category.equals(o.getString("category"))) {
                out.add(o);
            }
        }
        return out;
    }

    private JSONObject report(Map<String, String> p) {
        JSONArray datas;
        try {
            datas = JSON.parseArray(p.get("datas"));
        } catch (JSONException e) {
            datas = null;
        }
        if (datas == null) {
            return result("success", false);
        }
        store.getJSONArray("reports").addAll(datas);
        return result("success", true);
    }

    // ---- friends

    private JSONObject friendHome(int uid, Map<String, String> p) {
        JSONArray flist = userRows(page(friendsOf(uid), p));
        for (int i = 0; i < flist.size(); i++) {
            JSONObject row = flist.getJSONObject(i);
            row.put("isSteal", rewardsLeft(user(row.getIntValue("id"))).isEmpty() ? 0 : 1);
        }
        // Users not yet friends come with the first page only (later pages append to the list).
        List<JSONObject> sys = intParam(p, "page") == 0 ? others(uid) : new ArrayList<JSONObject>();
        return result("flist", flist, "slist", userRows(sys.subList(0, Math.min(PAGE_SIZE, sys.size()))));
    }

    private JSONObject sendAddFriend(int uid, int fid, String remark) {
        if (user(fid) == null || user(uid) == null || fid == uid) {
            return result("flag", false, "msg", "不能添加该用户为好友");
        }
        if (isFriend(uid, fid)) {
            return result("flag", false, "msg", "你们已经是好友了");
        }
        if (waiting(uid, fid) != null) {
            return result("flag", false, "msg", "已有待验证的好友请求");
        }
        JSONArray requests = store.getJSONArray("requests");
        requests.add(result("id", nextId(requests), "from", uid, "to", fid, "remark", remark, "status", 1, "time", now()));
        return result("flag", true, "msg", "好友请求已发送，等待对方验证");
    }

    private JSONObject addFriend(int uid, int fid) {
        JSONObject r = waiting(fid, uid);
        if (r == null || r.getIntValue("from") != fid) {
            return result("success", false, "msg", "没有待同意的好友请求");
        }
        r.put("status", 3);
        user(uid).getJSONArray("friends").add(fid);
        user(fid).getJSONArray("friends").add(uid);
        return result("success", true, "msg", "已添加为好友");
    }

    private JSONArray sendFriendList(int uid, Map<String, String> p) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject r : list("requests")) {
            if (r.getIntValue("to") == uid) {
                mine.add(0, r);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject r : page(mine, p)) {
            JSONObject u = user(r.getIntValue("from"));
            out.add(result("id", u.getIntValue("id"), "name", u.getString("name"), "pic", u.getString("pic"),
                    "status", r.getIntValue("status")));
        }
        return out;
    }

    private JSONArray searchUser(int uid, String mobile) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : list("users")) {
            if (u.getIntValue("id") != uid && u.getString("mobile").equals(mobile)) {
                found.add(u);
            }
        }
        return statusRows(uid, found);
    }

    private JSONArray searchMyFriend(int uid, Map<String, String> p) {
        String q = p.get("param") == null ? "" : p.get("param").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : friendsOf(uid)) {
            if (q.equals(u.getString("mobile")) || u.getString("name").contains(q)) {
                found.add(u);
            }
        }
        return userRows(page(found, p));
    }

    private JSONObject removeFriend(int uid, int fid) {
        if (!isFriend(uid, fid)) {
            return result("success", false, "msg", "TA不是您的好友");
        }
        user(uid).getJSONArray("friends").remove(Integer.valueOf(fid));
        user(fid).getJSONArray("friends").remove(Integer.valueOf(uid));
        return result("success", true, "msg", "已删除好友");
    }

    private JSONObject friendInfo(int uid, int fid) {
        JSONObject f = user(fid);
        if (f == null) {
            return result("flag", false, "isFriend", false, "msg", "用户不存在");
        }
        boolean friend = isFriend(uid, fid);
        JSONObject gi = f.getJSONObject("goldInfo");
        JSONObject info = result("pic", f.getString("pic"), "name", f.getString("name"), "price", f.getIntValue("gold"),
                "elect_num", f.getIntValue("elect_num"), "fans_num", f.getIntValue("fans_num"));
        JSONObject nums = new JSONObject(true);
        for (String kind : KINDS) {
            info.put(kind, gi.getIntValue(kind));
            nums.put(kind + "_num", gi.getIntValue(kind + "_num"));
        }
        // Rewards can be collected from friends only.
        return result("flag", friend, "isFriend", friend, "msg", friend ? "" : "TA还不是您的好友",
                "friendInfo", info, "goldInfo", nums);
    }

    private JSONObject stealGold(int uid, int fid, int type) {
        JSONObject f = user(fid);
        JSONObject u = user(uid);
        int k = 0;
        while (k < KIND_TYPES.length && KIND_TYPES[k] != type) {
            k++;
        }
        if (f == null || u == null || !isFriend(uid, fid) || k == KINDS.length) {
            return result("flag", false, "gold", 0, "status", 0, "msg", "只能领取好友的奖励", "maps", new JSONObject());
        }
        JSONObject left = rewardsLeft(f);
        if (left.isEmpty()) {
            // status 5: nothing at all to collect from this friend, the app offers to invite friends
            return result("flag", false, "gold", 0, "status", 5,
                    "msg", "TA暂时没有可领取的奖励，邀请更多好友一起赚金币吧", "maps", left);
        }
        JSONObject gi = f.getJSONObject("goldInfo");
        int amount = gi.getIntValue(KINDS[k]);
        if (amount <= 0) {
            return result("flag", false, "gold", 0, "status", 0, "msg", "这项奖励已经领过了", "maps", left);
        }
        u.put("gold", u.getIntValue("gold") + amount);
        gi.put(KINDS[k], 0);
        gi.put(KINDS[k] + "_num", 0);
        return result("flag", true, "gold", amount, "status", 1, "msg", "领取成功", "maps", rewardsLeft(f));
    }

    /** The reward amounts a user still holds, by kind; empty when none. */
    private static JSONObject rewardsLeft(JSONObject u) {
        JSONObject left = new JSONObject(true);
        JSONObject gi = u.getJSONObject("goldInfo");
        for (String kind : KINDS) {
            if (gi.getIntValue(kind) > 0) {
                left.put(kind, gi.getIntValue(kind));
            }
        }
        return left;
    }

    private List<JSONObject> friendsOf(int uid) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject u = user(uid);
        if (u != null) {
            for (Object id : u.getJSONArray("friends")) {
                out.add(user(((Number) id).intValue()));
            }
        }
        return out;
    }

    /** Users other than uid who are not uid's friends. */
    private List<JSONObject> others(int uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : list("users")) {
            if (u.getIntValue("id") != uid && !isFriend(uid, u.getIntValue("id"))) {
                out.add(u);
            }
        }
        return out;
    }

    private boolean isFriend(int a, int b) {
        JSONObject u = user(a);
        if (u != null) {
            for (Object id : u.getJSONArray("friends")) {
                if (((Number) id).intValue() == b) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A waiting request between a and b, either way. */
    private JSONObject waiting(int a, int b) {
        for (JSONObject r : list("requests")) {
            int from = r.getIntValue("from");
            int to = r.getIntValue("to");
            if (r.getIntValue("status") == 1 && ((from == a && to == b) || (from == b && to == a))) {
                return r;
            }
        }
        return null;
    }

    private List<JSONObject> waitingFor(int uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : list("requests")) {
            if (r.getIntValue("to") == uid && r.getIntValue("status") == 1) {
                out.add(r);
            }
        }
        return out;
    }

    private static JSONArray userRows(List<JSONObject> users) {
        JSONArray out = new JSONArray();
        for (JSONObject u : users) {
            out.add(result("id", u.getIntValue("id"), "name", u.getString("name"), "pic", u.getString("pic"),
                    "price", u.getIntValue("gold")));
        }
        return out;
    }

    /** Rows with status 1 friend, 2 request waiting, 0 none. */
    private JSONArray statusRows(int uid, List<JSONObject> users) {
        JSONArray out = userRows(users);
        for (int i = 0; i < out.size(); i++) {
            JSONObject row = out.getJSONObject(i);
            int id = row.getIntValue("id");
            row.put("status", isFriend(uid, id) ? 1 : waiting(uid, id) != null ? 2 : 0);
        }
        return out;
    }

    // ---- red envelopes

    private JSONObject levelCheck(int uid, String levelPrice) {
        JSONObject level = level(levelPrice);
        JSONObject u = user(uid);
        if (level == null || u == null) {
            return result("success", false, "status", "fail", "msg", "没有这个档位");
        }
        // Shares are not tracked here: a user's "share_status" (to_share, today_to_share), when set, is the reply.
        if (u.getString("share_status") != null) {
            return result("success", false, "status", u.getString("share_status"), "msg", "请先分享");
        }
        if (u.getIntValue("gold") < level.getIntValue("price")) {
            return result("success", false, "status", "to_iq", "msg", "金币余额不足");
        }
        return result("success", true, "status", "success", "msg", "");
    }

    private JSONObject balance(int uid) {
        JSONObject u = user(uid);
        if (u == null) {
            return result("success", false, "msg", "用户不存在");
        }
        return result("success", true, "balance", u.getIntValue("gold"), "ercode", store.getString("ercode"));
    }

    private JSONObject click(int uid, String levelPrice) {
        JSONObject check = levelCheck(uid, levelPrice);
        if (!check.getBooleanValue("success")) {
            return check;
        }
        JSONObject level = level(levelPrice);
        int price = level.getIntValue("price");
        JSONObject pkg = null;
        for (JSONObject k : list("packages")) {
            if (k.getIntValue("price") == price && k.getIntValue("status") == 1) {
                pkg = k;
            }
        }
        if (pkg == null) {
            return result("success", false, "status", "fail", "msg", "暂时没有可抢的红包");
        }
        List<JSONObject> recs = records(pkg.getIntValue("id"));
        if (pkg.getIntValue("user_id") == uid || recordOf(recs, uid) != null) {
            return result("success", false, "status", "wait_finish", "msg", "您已在这个红包里，请等它被抢完");
        }
        int taken = 0;
        for (JSONObject r : recs) {
            taken += r.getIntValue("price");
        }
        int rest = price - taken;
        int left = pkg.getIntValue("num") - recs.size();
        int amount = rest;
        if (left > 1) {
            // random share, at most about twice the average, leaving at least 1 for each other share
            amount = Math.min(1 + random.nextInt(Math.max(1, rest * 2 / left - 1)), rest - (left - 1));
        }
        String now = now();
        JSONArray records = store.getJSONArray("records");
        JSONObject rec = result("id", nextId(records), "pid", pkg.getIntValue("id"), "user_id", uid, "price", amount,
                "ismax", 0, "ismin", 0, "sort", recs.size() + 1, "create_time", now);
        records.add(rec);
        recs.add(rec);
        JSONObject u = user(uid);
        u.put("gold", u.getIntValue("gold") + amount);
        pkg.put("last_time", now);
        if (left <= 1) {
            // Finished: the worst share's holder pays for the level's next envelope.
            JSONObject min = recs.get(0);
            JSONObject max = recs.get(0);
            for (JSONObject r : recs) {
                if (r.getIntValue("price") < min.getIntValue("price")) {
                    min = r;
                }
                if (r.getIntValue("price") > max.getIntValue("price")) {
                    max = r;
                }
            }
            min.put("ismin", 1);
            max.put("ismax", 1);
            pkg.put("status", 2);
            JSONObject worst = user(min.getIntValue("user_id"));
            worst.put("gold", worst.getIntValue("gold") - price);
            JSONArray packages = store.getJSONArray("packages");
            packages.add(result("id", nextId(packages), "user_id", worst.getIntValue("id"), "price", price,
                    "num", level.getIntValue("num"), "status", 1, "from_pid", pkg.getIntValue("id"),
                    "create_time", now, "last_time", now));
        }
        return result("success", true, "status", "success", "msg", "", "pkg", withUser(pkg), "rec", withUser(rec));
    }

    private JSONObject getList(int uid, Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : list("records")) {
            if (r.getIntValue("user_id") == uid) {
                JSONObject sender = user(pkg(r.getIntValue("pid")).getIntValue("user_id"));
                rows.add(0, result("id", r.getIntValue("id"), "pid", r.getIntValue("pid"), "name", sender.getString("name"),
                        "pic", sender.getString("pic"), "price", r.getString("price"), "ismin", r.getIntValue("ismin"),
                        "createTimeStr", timeStr(r.getString("create_time"))));
            }
        }
        return result("success", true, "data", page(rows, p));
    }

    private JSONObject grantList(int uid, Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        // only envelopes that a worst share made: the starting ones (from_pid 0) were sent by no one's luck
        for (JSONObject k : list("packages")) {
            if (k.getIntValue("user_id") == uid && k.getIntValue("from_pid") > 0) {
                JSONObject level = level(k.getString("price"));
                rows.add(0, result("id", k.getIntValue("id"), "pid", k.getIntValue("from_pid"),
                        "name", level == null ? k.getString("price") : level.getString("name"), "pic", user(uid).getString("pic"),
                        "price", k.getString("price"), "ismin", 0, "createTimeStr", timeStr(k.getString("create_time"))));
            }
        }
        return result("success", true, "data", page(rows, p));
    }

    private JSONObject receiveInfo(int uid, int pid) {
        JSONObject pkg = pkg(pid);
        if (pkg == null) {
            return result("success", false, "msg", "红包不存在");
        }
        JSONObject sender = user(pkg.getIntValue("user_id"));
        List<JSONObject> recs = records(pid);
        JSONArray data = new JSONArray();
        int gold = 0;
        for (JSONObject r : recs) {
            JSONObject u = user(r.getIntValue("user_id"));
            gold += r.getIntValue("price");
            data.add(result("name", u.getString("name"), "pic", u.getString("pic"), "price", r.getString("price"),
                    "ismin", r.getIntValue("ismin"), "createTimeStr", timeStr(r.getString("create_time"))));
        }
        JSONObject mine = recordOf(recs, uid);
        // ms: how long the envelope took to be emptied (0 while open), kept within an int
        long took = 0;
        if (pkg.getIntValue("status") == 2) {
            took = Math.max(1, time(pkg.getString("last_time")) - time(pkg.getString("create_time")));
        }
        JSONObject info = result("ms", Math.min(Integer.MAX_VALUE, took), "time", took == 0 ? "" : duration(took),
                "receivedNum", recs.size(), "receivedGold", gold);
        if (mine != null) {
            info.put("getPrice", mine.getString("price"));
        }
        if (pkg.getIntValue("user_id") == uid && pkg.getIntValue("from_pid") > 0) {
            // sent for uid: lastPid is the envelope where uid's share was the worst
            JSONObject worst = recordOf(records(pkg.getIntValue("from_pid")), uid);
            info.put("lastPid", pkg.getString("from_pid"));
            info.put("lastTime", worst == null ? "" : timeStr(worst.getString("create_time")));
        } else if (mine != null && mine.getIntValue("ismin") == 1) {
            // uid's share was the worst: lastPid is the envelope sent for uid because of it
            for (JSONObject k : list("packages")) {
                if (k.getIntValue("from_pid") == pid) {
                    info.put("lastPid", k.getString("id"));
                    info.put("lastTime", timeStr(mine.getString("create_time")));
                }
            }
        }
        return result("success", true, "name", sender.getString("name"), "pic", sender.getString("pic"),
                "pkg", withUser(pkg), "info", info, "data", data);
    }

    private JSONObject level(String price) {
        for (JSONObject l : list("levels")) {
            if (l.getString("price").equals(price)) {
                return l;
            }
        }
        return null;
    }

    private JSONObject pkg(int id) {
        for (JSONObject k : list("packages")) {
            if (k.getIntValue("id") == id) {
                return k;
            }
        }
        return null;
    }

    private List<JSONObject> records(int pid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : list("records")) {
            if (r.getIntValue("pid") == pid) {
                out.add(r);
            }
        }
        return out;
    }

    private static JSONObject recordOf(List<JSONObject> recs, int uid) {
        for (JSONObject r : recs) {
            if (r.getIntValue("user_id") == uid) {
                return r;
            }
        }
        return null;
    }

    /** A copy of an envelope or a share with its user's name and picture and the short time. */
    private JSONObject withUser(JSONObject o) {
        JSONObject v = o.clone();
        JSONObject u = user(o.getIntValue("user_id"));
        v.put("name", u.getString("name"));
        v.put("pic", u.getString("pic"));
        v.put("createTimeStr", timeStr(o.getString("create_time")));
        return v;
    }

    // ---- helpers

    private JSONObject user(int id) {
        for (JSONObject u : list("users")) {
            if (u.getIntValue("id") == id) {
                return u;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> list(String key) {
        return (List<JSONObject>) (List<?>) store.getJSONArray(key);
    }

    private static int nextId(JSONArray array) {
        int max = 0;
        for (int i = 0; i < array.size(); i++) {
            max = Math.max(max, array.getJSONObject(i).getIntValue("id"));
        }
        return max + 1;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = intParam(p, "page");
        List<T> out = new ArrayList<>();
        for (int i = Math.max(0, page * PAGE_SIZE); i < all.size() && i < (page + 1) * PAGE_SIZE; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static JSONObject result(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** user_id from the parameters (friend calls: Base64 several times over) or the x-uid header. */
    private static int userId(Map<String, String> p, HttpExchange ex) {
        String v = p.get("user_id");
        if (v == null || v.trim().isEmpty()) {
            v = ex.getRequestHeaders().getFirst("x-uid");
        }
        for (int i = 0; v != null && i < 6; i++) {
            String t = v.trim();
            if (t.matches("-?\\d+")) {
                return Integer.parseInt(t);
            }
            try {
                v = new String(Base64.getMimeDecoder().decode(t), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
        return 0;
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String timeStr(String s) {
        return new SimpleDateFormat("M月d日 HH:mm").format(new Date(time(s)));
    }

    private static String duration(long ms) {
        long s = ms / 1000;
        if (s < 60) {
            return s + "秒";
        }
        if (s < 3600) {
            return s / 60 + "分钟";
        }
        if (s < 86400) {
            return s / 3600 + "小时";
        }
        return s / 86400 + "天";
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        File f = new File(imagesDir, name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private static void send(HttpExchange ex, int code, Object reply) throws IOException {
        byte[] body = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
