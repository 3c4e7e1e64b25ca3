// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage image) { this.pixels = image; }
    public DynamicTexture(Supplier<String> label, int width, int height, boolean clear) { this(label, new NativeImage(width, height, clear)); }

    public NativeImage getPixels() { return pixels; }
    /**
     * Does nothing; Minecraft copies the pixels to the GPU texture.
     */
    public void upload() { }
}
