// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public class ClientLifecycleEvents {
    public static final Event<ClientStarted> CLIENT_STARTED = new Event<>(hs -> mc -> { for (ClientStarted h : hs) h.onClientStarted(mc); });

    public interface ClientStarted { void onClientStarted(Minecraft client); }
}
