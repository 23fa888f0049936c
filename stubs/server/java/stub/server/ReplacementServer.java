// Stand-in for the app's server: answers every call of net/HttpUrlService.java on loopback, with in-memory state (see State).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.State.byId;
import static stub.server.State.dec;
import static stub.server.State.money;
import static stub.server.State.ofUser;
import static stub.server.State.pick;
import static stub.server.State.s;

public class ReplacementServer {
    private static final String OK = "200";
    private static final String ERROR = "500";
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("/api/mp/common/getCheckCode",
            "/api/mp/app/loginByCheckCode", "/api/mp/app/latestVersion", "/api/mp/common/bannerList"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;
    private final State state;

    interface Route {
        JsonElement handle(Req r) throws Fail;
    }

    static class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }

    static class Req {
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        final List<String[]> partInfo = new ArrayList<>();
        final List<byte[]> partData = new ArrayList<>();
        JsonObject json;
        JsonObject user;

        String p(String key) {
            if (query.containsKey(key)) return query.get(key);
            if (form.containsKey(key)) return form.get(key);
            return json != null && json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : null;
        }

        String need(String key, String msg) throws Fail {
            String v = p(key);
            if (v == null || v.trim().isEmpty()) throw new Fail(msg);
            return v.trim();
        }
    }

    private ReplacementServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        state = new State("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        addRoutes();
        server.createContext("/", ex -> {
            try {
                dispatch(ex);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return state.baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    public String lastCheckCode(String mobile) {
        synchronized (state) {
            return state.lastCodes.get(mobile);
        }
    }

    public static void main(String[] args) {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("Replacement server at " + s.baseUrl());
    }

    // ---- plumbing ----

    private void route(String method, String path, Route r) {
        routes.put(method + " " + path, r);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (method.equals("GET") && path.startsWith("/files/")) {
            byte[] bytes;
            String type;
            synchronized (state) {
                bytes = state.files.get(path.substring(7));
                type = state.fileTypes.get(path.substring(7));
            }
            if (bytes == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, type, bytes);
            }
            return;
        }
        Route route = routes.get(method + " " + path);
        if (route == null) {
            boolean other = routes.containsKey("GET " + path) || routes.containsKey("POST " + path);
            answer(ex, other ? 405 : 404, other ? "405" : "404", other ? "请求方式错误" : "接口不存在", null);
            return;
        }
        Req r = new Req();
        parse(ex.getRequestURI().getRawQuery(), r.query);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), r.form);
        } else if (type != null && type.startsWith("application/json") && body.length > 0) {
            r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } else if (type != null && type.startsWith("multipart/form-data")) {
            multipart(r, type, body);
        }
        synchronized (state) {
            if (!OPEN.contains(path)) {
                String userId = r.p("token") == null ? null : state.tokens.get(r.p("token"));
                r.user = userId == null ? null : byId(state.users, userId);
                if (r.user == null) {
                    answer(ex, 200, "302", "登录失效，请重新登录", null);
                    return;
                }
            }
            JsonElement data;
            try {
                data = route.handle(r);
            } catch (Fail f) {
                answer(ex, 200, ERROR, f.getMessage(), null);
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer(ex, 200, ERROR, "服务器错误", null);
                return;
            }
            answer(ex, 200, OK, "success", data);
        }
    }

    private void answer(HttpExchange ex, int status, String code, String msg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        send(ex, status, "application/json;charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parse(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body into its file parts (name, filename, content type) and bytes. */
    private static void multipart(Req r, String type, byte[] body) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = null, fileName = null, partType = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    fileName = attr(line, "filename");
                } else if (line.toLowerCase().startsWith("content-type:")) {
                    partType = line.substring(13).trim();
                }
            }
            r.partInfo.add(new String[]{name, fileName, partType});
            r.partData.add(Arrays.copyOfRange(body, headEnd + 4, next));
            pos = next + 2;
        }
    }

    private static String attr(String line, String key) {
        int i = line.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 4;
        return line.substring(from, line.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** BaseListResult {"records":[...]}, paged by current (1-based) and size when current is sent. */
    private static JsonObject records(List<JsonObject> list, Req r) {
        int from = 0, to = list.size();
        if (r.p("current") != null) {
            int size = r.p("size") == null ? 10 : Integer.parseInt(r.p("size"));
            from = Math.min(list.size(), Math.max(0, Integer.parseInt(r.p("current")) - 1) * size);
            to = Math.min(list.size(), from + size);
        }
        JsonArray arr = new JsonArray();
        for (JsonObject o : list.subList(from, to)) arr.add(o);
        JsonObject out = new JsonObject();
        out.add("records", arr);
        return out;
    }

    private static BigDecimal amount(String v, String msg) throws Fail {
        try {
            return dec(v);
        } catch (NumberFormatException e) {
            throw new Fail(msg);
        }
    }

    // ---- computed views ----

    private JsonObject carOut(JsonObject car) {
        JsonObject out = pick(car, "id", "carNo", "carType", "vehicleNo", "engineNo", "registerDate", "secureExpireDate",
                "yearCheckExpireDate", "seatCount", "memo");
        JsonObject ill = illegal(car);
        out.addProperty("illegalCount", s(ill, "wzts"));
        out.addProperty("illegalFine", s(ill, "wzfkhj"));
        out.addProperty("illegalScore", s(ill, "wzjfhj"));
        return out;
    }

    /** CarIllegalInfo of the car's plate: the records and their count, fine sum and points sum. */
    private JsonObject illegal(JsonObject car) {
        JsonElement recs = state.seed.getAsJsonObject("violations").get(s(car, "carNo"));
        JsonArray data = recs == null ? new JsonArray() : recs.getAsJsonArray().deepCopy();
        BigDecimal fine = BigDecimal.ZERO, score = BigDecimal.ZERO;
        for (JsonElement e : data) {
            fine = fine.add(dec(s(e.getAsJsonObject(), "wzfk")));
            score = score.add(dec(s(e.getAsJsonObject(), "wzjf")));
        }
        JsonObject out = new JsonObject();
        out.addProperty("cph", s(car, "carNo"));
        out.addProperty("wzts", String.valueOf(data.size()));
        out.addProperty("wzfkhj", fine.stripTrailingZeros().toPlainString());
        out.addProperty("wzjfhj", score.stripTrailingZeros().toPlainString());
        out.add("data", data);
        return out;
    }

    private JsonObject shopOut(JsonObject shop, Double distance) {
        JsonObject out = pick(shop, "id", "shopName", "linkUser", "linkMobile", "shopAddress", "shopType", "shopLogo", "shopDesc",
                "lat", "lng", "shopImages", "joinDate");
        out.addProperty("shopTypeName", s(state.categories.get(s(shop, "shopType")), "name"));
        if (distance != null) out.addProperty("distanceFromMe", distance.isNaN() ? "--" : String.format("%.2f", distance));
        return out;
    }

    /** A shop is listed once its enrolment needs no payment or its enrolment order is paid. */
    private boolean listed(JsonObject shop) {
        JsonObject order = byId(state.orders, s(shop, "enrollOrderId"));
        return s(shop, "enrollOrderId") == null || order != null && order.get("payStatus").getAsInt() == 1;
    }

    private static double distance(String lat, String lng, Double myLat, Double myLng) {
        if (lat == null || lng == null || myLat == null || myLng == null) return Double.NaN;
        double la1 = Math.toRadians(myLat), la2 = Math.toRadians(Double.parseDouble(lat));
        double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(lng) - myLng);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private JsonObject userShop(JsonObject user) {
        for (JsonObject shop : state.shops) {
            if (s(user, "id").equals(s(shop, "userId"))) return shop;
        }
        return null;
    }

    private static int countStatus(List<JsonObject> orders, int status) {
        int n = 0;
        for (JsonObject o : orders) {
            if (o.get("status").getAsInt() == status) n++;
        }
        return n;
    }

    // ---- routes ----

    private void addRoutes() {
        // login and public calls
        route("GET", "/api/mp/common/getCheckCode", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
            String code = String.format("%06d", state.random.nextInt(1000000));
            state.checkCodes.put(mobile, code);
            state.lastCodes.put(mobile, code);
            // Sends no SMS: the code only goes to standard output and to lastCodes, where
            // lastCheckCode reads it, while checkCodes holds it until a login uses it.
            System.out.println("[SMS] " + mobile + " 验证码: " + code);
            return null;
        });
        route("GET", "/api/mp/app/loginByCheckCode", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            String code = r.need("checkCode", "请输入验证码");
            if (!code.equals(state.checkCodes.get(mobile))) throw new Fail("验证码错误");
            state.checkCodes.remove(mobile);
            JsonObject user = state.userByMobile(mobile);
            if (user == null) user = state.newUser(mobile);
            String token = state.newToken();
            state.tokens.put(token, s(user, "id"));
            return gson.toJsonTree(token);
        });
        route("POST", "/api/mp/app/latestVersion", r -> state.seed.get("latestVersion").deepCopy());
        route("GET", "/api/mp/common/bannerList", r -> {
            JsonObject out = new JsonObject();
            out.add("bannerList", state.urls(state.seed.getAsJsonArray("banners")));
            return out;
        });
        route("GET", "/api/mp/user/completeShare", r -> {
            JsonObject sharer = byId(state.users, r.need("userId", "参数有误"));
            if (sharer == null) throw new Fail("用户不存在");
            sharer.addProperty("shareCount", sharer.get("shareCount").getAsInt() + 1);
            return sharer.get("shareCount");
        });

        // user
        route("GET", "/api/mp/user/uerInfo", r -> {
            JsonObject u = r.user;
            boolean vip = State.isVip(u);
            JsonObject lic = u.getAsJsonObject("driveLicense");
            boolean complete = lic != null;
            for (String k : new String[]{"userName", "driveCardNo", "driveCardNum", "driveCardRegisterDate", "driveCardExpireDate"}) {
                complete &= s(lic, k) != null && !s(lic, k).isEmpty();
            }
            JsonObject user = pick(u, "id", "headImageUrl", "nickname", "balance", "freezeBalance");
            user.addProperty("level", vip ? "VIP会员" : "普通用户");
            user.addProperty("driveLicenseInfo", complete ? "驾驶证信息已完善" : "驾驶证信息未完善");
            user.addProperty("vip", vip);
            List<JsonObject> mine = ofUser(state.orders, u);
            JsonObject nums = new JsonObject();
            nums.addProperty("waitPayCount", String.valueOf(countStatus(mine, 0)));
            nums.addProperty("approvingCount", String.valueOf(countStatus(mine, 1)));
            nums.addProperty("pendingCount", String.valueOf(countStatus(mine, 2)));
            nums.addProperty("completedCount", String.valueOf(countStatus(mine, 4)));
            nums.addProperty("refundingCount", String.valueOf(countStatus(mine, 8)));
            JsonObject out = new JsonObject();
            out.add("user", user);
            out.add("nums", nums);
            return out;
        });
        route("GET", "/api/mp/user/driveLicense/unique", r -> pick(r.user, "driveLicense"));
        route("POST", "/api/mp/user/driveLicense/update", r -> {
            JsonObject lic = new JsonObject();
            for (String k : new String[]{"userName", "driveCardNo", "driveCardNum", "driveCardRegisterDate", "driveCardExpireDate"}) {
                lic.addProperty(k, r.p(k));
            }
            r.user.add("driveLicense", lic);
            return pick(r.user, "driveLicense");
        });

        // cars
        route("GET", "/api/mp/user/car/list", r -> {
            String keyword = r.p("keyword") == null ? "" : r.p("keyword").trim().toUpperCase();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject car : ofUser(state.cars, r.user)) {
                if (s(car, "carNo").toUpperCase().contains(keyword)) out.add(carOut(car));
            }
            return records(out, r);
        });
        route("GET", "/api/mp/user/car/carTypes", r -> state.seed.get("carTypes").deepCopy());
        route("POST", "/api/mp/user/car/addOrSave", r -> {
            String carNo = r.need("carNo", "请输入车牌号").toUpperCase();
            String carType = r.need("carType", "请选择车辆类型");
            if (!state.seed.getAsJsonObject("carTypes").has(carType)) throw new Fail("车辆类型有误");
            JsonObject car;
            if (r.p("id") == null || r.p("id").isEmpty()) {
                car = new JsonObject();
                car.addProperty("id", state.newId());
                car.addProperty("userId", s(r.user, "id"));
                state.cars.add(car);
            } else {
                car = byId(ofUser(state.cars, r.user), r.p("id"));
                if (car == null) throw new Fail("车辆不存在");
            }
            car.addProperty("carNo", carNo);
            car.addProperty("carType", carType);
            for (String k : new String[]{"vehicleNo", "engineNo", "registerDate", "secureExpireDate", "yearCheckExpireDate", "seatCount", "memo"}) {
                car.addProperty(k, r.p(k) == null ? "" : r.p(k));
            }
            return carOut(car);
        });
        route("GET", "/api/mp/user/car/delete", r -> {
            JsonObject car = byId(ofUser(state.cars, r.user), r.p("id"));
            if (car == null) throw new Fail("车辆不存在");
            state.cars.remove(car);
            return gson.toJsonTree(s(car, "id"));
        });
        route("GET", "/api/mp/user/car/illegalQuery", r -> {
            JsonObject car = byId(ofUser(state.cars, r.user), r.p("id"));
            if (car == null) throw new Fail("车辆不存在");
            return illegal(car);
        });

        // addresses: exactly one default while the user has any
        route("GET", "/api/mp/user/address/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : ofUser(state.addresses, r.user)) {
                out.add(pick(a, "id", "userName", "mobile", "area", "address", "asDefault", "supportSfAfterPay"));
            }
            return records(out, r);
        });
        route("POST", "/api/mp/user/address/addOrSave", r -> {
            List<JsonObject> mine = ofUser(state.addresses, r.user);
            JsonObject a;
            if (r.p("id") == null || r.p("id").isEmpty()) {
                a = new JsonObject();
                a.addProperty("id", state.newId());
                a.addProperty("userId", s(r.user, "id"));
                a.addProperty("asDefault", 0);
            } else {
                a = byId(mine, r.p("id"));
                if (a == null) throw new Fail("地址不存在");
            }
            a.addProperty("userName", r.need("userName", "请输入收货人姓名"));
            a.addProperty("mobile", r.need("mobile", "请输入手机号码"));
            a.addProperty("area", r.need("area", "请选择地区"));
            a.addProperty("address", r.need("address", "请输入详细地址"));
            a.addProperty("supportSfAfterPay", "1".equals(r.p("supportSfAfterPay")) ? 1 : 0);
            if (!state.addresses.contains(a)) state.addresses.add(a);
            mine = ofUser(state.addresses, r.user);
            if ("1".equals(r.p("asDefault")) || mine.size() == 1) {
                for (JsonObject o : mine) o.addProperty("asDefault", o == a ? 1 : 0);
            } else if (a.get("asDefault").getAsInt() == 1) {
                a.addProperty("asDefault", 0);
                (mine.get(0) == a ? mine.get(1) : mine.get(0)).addProperty("asDefault", 1);
            }
            return pick(a, "id", "userName", "mobile", "area", "address", "asDefault", "supportSfAfterPay");
        });
        route("GET", "/api/mp/user/address/delete", r -> {
            JsonObject a = byId(ofUser(state.addresses, r.user), r.p("id"));
            if (a == null) throw new Fail("地址不存在");
            state.addresses.remove(a);
            List<JsonObject> rest = ofUser(state.addresses, r.user);
            if (a.get("asDefault").getAsInt() == 1 && !rest.isEmpty()) rest.get(0).addProperty("asDefault", 1);
            return gson.toJsonTree(s(a, "id"));
        });

        // withdraw and profits
        route("POST", "/api/mp/user/withdraw/apply", r -> {
            String name = r.need("userName", "请输入收款人姓名");
            BigDecimal money = amount(r.need("withdrawMoney", "请输入提现金额"), "提现金额有误");
            if (money.signum() <= 0) throw new Fail("提现金额必须大于0");
            if (money.scale() > 2) throw new Fail("提现金额最多输入两位小数");
            BigDecimal balance = dec(s(r.user, "balance"));
            if (money.compareTo(balance) > 0) throw new Fail("提现金额不能超出余额");
            r.user.addProperty("balance", money(balance.subtract(money)));
            r.user.addProperty("freezeBalance", money(dec(s(r.user, "freezeBalance")).add(money)));
            JsonObject w = new JsonObject();
            w.addProperty("id", state.newId());
            w.addProperty("userId", s(r.user, "id"));
            w.addProperty("userName", name);
            w.addProperty("withdrawMoney", money(money));
            w.addProperty("createTime", State.time(System.currentTimeMillis()));
            w.addProperty("rejectReason", "");
            w.addProperty("status", 1);
            state.withdraws.add(w);
            return gson.toJsonTree(s(w, "id"));
        });
        route("GET", "/api/mp/user/withdraw/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : ofUser(state.withdraws, r.user)) {
                out.add(0, pick(w, "id", "withdrawMoney", "createTime", "rejectReason", "status"));
            }
            return records(out, r);
        });
        route("GET", "/api/mp/user/profit/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : ofUser(state.profits, r.user)) {
                out.add(0, pick(p, "headImageUrl", "nickname", "succeedPkgName", "createTime", "recUserCommissionMoney", "orderPrice"));
            }
            return records(out, r);
        });

        // business orders
        route("GET", "/api/mp/order/calcPrice", r -> {
            String vipId = r.p("vipId");
            if (vipId != null && !vipId.isEmpty()) {
                JsonObject vip = state.vips.get(vipId);
                if (vip == null) throw new Fail("套餐不存在");
                JsonObject p = new JsonObject();
                p.addProperty("servicePrice", s(vip, "realPrice"));
                p.addProperty("costPrice", s(vip, "realPrice"));
                p.addProperty("expressPrice", "0.00");
                p.addProperty("orderPrice", s(vip, "realPrice"));
                return p;
            }
            JsonObject biz = state.businesses.get(r.need("businessCode", "业务不存在"));
            if (biz == null) throw new Fail("业务不存在");
            JsonObject p = state.price(biz, r.p("finePrice"), "1".equals(r.p("needExpress")));
            if (p == null) throw new Fail("罚款金额有误");
            return p;
        });
        route("GET", "/api/mp/business/unique", r -> {
            JsonObject biz = state.businesses.get(r.p("code"));
            if (biz == null) throw new Fail("业务不存在");
            return pick(biz, "code", "requireMaterials", "flow");
        });
        route("POST", "/api/mp/order/common", r -> {
            if (r.json == null) throw new Fail("下单参数有误");
            if (state.businesses.get(s(r.json, "businessCode")) == null) throw new Fail("业务不存在");
            JsonObject order = state.newOrder(r.user, r.json);
            if (order == null) throw new Fail("罚款金额有误");
            return order.get("id");
        });
        route("GET", "/api/mp/user/order/list", r -> {
            String status = r.p("status");
            String type = r.p("type");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : ofUser(state.orders, r.user)) {
                if (status != null && !status.isEmpty() && o.get("status").getAsInt() != Integer.parseInt(status)) continue;
                if (type != null && !type.isEmpty() && o.get("type").getAsInt() != Integer.parseInt(type)) continue;
                out.add(o.deepCopy());
            }
            out.sort(Comparator.comparing((JsonObject o) -> s(o, "createTime")).reversed());
            return records(out, r);
        });
        route("POST", "/api/mp/order/pay", r -> {
            JsonObject order = byId(ofUser(state.orders, r.user), r.p("id"));
            if (order == null) throw new Fail("订单不存在");
            if (order.get("status").getAsInt() != 0) throw new Fail("订单状态不可支付");
            if (!"APP".equals(r.p("payWay"))) throw new Fail("不支持的支付方式");
            JsonObject wx = state.seed.getAsJsonObject("wechat");
            JsonObject p = new JsonObject();
            p.addProperty("appId", s(wx, "appId"));
            p.addProperty("partnerId", s(wx, "partnerId"));
            // This prepayId is built locally rather than issued by WeChat Pay's unified order, so
            // the WeChat SDK on the phone cannot complete a payment with it, and this call changes
            // no order.
            p.addProperty("prepayId", "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + state.hex(10));
            p.addProperty("packageValue", "Sign=WXPay");
            p.addProperty("nonceStr", state.hex(16));
            p.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            String text = "appid=" + s(p, "appId") + "&noncestr=" + s(p, "nonceStr") + "&package=" + s(p, "packageValue")
                    + "&partnerid=" + s(p, "partnerId") + "&prepayid=" + s(p, "prepayId") + "&timestamp=" + s(p, "timeStamp")
                    + "&key=" + s(wx, "apiKey");
            p.addProperty("sign", md5(text));
            return p;
        });

        // VIP
        route("GET", "/api/mp/vip/package/list", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject v : state.vips.values()) out.add(pick(v, "id", "name", "realPrice", "originPrice"));
            return out;
        });
        route("POST", "/api/mp/user/vip/renew", r -> {
            JsonObject vip = state.vips.get(r.p("vipId"));
            if (vip == null) throw new Fail("套餐不存在");
            JsonObject o = state.baseOrder(r.user, 2);
            String before = s(r.user, "vipExpireDate");
            Calendar after = Calendar.getInstance();
            if (State.isVip(r.user)) after.setTimeInMillis(State.parseTime(before));
            after.add(Calendar.MONTH, vip.get("months").getAsInt());
            o.addProperty("beforeVipExpireDate", before == null ? "" : before);
            o.addProperty("afterVipExpireDate", State.time(after.getTimeInMillis()));
            o.addProperty("vipType", vip.get("vipType").getAsInt());
            o.addProperty("businessCode", 0);
            o.addProperty("businessName", s(vip, "name"));
            o.addProperty("succeedPkgName", s(vip, "name"));
            o.addProperty("servicePrice", s(vip, "realPrice"));
            o.addProperty("orderPrice", s(vip, "realPrice"));
            state.orders.add(0, o);
            JsonObject out = new JsonObject();
            out.add("orderId", o.get("id"));
            return out;
        });

        // files
        route("POST", "/api/file/upload/multiple", r -> {
            JsonArray urls = new JsonArray();
            for (int i = 0; i < r.partInfo.size(); i++) {
                String[] info = r.partInfo.get(i);
                if (info[1] != null) urls.add(state.storeUpload(info[1], info[2], r.partData.get(i)));
            }
            if (urls.size() == 0) throw new Fail("请选择上传的文件");
            JsonObject out = new JsonObject();
            out.add("urls", urls);
            return out;
        });

        // shops
        route("GET", "/api/mp/living/store/categories", r -> {
            boolean tab = "1".equals(r.p("forTab"));
            JsonArray out = new JsonArray();
            for (JsonObject c : state.categories.values()) {
                if (!tab || c.get("forTab").getAsInt() == 1) out.add(pick(c, "code", "name"));
            }
            return out;
        });
        route("GET", "/api/mp/living/store/latestJoinStores", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject shop : state.shops) {
                if (listed(shop)) list.add(shop);
            }
            list.sort(Comparator.comparing((JsonObject o) -> s(o, "joinDate")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject shop : list.subList(0, Math.min(5, list.size()))) {
                out.add(s(shop, "shopName") + "（" + s(state.categories.get(s(shop, "shopType")), "name") + "）已入驻");
            }
            return out;
        });
        route("GET", "/api/mp/living/store/page", r -> {
            Double lat = r.p("lat") == null ? null : Double.valueOf(r.p("lat"));
            Double lng = r.p("lng") == null ? null : Double.valueOf(r.p("lng"));
            String keyword = r.p("keyword") == null ? "" : r.p("keyword").trim();
            String type = r.p("shopType");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject shop : state.shops) {
                if (!listed(shop) || !s(shop, "shopName").contains(keyword)) continue;
                if (type != null && !type.isEmpty() && !type.equals(s(shop, "shopType"))) continue;
                out.add(shopOut(shop, distance(s(shop, "lat"), s(shop, "lng"), lat, lng)));
            }
            out.sort(Comparator.comparingDouble((JsonObject o) -> {
                String d = s(o, "distanceFromMe");
                return "--".equals(d) ? Double.MAX_VALUE : Double.parseDouble(d);
            }));
            return records(out, r);
        });
        route("GET", "/api/mp/living/store/unique", r -> {
            JsonObject shop = byId(state.shops, r.p("id"));
            if (shop == null) throw new Fail("商户不存在");
            return shopOut(shop, null);
        });
        route("GET", "/api/mp/living/store/goods/list", r -> {
            if (byId(state.shops, r.p("shopId")) == null) throw new Fail("商户不存在");
            JsonArray out = new JsonArray();
            for (JsonObject g : state.goods) {
                if (r.p("shopId").equals(s(g, "shopId"))) out.add(g.deepCopy());
            }
            return out;
        });
        route("GET", "/api/mp/living/store/goods/unique", r -> {
            JsonObject g = byId(state.goods, r.p("id"));
            if (g == null) throw new Fail("商品不存在");
            return g.deepCopy();
        });
        route("GET", "/api/mp/living/store/formPrice", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("price", money(dec(s(state.seed, "shopEnrollPrice"))));
            return out;
        });
        route("GET", "/api/mp/living/store/enrollInfo", r -> {
            JsonObject shop = userShop(r.user);
            JsonObject out = new JsonObject();
            if (shop != null) out.add("shop", shopOut(shop, null));
            return out;
        });
        route("POST", "/api/mp/living/store/enroll", r -> {
            if (r.json == null) throw new Fail("参数有误");
            if (userShop(r.user) != null) throw new Fail("您已入驻，请勿重复提交");
            String type = r.need("shopType", "请选择分类");
            if (!state.categories.containsKey(type)) throw new Fail("分类有误");
            r.need("linkMobile", "请填写联系电话");
            JsonObject shop = new JsonObject();
            shop.addProperty("id", state.newId());
            shop.addProperty("userId", s(r.user, "id"));
            for (String k : new String[]{"shopName", "linkUser", "linkMobile", "shopAddress", "shopDesc", "shopLogo", "lat", "lng"}) {
                shop.addProperty(k, r.p(k));
            }
            shop.addProperty("shopType", type);
            shop.add("shopImages", r.json.has("shopImages") && r.json.get("shopImages").isJsonArray() ? r.json.get("shopImages") : new JsonArray());
            shop.addProperty("joinDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            BigDecimal price = dec(s(state.seed, "shopEnrollPrice"));
            state.shops.add(shop);
            if (price.signum() <= 0) return shop.get("id");
            JsonObject o = state.baseOrder(r.user, 3);
            o.addProperty("businessCode", 0);
            o.addProperty("businessName", "商家入驻");
            o.addProperty("servicePrice", money(price));
            o.addProperty("orderPrice", money(price));
            o.addProperty("userName", r.p("linkUser"));
            o.addProperty("mobile", r.p("linkMobile"));
            o.addProperty("address", r.p("shopAddress"));
            state.orders.add(0, o);
            shop.addProperty("enrollOrderId", s(o, "id"));
            return o.get("id");
        });
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
