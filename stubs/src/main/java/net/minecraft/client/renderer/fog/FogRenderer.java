// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import org.joml.Vector4f;

public class FogRenderer {
    public void endFrame() { }
    /**
     * Ignores its arguments and returns fog with an all-zero color.
     */
    public FogData setupFog(Camera camera, int renderDistance, DeltaTracker delta, float darkening, ClientLevel level) { return new FogData(); }
    public void updateBuffer(FogData data) { }
    public Object getBuffer(FogMode mode) { return mode; }

    public enum FogMode { NONE, WORLD }

    public static class FogData {
        public final Vector4f color = new Vector4f();
    }
}
