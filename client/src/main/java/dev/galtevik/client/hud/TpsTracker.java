package dev.galtevik.client.hud;

import dev.galtevik.client.net.GalteVikServer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;

/**
 * Server TPS tracked from time packets: TPS follows from how fast the server's game time
 * (in ticks) advanced between two packets. Readings above 20 TPS are clamped.
 */
public final class TpsTracker {
    /**
     * Both samples and history accept only values within [0,20].
     */
    private static final int SAMPLES = 8;                 // rolling average window

    /**
     * Slots 0..count-1 are always the filled ones, because index restarts at 0 on reset and count
     * saturates at SAMPLES.
     */
    private static final double[] samples = new double[SAMPLES];
    private static int count;
    private static int index;
    private static long lastGameTime = -1;
    private static long lastNanos;

    private TpsTracker() {}

    public static void onTimePacket(long gameTime) {
        long now = System.nanoTime();
        if (lastGameTime >= 0) {
            long ticks = gameTime - lastGameTime;
            double seconds = (now - lastNanos) / 1e9;
            // Reject intervals that can't yield a sane sample: game time going backwards
            // or standing still, implausibly large jumps, and too short or too long gaps.
            if (ticks > 0 && ticks < 200 && seconds > 0.5 && seconds < 10) {
                // For example, 45 ticks over 2.0 s would be 22.5 and is clamped to 20.
                samples[index] = Math.min(20, ticks / seconds);
                index = (index + 1) % SAMPLES;
                count = Math.min(count + 1, SAMPLES);
            }
        }
        lastGameTime = gameTime;
        lastNanos = now;
    }

    /**
     * lastNanos is left alone. With lastGameTime at -1, the next packet only records a baseline.
     * History is not cleared.
     */
    public static void reset() {
        count = 0;
        index = 0;
        lastGameTime = -1;
    }

    // ─── TPS history ─────────────────────────────────────────────────────────
    // A ring of TPS samples taken every 20 client ticks, keeping the most recent 120.
    private static final double[] history = new double[120];
    private static int historyCount;
    private static int historyNext;
    private static int historyTicks;

    /** Call once per client tick; samples {@code current} into the history every 20 ticks. */
    public static void tickHistory(double current) {
        if (++historyTicks < 20) return;
        historyTicks = 0;
        history[historyNext] = Math.max(0, Math.min(20, current));
        historyNext = (historyNext + 1) % history.length;
        historyCount = Math.min(history.length, historyCount + 1);
    }

    /** Recorded TPS samples, oldest first (up to {@code history.length} of them). */
    public static double[] history() {
        double[] out = new double[historyCount];
        for (int i = 0; i < historyCount; i++) {
            // Adding history.length keeps the index non-negative after wrapping. For example, next
            // = 1 and count = 3 with length 120 reads slots 118, 119 and 0.
            out[i] = history[(historyNext - historyCount + i + history.length) % history.length];
        }
        return out;
    }

    /** Rolling-average TPS in [0,20], or -1 if no reading of any kind is available yet. */
    public static double tps() {
        // Integrated singleplayer: the server runs in-process, so derive TPS from its tick time.
        if (Minecraft.getInstance().getSingleplayerServer() != null) {
            double mspt = mspt();
            // 1000 / mspt. For example, 80 ms gives 12.5, and 40 ms gives 25, clamped to 20. A
            // zero or negative tick time reads as full speed.
            return mspt <= 0 ? 20 : Math.min(20, 1000 / mspt);
        }
        // Server-reported value, when available.
        if (GalteVikServer.tps() >= 0) {
            return GalteVikServer.tps();
        }
        if (count == 0) return -1;
        double sum = 0;
        for (int i = 0; i < count; i++) sum += samples[i];
        return sum / count;
    }

    /** Average MSPT of the integrated singleplayer server, otherwise the server-reported value. */
    public static double mspt() {
        IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        if (server != null) {
            // Nanoseconds to milliseconds.
            return server.getAverageTickTimeNanos() / 1_000_000.0;
        }
        return GalteVikServer.mspt();
    }

    /** Color for a TPS value — grey when unknown, green ≥19, yellow ≥15, red below. */
    public static int color(double tps) {
        // -1 from tps() means no reading yet.
        if (tps < 0) return 0xFFA1A1AA;
        if (tps >= 19) return 0xFF86EFAC;
        if (tps >= 15) return 0xFFFDE68A;
        return 0xFFFCA5A5;
    }
}
