// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.NativeImage;

/** No GPU: the colour buffer is a pixel image the host may paint into. */
public class RenderTarget {
    public int width, height;
    private NativeImage pixels;

    public RenderTarget(int width, int height) { this.width = width; this.height = height; }

    public void resize(int width, int height) { this.width = width; this.height = height; pixels = null; }
    public NativeImage pixels() { return pixels != null ? pixels : (pixels = new NativeImage(width, height, true)); }
    /**
     * Returns the pixel image, where Minecraft returns a GPU texture.
     */
    public Object getColorTexture() { return pixels(); }
    public Object getColorTextureView() { return pixels(); }
}
