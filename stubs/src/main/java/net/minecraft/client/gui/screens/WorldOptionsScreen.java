// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class WorldOptionsScreen extends Screen {
    private final Screen lastScreen;

    public WorldOptionsScreen(Screen lastScreen, ClientLevel level) {
        super(Component.literal("World Options"));
        this.lastScreen = lastScreen;
    }

    @Override
    public void onClose() { minecraft.gui.setScreen(lastScreen); }
}
