// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Adds no buttons, unlike Minecraft's screen of credits and license links.
 */
public class CreditsAndAttributionScreen extends Screen {
    private final Screen parent;

    public CreditsAndAttributionScreen(Screen parent) {
        super(Component.literal("Credits & Attribution"));
        this.parent = parent;
    }

    @Override
    public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
}
