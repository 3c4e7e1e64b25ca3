// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(hs -> mc -> { for (EndTick h : hs) h.onEndTick(mc); });

    public interface EndTick { void onEndTick(Minecraft client); }
}
