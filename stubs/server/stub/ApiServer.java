/*
 * Stand-in for the tutor API that the app talks to (R.string.host), which can't be had here: a
 * small HTTP server on loopback with every endpoint of pe.syrinix.apis that the app's jobs call.
 * Its store lives in memory, seeded from stubs/seed.json (payment dates are worked out from
 * today), and every call does its work on it: sign-in checks the password and hands out a token,
 * lists filter by user and date, adds, edits and deletes change the store, and uploaded photos are
 * kept and served back at the url_photo path the reply gives. Errors follow the app's convention:
 * 404 with {"error": "..."}. Start it alone with: mvn -q test-compile exec:java@stub-server
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    public static final int PORT = 18089;
    static final Path DIR = Paths.get("stubs");
    private static HttpServer server;
    private static JsonObject db;
    private static final Map<String, Integer> tokens = new HashMap<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in API on http://127.0.0.1:" + PORT + "/ (Ctrl+C stops it)");
    }

    /** Starts the server once; later calls keep it running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    /** Puts the store back to the seed, forgetting tokens and uploads. */
    public static synchronized void reset() throws IOException {
        db = new JsonParser().parse(new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens.clear();
        uploads.clear();
        LocalDate today = LocalDate.now();
        for (JsonObject c : table("collections")) {
            String date = today.minusMonths(c.remove("months_ago").getAsInt()) + " 10:00:00";
            JsonArray cycles = new JsonArray();
            for (int h = c.remove("hours").getAsInt(); h > 0; h--) {
                JsonObject cycle = new JsonObject();
                cycle.addProperty("date_reserved", date);
                cycles.add(cycle);
            }
            c.add("class_cycle", cycles);
        }
    }

    /** An error the app shows: 404 (or status) with {"error": message}. */
    static class ApiError extends Exception {
        final int status;

        ApiError(String message) {
            this(404, message);
        }

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** What a handler is given: the method, the path's groups, query and form values, multipart parts. */
    static class Call {
        String method;
        Matcher path;
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();

        String get(String name) {
            return params.get(name);
        }

        int integer(String name) throws ApiError {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                throw new ApiError("Falta el dato " + name);
            }
        }

        String required(String name, String message) throws ApiError {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(message);
            }
            return value;
        }

        int pathId() {
            return Integer.parseInt(path.group(1));
        }
    }

    interface Handler {
        Object answer(Call call) throws ApiError;
    }

    static class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.open = open;
            this.handler = handler;
        }
    }

    private static final List<Route> routes = new ArrayList<>();

    private static void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    private static void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    static {
        open("POST", "/api/login-tutor", ApiServer::login);
        open("POST", "/api/resetClave", ApiServer::resetPassword);
        open("POST", "/api/registerTutor", ApiServer::register);
        route("GET", "/api/collections/(\\d+)/(week|month|year|history)", ApiServer::collections);
        route("GET", "/api/courses", c -> wrap("course", courses()));
        route("POST", "/api/courses", ApiServer::addCourse);
        route("GET", "/api/schedules", c -> wrap("clase", classesOf(c.integer("id"))));
        route("POST", "/api/schedules", ApiServer::addClass);
        route("DELETE", "/api/schedules/delete", c -> wrap("clase", delete("classes", c)));
        route("GET", "/api/schedules/(\\d+)", ApiServer::schedule);
        open("POST", "/api/update-courses", ApiServer::updateClass);
        route("GET", "/api/messages/teacher", ApiServer::chats);
        route("POST", "/api/messages/addSms", ApiServer::addMessage);
        route("GET", "/api/psico/results", ApiServer::testResult);
        route("POST", "/api/psico/add", ApiServer::takeTest);
        route("GET", "/api/careers", c -> wrap("career", table("careers")));
        route("POST", "/api/careers", c -> wrap("career", addNamed("careers", "career_name", c, "La carrera")));
        route("GET", "/api/places", c -> wrap("place", table("places")));
        route("POST", "/api/places", c -> wrap("place", addNamed("places", "place_name", c, "El centro de estudios")));
        route("GET", "/api/educations", c -> wrap("education", entries("educations", c.integer("id"))));
        route("POST", "/api/educations/create", c -> wrap("education", saveEducation(c, null)));
        route("DELETE", "/api/educations/delete", c -> wrap("education", delete("educations", c)));
        route("POST", "/api/educations/(\\d+)", c -> wrap("education", saveEducation(c, owned("educations", c))));
        route("GET", "/api/experiences", c -> wrap("experience", entries("experiences", c.integer("id"))));
        route("POST", "/api/experiences", c -> wrap("experience", saveExperience(c, null)));
        route("DELETE", "/api/experiences/delete", c -> wrap("experience", delete("experiences", c)));
        route("PUT", "/api/experiences/(\\d+)", c -> wrap("experience", saveExperience(c, owned("experiences", c))));
        route("GET", "/api/banks", c -> wrap("bank", table("banks")));
        route("GET", "/api/info-banks/(\\d+)", ApiServer::bankAccount);
        route("POST", "/api/info-banks", c -> saveBankAccount(c, null));
        route("PUT", "/api/info-banks/(\\d+)", c -> saveBankAccount(c, find("info_banks", c.pathId())));
        route("GET", "/api/my/(\\d+)", c -> wrap("person", oneOf("persons", c.pathId())));
        route("POST", "/api/my-photo/(\\d+)", ApiServer::profilePhoto);
        route("PUT", "/api/update-my/(\\d+)", ApiServer::updateProfile);
        route("GET", "/api/verifyperson/(\\d+)", c -> check(c, "identity", null));
        route("POST", "/api/verify/(\\d+)", c -> check(c, "identity", upload(c)));
        route("GET", "/api/verifydocument/(\\d+)", c -> check(c, "documents", null));
        route("POST", "/api/verifydocument/(\\d+)", c -> check(c, "documents", upload(c)));
    }

    // ---- HTTP ----

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (ApiServer.class) {
                // As sent: "//uploads/x" would read as a host name followed by a path.
                String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("^/+", "/");
                byte[] file = path.startsWith("/uploads/") ? photo(path.substring(1)) : null;
                if (file != null) {
                    body = file;
                    type = "image/jpeg";
                } else {
                    body = new Gson().toJson(dispatch(exchange, path)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = new byte[0];
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            body = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object dispatch(HttpExchange exchange, String path) throws IOException, ApiError {
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !matcher.matches()) {
                continue;
            }
            Call call = new Call();
            call.method = route.method;
            call.path = matcher;
            parseQuery(exchange.getRequestURI().getRawQuery(), call.params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), call.parts);
            } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (!route.open && (auth == null || !tokens.containsKey(auth.replace("Bearer ", "")))) {
                throw new ApiError(401, "No autorizado");
            }
            return route.handler.answer(call);
        }
        throw new ApiError("No existe " + exchange.getRequestMethod() + " " + path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body into its parts' contents, by their form name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> into) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                into.put(name.group(1), content);
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- store ----

    static List<JsonObject> table(String name) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : db.getAsJsonArray(name)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    static JsonObject find(String table, int id) {
        for (JsonObject row : table(table)) {
            if (row.get("id").getAsInt() == id) {
                return row;
            }
        }
        return null;
    }

    /** The rows of table that belong to the user. */
    static List<JsonObject> ofUser(String table, int userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.get("user_id").getAsInt() == userId) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The user's row of a table that holds one per user, or null. */
    static JsonObject oneOf(String table, int userId) {
        List<JsonObject> rows = ofUser(table, userId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static JsonObject insert(String table, JsonObject row) {
        int id = 0;
        for (JsonObject existing : table(table)) {
            id = Math.max(id, existing.get("id").getAsInt());
        }
        row.addProperty("id", id + 1);
        db.getAsJsonArray(table).add(row);
        return row;
    }

    private static String name(String table, JsonElement id, String field) {
        JsonObject row = id == null || id.isJsonNull() ? null : find(table, id.getAsInt());
        return row == null ? null : row.get(field).getAsString();
    }

    private static JsonObject wrap(String key, Object value) {
        JsonObject reply = new JsonObject();
        reply.add(key, new Gson().toJsonTree(value));
        return reply;
    }

    /** The row of table with the path's id, when it belongs to the user_id of the call. */
    private static JsonObject owned(String table, Call call) throws ApiError {
        JsonObject row = find(table, call.pathId());
        if (row == null || row.get("user_id").getAsInt() != call.integer("user_id")) {
            throw new ApiError("El registro no existe");
        }
        return row;
    }

    /** Deletes the rows of table whose ids are in the comma-separated ids and that belong to user_id. */
    private static List<JsonObject> delete(String table, Call call) throws ApiError {
        List<String> ids = new ArrayList<>();
        for (String id : call.required("ids", "No seleccionó ningún registro").split(",")) {
            ids.add(id.trim());
        }
        int user = call.integer("user_id");
        List<JsonObject> deleted = new ArrayList<>();
        JsonArray kept = new JsonArray();
        for (JsonObject row : table(table)) {
            if (ids.contains(row.get("id").getAsString()) && row.get("user_id").getAsInt() == user) {
                deleted.add(row);
            } else {
                kept.add(row);
            }
        }
        if (deleted.isEmpty()) {
            throw new ApiError("No se encontraron los registros");
        }
        db.add(table, kept);
        return deleted;
    }

    // ---- accounts ----

    private static JsonObject userReply(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsInt());
        JsonObject shown = publicUser(user);
        shown.addProperty("token", token);
        JsonObject reply = new JsonObject();
        reply.add("user", shown);
        JsonObject person = oneOf("persons", user.get("id").getAsInt());
        if (person != null) {
            reply.add("person", person);
        }
        return reply;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject shown = user.deepCopy();
        shown.remove("password");
        return shown;
    }

    private static JsonObject userByEmail(String email) {
        for (JsonObject user : table("users")) {
            if (user.get("email").getAsString().equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject user(int id) throws ApiError {
        JsonObject user = find("users", id);
        if (user == null) {
            throw new ApiError("El usuario no existe");
        }
        return user;
    }

    static Object login(Call call) throws ApiError {
        String email = call.required("email", "Ingrese su correo");
        String password = call.required("password", "Ingrese su contraseña");
        JsonObject user = userByEmail(email);
        if (user == null || !user.get("password").getAsString().equals(password)) {
            throw new ApiError("Correo o contraseña incorrectos");
        }
        if (!"Tutor".equals(user.get("profile").getAsString())) {
            throw new ApiError("La cuenta no es de un tutor");
        }
        return userReply(user);
    }

    static Object resetPassword(Call call) throws ApiError {
        String email = call.required("email", "Ingrese su correo");
        if (userByEmail(email) == null) {
            throw new ApiError("El correo " + email + " no está registrado");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Le enviamos a " + email + " un enlace para cambiar su contraseña");
        return reply;
    }

    static Object register(Call call) throws ApiError {
        String first = call.required("first_name", "Ingrese sus nombres");
        String last = call.required("last_name", "Ingrese sus apellidos");
        String email = call.required("email", "Ingrese su correo");
        String password = call.required("password", "Ingrese una contraseña");
        if (password.length() < 6) {
            throw new ApiError("La contraseña debe tener al menos 6 caracteres");
        }
        if (!password.equals(call.get("password_confirmation"))) {
            throw new ApiError("Las contraseñas no coinciden");
        }
        if (userByEmail(email) != null) {
            throw new ApiError("El correo " + email + " ya está registrado");
        }
        JsonObject user = new JsonObject();
        user.addProperty("full_name", first + " " + last);
        user.addProperty("email", email.trim());
        user.addProperty("password", password);
        user.addProperty("profile", "Tutor");
        user.addProperty("facebook_id", call.get("facebook_id"));
        user.addProperty("allowed_class", false);
        user.addProperty("active", true);
        for (String flag : new String[]{"identity", "documents", "psicologico"}) {
            user.addProperty(flag, 0);
        }
        user.addProperty("tyc", 1);
        insert("users", user);
        JsonObject person = new JsonObject();
        person.addProperty("first_name", first);
        person.addProperty("last_name", last);
        person.addProperty("phone", call.get("phone"));
        person.addProperty("user_address", call.get("user_address"));
        person.addProperty("ubigeo_id", call.get("city_id"));
        person.addProperty("user_id", user.get("id").getAsString());
        person.addProperty("active", true);
        insert("persons", person);
        return userReply(user);
    }

    // ---- profile and checks ----

    private static JsonObject existingPerson(Call call) throws ApiError {
        JsonObject person = oneOf("persons", call.pathId());
        if (person == null) {
            throw new ApiError("El usuario no tiene perfil");
        }
        return person;
    }

    static Object updateProfile(Call call) throws ApiError {
        JsonObject person = existingPerson(call);
        for (String field : new String[]{"first_name", "last_name", "document", "phone", "user_address", "birthday", "specialties", "gender"}) {
            if (call.get(field) != null) {
                person.addProperty(field, call.get(field));
            }
        }
        JsonObject user = user(call.pathId());
        user.addProperty("full_name", person.get("first_name").getAsString() + " " + person.get("last_name").getAsString());
        if (call.get("email") != null && !call.get("email").trim().isEmpty()) {
            user.addProperty("email", call.get("email").trim());
        }
        return wrap("person", person);
    }

    /** Keeps the call's uploaded photo and gives the path it is served at. */
    private static String upload(Call call) throws ApiError {
        if (call.parts.isEmpty()) {
            throw new ApiError("No envió la foto");
        }
        String path = "uploads/" + UUID.randomUUID() + ".jpg";
        uploads.put(path, call.parts.values().iterator().next());
        return path;
    }

    private static byte[] photo(String path) throws IOException {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        Path file = DIR.resolve(path).normalize();
        return file.startsWith(DIR.resolve("uploads")) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    static Object profilePhoto(Call call) throws ApiError {
        JsonObject person = existingPerson(call);
        person.addProperty("url_photo", upload(call));
        return wrap("person", person);
    }

    /** The DNI check (flag identity) or the title document (flag documents); a photo completes it. */
    static Object check(Call call, String flag, String photo) throws ApiError {
        JsonObject user = user(call.pathId());
        if (photo != null) {
            user.addProperty(flag, 1);
        }
        boolean done = user.get(flag).getAsInt() == 1;
        String what = flag.equals("identity") ? "su DNI" : "su título";
        JsonObject reply = new JsonObject();
        reply.addProperty("state", done ? 1 : 0);
        reply.addProperty("message", done ? "Recibimos la foto de " + what : "Falta la foto de " + what);
        return reply;
    }

    // ---- payments ----

    static Object collections(Call call) throws ApiError {
        user(call.pathId());
        LocalDate today = LocalDate.now();
        String period = call.path.group(2);
        LocalDate from;
        LocalDate to;
        if (period.equals("week")) {
            from = today.with(DayOfWeek.MONDAY);
            to = from.plusDays(6);
        } else {
            int year = period.equals("history") ? call.integer("year") : today.getYear();
            int month = period.equals("month") ? today.getMonthValue() : call.integer("month");
            if (month < 1 || month > 12) {
                throw new ApiError("Mes no válido");
            }
            from = LocalDate.of(year, month, 1);
            to = from.plusMonths(1).minusDays(1);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : table("collections")) {
            LocalDate date = LocalDate.parse(c.getAsJsonArray("class_cycle").get(0).getAsJsonObject()
                    .get("date_reserved").getAsString().substring(0, 10));
            JsonObject clase = find("classes", c.get("class_id").getAsInt());
            if (clase != null && clase.get("user_id").getAsInt() == call.pathId() && !date.isBefore(from) && !date.isAfter(to)) {
                JsonObject shown = c.deepCopy();
                shown.add("clase", classJson(clase));
                found.add(shown);
            }
        }
        return wrap("collections", found);
    }

    // ---- courses and classes ----

    private static JsonObject courseJson(JsonObject course) {
        JsonObject shown = course.deepCopy();
        shown.addProperty("category_name", name("categories", course.get("category_id"), "name"));
        return shown;
    }

    static List<JsonObject> courses() {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject course : table("courses")) {
            shown.add(courseJson(course));
        }
        return shown;
    }

    static Object addCourse(Call call) throws ApiError {
        String name = call.required("course_name", "Ingrese el nombre del curso");
        JsonObject category = find("categories", call.integer("category_id"));
        JsonObject parent = find("courses", call.integer("course_id"));
        if (category == null && parent == null) {
            throw new ApiError("Seleccione una categoría");
        }
        JsonObject course = new JsonObject();
        course.addProperty("course_name", name);
        course.add("category_id", category != null ? category.get("id") : parent.get("category_id"));
        return wrap("course", courseJson(insert("courses", course)));
    }

    private static JsonObject classJson(JsonObject clase) {
        JsonObject shown = clase.deepCopy();
        shown.add("course", courseJson(find("courses", clase.get("course_id").getAsInt())));
        return shown;
    }

    static List<JsonObject> classesOf(int userId) {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject clase : ofUser("classes", userId)) {
            shown.add(classJson(clase));
        }
        return shown;
    }

    /**
     * Reads the app's "day,from,to|" list, whose day codes run from 1 (Sunday) to 7 (Saturday),
     * into time ranges whose day_id runs from 1 (Monday) to 7 (Sunday).
     */
    static JsonArray horaries(String days) throws ApiError {
        JsonArray horaries = new JsonArray();
        for (String entry : days.split("\\|")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            String[] values = entry.split(",");
            if (values.length != 3 || !values[0].matches("[1-7]") || values[1].compareTo(values[2]) >= 0) {
                throw new ApiError("Horario no válido: " + entry);
            }
            int code = Integer.parseInt(values[0]);
            JsonObject range = new JsonObject();
            range.addProperty("day_id", code == 1 ? 7 : code - 1);
            range.addProperty("start", values[1]);
            range.addProperty("end", values[2]);
            horaries.add(range);
        }
        return horaries;
    }

    private static String amount(Call call) throws ApiError {
        String value = call.required("course_value", "Ingrese el monto");
        if (!value.matches("\\d+(\\.\\d+)?") || Double.parseDouble(value) < 20) {
            throw new ApiError("El monto debe ser mayor a S/20 soles");
        }
        return value;
    }

    static Object addClass(Call call) throws ApiError {
        if (find("courses", call.integer("course_id")) == null) {
            throw new ApiError("El curso no existe");
        }
        JsonObject clase = new JsonObject();
        clase.addProperty("course_id", call.integer("course_id"));
        clase.addProperty("course_value", amount(call));
        clase.addProperty("user_id", call.integer("user_id"));
        clase.addProperty("coin", call.integer("coin_id") == 1 ? "PEN" : "USD");
        clase.addProperty("type", call.required("type_class", "Seleccione el tipo de clase"));
        clase.addProperty("active", call.integer("active") == 1);
        clase.add("horaries", horaries(call.get("course_day") == null ? "" : call.get("course_day")));
        return wrap("clase", classJson(insert("classes", clase)));
    }

    private static JsonObject existingClass(int id) throws ApiError {
        JsonObject clase = find("classes", id);
        if (clase == null) {
            throw new ApiError("La clase no existe");
        }
        return clase;
    }

    static Object schedule(Call call) throws ApiError {
        JsonObject clase = existingClass(call.pathId());
        JsonObject shown = new JsonObject();
        shown.add("course_value", clase.get("course_value"));
        shown.add("schedule", clase.get("horaries"));
        return wrap("clase", shown);
    }

    static Object updateClass(Call call) throws ApiError {
        JsonObject clase = existingClass(call.integer("id"));
        clase.addProperty("course_value", amount(call));
        if (call.get("course_day") != null && !call.get("course_day").isEmpty()) {
            clase.add("horaries", horaries(call.get("course_day")));
        }
        return wrap("course", courseJson(find("courses", clase.get("course_id").getAsInt())));
    }

    // ---- messages ----

    static Object chats(Call call) throws ApiError {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject chat : table("chats")) {
            if (chat.get("tutor_id").getAsInt() == call.integer("user_id")) {
                JsonObject copy = chat.deepCopy();
                copy.add("user", publicUser(user(chat.get("student_id").getAsInt())));
                shown.add(copy);
            }
        }
        return wrap("chats", shown);
    }

    static Object addMessage(Call call) throws ApiError {
        int tutor = call.integer("user_id");
        int student = call.integer("student_id");
        String text = call.required("message", "Escriba un mensaje");
        user(student);
        JsonObject chat = null;
        for (JsonObject existing : table("chats")) {
            if (existing.get("tutor_id").getAsInt() == tutor && existing.get("student_id").getAsInt() == student) {
                chat = existing;
            }
        }
        if (chat == null) {
            chat = new JsonObject();
            chat.addProperty("tutor_id", tutor);
            chat.addProperty("student_id", student);
            chat.add("messages", new JsonArray());
            insert("chats", chat);
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", chat.getAsJsonArray("messages").size() + 1);
        message.addProperty("user_id", tutor);
        message.addProperty("message", text);
        chat.getAsJsonArray("messages").add(message);
        return wrap("message", message);
    }

    // ---- psychological test ----

    static Object testResult(Call call) throws ApiError {
        JsonObject test = oneOf("tests", call.integer("user_id"));
        if (test == null) {
            test = new JsonObject();
            test.addProperty("status", 3);
            test.addProperty("message", "Responda las 22 preguntas del test");
        }
        return wrap("test", test);
    }

    /**
     * Answer k comes as 2k-1 for SI or 2k for NO. Fifteen or more SI make the tutor fit (status
     * 1), fewer not (status 2).
     */
    static Object takeTest(Call call) throws ApiError {
        int userId = call.integer("user_id");
        if (oneOf("tests", userId) != null) {
            throw new ApiError("Ya realizó el test psicológico");
        }
        int yes = 0;
        for (int k = 1; k <= 22; k++) {
            int answer = call.integer("param" + k);
            if (answer != 2 * k - 1 && answer != 2 * k) {
                throw new ApiError("Respuesta no válida en la pregunta " + k);
            }
            yes += answer == 2 * k - 1 ? 1 : 0;
        }
        JsonObject test = new JsonObject();
        test.addProperty("user_id", userId);
        test.addProperty("status", yes >= 15 ? 1 : 2);
        test.addProperty("message", yes >= 15 ? "Resultado: APTO (" + yes + " de 22)" : "Resultado: NO APTO (" + yes + " de 22)");
        insert("tests", test);
        user(userId).addProperty("psicologico", 1);
        return wrap("test", test);
    }

    // ---- careers, places, education and experience ----

    static JsonObject addNamed(String table, String field, Call call, String what) throws ApiError {
        String name = call.required(field, "Ingrese el nombre");
        for (JsonObject row : table(table)) {
            if (row.get(field).getAsString().equalsIgnoreCase(name.trim())) {
                throw new ApiError(what + " " + name + " ya existe");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty(field, name.trim());
        return insert(table, row);
    }

    private static JsonObject entryJson(JsonObject entry) {
        JsonObject shown = entry.deepCopy();
        shown.addProperty("career", name("careers", entry.get("career_id"), "career_name"));
        shown.addProperty("place", name("places", entry.get("place_id"), "place_name"));
        if (entry.has("country_id")) {
            shown.addProperty("country", name("countries", entry.get("country_id"), "name"));
        }
        return shown;
    }

    static List<JsonObject> entries(String table, int userId) {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject entry : ofUser(table, userId)) {
            shown.add(entryJson(entry));
        }
        return shown;
    }

    /** Takes career, place and dates into entry, checking the career and the place exist. */
    private static void fillEntry(JsonObject entry, Call call) throws ApiError {
        if (find("careers", call.integer("career_id")) == null) {
            throw new ApiError("Seleccione una carrera");
        }
        if (find("places", call.integer("place_id")) == null) {
            throw new ApiError("Seleccione un centro de estudios");
        }
        entry.addProperty("career_id", call.integer("career_id"));
        entry.addProperty("place_id", call.integer("place_id"));
        entry.addProperty("start", call.required("start", "Ingrese la fecha de inicio"));
        entry.addProperty("end", call.get("end") == null || call.get("end").isEmpty() ? null : call.get("end"));
        entry.addProperty("user_id", call.integer("user_id"));
    }

    static JsonObject saveEducation(Call call, JsonObject education) throws ApiError {
        JsonObject entry = education == null ? new JsonObject() : education;
        fillEntry(entry, call);
        if (find("countries", call.integer("country_id")) == null) {
            throw new ApiError("Seleccione un país");
        }
        // The app's fixed lists: levels and states 1 to 3 (0 is each spinner's prompt).
        if (call.integer("type_education_id") < 1 || call.integer("type_education_id") > 3) {
            throw new ApiError("Seleccione el nivel educativo");
        }
        if (call.integer("state_education_id") < 1 || call.integer("state_education_id") > 3) {
            throw new ApiError("Seleccione el estado de la educación");
        }
        entry.addProperty("type_education_id", call.integer("type_education_id"));
        entry.addProperty("state_education_id", call.integer("state_education_id"));
        entry.addProperty("country_id", call.integer("country_id"));
        entry.addProperty("cycle", call.required("cycle", "Ingrese el ciclo"));
        if (!call.parts.isEmpty()) {
            entry.addProperty("url_photo", upload(call));
        } else if (call.get("url_photo") != null) {
            entry.addProperty("url_photo", call.get("url_photo"));
        }
        return entryJson(education == null ? insert("educations", entry) : entry);
    }

    static JsonObject saveExperience(Call call, JsonObject experience) throws ApiError {
        JsonObject entry = experience == null ? new JsonObject() : experience;
        fillEntry(entry, call);
        return entryJson(experience == null ? insert("experiences", entry) : entry);
    }

    // ---- bank account ----

    static Object bankAccount(Call call) throws ApiError {
        JsonObject account = oneOf("info_banks", call.pathId());
        if (account == null) {
            throw new ApiError("No tiene una cuenta bancaria registrada");
        }
        return wrap("information_bank", account);
    }

    static Object saveBankAccount(Call call, JsonObject account) throws ApiError {
        if (account == null && call.method.equals("PUT")) {
            throw new ApiError("La cuenta no existe");
        }
        if (account == null && oneOf("info_banks", call.integer("user_id")) != null) {
            throw new ApiError("Ya tiene una cuenta bancaria registrada");
        }
        if (find("banks", call.integer("bank_id")) == null) {
            throw new ApiError("Seleccione un banco");
        }
        String number = call.required("number_bank", "Ingrese el número de cuenta");
        String cci = call.required("cci_bank", "Ingrese el CCI");
        if (!number.matches("\\d{10,20}") || !cci.matches("\\d{20}")) {
            throw new ApiError("El número de cuenta o el CCI no son válidos");
        }
        JsonObject row = account == null ? new JsonObject() : account;
        row.addProperty("number_bank", number);
        row.addProperty("cci_bank", cci);
        row.addProperty("bank_id", call.integer("bank_id"));
        row.addProperty("user_id", call.integer("user_id"));
        row.addProperty("active", call.integer("active"));
        return wrap("information_bank", account == null ? insert("info_banks", row) : row);
    }
}
