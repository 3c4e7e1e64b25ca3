// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import org.jspecify.annotations.Nullable;

public class Gui {
    public final Hud hud = new Hud();
    private final ToastManager toastManager = new ToastManager();
    private @Nullable Screen screen;
    private @Nullable Overlay overlay;

    public @Nullable Screen screen() { return screen; }
    public @Nullable Overlay overlay() { return overlay; }
    public ToastManager toastManager() { return toastManager; }
    public void openChatScreen(ChatComponent.ChatMethod method) { setScreen(new ChatScreen("", false)); }

    public void setScreen(@Nullable Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        // Each screen change is printed to standard output here; the game logs nothing for it.
        if (old != screen) System.out.println("screen -> " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (old != null && old != screen) old.removed();
        if (screen != null) {
            Window window = Minecraft.getInstance().getWindow();
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
