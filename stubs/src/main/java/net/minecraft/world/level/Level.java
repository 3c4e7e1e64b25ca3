// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import org.jspecify.annotations.Nullable;

/** Blocks live in chunks created on first write; entities in a plain list. */
public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(Identifier.withDefaultNamespace("the_nether"));
    private static final FeatureFlagSet FEATURES = new FeatureFlagSet();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final TickRateManager tickRateManager = new TickRateManager();
    private final Holder<Biome> biome = new Holder.Reference<>(new ResourceKey<>(Identifier.withDefaultNamespace("plains")), new Biome());
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public Level(ResourceKey<Level> dimension, boolean clientSide) { this.dimension = dimension; this.clientSide = clientSide; }

    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return new DimensionType(dimension == NETHER); }
    public boolean isClientSide() { return clientSide; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public FeatureFlagSet enabledFeatures() { return FEATURES; }
    public TickRateManager tickRateManager() { return tickRateManager; }
    /**
     * Same range in every dimension, including the nether, which spans 0 to 255 in the game.
     */
    public int getMinY() { return -64; }
    public int getMaxY() { return 319; }
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }
    /**
     * Weather is always clear here, and the same holds for thunder below.
     */
    public float getRainLevel(float partialTick) { return 0.0F; }
    public float getThunderLevel(float partialTick) { return 0.0F; }
    /**
     * Sky light is always 15 and block light always 0, whatever blocks stand near, unlike the
     * game's computed light.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY ? 15 : 0; }

    public boolean hasChunk(int cx, int cz) { return chunks.containsKey(ChunkPos.pack(cx, cz)); }
    /**
     * Builds an empty chunk on any request, including reads, where the game loads or generates
     * terrain.
     */
    public LevelChunk getChunk(int cx, int cz) { return chunks.computeIfAbsent(ChunkPos.pack(cx, cz), k -> new LevelChunk(this, new ChunkPos(cx, cz))); }
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk c = chunks.get(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
        return c == null ? Blocks.AIR.defaultBlockState() : c.getBlockState(pos);
    }
    public void setBlock(BlockPos pos, BlockState state) {
        // A write outside the height range is silently dropped, and nothing is returned. There are
        // no update flags, and no block entity is added or removed.
        if (pos.getY() < getMinY() || pos.getY() > getMaxY()) return;
        int y = pos.getY() - getMinY();
        getChunk(pos.getX() >> 4, pos.getZ() >> 4).getSections()[y >> 4].setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
    }
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void setBlockEntity(BlockEntity be) { blockEntities.put(be.getBlockPos(), be); }
    public boolean hasSignal(BlockPos pos, Direction direction) { return getBlockState(pos).getSignal(this, pos, direction) > 0; }
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getBlockState(pos.relative(d)).getSignal(this, pos.relative(d), d));
        return best;
    }

    public void addEntity(Entity e) { entities.add(e); }
    /**
     * Calling this also prunes removed entities from the list, which the game's method does not
     * do.
     */
    public Iterable<Entity> entitiesForRendering() { entities.removeIf(Entity::isRemoved); return List.copyOf(entities); }
    public @Nullable Player getPlayerByUUID(UUID id) { for (Entity e : entities) if (e instanceof Player p && !p.isRemoved() && p.getUUID().equals(id)) return p; return null; }
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return entities.stream().filter(e -> e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return entities.stream().filter(e -> type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)).map(type::cast).toList();
    }
}
