// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.progress.ChunkLoadStatusView;

public class LevelLoadingScreen extends Screen {
    public enum Reason { OTHER }

    private final LevelLoadTracker loadTracker;
    private final Reason reason;

    public LevelLoadingScreen(LevelLoadTracker loadTracker, Reason reason) {
        super(Component.literal("Loading terrain"));
        this.loadTracker = loadTracker;
        this.reason = reason;
    }

    public static void extractChunksForRendering(GuiGraphicsExtractor g, int centerX, int centerY, int cellSize, int spacing, ChunkLoadStatusView status) {
        // Fills one grey square sized to the grid, unlike Minecraft, which colours each chunk cell
        // by its status.
        int half = (2 * status.radius() + 1) * (cellSize + spacing) / 2;
        g.fill(centerX - half, centerY - half, centerX + half, centerY + half, 0xFF606060);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
