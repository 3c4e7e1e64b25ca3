package dev.galtevik.client.screen;

import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * Base for GalteVik screens: the top-left back arrow, the title with an optional grey subtitle line,
 * and the themed background. Subclasses draw their content between {@link #header} and the
 * {@link #overlay} pass.
 *
 * <p>Click regions are collected into a hit-list that is rebuilt every frame, so click dispatch
 * always matches what was last drawn.
 */
public abstract class ModernBase extends Screen {
    /**
     * Screen reopened by onClose; null returns to no screen.
     */
    protected final @Nullable Screen parent;

    public enum Style {PRIMARY, SECONDARY, DANGER, GHOST}

    /**
     * Holds the y-range already clipped by hit(), so a region hidden by the scissor cannot be
     * clicked.
     */
    protected record Hit(int x0, int y0, int x1, int y1, Runnable action, @Nullable Runnable right) {
        boolean contains(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }

    protected final List<Hit> hits = new ArrayList<>();
    /**
     * Zero until the first init(); intro() measures from here.
     */
    protected long openedAt;

    // Vertical bounds of the active scissor region; hover and hit tests outside it are ignored.
    private int clipY0 = Integer.MIN_VALUE;
    private int clipY1 = Integer.MAX_VALUE;

    protected ModernBase(Component title, @Nullable Screen parent) {
        super(title);
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init() runs again on resize, so the timestamp is set only once and the entrance
        // animation does not restart.
        if (openedAt == 0L) {
            openedAt = Util.getMillis();
        }
    }

    /** 0..1 cubic ease-out entrance progress over 300 ms. */
    protected float intro() {
        // At 150 ms t is 0.5 and the result is 1 - 0.125 = 0.875.
        float t = Math.min(1f, (Util.getMillis() - openedAt) / 300f);
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    /** Screens with a permanent side drawer return its width here. */
    protected int drawerWidth() {
        return 0;
    }

    /** Standard drawer width: full width on narrow screens, otherwise about a third, clamped to 200..280. */
    protected int standardDrawer() {
        // At width 640 this gives 230; at 900 it gives 324, clamped to 280; below 470 the drawer
        // takes the whole width.
        return this.width < 470 ? this.width : Mth.clamp((int) (this.width * 0.36f), 200, 280);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        if (this.minecraft.level == null) {
            // No world loaded: draw the panorama.
            extractPanorama(g, a);
        } else if (this.minecraft.gui.screen() == this) {
            // Blur the world only when this screen is the one being shown.
            extractBlurredBackground(g);
        }

        int dw = drawerWidth();
        if (dw > 0) {
            // The overlay is darker when no world is behind it.
            g.fill(0, 0, this.width, this.height, this.minecraft.level == null ? 0x8C060609 : 0x70060609);
            Theme.horizontalGradient(g, 0, 0, dw, this.height, 0xF7090A0C, 0xEB090A0C);
            g.fill(dw - 1, 0, dw, this.height, 0x14FFFFFF);
        } else {
            g.fill(0, 0, this.width, this.height, this.minecraft.level == null ? 0xD0060609 : 0xB8060609);
            g.fillGradient(0, 0, this.width, 56, 0x60000000, 0x00000000);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // Hits are rebuilt every frame. The header registers the back arrow first, so content
        // drawn over it wins clicks. Overlay regions register last, so they win over everything.
        hits.clear();
        header(g, mouseX, mouseY);
        content(g, mouseX, mouseY, a);
        super.extractRenderState(g, mouseX, mouseY, a);
        overlay(g, mouseX, mouseY, a);
    }

    /** Draw content and register its hit regions. Called after the header, before widgets render. */
    protected abstract void content(GuiGraphicsExtractor g, int mouseX, int mouseY, float a);

    /** Drawn last, above widgets. */
    protected void overlay(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
    }

    protected @Nullable Component subtitle() {
        return null;
    }

    private void header(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int bx = 14, by = 12;
        boolean back = hover(mouseX, mouseY, bx, by, bx + 24, by + 24);
        Theme.panel(g, bx, by, bx + 24, by + 24, back ? Theme.tint(0x40E8303A) : 0xA0121214);
        Theme.ring(g, bx, by, bx + 24, by + 24, back ? Theme.tint(0x99E8303A) : 0x1CFFFFFF);
        Theme.icon(g, "arrow", bx + 5, by + 5, 14, back ? 0xFFF4F4F8 : 0xFFA3A3AB);
        hit(bx, by, bx + 24, by + 24, this::onClose);

        Theme.text(g, Theme.bold(this.title), 46, 14, 0xFFF4F4F8);
        Component sub = subtitle();
        if (sub != null) {
            Theme.small(g, Theme.ui(sub), 46, 26, 0xFF74747C, 0.85f);
        }
    }

    /** Plain rectangle hover test. */
    protected static boolean hover(int mouseX, int mouseY, int x0, int y0, int x1, int y1) {
        return mouseX >= x0 && mouseX < x1 && mouseY >= y0 && mouseY < y1;
    }

    /** Hover test that also respects the active scissor region. */
    protected boolean hoverClipped(int mouseX, int mouseY, int x0, int y0, int x1, int y1) {
        return hover(mouseX, mouseY, x0, y0, x1, y1) && mouseY >= clipY0 && mouseY < clipY1;
    }

    /** Register a click region. {@code action} fires on left click; right click runs {@code right}. */
    protected void hit(int x0, int y0, int x1, int y1, Runnable action) {
        hit(x0, y0, x1, y1, action, null);
    }

    protected void hit(int x0, int y0, int x1, int y1, Runnable action, @Nullable Runnable right) {
        // Only the vertical extent is clipped to the scissor. A region fully outside it is dropped
        // rather than stored with zero height.
        int cy0 = Math.max(y0, clipY0), cy1 = Math.min(y1, clipY1);
        if (cy1 > cy0) {
            hits.add(new Hit(x0, cy0, x1, cy1, action, right));
        }
    }

    /** Open a scissor region and track its vertical bounds for hover and hit testing. */
    protected void clip(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1) {
        g.enableScissor(x0, y0, x1, y1);
        // Only one level is tracked. unclip() resets to unbounded, not to an enclosing region.
        clipY0 = y0;
        clipY1 = y1;
    }

    protected void unclip(GuiGraphicsExtractor g) {
        g.disableScissor();
        clipY0 = Integer.MIN_VALUE;
        clipY1 = Integer.MAX_VALUE;
    }

    // ----- primitives ----------------------------------------------------------------------

    /** Width of a {@link #button} with this label, so rows can be laid out before drawing. */
    protected static int buttonWidth(@Nullable String icon, Component label) {
        // 18 px for a 12 px icon plus its 6 px gap, and 18 px of horizontal padding. A 40 px label
        // with an icon gives 76.
        return Theme.width(Theme.bold(label)) + (icon != null ? 18 : 0) + 18;
    }

    /** A pill button. A null action renders it disabled. */
    protected void button(GuiGraphicsExtractor g, int x, int y, int w, int h, @Nullable String icon, Component label,
                          Style style, int mouseX, int mouseY, @Nullable Runnable action) {
        boolean enabled = action != null;
        boolean hover = enabled && hoverClipped(mouseX, mouseY, x, y, x + w, y + h);
        int text = 0xFFF4F4F8;

        switch (style) {
            case PRIMARY -> {
                if (enabled) {
                    int from = hover ? Theme.BRAND_LIGHT : Theme.BRAND;
                    int to = hover ? Theme.tint(0xFFFF8A55) : Theme.ACCENT;
                    // Solid end caps, with the gradient filling between them.
                    int cap = Math.min(10, w / 2);
                    Theme.panel(g, x, y, x + cap, y + h, from);
                    Theme.panel(g, x + w - cap, y, x + w, y + h, to);
                    // The gradient is inset 3 px to sit under the caps. Below 7 px it would be
                    // empty or inverted, so it is skipped.
                    if (w > 6) {
                        Theme.horizontalGradient(g, x + 3, y, x + w - 3, y + h, from, to);
                    }
                } else {
                    Theme.panel(g, x, y, x + w, y + h, 0x80161616);
                    Theme.ring(g, x, y, x + w, y + h, 0x10FFFFFF);
                }
            }
            case SECONDARY -> {
                Theme.panel(g, x, y, x + w, y + h, hover ? 0xF0252326 : 0xD0161618);
                Theme.ring(g, x, y, x + w, y + h, hover ? Theme.tint(0x99E8303A) : 0x1CFFFFFF);
            }
            case DANGER -> {
                Theme.panel(g, x, y, x + w, y + h, hover ? 0x60F87171 : 0x30F87171);
                Theme.ring(g, x, y, x + w, y + h, hover ? 0xAAF87171 : 0x55F87171);
                text = hover ? 0xFFFFFFFF : 0xFFFCA5A5;
            }
            case GHOST -> {
                if (hover) {
                    Theme.panel(g, x, y, x + w, y + h, 0x22FFFFFF);
                }
                text = hover ? 0xFFF4F4F8 : 0xFFA3A3AB;
            }
        }
        if (!enabled) {
            text = 0xFF74747C;
        }

        Component t = Theme.bold(label);
        // Must match buttonWidth's content part so labels centre inside widths computed there.
        int tw = Theme.width(t) + (icon != null ? 18 : 0);
        int tx = x + (w - tw) / 2;
        if (icon != null) {
            Theme.icon(g, icon, tx, y + (h - 12) / 2, 12, text);
            tx += 18;
        }
        // Centres an 8 px text line with a 1 px downward nudge; h = 22 gives an offset of 8.
        Theme.text(g, t, tx, y + (h - 8) / 2 + 1, text);

        if (enabled) {
            hit(x, y, x + w, y + h, action);
        }
    }

    protected void iconButton(GuiGraphicsExtractor g, int x, int y, int size, String icon, @Nullable Component tooltip,
                              Style style, int mouseX, int mouseY, Runnable action) {
        boolean hover = hoverClipped(mouseX, mouseY, x, y, x + size, y + size);
        if (style == Style.DANGER) {
            Theme.panel(g, x, y, x + size, y + size, hover ? 0x60F87171 : 0x20F87171);
        } else {
            Theme.panel(g, x, y, x + size, y + size, hover ? Theme.tint(0x40E8303A) : 0xA0121214);
            Theme.ring(g, x, y, x + size, y + size, hover ? Theme.tint(0x99E8303A) : 0x1CFFFFFF);
        }
        // The icon leaves a 5 px margin on each side.
        int ic = size - 10;
        Theme.icon(g, icon, x + (size - ic) / 2, y + (size - ic) / 2, ic,
                style == Style.DANGER ? (hover ? 0xFFFFFFFF : 0xFFF87171)
                        : (hover ? 0xFFF4F4F8 : 0xFFA3A3AB));
        if (hover && tooltip != null) {
            g.setTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
        }
        hit(x, y, x + size, y + size, action);
    }

    /** A borderless text field. Reuses {@code old}'s contents across rebuilds. */
    protected EditBox field(int x, int y, int w, Component hint, int maxLength, @Nullable EditBox old) {
        // The 8 px and 7 px insets leave room for the frame drawn by fieldBackground.
        EditBox box = new EditBox(this.font, x + 8, y + 7, w - 16, 10, hint);
        box.setBordered(false);
        box.setMaxLength(maxLength);
        box.setHint(Theme.ui(hint).withColor(0xFF74747C));
        box.setTextColor(0xFFF4F4F8);
        if (old != null) {
            // Only the text carries over; the new box gets the new position and size.
            box.setValue(old.getValue());
        }
        return addRenderableWidget(box);
    }

    /** Draw the frame behind a field, with an optional leading icon. */
    protected void fieldBackground(GuiGraphicsExtractor g, EditBox box, @Nullable String icon) {
        // Reverses field()'s insets; 24 px height is 7 + 10 + 7. An icon widens the frame 14 px to
        // the left.
        int x0 = box.getX() - 8 - (icon != null ? 14 : 0);
        int y0 = box.getY() - 7;
        int x1 = box.getX() + box.getWidth() + 8;
        int y1 = y0 + 24;
        boolean focused = box.isFocused();
        Theme.panel(g, x0, y0, x1, y1, focused ? 0xF01A1A1D : 0xD0101018);
        Theme.ring(g, x0, y0, x1, y1, focused ? Theme.tint(0xAAE8303A) : 0x1CFFFFFF);
        if (icon != null) {
            Theme.icon(g, icon, x0 + 7, y0 + 6, 12, 0xFF74747C);
        }
    }

    /** Label + value pill. Returns its width so callers can flow chips across rows. */
    protected int chip(GuiGraphicsExtractor g, int x, int y, Component label, Component value, int color) {
        Component l = Theme.ui(label), v = Theme.bold(value);
        // The label is drawn at 0.75 scale, so its measured width is scaled to match.
        int lw = (int) (Theme.width(l) * 0.75f);
        // 4 px between label and value plus 7 px padding on each side.
        int w = lw + 4 + Theme.width(v) + 14;
        Theme.panel(g, x, y, x + w, y + 18, 0xD80A0A0D);
        Theme.ring(g, x, y, x + w, y + 18, 0x1AFFFFFF);
        Theme.small(g, l, x + 7, y + 6, 0xFF74747C, 0.75f);
        Theme.text(g, v, x + 7 + lw + 4, y + 5, color);
        return w;
    }

    /** A scaled heading with a drop shadow, fitted to {@code maxWidth}. */
    protected void bigTitle(GuiGraphicsExtractor g, String text, int x, int y, float scale, int maxWidth) {
        // Text is measured before scaling, so the limit is divided by the scale; maxWidth 200 at
        // scale 2 allows 100.
        Component t = Theme.fit(text, (int) (maxWidth / scale), 1f, true);
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);
        // Shadow first, 1 px lower, so the main text is drawn over it.
        Theme.text(g, t, 0, 1, 0x70000000);
        Theme.text(g, t, 0, 0, 0xFFF4F4F8);
        pose.popMatrix();
    }

    /**
     * The wide gradient call-to-action button. {@code y} is its top edge, it is 30px tall, and its
     * width is derived from the label. A null action renders it disabled.
     */
    protected void bigButton(GuiGraphicsExtractor g, int x, int y, String icon, Component label,
                             int mouseX, int mouseY, @Nullable Runnable action) {
        Component t = Theme.bold(label);
        int h = 30;
        // The label is drawn at 1.3 scale, offset 34 px for the icon, with 20 px trailing padding;
        // a 60 px label gives 132.
        int w = (int) (Theme.width(t) * 1.3f) + 54;
        boolean hover = action != null && hover(mouseX, mouseY, x, y, x + w, y + h);
        int from = action == null ? 0xFF3A3A40 : (hover ? Theme.BRAND_LIGHT : Theme.BRAND);
        int to = action == null ? 0xFF3A3A40 : (hover ? 0xFFFF8A55 : Theme.ACCENT);
        Theme.panel(g, x, y, x + 12, y + h, from);
        Theme.panel(g, x + w - 12, y, x + w, y + h, to);
        Theme.horizontalGradient(g, x + 4, y, x + w - 4, y + h, from, to);
        Theme.icon(g, icon, x + 13, y + 8, 14, 0xFFFFFFFF);
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(x + 34, y + 10);
        pose.scale(1.3f, 1.3f);
        Theme.text(g, t, 0, 0, 0xFFFFFFFF);
        pose.popMatrix();
        if (action != null) {
            hit(x, y, x + w, y + h, action);
        }
    }

    /**
     * A compact action-row button: 22px tall, drawn 4px below {@code y}, with extra padding.
     * Returns its width for layout.
     */
    protected int sideButton(GuiGraphicsExtractor g, int x, int y, String icon, Component label, Style style,
                             int mouseX, int mouseY, @Nullable Runnable action) {
        // 4 px wider than a plain button. The hit region starts at y + 4, where the button is
        // drawn.
        int w = buttonWidth(icon, label) + 4;
        button(g, x, y + 4, w, 22, icon, label, style, mouseX, mouseY, action);
        return w;
    }

    /** A slim scrollbar thumb for a scroll viewport spanning {@code [y0, y1)}. */
    protected static void scrollbar(GuiGraphicsExtractor g, int x, int y0, int y1, int scroll, int contentHeight) {
        int view = y1 - y0;
        // Nothing is drawn when the content fits.
        if (contentHeight <= view) {
            return;
        }
        // The thumb is proportional to the visible fraction, never under 18 px. View 100 and
        // content 400 give 25.
        int barH = Math.max(18, view * view / contentHeight);
        // Long arithmetic keeps large scroll and content values from overflowing. With those
        // numbers, scroll 150 maps to 75 * 150 / 300 = 37.
        int barY = y0 + (int) ((long) (view - barH) * scroll / Math.max(1, contentHeight - view));
        Theme.panel(g, x, y0, x + 3, y1, 0x18FFFFFF);
        Theme.panel(g, x, barY, x + 3, barY + barH, Theme.tint(0x80E8303A));
    }

    protected void click() {
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        boolean left = event.button() == 1;
        boolean right = event.button() == 3;
        if (left || right) {
            // Topmost (last registered) region wins.
            for (var it = List.copyOf(hits).listIterator(hits.size()); it.hasPrevious(); ) {
                Hit hit = it.previous();
                if (hit.contains(event.x(), event.y())) {
                    Runnable action = left ? hit.action() : hit.right();
                    if (action != null) {
                        click();
                        setFocused(null);
                        action.run();
                        return true;
                    }
                    // The topmost region under the cursor consumes the search even without a
                    // handler for this button, so regions beneath it never receive the click.
                    break;
                }
            }
        }
        // Widgets get the click only when no hit region ran. Clicking empty space clears focus.
        boolean handled = super.mouseClicked(event, doubleClick);
        if (!handled) {
            setFocused(null);
        }
        return handled;
    }
}
