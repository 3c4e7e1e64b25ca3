// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private final MultilineTextField textField = new MultilineTextField();

    public MultiLineEditBox(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public String getValue() { return textField.value(); }

    /**
     * Only typing changes the text here; with no key handling nothing deletes it or moves the
     * cursor, unlike Minecraft's multi-line box.
     */
    @Override
    public boolean charTyped(int codepoint) {
        if (!visible || !isFocused() || codepoint < 32 && codepoint != 10) return false;
        textField.insertText(Character.toString(codepoint));
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        var font = Minecraft.getInstance().font;
        int y = getY();
        for (var line : font.split(Component.literal(getValue()), getWidth())) { g.text(font, line, getX(), y, 0xFF000000, false); y += font.lineHeight; }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
