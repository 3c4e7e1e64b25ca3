/*
 * Tracks the server's tools plugin and the tools status of each player, and sends the tools
 * screen's requests and actions. The welcome sets the plugin name. request() asks for a player's
 * status; the tools_info reply reaches handle(), which parses it into an Info and stores it under
 * the target UUID, replacing the previous one. reset() clears both the name and the cache.
 * Requests and actions go out as raw JSON frames through GalteVikServer.sendRaw.
 */
package dev.galtevik.client.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jspecify.annotations.Nullable;

/**
 * Per-player tools of the server's tools plugin (extras, jails, economy, homes).
 *
 * <p>The welcome names the plugin; the status of a player is requested by the tools screen
 * and cached here per player. Actions are answered through the usual {@code action_result}.
 */
public final class ToolsData {

    /** One home of the player. */
    public record Home(String name, String world, int x, int y, int z) {
    }

    /**
     * The player's status. A value record: the screen compares its text form to spot changes.
     * The nick keeps its & colour codes; the balance comes preformatted from the plugin.
     */
    public record Info(@Nullable String nick, boolean afk, @Nullable String jail, boolean god, boolean fly,
                       boolean muted, @Nullable String balance, List<String> jails, List<Home> homes) {
    }

    /** Name of the tools plugin; "" when the server runs none. */
    private static String plugin = "";
    /**
     * Keyed by the target UUID, with one entry per player: each reply replaces the last one.
     */
    private static final Map<UUID, Info> infos = new ConcurrentHashMap<>();

    private ToolsData() {
    }

    static void reset() {
        // Until the next welcome sets a name again, the tools read as absent and no status is
        // cached.
        plugin = "";
        infos.clear();
    }

    /** Reads the tools plugin from the welcome; a welcome without it hides the tools. */
    static void welcome(JsonObject welcome) {
        plugin = GalteVikServer.str(welcome, "tools");
    }

    /** Applies an inbound frame. Returns whether this class handled it. */
    static boolean handle(String type, JsonObject msg) {
        // Any other frame type is left for other handlers.
        if (!type.equals("tools_info")) {
            return false;
        }
        List<String> jails = new ArrayList<>();
        if (msg.get("jails") instanceof JsonArray a) {
            // Jail names are kept in the order sent.
            a.forEach(e -> jails.add(e.getAsString()));
        }
        List<Home> homes = new ArrayList<>();
        if (msg.get("homes") instanceof JsonArray a) {
            for (JsonElement e : a) {
                // Each home must be a JSON object; its coordinates are cast to int.
                JsonObject h = e.getAsJsonObject();
                homes.add(new Home(GalteVikServer.str(h, "name"), GalteVikServer.str(h, "world"),
                        (int) GalteVikServer.num(h, "x"), (int) GalteVikServer.num(h, "y"),
                        (int) GalteVikServer.num(h, "z")));
            }
        }
        // A missing or malformed target throws before the put, so the cached status stays as it was.
        try { infos.put(UUID.fromString(GalteVikServer.str(msg, "target")), new Info(
                GalteVikServer.opt(msg, "nick"), GalteVikServer.bool(msg, "afk"), GalteVikServer.opt(msg, "jail"),
                GalteVikServer.bool(msg, "god"), GalteVikServer.bool(msg, "fly"), GalteVikServer.bool(msg, "muted"),
                GalteVikServer.opt(msg, "balance"), List.copyOf(jails), List.copyOf(homes))); }
        catch (IllegalArgumentException ignored) {}
        // tools_info counts as handled even when the target was bad and nothing was stored.
        return true;
    }

    /**
     * Empty when no tools plugin was named.
     */
    public static String plugin() {
        return plugin;
    }

    /** The last status received for the player; null until the first reply. */
    public static @Nullable Info info(UUID target) {
        return infos.get(target);
    }

    /**
     * The reply arrives later as a tools_info frame and then shows up in info().
     */
    public static void request(UUID target) {
        JsonObject o = new JsonObject();
        o.addProperty("t", "tools_info");
        o.addProperty("target", target.toString());
        GalteVikServer.sendRaw(o);
    }

    /** Runs a tools action on the player; an empty value or time is left out of the message. */
    public static void action(UUID target, String action, String value, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("t", "tools_action");
        o.addProperty("target", target.toString());
        o.addProperty("action", action);
        // For example, action(target, "fly", "", "") sends only t, target and action.
        if (!value.isEmpty()) o.addProperty("value", value);
        if (!time.isEmpty()) o.addProperty("time", time);
        GalteVikServer.sendRaw(o);
    }
}
