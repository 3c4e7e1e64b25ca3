// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos, ypos;
    private boolean grabbed;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public void onMove(long handle, double x, double y, double dx, double dy) { xpos = x; ypos = y; }
    /** action 1 = press, 0 = release; goes to the open screen at the scaled position, else to the key mappings. */
    public void onButton(long handle, MouseButtonInfo info, int action) {
        Screen screen = minecraft.gui.screen();
        Window w = minecraft.getWindow();
        if (screen == null) { KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(info.button()), action == 1); return; }
        MouseButtonEvent event = new MouseButtonEvent(getScaledXPos(w), getScaledYPos(w), info);
        if (action == 1) screen.mouseClicked(event, false); else screen.mouseReleased(event);
    }
    public double getScaledXPos(Window w) { return xpos * w.getGuiScaledWidth() / w.getScreenWidth(); }
    public double getScaledYPos(Window w) { return ypos * w.getGuiScaledHeight() / w.getScreenHeight(); }
    public boolean isMouseGrabbed() { return grabbed; }
    public void grabMouse() { grabbed = true; }
}
