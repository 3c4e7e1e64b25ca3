// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) { textures.put(id, texture); }
    public void release(Identifier id) { textures.remove(id); }
    /** For the host: the texture registered under the id, or null. */
    public AbstractTexture getTexture(Identifier id) { return textures.get(id); }
}
