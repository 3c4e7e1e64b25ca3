// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.contextualbar;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface ContextualBar {
    static void extractExperienceLevel(GuiGraphicsExtractor g, Font font, int level) {
        String text = String.valueOf(level);
        int x = (g.guiWidth() - font.width(text)) / 2, y = g.guiHeight() - 24 - font.lineHeight - 2;
        // Draws with a plain shadow, not Minecraft's black outline.
        g.text(font, text, x, y, 0xFF80FF20, true);
    }
}
