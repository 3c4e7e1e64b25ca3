package dev.galtevik.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Themed chrome for container screens: a window panel, a recessed cell behind
 * every active slot and a divider above the player's inventory.
 */
public final class ContainerWindow {
    private ContainerWindow() {}

    /**
     * Draws the window panel and slot cells; the slot with index
     * {@code resultSlot} gets a highlighted cell.
     */
    public static void draw(GuiGraphicsExtractor g, AbstractContainerMenu menu,
            int x, int y, int width, int height, int resultSlot) {
        // The frame extends 4 px beyond the given bounds on every side.
        Theme.shadow(g, x - 4, y - 4, x + width + 4, y + height + 4, 0xA0);
        Theme.panelLarge(g, x - 4, y - 4, x + width + 4, y + height + 4, 0xF2111113);
        Theme.ringLarge(g, x - 4, y - 4, x + width + 4, y + height + 4, 0x1CFFFFFF);
        // MAX_VALUE means no active player-inventory slot was seen, and then no divider is drawn.
        int playerTop = Integer.MAX_VALUE;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            if (slot.container instanceof Inventory) playerTop = Math.min(playerTop, slot.y);
            int sx = x + slot.x, sy = y + slot.y;
            boolean result = slot.index == resultSlot;
            // Each cell is 18 × 18, one pixel around the 16 px slot.
            Theme.panel(g, sx - 1, sy - 1, sx + 17, sy + 17, result ? 0xFF2C1A1E : 0xFF1A1A1D);
            Theme.ring(g, sx - 1, sy - 1, sx + 17, sy + 17, result ? Theme.tint(0x66E8303A) : 0x14FFFFFF);
        }
        if (playerTop != Integer.MAX_VALUE) {
            // The divider sits 15 px above the topmost player-inventory slot.
            Theme.hairline(g, x + 7, x + width - 7, y + playerTop - 15, 0x1CFFFFFF);
        }
    }

    /** Draws the arrow icon rotated by half a turn around {@code (cx + 5, cy + 5)}. */
    public static void arrowRight(GuiGraphicsExtractor g, int cx, int cy) {
        g.pose().pushMatrix();
        g.pose().translate(cx + 5, cy + 5);
        // After the half turn, the icon drawn at local 0..10 covers cx-5..cx+5 and cy-5..cy+5.
        g.pose().rotate((float) Math.PI);
        Theme.icon(g, "arrow", 0, 0, 10, 0xFF74747C);
        g.pose().popMatrix();
    }
}
