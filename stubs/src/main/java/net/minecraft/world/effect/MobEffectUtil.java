// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffectUtil {
    /** m:ss at the given tick rate, or the infinity sign. */
    public static Component formatDuration(MobEffectInstance e, float multiplier, float tickrate) {
        if (e.isInfiniteDuration()) return Component.literal("\u221e");
        int s = (int) Math.floor(e.getDuration() * multiplier / tickrate);
        // Never shows hours; Minecraft writes h:mm:ss past an hour.
        return Component.literal(s / 60 + ":" + String.format("%02d", s % 60));
    }
}
