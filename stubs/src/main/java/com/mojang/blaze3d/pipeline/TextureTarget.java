// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, GpuFormat color, GpuFormat depth) { super(width, height); }
}
