// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.net.ConnectException;
import net.minecraft.server.network.EventLoopGroupHolder;

/** The stand-in has no network: every ping fails as unreachable. */
public class ServerStatusPinger {
    public void pingServer(ServerData data, Runnable onSave, Runnable onResponse, EventLoopGroupHolder group) throws IOException {
        // Always throws; Minecraft's pinger actually connects and queries status.
        throw new ConnectException("no network in the stand-in");
    }
    public void tick() { }
    public void removeAll() { }
}
