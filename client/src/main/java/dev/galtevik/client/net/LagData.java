package dev.galtevik.client.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * The lag scan report and the CoreProtect block history client.
 *
 * <p>Scans, teleports, item clearing, block lookups and rollbacks are requested from the
 * server; replies are cached here for the screens to read.
 */
public final class LagData {

    /** Per-world server counters. */
    public record World(String name, int chunks, int entities, int tiles, int players) {
    }

    /** Per-type entity count entry, server-wide. */
    public record TypeCount(String type, int count) {
    }

    /** One chunk's row in the scan report. */
    public record LagChunk(String world, int cx, int cz, int entities, int tiles, int hoppers, String top) {
    }

    /** Latest scan payload, replaced wholesale on every {@code lag} arrival. */
    public record Report(List<World> worlds, List<TypeCount> types, List<LagChunk> chunks,
                         double tps, double mspt, long at) {
    }

    /** One CoreProtect history entry for a block. */
    public record BlockChange(String player, int action, String block, long agoSeconds, boolean rolledBack) {
    }

    /**
     * Null until the first scan reply arrives, and again after reset.
     */
    private static @Nullable Report report;

    /** Block-history cache, keyed by position. */
    private static final Map<BlockPos, List<BlockChange>> history = new HashMap<>();
    /** Ms timestamp of the last request per block, so the same block is not re-requested constantly. */
    private static final Map<BlockPos, Long> asked = new HashMap<>();

    private LagData() {
    }

    /** Drops the cached report and histories. */
    static void reset() {
        report = null;
        history.clear();
        asked.clear();
    }

    /** Applies an inbound lag/CoreProtect frame. Returns {@code true} if this class handled it. */
    static boolean handle(String type, JsonObject msg) {
        switch (type) {
            case "lag" -> {
                // A cooldown reply still counts as handled, but the previous report and its
                // timestamp stay as they were.
                if (GalteVikServer.bool(msg, "cooldown")) {
                    return true; // scan on cooldown, keep the previous report
                }
                List<World> worlds = new ArrayList<>();
                for (JsonElement e : msg.getAsJsonArray("worlds")) {
                    JsonObject o = e.getAsJsonObject();
                    worlds.add(new World(GalteVikServer.str(o, "name"), (int) GalteVikServer.num(o, "chunks"),
                            (int) GalteVikServer.num(o, "entities"), (int) GalteVikServer.num(o, "tiles"),
                            (int) GalteVikServer.num(o, "players")));
                }
                List<TypeCount> types = new ArrayList<>();
                for (JsonElement e : msg.getAsJsonArray("types")) {
                    JsonObject o = e.getAsJsonObject();
                    types.add(new TypeCount(GalteVikServer.str(o, "type"), (int) GalteVikServer.num(o, "count")));
                }
                List<LagChunk> chunks = new ArrayList<>();
                for (JsonElement e : msg.getAsJsonArray("chunks")) {
                    JsonObject o = e.getAsJsonObject();
                    chunks.add(new LagChunk(GalteVikServer.str(o, "world"), (int) GalteVikServer.num(o, "cx"),
                            (int) GalteVikServer.num(o, "cz"), (int) GalteVikServer.num(o, "entities"),
                            (int) GalteVikServer.num(o, "tiles"), (int) GalteVikServer.num(o, "hoppers"),
                            GalteVikServer.str(o, "top")));
                }
                // The at value is the client's receive time from Util.getMillis. The lists are
                // immutable copies, so a report handed to a screen cannot change under it.
                report = new Report(List.copyOf(worlds), List.copyOf(types), List.copyOf(chunks),
                        msg.get("tps").getAsDouble(), msg.get("mspt").getAsDouble(), Util.getMillis());
            }
            case "co_block" -> {
                BlockPos pos = new BlockPos((int) GalteVikServer.num(msg, "x"), (int) GalteVikServer.num(msg, "y"),
                        (int) GalteVikServer.num(msg, "z"));
                List<BlockChange> list = new ArrayList<>();
                for (JsonElement e : msg.getAsJsonArray("entries")) {
                    JsonObject o = e.getAsJsonObject();
                    list.add(new BlockChange(GalteVikServer.str(o, "player"), (int) GalteVikServer.num(o, "action"),
                            GalteVikServer.str(o, "block"), GalteVikServer.num(o, "ago"),
                            GalteVikServer.bool(o, "rolledBack")));
                }
                // A new reply for a position replaces any earlier list for it.
                history.put(pos, List.copyOf(list));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    public static @Nullable Report report() {
        return report;
    }

    private static JsonObject msg(String type) {
        JsonObject o = new JsonObject();
        o.addProperty("t", type);
        return o;
    }

    // ---------------------------------------------------------------- requests

    public static void requestScan() {
        GalteVikServer.sendRaw(msg("lag"));
    }

    public static void teleport(LagChunk c) {
        // The cx and cz values are the chunk coordinates as listed in the report.
        JsonObject o = msg("lag_tp");
        o.addProperty("world", c.world());
        o.addProperty("cx", c.cx());
        o.addProperty("cz", c.cz());
        GalteVikServer.sendRaw(o);
    }

    public static void clearItems(LagChunk c) {
        JsonObject o = msg("lag_clear");
        o.addProperty("world", c.world());
        o.addProperty("cx", c.cx());
        o.addProperty("cz", c.cz());
        GalteVikServer.sendRaw(o);
    }

    /** Returns the cached history for a block, requesting it again at most every ten seconds. */
    public static @Nullable List<BlockChange> history(String world, BlockPos pos) {
        long now = Util.getMillis();
        Long last = asked.get(pos);
        // The block is requested when it was never asked for, or when strictly more than 10,000 ms
        // have passed. For example, if it was asked at 5,000, it is sent again at 15,001 but not
        // at 15,000.
        if (last == null || now - last > 10_000) {
            // Callers may pass a mutable position that changes afterwards, so the key is stored
            // immutable.
            asked.put(pos.immutable(), now);
            // The clear also drops this block's timestamp, so the next call for it sends another
            // request.
            if (asked.size() > 256) {
                asked.clear(); // bounded, so an endless crawl can't grow it forever
            }
            JsonObject o = msg("co_block");
            o.addProperty("world", world);
            o.addProperty("x", pos.getX());
            o.addProperty("y", pos.getY());
            o.addProperty("z", pos.getZ());
            GalteVikServer.sendRaw(o);
        }
        // Above 256 entries the whole cache is dropped. Lookups then return null until new replies
        // arrive.
        if (history.size() > 256) {
            history.clear();
        }
        // Null means no reply is cached yet. The request may already be on its way.
        return history.get(pos);
    }

    /** Requests a CoreProtect rollback. */
    public static void rollback(UUID target, String time, int radius) {
        JsonObject o = msg("co_rollback");
        // The time and radius are sent as given, and the server interprets them.
        o.addProperty("target", target.toString());
        o.addProperty("time", time);
        o.addProperty("radius", radius);
        GalteVikServer.sendRaw(o);
    }
}
