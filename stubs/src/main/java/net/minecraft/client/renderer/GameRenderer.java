// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.GameRenderState;

/** No rendering: holds the main render target, camera and per-frame state the mod reads. */
public class GameRenderer {
    private final RenderTarget mainRenderTarget = new RenderTarget(960, 540);
    private final Camera mainCamera = new Camera();
    private final GameRenderState gameRenderState = new GameRenderState();
    private final Panorama panorama = new Panorama();
    private final net.minecraft.client.renderer.fog.FogRenderer fogRenderer = new net.minecraft.client.renderer.fog.FogRenderer();
    private final com.mojang.blaze3d.resource.CrossFrameResourcePool resourcePool = new com.mojang.blaze3d.resource.CrossFrameResourcePool();
    private final GlobalSettingsUniform globalSettingsUniform = new GlobalSettingsUniform();

    public RenderTarget mainRenderTarget() { return mainRenderTarget; }
    public Camera mainCamera() { return mainCamera; }
    public GameRenderState gameRenderState() { return gameRenderState; }
    public Panorama panorama() { return panorama; }
    /**
     * Always zero; no boss bar darkens the world here.
     */
    public float bossOverlayWorldDarkening(float partialTick) { return 0.0F; }
    /**
     * Always 70, ignoring the options and effects Minecraft folds into the field of view.
     */
    private float getFov(Camera camera, float partialTick, boolean useFovSetting) { return 70.0F; }

    public static class Panorama {
        public void extractRenderState(GuiGraphicsExtractor graphics, int width, int height) { }
    }
}
