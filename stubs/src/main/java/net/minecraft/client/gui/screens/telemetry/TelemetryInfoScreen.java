// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.telemetry;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TelemetryInfoScreen extends Screen {
    private final Screen lastScreen;

    /**
     * options is ignored; the game's screen keeps it.
     */
    public TelemetryInfoScreen(Screen lastScreen, Options options) {
        super(Component.literal("Telemetry Data"));
        this.lastScreen = lastScreen;
    }

    @Override
    public void onClose() { minecraft.gui.setScreen(lastScreen); }
}
