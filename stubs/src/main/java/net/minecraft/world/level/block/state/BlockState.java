// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, ?> values) { this.block = block; this.values = new LinkedHashMap<>(values); }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }
    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("No property " + p.getName() + " on " + block);
        return (T) values.get(p);
    }
    /**
     * Adds a property the block lacks instead of throwing as the game does. It also builds a new
     * state on each call, and BlockState has no equals, so equal states are different objects and
     * compare unequal.
     */
    public <T> BlockState setValue(Property<T> p, T value) { Map<Property<?>, Object> m = new LinkedHashMap<>(values); m.put(p, value); return new BlockState(block, m); }
    public Collection<Property<?>> getProperties() { return values.keySet(); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Stream<Property.Value<?>> getValues() { return values.entrySet().stream().map(e -> new Property.Value((Property) e.getKey(), e.getValue())); }
    /**
     * Only the redstone block is a signal source, and it gives 15 in every direction.
     */
    public boolean isSignalSource() { return block == Blocks.REDSTONE_BLOCK; }
    public int getSignal(Level level, BlockPos pos, Direction direction) { return isSignalSource() ? 15 : 0; }
    /**
     * Always false, even for stone and ores, which need the correct tool in the game.
     */
    public boolean requiresCorrectToolForDrops() { return false; }
    /**
     * Always NORMAL, so no block pops, blocks a push or stays put by its reaction.
     */
    public PushReaction getPistonPushReaction() { return PushReaction.NORMAL; }
    public FluidState getFluidState() { return block == Blocks.WATER ? FluidState.WATER : FluidState.EMPTY; }
    /**
     * Every solid block maps to the stone color.
     */
    public MapColor getMapColor(Level level, BlockPos pos) { return isAir() ? MapColor.NONE : block == Blocks.WATER ? MapColor.WATER : MapColor.STONE; }
    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
