// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * There are no buttons or link here, unlike Minecraft; only onClose runs the callback.
 */
public class NoticeWithLinkScreen extends Screen {
    private final Runnable onClose;

    private NoticeWithLinkScreen(Component title, Runnable onClose) {
        super(title);
        this.onClose = onClose;
    }

    public static Screen createWorldSymlinkWarningScreen(Runnable onClose) { return new NoticeWithLinkScreen(Component.literal("Symbolic link warning"), onClose); }

    @Override
    public void onClose() { onClose.run(); }
}
