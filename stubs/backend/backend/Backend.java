/*
 * Stand-in of the app's REST backend, for development and tests: not the real service.
 * It listens on 127.0.0.1 only (JDK HttpServer, Gson) and serves the /api/v2 paths the app calls, working
 * from its own Store, loaded fresh from seed.json for each start. Seeded accounts (email / phone / password):
 * jane@student.example / 254 712345678 / secret123 (bound to no device yet) and
 * brian@student.example / 254 722000111 / brian456 (bound to device "other-device-22").
 * Codes that would go out by mail or SMS are printed on the console and kept in the store.
 * It is no billing service: new orders stay "PENDING" and no path marks one paid; only test code may set
 * store.orders.get(i).status = "COMPLETED", and subscriptions, id lists and the video gate follow from that.
 * Start it alone: java -cp <classes>:gson-2.10.1.jar backend.Backend <port>  (prints its URL).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store.Account;
import backend.Store.Order;
import backend.Store.OrderItem;

public class Backend {
    private static final Gson GSON = new Gson();
    private static final Pattern ID_PATH = Pattern.compile(
            "/(unit-notes|lesson-notes)/(\\d+)/download|/(lesson-part-videos|xdjnnsj-imei)/(\\d+)|/orders/(\\d+)/items");

    public final Store store = new Store();
    /** The requests received, as "METHOD /path" without /api/v2, for tests to see which calls the app made. */
    public final List<String> served = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a backend with a fresh store on 127.0.0.1; port 0 takes any free port. */
    public static Backend start(int port) {
        try {
            Backend backend = new Backend(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.url());
    }

    // ---- HTTP plumbing ----

    /** An error answer: {"message": ...}, or {"error":"Unauthorized"} for 401 without a valid token. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    record Reply(int status, String type, byte[] body) {
    }

    private static Reply json(Object value) {
        String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
        return new Reply(200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String value) {
        return new Reply(200, "text/plain; charset=UTF-8", value.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceFirst("^/api/v2(?=/)", "");
            served.add(method + " " + path);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonObject body = body(exchange);
            synchronized (store) {
                reply = route(method, path, query, body, exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Fail f) {
            JsonObject o = new JsonObject();
            if (f.status == 401 && f.getMessage() == null) o.addProperty("error", "Unauthorized");
            else o.addProperty("message", f.getMessage());
            reply = json(o);
            reply = new Reply(f.status, reply.type(), reply.body());
        } catch (RuntimeException e) {
            reply = new Reply(500, "application/json; charset=UTF-8", message("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "The request body is not a JSON object");
        }
    }

    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString().trim() : "";
    }

    private static int id(String digits) {
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now(String pattern, int plusDays) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + plusDays * 86_400_000L));
    }

    // ---- routes ----

    private Reply route(String method, String path, Map<String, String> query, JsonObject in, String authorization) {
        switch (method + " " + path) {
            case "POST /login": return json(login(in));
            case "POST /register": return json(register(in));
            case "POST /verify-account": return json(verifyAccount(in));
            case "POST /request-password-reset": return json(requestPasswordReset(in));
            case "POST /send-password-reset": return json(sendPasswordReset(in));
            case "GET /contacts": return json(store.seed.get("contacts"));
            case "GET /counties": return json(store.seed.get("counties"));
            default: break;
        }
        Account me = authorized(authorization);
        switch (method + " " + path) {
            case "GET /init": return json(init(me));
            case "POST /logout":
                store.tokens.remove(authorization.substring(7).trim());
                JsonObject done = new JsonObject();
                done.addProperty("success", 1);
                return json(done);
            case "POST /change-email": return json(changeEmail(me, in));
            case "POST /change-phone": return json(changePhone(me, in));
            case "POST /change-password": return json(changePassword(me, in));
            case "GET /courses-list": return json(coursesList(me, false));
            case "GET /courses": return json(coursesList(me, true));
            case "GET /units-list": return json(unitsList(id(query.getOrDefault("section_id", ""))));
            case "GET /lessons-list": return json(lessonsList(id(query.getOrDefault("unit_id", ""))));
            case "GET /exams": return json(store.seed.get("exams"));
            case "GET /zooms": return json(zooms(id(query.getOrDefault("page", "1")), id(query.getOrDefault("show", "20"))));
            case "GET /orders": return json(orders(me));
            case "POST /orders": return json(orderJson(placeOrder(me, in)));
            case "GET /subscriptions": return json(subscriptions(me));
            default: break;
        }
        Matcher m = ID_PATH.matcher(path);
        if (method.equals("GET") && m.matches()) {
            if (m.group(1) != null) return text(notes(me, m.group(1), id(m.group(2))));
            if ("lesson-part-videos".equals(m.group(3))) return video(me, id(m.group(4)), query.get("account_imei"));
            if (m.group(3) != null) {
                Account account = store.account(id(m.group(4)));
                boolean bound = account == me && me.imei != null && me.imei.equalsIgnoreCase(query.getOrDefault("imei", ""));
                return text(bound ? "1" : "0");
            }
            return json(orderItems(me, id(m.group(5))));
        }
        throw new Fail(404, "Not found: " + method + " " + path);
    }

    private Account authorized(String authorization) {
        Account account = null;
        if (authorization != null && authorization.startsWith("Bearer ")) {
            account = store.tokens.get(authorization.substring(7).trim());
        }
        if (account == null) throw new Fail(401, null);
        return account;
    }

    // ---- accounts ----

    private JsonObject login(JsonObject in) {
        String username = str(in, "username"), password = str(in, "password"), imei = str(in, "account_imei");
        if (username.isEmpty() || password.isEmpty()) throw new Fail(422, "The username and password are required");
        Account account = store.account(username);
        if (account == null || !account.password.equals(password)) throw new Fail(401, "Invalid username or password");
        if (!account.confirmed) throw new Fail(403, "Account not confirmed, enter the code sent to " + account.email);
        if (imei.isEmpty() || imei.equals("null")) throw new Fail(422, "The device id is missing");
        if (account.imei != null && !account.imei.equalsIgnoreCase(imei) && !"1".equals(str(in, "reset_imei"))) {
            throw new Fail(403, "imei_error");
        }
        account.imei = imei;
        return tokenAnswer(account);
    }

    private JsonObject tokenAnswer(Account account) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", store.issueToken(account));
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", 31_536_000);
        o.addProperty("refresh_token", store.hex(20));
        return o;
    }

    private JsonObject register(JsonObject in) {
        for (String field : new String[]{"first_name", "last_name", "email", "phone_code", "phone_number", "password"}) {
            if (str(in, field).isEmpty()) throw new Fail(422, "The " + field.replace('_', ' ') + " is required");
        }
        if (store.emailTaken(str(in, "email"))) throw new Fail(422, "The email is already taken");
        if (store.phoneTaken(str(in, "phone_number"))) throw new Fail(422, "The phone number is already taken");
        if (str(in, "password").length() < 6) throw new Fail(422, "The password must be at least 6 characters");
        Account account = new Account();
        account.id = store.accounts.stream().mapToLong(a -> a.id).max().orElse(0) + 1;
        account.firstName = str(in, "first_name");
        account.lastName = str(in, "last_name");
        account.email = str(in, "email");
        account.phoneCode = str(in, "phone_code").replace("+", "");
        account.phoneNumber = str(in, "phone_number");
        account.password = str(in, "password");
        if (!str(in, "account_imei").isEmpty()) account.imei = str(in, "account_imei");
        account.confirmationCode = store.issueCode("confirmation", account);
        store.accounts.add(account);
        return message("Account created, a confirmation code was sent to " + account.email);
    }

    private JsonObject verifyAccount(JsonObject in) {
        Account account = store.account(str(in, "email"));
        if (account == null || !account.password.equals(str(in, "password"))) throw new Fail(401, "Invalid email or password");
        if (account.confirmationCode == null || !account.confirmationCode.equals(str(in, "code"))) {
            throw new Fail(422, "Invalid confirmation code");
        }
        account.confirmed = true;
        return tokenAnswer(account);
    }

    private JsonObject requestPasswordReset(JsonObject in) {
        Account account = store.account(str(in, "username"));
        if (account == null) throw new Fail(404, "No account has that phone or email");
        account.resetCode = store.issueCode("password reset", account);
        return message("A password reset code was sent to " + account.email);
    }

    private JsonObject sendPasswordReset(JsonObject in) {
        Account account = store.account(str(in, "username"));
        if (account == null) throw new Fail(404, "No account has that phone or email");
        if (account.resetCode == null || !account.resetCode.equals(str(in, "code"))) throw new Fail(422, "Invalid reset code");
        if (str(in, "password").length() < 6) throw new Fail(422, "The password must be at least 6 characters");
        account.password = str(in, "password");
        account.resetCode = null;
        return message("Password reset successful");
    }

    private JsonObject init(Account me) {
        JsonObject user = new JsonObject();
        user.addProperty("id", me.id);
        user.addProperty("student_first_name", me.firstName);
        user.addProperty("student_last_name", me.lastName);
        user.addProperty("student_email", me.email);
        user.addProperty("student_phone_code", me.phoneCode);
        user.addProperty("student_phone_number", me.phoneNumber);
        user.addProperty("student_id_number", me.idNumber);
        user.addProperty("student_gender", me.gender);
        user.addProperty("student_dob", me.dob);
        if (me.countryId > 0) {
            JsonObject country = new JsonObject();
            country.addProperty("id", me.countryId);
            country.addProperty("name", me.countryName);
            user.add("country", country);
            user.addProperty("country_name", me.countryName);
        }
        JsonObject o = new JsonObject();
        o.add("auth_user", user);
        return o;
    }

    private JsonObject changeEmail(Account me, JsonObject in) {
        String email = str(in, "email");
        if (!email.contains("@")) throw new Fail(422, "Enter a valid email");
        if (!email.equalsIgnoreCase(me.email) && store.emailTaken(email)) throw new Fail(422, "The email is already taken");
        me.email = email;
        return message("Email updated");
    }

    private JsonObject changePhone(Account me, JsonObject in) {
        String phone = str(in, "phone_number");
        if (phone.isEmpty()) throw new Fail(422, "Enter a valid phone number");
        Account holder = store.account(phone);
        if (holder != null && holder != me) throw new Fail(422, "The phone number is already taken");
        me.phoneNumber = phone;
        if (!str(in, "phone_code").isEmpty()) me.phoneCode = str(in, "phone_code").replace("+", "");
        return message("Phone number updated");
    }

    private JsonObject changePassword(Account me, JsonObject in) {
        if (!me.password.equals(str(in, "password"))) throw new Fail(422, "The current password is wrong");
        if (str(in, "new_password").length() < 6) throw new Fail(422, "The new password must be at least 6 characters");
        me.password = str(in, "new_password");
        return message("Password updated");
    }

    // ---- catalogue ----

    /** /courses-list, or with the whole tree (/courses). */
    private JsonObject coursesList(Account me, boolean tree) {
        JsonObject o = new JsonObject();
        o.addProperty("app_version", str(store.seed, "app_version"));
        o.addProperty("account_imei", me.imei == null ? "" : me.imei);
        o.add("sub_sections", GSON.toJsonTree(store.paidIds(me, 3)));
        o.add("units", GSON.toJsonTree(store.paidIds(me, 1)));
        o.add("lessons", GSON.toJsonTree(store.paidIds(me, 2)));
        o.add("sections", store.seed.get("sections"));
        JsonArray courses = new JsonArray();
        for (JsonObject course : store.list("courses")) {
            JsonObject c = course.deepCopy();
            if (tree) {
                JsonArray units = new JsonArray();
                for (JsonObject unit : store.under("units", "unit_course_id", "unit_courses", Store.num(course, "id"))) {
                    JsonObject u = unit.deepCopy();
                    u.add("lessons_all", lessons(Store.num(unit, "id"), false));
                    units.add(u);
                }
                c.add("units_all", units);
            }
            courses.add(c);
        }
        o.add("courses", courses);
        if (tree) {
            o.addProperty("reload_unit_notes", true);
            o.add("unit_notes", store.seed.get("unit_notes"));
            o.addProperty("reload_lesson_notes", true);
            o.add("lesson_notes", store.seed.get("lesson_notes"));
        }
        o.addProperty("date", now("yyyy-MM-dd HH:mm:ss", 0));
        return o;
    }

    private JsonObject unitsList(int sectionId) {
        if (store.find("sections", sectionId) == null) throw new Fail(404, "No such section");
        JsonArray units = new JsonArray();
        for (JsonObject unit : store.under("units", "unit_section_id", "unit_sections", sectionId)) {
            JsonObject u = unit.deepCopy();
            u.add("notes", GSON.toJsonTree(store.under("unit_notes", "unit_id", null, Store.num(unit, "id"))));
            units.add(u);
        }
        JsonObject o = new JsonObject();
        o.add("units", units);
        return o;
    }

    private JsonObject lessonsList(int unitId) {
        if (store.find("units", unitId) == null) throw new Fail(404, "No such unit");
        JsonObject o = new JsonObject();
        o.add("lessons", lessons(unitId, true));
        return o;
    }

    /** The unit's lessons with their classes (and parts), and with notes when asked. */
    private JsonArray lessons(int unitId, boolean withNotes) {
        JsonArray lessons = new JsonArray();
        for (JsonObject lesson : store.under("lessons", "lesson_unit_id", "lesson_units", unitId)) {
            JsonObject l = lesson.deepCopy();
            int lessonId = Store.num(lesson, "id");
            l.add("classes", GSON.toJsonTree(store.under("classes", "lesson_id", null, lessonId)));
            if (withNotes) l.add("notes", GSON.toJsonTree(store.under("lesson_notes", "lesson_id", null, lessonId)));
            lessons.add(l);
        }
        return lessons;
    }

    private JsonObject zooms(int page, int show) {
        List<JsonObject> all = store.list("zooms");
        int from = Math.max(0, (Math.max(page, 1) - 1) * Math.max(show, 1));
        JsonObject o = new JsonObject();
        o.add("results", GSON.toJsonTree(all.subList(Math.min(from, all.size()), Math.min(from + Math.max(show, 1), all.size()))));
        o.addProperty("total", all.size());
        return o;
    }

    // ---- files ----

    /** A note's placeholder document (a one-page PDF carrying its title), as Base64 text. */
    private String notes(Account me, String kind, int id) {
        boolean unitNote = kind.equals("unit-notes");
        JsonObject note = store.find(unitNote ? "unit_notes" : "lesson_notes", id);
        if (note == null) throw new Fail(404, "No such notes");
        if (Store.num(note, "file_is_free") != 1) {
            JsonObject owner = unitNote ? store.find("units", Store.num(note, "unit_id")) : store.find("lessons", Store.num(note, "lesson_id"));
            if (!(unitNote ? store.ownsUnit(me, owner) : store.ownsLesson(me, owner))) {
                throw new Fail(403, "Subscribe to this " + (unitNote ? "unit" : "lesson") + " to download its notes");
            }
        }
        return Base64.getEncoder().encodeToString(notesFile(note));
    }

    static byte[] notesFile(JsonObject note) {
        String title = note.get("file_title").getAsString().replaceAll("[()\\\\]", "");
        String content = "BT /F1 16 Tf 60 770 Td (" + title + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A part's placeholder video: the bound device only (else 400, which the app handles), free or subscribed. */
    private Reply video(Account me, int partId, String imei) {
        JsonObject part = store.find("parts", partId);
        if (part == null) throw new Fail(404, "No such video");
        if (me.imei == null || !me.imei.equalsIgnoreCase(imei == null ? "" : imei)) throw new Fail(400, "imei_error");
        JsonObject lessonClass = store.find("classes", Store.num(part, "lesson_class_id"));
        if (Store.num(lessonClass, "file_is_free") != 1 && !store.ownsLesson(me, store.find("lessons", Store.num(lessonClass, "lesson_id")))) {
            throw new Fail(403, "Subscribe to this lesson to watch this class");
        }
        return new Reply(200, "video/mp4", placeholderVideo(partId, Store.num(part, "file_size")));
    }

    /** An mp4 'ftyp' box then a 'free' box of filler, size bytes in all, the same each time for a part. */
    private static byte[] placeholderVideo(int partId, int size) {
        byte[] b = new byte[Math.max(size, 32)];
        byte[] head = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, b, 0, head.length);
        int rest = b.length - 24;
        b[24] = (byte) (rest >>> 24);
        b[25] = (byte) (rest >>> 16);
        b[26] = (byte) (rest >>> 8);
        b[27] = (byte) rest;
        System.arraycopy("free".getBytes(StandardCharsets.ISO_8859_1), 0, b, 28, 4);
        for (int i = 32; i < b.length; i++) b[i] = (byte) (i * 31 + partId);
        return b;
    }

    // ---- purchases ----

    private Order placeOrder(Account me, JsonObject in) {
        JsonArray items = in.has("order_items") && in.get("order_items").isJsonArray() ? in.getAsJsonArray("order_items") : new JsonArray();
        if (items.size() == 0) throw new Fail(422, "The order has no items");
        if (store.find("exams", Store.num(in, "exam_id")) == null) throw new Fail(422, "Choose an exam for this order");
        Order order = new Order();
        for (JsonElement element : items) {
            JsonObject wanted = element.getAsJsonObject();
            OrderItem item = new OrderItem();
            item.itemType = Store.num(wanted, "item_type");
            item.itemId = Store.num(wanted, "item_id");
            JsonObject found = store.item(item.itemType, item.itemId);
            if (found == null) throw new Fail(422, "No such item to order: type " + item.itemType + ", id " + item.itemId);
            item.name = str(found, item.itemType == 1 ? "unit_title" : item.itemType == 2 ? "lesson_title" : "section_name");
            item.amount = Store.num(found, "price");
            order.items.add(item);
            order.amount += item.amount;
        }
        if (Store.num(in, "amount") != order.amount) throw new Fail(422, "The order amount should be " + order.amount);
        for (OrderItem item : order.items) item.id = store.nextItemId();
        order.id = store.orders.size() + 1;
        order.accountId = me.id;
        order.orderNo = String.format("ORD-%05d", order.id);
        order.examId = Store.num(in, "exam_id");
        order.notes = str(in, "order_notes");
        order.createdAt = now("yyyy-MM-dd HH:mm", 0);
        order.dueDate = now("yyyy-MM-dd", 7);
        store.orders.add(order);
        return order;
    }

    private JsonObject orderJson(Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("id", order.id);
        o.addProperty("order_no", order.orderNo);
        o.addProperty("amount", order.amount);
        o.addProperty("created_at", order.createdAt);
        o.addProperty("due_date", order.dueDate);
        o.addProperty("status", order.status);
        o.addProperty("student_name", store.account(order.accountId).fullName());
        return o;
    }

    private JsonArray orders(Account me) {
        JsonArray list = new JsonArray();
        for (int i = store.orders.size() - 1; i >= 0; i--) {
            if (store.orders.get(i).accountId == me.id) list.add(orderJson(store.orders.get(i)));
        }
        return list;
    }

    private JsonArray orderItems(Account me, long orderId) {
        for (Order order : store.orders) {
            if (order.id == orderId && order.accountId == me.id) {
                JsonArray list = new JsonArray();
                for (OrderItem item : order.items) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", item.id);
                    o.addProperty("item_name", item.name);
                    o.addProperty("amount", item.amount);
                    o.addProperty("item_type_name", item.itemType == 1 ? "Unit" : item.itemType == 2 ? "Lesson" : "Section");
                    list.add(o);
                }
                return list;
            }
        }
        throw new Fail(404, "No such order");
    }

    /** Units (and whole sections) and lessons of the account's paid orders. */
    private JsonObject subscriptions(Account me) {
        JsonArray units = new JsonArray(), lessons = new JsonArray();
        for (Order order : store.orders) {
            if (order.accountId != me.id || !"COMPLETED".equals(order.status)) continue;
            for (OrderItem item : order.items) {
                JsonObject o = new JsonObject();
                o.addProperty("id", item.itemId);
                o.addProperty("subscription_cost", String.valueOf(item.amount));
                o.addProperty("subscription_status", 1);
                o.addProperty("created_at", order.createdAt);
                if (item.itemType == 2) {
                    JsonObject unit = store.find("units", Store.num(store.find("lessons", item.itemId), "lesson_unit_id"));
                    o.addProperty("unit_title", str(unit, "unit_title"));
                    o.addProperty("lesson_title", item.name);
                    lessons.add(o);
                } else {
                    o.addProperty("unit_title", item.name);
                    units.add(o);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("units", units);
        o.add("lessons", lessons);
        return o;
    }
}
