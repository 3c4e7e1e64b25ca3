// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class VideoSettingsScreen extends Screen {
    private final Screen lastScreen;

    /**
     * minecraft and options are ignored, unlike the game's screen.
     */
    public VideoSettingsScreen(Screen lastScreen, Minecraft minecraft, Options options) {
        super(Component.literal("Video Settings"));
        this.lastScreen = lastScreen;
    }

    @Override
    public void onClose() { minecraft.gui.setScreen(lastScreen); }
}
