// Stands for the app's remote backend (JSON API, image hosts, PVR recording service), written from the app's own requests.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubserver.Guide.Ev;

/**
 * In-process replacement of the backend: {@code start(port)} serves the data of stubs/data (or the
 * directory in system property {@code stubs.data}) until {@code stop()}; every start reloads the data file.
 * It listens on the address that the hosts setting gives tvguide.example (127.0.0.1 in stubs/hosts): plain HTTP
 * on that port for the images, and HTTPS, for all, on port 443 (or system property {@code stubs.httpsPort}) with the certificate in
 * stubs/data/backend.p12, which the tests' JVM trusts (javax.net.ssl.trustStore, set in the pom).
 */
public class BackendServer {

    static final String API_PATH = "/common/project/resources/executeFunction.php";
    private static final Set<String> PUBLIC = Set.of("login", "loginFacebook", "logout", "checkResgisterStep1",
            "createUser", "getAllCountries", "obtainPlatformsByCountry", "obtainHighlightedEvents",
            "obtainAllChannels", "searchEvents");
    private static final Pattern SESSION = Pattern.compile("PHPSESSID=([^;\\s]+)");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** An answer with success false and a ServerError message. */
    static final class Failure extends RuntimeException {
        final String code;
        final String relatedId;

        Failure(String code, String text, String relatedId) {
            super(text);
            this.code = code;
            this.relatedId = relatedId;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final Guide guide;
    private final Map<String, ObjectNode> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] placeholder;
    private final HttpServer server;
    private final HttpsServer secureServer;

    private BackendServer(int port, Path dir) throws IOException {
        data = mapper.readTree(dir.resolve("backend.json").toFile());
        placeholder = Files.readAllBytes(dir.resolve("placeholder.png"));
        for (JsonNode u : data.get("users"))
            users.put(u.get("email").asText(), (ObjectNode) u);
        guide = new Guide(mapper, data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("tvguide.example"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("tvguide.example"),
                Integer.getInteger("stubs.httpsPort", 443)), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls(dir.resolve("backend.p12"))));
        secureServer.createContext("/", this::handle);
        secureServer.start();
    }

    private static SSLContext tls(Path keyStore) throws IOException {
        try (FileInputStream in = new FileInputStream(keyStore.toFile())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "backend".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "backend".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, Paths.get(System.getProperty("stubs.data", "stubs/data")));
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
    }

    /** The stored account (with password, favorites and channels), or null. */
    public synchronized JsonNode user(String email) {
        ObjectNode u = users.get(email);
        return u == null ? null : u.deepCopy();
    }

    /** The recordings made through the PVR service. */
    public synchronized JsonNode recordings() {
        return data.get("recordings").deepCopy();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Backend listening on 127.0.0.1:" + port + " and, with HTTPS, on port 443");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            byte[] body;
            String type;
            if (!(ex instanceof HttpsExchange) && (path.equals(API_PATH) || path.equals("/index.php"))) {
                // Accounts and passwords are taken over HTTPS only; plain HTTP serves the images.
                ex.sendResponseHeaders(403, -1);
                return;
            }
            if (path.equals(API_PATH)) {
                body = mapper.writeValueAsBytes(api(q, ex));
                type = "application/json; charset=utf-8";
            } else if (path.equals("/index.php")) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                body = pvr(q).getBytes(StandardCharsets.UTF_8);
                type = "text/xml; charset=utf-8";
            } else {
                body = placeholder;
                type = "image/png";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty())
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- JSON API

    private ObjectNode api(Map<String, String> q, HttpExchange ex) {
        String fn = q.getOrDefault("functionName", "");
        ObjectNode reply = mapper.createObjectNode();
        try {
            Matcher m = SESSION.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            String sid = m.find() ? m.group(1) : null;
            ObjectNode u = sid == null || !sessions.containsKey(sid) ? null : users.get(sessions.get(sid));
            if (u == null && !PUBLIC.contains(fn))
                throw new Failure("0007", "La sesión ha caducado", q.getOrDefault("program", ""));
            JsonNode msg = call(fn, q, u, sid, ex);
            reply.put("success", true).set("message", msg);
        } catch (Failure f) {
            reply.put("success", false).putObject("message")
                    .put("code", f.code).put("text", f.getMessage()).put("relatedId", f.relatedId);
        } catch (RuntimeException e) {
            reply.put("success", false).putObject("message")
                    .put("code", "0004").put("text", "Petición no válida").put("relatedId", "");
        }
        return reply;
    }

    private JsonNode call(String fn, Map<String, String> q, ObjectNode u, String sid, HttpExchange ex) {
        ZoneOffset off = guide.offset(q.get("UTCoffset"));
        Set<String> favs = favorites(u);
        String category = q.getOrDefault("category", Guide.NOFILTER);
        String genre = q.getOrDefault("genre", Guide.NOFILTER);
        ObjectNode msg = mapper.createObjectNode();
        switch (fn) {
            case "login": {
                ObjectNode found = users.get(q.get("email"));
                if (found == null || found.path("password").asText().isEmpty()
                        || !found.path("password").asText().equals(q.get("password")))
                    throw new Failure("0001", "Usuario o contraseña incorrectos", "");
                return startSession(ex, found, msg);
            }
            case "loginFacebook": {
                JsonNode fb = null;
                for (JsonNode a : data.get("facebookAccounts"))
                    if (a.get("token").asText().equals(q.get("token")))
                        fb = a.get("fbData");
                if (fb == null)
                    throw new Failure("0001", "No se ha podido validar la cuenta de Facebook", "");
                for (ObjectNode known : users.values())
                    if (known.path("idFacebook").asText().equals(fb.get("idFacebook").asText()))
                        return startSession(ex, known, msg.put("isNew", false));
                msg.put("isNew", true).set("fbData", fb);
                return msg;
            }
            case "logout":
                sessions.remove(sid);
                return msg;
            case "checkResgisterStep1":
                checkNewAccount(q.get("email"), q.get("password"));
                return msg;
            case "createUser":
                return startSession(ex, createUser(q), msg);
            case "getUserData":
                msg.set("user", userJson(u));
                return msg;
            case "setLastLegalAccepted":
                u.put("lastLegalAccepted", data.get("legalVersion").asText());
                break;
            case "updateUserName":
                u.put("name", required(q, "name")).put("lastName", required(q, "lastName"));
                break;
            case "updateUserPassword":
                if (!required(q, "password").equals(q.get("password2")))
                    throw new Failure("0003", "Las contraseñas no coinciden", "");
                u.put("password", q.get("password"));
                break;
            case "updateLocation":
                u.put("countryId", country(q.get("country")).get("id").asText()).put("postalCode", required(q, "postalCode"))
                        .put("adm2", "").put("adm3", "").put("city", "");
                break;
            case "updatePlatforms":
                u.put("platforms", q.getOrDefault("platforms", "")).put("VODplatforms", q.getOrDefault("VODplatforms", ""));
                break;
            case "updateChannels": {
                ArrayNode chosen = mapper.createArrayNode();
                for (String id : q.getOrDefault("channels", "").split(","))
                    if (guide.channel(id.trim()) != null)
                        chosen.add(Integer.parseInt(id.trim()));
                u.set("channels", chosen);
                break;
            }
            case "updateProfileNickName":
                ((ObjectNode) u.get("profile")).put("nickname", q.getOrDefault("nickName", ""));
                break;
            case "updateMobilePhone":
                u.put("mobilePhone", q.getOrDefault("mobilePhone", ""));
                break;
            case "updateProfileGender":
                ((ObjectNode) u.get("profile")).put("gender", oneOf(q.get("gender")));
                break;
            case "updateProfileBirthdate":
                ((ObjectNode) u.get("profile")).put("birthdate", LocalDate.parse(q.get("birthday")).toString());
                break;
            case "updateProfileViewers": {
                ArrayNode viewers = ((ObjectNode) u.get("profile")).putArray("viewers");
                for (String v : q.getOrDefault("viewers", "").split(","))
                    if (!v.isEmpty())
                        viewers.addObject().put("gender", oneOf(v.split("_")[0]))
                                .put("birthdate", LocalDate.parse(v.split("_")[1]).toString());
                break;
            }
            case "saveAlerts":
                u.put("alertFavorites", oneOf(q.get("alertFavorites"))).put("emailFavorites", oneOf(q.get("emailFavorites")));
                break;
            case "saveNews":
                u.put("newsletter", oneOf(q.get("newsletter"))).put("newsPlatform", oneOf(q.get("newsPlatform")));
                break;
            case "addFavoriteProgram":
            case "deleteFavoriteProgram": {
                String program = q.getOrDefault("program", "");
                if (!guide.hasProgram(program))
                    throw new Failure("0005", "El programa no existe", program);
                ArrayNode list = (ArrayNode) u.get("favorites");
                for (int i = list.size() - 1; i >= 0; i--)
                    if (list.get(i).asText().equals(program))
                        list.remove(i);
                if (fn.equals("addFavoriteProgram"))
                    list.add(program);
                return msg;
            }
            case "getAllCountries": {
                ArrayNode countries = msg.putArray("countries");
                for (JsonNode c : data.get("countries"))
                    countries.addObject().put("id", c.get("id").asInt()).put("name", c.get("name").asText());
                return msg;
            }
            case "obtainPlatformsByCountry": {
                JsonNode c = country(q.get("country"));
                msg.set("platforms", c.get("platforms"));
                msg.set("VODplatforms", c.get("VODplatforms"));
                return msg;
            }
            case "obtainAllChannels":
                return channels(msg, data.get("channels"));
            case "obtainUserChannels":
                return channels(msg, userChannels(u));
            case "obtainAllGenres":
                msg.set("genres", data.get("genres"));
                return msg;
            case "obtainHighlightedEvents":
                return events(msg, Guide.nextOfEachProgram(guide.select(e -> e.program.path("highlighted").asBoolean()
                        && e.end.isAfter(Instant.now()))), off, favs);
            case "obtainChannelNextEvents": {
                Instant until = Instant.now().plus(Duration.ofDays(1));
                String channel = q.getOrDefault("channel", "");
                return events(msg, guide.upcoming().stream().filter(e -> e.channel.get("id").asText().equals(channel)
                        && e.start.isBefore(until)).collect(Collectors.toList()), off, favs);
            }
            case "searchEvents": {
                String day = q.get("day");
                List<Ev> base = day.equals("*") ? guide.upcoming() : guide.onDay(day, off);
                String text = q.getOrDefault("searchString", "");
                base.removeIf(e -> !Guide.textMatches(e, text));
                return guide.list(base, category, genre, off, favs);
            }
            case "obtainCategorizedEvents":
                return guide.list(guide.upcoming(), category, genre, off, favs);
            case "obtainFavoriteEvents":
                return guide.list(guide.select(e -> favs.contains(e.program.get("id").asText())
                        && e.end.isAfter(Instant.now())), category, genre, off, favs);
            case "obtainRecommendedEvents":
                return guide.list(Guide.byRating(guide.upcoming(), "ratingArtistic"), category, genre, off, favs);
            case "obtainTopRatedEvents":
                return guide.list(Guide.byRating(guide.upcoming(), "rating"), category, genre, off, favs);
            case "nowAndNext": {
                ArrayNode rows = mapper.createArrayNode();
                List<Ev> upcoming = guide.upcoming();
                for (JsonNode c : guideChannels(u)) {
                    List<Ev> next = new ArrayList<>();
                    for (Ev e : upcoming)
                        if (e.channel == c && next.size() < 3)
                            next.add(e);
                    ObjectNode row = rows.addObject().put("channel", c.get("id").asText())
                            .put("channelName", c.get("name").asText()).put("logo", c.get("logo").asText());
                    row.set("now", guide.guideItem(next.get(0), off, favs));
                    row.set("next", guide.guideItem(next.get(1), off, favs));
                    row.set("nextNext", guide.guideItem(next.get(2), off, favs));
                }
                return rows;
            }
            case "obtainEvents": {
                // The app always asks for the unfiltered grid; its filter panel opens searchEvents for the
                // day, which covers every channel, so the counts do too.
                List<Ev> day = guide.onDay(q.get("day"), off);
                ArrayNode rows = msg.putArray("channelEvents");
                for (JsonNode c : guideChannels(u)) {
                    ArrayNode items = rows.addObject().put("channel", c.get("id").asText())
                            .put("channelLogo", c.get("logo").asText()).putArray("events");
                    for (Ev e : day)
                        if (e.channel == c)
                            items.add(guide.guideItem(e, off, favs));
                }
                msg.set("filters", guide.filters(day, Guide.NOFILTER));
                return msg;
            }
            case "getEvent": {
                Ev e = guide.event(Integer.parseInt(q.getOrDefault("event", "")));
                if (e == null)
                    throw new Failure("0005", "El evento no existe", "");
                return guide.ficha(e, off, favs);
            }
            case "getLiveEventByChannel": {
                Instant now = Instant.now();
                for (Ev e : guide.events())
                    if (e.channel.get("id").asText().equals(q.get("channel")) && !e.start.isAfter(now) && e.end.isAfter(now))
                        return guide.ficha(e, off, favs);
                throw new Failure("0005", "No hay emisión en este canal", "");
            }
            default:
                throw new Failure("0004", "Función desconocida", "");
        }
        msg.set("user", userJson(u));
        return msg;
    }

    private JsonNode startSession(HttpExchange ex, ObjectNode u, ObjectNode msg) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sid = new StringBuilder();
        for (byte b : bytes)
            sid.append(String.format("%02x", b));
        sessions.put(sid.toString(), u.get("email").asText());
        ex.getResponseHeaders().set("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
        msg.set("user", userJson(u));
        msg.putObject("info").put("lastLegal", data.get("legalVersion").asText());
        return msg;
    }

    private ObjectNode userJson(ObjectNode u) {
        ObjectNode o = u.deepCopy();
        o.remove(List.of("password", "favorites", "channels"));
        return o;
    }

    private ObjectNode createUser(Map<String, String> q) {
        String fbid = clean(q.get("fbid"));
        String image = clean(q.get("imageFacebook"));
        String password = clean(q.get("password"));
        if (fbid.isEmpty())
            checkNewAccount(q.get("email"), password);
        else if (users.containsKey(q.get("email")))
            throw new Failure("0002", "Ya existe una cuenta con ese e-mail", "");
        ObjectNode u = mapper.createObjectNode();
        u.put("email", required(q, "email")).put("password", password)
                .put("name", required(q, "name")).put("lastName", q.getOrDefault("lastName", ""))
                .put("smallImage", image.isEmpty() ? data.get("defaultUserImage").asText() : image)
                .put("idFacebook", fbid).put("imageFacebook", image)
                .put("countryId", country(q.get("country")).get("id").asText()).put("postalCode", q.getOrDefault("postalCode", ""))
                .put("adm2", "").put("adm3", "").put("city", "").put("mobilePhone", "")
                .put("creationDate", Guide.TIME.format(LocalDateTime.now()))
                .put("platforms", q.getOrDefault("platforms", "")).put("VODplatforms", q.getOrDefault("VODplatforms", ""))
                .put("lastLegalAccepted", data.get("legalVersion").asText())
                .put("newsletter", "0").put("newsPlatform", "0").put("emailFavorites", "0").put("alertFavorites", "0");
        u.putObject("profile").put("nickname", "").put("gender", "").put("birthdate", "").putArray("viewers");
        u.putArray("favorites");
        u.putArray("channels");
        users.put(u.get("email").asText(), u);
        return u;
    }

    private void checkNewAccount(String email, String password) {
        if (email == null || !EMAIL.matcher(email).matches())
            throw new Failure("0004", "El e-mail no es válido", "");
        if (users.containsKey(email))
            throw new Failure("0002", "Ya existe una cuenta con ese e-mail", "");
        if (password == null || password.isEmpty())
            throw new Failure("0004", "La contraseña es obligatoria", "");
    }

    private static String required(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.trim().isEmpty())
            throw new Failure("0004", "Falta el campo " + key, "");
        return v;
    }

    private static String oneOf(String flag) {
        if (!"0".equals(flag) && !"1".equals(flag))
            throw new Failure("0004", "Valor no válido", "");
        return flag;
    }

    /** The app sends the text "null" for unset values. */
    private static String clean(String v) {
        return v == null || v.equals("null") ? "" : v;
    }

    private JsonNode country(String id) {
        for (JsonNode c : data.get("countries"))
            if (c.get("id").asText().equals(id))
                return c;
        throw new Failure("0005", "País no válido", "");
    }

    private static Set<String> favorites(ObjectNode u) {
        Set<String> favs = new HashSet<>();
        if (u != null)
            u.get("favorites").forEach(f -> favs.add(f.asText()));
        return favs;
    }

    private List<JsonNode> userChannels(ObjectNode u) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode id : u.get("channels"))
            list.add(guide.channel(id.asText()));
        return list;
    }

    /** The guide and now-and-next show the user's chosen channels, or all when none are chosen. */
    private Iterable<JsonNode> guideChannels(ObjectNode u) {
        List<JsonNode> chosen = userChannels(u);
        return chosen.isEmpty() ? data.get("channels") : chosen;
    }

    private ObjectNode channels(ObjectNode msg, Iterable<JsonNode> list) {
        ArrayNode out = msg.putArray("channels");
        for (JsonNode c : list)
            out.addObject().put("id", c.get("id").asInt()).put("name", c.get("name").asText()).put("logo", c.get("logo").asText());
        return msg;
    }

    private ObjectNode events(ObjectNode msg, List<Ev> list, ZoneOffset off, Set<String> favs) {
        ArrayNode out = msg.putArray("events");
        for (Ev e : list)
            out.add(guide.item(e, off, favs));
        return msg;
    }

    // ---------------------------------------------------------------- PVR service (index.php, XML)

    private String pvr(Map<String, String> q) {
        JsonNode account = null;
        for (JsonNode a : data.get("pvrAccounts"))
            if (a.get("user").asText().equals(q.get("user")) && a.get("password").asText().equals(q.get("pass")))
                account = a;
        String action = q.getOrDefault("accion", "");
        if (action.equals("getCheckUser")) {
            if (account == null)
                return "<login/>";
            String uid = " uid=\"" + xml(account.get("uid").asText()) + "\"";
            if (account.get("pvrs").isEmpty())
                return "<no-pvr" + uid + "/>";
            StringBuilder s = new StringBuilder("<select-pvr" + uid + ">");
            for (JsonNode p : account.get("pvrs"))
                s.append("<pvr mac=\"").append(xml(p.get("mac").asText())).append("\" name=\"").append(xml(p.get("name").asText()))
                        .append("\" type=\"").append(xml(p.get("type").asText())).append("\"/>");
            return s.append("</select-pvr>").toString();
        }
        boolean known = false;
        if (account != null && account.get("uid").asText().equals(q.get("UserId")))
            for (JsonNode p : account.get("pvrs"))
                known |= p.get("mac").asText().equals(q.get("mac"));
        if (!known || !(action.equals("getAccept") || action.equals("addRecording")))
            return "<error/>";
        if (action.equals("getAccept"))
            return "<review-recording/>";
        ((ArrayNode) data.get("recordings")).addObject().put("user", q.get("user")).put("mac", q.get("mac"))
                .put("channel", q.get("Channel")).put("eventId", q.get("IdEvent")).put("title", q.get("Titles"))
                .put("date", q.get("mydate"));
        return "<recording-ok/>";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
