/*
 * Runs the client side of a JSON protocol carried in one custom payload type, shared with a server
 * plugin. `init` registers the payload in both directions and a receiver that passes every
 * incoming string to `handle`. It also hooks connection events so a hello goes out once the
 * channel can be sent on, and `reset` clears all state on disconnect. Outgoing messages are
 * JsonObjects with a "t" type field, built by the public helpers and pushed through `send`.
 * Incoming messages are dispatched on "t" into static fields that other code reads through
 * getters. The "welcome" reply sets `connected` and the permissions that gate several requests.
 */
package dev.galtevik.client.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.build.PlayerCamera;
import dev.galtevik.client.ui.Theme;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ServerboundPlayChannelEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * Client connection to a GalteVik plugin. Messages are only sent once the
 * server has registered the GalteVik channel.
 */
public final class GalteVikServer {
    /**
     * Never instantiated; all state and behaviour are static.
     */
    private GalteVikServer() {}

    /**
     * Must run before a server connection so the payload type, receiver and event hooks exist when
     * the channel opens.
     */
    public static void init() {
        // The serverbound registration lets `canSend` and `send` work for this type; the
        // clientbound one lets incoming payloads be decoded for the receiver below.
        PayloadTypeRegistry.serverboundPlay().register(GalteVikPayload.TYPE, GalteVikPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GalteVikPayload.TYPE, GalteVikPayload.CODEC);

        // Every received payload is reduced to its JSON string and parsed and dispatched in
        // `handle`.
        ClientPlayNetworking.registerGlobalReceiver(GalteVikPayload.TYPE,
                (payload, ctx) -> handle(payload.json()));

        // Hello goes out as soon as the server registers the channel, or on join
        // if it is already available.
        ServerboundPlayChannelEvents.REGISTER.register((handler, sender, mc, channels) -> {
            // This covers the case where the server registers the GalteVik channel after the join
            // has already happened.
            if (channels.contains(GalteVikPayload.TYPE.id())) sendHello();
        });
        // Covers a channel that is already registered at join time; if both this and the REGISTER
        // hook fire, `helloSent` keeps it to a single hello.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> {
            if (ClientPlayNetworking.canSend(GalteVikPayload.TYPE)) sendHello();
        });
        // Disconnect returns every cached value to its default so nothing from one server carries
        // over to the next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> reset());
    }

    /**
     * Sets each field back to its initializer value, for example `onDuty` back to true and
     * tps/mspt to -1 for "no reading", and clears `helloSent` so the next join sends a hello
     * again. It also delegates to the reset or clear methods of the other data holders.
     */
    private static void reset() {
        helloSent = false;
        connected = false;
        serverVersion = "";
        selfRank = null;
        perms = Permissions.NONE;
        admin = AdminPerms.NONE;
        SpectateData.clear();
        PlayerCamera.stop();
        ReplayData.clear();
        reasons = List.of();
        players = List.of();
        vanished = false;
        lastResult = null;
        reports = List.of();
        reportsOpen = 0;
        onDuty = true;
        dutyList = List.of();
        regions = List.of();
        regionDetails = null;
        teamWaypoints = List.of();
        notes.clear();
        mspt = -1;
        tps = -1;
        galtevikUsers.clear();
        dev.galtevik.client.net.ConsoleData.reset();
        playerInfo.clear();
        requests.clear();
        ServerUi.reset();
        LuckPermsData.reset();
        ToolsData.reset();
        LagData.reset();
    }

    // ---- Observable state ----

    private static boolean connected;
    /**
     * Plugin version from the welcome "v" field; empty until a welcome arrives.
     */
    private static String serverVersion = "";
    /**
     * Null when the welcome has no "self.rank" object or that object has no name.
     */
    private static @Nullable Rank selfRank;
    /**
     * NONE until a welcome arrives, so every permission check fails before the plugin answers.
     */
    private static Permissions perms = Permissions.NONE;
    private static AdminPerms admin = AdminPerms.NONE;
    /**
     * Defaults to true, and a welcome without a "duty" field also counts as on duty.
     */
    public static boolean onDuty() { return onDuty; }
    public static java.util.List<String> dutyList() { return dutyList; }

    /**
     * Only asks the server to change duty; `onDuty` changes when a "duty" reply arrives in
     * `handle`.
     */
    public static void duty(boolean on) {
        com.google.gson.JsonObject m = new com.google.gson.JsonObject();
        m.addProperty("t", "duty");
        m.addProperty("toggle", on);
        send(m);
    }

    /**
     * Returns an empty list both for "no notes" and "not loaded yet"; `notesLoaded` tells the two
     * apart.
     */
    public static java.util.List<Note> notes(java.util.UUID u) { return notes.getOrDefault(u, java.util.List.of()); }
    public static boolean notesLoaded(java.util.UUID u) { return notes.containsKey(u); }

    /**
     * Null key means the message carries only "t" and "target".
     */
    public static void requestNotes(java.util.UUID u) { noteMessage("notes", u, null, null); }
    public static void addNote(java.util.UUID u, String text) { noteMessage("note_add", u, "text", text); }
    public static void removeNote(java.util.UUID u, String id) { noteMessage("note_remove", u, "id", id); }

    /**
     * Builds {"t":type,"target":uuid} plus at most one extra field; for example removeNote(u, "7")
     * sends {"t":"note_remove","target":"<u>","id":"7"}.
     */
    private static void noteMessage(String type, java.util.UUID u, @Nullable String key, @Nullable String value) {
        com.google.gson.JsonObject m = new com.google.gson.JsonObject();
        m.addProperty("t", type);
        m.addProperty("target", u.toString());
        if (key != null) m.addProperty(key, value);
        send(m);
    }

    /**
     * Replaced as a whole each time a "waypoints" message arrives; adding or removing here does
     * not change it locally.
     */
    public static java.util.List<dev.galtevik.client.build.WorldMapData.Waypoint> teamWaypoints() {
        return teamWaypoints;
    }
    /** Team waypoints need the plugin connection and the waypoints permission. */
    public static boolean teamWaypointsAllowed() {
        return connected && perms.waypoints();
    }
    /**
     * Sends the waypoint's position, dimension and colour; x2 and z2 are added only for zone
     * waypoints.
     */
    public static void addTeamWaypoint(dev.galtevik.client.build.WorldMapData.Waypoint w) {
        com.google.gson.JsonObject m = new com.google.gson.JsonObject();
        m.addProperty("t", "waypoint_add");
        m.addProperty("name", w.name);
        m.addProperty("x", w.x); m.addProperty("y", w.y); m.addProperty("z", w.z);
        m.addProperty("dim", w.dim); m.addProperty("color", w.color);
        if (w.zone()) { m.addProperty("x2", w.x2); m.addProperty("z2", w.z2); }
        send(m);
    }
    public static void removeTeamWaypoint(String id) {
        com.google.gson.JsonObject m = new com.google.gson.JsonObject();
        m.addProperty("t", "waypoint_remove");
        m.addProperty("id", id);
        send(m);
    }
    private static boolean onDuty = true;
    private static java.util.List<String> dutyList = java.util.List.of();
    /**
     * Notes per target UUID, filled by "notes" replies; a key exists only after a reply for that
     * target.
     */
    private static final java.util.Map<java.util.UUID, java.util.List<Note>> notes = new java.util.concurrent.ConcurrentHashMap<>();
    private static java.util.List<dev.galtevik.client.build.WorldMapData.Waypoint> teamWaypoints = java.util.List.of();
    private static java.util.List<Reason> reasons = java.util.List.of();
    private static java.util.List<PanelPlayer> players = java.util.List.of();
    private static boolean vanished;
    private static @Nullable ActionResult lastResult;
    /** -1 = no reading. */
    private static double tps = -1, mspt = -1;
    /**
     * Local time of the last "stats" message; tps() and mspt() treat readings older than 5000 ms
     * as -1.
     */
    private static long statsAt;
    /**
     * Rebuilt from each "users" message; a UUID being present is what `usesGalteVik` reports.
     */
    private static final java.util.Map<java.util.UUID, User> galtevikUsers = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Latest "player_info" reply per player, read by `playerInfo`.
     */
    private static final java.util.Map<java.util.UUID, PlayerInfo> playerInfo = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Time of the last player_info request per UUID, used to throttle `playerInfo` to one request
     * per 3 seconds.
     */
    private static final java.util.Map<java.util.UUID, Long> requests = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Component order must match the constructor calls in the welcome handler; the JSON key
     * "playerinfo" fills `playerInfo`.
     */
    public record Permissions(boolean tps, boolean playerInfo, boolean ip, boolean xray,
                              boolean freecam, boolean staff, boolean regions, boolean regionsEdit,
                              boolean cape, boolean waypoints) {
        static final Permissions NONE = new Permissions(false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Accepts "#FF8800" or "FF8800"; the '#' is stripped, six hex digits parse to 0xFF8800
     * (16746496), and anything else, such as "#F80", keeps white 0xFFFFFF. A missing name gives
     * null.
     */
    public record Rank(String name, int color) {
        static @Nullable Rank parse(@Nullable JsonObject o) {
            if (o == null || !o.has("name")) return null;
            int color = 0xFFFFFF;
            String c = o.has("color") ? o.get("color").getAsString().replace("#", "") : "";
            if (c.matches("[0-9a-fA-F]{6}")) color = Integer.parseInt(c, 16);
            return new Rank(o.get("name").getAsString(), color);
        }
    }

    /**
     * `rank` is null without a rank object; `cape` is null when the key is absent and "" when it
     * is JSON null.
     */
    public record User(boolean staff, @Nullable Rank rank, @Nullable String cape) {}

    /** Admin permissions granted by the plugin. */
    public record AdminPerms(boolean panel, boolean kick, boolean ban, boolean mute, boolean warn,
                             boolean vanish, boolean invsee, boolean tp, boolean reports,
                             boolean ranks, boolean luckperms,
                             boolean extras, boolean jail, boolean economy, boolean homes,
                             boolean lag,
                             boolean coreprotect, boolean spectate, boolean replay, boolean signColor, boolean bookColor, boolean armorStand, boolean console, boolean notes, boolean freeze, boolean consoleOff) {
        /**
         * Used before a welcome, after disconnect, when the welcome has no admin object, and in
         * player mode.
         */
        static final AdminPerms NONE = new AdminPerms(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        /**
         * True when any one of the four tool permissions is granted.
         */
        public boolean anyTools() { return extras || jail || economy || homes; }
    }

    /**
     * `duration` and `steps` are null when absent or empty, because they are read with `opt`.
     */
    public record Reason(String label, String type, @Nullable String duration, @Nullable String steps) {}

    public record PanelPlayer(UUID uuid, String name, int ping, String world, String gamemode, double health, String galtevik, boolean muted, int warns, boolean vanished, long playtimeTicks, @Nullable Rank rank, @Nullable String ip, boolean frozen) {}

    /**
     * `at` is the local receipt time, not a server time.
     */
    public record ActionResult(boolean ok, String message, long at) {}

    /** Region list and details received from the server. */
    private static java.util.List<Region> regions = java.util.List.of();
    /**
     * Time of the last region list request, used for the 2-second throttle in `requestRegions`.
     */
    private static long regionsAt;
    private static @Nullable RegionDetails regionDetails;

    public record Region(String id, String type, int priority, boolean inside,
                         int[] min, int[] max, java.util.List<int[]> points,
                         java.util.List<String> owners, int members,
                         java.util.Map<String, String> flags, @Nullable String parent) {
        /**
         * "points", "owners" and "flags" are optional and default to empty, but "min" and "max"
         * are read by `vec` and must be present. Flag values are stored as strings; "points"
         * [[10,20],[30,40]] becomes two two-element arrays.
         */
        static Region parse(JsonObject o) {
            java.util.List<int[]> pts = new java.util.ArrayList<>();
            if (o.get("points") instanceof JsonArray a)
                for (var e : a) pts.add(new int[]{e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt()});
            java.util.List<String> owners = new java.util.ArrayList<>();
            if (o.get("owners") instanceof JsonArray a) for (var e : a) owners.add(e.getAsString());
            java.util.Map<String, String> flags = new java.util.LinkedHashMap<>();
            if (o.get("flags") instanceof JsonObject f) f.entrySet().forEach(e -> flags.put(e.getKey(), e.getValue().getAsString()));
            return new Region(str(o, "id"), str(o, "type"), (int) num(o, "priority"),
                    bool(o, "inside"), vec(o, "min"), vec(o, "max"), pts, owners, (int) num(o, "members"),
                    flags, opt(o, "parent"));
        }

        /**
         * Reads the first three elements as x, y and z; extra elements are ignored, and a shorter
         * array makes parsing fail.
         */
        static int[] vec(JsonObject o, String k) {
            var a = o.getAsJsonArray(k);
            return new int[]{a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt()};
        }
    }

    /** Details of one region, from a region_info reply. */
    public record RegionDetails(String id, boolean missing, String type, int priority,
                                int[] min, int[] max, @Nullable String parent,
                                java.util.List<String> owners, java.util.List<String> members,
                                java.util.Map<String, String> flags, long receivedAt) {
        /**
         * A "missing" reply yields a placeholder with zero vectors and empty collections.
         * Otherwise, unlike `Region.parse`, "owners", "members" and "flags" are required.
         * `receivedAt` marks when the reply arrived.
         */
        static RegionDetails parse(JsonObject o) {
            if (bool(o, "missing")) return new RegionDetails(str(o, "id"), true, "", 0,
                    new int[3], new int[3], null, java.util.List.of(), java.util.List.of(),
                    java.util.Map.of(), Util.getMillis());
            java.util.List<String> owners = new java.util.ArrayList<>();
            java.util.List<String> members = new java.util.ArrayList<>();
            for (var e : o.getAsJsonArray("owners")) owners.add(e.getAsString());
            for (var e : o.getAsJsonArray("members")) members.add(e.getAsString());
            java.util.Map<String, String> flags = new java.util.LinkedHashMap<>();
            o.getAsJsonObject("flags").entrySet().forEach(e -> flags.put(e.getKey(), e.getValue().getAsString()));
            return new RegionDetails(str(o, "id"), false, str(o, "type"), (int) num(o, "priority"),
                    Region.vec(o, "min"), Region.vec(o, "max"), opt(o, "parent"),
                    owners, members, flags, Util.getMillis());
        }
    }

    private static java.util.List<Report> reports = java.util.List.of();
    /**
     * Open report count as last sent by the server in a welcome, "reports" or "report_new"
     * message.
     */
    private static int reportsOpen;


    public record Report(int id, String reporter, String target, java.util.UUID targetUuid,
                         boolean targetOnline, String reason, String world, int x, int y, int z,
                         long createdAt, String status, @Nullable String handler, @Nullable String reply,
                         int sameTarget) {
        /**
         * "id" must be present and "targetUuid" must be a valid UUID, or parsing throws; other
         * fields fall back to "", 0, false or null.
         */
        static Report parse(JsonObject o) {
            return new Report(o.get("id").getAsInt(), str(o, "reporter"), str(o, "target"),
                    java.util.UUID.fromString(str(o, "targetUuid")), bool(o, "targetOnline"),
                    str(o, "reason"), str(o, "world"), (int) num(o, "x"), (int) num(o, "y"),
                    (int) num(o, "z"), num(o, "createdAt"), str(o, "status"),
                    opt(o, "handler"), opt(o, "reply"), (int) num(o, "sameTarget"));
        }
    }

    public record PlayerInfo(String name, @Nullable String rank, @Nullable String prefix,
                             @Nullable Rank display, @Nullable String ip, String world, String galtevikVersion, long firstPlayed, long playtimeTicks, long receivedAt) {}

    // ---- Actions ----

    /** Panel moderation action; target and duration are omitted when null. */
    public static void action(String action, @Nullable UUID target, String reason, @Nullable String duration) {
        JsonObject o = new JsonObject();
        o.addProperty("t", "action");
        o.addProperty("action", action);
        if (target != null) o.addProperty("target", target.toString());
        o.addProperty("reason", reason);
        if (duration != null) o.addProperty("duration", duration);
        send(o);
    }

    /**
     * The reply is handled in the "players" case, which replaces `players` sorted by name.
     */
    public static void requestPlayers() {
        JsonObject o = new JsonObject();
        o.addProperty("t", "players");
        send(o);
    }

    /**
     * Same as the three-argument form with no reply text.
     */
    public static void reportAction(int id, String action) { reportAction(id, action, null); }

    public static void reportAction(int id, String action, @Nullable String reply) {
        JsonObject o = new JsonObject();
        o.addProperty("t", "report_action");
        o.addProperty("id", id);
        o.addProperty("action", action);
        // A blank reply is left out, the same as passing null.
        if (reply != null && !reply.isBlank()) o.addProperty("reply", reply);
        send(o);
    }

    public static void requestReports() {
        JsonObject o = new JsonObject();
        o.addProperty("t", "reports");
        send(o);
    }

    /**
     * Sends give commands through the plugin while connected; returns true
     * when the command was sent that way.
     */
    public static boolean longCommand(String cmd) {
        if (!connected) return false;
        if (!cmd.startsWith("give ") && !cmd.startsWith("minecraft:give ")) return false;
        JsonObject o = new JsonObject();
        o.addProperty("t", "command");
        o.addProperty("cmd", cmd);
        send(o);
        return true;
    }

    /**
     * Applies no permission or connection check; it is only subject to `send` dropping messages
     * when the channel is unavailable.
     */
    public static void sendRaw(JsonObject o) { send(o); }

    public static AdminPerms adminPerms() { return admin; }
    public static java.util.List<Reason> reasons() { return reasons; }
    public static java.util.List<PanelPlayer> players() { return players; }
    public static boolean vanished() { return vanished; }
    public static @Nullable ActionResult lastResult() { return lastResult; }
    public static java.util.List<Region> regions() { return regions; }
    public static @Nullable RegionDetails regionDetails() { return regionDetails; }
    public static java.util.List<Report> reports() { return reports; }
    public static int reportsOpen() { return reportsOpen; }

    /**
     * Skipped unless a welcome granted the regions permission; the reply replaces `regionDetails`.
     */
    public static void requestRegionInfo(String id) {
        if (!connected || !perms.regions()) return;
        JsonObject o = new JsonObject();
        o.addProperty("t", "region_info");
        o.addProperty("id", id);
        send(o);
    }

    /** Region change action; extra fields are filled in by the consumer. */
    public static void regionEdit(String id, String action, java.util.function.Consumer<JsonObject> fill) {
        if (!connected) return;
        JsonObject o = new JsonObject();
        o.addProperty("t", "region_edit");
        o.addProperty("id", id);
        o.addProperty("action", action);
        fill.accept(o);
        send(o);
    }

    public static void requestRegions() {
        if (!connected || !perms.regions()) return;
        // Drops requests within 2000 ms of the last sent one: with regionsAt 10000, a call at
        // 11500 returns, and a call at 12100 sends and sets regionsAt to 12100.
        if (Util.getMillis() - regionsAt < 2000) return;
        regionsAt = Util.getMillis();
        JsonObject o = new JsonObject();
        o.addProperty("t", "regions");
        send(o);
    }

    private static void send(JsonObject o) {
        // While the server has not registered the channel, messages are dropped without notice, so
        // every public sender is a no-op off GalteVik servers.
        if (ClientPlayNetworking.canSend(GalteVikPayload.TYPE)) {
            // The whole JsonObject is serialized to one string inside the payload.
            ClientPlayNetworking.send(new GalteVikPayload(o.toString()));
        }
    }

    /**
     * Keeps hello to once per connection; cleared by `reset` and by a "stats" message arriving
     * before any welcome.
     */
    private static boolean helloSent;

    /**
     * The hello carries the client version and the configured cape id; the server's answer is
     * expected to be "welcome".
     */
    private static void sendHello() {
        if (helloSent) return;
        helloSent = true;
        JsonObject o = new JsonObject();
        o.addProperty("t", "hello");
        o.addProperty("v", GalteVikClient.version());
        o.addProperty("cape", GalteVikClient.config().cape);
        send(o);
    }

    public static boolean connected() { return connected; }
    public static String serverVersion() { return serverVersion; }
    public static @Nullable Rank selfRank() { return selfRank; }
    public static Permissions permissions() { return perms; }
    /** Stats older than 5 seconds count as no reading (-1). */
    public static double tps() { return Util.getMillis() - statsAt < 5_000 ? tps : -1; }
    /**
     * Same 5-second staleness rule as tps().
     */
    public static double mspt() { return Util.getMillis() - statsAt < 5_000 ? mspt : -1; }
    public static boolean usesGalteVik(UUID id) { return galtevikUsers.containsKey(id); }
    public static boolean isStaff(UUID id) { var u = galtevikUsers.get(id); return u != null && u.staff(); }
    public static @Nullable Rank rankOf(UUID id) { var u = galtevikUsers.get(id); return u != null ? u.rank() : null; }

    public static @Nullable String capeOf(UUID id) { var u = galtevikUsers.get(id); return u == null ? null : u.cape(); }
    /**
     * A live key view of the map, so it changes when the next "users" message arrives.
     */
    public static Set<UUID> galtevikUsers() { return galtevikUsers.keySet(); }

    /** Cached player details; requests a refresh at most every 3 seconds. */
    public static @Nullable PlayerInfo playerInfo(UUID id) {
        // Returns the cached value at once (possibly null or stale) and may queue a refresh whose
        // reply lands in `handle`. With no earlier request the stored time defaults to 0, so the
        // first call sends; after a request at 10000, a call at 12000 does not, and one at 13001
        // does.
        if (connected() && permissions().playerInfo()) {
            long now = Util.getMillis();
            if (now - requests.getOrDefault(id, 0L) > 3_000) {
                requests.put(id, now);
                JsonObject o = new JsonObject();
                o.addProperty("t", "player_info");
                o.addProperty("uuid", id.toString());
                send(o);
            }
        }
        return playerInfo.get(id);
    }

    public static void sendCape(String id) {
        if (!connected) return;
        JsonObject o = new JsonObject();
        o.addProperty("t", "cape");
        o.addProperty("id", id);
        send(o);
    }

    /**
     * Always false in player mode. In singleplayer it is true without any plugin; otherwise it
     * needs a connection and the cape permission, since && binds tighter than ||.
     */
    public static boolean capeAllowed() {
        if (Theme.PLAYER_MODE) return false;
        return Minecraft.getInstance().hasSingleplayerServer() || connected() && permissions().cape();
    }

    public static boolean xrayAllowed() {
        if (Theme.PLAYER_MODE) return false;
        // No explicit connection check is needed, because `perms` is NONE until a welcome and
        // again after disconnect.
        return Minecraft.getInstance().hasSingleplayerServer() || permissions().xray();
    }

    public static boolean freecamAllowed() {
        if (Theme.PLAYER_MODE) return false;
        return Minecraft.getInstance().hasSingleplayerServer() || permissions().freecam();
    }

    // ---- JSON helpers (missing fields read as "" / 0 / false) ----

    public record Note(String id, String author, String text, long at, String server) {}

    /**
     * Null object, missing key or JSON null all read as "".
     */
    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /**
     * An empty string counts as absent, so "" and a missing key both give null.
     */
    static @Nullable String opt(JsonObject o, String k) {
        String s = str(o, k);
        return s.isEmpty() ? null : s;
    }

    static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).getAsBoolean();
    }

    /**
     * Missing key or null object gives 0; callers cast to int where the record field is an int.
     */
    static long num(JsonObject o, String k) {
        return o != null && o.has(k) ? o.get(k).getAsLong() : 0;
    }

    // ---- inbound ----

    private static void handle(String json) {
        // Malformed JSON and non-object JSON are dropped silently.
        JsonObject o;
        try {
            o = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        // A message without "t" reads as "" and goes to the default branch.
        switch (str(o, "t")) {
            case "welcome" -> {
                // True only on the first welcome since the last reset; later welcomes refresh
                // permissions without resending the cape, the test skin or the log line.
                boolean fresh = !connected;
                connected = true;
                // On the first welcome, re-send the configured cape.
                if (fresh && !GalteVikClient.config().cape.isEmpty()) sendCape(GalteVikClient.config().cape);
                // Testing the skin command against the server: GALTEVIK_SKIN=nick
                // sends skin_set after connect. Invalid nicknames are not sent.
                java.lang.String testSkin = System.getenv("GALTEVIK_SKIN");
                // Only 3 to 16 letters, digits or underscores are accepted.
                if (fresh && testSkin != null && testSkin.matches("[A-Za-z0-9_]{3,16}")) {
                    com.google.gson.JsonObject s = new com.google.gson.JsonObject();
                    s.addProperty("t", "skin_set");
                    s.addProperty("nick", testSkin);
                    send(s);
                }

                serverVersion = str(o, "v");
                // If "perms" is absent, `p` is null and `bool` returns false for every key, giving
                // all-false permissions.
                JsonObject p = o.getAsJsonObject("perms");
                perms = new Permissions(bool(p, "tps"), bool(p, "playerinfo"), bool(p, "ip"),
                        bool(p, "xray"), bool(p, "freecam"), bool(p, "staff"), bool(p, "regions"),
                        bool(p, "regionsEdit"), bool(p, "cape"), bool(p, "waypoints"));
                JsonObject self = o.getAsJsonObject("self");
                JsonObject adm = p != null ? p.getAsJsonObject("admin") : null;
                // Three JSON keys differ from the record names: "signs" fills signColor, "books"
                // fills bookColor and "armorstand" fills armorStand.
                admin = adm == null ? AdminPerms.NONE : new AdminPerms(
                        bool(adm, "panel"), bool(adm, "kick"), bool(adm, "ban"), bool(adm, "mute"), bool(adm, "warn"),
                        bool(adm, "vanish"), bool(adm, "invsee"), bool(adm, "tp"), bool(adm, "reports"),
                        bool(adm, "ranks"), bool(adm, "luckperms"), bool(adm, "extras"),
                        bool(adm, "jail"), bool(adm, "economy"), bool(adm, "homes"), bool(adm, "lag"),
                        bool(adm, "coreprotect"), bool(adm, "spectate"), bool(adm, "replay"),
                        bool(adm, "signs"), bool(adm, "books"), bool(adm, "armorstand"),
                        bool(adm, "console"), bool(adm, "notes"), bool(adm, "freeze"), bool(adm, "consoleOff"));
                // Player mode drops all staff permissions; only tps and waypoints remain.
                if (dev.galtevik.client.ui.Theme.PLAYER_MODE) {
                    admin = AdminPerms.NONE;
                    perms = new Permissions(perms.tps(), false, false, false, false, false,
                            false, false, false, perms.waypoints());
                }
                // Receives the whole welcome message to pick out its own fields.
                ToolsData.welcome(o);
                // Keeps the previous count when the field is absent.
                if (o.has("reportsOpen")) reportsOpen = o.get("reportsOpen").getAsInt();
                onDuty = !o.has("duty") || o.get("duty").getAsBoolean();
                java.util.List<Reason> r = new java.util.ArrayList<>();
                if (o.get("reasons") instanceof JsonArray a)
                    for (var e : a) {
                        JsonObject ro = e.getAsJsonObject();
                        r.add(new Reason(str(ro, "label"), str(ro, "type"), opt(ro, "duration"), opt(ro, "steps")));
                    }
                // Stored as an immutable copy so readers cannot change the list.
                reasons = List.copyOf(r);
                vanished = bool(o, "vanished");
                // Presence is updated only when the rank changes.
                Rank newRank = self != null && self.get("rank") instanceof JsonObject ro ? Rank.parse(ro) : null;
                // Rank records compare by name and colour, so a colour-only change also triggers
                // an update.
                if (!java.util.Objects.equals(newRank, selfRank)) {
                    selfRank = newRank;
                    NetworkClient.updatePresence();
                }
                if (fresh)
                    GalteVikClient.LOGGER.info("Połączono z pluginem GalteVik {} - uprawnienia: {}", serverVersion, perms);
            }
            case "spectate" -> SpectateData.handle(o);
            case "replay" -> ReplayData.handle(o);
            case "stats" -> {
                // Stats arriving before any welcome: send the hello again.
                if (!connected) { helloSent = false; sendHello(); }
                // "tps" and "mspt" must both be present; only `statsAt` makes the values count as
                // fresh.
                tps = o.get("tps").getAsDouble();
                mspt = o.get("mspt").getAsDouble();
                statsAt = Util.getMillis();
            }
            case "console" -> dev.galtevik.client.net.ConsoleData.handle(o);
            case "users" -> {
                // A full replacement: players missing from this list stop counting as GalteVik
                // users.
                galtevikUsers.clear();
                for (JsonElement e : o.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    galtevikUsers.put(UUID.fromString(str(u, "uuid")), new User(
                            bool(u, "staff"), u.get("rank") instanceof JsonObject r ? Rank.parse(r) : null,
                            u.has("cape") ? str(u, "cape") : null));
                }
            }
            case "player_info" -> {
                // The UUID must be valid or the message fails; the entry is stamped with the local
                // receipt time.
                UUID id = UUID.fromString(str(o, "uuid"));
                playerInfo.put(id, new PlayerInfo(str(o, "name"), opt(o, "rank"), opt(o, "prefix"),
                        o.get("display") instanceof JsonObject d ? Rank.parse(d) : null,
                        opt(o, "ip"), str(o, "world"), str(o, "galtevik"),
                        num(o, "firstPlayed"), num(o, "playtimeTicks"), Util.getMillis()));
            }
            case "players" -> {
                java.util.List<PanelPlayer> list = new java.util.ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("players")) {
                    JsonObject q = e.getAsJsonObject();
                    list.add(new PanelPlayer(UUID.fromString(str(q, "uuid")), str(q, "name"),
                            (int) num(q, "ping"), str(q, "world"), str(q, "gamemode"),
                            q.has("health") ? q.get("health").getAsDouble() : 0, str(q, "galtevik"),
                            bool(q, "muted"), (int) num(q, "warns"), bool(q, "vanished"),
                            num(q, "playtimeTicks"), q.get("rank") instanceof JsonObject r ? Rank.parse(r) : null, opt(q, "ip"), bool(q, "frozen")));
                }
                // Case-insensitive order, so "alex" sorts before "Bob".
                list.sort(java.util.Comparator.comparing(PanelPlayer::name, String.CASE_INSENSITIVE_ORDER));
                players = List.copyOf(list);
            }
            case "regions" -> {
                java.util.List<Region> list = new java.util.ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("regions")) list.add(Region.parse(e.getAsJsonObject()));
                regions = java.util.List.copyOf(list);
            }
            // Replaces the previous details, including with a "missing" placeholder.
            case "region_info" -> regionDetails = RegionDetails.parse(o);
            case "duty" -> {
                // A missing "on" field reads as off, unlike the welcome, where a missing "duty"
                // means on.
                onDuty = bool(o, "on");
                java.util.List<String> l = new java.util.ArrayList<>();
                if (o.get("list") instanceof JsonArray a) a.forEach(e -> l.add(e.getAsString()));
                dutyList = java.util.List.copyOf(l);
            }
            case "notes" -> {
                java.util.List<Note> l = new java.util.ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("list")) {
                    JsonObject n = e.getAsJsonObject();
                    l.add(new Note(str(n, "id"), str(n, "author"), str(n, "text"),
                            n.get("at").getAsLong(), n.has("server") ? str(n, "server") : ""));
                }
                // A reply whose target is not a valid UUID is discarded.
                try { notes.put(UUID.fromString(str(o, "target")), java.util.List.copyOf(l)); }
                catch (IllegalArgumentException ignored) {}
            }
            case "waypoints" -> {
                java.util.List<dev.galtevik.client.build.WorldMapData.Waypoint> l = new java.util.ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("list")) {
                    JsonObject w = e.getAsJsonObject();
                    dev.galtevik.client.build.WorldMapData.Waypoint wp =
                            new dev.galtevik.client.build.WorldMapData.Waypoint(str(w, "name"),
                                    w.get("x").getAsInt(), w.get("y").getAsInt(), w.get("z").getAsInt(),
                                    w.get("color").getAsInt(), str(w, "dim"), false);
                    // These fields are set after construction because the constructor does not
                    // take them.
                    wp.teamId = str(w, "id");
                    wp.author = str(w, "author");
                    // "x2" is taken to mean "z2" is present too, marking a zone.
                    if (w.has("x2")) { wp.x2 = w.get("x2").getAsInt(); wp.z2 = w.get("z2").getAsInt(); }
                    l.add(wp);
                }
                teamWaypoints = java.util.List.copyOf(l);
            }
            case "reports" -> {
                java.util.List<Report> list = new java.util.ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("reports")) list.add(Report.parse(e.getAsJsonObject()));
                reports = List.copyOf(list);
                // "open" is required here and replaces the count from the welcome.
                reportsOpen = o.get("open").getAsInt();
            }
            case "report_new" -> {
                // The toast is scheduled through `mc.execute` onto the client, and then the full
                // report list is requested again.
                Report r = Report.parse(o.getAsJsonObject("report"));
                reportsOpen = o.get("open").getAsInt();
                Minecraft mc = Minecraft.getInstance();
                mc.execute(() -> net.minecraft.client.gui.components.toasts.SystemToast.add(mc.gui.toastManager(),
                        net.minecraft.client.gui.components.toasts.SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                        net.minecraft.network.chat.Component.translatable("galtevik.reports.new", r.id(), r.target()),
                        net.minecraft.network.chat.Component.literal(r.reporter() + ": " + r.reason())));
                requestReports();
            }
            case "action_result" -> {
                // Stamped with local time. The same message also updates `vanished`, which reads
                // false when the field is absent.
                lastResult = new ActionResult(bool(o, "ok"), str(o, "message"), Util.getMillis());
                vanished = bool(o, "vanished");
            }
            default -> {
                String t = str(o, "t");
                // Each handler returns true when it takes the message. The first one to claim it
                // wins, so order matters, and ServerUi receives whatever none of them claimed.
                if (!dev.galtevik.client.net.LuckPermsData.handle(t, o)
                        && !dev.galtevik.client.net.ToolsData.handle(t, o)
                        && !dev.galtevik.client.net.LagData.handle(t, o))
                    ServerUi.handle(t, o);
            }
        }
    }
}
