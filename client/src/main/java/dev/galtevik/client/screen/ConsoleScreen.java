/*
 * Shows a live server log with a command line and quick-action buttons, or a lock notice when the
 * console permission is missing or the console is switched off. init lays out the log, hint and
 * input areas and creates the command box only when the console is enabled, while tick polls
 * ConsoleData for log lines about once a second. Each render frame clears and refills a list of
 * clickable rectangles for the buttons it draws, and mouseClicked tests clicks against that list,
 * so click areas always match the last frame. Commands go out through send, which also feeds a
 * shared history that the arrow keys browse.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.net.ConsoleData;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikTabs;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * Zakładka „Konsola serwera”: podgląd logów serwera, wysyłanie komend i szybkie akcje
 * (TPS, zapis świata, restart). Wymaga uprawnienia admin.console i konsoli włączonej
 * w konfigu serwera.
 */
public class ConsoleScreen extends Screen {
    /**
     * Scale at which log lines are drawn. The wrap width is divided by it so that wrapped lines
     * fill the panel once they are scaled down.
     */
    private static final float TEXT = 0.75F;
    /**
     * Static, so the command history is shared by every console screen and survives closing it.
     * The newest command comes first, with at most 50 entries.
     */
    private static final List<String> HISTORY = new ArrayList<>();

    private final @Nullable Screen parent;

    /**
     * A clickable rectangle recorded during rendering, paired with the action to run when a click
     * lands inside it.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable action) {
    }

    private final List<Hit> hits = new ArrayList<>();
    private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);
    private @Nullable EditBox input;
    private int logX0, logX1, logY0, logY1, inputY;
    private int scroll;       // w dół logu, w liniach
    /**
     * -1 means the input is not showing a history entry; 0 is the newest command.
     */
    private int historyIndex = -1;
    private int ticks;
    /**
     * Time of the first restart press, in Util.getMillis milliseconds; 0 means the restart is not
     * armed.
     */
    private long restartArmedAt;

    public ConsoleScreen(@Nullable Screen parent) {
        super(Component.literal("Konsola serwera"));
        this.parent = parent;
    }

    private static boolean enabled() {
        return GalteVikServer.adminPerms().console();
    }

    @Override
    protected void init() {
        win = GalteVikWindow.rect(width, height);
        logX0 = win.x0() + 12;
        logX1 = win.x1() - 12;
        logY0 = win.top() + 34;
        inputY = win.y1() - 30;
        logY1 = inputY - 18;
        if (!enabled()) return;
        // Keeps whatever was typed when init runs again, for example after a resize, because a new
        // EditBox replaces the old one.
        String old = input != null ? input.getValue() : "";
        input = addRenderableWidget(new EditBox(font, logX0 + 12, inputY + 6, logX1 - logX0 - 24 - 74, 12, Component.literal("Komenda")));
        input.setBordered(false);
        input.setMaxLength(1000);
        input.setHint(Theme.ui(Component.literal("Komenda bez / · Enter wysyła · strzałki = historia")).withColor(0xFF74747C));
        input.setValue(old);
        setInitialFocus(input);
        // Requests the log immediately when nothing has been received yet, instead of waiting for
        // the first poll in tick.
        if (ConsoleData.lines().isEmpty()) ConsoleData.request();
    }

    private boolean armed() {
        // Armed means the restart button was pressed less than 4000 ms ago; a second press inside
        // that window actually schedules the restart.
        return restartArmedAt > 0 && Util.getMillis() - restartArmedAt < 4000;
    }

    private void send(String raw) {
        String cmd = raw.strip();
        if (cmd.isEmpty()) return;
        // Removing before adding moves a repeated command to the front instead of storing it
        // twice; beyond 50 entries the oldest is dropped.
        HISTORY.remove(cmd);
        HISTORY.addFirst(cmd);
        if (HISTORY.size() > 50) HISTORY.removeLast();
        historyIndex = -1;
        ConsoleData.command(cmd);
        // Jumps back to the bottom of the log so the command's output is visible.
        scroll = 0;
        if (input != null) input.setValue("");
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (input != null && input.isFocused()) {
            if (event.isConfirmation()) {
                send(input.getValue());
                return true;
            }
            if ((event.isUp() || event.isDown()) && !HISTORY.isEmpty()) {
                // Up moves to older entries and Down to newer ones, clamped between -1 and the
                // last index. With history [c, b, a] and index -1, Up shows c, Up again shows b,
                // Down shows c, and Down again clears the box.
                historyIndex = Math.max(-1, Math.min(HISTORY.size() - 1, historyIndex + (event.isUp() ? 1 : -1)));
                input.setValue(historyIndex < 0 ? "" : HISTORY.get(historyIndex));
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public void tick() {
        // Polls every 20 ticks, about once a second at the normal tick rate.
        if (enabled() && ++ticks % 20 == 0) ConsoleData.request(); // log co ~sekundę
        // Disarms the restart confirmation once its 4 s window has passed, so the button label
        // goes back to normal.
        if (restartArmedAt > 0 && !armed()) restartArmedAt = 0;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scroll counts lines up from the bottom of the log, 3 per wheel notch. Only the lower
        // bound is applied here; the upper bound is clamped while rendering.
        scroll = Math.max(0, scroll + (int) Math.signum(sy) * 3);
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (GalteVikTabs.click(event.x(), event.y(), GalteVikTabs.Tab.CONSOLE)) return true;
        // Hits are the ones recorded by the last render. The first matching rectangle plays a
        // click sound and runs its action.
        for (Hit hit : List.copyOf(hits)) {
            if (event.x() >= hit.x0() && event.x() < hit.x1() && event.y() >= hit.y0() && event.y() < hit.y1()) {
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                hit.action().run();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private static int color(String text) {
        // Checks run in order, so a line containing both ERROR and WARN is coloured as an error.
        if (text.contains("ERROR") || text.contains("SEVERE") || text.contains("Exception")) return 0xFFF87171;
        if (text.contains("WARN")) return 0xFFFCD34D;
        if (text.contains("[Konsola GalteVik]")) return Theme.BRAND_PALE;
        return 0xFFD4D4D8;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.background(this, g, a);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // Each frame starts a fresh hit list, and every button drawn below registers its area
        // again.
        hits.clear();
        GalteVikWindow.frame(g, win, GalteVikTabs.Tab.CONSOLE, mouseX, mouseY);

        // ─── Pasek narzędzi: restart + szybkie akcje ───
        int y = win.top() + 9;
        Theme.text(g, Theme.bold(title), logX0, y + 4, 0xFFF4F4F8);
        String restart = ConsoleData.restart();
        if (restart != null) {
            Theme.small(g, Theme.ui("restart o " + restart), logX0 + Theme.width(Theme.bold(title)) + 8, y + 5, Theme.BRAND_PALE, 0.80F);
        }
        if (!enabled()) {
            disabled(g);
            super.extractRenderState(g, mouseX, mouseY, a);
            return;
        }
        int bx = logX1;
        // Buttons are placed right to left from the log's right edge, and each quick call returns
        // the next right edge. Restart needs two presses within the armed window: the first arms
        // it and changes the label, the second calls ConsoleData.restart(1).
        bx = quick(g, bx, y, armed() ? "Na pewno?" : "Restart 1 min", "reset", 1, mouseX, mouseY, () -> {
            if (armed()) {
                restartArmedAt = 0;
                ConsoleData.restart(1);
            } else {
                restartArmedAt = Util.getMillis();
            }
        });
        bx = quick(g, bx, y, "TPS", "gauge", 0, mouseX, mouseY, () -> send("tps"));
        bx = quick(g, bx, y, "Zapisz świat", "folder", 0, mouseX, mouseY, () -> send("save-all"));
        quick(g, bx, y, "Gracze", "user", 0, mouseX, mouseY, () -> send("list"));

        // ─── Dziennik serwera ───
        Theme.panel(g, logX0, logY0, logX1, logY1, 0xC8060607);
        Theme.ring(g, logX0, logY0, logX1, logY1, 0x14FFFFFF);
        // Wrap width in unscaled font units; a 416 px wide log gives (416 - 16) / 0.75 = 533.
        int maxW = (int) ((logX1 - logX0 - 16) / TEXT);
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (ConsoleData.Line line : ConsoleData.lines()) {
            for (FormattedCharSequence part : font.split(Component.literal(line.text()), maxW)) {
                wrapped.add(part);
                // Every wrapped part takes the colour of its whole source line, so continuation
                // lines match the first part.
                colors.add(color(line.text()));
            }
        }
        // For a font line height of 9, this gives ceil(6.75) + 1 = 8 px per line.
        int lineH = (int) Math.ceil(font.lineHeight * TEXT) + 1;
        int visible = Math.max(1, (logY1 - logY0 - 10) / lineH);
        scroll = Math.min(scroll, Math.max(0, wrapped.size() - visible));
        int end = wrapped.size() - scroll;
        int start = Math.max(0, end - visible);
        if (wrapped.isEmpty()) {
            Theme.small(g, Theme.ui("Wczytuję logi serwera…"), logX0 + 8, logY0 + 8, 0xFF74747C, 0.8F);
        }
        Matrix3x2fStack pose = g.pose();
        for (int i = start; i < end; i++) {
            pose.pushMatrix();
            // Each line is translated and then scaled, so its position stays in screen pixels
            // while the glyphs shrink by TEXT.
            pose.translate((float) (logX0 + 8), logY0 + 6 + (i - start) * lineH);
            pose.scale(TEXT, TEXT);
            g.text(font, wrapped.get(i), 0, 0, colors.get(i), false);
            pose.popMatrix();
        }
        if (scroll > 0) {
            Theme.small(g, Theme.ui("↓ " + scroll + " linii niżej"), logX1 - 70, logY1 - 11, 0xFF74747C, 0.7F);
        }

        // ─── Wynik ostatniej komendy + ostrzeżenie ───
        GalteVikServer.ActionResult result = GalteVikServer.lastResult();
        // A command result is shown for 4000 ms after it arrives, in green or red depending on its
        // ok flag; otherwise the standing warning about blocked commands is shown.
        boolean fresh = result != null && Util.getMillis() - result.at() < 4000;
        Component hint = fresh
            ? Theme.ui(result.message())
            : Theme.ui("Zablokowane: stop, restart, op, deop, reload, execute · każda komenda trafia do dziennika administracji");
        Theme.small(g, Theme.fit(hint.getString(), (int) ((logX1 - logX0) / 0.7F), 0.7F, false), logX0 + 4, logY1 + 5,
            fresh ? (result.ok() ? 0xFF4ADE80 : 0xFFF87171) : 0xFF74747C, 0.7F);

        // ─── Linia wejściowa + Wyślij ───
        int sendW = 66;
        Theme.pill(g, logX0, inputY, logX1 - sendW - 6, inputY + 22, 0xBF0C0C0F);
        Theme.pillRing(g, logX0, inputY, logX1 - sendW - 6, inputY + 22, input != null && input.isFocused() ? Theme.withAlpha(Theme.BRAND, 0.55F) : 0x24FFFFFF);
        Theme.text(g, Theme.ui("›"), logX0 + 6, inputY + 7, Theme.BRAND_LIGHT);
        GalteVikWindow.button(g, logX1 - sendW, inputY + 1, sendW, 20, "direct", "Wyślij", 1, mouseX, mouseY);
        // The Send button reads the input at click time, so it sends whatever the box holds at
        // that moment.
        hits.add(new Hit(logX1 - sendW, inputY + 1, logX1, inputY + 21, () -> send(input == null ? "" : input.getValue())));

        super.extractRenderState(g, mouseX, mouseY, a);
    }

    /**
     * Draws a button as wide as the bold label plus 30 px, ending at right, records its hit area,
     * and returns its left edge minus a 5 px gap as the right edge for the next button.
     */
    private int quick(GuiGraphicsExtractor g, int right, int y, String label, String icon, int style, int mouseX, int mouseY, Runnable action) {
        int w = Theme.width(Theme.bold(label)) + 30;
        int x = right - w;
        GalteVikWindow.button(g, x, y, w, 18, icon, label, style, mouseX, mouseY);
        hits.add(new Hit(x, y, x + w, y + 18, action));
        return x - 5;
    }

    /** Zamiast konsoli: kłódka + powód (brak uprawnienia albo wyłączone w konfigu). */
    private void disabled(GuiGraphicsExtractor g) {
        // Tells a console switched off in the server config apart from a missing permission and
        // shows the matching explanation.
        boolean off = GalteVikServer.adminPerms().consoleOff();
        int x0 = logX0, x1 = logX1, y0 = logY0 + 10, y1 = y0 + 92;
        Theme.panel(g, x0, y0, x1, y1, 0x12FFFFFF);
        Theme.ring(g, x0, y0, x1, y1, 0x14FFFFFF);
        Theme.icon(g, "lock", x0 + 14, y0 + 14, 16, Theme.BRAND_LIGHT);
        int tx = x0 + 40;
        if (off) {
            Theme.text(g, Theme.bold("Konsola jest wyłączona na tym serwerze"), tx, y0 + 16, 0xFFF4F4F8);
            Theme.small(g, Theme.ui("Dla bezpieczeństwa jest domyślnie wyłączona. Właściciel serwera włącza ją w pliku"), tx, y0 + 34, 0xFFA3A3AB, 0.80F);
            Theme.small(g, Theme.ui("plugins/GalteVik/config.yml:  console.enabled: true  i restartuje serwer."), tx, y0 + 46, Theme.BRAND_PALE, 0.80F);
            Theme.small(g, Theme.ui("Zablokowane zostają zawsze: stop, restart, op, deop, reload, execute."), tx, y0 + 62, 0xFF74747C, 0.75F);
        } else {
            Theme.text(g, Theme.bold("Brak dostępu do konsoli"), tx, y0 + 16, 0xFFF4F4F8);
            Theme.small(g, Theme.ui("Potrzebne uprawnienie galtevik.admin.console i konsola włączona w config.yml (console.enabled)."), tx, y0 + 34, 0xFFA3A3AB, 0.80F);
        }
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened the console.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
