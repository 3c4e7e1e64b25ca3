// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public class CameraRenderState {
    public Vec3 pos = new Vec3(0, 0, 0);
    public FogType fogType = FogType.NONE;
    public FogRenderer.FogData fogData = new FogRenderer.FogData();
    public final Matrix4f projectionMatrix = new Matrix4f();

    public enum FogType { NONE }
}
