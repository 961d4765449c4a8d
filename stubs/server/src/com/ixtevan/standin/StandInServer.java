/*
 * Stand-in for the app's web service, which cannot be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) that answers the calls the app makes under /app/index.php/webservices/.
 * It keeps what the app sends in memory for the run and answers from that. The app's three base
 * URLs all come from the dental.server setting, so this one server and its one store stand behind
 * all three. Every reply is HTTP 200 with one JSON object whose values are strings.
 *
 * The subscription stays a purchase check: checkusersubscribe answers "subscribed" only while the
 * user's due date lies ahead, nothing here moves a due date ahead (only test code does, see
 * com.ixtevan.StandIn.subscribe), and promocode refuses every code.
 */
package com.ixtevan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Each request goes through handle, which merges the query string and the form body into one Form,
 * then calls answer while holding the store's lock (the same lock test code must take through
 * store()), and writes the map answer returns as JSON. answer picks a branch by the path after
 * PREFIX. Most branches read and write rows through add, row, list, save and deactivate, which
 * create a table on first use and number new ids from the table's size. start must run before
 * store() gives anything but null, and since it registers the store in the system properties, a
 * second start in the same JVM does nothing.
 */
public final class StandInServer implements HttpHandler {

    public static final String PREFIX = "/app/index.php/webservices/";
    /** The version the app should have; the stand-in's setting, the app's own 4 by default. */
    public static final String VERSION_SETTING = "dental.server.version";
    /**
     * Robolectric may load the test classes more than once in one JVM, so the running store is
     * kept where every copy finds it. It holds JDK types only: table name, then id, then row.
     */
    private static final String STORE_KEY = "dental.server.store";

    private static final String[] PROFILE = {"user_id", "firstName", "lastName", "email", "phone_number",
            "address", "gender", "dob", "degree", "clinic_name", "clinic_day", "clinic_start_time",
            "clinic_end_time", "due_date"};
    private static final String[] DRUG = {"user_id", "drug_title", "drug_desc"};
    private static final String[] TREATMENT = {"user_id", "treatment_title", "treatment_desc", "treatment_price",
            "treatment_time"};
    private static final String[] PATIENT = {"user_id", "first_name", "last_name", "mob_no", "email", "address",
            "dob", "gender", "diseases", "prescriptions"};
    private static final String[] NOTE = {"user_id", "client_id", "patient_zaw_id", "patient_notes_color"};

    private final Map<String, Map<String, Map<String, String>>> store;
    private final List<Map<String, String>> faqs = new ArrayList<>();

    private StandInServer(Map<String, Map<String, Map<String, String>>> store) throws IOException {
        this.store = store;
        InputStream in = StandInServer.class.getResourceAsStream("/faq_list.txt");
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    faqs.add(map("id", String.valueOf(faqs.size() + 1), "title", line.substring(0, tab),
                            "desc", line.substring(tab + 1)));
                }
            }
            reader.close();
        }
    }

    /** Starts the server on host:port unless one already runs in this JVM. */
    public static void start(String host, int port) throws IOException {
        Properties registry = System.getProperties();
        synchronized (registry) {
            if (registry.get(STORE_KEY) != null) {
                return;
            }
            Map<String, Map<String, Map<String, String>>> store = new LinkedHashMap<>();
            HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
            server.createContext("/", new StandInServer(store));
            server.start();
            registry.put(STORE_KEY, store);
        }
    }

    /** The running server's store (lock it while using it), or null before start. */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, Map<String, String>>> store() {
        return (Map<String, Map<String, Map<String, String>>>) System.getProperties().get(STORE_KEY);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        Map<String, Object> reply = map("success", "0", "message", "Not found");
        if (path.startsWith(PREFIX)) {
            status = 200;
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String charset = contentType != null && contentType.contains("charset=")
                    ? contentType.substring(contentType.indexOf("charset=") + 8).trim() : null;
            Form form = new Form();
            form.read(exchange.getRequestURI().getRawQuery(), null);
            form.read(new String(readAll(exchange.getRequestBody()), "ISO-8859-1"), charset);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/app/index.php/";
            try {
                synchronized (store) {
                    reply = answer(path.substring(PREFIX.length()), form, base);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply = fail("Server error");
            }
        }
        byte[] body = json(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Map<String, Object> answer(String call, Form f, String base) {
        switch (call) {
            case "user_register": {
                if (f.get("email").isEmpty() || f.get("password").isEmpty()) {
                    return fail("Email and password are required");
                }
                if (userByLogin(f.get("email")) != null) {
                    return fail("This email is already registered");
                }
                if (!f.get("phoneNumber").isEmpty() && userByLogin(f.get("phoneNumber")) != null) {
                    return fail("This phone number is already registered");
                }
                Map<String, String> u = add("users", "user_id");
                for (String key : PROFILE) {
                    u.put(key, u.containsKey(key) ? u.get(key) : "");
                }
                u.put("firstName", f.get("firstName"));
                u.put("lastName", f.get("lastName"));
                u.put("email", f.get("email"));
                u.put("phone_number", f.get("phoneNumber"));
                u.put("password", f.get("password"));
                u.put("dob", "0000-00-00");
                u.put("due_date", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                u.put("udid", f.get("udid"));
                return ok("Registered successfully. Please log in.");
            }
            case "user_login": {
                Map<String, String> u = userByLogin(f.get("email"));
                if (u == null || !u.get("password").equals(f.get("password"))) {
                    return fail("Invalid email/phone or password");
                }
                u.put("udid", f.get("udid"));
                return ok("Logged in successfully", "user", pick(u, PROFILE));
            }
            case "forgot_password": {
                Map<String, String> u = userByLogin(f.get("email"));
                return u == null || f.get("email").isEmpty() ? fail("This email is not registered")
                        : ok("Your password reset request has been received");
            }
            case "changePassword": {
                Map<String, Object> reply;
                if (f.has("user_id")) {
                    Map<String, String> u = row("users", f.get("user_id"));
                    if (u == null || !u.get("password").equals(f.get("old_password"))) {
                        reply = fail("Old password is incorrect");
                    } else if (f.get("new_password").isEmpty()) {
                        reply = fail("New password is required");
                    } else {
                        u.put("password", f.get("new_password"));
                        reply = ok("Password changed successfully");
                    }
                } else {
                    reply = answer("forgot_password", f, base);
                }
                reply.put("status", reply.get("success"));
                reply.put("changePassword", map("status", reply.get("success"), "message", reply.get("message")));
                return reply;
            }
            case "logout": {
                if (f.has("user_id")) {
                    // The device check: "1" when the user's session is now on another device.
                    Map<String, String> u = row("users", f.get("user_id"));
                    return u != null && !u.get("udid").isEmpty() && !u.get("udid").equals(f.get("udid"))
                            ? ok("You are logged in on another device") : fail("This device holds the session");
                }
                Map<String, String> u = userByLogin(f.get("email"));
                if (u == null || f.get("email").isEmpty()) {
                    return fail("User not found");
                }
                if (u.get("udid").equals(f.get("udid"))) {
                    u.put("udid", "");
                }
                return ok("Logged out successfully");
            }
            case "promocode":
                return fail("Invalid promo code");
            case "checkusersubscribe": {
                Map<String, String> u = row("users", f.get("userid"));
                Date due = u == null ? null : parse(u.get("due_date"), "yyyy-MM-dd HH:mm:ss");
                return due != null && due.after(new Date()) ? ok("Subscribed") : fail("Your subscription has expired");
            }
            case "getUser_profile": {
                Map<String, String> u = row("users", f.get("user_id"));
                if (u == null) {
                    return fail("User not found");
                }
                Map<String, String> detail = pick(u, PROFILE);
                detail.put("phone", u.get("phone_number"));
                return ok("", "userDetail", detail);
            }
            case "updateUser_profile": {
                Map<String, String> u = row("users", f.get("user_id"));
                if (u == null) {
                    return fail("User not found");
                }
                Map<String, String> other = f.has("email") ? userByLogin(f.get("email")) : null;
                if (other != null && other != u) {
                    return fail("This email is already registered");
                }
                copy(u, f, "firstName", "lastName", "email", "address", "gender", "dob", "degree", "clinic_name",
                        "clinic_start_time", "clinic_end_time");
                if (f.has("phoneNumber")) {
                    u.put("phone_number", f.get("phoneNumber"));
                }
                u.put("clinic_day", String.join(",", f.all("clinic_day[]")));
                return ok("Profile updated successfully");
            }

            case "drug_list":
                return ok("", "drug_list", list("drugs", f.get("user_id"), "id", "user_id", "drug_title",
                        "drug_desc", "status"));
            case "add_drug":
            case "edit_drug":
                return save("drugs", call.startsWith("add"), f, DRUG, "drug_id", "Drug");
            case "inactive_drug":
                return deactivate("drugs", f.get("id"), "drug_id", "Drug");

            case "treatment_list": {
                Map<String, Object> reply = ok("", "treatment_list", list("treatments", f.get("user_id"), "id",
                        "user_id", "treatment_title", "treatment_desc", "treatment_price", "treatment_time", "status"));
                // The store holds no shared default treatments.
                reply.put("default_treatment_list", new ArrayList<>());
                return reply;
            }
            case "add_treatment":
            case "edit_treatment":
                return save("treatments", call.startsWith("add"), f, TREATMENT, "treatment_id", "Treatment");
            case "inactive_treatment":
                return deactivate("treatments", f.get("id"), "treatment_id", "Treatment");

            case "patient_list": {
                List<Map<String, String>> patients = list("patients", f.get("user_id"), "id", "user_id",
                        "first_name", "last_name", "mob_no", "email", "address", "dob", "gender", "diseases",
                        "prescriptions", "status", "web_url");
                String search = f.get("search").trim().toLowerCase(Locale.US);
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> p : patients) {
                    if ((p.get("first_name") + " " + p.get("last_name")).toLowerCase(Locale.US).contains(search)
                            || p.get("mob_no").contains(search)) {
                        found.add(p);
                    }
                }
                return ok("", "patient_list", found);
            }
            case "add_patient":
            case "edit_patient": {
                boolean adding = call.startsWith("add");
                // add_patient also takes a first appointment for the new patient.
                boolean withAppointment = adding && f.has("appointment_date");
                String when = withAppointment ? when(f.get("appointment_date"), f.get("appointment_time")) : null;
                if (withAppointment && when == null) {
                    return fail("Invalid appointment date or time");
                }
                Map<String, Object> reply = save("patients", adding, f, PATIENT, "patient_id", "Patient");
                Map<String, String> p = row("patients", (String) reply.get("patient_id"));
                if (p == null) {
                    return reply;
                }
                if (adding) {
                    p.put("web_url", base + "patient/" + p.get("id"));
                }
                reply.put("web_url", p.get("web_url"));
                if (withAppointment) {
                    Map<String, String> a = add("appointments", "id");
                    a.put("user_id", p.get("user_id"));
                    a.put("client_id", p.get("id"));
                    a.put("treatment_id", f.get("treatment_id"));
                    a.put("appointment_date", when);
                    a.put("appointment_status", "N");
                    a.put("amount", "");
                    reply.put("appointmentid", a.get("id"));
                    reply.put("appointment_id", a.get("id"));
                }
                return reply;
            }
            case "inactive_patient":
                return deactivate("patients", f.get("id"), "patient_id", "Patient");
            case "addpatientimage": {
                // With "imagename" it stores the image's name (no file is sent); either way it
                // answers with the patient's images.
                String added = "";
                if (!f.get("imagename").isEmpty()) {
                    Map<String, String> image = add("images", "id");
                    copy(image, f, "user_id", "client_id", "imagename");
                    added = image.get("id");
                }
                List<Map<String, String>> images = new ArrayList<>();
                for (Map<String, String> image : list("images", f.get("user_id"), "id", "user_id", "client_id",
                        "imagename")) {
                    if (image.get("client_id").equals(f.get("client_id"))) {
                        images.add(image);
                    }
                }
                return ok(added.isEmpty() ? "" : "Image added successfully", "image_id", added,
                        "patient_image_list", images);
            }

            case "get_patientnotes_list": {
                List<Map<String, String>> notes = new ArrayList<>();
                for (Map<String, String> n : list("notes", f.get("user_id"), "patient_notes_id", "user_id",
                        "client_id", "patient_zaw_id", "patient_notes", "patient_notes_color", "notes_date")) {
                    if (n.get("client_id").equals(f.get("client_id"))
                            && (f.get("patient_zaw_id").isEmpty() || n.get("patient_zaw_id").equals(f.get("patient_zaw_id")))) {
                        notes.add(n);
                    }
                }
                return ok("", "patient_notes_list", notes);
            }
            case "addpatientnotes":
            case "updatepatientnotes": {
                String when = when(f.get("patient_notes_date"), f.get("patient_notes_time"));
                if (when == null) {
                    return fail("Invalid notes date or time");
                }
                List<Map<String, String>> notes = new ArrayList<>();
                if (call.equals("addpatientnotes")) {
                    for (String text : f.all("patient_notes[]")) {
                        Map<String, String> n = add("notes", "patient_notes_id");
                        n.put("patient_notes", text);
                        notes.add(n);
                    }
                } else if (row("notes", f.get("patient_notes_id")) != null) {
                    notes.add(row("notes", f.get("patient_notes_id")));
                    copy(notes.get(0), f, "patient_notes");
                }
                if (notes.isEmpty()) {
                    return fail(call.equals("addpatientnotes") ? "Notes are required" : "Notes not found");
                }
                for (Map<String, String> n : notes) {
                    copy(n, f, NOTE);
                    n.put("notes_date", when);
                }
                return ok("Notes saved successfully", "patientnotes_id", notes.get(notes.size() - 1).get("patient_notes_id"));
            }
            case "patientnotesdelete":
                return deactivate("notes", f.get("patient_notes_id"), "patientnotes_id", "Notes");

            case "list_appointment": {
                // Optional filters: statuses, a patient ("clientid") and a day ("search").
                List<String> statuses = f.all("appointment_status[]");
                String search = f.get("search").trim();
                Date day = parse(search, "dd-MM-yyyy");
                String dayKey = day != null ? format(day, "yyyy-MM-dd") : parse(search, "yyyy-MM-dd") != null ? search : null;
                Map<String, List<Map<String, String>>> days = new TreeMap<>();
                for (Map<String, String> a : appointments(f.get("user_id"))) {
                    if ((statuses.isEmpty() || statuses.contains(a.get("appointment_status")))
                            && (!f.has("clientid") || a.get("client_id").equals(f.get("clientid")))
                            && (search.isEmpty() || a.get("appointment_date").substring(0, 10).equals(dayKey))) {
                        List<Map<String, String>> group = days.get(a.get("appointment_date").substring(0, 10));
                        if (group == null) {
                            group = new ArrayList<>();
                            days.put(a.get("appointment_date").substring(0, 10), group);
                        }
                        group.add(appointment(a));
                    }
                }
                return ok("", "date", new ArrayList<>(days.values()));
            }
            case "add_appointment": {
                boolean adding = !f.has("appointmentid");
                Map<String, String> a = adding ? null : row("appointments", f.get("appointmentid"));
                String when = f.has("appointment_date") ? when(f.get("appointment_date"), f.get("appointment_time")) : null;
                if (!adding && a == null) {
                    return fail("Appointment not found");
                }
                if (when == null && (adding || f.has("appointment_date"))) {
                    return fail("Invalid appointment date or time");
                }
                if (row("patients", a == null || f.has("client_id") ? f.get("client_id") : a.get("client_id")) == null) {
                    return fail("Patient not found");
                }
                if (adding) {
                    a = add("appointments", "id");
                    a.put("appointment_status", "N");
                    a.put("amount", "");
                }
                copy(a, f, "user_id", "client_id", "treatment_id", "appointment_status", "amount");
                if (when != null) {
                    a.put("appointment_date", when);
                }
                return ok(adding ? "Appointment added successfully" : "Appointment updated successfully",
                        "appointment_id", a.get("id"));
            }
            case "delete_appointment": {
                Map<String, String> a = row("appointments", f.get("appointmentid"));
                if (a == null) {
                    return fail("Appointment not found");
                }
                a.put("appointment_status", "D");
                return ok("Appointment deleted successfully", "appointment_id", a.get("id"));
            }
            case "reportlist": {
                // One row a day, newest first, ten rows a page (1-based).
                Map<String, Map<String, String>> days = new TreeMap<>(Collections.<String>reverseOrder());
                for (Map<String, String> a : appointments(f.get("user_id"))) {
                    String key = a.get("appointment_date").substring(0, 10);
                    Map<String, String> r = days.get(key);
                    if (r == null) {
                        r = map("appointment_date", format(parse(key, "yyyy-MM-dd"), "dd-MM-yyyy"),
                                "userid", f.get("user_id"), "complete", "0", "pending", "0", "cancel", "0", "amount", "0");
                        days.put(key, r);
                    }
                    String status = a.get("appointment_status");
                    String count = status.equals("C") ? "complete" : status.equals("D") ? "cancel" : "pending";
                    r.put(count, String.valueOf(Integer.parseInt(r.get(count)) + 1));
                    if (status.equals("C")) {
                        try {
                            r.put("amount", new BigDecimal(r.get("amount")).add(new BigDecimal(a.get("amount").trim()))
                                    .stripTrailingZeros().toPlainString());
                        } catch (NumberFormatException e) {
                            // No amount was given on completion.
                        }
                    }
                }
                int page = 1;
                try {
                    page = Math.max(1, Integer.parseInt(f.get("pagination").trim()));
                } catch (NumberFormatException e) {
                    // The first page.
                }
                List<Map<String, String>> rows = new ArrayList<>(days.values());
                int from = Math.min(rows.size(), (page - 1) * 10);
                return ok("", "reportlist", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + 10))));
            }
            case "faq_list":
                return ok("", "faq_list", faqs);
            case "varsion_check":
                return ok("", "version_code", System.getProperty(VERSION_SETTING, "4"));
            default:
                return fail("Unknown service " + call);
        }
    }

    // ---- store ----

    private Map<String, Map<String, String>> table(String name) {
        Map<String, Map<String, String>> table = store.get(name);
        if (table == null) {
            table = new LinkedHashMap<>();
            store.put(name, table);
        }
        return table;
    }

    /** A new row under the next id of its table; rows are never removed, so ids never repeat. */
    private Map<String, String> add(String table, String idKey) {
        Map<String, String> row = new LinkedHashMap<>();
        String id = String.valueOf(table(table).size() + 1);
        row.put(idKey, id);
        row.put("id", id);
        row.put("status", "Active");
        table(table).put(id, row);
        return row;
    }

    private Map<String, String> row(String table, String id) {
        return table(table).get(id);
    }

    /** The user's active rows of a table, with the given keys. */
    private List<Map<String, String>> list(String table, String userId, String... keys) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : table(table).values()) {
            if (row.get("status").equals("Active") && userId.equals(row.get("user_id"))) {
                rows.add(pick(row, keys));
            }
        }
        return rows;
    }

    /** Adds a row, or edits the row of the posted "id". */
    private Map<String, Object> save(String table, boolean adding, Form f, String[] keys, String idKey, String what) {
        Map<String, String> row = adding ? add(table, "id") : row(table, f.get("id"));
        if (row == null) {
            return fail(what + " not found");
        }
        if (adding) {
            for (String key : keys) {
                row.put(key, "");
            }
        }
        copy(row, f, keys);
        return ok(what + (adding ? " added successfully" : " updated successfully"), idKey, row.get("id"));
    }

    /** The soft delete: the row stays, as Inactive, and drops out of the lists. */
    private Map<String, Object> deactivate(String table, String id, String idKey, String what) {
        Map<String, String> row = row(table, id);
        if (row == null) {
            return fail(what + " not found");
        }
        row.put("status", "Inactive");
        return ok(what + " deleted successfully", idKey, id);
    }

    /** The user whose email (any case) or phone number this is. */
    private Map<String, String> userByLogin(String login) {
        for (Map<String, String> u : table("users").values()) {
            if (u.get("email").equalsIgnoreCase(login) || u.get("phone_number").equals(login)) {
                return u;
            }
        }
        return null;
    }

    /** The user's appointments, oldest first. */
    private List<Map<String, String>> appointments(String userId) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> a : table("appointments").values()) {
            if (userId.equals(a.get("user_id"))) {
                rows.add(a);
            }
        }
        Collections.sort(rows, (x, y) -> x.get("appointment_date").compareTo(y.get("appointment_date")));
        return rows;
    }

    /** An appointment as list_appointment gives it, with its patient and treatment. */
    private Map<String, String> appointment(Map<String, String> a) {
        Map<String, String> p = row("patients", a.get("client_id"));
        Map<String, String> t = row("treatments", a.get("treatment_id"));
        // A completed appointment carries the amount charged; the others the treatment's price.
        String price = a.get("appointment_status").equals("C") && !a.get("amount").isEmpty() ? a.get("amount")
                : t == null ? "" : t.get("treatment_price");
        return map("appointent_id", a.get("id"), "appointment_id", a.get("id"),
                "appointment_date", a.get("appointment_date"), "appointment_status", a.get("appointment_status"),
                "patient_id", p.get("id"), "patient_first_name", p.get("first_name"),
                "patient_last_name", p.get("last_name"), "patient_mob_no", p.get("mob_no"),
                "patient_status", p.get("status"), "treatment_id", a.get("treatment_id"),
                "treatment_title", t == null ? "" : t.get("treatment_title"), "treatment_price", price);
    }

    // ---- replies ----

    private static Map<String, Object> ok(String message, Object... more) {
        Map<String, Object> reply = map("success", "1", "message", message);
        for (int i = 0; i < more.length; i += 2) {
            reply.put((String) more[i], more[i + 1]);
        }
        return reply;
    }

    private static Map<String, Object> fail(String message) {
        return map("success", "0", "message", message);
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... pairs) {
        Map<String, V> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], (V) pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> pick(Map<String, String> row, String... keys) {
        Map<String, String> picked = new LinkedHashMap<>();
        for (String key : keys) {
            picked.put(key, row.containsKey(key) ? row.get(key) : "");
        }
        return picked;
    }

    private static void copy(Map<String, String> row, Form f, String... keys) {
        for (String key : keys) {
            if (f.has(key)) {
                row.put(key, f.get(key));
            }
        }
    }

    /** One JSON text of maps, lists and strings, ASCII only. */
    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                write(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
                sep = ",";
            }
            out.append(sep.equals("{") ? "{}" : "}");
        } else if (value instanceof List) {
            String sep = "[";
            for (Object item : (List<?>) value) {
                out.append(sep);
                write(out, item);
                sep = ",";
            }
            out.append(sep.equals("[") ? "[]" : "]");
        } else {
            out.append('"');
            for (char c : String.valueOf(value == null ? "" : value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    // ---- dates ----

    /**
     * A date and time as the app sends them ("dd-MM-yyyy" with "h:mm a" or "hh:mm a", or the sync's
     * "yyyy-MM-dd HH:mm:ss" in the date field), as "yyyy-MM-dd HH:mm:ss"; null if neither fits.
     */
    private static String when(String date, String time) {
        Date d = parse(date.trim() + " " + time.trim(), "dd-MM-yyyy h:mm a");
        if (d == null) {
            d = parse(date.trim(), "yyyy-MM-dd HH:mm:ss");
        }
        return d == null ? null : format(d, "yyyy-MM-dd HH:mm:ss");
    }

    private static Date parse(String text, String pattern) {
        for (Locale locale : new Locale[]{Locale.US, Locale.getDefault()}) {
            SimpleDateFormat in = new SimpleDateFormat(pattern, locale);
            in.setLenient(false);
            ParsePosition at = new ParsePosition(0);
            Date d = text == null ? null : in.parse(text, at);
            if (d != null && at.getIndex() == text.length()) {
                return d;
            }
        }
        return null;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    // ---- requests ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** A form's fields in order; a repeated or "name[]" key keeps every value. */
    private static final class Form {
        private final Map<String, List<String>> values = new LinkedHashMap<>();

        /**
         * Without a declared charset a form may be UTF-8 (Retrofit) or ISO-8859-1 (JSONParser's
         * form entity): what is not valid UTF-8 is read as ISO-8859-1.
         */
        void read(String encoded, String charset) throws IOException {
            if (encoded == null) {
                return;
            }
            for (String pair : encoded.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq), charset);
                List<String> list = values.get(name);
                if (list == null) {
                    list = new ArrayList<>();
                    values.put(name, list);
                }
                list.add(eq < 0 ? "" : decode(pair.substring(eq + 1), charset));
            }
        }

        private static String decode(String text, String charset) throws IOException {
            String decoded = URLDecoder.decode(text, charset != null ? charset : "UTF-8");
            return charset == null && decoded.indexOf('\uFFFD') >= 0 ? URLDecoder.decode(text, "ISO-8859-1") : decoded;
        }

        boolean has(String name) {
            return values.containsKey(name);
        }

        String get(String name) {
            return has(name) ? values.get(name).get(0) : "";
        }

        List<String> all(String name) {
            return has(name) ? values.get(name) : new ArrayList<String>();
        }
    }
}
