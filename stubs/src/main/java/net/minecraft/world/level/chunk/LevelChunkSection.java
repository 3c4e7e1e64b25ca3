// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states, index (y * 16 + z) * 16 + x. */
public class LevelChunkSection {
    /**
     * Only a flat array of states is kept, where Minecraft's section holds a paletted container.
     */
    private final BlockState[] states = new BlockState[4096];
    private int nonAir;

    public LevelChunkSection() { Arrays.fill(states, Blocks.AIR.defaultBlockState()); }

    public BlockState getBlockState(int x, int y, int z) { return states[(y * 16 + z) * 16 + x]; }
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = (y * 16 + z) * 16 + x;
        BlockState old = states[i];
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        states[i] = state;
        return old;
    }
    public boolean hasOnlyAir() { return nonAir == 0; }
    /**
     * Builds a new container from a snapshot of the distinct states on each call, unlike
     * Minecraft, which returns the section's own live one.
     */
    public PalettedContainer<BlockState> getStates() { Set<BlockState> p = new LinkedHashSet<>(Arrays.asList(states)); return new PalettedContainer<>(p); }
}
