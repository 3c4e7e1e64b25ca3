// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;

/** Reached as {@code Minecraft.levelExtractor}. */
public class LevelExtractor {
    public void extract(DeltaTracker delta, Camera camera, float partialTick) { }
}
