// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final List<T> values;
    private T value;

    public CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value) {
        super(x, y, width, height, name);
        this.values = values;
        this.value = value;
    }

    /**
     * Always steps forward and tells no listener; the game steps back with Shift held and reports
     * each change.
     */
    @Override
    public void onPress(InputWithModifiers input) { value = values.get((values.indexOf(value) + 1) % values.size()); }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.fill(getX(), getY(), getRight(), getBottom(), isHoveredOrFocused() ? 0xFF707070 : 0xFF505050);
        g.centeredText(Minecraft.getInstance().font, Component.literal(getMessage().getString() + ": " + value), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, 0xFFFFFFFF);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
