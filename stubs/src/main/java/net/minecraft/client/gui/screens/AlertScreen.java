// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class AlertScreen extends Screen {
    private final Runnable callback;
    private final Component message;

    public AlertScreen(Runnable callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void init() { addRenderableWidget(new Button(width / 2 - 100, height / 2 + 40, 200, 20, Component.literal("OK"), b -> callback.run())); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.centeredText(font, title, width / 2, height / 2 - 40, 0xFFFFFFFF);
        // The message is drawn as one unwrapped line; the game wraps it to fit the screen width.
        g.centeredText(font, message, width / 2, height / 2 - 20, 0xFFFFFFFF);
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public void onClose() { callback.run(); }
}
