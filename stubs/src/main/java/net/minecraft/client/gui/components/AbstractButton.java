// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void onPress(InputWithModifiers input);
    protected abstract void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float a);

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) { extractContents(g, mouseX, mouseY, a); }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) { onPress(event); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible || !isFocused() || !(event.isConfirmation() || event.key() == 44)) return false;
        onPress(event);
        return true;
    }

    /**
     * Adds nothing, where Minecraft puts the button's title and usage hints into the narration
     * output.
     */
    protected void defaultButtonNarrationText(NarrationElementOutput output) {}
}
