// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class CommandSuggestions {
    private final int fillColor = 0xD0000000;
    /**
     * Draws nothing in this stub, unlike Minecraft, which draws the suggestion list.
     */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY) {}
}
