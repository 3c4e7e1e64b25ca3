// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component EMPTY = Component.empty();
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component GUI_PROCEED = Component.translatable("gui.proceed");
    public static final Component OPTION_ON = Component.translatable("options.on");
    public static final Component OPTION_OFF = Component.translatable("options.off");

    public static Component disconnectButtonLabel(boolean localServer) { return Component.translatable(localServer ? "menu.returnToMenu" : "menu.disconnect"); }
}
