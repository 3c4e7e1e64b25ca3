// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

public interface ReadOnlyScoreInfo {
    int value();

    /**
     * Uses the given format only, while Minecraft prefers the score's own format.
     */
    default Component formatValue(NumberFormat format) { return format.format(value()); }
}
