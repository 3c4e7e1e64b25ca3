// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.util.Util;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos, ypos;
    private boolean grabbed;
    private long lastPress;
    private double lastX, lastY;
    private int lastButton = -1;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public void onMove(long handle, double x, double y, double dx, double dy) { xpos = x; ypos = y; }
    /** action 1 = press, 0 = release; goes to the open screen at the scaled position, else to the key mappings. */
    public void onButton(long handle, MouseButtonInfo info, int action) {
        Screen screen = minecraft.gui.screen();
        Window w = minecraft.getWindow();
        if (screen == null) { KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(info.button()), action == 1); return; }
        MouseButtonEvent event = new MouseButtonEvent(getScaledXPos(w), getScaledYPos(w), info);
        if (action != 1) { screen.mouseReleased(event); return; }
        // A second press of the same button at the same place within 250 ms is a double click.
        long now = Util.getMillis();
        boolean doubleClick = now - lastPress < 250 && info.button() == lastButton && event.x() == lastX && event.y() == lastY;
        lastPress = now; lastButton = info.button(); lastX = event.x(); lastY = event.y();
        screen.mouseClicked(event, doubleClick);
    }
    public double getScaledXPos(Window w) { return xpos * w.getGuiScaledWidth() / w.getScreenWidth(); }
    public double getScaledYPos(Window w) { return ypos * w.getGuiScaledHeight() / w.getScreenHeight(); }
    public boolean isMouseGrabbed() { return grabbed; }
    /**
     * Only sets the flag here; Minecraft also captures and hides the cursor.
     */
    public void grabMouse() { grabbed = true; }
}
