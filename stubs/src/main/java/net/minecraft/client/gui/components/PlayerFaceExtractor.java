// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public class PlayerFaceExtractor {
    public static void extractRenderState(GuiGraphicsExtractor g, Identifier skin, int x, int y, int size, boolean hat, boolean upsideDown, int color) {
        // The hat and color arguments are ignored, while Minecraft uses them for the hat layer and
        // the tint.
        g.blit(skin, x, y, x + size, y + size, 8 / 64f, 16 / 64f, upsideDown ? 16 / 64f : 8 / 64f, upsideDown ? 8 / 64f : 16 / 64f);
    }
}
