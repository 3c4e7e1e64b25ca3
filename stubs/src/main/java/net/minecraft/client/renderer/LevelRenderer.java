// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.resource.CrossFrameResourcePool;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import org.joml.Vector4f;

public class LevelRenderer {
    public void render(CrossFrameResourcePool pool, boolean outlines, CameraRenderState camera, Object fogBuffer, Vector4f fogColor, boolean sky, boolean clouds) { }
}
