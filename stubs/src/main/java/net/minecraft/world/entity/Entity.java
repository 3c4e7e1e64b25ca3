// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class Entity {
    private static final Direction[] HORIZONTAL = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
    private final EntityType<?> type;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    private boolean removed;
    protected @Nullable Component customName;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(position()); }
    public ChunkPos chunkPosition() { return new ChunkPos(getBlockX() >> 4, getBlockZ() >> 4); }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    /**
     * Always 0.85 of the height, so a player's eyes sit at 1.53; Minecraft puts them at 1.62.
     */
    public Vec3 getEyePosition() { return new Vec3(x, y + type.height * 0.85, z); }
    public AABB getBoundingBox() { double w = type.width / 2; return new AABB(x - w, y, z - w, x + w, y + type.height, z + w); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = Math.clamp(xRot, -90f, 90f); }
    /**
     * Empty, so the rotation never changes; in Minecraft this method turns yaw and pitch by the
     * given mouse deltas.
     */
    public void turn(double yRot, double xRot) { }
    public Direction getDirection() { return HORIZONTAL[(int) Math.floor(yRot / 90.0 + 0.5) & 3]; }
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
    public double distanceToSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    /**
     * Never riding: there is no vehicle, and the root vehicle is always the entity itself.
     * Minecraft follows the real mount.
     */
    public @Nullable Entity getVehicle() { return null; }
    public Entity getRootVehicle() { return this; }
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public @Nullable Component getCustomName() { return customName; }
    /**
     * These flags are fixed at false whatever the entity does; Minecraft reads them from the
     * entity's synced state.
     */
    public boolean isCustomNameVisible() { return false; }
    public boolean isInvisible() { return false; }
    public boolean isInvisibleTo(Entity viewer) { return isInvisible(); }
    public boolean hasGlowingTag() { return false; }
    public boolean isNoGravity() { return false; }
    public boolean isShiftKeyDown() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isFullyFrozen() { return false; }
    /**
     * Air is always full; in Minecraft it drops while the entity is under water.
     */
    public int getAirSupply() { return getMaxAirSupply(); }
    public int getMaxAirSupply() { return 300; }
    public boolean isEyeInFluid(TagKey<FluidState> tag) { return level != null && level.getBlockState(BlockPos.containing(getEyePosition())).getFluidState().is(tag); }
}
