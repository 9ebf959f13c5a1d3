// Stand-in for the shop cloud behind the NetDeviceSDK library (see the class comment).
package shadows;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the shop cloud behind the NetDeviceSDK library: accounts, the affiliate tree, shops
 * with their users and arming history, cameras with their recordings. State lives in memory, seeded
 * from netdevice.json; answers are JSON computed from the request and the state.
 */
public class NetDeviceCloud {
    private static NetDeviceCloud instance;

    final JsonObject data;
    /** The cloud's own thread: every asynchronous answer is sent from it. */
    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "netdevice-cloud");
        t.setDaemon(true);
        return t;
    });
    private int sessions = 0;

    private NetDeviceCloud() {
        data = JsonParser.parseReader(new InputStreamReader(
                NetDeviceCloud.class.getResourceAsStream("/netdevice.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static synchronized NetDeviceCloud get() {
        if (instance == null)
            instance = new NetDeviceCloud();
        return instance;
    }

    static synchronized void reset() {
        if (instance != null)
            instance.worker.shutdownNow();
        instance = null;
    }

    static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    static String text(long t, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list))
            if (e.getAsJsonObject().get(key).getAsString().equals(value))
                return e.getAsJsonObject();
        return null;
    }

    JsonObject account(String username) { return find("accounts", "username", String.valueOf(username)); }
    JsonObject accountByToken(String token) { return find("accounts", "token", String.valueOf(token)); }
    JsonObject camera(String uuid) { return find("cameras", "uuid", String.valueOf(uuid)); }

    /** A shop the account may see, or null. */
    synchronized JsonObject shop(JsonObject acc, int id) {
        JsonObject shop = find("shops", "id", String.valueOf(id));
        return shop != null && acc != null && under(shop.get("affiliate").getAsInt(), acc.get("affiliate").getAsInt()) ? shop : null;
    }

    /** Whether affiliate a is root or lies below it. */
    private boolean under(int a, int root) {
        while (a != 0) {
            if (a == root)
                return true;
            a = find("affiliates", "id", String.valueOf(a)).get("parent").getAsInt();
        }
        return false;
    }

    private JsonObject branch(int id) {
        JsonObject node = find("affiliates", "id", String.valueOf(id));
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("name", node.get("name").getAsString());
        JsonArray children = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("affiliates"))
            if (e.getAsJsonObject().get("parent").getAsInt() == id)
                children.add(branch(e.getAsJsonObject().get("id").getAsInt()));
        out.add("children", children);
        return out;
    }

    synchronized String tree(JsonObject acc) {
        return acc == null ? "" : branch(acc.get("affiliate").getAsInt()).toString();
    }

    /** Shops below affiliate affi (all the account's shops for affi 0), or those whose id is in ids. */
    synchronized String shops(JsonObject acc, int affi, List<Integer> ids, boolean alarm) {
        if (acc == null)
            return "";
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("shops")) {
            JsonObject s = shop(acc, e.getAsJsonObject().get("id").getAsInt());
            if (s == null || (ids != null ? !ids.contains(s.get("id").getAsInt())
                    : affi != 0 && !under(s.get("affiliate").getAsInt(), affi)))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("shopid", s.get("id").getAsInt());
            o.addProperty("name", s.get("name").getAsString());
            o.addProperty(alarm ? "alarm" : "affiliateid", s.get(alarm ? "alarm" : "affiliate").getAsInt());
            o.addProperty("arming", s.get("arming").getAsInt());
            list.add(o);
        }
        return page(list, 0, 0);
    }

    private static String page(JsonArray all, int start, int count) {
        JsonArray list = new JsonArray();
        for (int i = Math.max(start, 0); i < all.size() && (count <= 0 || list.size() < count); i++)
            list.add(all.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("total", all.size());
        out.add("list", list);
        return out.toString();
    }

    synchronized String channels(JsonObject acc, int shopid) {
        JsonObject shop = shop(acc, shopid);
        if (shop == null)
            return "";
        JsonArray list = new JsonArray();
        for (JsonElement uuid : shop.getAsJsonArray("cameras")) {
            JsonObject c = camera(uuid.getAsString());
            JsonObject o = new JsonObject();
            for (String k : new String[]{"uuid", "name", "channel", "picture"})
                if (c.has(k))
                    o.add(k, c.get(k));
            list.add(o);
        }
        return page(list, 0, 0);
    }

    /** Arms (1) or disarms (0) a shop and records it; false for a shop the account cannot see. */
    synchronized boolean arm(JsonObject acc, int shopid, int arming) {
        JsonObject shop = shop(acc, shopid);
        if (shop == null)
            return false;
        shop.addProperty("arming", arming);
        JsonObject entry = new JsonObject();
        entry.addProperty("arming", arming);
        entry.addProperty("time", text(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        entry.addProperty("username", acc.get("username").getAsString());
        shop.getAsJsonArray("history").add(entry);
        return true;
    }

    /** The shop's arming history, newest first. */
    synchronized String history(JsonObject acc, int shopid, int start, int count) {
        JsonObject shop = shop(acc, shopid);
        if (shop == null)
            return "";
        JsonArray all = new JsonArray();
        JsonArray h = shop.getAsJsonArray("history");
        for (int i = h.size() - 1; i >= 0; i--)
            all.add(h.get(i));
        return page(all, start, count);
    }

    synchronized String users(JsonObject acc, int shopid, int start, int count) {
        JsonObject shop = shop(acc, shopid);
        return shop == null ? "" : page(shop.getAsJsonArray("users"), start, count);
    }

    /** Adds a user to the shop under a new user id; the new user's JSON, or null. */
    synchronized String addUser(JsonObject acc, int shopid, boolean admin, String tel, String name) {
        JsonObject shop = shop(acc, shopid);
        if (shop == null || tel == null || tel.isEmpty())
            return null;
        int id = 500;
        for (JsonElement s : data.getAsJsonArray("shops"))
            for (JsonElement u : s.getAsJsonObject().getAsJsonArray("users"))
                id = Math.max(id, u.getAsJsonObject().get("userid").getAsInt());
        JsonObject user = new JsonObject();
        user.addProperty("userid", id + 1);
        user.addProperty("tel", tel);
        user.addProperty("name", name);
        user.addProperty("isadmin", admin);
        shop.getAsJsonArray("users").add(user);
        return user.toString();
    }

    /** Removes a user from the shop; the removed user's JSON, or null. */
    synchronized String delUser(JsonObject acc, int shopid, int userid) {
        JsonObject shop = shop(acc, shopid);
        if (shop == null)
            return null;
        JsonArray users = shop.getAsJsonArray("users");
        for (int i = 0; i < users.size(); i++)
            if (users.get(i).getAsJsonObject().get("userid").getAsInt() == userid)
                return users.remove(i).toString();
        return null;
    }

    /** The camera's recordings that overlap [start, end) and have the type (0xff: any). */
    synchronized JsonArray recordings(String uuid, long start, long end, int type) {
        JsonArray out = new JsonArray();
        JsonObject cam = camera(uuid);
        if (cam != null)
            for (JsonElement e : cam.getAsJsonArray("recordings")) {
                JsonObject r = e.getAsJsonObject();
                if (time(r.get("starttime").getAsString()) < end && time(r.get("endtime").getAsString()) > start
                        && (type == 0xff || r.get("type").getAsInt() == type))
                    out.add(r);
            }
        return out;
    }

    String recordDays(JsonObject acc, String uuid, String start, String end) {
        if (acc == null || camera(uuid) == null)
            return "{\"errCode\":1,\"errMsg\":\"no such camera\"}";
        JsonArray days = new JsonArray();
        for (JsonElement r : recordings(uuid, time(start), time(end), 0xff)) {
            JsonPrimitive day = new JsonPrimitive(r.getAsJsonObject().get("starttime").getAsString().substring(0, 10));
            if (!days.contains(day))
                days.add(day);
        }
        JsonObject out = new JsonObject();
        out.addProperty("errCode", 0);
        out.add("days", days);
        return out.toString();
    }

    /** The file list in the layout NativePlayerSelfImpl parses, with a new vod session. */
    String findFile(JsonObject acc, String uuid, String start, String end, int type) {
        if (acc == null || camera(uuid) == null)
            return "{\"errCode\":1,\"errMsg\":\"no such camera\"}";
        JsonArray list = new JsonArray();
        for (JsonElement e : recordings(uuid, time(start), time(end), type)) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("filename", f.get("fileid").getAsString() + ".mp4");
            list.add(f);
        }
        JsonObject out = new JsonObject();
        out.addProperty("errCode", 0);
        out.addProperty("errMsg", "");
        synchronized (this) {
            out.addProperty("vod_session", "vod-" + uuid + "-" + (++sessions));
        }
        JsonObject d = new JsonObject();
        d.addProperty("filenum", list.size());
        d.add("list", list);
        out.add("data", d);
        return out.toString();
    }

    /** Stores an uploaded camera picture (its size) with the shop's camera of that channel. */
    synchronized boolean upload(int shopid, int channel, int size) {
        JsonObject shop = find("shops", "id", String.valueOf(shopid));
        if (shop != null)
            for (JsonElement uuid : shop.getAsJsonArray("cameras")) {
                JsonObject c = camera(uuid.getAsString());
                if (c.get("channel").getAsInt() == channel) {
                    c.addProperty("picture", size);
                    return true;
                }
            }
        return false;
    }
}
