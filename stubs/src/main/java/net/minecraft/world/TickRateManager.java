// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world;

public class TickRateManager {
    private float tickrate = 20f;

    public float tickrate() { return tickrate; }
}
