// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.server;

import java.util.List;

public class LanServerDetection {
    /** Nothing is ever found without a network, so the list never changes. */
    public static class LanServerList {
        /** The current list when it changed since the last call, else null. */
        public List<LanServer> takeDirtyServers() { return null; }
    }

    /** No network in the stand-in: the detector thread ends at once and finds nothing. */
    public static class LanServerDetector extends Thread {
        public LanServerDetector(LanServerList list) { super("LanServerDetector"); setDaemon(true); }
    }
}
