// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.main.Host;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

/** Shows the connecting status; on its first tick the stand-in's connection is made: the host joins the address. */
public class ConnectScreen extends Screen {
    private final Screen parent;
    private final String address;
    private Component status = Component.literal("Connecting to the server...");

    private ConnectScreen(Screen parent, String address) {
        super(Component.literal("Connecting"));
        this.parent = parent;
        this.address = address;
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, @Nullable ServerData data, boolean quickPlay, @Nullable TransferState transferState) {
        // quickPlay and transferState are ignored here, whereas Minecraft passes them on to the
        // connection it starts.
        minecraft.gui.setScreen(new ConnectScreen(parent, data != null ? data.ip : address.getHost()));
    }

    @Override
    protected void init() { addRenderableWidget(new Button(width / 2 - 100, height / 4 + 132, 200, 20, Component.literal("Cancel"), b -> minecraft.gui.setScreen(parent))); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.centeredText(font, status, width / 2, height / 2 - 50, 0xFFFFFFFF);
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public void tick() { Host.connect(address); }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
