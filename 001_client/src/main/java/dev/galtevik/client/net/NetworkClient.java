/*
 * Keeps a WebSocket link to the network whose address and token come from environment variables,
 * and holds the friend list, per-conversation direct messages and a status snapshot of one relayed
 * console server. init registers join and disconnect hooks that push presence, then starts connect
 * on a single daemon thread. The Listener joins text fragments and passes each complete JSON
 * message to handle, which switches on its "t" field to update the shared state or to show chat
 * lines and toasts on the game thread. Outgoing messages go through send, which drops them while
 * disconnected and otherwise queues them one after another. A failed or closed connection
 * schedules connect again with a delay that doubles up to 60 seconds.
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

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Łącznik ze GalteVik Network (WebSocket). Trzyma stan znajomych i
 * wiadomości prywatne.
 */
public final class NetworkClient {

    /**
     * Built from each entry of a "state" message; server and rank are null when the field is
     * missing, JSON null or empty, and unread is taken as sent.
     */
    public record Friend(String uuid, String name, boolean verified, boolean online, @Nullable String server, @Nullable String rank, int unread) {}
    /**
     * Which conversation a message belongs to is decided by comparing from and to with me(); id
     * and at are read as longs.
     */
    public record Message(long id, String from, String to, String text, long at) {}
    /** Skrót raportu do podglądu PM. */
    public record PanelReport(int id, String target, String reason, long at) {}
    /** Dane serwera konsolowego z podglądu PM. */
    public record Panel(String name, boolean offline, int players, int maxPlayers, double tps, int reportsOpen, @Nullable List<String> duty) {}

    /**
     * Read once at class load; both this and TOKEN must be non-blank before init does anything.
     */
    private static final @Nullable String URL = System.getenv("GALTEVIK_NETWORK_URL");
    private static final @Nullable String TOKEN = System.getenv("GALTEVIK_NETWORK_TOKEN");
    /** Serwer konsolowy do podglądu PM: id z relay plus czytelna nazwa. */
    private static final @Nullable String PANEL_SERVER = System.getenv("GALTEVIK_PANEL_SERVER");
    /**
     * panelName() turns an unset or blank value into an empty string, and that name is used when a
     * pong carries no server field.
     */
    private static final @Nullable String PANEL_NAME = System.getenv("GALTEVIK_PANEL_NAME");

    /** Null dopóki nie ma pierwszej odpowiedzi. */
    private static volatile @Nullable Panel panel;
    /**
     * Replaced as a whole by an immutable list of at most two entries, so readers on other threads
     * never see a list that is still being built.
     */
    private static volatile List<PanelReport> panelReports = List.of();

    /**
     * A single daemon thread runs every connect attempt and reconnect timer, and it does not keep
     * the game process alive on exit.
     */
    private static final ScheduledExecutorService EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "GalteVik-Network");
                t.setDaemon(true);
                return t;
            });

    /**
     * Set in onOpen and cleared in scheduleReconnect; send uses it only while connected is also
     * true.
     */
    private static volatile @Nullable WebSocket socket;
    private static volatile boolean connected;
    /**
     * Empty until the first "state" message arrives.
     */
    private static volatile String meUuid = "";

    /**
     * Each state message refills this with clear followed by addAll, so a reader between the two
     * calls can briefly see it empty.
     */
    private static final List<Friend> friends = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the other party's uuid; each value is a copy-on-write list that can be appended to
     * while the UI reads it.
     */
    private static final Map<String, List<Message>> chats = new ConcurrentHashMap<>();

    /**
     * Seconds before the next connect attempt: 2, 4, 8, 16, 32, then 60 from there on, and back to
     * 2 in onOpen.
     */
    private static long reconnectDelay = 2;
    /**
     * Reset to empty in onOpen, so the first presence sent after a reconnect never matches it and
     * is always sent.
     */
    private static String lastPresence = "";
    /** Each text frame starts only after the previous one has finished. */
    private static CompletableFuture<?> sendChain = CompletableFuture.completedFuture(null);

    private NetworkClient() {}

    public static boolean enabled() {
        return URL != null && TOKEN != null && !URL.isBlank() && !TOKEN.isBlank();
    }

    /** Czy serwer konsolowy do podglądu PM jest skonfigurowany. */
    public static boolean panelConfigured() {
        return enabled() && PANEL_SERVER != null && !PANEL_SERVER.isBlank();
    }

    public static @Nullable Panel panel() { return panel; }

    public static List<PanelReport> panelReports() { return panelReports; }

    public static String panelName() {
        return PANEL_NAME != null && !PANEL_NAME.isBlank() ? PANEL_NAME : "";
    }

    /** Przepytuje serwer konsolowy o status i raporty — wynik wraca asynchronicznie. */
    public static void requestPanel() {
        // Nothing is sent unless a panel server is configured and the socket is up; the replies
        // come back later as "relay" messages and are handled by handleRelay.
        if (!panelConfigured() || !connected) return;
        // Two relay requests go out, lp_ping and reports_list, each wrapped with the target server
        // and a req tag of "title-" plus the inner type.
        for (String type : List.of("lp_ping", "reports_list")) {
            JsonObject payload = new JsonObject();
            payload.addProperty("t", type);
            JsonObject msg = new JsonObject();
            msg.addProperty("t", "relay");
            msg.addProperty("server", PANEL_SERVER);
            msg.addProperty("req", "title-" + type);
            msg.add("payload", payload);
            send(msg);
        }
    }

    private static void handleRelay(JsonObject msg) {
        // Relays from any other server, or ones without a payload, are ignored.
        if (!msg.has("server") || !PANEL_SERVER.equals(msg.get("server").getAsString()) || !msg.has("payload")) return;
        JsonObject p = msg.getAsJsonObject("payload");
        switch (str(p, "t")) {
            case "offline" -> panel = new Panel(panelName(), true, 0, 0, 0, 0, null);
            // Missing fields fall back differently: 0 for both player counts, but -1 for tps and
            // reportsOpen, and duty stays null rather than becoming an empty list when absent.
            case "pong" -> {
                List<String> duty = null;
                if (p.has("duty")) {
                    duty = new ArrayList<>();
                    for (var e : p.getAsJsonArray("duty")) duty.add(e.getAsString());
                }
                String name = p.has("server") ? str(p, "server") : panelName();
                panel = new Panel(name, false,
                        p.has("players") ? p.get("players").getAsInt() : 0,
                        p.has("maxPlayers") ? p.get("maxPlayers").getAsInt() : 0,
                        p.has("tps") ? p.get("tps").getAsDouble() : -1,
                        p.has("reportsOpen") ? p.get("reportsOpen").getAsInt() : -1,
                        duty);
            }
            // Closed reports are skipped and the rest are sorted by createdAt, newest first; with
            // open reports at times 10, 50 and 30, the list keeps 50 and then 30.
            case "reports" -> {
                List<PanelReport> open = new ArrayList<>();
                for (var e : p.getAsJsonArray("reports")) {
                    JsonObject r = e.getAsJsonObject();
                    if ("closed".equals(str(r, "status"))) continue;
                    open.add(new PanelReport(r.get("id").getAsInt(), str(r, "target"),
                            str(r, "reason"), r.get("createdAt").getAsLong()));
                }
                open.sort((a, b) -> Long.compare(b.at(), a.at())); // najnowsze najpierw
                panelReports = List.copyOf(open.subList(0, Math.min(2, open.size())));
            }
            default -> {}
        }
    }

    public static boolean connected() { return connected; }
    public static List<Friend> friends() { return friends; }
    /**
     * Returns an immutable empty list for a uuid with no loaded or received messages.
     */
    public static List<Message> chat(String uuid) { return chats.getOrDefault(uuid, List.of()); }
    public static String me() { return meUuid; }

    public static void init() {
        if (!enabled()) return;

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> updatePresence());
        // On leaving a world the presence is sent with no server and no rank.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> sendPresence(null, null));

        EXECUTOR.execute(NetworkClient::connect);
    }

    private static void connect() {
        // The token and client=game are passed as query parameters; a failed handshake schedules a
        // retry, while success is handled by Listener.onOpen.
        HttpClient.newHttpClient().newWebSocketBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .buildAsync(URI.create(URL + "?token=" + TOKEN + "&client=game"), new Listener())
                .whenComplete((ws, err) -> {
                    if (err != null) scheduleReconnect();
                });
    }

    private static void scheduleReconnect() {
        // Clears the link state first, so send drops messages until onOpen runs again; the timer
        // uses the current delay before it doubles, so from 2 it waits 2 s and the next wait is 4
        // s.
        connected = false;
        socket = null;
        EXECUTOR.schedule(NetworkClient::connect, reconnectDelay, TimeUnit.SECONDS);
        reconnectDelay = Math.min(reconnectDelay * 2, 60);
    }

    /**
     * synchronized so two threads cannot both extend sendChain from the same old value and lose a
     * link.
     */
    private static synchronized void send(JsonObject msg) {
        WebSocket ws = socket;
        if (ws != null && connected) {
            String text = msg.toString();
            // handle(...) -> null absorbs a failure of the previous send, so one failed frame does
            // not stop every later one from going out.
            sendChain = sendChain.handle((r, e) -> null).thenCompose(v -> ws.sendText(text, true));
        }
    }

    /** Wysyła na sieć aktualny serwer i rangę. */
    public static void updatePresence() {
        Minecraft mc = Minecraft.getInstance();
        // Runs on the game thread because it reads client state; the server is the ip of the
        // current server, "Singleplayer" for an integrated one, otherwise null.
        mc.execute(() -> {
            String server = null;
            if (mc.getCurrentServer() != null) server = mc.getCurrentServer().ip;
            else if (mc.hasSingleplayerServer()) server = "Singleplayer";
            GalteVikServer.Rank rank = GalteVikServer.selfRank();
            sendPresence(server, rank != null ? rank.name() : null);
        });
    }

    private static void sendPresence(@Nullable String server, @Nullable String rank) {
        // String concatenation turns nulls into text, so a server of "Singleplayer" with no rank
        // gives the key "Singleplayer|null"; an unchanged key is skipped only while connected.
        String key = server + "|" + rank;
        if (key.equals(lastPresence) && connected) return;
        lastPresence = key;
        JsonObject msg = new JsonObject();
        msg.addProperty("t", "presence");
        // Null fields are left out of the JSON rather than sent as null.
        if (server != null) msg.addProperty("server", server);
        if (rank != null) msg.addProperty("rank", rank);
        send(msg);
    }

    /**
     * The local chat is not updated here; the dm handler files any received message whose sender
     * is me() under the recipient.
     */
    public static void sendDm(String to, String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("t", "dm");
        msg.addProperty("to", to);
        msg.addProperty("text", text);
        send(msg);
    }

    /**
     * Asks for the conversation history, whose reply replaces the stored list, and then marks the
     * conversation as read.
     */
    public static void openChat(String uuid) {
        JsonObject history = new JsonObject();
        history.addProperty("t", "history");
        history.addProperty("with", uuid);
        send(history);
        JsonObject read = new JsonObject();
        read.addProperty("t", "read");
        read.addProperty("with", uuid);
        send(read);
    }

    /**
     * Runs on the WebSocket listener thread, so everything that touches the UI is posted with
     * mc.execute; a missing required field throws, and onText catches it.
     */
    private static void handle(String json) {
        JsonObject msg = JsonParser.parseString(json).getAsJsonObject();
        Minecraft mc = Minecraft.getInstance();
        switch (msg.get("t").getAsString()) {
            case "state" -> {
                meUuid = msg.getAsJsonObject("me").get("uuid").getAsString();
                List<Friend> list = new ArrayList<>();
                for (JsonElement e : msg.getAsJsonArray("friends")) {
                    JsonObject f = e.getAsJsonObject();
                    list.add(new Friend(str(f, "uuid"), str(f, "name"), f.get("verified").getAsBoolean(),
                            f.get("online").getAsBoolean(), opt(f, "server"), opt(f, "rank"),
                            f.get("unread").getAsInt()));
                }
                friends.clear();
                friends.addAll(list);
            }
            case "dm" -> {
                Message m = message(msg.getAsJsonObject("message"));
                String other = m.from().equals(meUuid) ? m.to() : m.from();
                chats.computeIfAbsent(other, k -> new CopyOnWriteArrayList<>()).add(m);
                // Only incoming messages show a chat line, and none is shown while the friends
                // screen is open.
                if (!m.from().equals(meUuid)) {
                    String name = msg.has("fromName") ? msg.get("fromName").getAsString() : "?";
                    mc.execute(() -> {
                        // nie spamuj czatu, gdy rozmowa jest już otwarta w PM-ach
                        if (mc.gui.screen() instanceof FriendsScreen) return;
                        mc.gui.hud.getChat().addClientSystemMessage(
                                Component.empty()
                                        .append(Component.literal("✉ " + name + ": ").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                                        .append(Component.literal(m.text()).withStyle(ChatFormatting.WHITE))
                                        .append(Component.literal("  [U]").withStyle(ChatFormatting.DARK_GRAY)));
                        WaypointShare.offer(m.text());
                    });
                }
            }
            // Replaces the whole stored conversation instead of merging it with messages already
            // received.
            case "history" -> {
                List<Message> list = new CopyOnWriteArrayList<>();
                for (JsonElement e : msg.getAsJsonArray("messages")) list.add(message(e.getAsJsonObject()));
                chats.put(NetworkClient.str(msg, "with"), list);
            }
            case "notice" -> {
                // Only friend_request notices that carry a from object raise a toast; other kinds
                // are ignored.
                if ("friend_request".equals(NetworkClient.str(msg, "kind")) && msg.has("from")) {
                    String name = NetworkClient.str(msg.getAsJsonObject("from"), "name");
                    mc.execute(() -> SystemToast.add(mc.gui.toastManager(),
                            SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                            Component.translatable("galtevik.friends.request_title"),
                            Component.translatable("galtevik.friends.request", name)));
                }
            }
            case "relay" -> handleRelay(msg);
            case "error" -> mc.execute(() -> mc.gui.hud.getChat().addClientSystemMessage(
                    Component.literal("[GalteVik] " + NetworkClient.str(msg, "message")).withStyle(ChatFormatting.RED)));
            default -> {}
        }
    }

    private static Message message(JsonObject o) {
        return new Message(o.get("id").getAsLong(), str(o, "from"), str(o, "to"), str(o, "text"), o.get("at").getAsLong());
    }

    private static String str(JsonObject o, String key) {
        // Returns an empty string for a missing key or JSON null; a value that is an object or
        // array makes getAsString throw.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static @Nullable String opt(JsonObject o, String key) {
        String s = str(o, key);
        // An empty string sent by the server is treated the same as a missing field.
        return s.isEmpty() ? null : s;
    }

    private static final class Listener implements WebSocket.Listener {
        /**
         * Each connection gets its own Listener, so partial frames of one socket never mix with
         * another.
         */
        private final StringBuilder buffer = new StringBuilder();

        @Override
        public void onOpen(WebSocket ws) {
            socket = ws;
            connected = true;
            reconnectDelay = 2;
            lastPresence = "";
            GalteVikClient.LOGGER.info("Połączono z GalteVik Network");
            updatePresence();
            // The socket delivers no messages until some are requested; each onText asks for one
            // more.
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
                    // Logged at debug and dropped, so one malformed message does not stop later
                    // ones from being received.
                    GalteVikClient.LOGGER.debug("Błędna wiadomość GalteVik Network", e);
                }
            }
            ws.request(1);
            // Returning null lets the socket reuse data right away, which is fine because its text
            // has already been copied into buffer.
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            GalteVikClient.LOGGER.info("GalteVik Network rozłączone ({})", statusCode);
            if (statusCode != 4001) scheduleReconnect(); // przy 4001 bez ponownego łączenia
            else connected = false;
            return null;
        }

        @Override
        public void onError(WebSocket ws, Throwable error) {
            GalteVikClient.LOGGER.debug("Błąd GalteVik Network", error);
            scheduleReconnect();
        }
    }
}
