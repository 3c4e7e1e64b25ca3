// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public class FaviconTexture implements AutoCloseable {
    private final Identifier textureLocation;
    private boolean closed;

    private FaviconTexture(Identifier textureLocation) { this.textureLocation = textureLocation; }

    public static FaviconTexture forServer(TextureManager textureManager, String ip) { return new FaviconTexture(Identifier.withDefaultNamespace("servers/" + Integer.toHexString(ip.hashCode()) + "/icon")); }
    public static FaviconTexture forWorld(TextureManager textureManager, String levelId) { return new FaviconTexture(Identifier.withDefaultNamespace("worlds/" + Integer.toHexString(levelId.hashCode()) + "/icon")); }

    /**
     * The image is ignored and no texture is registered, unlike Minecraft, which uploads it under
     * textureLocation.
     */
    public void upload(NativeImage image) { closed = false; }
    public Identifier textureLocation() { return textureLocation; }
    public void clear() { closed = true; }
    public boolean isClosed() { return closed; }
    @Override
    public void close() { closed = true; }
}
