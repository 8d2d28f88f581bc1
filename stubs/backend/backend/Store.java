/*
 * Store of the stand-in REST backend (see Backend): accounts, tokens, issued codes, orders and the
 * catalogue, loaded fresh from seed.json for each Backend. Not the real service; for development and tests.
 * No method here marks an order paid: only test code may set an order's status to "COMPLETED".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    public static class Account {
        public long id;
        public String firstName, lastName, email, phoneCode, phoneNumber, password;
        public String idNumber = "", gender = "", dob = "", countryName = "";
        public int countryId;
        public boolean confirmed;
        /** The device id (ANDROID_ID) the account is bound to; null until the first login. */
        public String imei;
        /** Codes that would go out by mail or SMS. */
        public String confirmationCode, resetCode;

        boolean isNamed(String username) {
            String u = username.trim();
            if (u.equalsIgnoreCase(email)) return true;
            if (u.startsWith("+")) u = u.substring(1);
            return u.equals(phoneNumber) || u.equals("0" + phoneNumber) || u.equals(phoneCode + phoneNumber);
        }

        String fullName() {
            return firstName + " " + lastName;
        }
    }

    public static class OrderItem {
        public long id;
        /** 1 unit, 2 lesson, 3 section. */
        public int itemType, itemId, amount;
        public String name;
    }

    public static class Order {
        public long id, accountId;
        public String orderNo, createdAt, dueDate, notes;
        public int amount, examId;
        /** "PENDING" while unpaid, "COMPLETED" when paid (set by test code only). */
        public String status = "PENDING";
        public List<OrderItem> items = new ArrayList<>();
    }

    public final List<Account> accounts = new ArrayList<>();
    public final Map<String, Account> tokens = new HashMap<>();
    public final List<Order> orders = new ArrayList<>();
    /** The seed file, with the catalogue's derived fields filled in. */
    public final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private long nextItemId = 1;

    Store() {
        try (Reader reader = new InputStreamReader(Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot read /backend/seed.json", e);
        }
        Gson gson = new Gson();
        for (JsonElement account : seed.getAsJsonArray("accounts")) accounts.add(gson.fromJson(account, Account.class));
        for (JsonObject part : list("parts")) {
            JsonObject lessonClass = find("classes", num(part, "lesson_class_id"));
            part.addProperty("file_is_free", num(lessonClass, "file_is_free"));
            fileFields(part, "mp4", "video/mp4", "video");
        }
        for (JsonObject lessonClass : list("classes")) {
            JsonArray parts = new JsonArray();
            int size = 0;
            for (JsonObject part : list("parts")) {
                if (num(part, "lesson_class_id") == num(lessonClass, "id")) {
                    parts.add(part);
                    size += num(part, "file_size");
                }
            }
            lessonClass.add("parts", parts);
            lessonClass.addProperty("parts_count", parts.size());
            lessonClass.addProperty("file_size", size);
            lessonClass.addProperty("original_name", lessonClass.get("file_title").getAsString() + ".mp4");
            lessonClass.addProperty("file_thumbnail", "");
            fileFields(lessonClass, "mp4", "video/mp4", "video");
        }
        for (String notes : new String[]{"unit_notes", "lesson_notes"}) {
            for (JsonObject note : list(notes)) {
                note.addProperty("file_size", Backend.notesFile(note).length);
                note.addProperty("original_name", note.get("file_title").getAsString() + ".pdf");
                fileFields(note, "pdf", "application/pdf", "document");
            }
        }
    }

    private static void fileFields(JsonObject file, String extension, String mimeType, String type) {
        file.addProperty("file_extension", extension);
        file.addProperty("mime_type", mimeType);
        file.addProperty("file_type", type);
        file.addProperty("file_views", 0);
    }

    // ---- catalogue ----

    List<JsonObject> list(String name) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(name)) all.add(e.getAsJsonObject());
        return all;
    }

    JsonObject find(String name, int id) {
        for (JsonObject o : list(name)) if (num(o, "id") == id) return o;
        return null;
    }

    /** The objects of a list whose int field equals id, or whose CSV field names id. */
    List<JsonObject> under(String name, String field, String csvField, int id) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list(name)) {
            if (num(o, field) == id || (csvField != null && csv(o, csvField).contains(id))) found.add(o);
        }
        return found;
    }

    /** An orderable item: 1 unit, 2 lesson, 3 section. */
    JsonObject item(int type, int id) {
        return type == 1 ? find("units", id) : type == 2 ? find("lessons", id) : type == 3 ? find("sections", id) : null;
    }

    static int num(JsonObject o, String field) {
        try {
            return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static Set<Integer> csv(JsonObject o, String field) {
        Set<Integer> ids = new HashSet<>();
        if (o.has(field)) {
            for (String s : o.get(field).getAsString().split(",")) {
                if (s.trim().matches("\\d+")) ids.add(Integer.parseInt(s.trim()));
            }
        }
        return ids;
    }

    // ---- subscriptions: all derive from the COMPLETED orders' items ----

    List<OrderItem> paidItems(Account account) {
        List<OrderItem> paid = new ArrayList<>();
        for (Order order : orders) {
            if (order.accountId == account.id && "COMPLETED".equals(order.status)) paid.addAll(order.items);
        }
        return paid;
    }

    List<Integer> paidIds(Account account, int type) {
        List<Integer> ids = new ArrayList<>();
        for (OrderItem item : paidItems(account)) {
            if (item.itemType == type && !ids.contains(item.itemId)) ids.add(item.itemId);
        }
        return ids;
    }

    boolean ownsUnit(Account account, JsonObject unit) {
        if (paidIds(account, 1).contains(num(unit, "id"))) return true;
        Set<Integer> sections = csv(unit, "unit_sections");
        sections.add(num(unit, "unit_section_id"));
        for (int section : paidIds(account, 3)) if (sections.contains(section)) return true;
        return false;
    }

    boolean ownsLesson(Account account, JsonObject lesson) {
        if (paidIds(account, 2).contains(num(lesson, "id"))) return true;
        Set<Integer> units = csv(lesson, "lesson_units");
        units.add(num(lesson, "lesson_unit_id"));
        for (int unitId : units) {
            JsonObject unit = find("units", unitId);
            if (unit != null && ownsUnit(account, unit)) return true;
        }
        return false;
    }

    // ---- accounts ----

    Account account(String username) {
        for (Account a : accounts) if (a.isNamed(username)) return a;
        return null;
    }

    Account account(long id) {
        for (Account a : accounts) if (a.id == id) return a;
        return null;
    }

    boolean emailTaken(String email) {
        for (Account a : accounts) if (a.email.equalsIgnoreCase(email.trim())) return true;
        return false;
    }

    boolean phoneTaken(String phoneNumber) {
        return account(phoneNumber) != null;
    }

    String issueToken(Account account) {
        String token = hex(20);
        tokens.put(token, account);
        return token;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** A six-digit code "sent" by mail or SMS: printed on the console and kept on the account. */
    String issueCode(String what, Account account) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        System.out.println("backend: " + what + " code for " + account.email + " / " + account.phoneCode + account.phoneNumber + ": " + code);
        return code;
    }

    long nextItemId() {
        return nextItemId++;
    }
}
