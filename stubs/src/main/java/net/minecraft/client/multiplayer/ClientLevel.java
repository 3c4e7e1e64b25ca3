// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    public static final Component DEFAULT_QUIT_MESSAGE = Component.translatable("multiplayer.status.quitting");
    private final ChunkSource chunkSource = new ChunkSource();

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entitiesForRendering()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }
    public ChunkSource getChunkSource() { return chunkSource; }

    public class ChunkSource {
        /** The loaded chunk, or null; the stand-in never loads on request. */
        public LevelChunk getChunk(int x, int z, boolean load) { return hasChunk(x, z) ? ClientLevel.this.getChunk(x, z) : null; }
    }
}
