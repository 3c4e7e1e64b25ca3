/*
 * Lets the player rearrange HUD modules by dragging, nudging with arrow keys and hiding them with
 * a right-click, drawn over a dimmed grid. Each frame, extractRenderState draws every active
 * module at the box from box(), colours its ring by hover, selection or overlap, counts clashing
 * pairs and, if any, draws a warning bar whose button rectangle it stores for mouseClicked to test
 * before calling spread(). A left-click on a module sets dragging and the cursor offset,
 * mouseDragged clamps the new position and snaps it through snapX/snapY, which refill the guide
 * lists drawn during the drag, and mouseReleased ends the drag. onClose saves the config and
 * reopens the parent screen.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.hud.HudManager;
import dev.galtevik.client.hud.HudModule;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class HudEditorScreen extends Screen {
    /** Alignment guidelines engage within this many pixels. */
    private static final int SNAP = 5;
    /** Spacing kept between modules and from the screen edges. */
    private static final int GAP = 4;
    /**
     * Compared with MouseButtonEvent.button() in mouseClicked: the left button starts a drag or
     * presses the spread button, the right button hides a module.
     */
    private static final int MOUSE_LEFT = 1;
    private static final int MOUSE_RIGHT = 3;

    private final @Nullable Screen parent;
    /**
     * Non-null only from a left-click on a module until the next mouse release; while set, the
     * guides are drawn and this module counts as hovered.
     */
    private @Nullable HudModule dragging;
    /**
     * Outlives the drag so arrow keys can nudge it; cleared by clicking empty space or by hiding
     * this module.
     */
    private @Nullable HudModule selected;
    /**
     * Cursor position relative to the module's top-left corner at press time, so the module keeps
     * its grip point instead of jumping to the cursor.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Filled only by snapX/snapY; each call adds at most one line, so a drag shows at most one
     * guide per axis.
     */
    private final List<Integer> guidesX = new ArrayList<>();
    private final List<Integer> guidesY = new ArrayList<>();
    /** Hit area of the auto-spread button while the warning bar is showing. */
    private int warnX0, warnY0, warnX1, warnY1;

    public HudEditorScreen(@Nullable Screen parent) {
        super(Component.translatable("galtevik.menu.edit_hud"));
        this.parent = parent;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Dim the world and draw a faint reference grid.
        if (minecraft.level == null) {
            extractPanorama(g, partialTick);
            // Without a loaded level, the panorama is drawn first and dimmed more heavily; in a
            // world, a lighter dim keeps the game visible.
            g.fill(0, 0, width, height, 0x99060607);
        } else {
            g.fill(0, 0, width, height, 0x55060607);
        }
        // 0xFFFFFFFF >>> 8 gives 0x00FFFFFF, and OR-ing 0x0C000000 yields 0x0CFFFFFF: white at
        // very low alpha.
        int grid = 0xFFFFFFFF >>> 8 | 0x0C000000;
        for (int x = 0; x < width; x += 20) g.verticalLine(x, 0, height, grid);
        for (int y = 0; y < height; y += 20) g.horizontalLine(0, width, y, grid);
        // Center axes.
        int axis = 0xFFFFFFFF >>> 8 | 0x18000000;
        g.verticalLine(width / 2, 0, height, axis);
        g.horizontalLine(0, width, height / 2, axis);
    }

    /**
     * Keeps HudManager.MODULES order, which is also the draw order, so the last entry is drawn on
     * top.
     */
    private List<HudModule> active() {
        List<HudModule> list = new ArrayList<>();
        for (HudModule m : HudManager.MODULES) {
            if (m.enabled() && HudManager.allowed(m)) list.add(m);
        }
        return list;
    }

    /**
     * Returns {left, top, right, bottom}; right and bottom are exclusive, as overlaps() expects.
     */
    private int[] box(HudModule m) {
        int x = m.screenX(width), y = m.screenY(height);
        return new int[]{x, y, x + m.width(), y + m.height()};
    }

    /**
     * True only for the piston/redstone pair, in either order, since set equality ignores order;
     * those two may share a spot without counting as a clash.
     */
    private static boolean exclusive(HudModule a, HudModule b) {
        java.util.Set<String> pair = java.util.Set.of(a.id, b.id);
        return pair.equals(java.util.Set.of("piston", "redstone"));
    }

    private boolean clash(HudModule a, HudModule b) {
        // a != b is tested first, so a module never clashes with itself and Set.of is never handed
        // the same id twice.
        return a != b && !exclusive(a, b) && overlaps(box(a), box(b));
    }

    /** Move overlapping panels apart: in top-to-bottom order, each panel is
        pushed below whatever it hits, and once it would run off the bottom it
        moves one column sideways towards the screen center and starts again
        from its original height. */
    private void spread() {
        List<HudModule> order = active();
        // Top-to-bottom, then left-to-right, so higher panels are placed first and lower ones are
        // pushed around them.
        order.sort(Comparator
                .comparingInt((HudModule m) -> m.screenY(height))
                .thenComparingInt(m -> m.screenX(width)));
        List<HudModule> placed = new ArrayList<>();
        for (HudModule m : order) {
            int w = m.width(), h = m.height();
            int x = m.screenX(width), y = m.screenY(height);
            int startY = y;
            // Decides which way to step when the bottom is reached; e.g. width 400, x 300, w 60:
            // 330 > 200, so the panel moves left, towards the center.
            boolean rightSide = x + w / 2 > width / 2;
            // Caps each panel at 80 attempts so a crowded screen cannot loop forever.
            for (int guard = 0; guard < 80; guard++) {
                HudModule hit = null;
                int[] mb = {x, y, x + w, y + h};
                for (HudModule p : placed) {
                    if (exclusive(m, p)) continue; // these two may share a spot
                    // If several placed panels overlap, the last one in the list is the one
                    // stepped past.
                    if (overlaps(mb, box(p))) hit = p;
                }
                if (hit == null) break;
                int[] hb = box(hit);
                y = hb[3] + GAP;
                if (y + h > height) {
                    // A column step clears the hit panel; e.g. hit box left 300, w 60, right side:
                    // x = 300 - 4 - 60 = 236.
                    x = rightSide ? hb[0] - GAP - w : hb[2] + GAP;
                    y = startY;
                    if (x < 0 || x + w > width) break; // nowhere left to go
                }
            }
            // Clamped to the screen even when the loop broke early, so a panel may still overlap
            // after spreading.
            m.setScreenPos(Math.max(0, Math.min(width - w, x)),
                    Math.max(0, Math.min(height - h, y)), width, height);
            placed.add(m);
        }
    }

    /** Runs {@link #spread()} directly. */
    public void testSpread() { spread(); }

    /**
     * Half-open test: boxes that only touch do not overlap, e.g. a right of 100 and b left of 100
     * gives 100 < 100, false.
     */
    private static boolean overlaps(int[] a, int[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Guides are drawn before the modules, so the panels cover them.
        if (dragging != null) {
            // Alignment guidelines revealed by the current drag.
            for (int gx : guidesX) g.verticalLine(gx, 0, height, Theme.withAlpha(Theme.BRAND_LIGHT, 0.75f));
            for (int gy : guidesY) g.horizontalLine(0, width, gy, Theme.withAlpha(Theme.BRAND_LIGHT, 0.75f));
        }
        List<HudModule> mods = active();
        HudModule hovered = dragging != null ? dragging : moduleAt(mouseX, mouseY);
        for (HudModule module : mods) {
            int[] b = box(module);
            module.render(g, b[0], b[1], true);
            boolean overlap = false;
            // A module gets the red ring if it clashes with any other module.
            for (HudModule other : mods) if (clash(module, other)) { overlap = true; }
            boolean focus = module == hovered || module == selected;
            int color = overlap ? 0xFFF87171
                    : focus ? Theme.BRAND_LIGHT : Theme.withAlpha(Theme.BRAND_LIGHT, 0.33f);
            // The ring sits 2 pixels outside the box, matching the 2-pixel margin moduleAt accepts
            // for hits.
            Theme.ring(g, b[0] - 2, b[1] - 2, b[2] + 2, b[3] + 2, color);
        }
        // Name + live coordinates pill above the focused module.
        HudModule label = hovered != null ? hovered : selected;
        if (label != null) {
            int[] b = box(label);
            Component name = Theme.bold(label.name());
            Component posText = Theme.ui(b[0] + ", " + b[1]);
            // The coordinates are drawn at 0.75 scale, so only 75% of their width is counted, plus
            // 14 pixels of padding.
            int nw = Theme.width(name) + (int) (Theme.width(posText) * 0.75f) + 14;
            // Placed above the module when its top is below 16 pixels, otherwise just under it.
            int ny = b[1] > 16 ? b[1] - 15 : b[3] + 4;
            // Shifted left when needed so the pill stays on screen.
            int nx = Math.min(b[0] - 2, width - nw - 2);
            Theme.panel(g, nx, ny - 2, nx + nw, ny + 11, Theme.withAlpha(Theme.BRAND, 0.92f));
            Theme.text(g, name, nx + 4, ny, 0xFFFFFFFF);
            Theme.small(g, posText, nx + 8 + Theme.width(name), ny + 1, 0xCCFFFFFF, 0.75f);
        }
        // Counts each unordered pair once (j > i), so a three-way pile-up reports three overlaps.
        int overlapping = 0;
        for (int i = 0; i < mods.size(); i++) {
            for (int j = i + 1; j < mods.size(); j++) if (clash(mods.get(i), mods.get(j))) overlapping++;
        }
        Component hint = Theme.ui(Component.translatable("galtevik.editor.hint2"));
        int hw = Theme.width(hint) + 20;
        int hx = (width - hw) / 2;
        int hy = height - 26;
        Theme.shadow(g, hx, hy, hx + hw, hy + 18, 0x90);
        Theme.panel(g, hx, hy, hx + hw, hy + 18, 0xF2111113);
        Theme.ring(g, hx, hy, hx + hw, hy + 18, 0x1CFFFFFF);
        Theme.centered(g, hint, width / 2, hy + 5, 0xFFA3A3AB);
        // Reset every frame so a click cannot hit a button from an earlier frame after the
        // overlaps are gone.
        warnX1 = -1; // no warning bar -> no button
        if (overlapping > 0) {
            Component warn = Theme.bold(Component.translatable("galtevik.editor.overlap", overlapping));
            Component fix = Theme.bold(Component.translatable("galtevik.editor.spread"));
            int fw = Theme.width(fix) + 16;
            int ww = Theme.width(warn) + 20 + fw + 6;
            int wx = (width - ww) / 2;
            int wy = hy - 24;
            Theme.panel(g, wx, wy, wx + ww, wy + 20, 0xE07F1D1D);
            Theme.ring(g, wx, wy, wx + ww, wy + 20, 0x80F87171);
            Theme.text(g, warn, wx + 10, wy + 6, 0xFFFECACA);
            // Right-aligned in the bar with a 3-pixel inset.
            int bx = wx + ww - fw - 3;
            boolean hover = mouseX >= bx && mouseX < bx + fw && mouseY >= wy + 3 && mouseY < wy + 17;
            Theme.panel(g, bx, wy + 3, bx + fw, wy + 17, hover ? 0xFFF87171 : 0xC0DC2626);
            Theme.text(g, fix, bx + 8, wy + 6, 0xFFFFFFFF);
            // Stored in the same coordinates as the drawing, for the hit test in mouseClicked.
            warnX0 = bx; warnY0 = wy + 3; warnX1 = bx + fw; warnY1 = wy + 17;
        }
    }

    /**
     * Searches backwards so the module drawn last, and so visually on top, is found first; the box
     * is grown by 2 pixels on each side.
     */
    private @Nullable HudModule moduleAt(double mx, double my) {
        // Topmost = last in render order.
        for (int i = HudManager.MODULES.size() - 1; i >= 0; i--) {
            HudModule m = HudManager.MODULES.get(i);
            if (!m.enabled() || !HudManager.allowed(m)) continue;
            int x = m.screenX(width), y = m.screenY(height);
            if (mx >= x - 2 && mx < x + m.width() + 2 && my >= y - 2 && my < y + m.height() + 2) {
                return m;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The spread button in the overlap warning bar.
        if (event.button() == MOUSE_LEFT && warnX1 > 0 && event.x() >= warnX0 && event.x() < warnX1
                && event.y() >= warnY0 && event.y() < warnY1) {
            spread();
            return true;
        }
        HudModule module = moduleAt(event.x(), event.y());
        // A click on empty space clears the selection and is passed to the base screen.
        if (module == null) {
            selected = null;
            return super.mouseClicked(event, doubleClick);
        }
        if (event.button() == MOUSE_RIGHT) {
            // A disabled module drops out of active() and moduleAt, so it disappears and can no
            // longer be clicked.
            module.setEnabled(false);
            if (selected == module) selected = null;
            return true;
        }
        if (event.button() == MOUSE_LEFT) {
            dragging = module;
            selected = module;
            // e.g. click at (105, 50) on a module at (100, 40) gives offset (5, 10).
            dragOffsetX = (int) event.x() - module.screenX(width);
            dragOffsetY = (int) event.y() - module.screenY(height);
            return true;
        }
        // Other buttons on a module are not handled.
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging == null) return super.mouseDragged(event, dx, dy);
        int w = dragging.width(), h = dragging.height();
        // Clamped before snapping; snap candidates are accepted only if they fit on screen, so the
        // result stays in bounds.
        int x = Math.max(0, Math.min(width - w, (int) event.x() - dragOffsetX));
        int y = Math.max(0, Math.min(height - h, (int) event.y() - dragOffsetY));
        // Cleared on every drag event so only the current snap's guide shows, and none when shift
        // is held.
        guidesX.clear();
        guidesY.clear();
        // Hold shift for pixel-free placement.
        if (!event.hasShiftDown()) {
            x = snapX(x, w);
            y = snapY(y, h);
        }
        dragging.setScreenPos(x, y, width, height);
        return true;
    }

    /** Snap the dragged module's left edge to the screen/panel edges and
        centers, or align it with another panel's left/right edge. */
    private int snapX(int x, int w) {
        // Each candidate pairs a left-edge position with the x of the guide line to show if it
        // wins.
        List<int[]> cands = new ArrayList<>(); // {position, guideline}
        cands.add(new int[]{0, 0});
        cands.add(new int[]{GAP, GAP});
        // The guide goes at width - 1 so it lands on the last visible column.
        cands.add(new int[]{width - w, width - 1});
        cands.add(new int[]{width - w - GAP, width - GAP});
        cands.add(new int[]{width / 2 - w / 2, width / 2});
        for (HudModule m : active()) {
            if (m == dragging) continue;
            int[] b = box(m);
            cands.add(new int[]{b[0], b[0]});
            cands.add(new int[]{b[2] - w, b[2]});
            // Placing next to a panel leaves GAP pixels, and the guide runs through the middle of
            // that gap.
            cands.add(new int[]{b[2] + GAP, b[2] + GAP / 2});
            cands.add(new int[]{b[0] - GAP - w, b[0] - GAP / 2});
            cands.add(new int[]{(b[0] + b[2]) / 2 - w / 2, (b[0] + b[2]) / 2});
        }
        // Starting at SNAP + 1 means only candidates within 5 pixels can win, and strict < keeps
        // the earliest of equal distances; e.g. x = 97 with a panel edge at 100 gives d = 3, so it
        // snaps to 100.
        int best = x, dist = SNAP + 1, line = -1;
        for (int[] c : cands) {
            int d = Math.abs(c[0] - x);
            if (d < dist && c[0] >= 0 && c[0] + w <= width) {
                dist = d;
                best = c[0];
                line = c[1];
            }
        }
        if (line >= 0) guidesX.add(line);
        return best;
    }

    /**
     * Same as snapX on the vertical axis, using top and bottom edges and the horizontal center
     * line.
     */
    private int snapY(int y, int h) {
        List<int[]> cands = new ArrayList<>();
        cands.add(new int[]{0, 0});
        cands.add(new int[]{GAP, GAP});
        cands.add(new int[]{height - h, height - 1});
        cands.add(new int[]{height - h - GAP, height - GAP});
        cands.add(new int[]{height / 2 - h / 2, height / 2});
        for (HudModule m : active()) {
            if (m == dragging) continue;
            int[] b = box(m);
            cands.add(new int[]{b[1], b[1]});
            cands.add(new int[]{b[3] - h, b[3]});
            cands.add(new int[]{b[3] + GAP, b[3] + GAP / 2});
            cands.add(new int[]{b[1] - GAP - h, b[1] - GAP / 2});
            cands.add(new int[]{(b[1] + b[3]) / 2 - h / 2, (b[1] + b[3]) / 2});
        }
        int best = y, dist = SNAP + 1, line = -1;
        for (int[] c : cands) {
            int d = Math.abs(c[0] - y);
            if (d < dist && c[0] >= 0 && c[0] + h <= height) {
                dist = d;
                best = c[0];
                line = c[1];
            }
        }
        if (line >= 0) guidesY.add(line);
        return best;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any button release ends the drag, but the selection stays for keyboard nudging.
        dragging = null;
        guidesX.clear();
        guidesY.clear();
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Arrow keys nudge the selected module (shift for bigger steps).
        if (selected != null && selected.enabled()) {
            int step = event.hasShiftDown() ? 10 : 1;
            int dx = 0, dy = 0;
            switch (event.key()) {
                case 82 -> dy = -step; // up
                case 81 -> dy = step; // down
                case 80 -> dx = -step; // left
                case 79 -> dx = step; // right
                default -> {}
            }
            // Only the arrow keys are handled here; any other key goes to the base screen.
            if (dx != 0 || dy != 0) {
                // Clamped like a drag but without snapping, for exact placement.
                int x = Math.max(0, Math.min(width - selected.width(), selected.screenX(width) + dx));
                int y = Math.max(0, Math.min(height - selected.height(), selected.screenY(height) + dy));
                selected.setScreenPos(x, y, width, height);
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Persists the positions set through setScreenPos before returning to the parent screen.
        GalteVikClient.config().save();
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the editor is open.
        return false;
    }
}
