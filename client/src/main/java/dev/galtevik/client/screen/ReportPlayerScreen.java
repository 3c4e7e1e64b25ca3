/*
 * Shows a dialog where the user picks another online player from a paged three-by-four grid, fills
 * in a reason by typing or by clicking a shortcut pill, and sends a report command. players()
 * rebuilds the filtered, sorted name list from the connection on every click and every frame.
 * mouseClicked and extractRenderState each compute the same cell, pill and pager geometry on their
 * own, so the two must change together. The search and reason text survive re-initialisation, and
 * the send button's enabled state is recomputed every frame from the same checks that send()
 * repeats before issuing the command.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Player reporting: a filterable grid of online players plus quick reason shortcuts.
 * Sends /report <player> <reason>.
 */
public class ReportPlayerScreen extends Screen {
    private static final int W = 380;
    private static final int H = 270;
    private static final int PAD = 12;
    /**
     * Three 113 px cells plus two 4 px gaps make 347 px, which fits inside W minus both paddings
     * (356 px).
     */
    private static final int CELL_W = 113;
    private static final int CELL_H = 22;
    private static final int COLS = 3;
    private static final int ROWS = 4;

    /**
     * Clicking one of these copies its text into the reason box, and the pill is highlighted while
     * the box text equals it exactly.
     */
    private static final String[] REASONS = {"Cheaty", "Obraza", "Spam", "Griefing", "Reklama"};

    private final @Nullable Screen parent;
    private int x0;
    private int y0;
    private int page;
    /**
     * Holds a player name and may be preset by the constructor; it stays set across paging and
     * filtering even when that name is not currently listed.
     */
    private @Nullable String selected;
    private @Nullable EditBox search;
    private @Nullable EditBox reason;
    private @Nullable GalteVikButton send;

    public ReportPlayerScreen(@Nullable final Screen parent) {
        this(parent, null);
    }

    public ReportPlayerScreen(@Nullable final Screen parent, @Nullable final String player) {
        super(Component.translatable("galtevik.report.title"));
        this.parent = parent;
        this.selected = player;
    }

    @Override
    protected void init() {
        this.x0 = (this.width - W) / 2;
        // Clamping to 4 keeps the top edge visible when the window is shorter than the dialog.
        this.y0 = Math.max(4, (this.height - H) / 2);

        // init() can run again on the same screen, so the text of the previous boxes is read first
        // and copied into the new ones.
        String s = this.search != null ? this.search.getValue() : "";
        String r = this.reason != null ? this.reason.getValue() : "";

        this.search = box(this.x0 + PAD + 5, this.y0 + 34, W - PAD * 2 - 10, Component.translatable("galtevik.report.search"), 16);
        this.search.setValue(s);
        // The responder is attached after setValue, so restoring the text does not reset the page,
        // but any later edit to the search does.
        this.search.setResponder(v -> this.page = 0);
        // The reason box sits 4 px below the send button's top and is 100 px narrower than the
        // search box, leaving room for the 92 px button.
        this.reason = box(this.x0 + PAD + 5, this.y0 + H - PAD - 16 + 4, W - PAD * 2 - 100 - 10, Component.translatable("galtevik.report.reason"), 200);
        this.reason.setValue(r);

        this.send = addRenderableWidget(new GalteVikButton(this.x0 + W - PAD - 92, this.y0 + H - PAD - 16, 92, 16,
                Component.translatable("galtevik.report.send"), GalteVikButton.Style.PRIMARY, b -> send()));

        setInitialFocus(this.search);
    }

    private EditBox box(final int x, final int y, final int w, final Component hint, final int max) {
        // The box is borderless and 10 px tall; extractRenderState draws its pill background with
        // 5 px side and 4 px top margins.
        EditBox box = new EditBox(this.font, x, y, w, 10, hint);
        box.setBordered(false);
        box.setMaxLength(max);
        box.setTextColor(0xFFF4F4F8);
        box.setHint(Theme.ui(hint).withColor(0xFF74747C));

        return addRenderableWidget(box);
    }

    private List<String> players() {
        List<String> out = new ArrayList<>();

        // Without a connection the list is empty, so no cell can be clicked and the "nobody" text
        // is shown.
        if (this.minecraft.getConnection() == null) { return out; }

        String me = this.minecraft.getUser().getName();
        // The query is trimmed and lower-cased, and an empty query disables filtering; for
        // example, "  Ab" matches "CrabMan".
        String q = this.search == null ? "" : this.search.getValue().trim().toLowerCase(Locale.ROOT);

        for (PlayerInfo info : this.minecraft.getConnection().getOnlinePlayers()) {
            String n = info.getProfile().name();
            // Your own name is skipped ignoring case.
            if (n.equalsIgnoreCase(me)) { continue; }
            if (!q.isEmpty() && !n.toLowerCase(Locale.ROOT).contains(q)) { continue; }
            out.add(n);
        }
        // A case-insensitive sort gives the same order on clicks and renders while the online set
        // is unchanged, so clicked cells match the drawn ones.
        out.sort(Comparator.comparing(n -> n.toLowerCase(Locale.ROOT)));

        return out;
    }

    private void send() {
        // These are the same conditions that enable the send button, and they also guard the
        // Enter-key path.
        if (this.selected == null || this.reason == null || this.reason.getValue().isBlank() || this.minecraft.player == null) { return; }
        // For example, selected "Bob" and reason " Spam " send "report Bob Spam".
        this.minecraft.player.connection.sendCommand("report " + this.selected + " " + this.reason.getValue().trim());
        onClose();
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // Enter in the reason box sends the report.
        if (this.reason != null && this.reason.isFocused() && event.isConfirmation()) {
            // The key is consumed even if send() does nothing because a check failed.
            send();

            return true;
        }

        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        List<String> list = players();
        // Page 1 starts at index 12.
        int start = this.page * COLS * ROWS;
        int gy = this.y0 + 56;

        // Players in the grid.
        for (int i = start; i < Math.min(list.size(), start + COLS * ROWS); i++) {
            // For example, index 7 on page 0 gives column 1 and row 2, so the cell is at x0+129,
            // gy+52.
            int c = (i - start) % COLS;
            int r = (i - start) / COLS;
            int cx = this.x0 + PAD + c * (CELL_W + 4);
            int cy = gy + r * (CELL_H + 4);

            if (mx >= cx && mx < cx + CELL_W && my >= cy && my < cy + CELL_H) {
                this.selected = list.get(i);

                return true;
            }
        }

        // Reason shortcuts -> drop into the reason box.
        int rx = this.x0 + PAD;
        // The pill widths and the row position must match the shortcut row drawn in
        // extractRenderState.
        int ry = this.y0 + H - PAD - 40;

        for (String rs : REASONS) {
            int w = (int) (Theme.width(Theme.bold(rs)) * 0.80f) + 14;
            if (mx >= rx && mx < rx + w && my >= ry && my < ry + 15 && this.reason != null) {
                this.reason.setValue(rs);
                setFocused(this.reason);

                return true;
            }
            rx += w + 4;
        }

        // Paging.
        int pages = Math.max(1, (list.size() + COLS * ROWS - 1) / (COLS * ROWS));

        // The pager strip is the 12 px band directly under the fourth row, starting at gy+104.
        if (pages > 1 && my >= gy + ROWS * (CELL_H + 4) && my < gy + ROWS * (CELL_H + 4) + 12) {
            // A click on the left half goes back with wraparound and the right half goes forward;
            // on page 0 of 3, going back gives (0+2)%3 = 2.
            this.page = (this.page + (mx < this.x0 + W / 2.0 ? pages - 1 : 1)) % pages;

            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    public void extractBackground(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float partialTick) {
        GalteVikWindow.background(this, g, partialTick);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float partialTick) {
        int x1 = this.x0 + W;
        int y1 = this.y0 + H;

        GalteVikWindow.dialog(g, this.x0, this.y0, x1, y1, "flag", Theme.bold(this.title), this.x0 + PAD, this.y0 + 10);
        Component hint = Theme.ui(Component.translatable("galtevik.report.hint"));
        // The hint is right-aligned using its width scaled by the same 0.72 factor it is drawn at.
        Theme.small(g, hint, this.x0 + W - PAD - (int) (Theme.width(hint) * 0.72f), this.y0 + 12, 0xFF74747C, 0.72f);

        List<String> list = players();
        int start = this.page * COLS * ROWS;
        int gy = this.y0 + 56;

        if (list.isEmpty()) {
            Theme.small(g, Theme.ui(Component.translatable("galtevik.report.nobody")), this.x0 + PAD, gy + 6, 0xFF74747C, 0.85f);
        }

        for (int i = start; i < Math.min(list.size(), start + COLS * ROWS); i++) {
            String n = list.get(i);
            int c = (i - start) % COLS;
            int r = (i - start) / COLS;
            int cx = this.x0 + PAD + c * (CELL_W + 4);
            int cy = gy + r * (CELL_H + 4);
            boolean sel = n.equals(this.selected);
            boolean hover = mouseX >= cx && mouseX < cx + CELL_W && mouseY >= cy && mouseY < cy + CELL_H;

            // A selected cell gets a brand tint, a hovered cell a brighter white, and any other
            // cell a faint white.
            Theme.panel(g, cx, cy, cx + CELL_W, cy + CELL_H, sel ? Theme.withAlpha(Theme.BRAND, 0.25f) : hover ? 0x1CFFFFFF : 0x10FFFFFF);

            if (sel) { Theme.ring(g, cx, cy, cx + CELL_W, cy + CELL_H, Theme.withAlpha(Theme.BRAND, 0.7f)); }

            PlayerInfo info = this.minecraft.getConnection() != null ? this.minecraft.getConnection().getPlayerInfo(n) : null;
            // When no entry is found, a name-based UUID still gives the head renderer a stable id.
            java.util.UUID uuid = info != null ? info.getProfile().id() : UUID.nameUUIDFromBytes(n.getBytes());
            GalteVikWindow.head(g, uuid, n, cx + 4, cy + 3, 16);
            // The name is fitted to CELL_W-30 because the 16 px head occupies the left part and
            // the text starts 25 px in.
            Theme.text(g, Theme.fit(n, CELL_W - 30, 1f, sel), cx + 25, cy + 7, sel ? -1 : 0xFFF4F4F8);
        }

        int pages = Math.max(1, (list.size() + COLS * ROWS - 1) / (COLS * ROWS));
        if (pages > 1) {
            // The page number is shown 1-based.
            Component pg = Theme.ui("‹  " + (this.page + 1) + " / " + pages + "  ›");
            Theme.small(g, pg, this.x0 + (W - (int) (Theme.width(pg) * 0.8f)) / 2, gy + ROWS * (CELL_H + 4) + 2, 0xFFA3A3AB, 0.8f);
        }

        // Reason shortcuts + boxes.
        int rx = this.x0 + PAD;
        int ry = this.y0 + H - PAD - 40;

        for (String rs : REASONS) {
            Component t = Theme.bold(rs);
            int w = (int) (Theme.width(t) * 0.80f) + 14;
            boolean on = this.reason != null && this.reason.getValue().equals(rs);
            boolean hover = mouseX >= rx && mouseX < rx + w && mouseY >= ry && mouseY < ry + 15;
            Theme.pill(g, rx, ry, rx + w, ry + 15, on ? Theme.withAlpha(Theme.BRAND, 0.35f) : hover ? 0x24FFFFFF : 0x12FFFFFF);
            Theme.small(g, t, rx + 7, ry + 4, on ? -1 : 0xFFA3A3AB, 0.80f);
            rx += w + 4;
        }

        // The pill backgrounds are drawn here, before super renders the widgets, so the box text
        // appears on top of them.
        for (EditBox box : new EditBox[]{this.search, this.reason}) {
            if (box == null) { continue; }
            int bx = box.getX() - 5;
            int by = box.getY() - 4;
            Theme.pill(g, bx, by, bx + box.getWidth() + 10, by + 16, 0xA0000000);
            Theme.pillRing(g, bx, by, bx + box.getWidth() + 10, by + 16, box.isFocused() ? Theme.withAlpha(Theme.BRAND, 0.55f) : 0x1FFFFFFF);
        }

        if (this.send != null) {
            // The button is only usable while a player is selected and the reason is not blank.
            this.send.active = this.selected != null && this.reason != null && !this.reason.getValue().isBlank();
        }

        if (this.selected != null) {
            Component who = Theme.ui(Component.translatable("galtevik.report.who", this.selected));
            // Drawn 53 px above the bottom padding, just above the 15 px shortcut pills at 40.
            Theme.small(g, who, this.x0 + PAD, this.y0 + H - PAD - 53, Theme.BRAND_PALE, 0.75f);
        }

        // The widgets are rendered last so they sit above the custom panels.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Returns to whatever screen opened this one, which may be null.
        this.minecraft.gui.setScreen(this.parent);
    }
}
