package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server, which can't be had here. It serves every ApiService call
 * under /admin/webservice/ on 127.0.0.1 from the seed file (users, events, agendas, delegates),
 * keeping sessions, bookmarks, profile changes and uploaded photos in memory and in a temporary
 * folder. Answers are {"status":"success"|"error","msg":...,"result":...}; a call whose token is
 * unknown answers error_number 100. It also stands in for the photos' file host: GET
 * /_upload/event/NAME and /_upload/delegate/NAME answer an uploaded photo or a seed image from the
 * files/ folder beside the seed file.
 *
 * Start: mvn -q test-compile exec:java -Dexec.args="PORT [SEED]"
 */
public class ApiStandIn {
    private static final Pattern PART_NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern UPLOAD_PATH = Pattern.compile("/_upload/(event|delegate)/([^/]+)");

    private final HttpServer server;
    private final JsonObject data;
    private final File seedFiles;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, Set<String>> bookmarks = new HashMap<>();
    /** Where uploaded photos are kept, each under the name that the profile's file_ext gives. */
    public final File uploadDir;

    public ApiStandIn(int port, File seed) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        seedFiles = new File(seed.getAbsoluteFile().getParentFile(), "files");
        uploadDir = Files.createTempDirectory("api-stand-in-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/admin/webservice/", this::handle);
        server.createContext("/_upload/", this::serveFile);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiStandIn standIn = new ApiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/api/seed.json"));
        System.out.println("API stand-in: run the app with -Dapi.base.url=" + standIn.baseUrl()
                + " -Dfiles.base.url=" + standIn.filesBaseUrl());
    }

    public String baseUrl() {
        return filesBaseUrl() + "admin/";
    }

    public String filesBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            answer = answer(exchange);
        } catch (RuntimeException e) {
            answer = error("Bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A seed image, or a photo uploaded as the profile's (delegate folder); 404 for any other name. */
    private void serveFile(HttpExchange exchange) throws IOException {
        Matcher path = UPLOAD_PATH.matcher(exchange.getRequestURI().getPath());
        File file = null;
        if (path.matches()) {
            file = new File(seedFiles, path.group(1) + "/" + path.group(2));
            if (!file.isFile() && path.group(1).equals("delegate")) {
                file = new File(uploadDir, path.group(2));
            }
        }
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private JsonObject answer(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/admin/webservice/".length());
        Headers headers = exchange.getRequestHeaders();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> form = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String type = String.valueOf(headers.getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, fileNames, files);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), form);
        }

        if (call.equals("login")) {
            return login(headers.getFirst("username"), headers.getFirst("password"));
        }
        if (call.equals("resetpassword")) {
            JsonObject user = find("users", "username", form.get("username"));
            return user == null ? error("No account with that username")
                    : success("A new password has been sent to " + user.get("email").getAsString(), null);
        }
        String token = headers.getFirst("token");
        JsonObject user = token == null ? null : sessions.get(token);
        if (user == null) {
            JsonObject expired = error("Your session has expired, please sign in again");
            expired.addProperty("error_number", 100);
            return expired;
        }
        Set<String> marks = bookmarks.computeIfAbsent(user.get("user_id").getAsString(), k -> new HashSet<>());
        switch (call) {
            case "logout":
                sessions.remove(token);
                return success("Signed out", null);
            case "getprofile":
                return success(null, profile(user));
            case "updateprofile":
                for (String field : new String[]{"first_name", "last_name", "mobile"}) {
                    if (form.containsKey(field)) {
                        user.addProperty(field, form.get(field));
                    }
                }
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    String stored = "user" + user.get("user_id").getAsString() + "_" + new File(fileNames.get(file.getKey())).getName();
                    Files.write(new File(uploadDir, stored).toPath(), file.getValue());
                    user.addProperty("file_ext", stored);
                }
                return success("Profile updated", profile(user));
            case "getevents":
                return success(null, page(data.getAsJsonArray("events"), form));
            case "getevent":
                JsonObject event = find("events", "event_id", form.get("event_id"));
                return event == null ? error("No such event") : success(null, event);
            case "getagendas":
                return success(null, page(items("agendas", form.get("event_id"), null, marks, "1:", "agenda_id"), form));
            case "getdelegates":
            case "searchdelegate":
                return success(null, page(items("delegates", form.get("event_id"), form.get("search"), marks, "0:", "delegate_id"), form));
            case "setbookmark":
                String kind = form.get("type");
                boolean agenda = kind.equals("1");
                if (!agenda && !kind.equals("0") || find(agenda ? "agendas" : "delegates", agenda ? "agenda_id" : "delegate_id", form.get("id")) == null) {
                    return error("No such item to bookmark");
                }
                String mark = kind + ":" + form.get("id");
                boolean added = marks.add(mark);
                if (!added) {
                    marks.remove(mark);
                }
                JsonObject state = new JsonObject();
                state.addProperty("isbookmark", added ? 1 : 0);
                return success(added ? "Bookmark added" : "Bookmark removed", state);
            default:
                return error("Unknown call " + call);
        }
    }

    private JsonObject login(String username, String password) {
        JsonObject user = find("users", "username", username);
        if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
            return error("Wrong username or password");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        JsonObject profile = profile(user);
        profile.addProperty("token", token);
        return success("Signed in", profile);
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject profile = new JsonObject();
        for (String field : new String[]{"first_name", "last_name", "email", "mobile", "file_ext"}) {
            profile.add(field, user.get(field));
        }
        return profile;
    }

    /**
     * The agendas or delegates of one event, each with the caller's isbookmark; delegates also
     * with events_count, and filtered by the search terms when there are some.
     */
    private JsonArray items(String list, String eventId, String search, Set<String> marks, String markPrefix, String idField) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            JsonArray eventIds = item.getAsJsonArray("event_ids");
            boolean inEvent = eventIds == null ? item.get("event_id").getAsString().equals(eventId)
                    : eventIds.contains(new JsonPrimitive(eventId));
            if (!inEvent || search != null && !matches(item, search.toLowerCase())) {
                continue;
            }
            if (eventIds != null) {
                item.addProperty("events_count", eventIds.size());
            }
            item.addProperty("isbookmark", marks.contains(markPrefix + item.get(idField).getAsString()) ? 1 : 0);
            result.add(item);
        }
        return result;
    }

    private static boolean matches(JsonObject delegate, String terms) {
        for (String field : new String[]{"first_name", "last_name", "company_name", "job_title"}) {
            if (delegate.get(field).getAsString().toLowerCase().contains(terms)) {
                return true;
            }
        }
        return false;
    }

    /** One page of a list; page counts from 1, perpage items a page. */
    private static JsonArray page(JsonArray all, Map<String, String> form) {
        int page = Integer.parseInt(form.get("page"));
        int perPage = Integer.parseInt(form.get("perpage"));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < all.size() && i < page * perPage; i++) {
            result.add(all.get(i));
        }
        return result;
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject success(String msg, JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("msg", msg);
        answer.add("result", result);
        return answer;
    }

    private static JsonObject error(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("msg", msg);
        return answer;
    }

    private static void readForm(String body, Map<String, String> form) throws UnsupportedEncodingException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Splits a multipart/form-data body into its text fields and its files. */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> form,
                                      Map<String, String> fileNames, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String partHeaders = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = PART_NAME.matcher(partHeaders);
            Matcher fileName = PART_FILE.matcher(partHeaders);
            if (!name.find()) {
                continue;
            }
            if (fileName.find()) {
                fileNames.put(name.group(1), fileName.group(1));
                files.put(name.group(1), content);
            } else {
                form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }
}
