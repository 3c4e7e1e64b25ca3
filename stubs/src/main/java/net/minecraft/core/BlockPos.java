// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos {
    protected int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public static BlockPos containing(Vec3 v) { return new BlockPos((int) Math.floor(v.x), (int) Math.floor(v.y), (int) Math.floor(v.z)); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    /**
     * Always builds a new BlockPos, even for a zero offset, where Minecraft's returns the same
     * instance; equality and hashing are unaffected.
     */
    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos above() { return offset(0, 1, 0); }
    public BlockPos relative(Direction d) { return relative(d, 1); }
    public BlockPos relative(Direction d, int n) { return offset(d.dx * n, d.dy * n, d.dz * n); }
    public double distToCenterSqr(Vec3 v) { double dx = x + 0.5 - v.x, dy = y + 0.5 - v.y, dz = z + 0.5 - v.z; return dx * dx + dy * dy + dz * dz; }
    public BlockPos immutable() { return this; }
    @Override public boolean equals(Object o) { return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos setY(int y) { this.y = y; return this; }
        @Override public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
