/*
 * Keeps a WebSocket connection to the service named by environment variables and caches friends,
 * direct-message histories and panel-server state for other code to read through static getters.
 * init registers join and disconnect presence hooks and starts connect on a single daemon executor
 * thread. Failed connects, errors and any close other than status 4001 reschedule connect with a
 * doubling delay. Listener reassembles incoming text frames and passes them to handle, which
 * updates the caches directly and moves chat lines and toasts onto the Minecraft thread through
 * mc.execute. Outgoing JSON goes through send, which chains frames so that each one starts only
 * after the previous one completes.
 */
package dev.galtevik.client.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.build.WaypointShare;
import dev.galtevik.client.screen.FriendsScreen;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Połączenie z GalteVik Network: trzyma cache znajomych i rozmów.
 * Bez GALTEVIK_NETWORK_URL/TOKEN moduł jest całkowicie wyłączony.
 */
public final class NetworkClient {

    /**
     * Holds only static state and methods.
     */
    private NetworkClient() {
    }

    /**
     * These are read once, at class load, so changing the environment needs a restart.
     */
    private static final String URL = System.getenv("GALTEVIK_NETWORK_URL");
    private static final String TOKEN = System.getenv("GALTEVIK_NETWORK_TOKEN");
    /** Serwer panelu (porównywany z polem "server" w odpowiedziach przekaźnika). */
    private static final String PANEL_SERVER = System.getenv("GALTEVIK_PANEL_SERVER");
    /** Nazwa zastępcza, gdy panel nie podał własnej. */
    private static final String PANEL_NAME = System.getenv("GALTEVIK_PANEL_NAME");
    /**
     * Written from WebSocket callbacks and read by getter callers on other threads. Each update
     * replaces the whole value.
     */
    private static volatile @Nullable Panel panel;
    private static volatile List<PanelReport> panelReports = List.of();
    /**
     * With a single thread, connect attempts and scheduled reconnects never overlap. Daemon
     * threads do not keep the JVM alive.
     */
    private static final ScheduledExecutorService EXECUTOR =
        Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "GalteVik-Network");
            t.setDaemon(true);
            return t;
        });
    private static volatile @Nullable WebSocket socket;
    private static volatile boolean connected;
    /**
     * Stays empty until the first state message; handle compares message senders against it.
     */
    private static volatile String meUuid = "";
    /**
     * Readers of friends() iterate a snapshot while handle replaces the contents. Between clear
     * and addAll, a reader can see an empty list.
     */
    private static final List<Friend> friends = new CopyOnWriteArrayList<>();
    private static final Map<String, List<Message>> chats = new ConcurrentHashMap<>();
    /**
     * The delay is in seconds and is reset to 2 in onOpen. Each scheduleReconnect doubles it,
     * capped at 60: 2, 4, 8, 16, 32, 60, 60.
     */
    private static long reconnectDelay = 2;
    /**
     * Holds the last server|rank key passed to send. It is cleared in onOpen so the presence is
     * sent again after a reconnect.
     */
    private static String lastPresence = "";
    /** Each text frame starts only after the previous one has finished. */
    private static CompletableFuture<?> sendChain = CompletableFuture.completedFuture(null);

    public record Friend(String uuid, String name, boolean verified, boolean online,
                         @Nullable String server, @Nullable String rank, int unread) {
    }

    public record Message(long id, String from, String to, String text, long at) {
    }

    /** Otwarty report z panelu. */
    public record PanelReport(int id, String target, String reason, long at) {
    }

    /** Stan serwera panelu z ostatniego `pong`. `duty` null = panel nie raportuje obsady. */
    public record Panel(String name, boolean offline, int players, int maxPlayers,
                        double tps, int reportsOpen, @Nullable List<String> duty) {
    }

    public static boolean enabled() {
        return URL != null && TOKEN != null && !URL.isBlank() && !TOKEN.isBlank();
    }

    /** Token panelu — null gdy moduł wyłączony. */
    public static @Nullable String token() {
        return enabled() ? TOKEN : null;
    }

    /**
     * Bazowy adres HTTP panelu (ws:// → http://, wycięte /ws).
     * Null gdy adres nie jest ustawiony.
     */
    public static @Nullable String httpBase() {
        if (URL == null || URL.isBlank()) return null;
        return URL.trim()
            .replaceFirst("^ws", "http")
            .replaceFirst("/ws/?$", "");
    }

    // --- przekaźnik panelu ---

    public static boolean panelConfigured() {
        // Unlike enabled, this also requires a non-blank panel server name.
        return enabled() && PANEL_SERVER != null && !PANEL_SERVER.isBlank();
    }

    public static @Nullable Panel panel() {
        return panel;
    }

    public static java.util.List<PanelReport> panelReports() {
        return panelReports;
    }

    public static String panelName() {
        return PANEL_NAME != null && !PANEL_NAME.isBlank() ? PANEL_NAME : "";
    }

    /** Prosi panel o świeży stan serwera i listę reportów. */
    public static void requestPanel() {
        // While disconnected, nothing is queued. Each loop pass wraps one payload type in a relay
        // envelope tagged req "title-" plus that type.
        if (!panelConfigured() || !connected) return;
        for (String t : List.of("lp_ping", "reports_list")) {
            JsonObject p = new JsonObject();
            p.addProperty("t", t);
            JsonObject m = new JsonObject();
            m.addProperty("t", "relay");
            m.addProperty("server", PANEL_SERVER);
            m.addProperty("req", "title-" + t);
            m.add("payload", p);
            send(m);
        }
    }

    /**
     * Relays for another server, or relays without a payload, are ignored. Any parse exception
     * propagates to onText, which logs it and drops the frame.
     */
    private static void handleRelay(JsonObject m) {
        if (!m.has("server") || !PANEL_SERVER.equals(m.get("server").getAsString())
            || !m.has("payload")) return;
        JsonObject p = m.getAsJsonObject("payload");
        switch (str(p, "t")) {
            // An offline panel keeps the fallback name, zero counts and a null duty list.
            case "offline" -> panel = new Panel(panelName(), true, 0, 0, 0, 0, null);
            case "pong" -> {
                // duty stays null when the field is absent, and becomes an empty list when the
                // field is present but empty.
                List<String> duty = null;
                if (p.has("duty")) {
                    duty = new ArrayList<>();
                    for (JsonElement e : p.getAsJsonArray("duty")) {
                        duty.add(e.getAsString());
                    }
                }
                String name = p.has("server") ? str(p, "server") : panelName();
                // Missing players and maxPlayers default to 0, while missing tps and reportsOpen
                // default to -1.
                panel = new Panel(name, false,
                    p.has("players") ? p.get("players").getAsInt() : 0,
                    p.has("maxPlayers") ? p.get("maxPlayers").getAsInt() : 0,
                    p.has("tps") ? p.get("tps").getAsDouble() : -1,
                    p.has("reportsOpen") ? p.get("reportsOpen").getAsInt() : -1,
                    duty);
            }
            case "reports" -> {
                // Dwa najnowsze niezamknięte reporty.
                List<PanelReport> open = new ArrayList<>();
                for (JsonElement e : p.getAsJsonArray("reports")) {
                    JsonObject r = e.getAsJsonObject();
                    if ("closed".equals(str(r, "status"))) continue;
                    open.add(new PanelReport(r.get("id").getAsInt(), str(r, "target"),
                        str(r, "reason"), r.get("createdAt").getAsLong()));
                }
                // Sorted newest first by createdAt, then cut to at most two: five open reports
                // give two, one gives one, none gives an empty list. List.copyOf publishes an
                // immutable list that replaces the previous one whole.
                open.sort((a, b) -> Long.compare(b.at(), a.at()));
                panelReports = List.copyOf(open.subList(0, Math.min(2, open.size())));
            }
            default -> {
            }
        }
    }

    public static boolean connected() {
        return connected;
    }

    public static List<Friend> friends() {
        return friends;
    }

    /**
     * Unknown uuids get an empty immutable list, not null.
     */
    public static List<Message> chat(String uuid) {
        return chats.getOrDefault(uuid, List.of());
    }

    public static String me() {
        return meUuid;
    }

    /**
     * When disabled, no hooks are registered and no connect is scheduled.
     */
    public static void init() {
        if (!enabled()) return;
        ClientPlayConnectionEvents.JOIN.register(
            (handler, sender, client) -> updatePresence());
        ClientPlayConnectionEvents.DISCONNECT.register(
            (handler, client) -> sendPresence(null, null));
        EXECUTOR.execute(NetworkClient::connect);
    }

    private static void connect() {
        // Each attempt builds a new HttpClient, and the token travels as a query parameter. Only a
        // failed build schedules a reconnect here; success is handled in Listener.onOpen.
        HttpClient.newHttpClient()
            .newWebSocketBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .buildAsync(URI.create(URL + "?token=" + TOKEN + "&client=game"), new Listener())
            .whenComplete((ws, err) -> {
                if (err != null) scheduleReconnect();
            });
    }

    /**
     * Clearing socket and connected makes send drop frames until onOpen runs again. The current
     * delay is used now, and the doubled one is kept for the next attempt.
     */
    private static void scheduleReconnect() {
        connected = false;
        socket = null;
        EXECUTOR.schedule(NetworkClient::connect, reconnectDelay, TimeUnit.SECONDS);
        reconnectDelay = Math.min(reconnectDelay * 2, 60);
    }

    /**
     * synchronized keeps concurrent callers appending to sendChain in order. handle(...) -> null
     * swallows an earlier failed send so later frames still go out, and thenCompose waits for the
     * previous sendText, since java.net.http.WebSocket rejects a new send while one is still
     * pending. Frames sent while disconnected are dropped.
     */
    private static synchronized void send(JsonObject msg) {
        WebSocket ws = socket;
        if (ws != null && connected) {
            String text = msg.toString();
            sendChain = sendChain.handle((r, e) -> null).thenCompose(v -> ws.sendText(text, true));
        }
    }

    public static void updatePresence() {
        Minecraft mc = Minecraft.getInstance();
        // Runs on the client thread. The server is the multiplayer address, "Singleplayer" for an
        // integrated server, or null.
        mc.execute(() -> {
            String server = null;
            if (mc.getCurrentServer() != null) {
                server = mc.getCurrentServer().ip;
            } else if (mc.hasSingleplayerServer()) {
                server = "Singleplayer";
            }
            GalteVikServer.Rank self = GalteVikServer.selfRank();
            sendPresence(server, self != null ? self.name() : null);
        });
    }

    private static void sendPresence(@Nullable String server, @Nullable String rank) {
        // For example, no server and no rank give "null|null". The key is recorded even when
        // disconnected, but send then drops the frame; onOpen clears it so the presence goes out
        // again. Null fields are left out of the JSON.
        String key = server + "|" + rank;
        if (key.equals(lastPresence) && connected) return;
        lastPresence = key;
        JsonObject msg = new JsonObject();
        msg.addProperty("t", "presence");
        if (server != null) msg.addProperty("server", server);
        if (rank != null) msg.addProperty("rank", rank);
        send(msg);
    }

    /**
     * The local chat cache is not touched here; a message appears only once a dm frame for it
     * arrives.
     */
    public static void sendDm(String to, String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("t", "dm");
        msg.addProperty("to", to);
        msg.addProperty("text", text);
        send(msg);
    }

    /**
     * Asks for the history and then marks the conversation read; the history reply replaces the
     * cached list in handle.
     */
    public static void openChat(String uuid) {
        JsonObject msg = new JsonObject();
        msg.addProperty("t", "history");
        msg.addProperty("with", uuid);
        send(msg);

        JsonObject read = new JsonObject();
        read.addProperty("t", "read");
        read.addProperty("with", uuid);
        send(read);
    }

    /**
     * Runs on a WebSocket listener thread. Malformed JSON or a missing "t" throws, and onText
     * catches that.
     */
    private static void handle(String json) {
        JsonObject msg = JsonParser.parseString(json).getAsJsonObject();
        Minecraft mc = Minecraft.getInstance();
        switch (msg.get("t").getAsString()) {
            case "state" -> {
                meUuid = msg.getAsJsonObject("me").get("uuid").getAsString();
                List<Friend> list = new ArrayList<>();
                for (var el : msg.getAsJsonArray("friends")) {
                    JsonObject f = el.getAsJsonObject();
                    list.add(new Friend(str(f, "uuid"), str(f, "name"),
                        f.get("verified").getAsBoolean(), f.get("online").getAsBoolean(),
                        opt(f, "server"), opt(f, "rank"), f.get("unread").getAsInt()));
                }
                friends.clear();
                friends.addAll(list);
            }
            case "dm" -> {
                Message m = message(msg.getAsJsonObject("message"));
                // Conversations are keyed by the other party, so a message sent by meUuid is
                // stored under its recipient.
                String other = m.from().equals(meUuid) ? m.to() : m.from();
                chats.computeIfAbsent(other, k -> new CopyOnWriteArrayList<>()).add(m);
                // Only incoming messages produce a chat line and a waypoint offer.
                if (!m.from().equals(meUuid)) {
                    String name = msg.has("fromName") ? msg.get("fromName").getAsString() : "?";
                    mc.execute(() -> {
                        // Otwarte okno znajomych pokazuje wiadomość samo.
                        if (mc.gui.screen() instanceof FriendsScreen) return;
                        mc.gui.hud.getChat().addClientSystemMessage(Component.empty()
                            .append(Component.literal("✉ " + name + ": ")
                                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                            .append(linked(m.text()))
                            .append(Component.literal("  [U]").withStyle(ChatFormatting.DARK_GRAY)));
                        // Propozycja waypointa z treści wiadomości.
                        WaypointShare.offer(m.text());
                    });
                }
            }
            case "history" -> {
                // Uses the same list type as the dm case so that later appends to this
                // conversation keep working.
                List<Message> list = new CopyOnWriteArrayList<>();
                for (var el : msg.getAsJsonArray("messages")) {
                    list.add(message(el.getAsJsonObject()));
                }
                chats.put(str(msg, "with"), list);
            }
            case "notice" -> {
                // Only friend_request notices that carry a from object produce a toast; other
                // notices are ignored.
                if ("friend_request".equals(str(msg, "kind")) && msg.has("from")) {
                    String name = str(msg.getAsJsonObject("from"), "name");
                    mc.execute(() -> SystemToast.add(
                        mc.gui.toastManager(),
                        SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                        Component.translatable("galtevik.friends.request_title"),
                        Component.translatable("galtevik.friends.request", name)));
                }
            }
            case "relay" -> handleRelay(msg);
            case "error" -> mc.execute(() -> mc.gui.hud.getChat().addClientSystemMessage(
                Component.literal("[GalteVik] " + str(msg, "message")).withStyle(ChatFormatting.RED)));
            default -> { }
        }
    }

    /** Pierwszy link https w wiadomości staje się klikalny i otwiera stronę. */
    private static Component linked(String text) {
        Matcher m = Pattern.compile("https://[^\\s]{1,300}").matcher(text);
        if (!m.find()) return Component.literal(text).withStyle(ChatFormatting.WHITE);
        try {
            URI uri = URI.create(m.group());
            return Component.literal(text.substring(0, m.start())).withStyle(ChatFormatting.WHITE)
                .append(Component.literal(m.group()).withStyle(s -> s
                    .withColor(ChatFormatting.AQUA)
                    .withUnderlined(true)
                    .withClickEvent(new ClickEvent.OpenUrl(uri))))
                .append(Component.literal(text.substring(m.end())).withStyle(ChatFormatting.WHITE));
        } catch (IllegalArgumentException e) {
            return Component.literal(text).withStyle(ChatFormatting.WHITE);
        }
    }

    private static Message message(JsonObject o) {
        return new Message(o.get("id").getAsLong(), str(o, "from"), str(o, "to"),
            str(o, "text"), o.get("at").getAsLong());
    }

    private static String str(JsonObject o, String key) {
        // Missing keys and JSON nulls both become "", so callers never get null.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static @Nullable String opt(JsonObject o, String key) {
        String s = str(o, key);
        // Maps "" back to null for the nullable fields.
        return s.isEmpty() ? null : s;
    }

    private static final class Listener implements WebSocket.Listener {
        /**
         * A message can arrive split over several onText calls; the parts are collected here until
         * last is true.
         */
        private final StringBuilder buffer = new StringBuilder();

        @Override
        public void onOpen(WebSocket ws) {
            // socket is set before connected, and send checks both, so send never sees connected
            // true with a null socket.
            socket = ws;
            connected = true;
            reconnectDelay = 2;
            lastPresence = "";
            GalteVikClient.LOGGER.info("Połączono z GalteVik Network");
            updatePresence();
            // Requests the first message; onText requests one more after each call, so messages
            // are handled one at a time.
            ws.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            buffer.append(data);
            if (last) {
                String json = buffer.toString();
                buffer.setLength(0);
                try {
                    handle(json);
                } catch (RuntimeException e) {
                    GalteVikClient.LOGGER.debug("Błędna wiadomość GalteVik Network", e);
                }
            }
            ws.request(1);
            // Returning null lets the WebSocket reclaim data at once, which works here because
            // append has already copied it.
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            GalteVikClient.LOGGER.info("GalteVik Network rozłączone ({})", statusCode);
            // Po kodzie 4001 nie łączymy się ponownie.
            if (statusCode != 4001) scheduleReconnect();
            else connected = false;
            return null;
        }

        @Override
        public void onError(WebSocket ws, Throwable error) {
            GalteVikClient.LOGGER.debug("Błąd GalteVik Network", error);
            // Reconnects just as a failed connect does.
            scheduleReconnect();
        }
    }
}
