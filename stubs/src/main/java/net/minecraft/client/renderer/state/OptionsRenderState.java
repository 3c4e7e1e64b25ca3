// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer.state;

import net.minecraft.client.TextureFilteringMethod;

public class OptionsRenderState {
    public float glintStrength;
    public int menuBackgroundBlurriness;
    public TextureFilteringMethod textureFiltering;
}
