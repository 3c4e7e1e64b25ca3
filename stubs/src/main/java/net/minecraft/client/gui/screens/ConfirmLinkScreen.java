// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import java.net.URI;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Asks before opening a link; the stand-in never opens a browser, either answer returns to the parent. */
public class ConfirmLinkScreen extends ConfirmScreen {
    private ConfirmLinkScreen(Screen parent, URI uri) {
        super(ok -> Minecraft.getInstance().gui.setScreen(parent), Component.literal("Open link?"), Component.literal(uri.toString()));
    }

    public static void confirmLinkNow(Screen parent, URI uri, boolean trusted) { Minecraft.getInstance().gui.setScreen(new ConfirmLinkScreen(parent, uri)); }
}
