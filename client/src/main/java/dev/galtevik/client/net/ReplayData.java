/*
 * Holds the single replay recording currently loaded and parses it from a JSON packet. handle
 * builds a Track of Frames for each player plus a list of Events, then replaces the recording and
 * increments version. Callers read recording() and sample a player's pose at a fractional tick
 * with Track.at, which interpolates linearly between neighbouring frames. close and clear both
 * drop the recording without changing version.
 */
package dev.galtevik.client.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Aktualnie załadowane nagranie powtórki.
 */
public final class ReplayData {

    /** Jedna próbka toru gracza; flagi bitowe. */
    public record Frame(int tick, boolean sameWorld, double x, double y, double z,
                        float yaw, float pitch, int flags, float health) {
        public boolean sneaking() { return (flags & 0b1) != 0; }
        /**
         * True when either of bits 4 and 5 is set.
         */
        public boolean hidden() { return (flags & 0b110000) != 0; }
    }

    public record Track(UUID uuid, String name, List<Frame> frames) {
        /** Pozycja w ułamkowym ticku — interpolacja liniowa (yaw po najkrótszym łuku). */
        public @Nullable Frame at(double t) {
            // Returns null before the first frame or more than 2 ticks after the last one; the
            // frames are walked in list order.
            if (frames.isEmpty() || t < frames.getFirst().tick() || t > frames.getLast().tick() + 2) return null;
            Frame a = frames.getFirst();
            for (Frame b : frames) {
                if (b.tick() > t) {
                    // Positions in different worlds are not blended: the earlier frame is returned
                    // if it is in the same world, otherwise null.
                    if (!a.sameWorld() || !b.sameWorld()) return a.sameWorld() ? a : null;
                    double k = (t - a.tick()) / Math.max(1, b.tick() - a.tick());
                    // For yaw 170 at tick 10 and -170 at tick 12, sampled at t = 11: k = 0.5 and
                    // wrap(-340) = 20, so yaw = 180 instead of swinging through 0.
                    float yaw = a.yaw() + (float) (k * wrap(b.yaw() - a.yaw()));
                    // The tick is truncated, and flags and health come from the earlier frame
                    // rather than being interpolated.
                    return new Frame((int) t, true, lerp(a.x(), b.x(), k), lerp(a.y(), b.y(), k),
                            lerp(a.z(), b.z(), k), yaw, (float) lerp(a.pitch(), b.pitch(), k),
                            a.flags(), a.health());
                }
                a = b;
            }
            // Reached when t lies in the last frame's tick up to two ticks past it, so the last
            // pose is held.
            return a.sameWorld() ? a : null;
        }
    }

    public record Event(int tick, String type, String player, JsonObject data) {
        public @Nullable Vec3 vec(String key) {
            // Null unless the key holds an array of exactly three numbers.
            return data.get(key) instanceof JsonArray a && a.size() == 3
                    ? new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble()) : null;
        }
        public String str(String key) { return data.has(key) ? data.get(key).getAsString() : ""; }
        /**
         * A missing key gives "" from str and 0 from num.
         */
        public double num(String key) { return data.has(key) ? data.get(key).getAsDouble() : 0; }
    }

    public record Recording(UUID target, String name, String world, int length, List<Track> tracks, List<Event> events) {}

    private static @Nullable Recording recording;
    private static int version; // rośnie przy każdym nowym nagraniu

    private ReplayData() {}

    public static @Nullable Recording recording() { return recording; }
    public static int version() { return version; }
    public static void close() { recording = null; }

    /** Parsuje pakiet z nagraniem. */
    static void handle(JsonObject msg) {
        // Each frame is a positional array: tick, a same-world flag equal to 1, x, y, z, yaw,
        // pitch, flags and health. A missing field throws before recording is assigned, so the
        // previous recording stays loaded.
        List<Track> tracks = new ArrayList<>();
        for (JsonElement e : msg.getAsJsonArray("players")) {
            JsonObject p = e.getAsJsonObject();
            List<Frame> frames = new ArrayList<>();
            for (JsonElement fe : p.getAsJsonArray("frames")) {
                JsonArray a = fe.getAsJsonArray();
                frames.add(new Frame(a.get(0).getAsInt(), a.get(1).getAsInt() == 1,
                        a.get(2).getAsDouble(), a.get(3).getAsDouble(), a.get(4).getAsDouble(),
                        a.get(5).getAsFloat(), a.get(6).getAsFloat(), a.get(7).getAsInt(), a.get(8).getAsFloat()));
            }
            tracks.add(new Track(UUID.fromString(p.get("uuid").getAsString()), p.get("name").getAsString(), List.copyOf(frames)));
        }
        List<Event> events = new ArrayList<>();
        for (JsonElement e : msg.getAsJsonArray("events")) {
            JsonObject o = e.getAsJsonObject();
            // The whole event object is kept as data, so vec, str and num can read keys beyond
            // tick, type and player.
            events.add(new Event(o.get("t").getAsInt(), o.get("type").getAsString(), o.get("player").getAsString(), o));
        }
        recording = new Recording(UUID.fromString(msg.get("target").getAsString()), msg.get("name").getAsString(),
                msg.get("world").getAsString(), msg.get("length").getAsInt(), List.copyOf(tracks), List.copyOf(events));
        ++version;
    }

    static void clear() { recording = null; }

    private static double lerp(double a, double b, double k) { return a + (b - a) * k; }

    private static float wrap(float deg) {
        // Maps any angle into [-180, 180); for example 270 becomes -90 and -200 becomes 160.
        deg %= 360f;
        if (deg >= 180f) deg -= 360f;
        if (deg < -180f) deg += 360f;
        return deg;
    }
}
