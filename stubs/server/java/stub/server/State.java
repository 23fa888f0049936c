// Stand-in for the app server's data store: in-memory state of the replacement server, seeded from stub/server/seed.json.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class State {
    final String baseUrl;
    final JsonObject seed;
    final SecureRandom random = new SecureRandom();

    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    final Map<String, String> checkCodes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();

    final Map<String, JsonObject> businesses = new LinkedHashMap<>();
    final Map<String, JsonObject> vips = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> cars = new ArrayList<>();
    final List<JsonObject> addresses = new ArrayList<>();
    final List<JsonObject> withdraws = new ArrayList<>();
    final List<JsonObject> profits = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> shops = new ArrayList<>();
    final List<JsonObject> goods = new ArrayList<>();
    private long nextId = 900001;
    private int nextFile = 1;

    State(String baseUrl) throws Exception {
        this.baseUrl = baseUrl;
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("/stub/server/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
            putFile(e.getKey(), "image/png", png(Integer.parseInt(e.getValue().getAsString().substring(1), 16)));
        }
        for (JsonElement e : seed.getAsJsonArray("businesses")) businesses.put(s(e.getAsJsonObject(), "code"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("vipPackages")) vips.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("shopCategories")) categories.put(s(e.getAsJsonObject(), "code"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject().deepCopy();
            shop.addProperty("shopLogo", url(s(shop, "shopLogo")));
            shop.add("shopImages", urls(shop.getAsJsonArray("shopImages")));
            shops.add(shop);
        }
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.addProperty("goodsLogo", url(s(g, "goodsLogo")));
            g.addProperty("goodsVideo", url(s(g, "goodsVideo")));
            g.add("goodsImages", urls(g.getAsJsonArray("goodsImages")));
            goods.add(g);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            String userId = s(u, "id");
            u.addProperty("headImageUrl", url(s(u, "headImageUrl")));
            u.addProperty("shareCount", 0);
            for (String list : new String[]{"cars", "addresses", "withdraws", "profits"}) {
                for (JsonElement r : u.getAsJsonArray(list)) {
                    JsonObject rec = r.getAsJsonObject();
                    rec.addProperty("userId", userId);
                    if (rec.has("headImageUrl")) rec.addProperty("headImageUrl", url(s(rec, "headImageUrl")));
                    listOf(list).add(rec);
                }
                u.remove(list);
            }
            JsonArray seedOrders = u.getAsJsonArray("orders");
            u.remove("orders");
            users.add(u);
            for (JsonElement r : seedOrders) {
                JsonObject body = r.getAsJsonObject();
                JsonObject order = newOrder(u, body);
                for (Entry<String, JsonElement> f : body.entrySet()) {
                    if (!f.getKey().equals("needExpress") && !f.getKey().equals("businessCode")) order.add(f.getKey(), f.getValue());
                }
                long created = parseTime(s(order, "createTime"));
                order.addProperty("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(created)) + s(order, "id"));
                order.add("feedBackImages", urls(order.getAsJsonArray("feedBackImages")));
                order.addProperty("updateTime", s(order, "createTime"));
                order.addProperty("expiredPayTime", time(created + payExpireMillis()));
                order.addProperty("expiredPayTimeMillis", String.valueOf(created + payExpireMillis()));
            }
        }
    }

    private List<JsonObject> listOf(String name) {
        switch (name) {
            case "cars": return cars;
            case "addresses": return addresses;
            case "withdraws": return withdraws;
            default: return profits;
        }
    }

    // ---- ids, times, money ----

    String newId() {
        return String.valueOf(nextId++);
    }

    String newToken() {
        return hex(16);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    long payExpireMillis() {
        return seed.get("payExpireMinutes").getAsLong() * 60_000L;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal dec(String v) {
        return v == null || v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    // ---- json helpers ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) out.add(k, o.get(k).deepCopy());
        }
        return out;
    }

    static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (id != null && id.equals(s(o, "id"))) return o;
        }
        return null;
    }

    static List<JsonObject> ofUser(List<JsonObject> list, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (s(user, "id").equals(s(o, "userId"))) out.add(o);
        }
        return out;
    }

    String url(String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : baseUrl + "files/" + name;
    }

    JsonArray urls(JsonArray names) {
        if (names == null) return null;
        JsonArray out = new JsonArray();
        for (JsonElement e : names) out.add(url(e.getAsString()));
        return out;
    }

    // ---- users ----

    JsonObject userByMobile(String mobile) {
        for (JsonObject u : users) {
            if (mobile.equals(s(u, "mobile"))) return u;
        }
        return null;
    }

    JsonObject newUser(String mobile) {
        JsonObject u = new JsonObject();
        u.addProperty("id", newId());
        u.addProperty("mobile", mobile);
        u.addProperty("nickname", "用户" + mobile.substring(mobile.length() - 4));
        u.addProperty("headImageUrl", url("avatar.png"));
        u.addProperty("balance", "0.00");
        u.addProperty("freezeBalance", "0.00");
        u.addProperty("shareCount", 0);
        users.add(u);
        return u;
    }

    static boolean isVip(JsonObject user) {
        String expire = s(user, "vipExpireDate");
        return expire != null && parseTime(expire) > System.currentTimeMillis();
    }

    // ---- orders ----

    /** A new unpaid business order (type 1), priced here from the business code; never from the client's prices. */
    JsonObject newOrder(JsonObject user, JsonObject body) {
        JsonObject biz = businesses.get(s(body, "businessCode"));
        if (biz == null) return null;
        JsonObject price = price(biz, s(body, "finePrice"), "1".equals(s(body, "needExpress")));
        if (price == null) return null;
        JsonObject o = baseOrder(user, 1);
        for (String k : new String[]{"address", "carNo", "carSignCity", "dueTime", "engineNo", "expressAddress", "expressUserMobile",
                "expressUserName", "illegalNo", "mobile", "userMemo", "userName", "vehicleNo"}) {
            if (s(body, k) != null) o.addProperty(k, s(body, k));
        }
        if (body.has("illegalImages") && body.get("illegalImages").isJsonArray()) o.add("illegalImages", body.get("illegalImages"));
        if (s(body, "supportSfAfterPay") != null) o.addProperty("supportSfAfterPay", Integer.parseInt(s(body, "supportSfAfterPay")));
        if (s(o, "mobile") == null || s(o, "mobile").isEmpty()) o.addProperty("mobile", s(user, "mobile"));
        o.addProperty("businessCode", Integer.parseInt(s(biz, "code")));
        o.addProperty("businessId", s(biz, "id"));
        // Codes 8 and 11 serve two screens; only the form screens (BaseBusinessActivity) send "address".
        o.addProperty("businessName", body.has("address") && biz.has("formName") ? s(biz, "formName") : s(biz, "name"));
        o.addProperty("servicePrice", s(price, "servicePrice"));
        o.addProperty("expressPrice", s(price, "expressPrice"));
        o.addProperty("finePrice", money(dec(s(body, "finePrice"))));
        o.addProperty("orderPrice", s(price, "orderPrice"));
        o.addProperty("expressStatus", 0);
        if (dec(s(price, "orderPrice")).signum() <= 0) o.addProperty("status", 1);
        orders.add(0, o);
        return o;
    }

    JsonObject baseOrder(JsonObject user, int type) {
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("id", newId());
        o.addProperty("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + s(o, "id"));
        o.addProperty("createTime", time(now));
        o.addProperty("updateTime", time(now));
        o.addProperty("delFlag", 0);
        o.addProperty("type", type);
        o.addProperty("status", 0);
        o.addProperty("payStatus", 0);
        o.addProperty("userId", s(user, "id"));
        o.addProperty("nickname", s(user, "nickname"));
        o.addProperty("headImageUrl", s(user, "headImageUrl"));
        o.addProperty("mobile", s(user, "mobile"));
        o.addProperty("vipType", 0);
        o.addProperty("expiredPayTime", time(now + payExpireMillis()));
        o.addProperty("expiredPayTimeMillis", String.valueOf(now + payExpireMillis()));
        return o;
    }

    /** BusinessPrice of a business: service price + express fee (when needed) + fine. Null when the fine is not a valid amount. */
    JsonObject price(JsonObject biz, String finePrice, boolean needExpress) {
        BigDecimal fine;
        try {
            fine = dec(finePrice);
        } catch (NumberFormatException e) {
            return null;
        }
        if (fine.signum() < 0) return null;
        BigDecimal service = dec(s(biz, "servicePrice"));
        BigDecimal express = needExpress ? dec(s(seed, "expressPrice")) : BigDecimal.ZERO;
        JsonObject p = new JsonObject();
        p.addProperty("servicePrice", money(service));
        p.addProperty("costPrice", money(dec(s(biz, "costPrice"))));
        p.addProperty("expressPrice", money(express));
        p.addProperty("orderPrice", money(service.add(express).add(fine)));
        return p;
    }

    // ---- files ----

    String putFile(String name, String type, byte[] bytes) {
        files.put(name, bytes);
        fileTypes.put(name, type);
        return url(name);
    }

    String storeUpload(String fileName, String type, byte[] bytes) {
        String safe = fileName == null ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        return putFile("u" + (nextFile++) + "_" + safe, type == null ? "application/octet-stream" : type, bytes);
    }

    /** A 32x32 solid-colour PNG. */
    static byte[] png(int rgb) {
        int size = 32;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }
}
