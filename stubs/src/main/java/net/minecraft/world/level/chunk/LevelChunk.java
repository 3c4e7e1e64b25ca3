// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level; this.pos = pos;
        sections = new LevelChunkSection[(level.getMaxY() - level.getMinY() + 1) >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return pos; }
    /**
     * Always false, even for a chunk holding only air.
     */
    public boolean isEmpty() { return false; }
    public LevelChunkSection[] getSections() { return sections; }
    public int getSectionYFromSectionIndex(int index) { return (level.getMinY() >> 4) + index; }
    public BlockState getBlockState(BlockPos p) {
        int i = (p.getY() - level.getMinY()) >> 4;
        if (i < 0 || i >= sections.length) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return sections[i].getBlockState(p.getX() & 15, (p.getY() - level.getMinY()) & 15, p.getZ() & 15);
    }
    /** Y of the highest non-air block in the column, or one below the world when there is none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, so every type counts any non-air block.
        for (int y = level.getMaxY(); y >= level.getMinY(); y--) if (!getBlockState(new BlockPos(x, y, z)).isAir()) return y;
        return level.getMinY() - 1;
    }
}
