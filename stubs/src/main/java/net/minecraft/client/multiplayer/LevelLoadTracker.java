// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.progress.ChunkLoadStatusView;

public class LevelLoadTracker {
    public ChunkLoadStatusView statusView() { return null; }
    public boolean hasProgress() { return false; }
}
