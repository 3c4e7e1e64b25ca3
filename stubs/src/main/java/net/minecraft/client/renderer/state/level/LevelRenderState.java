// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
    public long gameTime;
    public float worldPartialTicks;
    public boolean shouldShowEntityOutlines;
    public Object blockOutlineRenderState;
}
