// A small replacement for the GalteVik Network server, written from what the mod's client sends and expects; not the real server.
package dev.galtevik.stubs.network;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import org.jspecify.annotations.Nullable;

/**
 * One loopback port serves both the WebSocket {@code /ws} and the HTTP API beside it: a front socket reads each
 * request head and pipes the connection to an internal WebSocket server (upgrade requests) or HTTP server (the rest).
 * <p>Data file (JSON): {@code users [{token, uuid, name, verified, rank?}]}, {@code friends [[uuidA, uuidB]]},
 * {@code requests [{from: uuid, to: uuid}]}, {@code servers [{name, token}]} (game servers that may connect with
 * {@code client=server&server=NAME}), {@code skins [{name, author, slim, file}]} (file relative to the data file).
 * Messages, presence, unread counts, shots and skin uses live in memory only.
 */
public final class NetworkServer {
    private static final int PAGE = 48;
    private static final int MAX_BODY = 9_000_000;
    private static final int MAX_TEXT = 1000;
    private static final int HISTORY = 200;
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private static final Pattern SHOT = Pattern.compile("/shots/([0-9a-f]{16})\\.png");
    private static final Pattern SKIN_PNG = Pattern.compile("/skins/([0-9a-f]{40})\\.png");
    private static final Pattern SKIN_USED = Pattern.compile("/skins/(\\d{1,9})/used");
    private static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket\\s*$");

    private record User(String token, String uuid, String name, boolean verified, @Nullable String rank) {
    }

    private record Skin(int id, String hash, String name, String author, boolean slim, byte[] png, Set<String> usedBy) {
    }

    private record Presence(@Nullable String server, @Nullable String rank) {
    }

    private record Pending(WebSocket asker, WebSocket target, String server, JsonElement req) {
    }

    /** An answer that is not 200: its message goes back as {@code {"error": ...}}. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // Loaded once; never changed afterwards.
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, User> byUuid = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final List<String[]> requests = new ArrayList<>();
    private final Map<String, String> serverTokens = new HashMap<>();
    private final List<Skin> skins = new ArrayList<>();
    // Live WebSocket state, guarded by this.
    private final Map<WebSocket, User> games = new LinkedHashMap<>();
    private final Map<WebSocket, String> serverNames = new HashMap<>();
    private final Map<String, WebSocket> servers = new HashMap<>();
    private final Map<String, Presence> presence = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, Map<String, Integer>> unread = new HashMap<>();
    private final Map<Long, Pending> pending = new HashMap<>();
    private long nextMessage = 1;
    private long nextRelay = 1;
    // HTTP state; the HTTP server runs its handlers on one thread.
    private final Map<String, byte[]> shots = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final Ws ws = new Ws();
    private final HttpServer http;
    private final ServerSocket front;

    private NetworkServer(JsonObject data, @Nullable Path dir, int port) throws IOException {
        load(data, dir);
        InetAddress lo = InetAddress.getLoopbackAddress();
        // Bound first: a port already in use then fails before the inner servers' threads start and keep the JVM alive.
        front = new ServerSocket(port, 50, lo);
        ws.setReuseAddr(true);
        ws.start();
        try {
            if (!ws.started.await(10, TimeUnit.SECONDS) || ws.getPort() <= 0) throw new IOException("WebSocket server did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::http);
        http.start();
        Thread t = new Thread(this::accept, "network-front");
        t.start();
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. Skin files are read relative to the data file. */
    public static NetworkServer start(Path dataFile, int port) throws IOException {
        return new NetworkServer(JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject(), dataFile.toAbsolutePath().getParent(), port);
    }

    /** Starts from parsed data; relative skin files are read from {@code dir}. */
    public static NetworkServer start(JsonObject data, @Nullable Path dir, int port) throws IOException {
        return new NetworkServer(data, dir, port);
    }

    public int port() {
        return front.getLocalPort();
    }

    /** The address for GALTEVIK_NETWORK_URL; the HTTP base is the same without {@code /ws}. */
    public String wsUrl() {
        return "ws://127.0.0.1:" + port() + "/ws";
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: NetworkServer DATA_FILE [PORT]   (PORT 0 or missing = any free port)");
            System.exit(2);
        }
        NetworkServer s = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("GalteVik Network replacement listening: " + s.wsUrl() + "  (HTTP base http://127.0.0.1:" + s.port() + ")");
    }

    // --- data file

    private void load(JsonObject data, @Nullable Path dir) throws IOException {
        for (JsonElement e : array(data, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User(need(o, "token"), UUID.fromString(need(o, "uuid")).toString(), need(o, "name"),
                o.has("verified") && o.get("verified").getAsBoolean(), opt(o, "rank"));
            if (byToken.put(u.token(), u) != null || byUuid.put(u.uuid(), u) != null) throw new IllegalArgumentException("duplicate user " + u.name());
            friends.put(u.uuid(), new LinkedHashSet<>());
        }
        for (JsonElement e : array(data, "friends")) {
            String a = known(e.getAsJsonArray().get(0).getAsString()), b = known(e.getAsJsonArray().get(1).getAsString());
            friends.get(a).add(b);
            friends.get(b).add(a);
        }
        for (JsonElement e : array(data, "requests")) {
            requests.add(new String[] {known(need(e.getAsJsonObject(), "from")), known(need(e.getAsJsonObject(), "to"))});
        }
        for (JsonElement e : array(data, "servers")) {
            serverTokens.put(need(e.getAsJsonObject(), "name"), need(e.getAsJsonObject(), "token"));
        }
        for (JsonElement e : array(data, "skins")) {
            JsonObject o = e.getAsJsonObject();
            Path file = dir != null ? dir.resolve(need(o, "file")) : Path.of(need(o, "file"));
            byte[] png = Files.readAllBytes(file);
            if (!isPng(png)) throw new IllegalArgumentException("not a PNG: " + file);
            skins.add(new Skin(skins.size() + 1, sha1(png), need(o, "name"), need(o, "author"),
                o.has("slim") && o.get("slim").getAsBoolean(), png, new HashSet<>()));
        }
    }

    private String known(String uuid) {
        if (!byUuid.containsKey(uuid)) throw new IllegalArgumentException("unknown user " + uuid);
        return uuid;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    // --- WebSocket

    private final class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Ws() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket c, ClientHandshake h) {
            opened(c, h.getResourceDescriptor());
        }

        @Override
        public void onClose(WebSocket c, int code, String reason, boolean remote) {
            closed(c);
        }

        @Override
        public void onMessage(WebSocket c, String text) {
            received(c, text);
        }

        @Override
        public void onError(@Nullable WebSocket c, Exception e) {
            if (c == null) started.countDown();
        }
    }

    private synchronized void opened(WebSocket c, String resource) {
        String[] parts = resource.split("\\?", 2);
        Map<String, String> q = query(parts.length > 1 ? parts[1] : null);
        String client = q.getOrDefault("client", "game");
        if (!parts[0].equals("/ws") || !(client.equals("game") || client.equals("server"))) {
            c.close(1008, "unknown address or client");
            return;
        }
        if (client.equals("server")) {
            String name = q.get("server");
            if (name == null || q.get("token") == null || !q.get("token").equals(serverTokens.get(name))) {
                c.close(4001, "bad token");
                return;
            }
            serverNames.put(c, name);
            WebSocket old = servers.put(name, c);
            if (old != null) old.close(1000, "replaced by a newer connection");
            return;
        }
        User u = byToken.get(q.get("token"));
        if (u == null) {
            c.close(4001, "bad token");
            return;
        }
        boolean was = online(u.uuid());
        games.put(c, u);
        send(c, state(u));
        for (String[] r : requests) {
            if (!r[1].equals(u.uuid())) continue;
            JsonObject from = new JsonObject();
            from.addProperty("uuid", r[0]);
            from.addProperty("name", byUuid.get(r[0]).name());
            JsonObject n = type("notice");
            n.addProperty("kind", "friend_request");
            n.add("from", from);
            send(c, n);
        }
        if (!was) pushFriends(u.uuid());
    }

    private synchronized void closed(WebSocket c) {
        User u = games.remove(c);
        if (u != null && !online(u.uuid())) {
            presence.remove(u.uuid());
            pushFriends(u.uuid());
        }
        String name = serverNames.remove(c);
        if (name != null) {
            servers.remove(name, c);
            // Questions the server will no longer answer.
            pending.values().removeIf(p -> {
                if (p.target() != c) return false;
                send(p.asker(), relayReply(p, offline()));
                return true;
            });
        }
    }

    private synchronized void received(WebSocket c, String text) {
        try {
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            String t = need(m, "t");
            String name = serverNames.get(c);
            if (name != null) {
                if (!t.equals("relay")) throw new Fail(400, "a server sends only relay replies");
                Pending p = pending.get(m.get("id").getAsLong());
                if (p == null || p.target() != c) throw new Fail(400, "unknown relay id");
                if (!m.has("payload") || !m.get("payload").isJsonObject()) throw new Fail(400, "relay needs a payload object");
                pending.remove(m.get("id").getAsLong());
                send(p.asker(), relayReply(p, m.getAsJsonObject("payload")));
                return;
            }
            User u = games.get(c);
            if (u == null) return;
            switch (t) {
                case "presence" -> {
                    Presence p = new Presence(opt(m, "server"), opt(m, "rank"));
                    if (!p.equals(presence.put(u.uuid(), p))) pushFriends(u.uuid());
                }
                case "dm" -> dm(u, need(m, "to"), need(m, "text").strip());
                case "history" -> {
                    String with = need(m, "with");
                    JsonArray list = new JsonArray();
                    for (JsonObject msg : messages) {
                        if (between(msg, u.uuid(), with)) list.add(msg);
                    }
                    while (list.size() > HISTORY) list.remove(0);
                    JsonObject h = type("history");
                    h.addProperty("with", with);
                    h.add("messages", list);
                    send(c, h);
                }
                case "read" -> {
                    Map<String, Integer> mine = unread.get(u.uuid());
                    if (mine != null && mine.remove(need(m, "with")) != null) push(u.uuid());
                }
                case "relay" -> relay(c, u, need(m, "server"), m);
                default -> throw new Fail(400, "unknown message type: " + t);
            }
        } catch (RuntimeException e) {
            JsonObject err = type("error");
            err.addProperty("message", e instanceof Fail ? e.getMessage() : "bad message");
            send(c, err);
        }
    }

    private void dm(User u, String to, String text) {
        if (!friends.get(u.uuid()).contains(to)) throw new Fail(400, "not your friend");
        if (text.isEmpty() || text.length() > MAX_TEXT) throw new Fail(400, "a message needs 1 to " + MAX_TEXT + " characters");
        JsonObject msg = new JsonObject();
        msg.addProperty("id", nextMessage++);
        msg.addProperty("from", u.uuid());
        msg.addProperty("to", to);
        msg.addProperty("text", text);
        msg.addProperty("at", System.currentTimeMillis());
        messages.add(msg);
        unread.computeIfAbsent(to, k -> new HashMap<>()).merge(u.uuid(), 1, Integer::sum);
        JsonObject out = type("dm");
        out.add("message", msg);
        out.addProperty("fromName", u.name());
        for (WebSocket c : conns(to)) send(c, out);
        for (WebSocket c : conns(u.uuid())) send(c, out);
        push(to);
    }

    private void relay(WebSocket asker, User u, String server, JsonObject m) {
        if (!m.has("payload") || !m.get("payload").isJsonObject()) throw new Fail(400, "relay needs a payload object");
        Pending p = new Pending(asker, servers.get(server), server, m.has("req") ? m.get("req") : JsonNull.INSTANCE);
        if (p.target() == null) {
            send(asker, relayReply(p, offline()));
            return;
        }
        long id = nextRelay++;
        pending.put(id, p);
        JsonObject from = new JsonObject();
        from.addProperty("uuid", u.uuid());
        from.addProperty("name", u.name());
        JsonObject out = type("relay");
        out.addProperty("id", id);
        out.add("from", from);
        out.add("req", p.req());
        out.add("payload", m.get("payload"));
        send(p.target(), out);
    }

    private static JsonObject relayReply(Pending p, JsonObject payload) {
        JsonObject out = type("relay");
        out.addProperty("server", p.server());
        out.add("req", p.req());
        out.add("payload", payload);
        return out;
    }

    private static JsonObject offline() {
        return type("offline");
    }

    private JsonObject state(User u) {
        JsonObject me = new JsonObject();
        me.addProperty("uuid", u.uuid());
        me.addProperty("name", u.name());
        List<JsonObject> list = new ArrayList<>();
        for (String uuid : friends.get(u.uuid())) {
            User f = byUuid.get(uuid);
            Presence p = presence.get(uuid);
            JsonObject o = new JsonObject();
            o.addProperty("uuid", uuid);
            o.addProperty("name", f.name());
            o.addProperty("verified", f.verified());
            o.addProperty("online", online(uuid));
            if (p != null && p.server() != null) o.addProperty("server", p.server());
            String rank = p != null && p.rank() != null ? p.rank() : f.rank();
            if (rank != null) o.addProperty("rank", rank);
            o.addProperty("unread", unread.getOrDefault(u.uuid(), Map.of()).getOrDefault(uuid, 0));
            list.add(o);
        }
        // Online friends first, then by name.
        list.sort(Comparator.comparing((JsonObject o) -> !o.get("online").getAsBoolean())
            .thenComparing(o -> o.get("name").getAsString().toLowerCase(Locale.ROOT)));
        JsonArray arr = new JsonArray();
        list.forEach(arr::add);
        JsonObject s = type("state");
        s.add("me", me);
        s.add("friends", arr);
        return s;
    }

    private void push(String uuid) {
        for (WebSocket c : conns(uuid)) send(c, state(games.get(c)));
    }

    private void pushFriends(String uuid) {
        for (String f : friends.get(uuid)) push(f);
    }

    private boolean online(String uuid) {
        return !conns(uuid).isEmpty();
    }

    private List<WebSocket> conns(String uuid) {
        List<WebSocket> out = new ArrayList<>();
        games.forEach((c, u) -> {
            if (u.uuid().equals(uuid)) out.add(c);
        });
        return out;
    }

    private static boolean between(JsonObject msg, String a, String b) {
        String from = msg.get("from").getAsString(), to = msg.get("to").getAsString();
        return from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a);
    }

    private static JsonObject type(String t) {
        JsonObject o = new JsonObject();
        o.addProperty("t", t);
        return o;
    }

    private static void send(WebSocket c, JsonObject msg) {
        if (c.isOpen()) c.send(msg.toString());
    }

    // --- HTTP

    private void http(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean get = ex.getRequestMethod().equals("GET"), post = ex.getRequestMethod().equals("POST");
            Matcher m;
            JsonObject out = new JsonObject();
            if (post && path.equals("/shots")) {
                JsonObject body = body(ex);
                user(body);
                byte[] png;
                try {
                    png = Base64.getDecoder().decode(need(body, "data"));
                } catch (IllegalArgumentException e) {
                    throw new Fail(400, "data is not base64");
                }
                if (!isPng(png)) throw new Fail(400, "data is not a PNG image");
                byte[] id = new byte[8];
                random.nextBytes(id);
                shots.put(HexFormat.of().formatHex(id), png);
                out.addProperty("path", "/shots/" + HexFormat.of().formatHex(id) + ".png");
            } else if (get && (m = SHOT.matcher(path)).matches() && shots.containsKey(m.group(1))) {
                reply(ex, 200, "image/png", shots.get(m.group(1)));
                return;
            } else if (get && path.equals("/skins")) {
                gallery(query(ex.getRequestURI().getRawQuery()), out);
            } else if (get && (m = SKIN_PNG.matcher(path)).matches()) {
                String hash = m.group(1);
                reply(ex, 200, "image/png", skins.stream().filter(s -> s.hash().equals(hash)).findFirst()
                    .orElseThrow(() -> new Fail(404, "no such skin")).png());
                return;
            } else if (post && (m = SKIN_USED.matcher(path)).matches()) {
                int id = Integer.parseInt(m.group(1));
                User u = user(body(ex));
                if (id < 1 || id > skins.size()) throw new Fail(404, "no such skin");
                skins.get(id - 1).usedBy().add(u.uuid());
                out.addProperty("ok", true);
            } else {
                throw new Fail(404, "not found");
            }
            reply(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Fail e) {
            error(ex, e.code, e.getMessage());
        } catch (RuntimeException e) {
            error(ex, 400, "bad request");
        } finally {
            ex.close();
        }
    }

    /** New = newest first (highest id); popular = used by most players first, then newest. */
    private void gallery(Map<String, String> q, JsonObject out) {
        String sort = q.getOrDefault("sort", "new");
        if (!sort.equals("new") && !sort.equals("popular")) throw new Fail(400, "sort must be new or popular");
        String text = q.getOrDefault("q", "").strip().toLowerCase(Locale.ROOT);
        int page;
        try {
            page = Integer.parseInt(q.getOrDefault("page", "0"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad page");
        }
        if (page < 0) throw new Fail(400, "bad page");
        Comparator<Skin> newest = Comparator.comparingInt(s -> -s.id());
        List<Skin> list = skins.stream()
            .filter(s -> s.name().toLowerCase(Locale.ROOT).contains(text) || s.author().toLowerCase(Locale.ROOT).contains(text))
            .sorted(sort.equals("new") ? newest : Comparator.<Skin>comparingInt(s -> -s.usedBy().size()).thenComparing(newest))
            .toList();
        JsonArray arr = new JsonArray();
        for (Skin s : list.subList(Math.min(list.size(), page * PAGE), Math.min(list.size(), page * PAGE + PAGE))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id());
            o.addProperty("hash", s.hash());
            o.addProperty("name", s.name());
            o.addProperty("author", s.author());
            o.addProperty("slim", s.slim());
            arr.add(o);
        }
        out.add("skins", arr);
        out.addProperty("total", list.size());
    }

    private User user(JsonObject body) {
        User u = byToken.get(body.has("token") ? body.get("token").getAsString() : "");
        if (u == null) throw new Fail(401, "bad token");
        return u;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        byte[] b = ex.getRequestBody().readNBytes(MAX_BODY + 1);
        if (b.length > MAX_BODY) throw new Fail(413, "request too large");
        return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        reply(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    // --- front port: one port for both servers

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket s = front.accept();
                Thread.ofVirtual().start(() -> route(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the request head, then pipes the connection to the WebSocket server (upgrades) or the HTTP server. */
    private void route(Socket s) {
        try (s) {
            s.setSoTimeout(10_000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int last = 0; last != 0x0D0A0D0A; ) {
                int b = in.read();
                if (b < 0 || head.size() > 16_384) return;
                head.write(b);
                last = last << 8 | b;
            }
            s.setSoTimeout(0);
            boolean upgrade = UPGRADE.matcher(head.toString(StandardCharsets.ISO_8859_1)).find();
            try (Socket b = new Socket(InetAddress.getLoopbackAddress(), upgrade ? ws.getPort() : http.getAddress().getPort())) {
                b.getOutputStream().write(head.toByteArray());
                Thread.ofVirtual().start(() -> copy(in, b));
                copy(b.getInputStream(), s);
            }
        } catch (IOException ignored) {
            // The connection just ends.
        }
    }

    private static void copy(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // Either side went away.
        }
    }

    // --- small helpers

    private static Map<String, String> query(@Nullable String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static String need(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonPrimitive()) throw new Fail(400, "missing " + key);
        return o.get(key).getAsString();
    }

    private static @Nullable String opt(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() && !o.get(key).getAsString().isEmpty() ? o.get(key).getAsString() : null;
    }

    private static boolean isPng(byte[] b) {
        return b.length > PNG.length && Arrays.equals(b, 0, PNG.length, PNG, 0, PNG.length);
    }

    private static String sha1(byte[] b) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(b));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
