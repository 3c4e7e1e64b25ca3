// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    interface Texture extends ClientAsset {
        Identifier texturePath();
    }

    /** An asset id such as galtevik:capes/x, found at galtevik:textures/capes/x.png. */
    record ResourceTexture(Identifier id) implements Texture {
        @Override public Identifier texturePath() { return Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/" + id.getPath() + ".png"); }
    }
}
