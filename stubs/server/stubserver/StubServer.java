// Stands in for the app's servers while tests run: the REST API (port 8082, every
// /<prefix>/index.php/<controller>/<action>[/args] whatever the host), the server check (port 9092)
// and the socket.io chat server (port 7072). All state is in memory; /stub/reset clears it and
// /stub/contest starts a contest as the operator would.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class StubServer {
    // the loopback address to listen on (the hosts file given to the app points at the same one)
    static final String HOST = System.getProperty("stub.host", "127.0.0.1");
    static final String BASE = "http://api.server.example:8082/images/";
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    static final long START_CASH = 500, CRUSH_PTS = 10, FLUSH_PTS = 20, SHARE_PTS = 50, INVITE_PTS = 100;
    // gift catalogue: id, name, price, colour
    static final Object[][] GIFTS = {{"1", "Rose", 50, 0xE53935}, {"2", "Chocolate", 100, 0x6D4C41},
            {"3", "Teddy", 200, 0xA1887F}, {"4", "Perfume", 300, 0x8E24AA}, {"5", "Ring", 500, 0xFDD835},
            {"6", "Diamond", 1000, 0x4FC3F7}};
    // credit packs: creditId, name, points, amount, paytmAmount
    static final Object[][] PACKS = {{"1", "silver", 500, 30f, 25f}, {"2", "gold", 1200, 60f, 50f},
            {"3", "platinum", 2500, 120f, 100f}, {"4", "diamond", 6000, 250f, 200f},
            {"5", "bonanza", 15000, 500f, 400f}, {"6", "dynamite", 40000, 1000f, 800f}};
    // chat subscriptions: sku, title, cost, days (the free trial lasts FREE_HOURS)
    static final Object[][] SUBS = {{"com.icrushiflush.chat.week", "1 week", "Rs 49", 7},
            {"com.icrushiflush.chat.month", "1 month", "Rs 149", 30},
            {"com.icrushiflush.chat.quarter", "3 months", "Rs 349", 90}};
    // users there from the start (and after /stub/reset), so there are faces to browse: name, gender, lat, lng
    static final String[] SEED = {"Ananya:female:12.9716:77.5946", "Kabir:male:12.9352:77.6245",
            "Meera Krishnamurthy:female:13.0358:77.5970", "Arjun:male:12.9141:77.6101", "Zoya:female:12.9784:77.6408"};
    static final int LATEST_VERSION = 2; // the app's newest version code: an older app is asked to update
    static final String FREE_SKU = "free_trial";
    static final int FREE_HOURS = 24;
    static final int VIP_FRIENDS = 5; // invited friends who must join before the user is a VIP
    static final String VIP_CHAR = "\u2605"; // the mark the app puts around a VIP's name

    static class User {
        String id, token, access, nick, gender, status = "", contact = "", seekGender, seekAge = "18-35", gcm,
                deviceId, referredBy, subId;
        int age, distance = 500, profCont = 1;
        double lat, lng; // where the user last asked for faces from (0, 0: not known)
        boolean noFb, notif = true, chatNotif = true, giftNotif = true, online, usedTrial, subFree;
        long cash, crushPts, flushPts, giftSent, giftRecv, bonusPts, bought, lastSeen, bonusMark, mutualMark,
                giftMark, subStart, subEnd;
        TreeMap<Integer, String> imgs = new TreeMap<>();
    }

    static class Rel { int type; long time; }

    static class GiftTx { String from, to, giftId; long price, time; }

    static class Msg { String id, from, to, text, imageId, fromName; int type; long time, seq; boolean seen, delivered; }

    static class Bonus { String user, title, msg; long points, time; }

    // the contest the operator runs: its help texts and when each winner got the contest bonus
    static class Contest { String title, msg, head, foot; long points; Map<String, Long> wins = new HashMap<>(); }

    static class State {
        int nextId = 1001;
        long seq, imgSeq;
        Map<String, User> users = new LinkedHashMap<>();
        Map<String, String> byAccess = new HashMap<>(), referrals = new HashMap<>();
        Map<String, Rel> rels = new HashMap<>();
        List<GiftTx> gifts = new ArrayList<>();
        List<Msg> msgs = new ArrayList<>();
        List<Bonus> bonuses = new ArrayList<>();
        List<Map<String, String>> reports = new ArrayList<>(), adClicks = new ArrayList<>(),
                appDetails = new ArrayList<>(), payReports = new ArrayList<>();
        Set<String> orders = new HashSet<>();
        Map<String, byte[]> images = new HashMap<>();
        Map<String, Integer> conns = new HashMap<>();
        Contest contest;
    }

    static State S;
    static volatile int serverStatus = 200;
    static SocketIOServer io;

    static class Err extends RuntimeException {
        final int code;
        Err(int code, String m) { super(m); this.code = code; }
    }

    static class Req {
        final Map<String, String> p;
        final List<String> a;
        Req(Map<String, String> p, List<String> a) { this.p = p; this.a = a; }
        String p(String k) { return p.get(k); }
        String a(int i) { return i < a.size() ? a.get(i) : null; }
        int i(String k, int d) { try { return Integer.parseInt(p.get(k).trim()); } catch (Exception e) { return d; } }
    }

    interface H { Object h(Req r) throws Exception; }

    static final Map<String, H> R = new HashMap<>();

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> r = m("status", true, "updateStatus", true, "success", true);
        r.putAll(m(kv));
        return r;
    }

    static long now() { return System.currentTimeMillis(); }

    static User user(String id) {
        User u = id == null ? null : S.users.get(id.trim());
        if (u == null) throw new Err(404, "user not found: " + id);
        return u;
    }

    static boolean flag(String v, boolean d) {
        return v == null ? d : v.equals("1") || v.equalsIgnoreCase("true");
    }

    /** A time given as epoch seconds or ms, in ms; -1 when the value is not such a time. */
    static long epoch(String v) {
        try {
            double d = Double.parseDouble(v.trim());
            return d >= 1e12 ? (long) d : d >= 1e9 ? (long) (d * 1000) : -1;
        } catch (Exception e) { return -1; }
    }

    static byte[] pic(int rgb, String fmt, int size) throws Exception {
        BufferedImage b = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[size * size];
        Arrays.fill(px, rgb);
        b.setRGB(0, 0, size, size, px, 0, size);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(b, fmt, o);
        return o.toByteArray();
    }

    static String img(User u) {
        String s = u.imgs.get(u.profCont);
        return s != null ? s : u.imgs.isEmpty() ? "" : u.imgs.firstEntry().getValue();
    }

    static List<Object> profImages(User u) {
        List<Object> l = new ArrayList<>();
        for (Map.Entry<Integer, String> e : u.imgs.entrySet())
            l.add(m("imageContainer", e.getKey(), "profileImagesId", u.id + "_" + e.getKey(), "userId", u.id,
                    "imageUrl1", e.getValue(), "imageUrl4", e.getValue(), "profileImage", e.getKey() == u.profCont));
        return l;
    }

    static List<Object> imageData(User u) {
        List<Object> l = new ArrayList<>();
        for (String s : u.imgs.values()) l.add(m("imageUrl4", s));
        return l;
    }

    static int rel(User a, User b) {
        Rel r = S.rels.get(a.id + ">" + b.id);
        return r == null ? 0 : r.type;
    }

    static long relTime(User a, User b) {
        Rel r = S.rels.get(a.id + ">" + b.id);
        return r == null ? 0 : r.time;
    }

    static boolean mutual(User a, User b) { return rel(a, b) == 1 && rel(b, a) == 1; }

    /** A VIP: as many friends joined with u's invite as the server asks for. */
    static boolean vip(User u) {
        int joined = 0;
        for (User v : S.users.values()) if (u.id.equals(v.referredBy)) joined++;
        return joined >= VIP_FRIENDS;
    }

    static String seen(User u) {
        if (u.online) return "Online";
        if (u.lastSeen == 0) return "";
        long min = (now() - u.lastSeen) / 60000;
        return min < 1 ? "just now" : min < 60 ? min + " min ago"
                : min < 1440 ? min / 60 + " hours ago" : min / 1440 + " days ago";
    }

    static Object[] gift(String id) {
        for (Object[] g : GIFTS) if (g[0].equals(id)) return g;
        return null;
    }

    static Map<String, Object> giftModel(Object[] g) {
        String url = BASE + "gift_" + g[0] + ".png";
        return m("giftsId", g[0], "name", g[1], "pointsReqd", String.valueOf(g[2]), "imageUrl", url,
                "imageThumbUrl", url);
    }

    /** Gifts from a to b (after a time), one GiftModel per gift id with its count. */
    static List<Object> giftsBetween(User a, User b, long after) {
        Map<String, Map<String, Object>> by = new LinkedHashMap<>();
        for (GiftTx t : S.gifts) {
            if (!t.from.equals(a.id) || !t.to.equals(b.id) || t.time <= after) continue;
            Map<String, Object> g = by.computeIfAbsent(t.giftId, k -> {
                Map<String, Object> x = giftModel(gift(k));
                x.putAll(m("fromUserId", a.id, "toUserId", b.id, "count", 0, "pointsEarned", "0"));
                return x;
            });
            g.put("count", (Integer) g.get("count") + 1);
            g.put("pointsEarned", String.valueOf(Long.parseLong((String) g.get("pointsEarned")) + t.price / 2));
        }
        return new ArrayList<>(by.values());
    }

    static Map<String, Object> face(User viewer, User u) {
        List<Object> gifts = giftsBetween(u, viewer, 0);
        int count = 0;
        for (Object g : gifts) count += (Integer) ((Map<?, ?>) g).get("count");
        return m("userId", u.id, "name", u.nick, "nickName", u.nick, "lstProfileImages", profImages(u),
                "lstGifts", gifts, "giftCount", count, "age", u.age, "status", u.status, "lastSeen", seen(u),
                "countMutualFriends", 0, "lstMutualFriends", new ArrayList<>(), "isInviteVip", vip(u) ? 1 : 0,
                "distanceFromOtherUser", km(viewer, u));
    }

    /** The distance between two users' places, as a face shows it; null when either place is not known. */
    static String km(User a, User b) {
        if ((a.lat == 0 && a.lng == 0) || (b.lat == 0 && b.lng == 0)) return null;
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371 * Math.asin(Math.sqrt(h))) + " km away";
    }

    static Map<String, Object> grid(User viewer, User u) {
        return m("userId", u.id, "nickName", u.nick, "picture", img(u), "age", String.valueOf(u.age),
                "isMutual", mutual(viewer, u) ? 1 : 0);
    }

    static Map<String, Object> notif(User viewer, User u) {
        return m("userId", u.id, "name", u.nick, "imageUrl", img(u), "imageData", imageData(u),
                "isMutual", mutual(viewer, u));
    }

    static long lastGiftTime(User from, User to) {
        long t = 0;
        for (GiftTx g : S.gifts) if (g.from.equals(from.id) && g.to.equals(to.id)) t = Math.max(t, g.time);
        return t;
    }

    /** The users on one of u's lists (100 crushes, 200 flushes, 300 mutual, 400 gifts sent, 500 gifts received), newest first. */
    static List<User> list(User u, int type) {
        List<User> l = new ArrayList<>();
        Map<User, Long> when = new HashMap<>();
        for (User v : S.users.values()) {
            if (v == u) continue;
            long t = type == 100 && rel(u, v) == 1 ? relTime(u, v) : type == 200 && rel(u, v) == 2 ? relTime(u, v)
                    : type == 300 && mutual(u, v) ? Math.max(relTime(u, v), relTime(v, u))
                    : type == 400 ? lastGiftTime(u, v) : type == 500 ? lastGiftTime(v, u) : 0;
            if (t > 0) { l.add(v); when.put(v, t); }
        }
        l.sort((x, y) -> Long.compare(when.get(y), when.get(x)));
        return l;
    }

    static <T> List<T> page(List<T> l, Req r) {
        int count = r.i("count", 10), from = r.i("page", 0) * count;
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + count));
    }

    static List<User> named(List<User> l, String name) {
        String q = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        List<User> r = new ArrayList<>();
        for (User v : l) if (v.nick.toLowerCase(Locale.ROOT).contains(q)) r.add(v);
        return r;
    }

    /** MyGiftsModel rows of u's sent (400) or received (500) gifts, one per other user. */
    static List<Object> myGifts(User u, List<User> others, boolean sent) {
        List<Object> l = new ArrayList<>();
        for (User v : others) {
            List<Object> gifts = sent ? giftsBetween(u, v, 0) : giftsBetween(v, u, 0);
            int total = 0;
            for (Object g : gifts) total += (Integer) ((Map<?, ?>) g).get("count");
            l.add(m("fromUserId", sent ? u.id : v.id, "toUserId", sent ? v.id : u.id, "totalGifts", total,
                    "name", v.nick, "profileImage", img(v), "isMutual", mutual(u, v) ? 1 : 0, "lstGifts", gifts));
        }
        return l;
    }

    static void bonus(User u, String title, String msg, long pts) {
        u.cash += pts;
        u.bonusPts += pts;
        Bonus b = new Bonus();
        b.user = u.id; b.title = title; b.msg = msg; b.points = pts; b.time = now();
        S.bonuses.add(b);
    }

    static boolean subActive(User u) { return u.subEnd > now(); }

    static User newUser(String access) throws Exception {
        User u = new User();
        u.id = String.valueOf(S.nextId++);
        u.token = String.valueOf(100000 + new Random().nextInt(900000));
        u.access = access;
        String[] parts = access.split(":");
        if (parts.length >= 3 && parts[0].equals("local") && (parts[2].equals("male") || parts[2].equals("female"))) {
            u.nick = parts[1];
            u.gender = parts[2];
        } else {
            u.nick = "User " + u.id;
            u.gender = Integer.parseInt(u.id) % 2 == 1 ? "male" : "female";
        }
        u.seekGender = u.gender.equals("male") ? "female" : "male";
        u.age = 20 + Integer.parseInt(u.id) % 10;
        // the sign-in picture: a solid colour, bluish for men and pinkish for women
        int shade = (Integer.parseInt(u.id) * 37) % 96;
        String name = "u" + u.id + "_1_" + (++S.imgSeq) + ".jpg";
        S.images.put(name, pic(u.gender.equals("male") ? (0x3040C0 + shade * 0x10100) : (0xE04080 + shade * 0x100), "jpg", 200));
        u.imgs.put(1, BASE + name);
        S.users.put(u.id, u);
        S.byAccess.put(access, u.id);
        bonus(u, "Welcome bonus", "You got " + START_CASH + " cF to start with!", START_CASH);
        return u;
    }

    /** Links u to the user whose invite code a referral on u's device carries, once. */
    static void linkReferral(User u) {
        String code = u.deviceId == null ? null : S.referrals.get(u.deviceId);
        if (code == null || u.referredBy != null || !code.startsWith("IC")) return;
        User owner = S.users.get(code.substring(2));
        if (owner == null || owner == u) return;
        u.referredBy = owner.id;
        bonus(owner, "Friend joined", u.nick + " joined with your invite!", INVITE_PTS);
    }

    static Msg addMsg(User from, User to, String id, String text, int type, String imageId, String fromName) {
        Msg g = new Msg();
        g.id = id == null || id.isEmpty() ? String.valueOf(now()) : id;
        g.from = from.id; g.to = to.id; g.type = type; g.imageId = imageId == null ? "" : imageId;
        g.fromName = fromName == null || fromName.isEmpty() ? from.nick : fromName;
        g.time = now(); g.seq = ++S.seq;
        g.text = text == null ? "" : text;
        Object[] gf = type == 1 ? gift(g.imageId) : null;
        if (gf != null) {
            if (g.text.isEmpty()) g.text = (String) gf[1];
            long price = ((Integer) gf[2]).longValue();
            if (from.cash >= price) record(from, to, gf);
        }
        S.msgs.add(g);
        deliver(g);
        return g;
    }

    static void record(User from, User to, Object[] gf) {
        long price = ((Integer) gf[2]).longValue();
        from.cash -= price; from.giftSent += price;
        to.cash += price / 2; to.giftRecv += price / 2;
        GiftTx t = new GiftTx();
        t.from = from.id; t.to = to.id; t.giftId = (String) gf[0]; t.price = price; t.time = now();
        S.gifts.add(t);
    }

    static String packet(Msg g) {
        return G.toJson(m("from", g.from, "to", g.to, "messageid", g.id, "service", "MESSAGE",
                "timestamp", String.valueOf(g.time), "payload", m("id", 0, "messageId", g.id, "sent", true,
                        "message", g.text, "imageId", g.imageId, "fromUserName", g.fromName, "insertedToken", "1",
                        "messageType", g.type)));
    }

    static void emit(String to, String event, String json) {
        if (io != null && S.conns.getOrDefault(to, 0) > 0) io.getRoomOperations("u" + to).sendEvent(event, json);
    }

    static void deliver(Msg g) {
        if (S.conns.getOrDefault(g.to, 0) > 0) {
            emit(g.to, "chatmessage", packet(g));
            g.delivered = true;
        }
    }

    /** Inbox rows of u (mutual matches and chat partners) that changed after a time. */
    static List<Object> inbox(User u, long after) {
        List<Object> rows = new ArrayList<>();
        for (User v : S.users.values()) {
            if (v == u) continue;
            Msg last = null;
            int unread = 0;
            for (Msg g : S.msgs) {
                boolean mine = g.from.equals(u.id) && g.to.equals(v.id), theirs = g.from.equals(v.id) && g.to.equals(u.id);
                if (mine || theirs) last = g;
                if (theirs && !g.seen) unread++;
            }
            if (last == null && !mutual(u, v)) continue;
            long t = Math.max(last == null ? 0 : last.time, Math.max(relTime(u, v), relTime(v, u)));
            if (t <= after) continue;
            rows.add(m("userId1", u.id, "userId2", v.id, "userName2", v.nick, "imageUrl1", img(v),
                    "unreadMessagesCount", unread, "lastMessage", last == null ? "" : last.text,
                    "lastMessageTime", String.valueOf(last == null ? t : last.time), "isFlushed", rel(u, v) == 2 ? 1 : 0,
                    "lastSequence", last == null ? 0 : last.seq, "messageType", last == null ? 0 : last.type));
        }
        return rows;
    }

    static Map<String, Object> chatList(List<Object> rows) {
        return m("chatListData", rows, "currentTime", String.valueOf(now() / 1000));
    }

    static Map<String, Object> subscriptionFields(User u) {
        return m("pollingStatus", u.subFree && subActive(u), "freeSubStatus", u.subFree && subActive(u),
                "pollingInterval", u.subFree ? FREE_HOURS : 0, "freeTrialPollStart", u.subStart, "freeTrialPollEnd", u.subEnd);
    }

    static Map<String, Object> chatSubscription(User u) {
        List<Object> items = new ArrayList<>();
        items.add(m("cost", "Free", "actionUrl", "", "buttonTitle", "Try free", "title", "Free trial", "description",
                FREE_HOURS + " hours of chat", "isFree", true, "hours", FREE_HOURS, "isEnabled", !u.usedTrial,
                "appStoreId", FREE_SKU, "paytmPrice", "0"));
        for (Object[] s : SUBS)
            items.add(m("cost", s[2], "actionUrl", "", "buttonTitle", "Subscribe", "title", s[1], "description",
                    "Unlimited chat for " + s[1], "isFree", false, "hours", 0, "isEnabled", true, "appStoreId", s[0],
                    "paytmPrice", ((String) s[2]).replaceAll("[^0-9]", "")));
        return m("previousIds", "", "selectedIndex", 0, "header", "Subscribe to chat", "items", items);
    }

    // ---------------------------------------------------------------- REST handlers

    static void routes() {
        R.put("userprofile/loginuser", r -> {
            String access = r.p("accessToken");
            if (access == null || access.trim().isEmpty()) throw new Err(400, "accessToken missing");
            String id = S.byAccess.get(access);
            boolean isNew = id == null;
            User u = isNew ? newUser(access) : user(id);
            u.lastSeen = now();
            return m("userId", u.id, "token", u.token, "nickName", u.nick, "imageUrl1", img(u), "gender", u.gender,
                    "images", profImages(u), "noFbFriends", u.noFb, "isNewUser", isNew, "isOptimise", 0,
                    "isCompulsory", false);
        });
        R.put("userprofile/selectuserprofilebyid", r -> {
            User u = user(r.a(0));
            int crushes = 0, flushes = 0, mutuals = 0;
            for (User v : S.users.values()) {
                if (rel(u, v) == 1) crushes++;
                if (rel(u, v) == 2) flushes++;
                if (v != u && mutual(u, v)) mutuals++;
            }
            return m("userId", u.id, "name", u.nick, "nickName", u.nick, "dob", "", "age", u.age, "gender", u.gender,
                    "cashInHand", u.cash, "notification", u.notif, "giftnotification", u.giftNotif,
                    "chatnotification", u.chatNotif, "noFbFriends", u.noFb, "lstProfileImages", profImages(u),
                    "distance", u.distance, "status", u.status, "seekingGender", u.seekGender, "seekingAge", u.seekAge,
                    "totalCrushSent", crushes, "totalFlushSent", flushes, "totalMutualCrushes", mutuals,
                    "totalCrushSentWithGift", list(u, 400).size(), "totalCrushRecievedWithGift", list(u, 500).size());
        });
        R.put("userprofile/updateprofile", r -> {
            User u = user(r.p("userId"));
            if (r.p("nickName") != null && !r.p("nickName").trim().isEmpty()) u.nick = r.p("nickName").trim();
            if (r.p("status") != null) u.status = r.p("status");
            if (r.p("contact") != null) u.contact = r.p("contact");
            if (r.p("seekingGender") != null) u.seekGender = r.p("seekingGender");
            if (r.p("seekingAge") != null) u.seekAge = r.p("seekingAge");
            u.distance = r.i("distance", u.distance);
            u.noFb = flag(r.p("noFbFriends"), u.noFb);
            u.notif = flag(r.p("notification"), u.notif);
            u.chatNotif = flag(r.p("chatnotification"), u.chatNotif);
            u.giftNotif = flag(r.p("giftnotification"), u.giftNotif);
            int c = r.i("setProfileImage", u.profCont);
            if (u.imgs.containsKey(c)) u.profCont = c;
            return ok();
        });
        R.put("userprofile/selectrecommedationbyidandcount", r -> {
            User u = user(r.a(0));
            int count = 15, pg = 0;
            try { count = Integer.parseInt(r.a(1)); pg = Integer.parseInt(r.a(2)); } catch (Exception ignored) { }
            try { u.lat = Double.parseDouble(r.a(3)); u.lng = Double.parseDouble(r.a(4)); } catch (Exception ignored) { }
            List<Object> faces = new ArrayList<>();
            int skip = pg * count;
            for (User v : S.users.values()) {
                if (v == u || rel(u, v) != 0) continue;
                if (skip-- > 0) continue;
                if (faces.size() < count) faces.add(face(u, v));
            }
            // an ad page after every third face, Facebook and InMobi in turn
            for (int i = 3; i <= faces.size(); i += 4) faces.add(i, m("isAdd", true, "whichAd", i / 4 % 2));
            return m("lstFaceUsers", faces, "addDetails", m("showAd", 0, "facesAd", 0, "frequencyFacesAd", 0),
                    "noFaces", faces.isEmpty() ? 1 : 0);
        });
        R.put("userprofile/updatelist", r -> {
            User u = user(r.a(1));
            long since = epoch(r.a(0));
            int version = LATEST_VERSION; // the loading screen sends its version code where others send a time
            if (since < 0) try { version = Integer.parseInt(r.a(0)); } catch (Exception ignored) { }
            if (since < 0) since = u.bonusMark;
            List<Object> bl = new ArrayList<>();
            for (Bonus b : S.bonuses)
                if (b.user.equals(u.id) && b.time > since)
                    bl.add(m("title", b.title, "message", b.msg, "points", String.valueOf(b.points),
                            "imageUrl", BASE + "bonus.png", "action", 1));
            u.bonusMark = now();
            int newMutual = 0, newGift = 0, crushes = 0, flushes = 0, mutuals = 0, unread = 0;
            for (User v : S.users.values()) {
                if (v == u) continue;
                if (rel(u, v) == 1) crushes++;
                if (rel(u, v) == 2) flushes++;
                if (mutual(u, v)) {
                    mutuals++;
                    if (Math.max(relTime(u, v), relTime(v, u)) > u.mutualMark) newMutual = 1;
                }
                if (lastGiftTime(v, u) > u.giftMark) newGift++;
            }
            for (Msg g : S.msgs) if (g.to.equals(u.id) && !g.seen) unread++;
            Map<String, Object> res = m("age", u.age, "paymentOptionAge", 0, "userSubscriptionEligible", true,
                    "freeSubsStatus", u.subFree && subActive(u), "pollingStatus", u.subFree && subActive(u),
                    "pollingInterval", u.subFree ? FREE_HOURS : 0, "paytmStatus", false,
                    "subscriptionId1", SUBS[0][0], "subscriptionId2", SUBS[1][0], "subscriptionId3", SUBS[2][0],
                    "subscriptionStatus", true, "userSubscriptionStatus", subActive(u),
                    "adOrder", m("loading", "GOOGLE,FB,INMOBI", "chat", "GOOGLE,FB,INMOBI", "native", "FB"),
                    "chatSubscription", chatSubscription(u), "chatAdInterval", 0, "chatAdIntervalInSecs", 0,
                    "crushPoints", CRUSH_PTS, "flushPoints", FLUSH_PTS, "contestactive", S.contest != null,
                    "contestmessage", S.contest == null ? "" : S.contest.msg,
                    "isVipChatacter", vip(u) ? VIP_CHAR : "", "isInviteVip", vip(u) ? 1 : 0,
                    "updatePopUp", version < LATEST_VERSION ? m("showUpdatePopUp", 1,
                            "updatePopUpType", 1, "updatePopUpText", "A new version of the app is out.", "showPopUpLeftButton", 1,
                            "updatePopUpLeftButtonText", "Later", "updatePopUpLeftButtonValue", 2,
                            "updatePopUpRightButtonText", "Update", "updatePopUpRightButtonValue", 1,
                            "updatePopUpRightButtonUrl", "market://details?id=com.app.icrushiflushapp",
                            "updateVersion", LATEST_VERSION) : m("showUpdatePopUp", 0, "showPopUpLeftButton", 0),
                    "addDetails", m("showAd", 0, "facesAd", 0, "frequencyFacesAd", 0), "showRatings", mutuals > 0,
                    "giftUpdate", false, "countNewCrushRecievedWithGift", newGift, "newMutualCrush", newMutual,
                    "bonusStatus", !bl.isEmpty(), "bonusList", bl, "cashInHand", u.cash, "totalCrushSent", crushes,
                    "totalFlushSent", flushes, "totalCrushSentWithGift", list(u, 400).size(),
                    "totalMutualCrushesCount", mutuals, "totalCrushRecievedWithGift", list(u, 500).size(),
                    "totalNewChatCount", unread);
            return res;
        });
        R.put("userprofile/selectmutualcrushesuserprofilebyid", r -> face(user(r.a(0)), user(r.a(1))));
        R.put("userprofile/userprofileonchat", r -> face(user(r.p("fromUserId")), user(r.p("toUserId"))));
        R.put("userprofile/reportabuse", r -> {
            user(r.p("fromUserId"));
            user(r.p("toUserId"));
            S.reports.add(new HashMap<>(r.p));
            return ok();
        });
        R.put("userprofile/devicedetails", r -> {
            User u = user(r.p("userId"));
            u.gcm = r.p("registrationId");
            if (r.p("deviceId") != null) u.deviceId = r.p("deviceId");
            linkReferral(u);
            return ok();
        });
        R.put("profileimage/uploadimage", r -> {
            User u = user(r.p("userId"));
            int c = r.i("containerId", 0);
            if (c < 1 || c > 4) throw new Err(400, "containerId must be 1-4");
            byte[] bytes;
            try { bytes = Base64.getMimeDecoder().decode(r.p("image")); } catch (Exception e) { throw new Err(400, "bad image"); }
            if (bytes.length == 0) throw new Err(400, "empty image");
            String name = "u" + u.id + "_" + c + "_" + (++S.imgSeq) + ".jpg";
            S.images.put(name, bytes);
            u.imgs.put(c, BASE + name);
            if (!u.imgs.containsKey(u.profCont)) u.profCont = c;
            return ok("uploadStatus", true, "containerId", c, "imageUrl4", BASE + name);
        });
        R.put("useraction/performaction", r -> {
            User from = user(r.p("fromUserId")), to = user(r.p("toUserId"));
            if (from == to) throw new Err(400, "same user");
            int type = r.i("actionType", 0);
            if (type < 1 || type > 3) throw new Err(400, "actionType must be 1, 2 or 3");
            Map<String, Object> res = m("fromUserId", from.id, "toUserId", to.id, "name", to.nick, "imageData", imageData(to));
            long pts = 0;
            if (type == 3) {
                List<Object[]> gs = new ArrayList<>();
                long total = 0;
                for (String id : (r.p("lstGifts") == null ? "" : r.p("lstGifts")).split(",")) {
                    Object[] g = gift(id.trim());
                    if (g != null) { gs.add(g); total += (Integer) g[2]; }
                }
                if (gs.isEmpty() || total > from.cash) {
                    res.putAll(m("status", false, "errorStatus", true, "isMutual", 0,
                            "errorMessage", gs.isEmpty() ? "No gifts selected" : "Not enough cF"));
                    return res;
                }
                for (Object[] g : gs) record(from, to, g);
            }
            Rel old = S.rels.get(from.id + ">" + to.id);
            int relType = type == 2 ? 2 : 1;
            if (old == null || old.type != relType) {
                if (type == 1) { pts = CRUSH_PTS; from.crushPts += pts; }
                if (type == 2) { pts = FLUSH_PTS; from.flushPts += pts; }
                from.cash += pts;
                Rel n = new Rel();
                n.type = relType; n.time = now();
                S.rels.put(from.id + ">" + to.id, n);
            }
            res.putAll(m("status", true, "errorStatus", false, "errorMessage", "", "isMutual", mutual(from, to) ? 1 : 0,
                    "points", pts));
            return res;
        });
        R.put("useraction/actionwisesearch", r -> {
            User u = user(r.p("userId"));
            List<Object> l = new ArrayList<>();
            for (User v : named(list(u, r.i("type", 100)), r.p("name"))) l.add(grid(u, v));
            return m("lstUsers", l);
        });
        R.put("useractiondetails/actionwiselist", r -> {
            User u = user(r.p("userId"));
            List<Object> l = new ArrayList<>();
            for (User v : page(list(u, r.i("type", 100)), r)) l.add(grid(u, v));
            return m("lstUsers", l);
        });
        R.put("useraction/purchasecredits", r -> {
            User u = null;
            if (r.p("userId") != null) u = user(r.p("userId"));
            else for (User v : S.users.values()) if (v.token.equals(r.p("custId"))) u = v;
            if (u == null) throw new Err(404, "user not found");
            Object[] pack = null;
            for (Object[] p : PACKS) if (p[0].equals(r.p("creditId"))) pack = p;
            if (pack == null) return m("status", false, "success", false, "cashInHand", u.cash);
            String order = r.p("orderId");
            long pts = ((Integer) pack[2]).longValue();
            if (order == null || S.orders.add(order)) { u.cash += pts; u.bought += pts; } else pts = 0;
            return ok("cashInHand", u.cash, "points", pts);
        });
        R.put("useraction/showcredits", r -> {
            List<Object> l = new ArrayList<>();
            for (Object[] p : PACKS) l.add(m("creditId", p[0], "points", p[2], "amount", p[3], "paytmAmount", p[4]));
            return m("lstCredits", l);
        });
        R.put("useraction/showgifts", r -> {
            List<Object> l = new ArrayList<>();
            for (Object[] g : GIFTS) l.add(giftModel(g));
            return m("lstGifts", l);
        });
        R.put("useraction/retrieveinboxupdate", r -> {
            long t = epoch(r.p("latestUpdateTime"));
            return chatList(inbox(user(r.p("fromUserId")), Math.max(t, 0)));
        });
        R.put("useraction/retrievetotalmessageupdated", r -> chatList(inbox(user(r.p("fromUserId")), 0)));
        R.put("useraction/send_message", r -> {
            User from = user(r.p("fromUserId")), to = user(r.p("toUserId"));
            int type = r.i("messageType", 0);
            String text = r.p("message");
            if (type != 1 && (text == null || text.trim().isEmpty())) throw new Err(400, "message missing");
            Msg g = addMsg(from, to, null, text, type, r.p("imageId"), r.p("fromUserName"));
            return ok("sequecnce", g.seq);
        });
        R.put("useractiondetails/getallreceivedgift", r -> {
            User u = user(r.p("userId"));
            return m("lstUsers", myGifts(u, page(list(u, 500), r), false));
        });
        R.put("useractiondetails/getallsentgift", r -> {
            User u = user(r.p("userId"));
            return m("lstUsers", myGifts(u, page(list(u, 400), r), true));
        });
        R.put("useractiondetails/searchactiongifts", r -> {
            User u = user(r.p("userId"));
            boolean sent = r.i("type", 500) == 400;
            return m("lstUsers", myGifts(u, named(list(u, sent ? 400 : 500), r.p("name")), sent));
        });
        R.put("useractiondetails/mutualcrushupdateslist", r -> {
            User u = user(r.a(0));
            List<Object> l = new ArrayList<>();
            for (User v : list(u, 300)) {
                if (Math.max(relTime(u, v), relTime(v, u)) <= u.mutualMark) continue;
                Map<String, Object> n = notif(u, v);
                n.putAll(m("title", "It's a match!", "message", "You and " + v.nick + " crushed each other"));
                l.add(n);
            }
            u.mutualMark = now();
            return m("mutualCrushList", l);
        });
        R.put("useractiondetails/giftrecievedupdateslist", r -> {
            User u = user(r.a(0));
            List<Object> l = new ArrayList<>();
            for (User v : list(u, 500)) {
                List<Object> gifts = giftsBetween(v, u, u.giftMark);
                if (gifts.isEmpty()) continue;
                Map<String, Object> n = notif(u, v);
                n.putAll(m("title", v.nick + " sent you gifts", "message", v.nick + " has a crush on you", "lstGifts", gifts));
                l.add(n);
            }
            u.giftMark = now();
            return m("giftsRecieved", l);
        });
        R.put("pointshistory/allhistorynew", r -> {
            User u = user(r.a(0));
            Contest c = S.contest;
            return m("contesthead", c == null ? "" : c.head, "contestfooter", c == null ? "" : c.foot,
                    "contestactive", c != null, "contestmessage", c == null ? "" : c.msg,
                    "month", new SimpleDateFormat("MMMM yyyy", Locale.US).format(new Date()), "cfBought", u.bought,
                    "totalCashInHand", u.cash, "totalMyCrushPoints", u.crushPts, "totalMyFlushPoints", u.flushPts,
                    "totalGiftsSentPoints", u.giftSent, "totalGiftsRecievedPoints", u.giftRecv,
                    "totalBonusPoints", u.bonusPts, "bonus", u.bonusPts);
        });
        R.put("subscription/updatesubscription", r -> {
            User u = user(r.p("userId"));
            String sku = r.p("subscribedId");
            long now = now(), len = -1;
            if (FREE_SKU.equals(sku) && !u.usedTrial) len = FREE_HOURS * 3600_000L;
            for (Object[] s : SUBS) if (s[0].equals(sku)) len = (Integer) s[3] * 86400_000L;
            if (!flag(r.p("subscribeStatus"), false)) u.subEnd = now;
            else if (len < 0) return m("status", false, "success", false);
            else {
                if (FREE_SKU.equals(sku)) u.usedTrial = true;
                u.subFree = FREE_SKU.equals(sku);
                u.subId = sku; u.subStart = now; u.subEnd = now + len;
            }
            Map<String, Object> res = ok();
            res.putAll(subscriptionFields(u));
            return res;
        });
        R.put("subscription/subscriptionstatus", r -> {
            user(r.p("userId"));
            S.payReports.add(new HashMap<>(r.p));
            return ok();
        });
        R.put("userfunctions/chatsubscriptionstatus", r -> {
            Map<String, Object> res = ok();
            res.putAll(subscriptionFields(user(r.p("userId"))));
            return res;
        });
        R.put("userfunctions/getappsharedetails", r -> {
            User u = user(r.p("userId"));
            String code = "IC" + u.id;
            int friends = 0;
            for (User v : S.users.values()) if (u.id.equals(v.referredBy)) friends++;
            return m("appSharePoints", SHARE_PTS, "shoutoutText", "Join me on iCrushiFlush! Use my invite code " + code,
                    "inviteCode", code, "shareCf", SHARE_PTS, "data", m("appSharePoints", SHARE_PTS,
                            "inviteUrl", "https://www.datingapp.example/invite/" + code, "userId", u.id, "cashInHand", u.cash,
                            "noOfFriendsJoined", friends, "friendsJoinedPointsEarned", friends * INVITE_PTS,
                            "friendJoiningPoints", INVITE_PTS), "inviteContestActive", false, "inviteContestMessage", "",
                    "inviteContestHeader", "", "inviteContestFooter", "");
        });
        R.put("userfunctions/appsharebonus", r -> {
            User u = user(r.p("userId"));
            u.cash += SHARE_PTS;
            u.bonusPts += SHARE_PTS;
            return ok("cashInHand", u.cash, "points_added", SHARE_PTS, "appSharePoints", SHARE_PTS);
        });
        R.put("userfunctions/invitedfriendsjoined", r -> {
            User u = user(r.p("userId"));
            List<Object> l = new ArrayList<>();
            for (User v : S.users.values())
                if (u.id.equals(v.referredBy))
                    l.add(m("toUserId", v.id, "toUserName", v.nick, "toUserImage", img(v), "fromUserPoints", String.valueOf(INVITE_PTS)));
            return m("friend_list", l, "vip_condition_count", VIP_FRIENDS);
        });
        R.put("userfunctions/useradclick", r -> {
            user(r.p("userId"));
            S.adClicks.add(new HashMap<>(r.p));
            return ok();
        });
        R.put("userfunctions/addreferrerdata", r -> {
            String dev = r.p("deviceId"), code = r.p("code");
            if (dev == null || code == null) throw new Err(400, "code and deviceId needed");
            S.referrals.put(dev, code);
            for (User u : S.users.values()) if (dev.equals(u.deviceId)) linkReferral(u);
            return ok();
        });
        R.put("userfunctions/insertuserappdetails", r -> {
            user(r.p("userId"));
            S.appDetails.add(new HashMap<>(r.p));
            return ok();
        });
        R.put("contest/contestapi", r -> {
            User u = user(r.p("userId"));
            Contest c = S.contest;
            Long won = c == null ? null : c.wins.get(u.id);
            Map<String, Object> res = m("success", true, "contestactive", c != null,
                    "last_api_called_time", String.valueOf(now() / 1000));
            if (won != null && won > epoch(r.p("last_api_called_time")))
                res.put("data", m("contestBonusStatus", true, "contestList", m("title", c.title,
                        "imageUrl", BASE + "bonus.png", "message", "You won " + c.points + " cF")));
            return res;
        });
    }

    /** The operator starts a contest (title, message, head, footer) and may give its bonus (points) to a winner. */
    static Object contest(Req r) {
        Contest c = new Contest();
        c.title = r.p("title"); c.msg = r.p("message"); c.head = r.p("head"); c.foot = r.p("footer");
        c.points = r.i("points", 0);
        if (S.contest != null) c.wins = S.contest.wins;
        S.contest = c;
        if (r.p("winner") != null) {
            User u = user(r.p("winner"));
            bonus(u, c.title, "Contest bonus", c.points);
            c.wins.put(u.id, now());
        }
        return ok();
    }

    static void reset() throws Exception {
        if (io != null) for (SocketIOClient c : io.getAllClients()) c.disconnect();
        S = new State();
        for (Object[] g : GIFTS) S.images.put("gift_" + g[0] + ".png", pic((Integer) g[3], "png", 64));
        S.images.put("bonus.png", pic(0xFFC107, "png", 64));
        for (String seed : SEED) {
            String[] f = seed.split(":");
            User u = newUser("local:" + f[0] + ":" + f[1]);
            u.lat = Double.parseDouble(f[2]);
            u.lng = Double.parseDouble(f[3]);
            u.lastSeen = now(); // last seen when the server started
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws java.io.IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    static void rest(HttpExchange x) throws java.io.IOException {
        String path = x.getRequestURI().getRawPath();
        System.out.println("[8082] " + x.getRequestMethod() + " " + x.getRequestURI() + " (Host " + x.getRequestHeaders().getFirst("Host") + ")");
        Map<String, String> p = new HashMap<>();
        form(x.getRequestURI().getRawQuery(), p);
        form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Object out;
        int code = 200;
        try {
            synchronized (LOCK) {
                if (path.startsWith("/images/")) {
                    byte[] b = S.images.get(path.substring(8));
                    if (b == null) throw new Err(404, "no such image");
                    send(x, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
                    return;
                }
                if (path.equals("/stub/reset")) {
                    reset();
                    serverStatus = 200;
                    out = ok();
                } else if (path.equals("/stub/adclicks")) {
                    out = S.adClicks; // the ad clicks recorded, for the tests
                } else if (serverStatus == 500) {
                    // the server check says down (/alert/setdown): the API answers nothing else
                    throw new Err(503, "server down");
                } else if (path.equals("/stub/contest")) {
                    out = contest(new Req(p, new ArrayList<>()));
                } else {
                    int i = path.indexOf("/index.php/");
                    if (i < 0) throw new Err(404, "not found");
                    List<String> seg = new ArrayList<>();
                    for (String s : path.substring(i + 11).split("/"))
                        if (!s.isEmpty()) seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                    H h = seg.size() < 2 ? null : R.get(seg.get(0) + "/" + seg.get(1));
                    if (h == null) throw new Err(404, "no such endpoint");
                    out = h.h(new Req(p, seg.subList(2, seg.size())));
                }
            }
        } catch (Err e) {
            code = e.code;
            out = m("status", false, "success", false, "errorStatus", true, "errorMessage", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = m("status", false, "success", false, "errorStatus", true, "errorMessage", String.valueOf(e));
        }
        send(x, code, "application/json; charset=utf-8", G.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    static void alert(HttpExchange x) throws java.io.IOException {
        String path = x.getRequestURI().getPath().replaceAll("/+$", "");
        System.out.println("[9092] " + x.getRequestMethod() + " " + x.getRequestURI());
        x.getRequestBody().readAllBytes();
        int code = 200;
        if (path.equals("/alert/setdown")) serverStatus = 500;
        else if (path.equals("/alert/setup")) serverStatus = 200;
        else if (!path.equals("/alert/checkserver")) code = 404;
        Object out = code == 404 ? m("status", false, "errorMessage", "not found") : m("status", true, "serverstatus", serverStatus);
        send(x, code, "application/json; charset=utf-8", G.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- socket.io chat

    static String uid(SocketIOClient c) { return c.getHandshakeData().getSingleUrlParam("userid"); }

    static JsonObject obj(Object d) {
        JsonElement e = d instanceof String ? JsonParser.parseString((String) d) : G.toJsonTree(d);
        return e.getAsJsonObject();
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    interface On { void on(SocketIOClient c, User me, JsonObject o); }

    static void on(String event, On h) {
        io.addEventListener(event, Object.class, (c, data, ack) -> {
            System.out.println("[7072] " + event + " from " + uid(c) + ": " + data);
            synchronized (LOCK) {
                User me = S.users.get(uid(c));
                if (me == null) return;
                try { h.on(c, me, obj(data)); } catch (RuntimeException e) { System.out.println("[7072] bad " + event + ": " + e); }
            }
        });
    }

    static void chat() {
        Configuration cfg = new Configuration();
        cfg.setHostname(HOST);
        cfg.setPort(7072);
        SocketConfig sc = new SocketConfig();
        sc.setReuseAddress(true);
        cfg.setSocketConfig(sc);
        cfg.setAuthorizationListener(d -> {
            synchronized (LOCK) {
                try {
                    User u = S.users.get(d.getSingleUrlParam("userid"));
                    boolean ok = u != null && Math.abs(Long.parseLong(u.id) - Long.parseLong(u.token))
                            == Long.parseLong(d.getSingleUrlParam("token"));
                    System.out.println("[7072] handshake userid=" + d.getSingleUrlParam("userid") + (ok ? " accepted" : " refused"));
                    return ok;
                } catch (Exception e) { return false; }
            }
        });
        io = new SocketIOServer(cfg);
        io.addConnectListener(c -> {
            synchronized (LOCK) {
                User u = S.users.get(uid(c));
                if (u == null) { c.disconnect(); return; }
                c.joinRoom("u" + u.id);
                S.conns.merge(u.id, 1, Integer::sum);
                u.online = true;
                u.lastSeen = now();
                for (Msg g : S.msgs) if (g.to.equals(u.id) && !g.delivered) deliver(g);
            }
        });
        io.addDisconnectListener(c -> {
            synchronized (LOCK) {
                User u = S.users.get(uid(c));
                if (u == null || !S.conns.containsKey(u.id)) return;
                if (S.conns.merge(u.id, -1, Integer::sum) <= 0) {
                    S.conns.remove(u.id);
                    u.online = false;
                    u.lastSeen = now();
                }
            }
        });
        on("chatmessage", (c, me, o) -> {
            User to = S.users.get(str(o, "to"));
            if (to == null) return;
            if ("MESSAGE_SEEN".equals(str(o, "service"))) {
                String id = str(o, "messageid");
                for (Msg g : S.msgs) if (g.id.equals(id) && g.from.equals(to.id) && g.to.equals(me.id)) g.seen = true;
                o.addProperty("from", me.id);
                emit(to.id, "chatmessage", o.toString());
                return;
            }
            JsonObject pl = o.has("payload") && o.get("payload").isJsonObject() ? o.getAsJsonObject("payload") : new JsonObject();
            String type = str(pl, "messageType");
            addMsg(me, to, str(o, "messageid"), str(pl, "message"), type == null ? 0 : (int) Double.parseDouble(type),
                    str(pl, "imageId"), str(pl, "fromUserName"));
        });
        on("typing", (c, me, o) -> emit(str(o, "to"), "typing", G.toJson(m("from", me.id))));
        on("lastseen", (c, me, o) -> {
            User u = S.users.get(str(o, "ofuserid"));
            boolean online = u != null && u.online;
            c.sendEvent("lastseen", G.toJson(m("service", "LASTSEEN", "from", str(o, "ofuserid"), "to", me.id,
                    "isonline", online ? "1" : "0", "lastseen", u == null || u.lastSeen == 0 ? "" : String.valueOf(u.lastSeen))));
        });
        on("statechange", (c, me, o) -> {
            me.online = "1".equals(str(o, "status"));
            me.lastSeen = now();
        });
        io.start();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        reset();
        routes();
        HttpServer rest = HttpServer.create(new InetSocketAddress(HOST, 8082), 50);
        rest.createContext("/", StubServer::rest);
        rest.setExecutor(Executors.newCachedThreadPool());
        rest.start();
        HttpServer check = HttpServer.create(new InetSocketAddress(HOST, 9092), 50);
        check.createContext("/", StubServer::alert);
        check.setExecutor(Executors.newCachedThreadPool());
        check.start();
        chat();
        System.out.println("Stub server up: REST 127.0.0.1:8082, server check 127.0.0.1:9092, chat 127.0.0.1:7072");
        new CountDownLatch(1).await();
    }
}
