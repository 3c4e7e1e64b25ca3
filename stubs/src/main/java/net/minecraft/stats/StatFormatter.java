// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.stats;

import java.util.Locale;

public interface StatFormatter {
    /**
     * No digit grouping here, unlike the real DEFAULT, which writes 1234 as 1,234.
     */
    StatFormatter DEFAULT = String::valueOf;
    /** Centimetres as m or km. */
    StatFormatter DISTANCE = cm -> cm >= 100_000 ? String.format(Locale.ROOT, "%.2f km", cm / 100_000.0) : String.format(Locale.ROOT, "%.2f m", cm / 100.0);
    /** Ticks as s, min, h or d. */
    StatFormatter TIME = ticks -> {
        double s = ticks / 20.0;
        return s < 60 ? String.format(Locale.ROOT, "%.2f s", s) : s < 3600 ? String.format(Locale.ROOT, "%.2f min", s / 60)
            : s < 86400 ? String.format(Locale.ROOT, "%.2f h", s / 3600) : String.format(Locale.ROOT, "%.2f d", s / 86400);
    };

    String format(int value);
}
