// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> callback;
    private final Component message, yesButton, noButton;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        this(callback, title, message, Component.translatable("gui.yes"), Component.translatable("gui.no"));
    }

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yesButton, Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    @Override
    protected void init() {
        addRenderableWidget(new Button(width / 2 - 155, height / 6 + 96, 150, 20, yesButton, b -> callback.accept(true)));
        addRenderableWidget(new Button(width / 2 + 5, height / 6 + 96, 150, 20, noButton, b -> callback.accept(false)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.centeredText(font, title, width / 2, 70, 0xFFFFFFFF);
        // The message is drawn as one unwrapped line, while Minecraft's confirm screen wraps it
        // over several lines.
        g.centeredText(font, message, width / 2, 90, 0xFFFFFFFF);
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public void onClose() { callback.accept(false); }
}
