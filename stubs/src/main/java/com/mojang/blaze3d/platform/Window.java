// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.blaze3d.platform;

public class Window {
    private final int screenWidth, screenHeight, guiScale;

    public Window(int screenWidth, int screenHeight, int guiScale) { this.screenWidth = screenWidth; this.screenHeight = screenHeight; this.guiScale = guiScale; }

    public long handle() { return 1L; }
    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public int getWidth() { return screenWidth; }
    public int getHeight() { return screenHeight; }
    public int getGuiScale() { return guiScale; }
    /**
     * Width and height round down, where Minecraft rounds a partial scaled pixel up.
     */
    public int getGuiScaledWidth() { return screenWidth / guiScale; }
    public int getGuiScaledHeight() { return screenHeight / guiScale; }
    public void changeFullscreenVideoMode() { }
}
