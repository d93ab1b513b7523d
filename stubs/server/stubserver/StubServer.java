// A plain stand-in for the app's backend: JDK HttpServer + Gson, state in memory, seeded from seed.json.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] STATUS = {"1", "等待接单", "10", "司机已接单", "15", "司机前往中", "20", "司机已到达",
            "25", "行程中", "28", "中途等待", "30", "待支付", "35", "已完成", "40", "已取消", "45", "已关闭"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject seed;
    private final Random random = new Random();
    private final long now = System.currentTimeMillis() / 1000;
    private final Map<String, String> codes = new HashMap<>();           // phone -> sms code
    private final Map<Long, JsonObject> passengers = new LinkedHashMap<>();
    private final Map<Long, JsonObject> employees = new LinkedHashMap<>();
    private final List<JsonObject> coupons = new ArrayList<>();
    private final List<JsonObject> contacts = new ArrayList<>();
    private final Map<Long, JsonObject> orders = new LinkedHashMap<>();  // by id, oldest first
    private final Map<Long, JsonObject> fees = new HashMap<>();          // order id -> order_fee
    private final Map<Long, JsonArray> paths = new HashMap<>();          // order id -> points
    private final Map<Long, long[]> started = new HashMap<>();           // order id -> {start ms, first fare point}
    private final Map<String, Long> devices = new HashMap<>();           // device id -> passenger id
    private final Map<Long, List<JsonObject>> queue = new HashMap<>();   // passenger id -> push messages
    private long nextPassenger = 1100, nextOrder = 2001, nextContact = 501;

    private StubServer(int port) throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        load();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh state from the seed; port 0 picks a free one. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stub server cannot start on " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj("code", 1, "message", "成功");
        obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    static JsonObject fail(String message) {
        return obj("code", 0, "message", message);
    }

    static long l(JsonObject o, String k) {
        return o.get(k).getAsLong();
    }

    static double d(JsonObject o, String k) {
        return o.get(k).getAsDouble();
    }

    static String s(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Distance in km (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String statusStr(int status) {
        for (int i = 0; i < STATUS.length; i += 2) if (STATUS[i].equals(String.valueOf(status))) return STATUS[i + 1];
        return "未知";
    }

    private void load() {
        for (JsonElement e : seed.getAsJsonArray("passengers")) put(passengers, e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("employees")) put(employees, e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("contacts")) contacts.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("coupons")) { // days relative to now -> seconds
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("begin_time", now + c.remove("begin_days").getAsLong() * 86400);
            c.addProperty("end_time", now + c.remove("end_days").getAsLong() * 86400);
            coupons.add(c);
        }
        JsonArray places = seed.getAsJsonArray("places");
        JsonObject h = seed.getAsJsonObject("history");
        int n = h.get("count").getAsInt();
        for (int i = 0; i < n; i++) { // finished orders, one a day, oldest first
            boolean dj = i % 3 == 0;
            JsonObject o = newOrder(l(h, "passenger_id"), dj ? "daijia" : "zhuanche", places.get(i % 8).getAsJsonArray(),
                    places.get((i * 3 + 1) % 8).getAsJsonArray(), now - (n - i) * 86400L);
            if (dj) o.addProperty("category_id", 11 + i % 3);
            else { o.addProperty("type_id", 1 + i % 2); o.addProperty("model_id", 1 + i / 2 % 2); }
            typeName(o);
            int status = i % 6 == 5 ? 40 : i % 10 == 9 ? 45 : 35;
            if (status == 35) ride(o, dj ? 6 + i % 2 : 1 + i % 2, true);
            else setStatus(o, status);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = newOrder(l(s, "passenger_id"), s(s, "business"), places.get(s.get("from").getAsInt()).getAsJsonArray(),
                    places.get(s.get("to").getAsInt()).getAsJsonArray(), now - 600);
            for (String k : new String[]{"type_id", "model_id", "category_id"}) if (s.has(k)) o.add(k, s.get(k));
            typeName(o);
            int status = s.get("status").getAsInt();
            if (status >= 30) ride(o, l(s, "employee_id"), status == 35);
            else accept(o, employees.get(l(s, "employee_id")));
        }
        queue.clear();
    }

    /** Accepts, drives from start to destination in 20 minutes, arrives and maybe pays (seeded orders). */
    private void ride(JsonObject o, long employeeId, boolean paid) {
        JsonObject e = employees.get(employeeId);
        JsonElement status = e.get("status");
        accept(o, e);
        startRide(o);
        started.get(l(o, "id"))[0] -= 20 * 60000L;
        addPoint(o, d(o, "des_lat"), d(o, "des_lng"));
        arrive(o);
        if (paid) pay(o);
        e.add("status", status);
    }

    private static void put(Map<Long, JsonObject> m, JsonObject o) {
        m.put(l(o, "id"), o);
    }

    private void handle(HttpExchange ex) {
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                byte[] b = new byte[4096];
                for (int r; (r = in.read(b)) > 0; ) buf.write(b, 0, r);
                parse(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
            }
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            JsonObject res;
            synchronized (this) {
                res = path.startsWith("api/") && !"client-app".equals(p.get("app_key")) ? fail("app_key 无效") : route(path, p);
            }
            byte[] out = GSON.toJson(res == null ? fail("not found") : res).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(res == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void parse(String q, Map<String, String> p) throws Exception {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static double dbl(Map<String, String> p, String k) {
        try {
            return Double.parseDouble(p.get(k));
        } catch (RuntimeException e) { // absent or not a number
            return 0;
        }
    }

    private static long num(Map<String, String> p, String k) {
        return (long) dbl(p, k);
    }

    private JsonObject route(String path, Map<String, String> p) {
        long orderId = num(p, "order_id");
        switch (path) {
            case "api/company": return ok("company", seed.get("company"), "businesses", seed.get("businesses"));
            case "api/passenger/code": return sendCode(p.get("phone"));
            case "api/passenger/login": return login(p.get("phone"), p.get("code"));
            case "api/passenger/info": return passengerRes(passengers.get(num(p, "passenger_id")));
            case "admin/code":
                return codes.containsKey(p.get("phone")) ? ok("sms_code", codes.get(p.get("phone"))) : fail("未发送验证码");
            case "api/sys": return ok("pay_channel", seed.get("pay_channel"), "sys", seed.get("sys"));
            case "api/device": return device(p.get("device_id"), num(p, "passenger_id"));
            case "api/zhuanche/business": return zcBusiness(num(p, "company_id"));
            case "api/zhuanche/price": return price(zcRule(num(p, "type_id"), num(p, "model_id")), p);
            case "api/daijia/business": return djBusiness(p.get("business"), num(p, "company_id"));
            case "api/daijia/price": return price(djRule(num(p, "category_id")), p);
            case "api/employees/near": return near(p);
            case "api/coupons": return ok("coupons", page(couponsOf(num(p, "passenger_id"), num(p, "status") == 1), p));
            case "api/contacts": return ok("contacts", page(mine(contacts, num(p, "passenger_id")), p));
            case "api/contacts/delete":
                return contacts.removeIf(c -> l(c, "id") == num(p, "id")) ? ok() : fail("删除失败");
            case "api/richtext":
                JsonObject texts = seed.getAsJsonObject("richtexts");
                String alias = p.get("alias");
                return alias != null && texts.has(alias) ? ok("content", texts.get(alias)) : fail("内容不存在");
            case "api/zhuanche/order": return createOrder(p, false);
            case "api/daijia/order": return createOrder(p, true);
            case "api/order": return findOrder(orderId);
            case "api/order/pathway": return orders.containsKey(orderId) ? ok("points", paths.get(orderId)) : fail("订单不存在");
            case "api/orders": return orderList(p);
            case "admin/order/accept": return adminAccept(orders.get(orderId), employees.get(num(p, "employee_id")));
            case "admin/order/arrive": return adminStep(orders.get(orderId), 20, 10, 15);
            case "admin/order/start": return adminStep(orders.get(orderId), 25, 20);
            case "admin/order/move": return adminMove(orders.get(orderId), dbl(p, "lat"), dbl(p, "lng"));
            case "admin/order/finish": return adminStep(orders.get(orderId), 35, 25, 28, 30);
            case "push/poll":
                Long pid = p.get("device_id") == null ? null : devices.get(p.get("device_id"));
                List<JsonObject> msgs = pid == null ? null : queue.remove(pid);
                return ok("messages", msgs == null ? new JsonArray() : msgs);
            default: return null;
        }
    }

    private static JsonArray page(List<JsonObject> all, Map<String, String> p) {
        int page = Math.max(1, (int) num(p, "page")), limit = (int) num(p, "limit");
        if (limit <= 0) limit = 20;
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) a.add(all.get(i));
        return a;
    }

    private static List<JsonObject> mine(Collection<JsonObject> all, long passengerId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : all) if (l(o, "passenger_id") == passengerId) r.add(o);
        return r;
    }

    private JsonObject sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        codes.put(phone, String.valueOf(1000 + random.nextInt(9000)));
        return ok("message", "验证码已发送");
    }

    private JsonObject login(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) return fail("验证码错误");
        codes.remove(phone);
        for (JsonObject p : passengers.values()) if (phone.equals(s(p, "phone"))) return passengerRes(p);
        JsonObject c = seed.getAsJsonObject("company");
        JsonObject p = obj("id", nextPassenger++, "phone", phone, "name", "乘客" + phone.substring(7),
                "company_id", c.get("id"), "company_name", c.get("short_name"));
        put(passengers, p);
        return passengerRes(p);
    }

    private JsonObject passengerRes(JsonObject p) {
        if (p == null) return fail("乘客不存在");
        return ok("passenger", p, "token", obj("Qiniu", "qiniu-" + Long.toHexString(random.nextLong())),
                "grade", obj("single_order", 1, "parallel_order", 1));
    }

    private JsonObject device(String deviceId, long passengerId) {
        if (deviceId == null || deviceId.isEmpty() || !passengers.containsKey(passengerId)) return fail("设备注册失败");
        devices.put(deviceId, passengerId);
        return ok();
    }

    private boolean ourCompany(long id) {
        return l(seed.getAsJsonObject("company"), "id") == id;
    }

    private JsonObject zcBusiness(long companyId) {
        if (!ourCompany(companyId)) return fail("公司不存在");
        JsonArray types = seed.getAsJsonArray("types").deepCopy();
        for (JsonElement t : types)
            for (JsonElement m : t.getAsJsonObject().getAsJsonArray("models")) {
                JsonObject model = m.getAsJsonObject();
                model.remove("rule");
                model.add("fee", obj("type_id", t.getAsJsonObject().get("id"), "model_id", model.get("id")));
            }
        return ok("types", types);
    }

    private static JsonObject byId(JsonArray a, long id) {
        for (JsonElement e : a) if (l(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    private JsonObject zcRule(long typeId, long modelId) {
        JsonObject t = byId(seed.getAsJsonArray("types"), typeId), m = t == null ? null : byId(t.getAsJsonArray("models"), modelId);
        return m == null ? null : m.getAsJsonObject("rule");
    }

    private JsonObject djRule(long categoryId) {
        JsonObject c = byId(seed.getAsJsonArray("categories"), categoryId);
        return c == null ? null : c.getAsJsonObject("rule");
    }

    private JsonObject djBusiness(String business, long companyId) {
        if (!ourCompany(companyId) || !"daijia".equals(business)) return fail("业务不存在");
        JsonArray a = seed.getAsJsonArray("categories").deepCopy();
        for (JsonElement e : a) {
            JsonObject c = e.getAsJsonObject();
            c.remove("rule");
            c.addProperty("business", business);
            c.addProperty("company_id", companyId);
        }
        return ok("categories", a);
    }

    /** The fee rules over km and minutes: {start_price, distance_fee, time_fee, min_cost top-up, total}. */
    static double[] fee(JsonObject r, double km, int minutes) {
        double dist = Math.max(0, km - d(r, "start_km")) * d(r, "per_km"), time = Math.max(0, minutes) * d(r, "per_min");
        double raw = d(r, "start_price") + dist + time, topUp = Math.max(0, d(r, "min_cost") - raw);
        return new double[]{d(r, "start_price"), round(dist), round(time), round(topUp), round(raw + topUp)};
    }

    private JsonObject price(JsonObject r, Map<String, String> p) {
        if (r == null) return fail("没有计价规则");
        double[] f = fee(r, dbl(p, "distance"), (int) num(p, "time"));
        String memo = String.format(Locale.CHINESE, "起步价%.1f元(含%.1f公里)，超出%.1f元/公里，时长费%.1f元/分钟，最低消费%.1f元",
                d(r, "start_price"), d(r, "start_km"), d(r, "per_km"), d(r, "per_min"), d(r, "min_cost"));
        return ok("budgetFee", obj("total", f[4], "startPrice", f[0], "memo", memo));
    }

    private JsonObject near(Map<String, String> p) {
        String type = p.get("type_id");
        JsonArray a = new JsonArray();
        for (JsonObject e : employees.values()) {
            if (!s(e, "business").equals(p.get("business"))) continue;
            if (type != null && !type.isEmpty() && (!e.has("type_id") || l(e, "type_id") != num(p, "type_id"))) continue;
            if (km(dbl(p, "lat"), dbl(p, "lng"), d(e, "lat"), d(e, "lng")) * 1000 <= dbl(p, "dist")) a.add(e);
        }
        return ok("employees", a);
    }

    /** The passenger's coupons; valid: only those usable now. */
    private List<JsonObject> couponsOf(long passengerId, boolean valid) {
        long t = System.currentTimeMillis() / 1000;
        List<JsonObject> r = mine(coupons, passengerId);
        if (valid) r.removeIf(c -> l(c, "begin_time") > t || t > l(c, "end_time"));
        return r;
    }

    private JsonObject newOrder(long pid, String business, JsonArray from, JsonArray to, long bookTime) {
        long id = nextOrder++;
        JsonObject o = obj("id", id, "order_no", String.valueOf(20240000000000L + id), "passenger_id", pid,
                "business", business, "book_time", bookTime,
                "book_address", from.get(0), "book_lat", from.get(1), "book_lng", from.get(2));
        if (to != null) {
            o.add("destination", to.get(0));
            o.add("des_lat", to.get(1));
            o.add("des_lng", to.get(2));
        }
        orders.put(id, o);
        paths.put(id, new JsonArray());
        setStatus(o, 1);
        return o;
    }

    private void typeName(JsonObject o) {
        JsonObject t = byId(seed.getAsJsonArray(o.has("category_id") ? "categories" : "types"),
                l(o, o.has("category_id") ? "category_id" : "type_id"));
        o.add("type_name", t.get("name"));
    }

    private JsonObject rule(JsonObject o) {
        return o.has("category_id") ? djRule(l(o, "category_id")) : zcRule(l(o, "type_id"), l(o, "model_id"));
    }

    /** Sets the status and queues an order message for the passenger. */
    private void setStatus(JsonObject o, int status) {
        o.addProperty("status", status);
        o.addProperty("status_str", statusStr(status));
        push(l(o, "passenger_id"), "order", obj("order_id", o.get("id"), "status", status));
    }

    private void push(long pid, String title, JsonObject content) {
        queue.computeIfAbsent(pid, k -> new ArrayList<>()).add(obj("title", title, "content", GSON.toJson(content)));
    }

    private JsonObject createOrder(Map<String, String> p, boolean dj) {
        long pid = num(p, "passenger_id");
        if (!passengers.containsKey(pid)) return fail("乘客不存在");
        int unpaid = 0;
        for (JsonObject o : mine(orders.values(), pid)) if (l(o, "status") == 30) unpaid++;
        if (unpaid > 0) return obj("code", 2000, "message", "您有" + unpaid + "个订单未支付", "pay_order_total", unpaid);
        JsonObject rule = dj ? djRule(num(p, "category_id")) : zcRule(num(p, "type_id"), num(p, "model_id"));
        if (rule == null || p.get("book_address") == null) return fail("下单参数不完整");
        int count = dj ? (int) Math.max(1, Math.min(5, num(p, "driver_num"))) : 1;
        long book = num(p, "book_time");
        JsonArray from = GSON.toJsonTree(new Object[]{p.get("book_address"), dbl(p, "book_lat"), dbl(p, "book_lng")}).getAsJsonArray();
        String des = p.get("destination");
        JsonArray to = des == null || des.isEmpty() ? null
                : GSON.toJsonTree(new Object[]{des, dbl(p, "des_lat"), dbl(p, "des_lng")}).getAsJsonArray();
        JsonArray ids = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject o = newOrder(pid, dj ? "daijia" : "zhuanche", from, to, book > 0 ? book : System.currentTimeMillis() / 1000);
            for (String k : dj ? new String[]{"category_id", "coupon_id"} : new String[]{"type_id", "model_id", "coupon_id"})
                if (p.get(k) != null && !p.get(k).isEmpty()) o.addProperty(k, num(p, k));
            for (String k : new String[]{"passenger_name", "passenger_phone", "contact_phone", "user_name", "user_phone"})
                if (p.get(k) != null) o.addProperty(k, p.get(k));
            o.addProperty("budget_fee", dbl(p, "budget_fee"));
            typeName(o);
            ids.add(o.get("id"));
        }
        String phone = p.get("user_phone");
        if (!dj && "1".equals(p.get("order_type")) && phone != null && mine(contacts, pid).stream().noneMatch(c -> phone.equals(s(c, "phone"))))
            contacts.add(obj("id", nextContact++, "passenger_id", pid, "name", p.get("user_name"), "phone", phone));
        return ok("ids", ids);
    }

    private JsonObject findOrder(long id) {
        JsonObject o = orders.get(id);
        return o == null ? fail("订单不存在") : ok("order", o, "order_fee", fees.get(id));
    }

    /** Running (status below 35) on page 1 only, finished paged; newest first. */
    private JsonObject orderList(Map<String, String> p) {
        List<JsonObject> run = new ArrayList<>(), done = new ArrayList<>();
        for (JsonObject o : mine(orders.values(), num(p, "passenger_id"))) (l(o, "status") < 35 ? run : done).add(0, o);
        return ok("runOrders", num(p, "page") <= 1 ? run : new JsonArray(), "runTotal", run.size(),
                "finishOrders", page(done, p), "finnishTotal", done.size());
    }

    private void accept(JsonObject o, JsonObject e) {
        for (String k : new String[]{"car_type", "car_no", "car_color", "car_brand"}) if (e.has(k)) o.add(k, e.get(k));
        o.add("employee_id", e.get("id"));
        o.add("employ_name", e.get("name"));
        o.add("employ_phone", e.get("phone"));
        o.add("employ_score", e.get("score"));
        o.addProperty("employ_avatar", "avatar/" + s(e, "id") + ".png");
        e.addProperty("status", 20);
        setStatus(o, 10);
    }

    private JsonObject adminAccept(JsonObject o, JsonObject e) {
        if (o == null || e == null) return fail("订单或司机不存在");
        if (l(o, "status") >= 10) return fail("订单已被接单");
        if (!s(e, "business").equals(s(o, "business"))) return fail("司机业务不符");
        accept(o, e);
        return findOrder(l(o, "id"));
    }

    /** Moves the order to status `to` when it is in one of `from`. */
    private JsonObject adminStep(JsonObject o, int to, int... from) {
        if (o == null) return fail("订单不存在");
        int s = o.get("status").getAsInt();
        if (Arrays.stream(from).noneMatch(f -> f == s)) return fail("订单状态不允许: " + statusStr(s));
        if (to == 25) startRide(o);
        else if (to == 20) setStatus(o, 20);
        else {
            if (s != 30) arrive(o);
            pay(o);
            employees.get(l(o, "employee_id")).addProperty("status", 10);
        }
        return findOrder(l(o, "id"));
    }

    /** The driver is at the pick-up point: the fare's path starts there. */
    private void startRide(JsonObject o) {
        long id = l(o, "id");
        started.put(id, new long[]{System.currentTimeMillis(), paths.get(id).size()});
        addPoint(o, d(o, "book_lat"), d(o, "book_lng"));
        setStatus(o, 25);
    }

    private void addPoint(JsonObject o, double lat, double lng) {
        paths.get(l(o, "id")).add(obj("lat", lat, "lng", lng));
    }

    /** The fee over the points driven since the start and the minutes since then, + {km, minutes}. */
    private double[] fareSoFar(JsonObject o) {
        long[] st = started.get(l(o, "id"));
        JsonArray pts = paths.get(l(o, "id"));
        double km = 0;
        for (int i = (int) st[1] + 1; i < pts.size(); i++) {
            JsonObject a = pts.get(i - 1).getAsJsonObject(), b = pts.get(i).getAsJsonObject();
            km += km(d(a, "lat"), d(a, "lng"), d(b, "lat"), d(b, "lng"));
        }
        int minutes = (int) ((System.currentTimeMillis() - st[0]) / 60000);
        double[] f = Arrays.copyOf(fee(rule(o), km, minutes), 7);
        f[5] = round(km);
        f[6] = minutes;
        return f;
    }

    private JsonObject adminMove(JsonObject o, double lat, double lng) {
        if (o == null) return fail("订单不存在");
        int s = o.get("status").getAsInt();
        if (s < 10 || s >= 30) return fail("订单状态不允许: " + statusStr(s));
        addPoint(o, lat, lng);
        JsonObject e = employees.get(l(o, "employee_id"));
        e.addProperty("lat", lat);
        e.addProperty("lng", lng);
        JsonObject c = obj("order_id", o.get("id"), "lat", lat, "lng", lng);
        if (s == 25 || s == 28) c.addProperty("total_amount", fareSoFar(o)[4]);
        push(l(o, "passenger_id"), "employee", c);
        return ok("position", c);
    }

    /** Arrived at the destination: the fee over the driven path, less the coupon; unpaid (30). */
    private void arrive(JsonObject o) {
        long id = l(o, "id");
        double[] f = fareSoFar(o);
        double coupon = 0;
        for (Iterator<JsonObject> it = coupons.iterator(); o.has("coupon_id") && it.hasNext(); ) {
            JsonObject c = it.next();
            if (l(c, "id") != l(o, "coupon_id") || l(c, "passenger_id") != l(o, "passenger_id")) continue;
            coupon = round(l(c, "type") == 1 ? f[4] * (100 - d(c, "discount")) / 100 : Math.min(f[4], d(c, "deductible")));
            it.remove(); // used
        }
        double total = round(f[4] - coupon);
        fees.put(id, obj("id", id, "order_no", o.get("order_no"), "start_price", f[0], "distance_fee", f[1],
                "time_fee", f[2], "min_cost", f[3], "distance", f[5], "time", (int) f[6], "coupon_fee", coupon,
                "total_fee", total, "pay_type", "balance"));
        o.addProperty("real_fee", total);
        setStatus(o, 30);
    }

    /** Paid from the balance and rated. */
    private void pay(JsonObject o) {
        o.addProperty("order_score", 5);
        o.addProperty("rate_sign", "干净整洁,准时到达");
        setStatus(o, 35);
    }
}
