// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type { MISS, BLOCK, ENTITY }
}
