// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;

/**
 * Shows only the return button and never the reason from details, unlike Minecraft.
 */
public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final DisconnectionDetails details;
    private final Component buttonText;

    public DisconnectedScreen(Screen parent, Component title, DisconnectionDetails details, Component buttonText) {
        super(title);
        this.parent = parent;
        this.details = details;
        this.buttonText = buttonText;
    }

    @Override
    protected void init() { addRenderableWidget(new Button(width / 2 - 100, height / 2 + 20, 200, 20, buttonText, b -> minecraft.gui.setScreen(parent))); }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
