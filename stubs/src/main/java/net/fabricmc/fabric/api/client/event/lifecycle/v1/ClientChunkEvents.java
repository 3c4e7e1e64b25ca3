// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkEvents {
    public static final Event<Load> CHUNK_LOAD = new Event<>(hs -> (level, chunk) -> { for (Load h : hs) h.onChunkLoad(level, chunk); });

    public interface Load { void onChunkLoad(ClientLevel level, LevelChunk chunk); }
}
