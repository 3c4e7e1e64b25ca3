/*
 * Lists each key mapping whose category namespace is "galtevik", with one button per mapping for
 * rebinding, and warns when another game mapping uses the same key. It also shows a fixed table of
 * shortcuts that cannot be rebound. All geometry is computed in init, which rebuildWidgets reruns
 * whenever capture starts, a binding changes or the scroll moves, so button labels and positions
 * follow that state. Clicking a button sets listening; the next key, or any mouse button above 1,
 * is bound to it. changed() then refreshes the key table, saves the options and rebuilds the
 * widgets.
 */
package dev.galtevik.client.screen;

import com.mojang.blaze3d.platform.InputConstants;

import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Własny ekran klawiszy GalteVik: lista klawiszy z przyciskami po prawej, wykrywanie konfliktów
 * z innymi klawiszami i lista stałych skrótów.
 */
public class KeybindsScreen extends Screen {
    private static final int PAD = 12;
    private static final int ROW = 18;
    private static final int KEY_W = 96;

    /** Stałe skróty (skrót, opis), zależne od trybu gracza. */
    private static final String[][] FIXED = Theme.PLAYER_MODE ? new String[][]{
            {"TAB + kliknięcie", "Lista graczy: wiadomość, zgłoszenie, kopiuj nick"},
            {"Kółko myszy przy zoomie", "Mocniejsze / słabsze przybliżenie"},
            {"Esc → Zgłoś gracza", "Zgłoszenie gracza do administracji"},
    } : new String[][]{
            {"Shift + PPM na gracza", "Panel gracza (galtevik.admin.panel)"},
            {"Shift + PPM na armorstand", "Edytor armorstandu (galtevik.armorstand)"},
            {"TAB + kliknięcie", "Interaktywna lista graczy"},
            {"Kółko myszy przy zoomie", "Mocniejsze / słabsze przybliżenie"},
            {"/sc wiadomość  ·  /sc", "Czat administracji / tryb czatu"},
            {"/report gracz powód", "Zgłoszenie gracza"},
    };

    private final @Nullable Screen parent;
    private final java.util.List<KeyMapping> mappings = new ArrayList<>();

    /**
     * The mapping that is waiting for a new key, or null when not capturing. Only one mapping is
     * captured at a time.
     */
    private @Nullable KeyMapping listening;

    /** Geometria policzona w {@link #init()}, używana przez całe rysowanie. */
    private int x0;
    private int y0;
    private int x1;
    private int y1;
    private int listY;
    private int fixedY;

    /** Okno może być wyższe niż ekran, więc jest przewijane. */
    private int scroll;
    /**
     * How far the window's height exceeds the screen height minus 8 px; 0 means no scrolling.
     */
    private int maxScroll;

    public KeybindsScreen(@Nullable Screen parent) {
        super(Component.literal("Klawisze GalteVik"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init runs again on every rebuildWidgets, so the list is refilled instead of growing.
        // Only mappings whose category namespace is "galtevik" are listed.
        mappings.clear();
        for (KeyMapping k : minecraft.options.keyMappings) {
            if (k.getCategory().id().getNamespace().equals("galtevik")) {
                mappings.add(k);
            }
        }
        int w = Math.min(width - 12, 420);
        // For example, 5 mappings and 6 fixed entries give 40 + 90 + 18 + 72 + 34 = 254 px.
        int h = 40 + mappings.size() * ROW + 18 + FIXED.length * 12 + 34;
        x0 = (width - w) / 2;
        // On a screen 200 px high, that gives maxScroll = 254 - 192 = 62. scroll is clamped
        // because a resize can shrink maxScroll below the current offset.
        maxScroll = Math.max(0, h - (height - 8));
        scroll = Math.clamp(scroll, 0, maxScroll);
        // Gdy okno jest wyższe niż pole widoku, można je przesunąć kółkiem myszy.
        y0 = maxScroll > 0 ? 4 - scroll : Math.max(4, (height - h) / 2);
        x1 = x0 + w;
        y1 = y0 + h;
        listY = y0 + 30;

        for (int i = 0; i < mappings.size(); i++) {
            KeyMapping k = mappings.get(i);
            // The mapping being captured shows a prompt label in primary style instead of its
            // current key.
            boolean active = k == listening;
            Component label = active ? Component.literal("> naciśnij klawisz <") : k.getTranslatedKeyMessage();
            // Clicking sets that mapping as listening and rebuilds the widgets so the labels
            // switch immediately.
            addRenderableWidget(new GalteVikButton(x1 - PAD - KEY_W, listY + i * ROW, KEY_W, 15, label,
                    active ? GalteVikButton.Style.PRIMARY : GalteVikButton.Style.SECONDARY,
                    b -> { listening = k; rebuildWidgets(); }));
        }

        // The fixed shortcuts start 16 px below the last mapping row.
        fixedY = listY + mappings.size() * ROW + 16;

        int bw = 120;
        addRenderableWidget(new GalteVikButton(x1 - PAD - bw * 2 - 6, y1 - PAD - 16, bw, 16,
                Component.literal("Przywróć domyślne"), GalteVikButton.Style.GHOST, b -> {
            for (KeyMapping k : mappings) {
                // Resets only the mappings listed here, not the rest of the game's bindings.
                k.setKey(k.getDefaultKey());
            }
            changed();
        }));
        addRenderableWidget(new GalteVikButton(x1 - PAD - bw, y1 - PAD - 16, bw, 16,
                Component.translatable("gui.done"), GalteVikButton.Style.PRIMARY, b -> onClose()));
    }

    private void changed() {
        // Rebuilds the key lookup so the new binding takes effect and saves options so it
        // persists. Clearing listening ends capture before the rebuild redraws the labels.
        KeyMapping.resetMapping();
        minecraft.options.save();
        listening = null;
        rebuildWidgets();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (listening != null) {
            // While capturing, every key is consumed. Escape unbinds the mapping instead of
            // closing the screen.
            listening.setKey(event.isEscape() ? InputConstants.UNKNOWN : InputConstants.getKey(event));
            changed();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only buttons above 1 are captured. Buttons 0 and 1 still reach the widgets, so clicking
        // another key button moves capture to that mapping.
        if (listening != null && event.button() > 1) {
            listening.setKey(InputConstants.Type.MOUSE.getOrCreate(event.button()));
            changed();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private @Nullable KeyMapping conflict(KeyMapping k) {
        // An unbound mapping is never reported as a conflict, even when other mappings are unbound
        // too.
        if (k.isUnbound()) {
            return null;
        }
        for (KeyMapping other : minecraft.options.keyMappings) {
            // Checks against every game mapping, not only GalteVik ones, skipping the debug
            // category. Only the first match is reported.
            if (other != k && other.same(k) && other.getCategory() != KeyMapping.Category.DEBUG) {
                return other;
            }
        }
        return null;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        GalteVikWindow.background(this, g, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        GalteVikWindow.dialog(g, x0, y0, x1, y1, "keyboard", Theme.bold(this.title), x0 + PAD, y0 + 10);

        Component hint = Theme.ui("Kliknij klawisz i naciśnij nowy · Esc = bez klawisza");
        Theme.small(g, hint, x1 - PAD - (int) (Theme.width(hint) * 0.75F), y0 + 12,
                0xFF74747C, 0.75F);

        for (int i = 0; i < mappings.size(); i++) {
            KeyMapping k = mappings.get(i);
            int y = listY + i * ROW;
            if (i % 2 == 0) {
                Theme.panel(g, x0 + PAD - 4, y - 1, x1 - PAD + 2, y + ROW - 2, 0x0CFFFFFF);
            }
            Theme.text(g, Theme.ui(Component.translatable(k.getName())), x0 + PAD, y + 4, 0xFFF4F4F8);

            KeyMapping other = conflict(k);
            if (other != null) {
                Component warn = Theme.ui(Component.literal("Ten sam klawisz: ")
                        .append(Component.translatable(other.getName())));
                // The warning fits between the column at +150 and the key button, with an 8 px
                // gap. maxW is in screen pixels, so dividing by 0.7 gives the width before the 0.7
                // scale.
                int maxW = (x1 - PAD - KEY_W - 8) - (x0 + PAD + 150);
                Theme.small(g, Theme.fit(warn.getString(), (int) (maxW / 0.7F), 0.7F, false),
                        x0 + PAD + 150, y + 5, 0xFFF87171, 0.7F);
            } else if (k.isUnbound()) {
                Theme.small(g, Theme.ui("brak klawisza"), x0 + PAD + 150, y + 5, 0xFF74747C, 0.7F);
            }
        }

        Theme.small(g, Theme.bold("STAŁE SKRÓTY"), x0 + PAD, fixedY - 8, 0xFF74747C, 0.75F);
        for (int i = 0; i < FIXED.length; i++) {
            int y = fixedY + 4 + i * 12;
            Theme.small(g, Theme.bold(FIXED[i][0]), x0 + PAD, y, Theme.BRAND_PALE, 0.8F);
            Theme.small(g, Theme.ui(FIXED[i][1]), x0 + PAD + 150, y, 0xFFA3A3AB, 0.8F);
        }

        // Buttons are drawn over the dialog after the custom text.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        if (maxScroll > 0) {
            Theme.scrollbar(g, x1 - 4, 4, height - 4, scroll, maxScroll);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (maxScroll > 0) {
            // Each wheel event moves 24 px by sign only. Rebuilding reruns init, which recomputes
            // y0 from scroll and moves the buttons with the window.
            scroll = Math.clamp(scroll - (int) Math.signum(sy) * 24, 0, maxScroll);
            rebuildWidgets(); // przyciski są widgetami, więc trzeba je ułożyć na nowo
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one. When parent is null, setScreen(null) closes
        // to the game.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false leaves the game running while bindings are edited.
        return false;
    }
}
