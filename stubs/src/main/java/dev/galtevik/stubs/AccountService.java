// A plain stand-in for the game maker's account services (skin by nick, skin upload to a premium account), for runs and tests
// on this machine only; written from what the mod's net.Skins sends and expects; not the real services.
package dev.galtevik.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jspecify.annotations.Nullable;

/**
 * Loopback HTTP on 127.0.0.1 (point {@code galtevik.accounts.url} / {@code GALTEVIK_ACCOUNTS_URL} at {@link #url()}):
 * {@code GET /profile/<nick>} -> {@code {"name","skin":"<url>","slim"}} (no "skin" for a player without one, 404 for an unknown nick);
 * {@code GET /textures/<hash>} -> the PNG; {@code POST /skin} with {@code Authorization: Bearer <access token>} and
 * {@code {"slim":b,"png":"<base64>"}} or {@code {"slim":b,"url":"<a /textures/ url of this service>"}} -> {@code {"ok":true}}.
 * Errors answer {@code {"error":"..."}}.
 */
public final class AccountService {
    /** A player's current skin. */
    public record Skin(byte[] png, boolean slim) {}

    private record Profile(String name, @Nullable String hash, boolean slim) {}

    private final Map<String, Profile> profiles = new ConcurrentHashMap<>();
    private final Map<String, byte[]> textures = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer http;

    private AccountService(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::http);
        http.start();
    }

    /** Starts on a free loopback port. */
    public static AccountService start() throws IOException { return new AccountService(0); }

    /**
     * DATA_FILE [PORT]: {@code {"players":[{name, skin?, slim?, token?}]}} (skin = a PNG file relative to the data file,
     * token = the access token that signs in as the player); PORT 0 or missing = any free port.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: AccountService DATA_FILE [PORT]   (PORT 0 or missing = any free port)");
            System.exit(2);
        }
        Path data = Path.of(args[0]).toAbsolutePath();
        AccountService s = new AccountService(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        for (JsonElement e : JsonParser.parseString(Files.readString(data)).getAsJsonObject().getAsJsonArray("players")) {
            JsonObject o = e.getAsJsonObject();
            String name = o.get("name").getAsString();
            s.skin(name, o.has("skin") ? Files.readAllBytes(data.resolveSibling(o.get("skin").getAsString())) : null, o.has("slim") && o.get("slim").getAsBoolean());
            if (o.has("token")) s.account(o.get("token").getAsString(), name);
        }
        System.out.println("Account service stand-in listening: " + s.url());
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Registers a player with a skin (png null = a player without one). */
    public void skin(String nick, byte @Nullable [] png, boolean slim) {
        profiles.put(nick.toLowerCase(Locale.ROOT), new Profile(nick, png == null ? null : store(png), slim));
    }

    /** Makes an access token sign in as this player (registering it without a skin if unknown). */
    public void account(String token, String nick) {
        profiles.putIfAbsent(nick.toLowerCase(Locale.ROOT), new Profile(nick, null, false));
        tokens.put(token, nick.toLowerCase(Locale.ROOT));
    }

    /** The player's current skin, or null. */
    public @Nullable Skin skinOf(String nick) {
        Profile p = profiles.get(nick.toLowerCase(Locale.ROOT));
        return p == null || p.hash() == null ? null : new Skin(textures.get(p.hash()), p.slim());
    }

    private String store(byte[] png) {
        try {
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(png));
            textures.put(hash, png);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void http(HttpExchange ex) throws IOException {
        try (ex) {
            route(ex);
        }
    }

    private void route(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean get = ex.getRequestMethod().equals("GET");
            if (get && path.startsWith("/profile/")) {
                Profile p = profiles.get(path.substring(9).toLowerCase(Locale.ROOT));
                if (p == null) { error(ex, 404, "unknown player"); return; }
                JsonObject o = new JsonObject();
                o.addProperty("name", p.name());
                if (p.hash() != null) o.addProperty("skin", url() + "/textures/" + p.hash());
                o.addProperty("slim", p.slim());
                reply(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
            } else if (get && path.startsWith("/textures/")) {
                byte[] png = textures.get(path.substring(10));
                if (png == null) error(ex, 404, "no such texture"); else reply(ex, 200, "image/png", png);
            } else if (ex.getRequestMethod().equals("POST") && path.equals("/skin")) {
                upload(ex);
            } else {
                error(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            // Bad JSON, base64 or fields; thrown before any reply was started.
            error(ex, 400, "bad request");
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String nick = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (nick == null) { error(ex, 401, "invalid access token"); return; }
        JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readNBytes(1 << 21), StandardCharsets.UTF_8)).getAsJsonObject();
        boolean slim = body.has("slim") && body.get("slim").getAsBoolean();
        String hash;
        if (body.has("url")) {
            String prefix = url() + "/textures/";
            String u = body.get("url").getAsString();
            hash = u.startsWith(prefix) && textures.containsKey(u.substring(prefix.length())) ? u.substring(prefix.length()) : null;
            if (hash == null) { error(ex, 400, "unknown texture url"); return; }
        } else {
            hash = store(Base64.getDecoder().decode(body.get("png").getAsString()));
        }
        profiles.compute(nick, (k, p) -> new Profile(p != null ? p.name() : k, hash, slim));
        reply(ex, 200, "application/json", "{\"ok\":true}".getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        reply(ex, code, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
