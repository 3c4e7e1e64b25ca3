// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();
    protected abstract void applyValue();

    private void setValue(double v) {
        double old = value;
        value = Math.clamp(v, 0.0, 1.0);
        if (old != value) applyValue();
        updateMessage();
    }

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (x + 4)) / (width - 8)); }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) { setValueFromMouse(event.x()); }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (!active || !visible || !isFocused()) return false;
        setValueFromMouse(event.x());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || (event.key() != 79 && event.key() != 80)) return false;
        setValue(value + (event.key() == 80 ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.fill(getX(), getY(), getRight(), getBottom(), 0xFF303030);
        int knob = getX() + (int) (value * (width - 8));
        g.fill(knob, getY(), knob + 8, getBottom(), isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.centeredText(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
    }

    /**
     * Narrates nothing in this stub, unlike Minecraft, whose slider narrates its message and how
     * to use it.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
