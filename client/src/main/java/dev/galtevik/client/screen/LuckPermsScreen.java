/*
 * Shows the permission groups held by LuckPermsData and edits the selected group by sending
 * groupAction requests, then redraws from whatever data comes back. init lays out the window
 * geometry and builds every widget from the current data. tick compares a snapshot of the group
 * list and selected detail with the last one and calls rebuildWidgets, which re-runs init, when
 * they differ. extractRenderState paints the list, captions, permission table and member grid.
 * mouseClicked hit-tests the group rows and the permission remove column using the same geometry
 * the renderer uses. Typed text survives rebuilds because each new EditBox copies the value of the
 * box it replaces.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.net.LuckPermsData;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikTabs;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * The LuckPerms tab of the GalteVik window: a scrollable group list on the left
 * and the selected group's weight / prefix / suffix / parents / permissions on
 * the right, all editable live. The group list is requested from the server
 * when the screen is first initialised.
 */
public class LuckPermsScreen extends Screen {
    /**
     * Padding between the window edge, the list rail and the detail pane.
     */
    private static final int PAD = 10;
    /**
     * Vertical pitch of a group row; the highlight covers ROW - 2 pixels, and clicks are mapped to
     * rows by dividing by ROW.
     */
    private static final int ROW = 18;
    /**
     * Vertical pitch of a permission row and of a member-grid row.
     */
    private static final int PERM_ROW = 13;

    private final @Nullable Screen parent;
    /**
     * Layout fields are computed in init and read by the renderer and the mouse handlers, so
     * neither can run meaningfully before init.
     */
    private int x0;
    private int y0;
    private int x1;
    private int y1;
    private int listW;
    private int detailX;
    private int listY;
    private int permY;
    private int permBottom;
    /**
     * Index of the first visible group; it is clamped only while rendering, so mouseScrolled can
     * briefly push it out of range.
     */
    private int groupScroll;
    /**
     * Index of the first visible filtered permission, moved in steps of 3 by the wheel and clamped
     * while rendering.
     */
    private int permScroll;
    /**
     * Name of the group in the detail pane; null means no group is picked and only the create row
     * is built.
     */
    private @Nullable String selected;
    /**
     * Value sent with the next perm_add, flipped by the true/false button.
     */
    private boolean newValue = true;
    private boolean showMembers;
    /**
     * Time in milliseconds of the first delete click; 0 means the delete button is idle.
     */
    private long deleteArmedAt;
    /**
     * These boxes are recreated on every init; the previous instance is read for its text before
     * being replaced.
     */
    private @Nullable EditBox create;
    private @Nullable EditBox weight;
    private @Nullable EditBox prefix;
    private @Nullable EditBox suffix;
    private @Nullable EditBox parentBox;
    private @Nullable EditBox search;
    private @Nullable EditBox node;
    private @Nullable EditBox permDuration;
    /**
     * Last data snapshot seen by tick; it stays null until the first tick, so init asks for the
     * group list only before that.
     */
    private @Nullable Object lastState;
    /**
     * Empty rectangle until init measures the real window.
     */
    private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);

    public LuckPermsScreen(@Nullable Screen parent) {
        super(Component.translatable("galtevik.lp.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Later inits, such as those from rebuilds or resizes, skip the request once tick has
        // stored a snapshot.
        if (lastState == null) LuckPermsData.requestGroups();
        win = GalteVikWindow.rect(width, height);
        x0 = win.x0();
        x1 = win.x1();
        // The content top sits two pixels above the window's top edge.
        y0 = win.top() - 2;
        y1 = win.y1();
        int w = x1 - x0;
        // The list takes 26% of the width, capped at 150: a 500-pixel window gives 130, and a
        // 700-pixel window gives 182, which is capped to 150.
        listW = Math.min(150, w * 26 / 100);
        detailX = x0 + PAD + listW + PAD;
        listY = y0 + 32; // below the group-count header row

        // Keeps a half-typed group name across rebuilds.
        String oldCreate = value(create);
        create = box(x0 + PAD, y1 - PAD - 16, listW - 40, Component.translatable("galtevik.lp.new_group"), 36);
        create.setValue(oldCreate);
        addRenderableWidget(new GalteVikButton(x0 + PAD + listW - 36, y1 - PAD - 16, 36, 16, Component.literal("+"),
            GalteVikButton.Style.PRIMARY, b -> {
                // The name is trimmed and lower-cased, so " Admin " is sent as "admin". It becomes
                // selected at once, and the pane shows the loading text until the server sends
                // that group's detail.
                String name = value(create).trim().toLowerCase(Locale.ROOT);
                if (!name.isEmpty()) {
                    LuckPermsData.groupAction(name, "create", "", null, "", "", 0);
                    selected = name;
                    create.setValue("");
                }
            }));

        // Without detail for the selected group, the method stops here and the screen holds only
        // the create row.
        LuckPermsData.GroupDetail d = selected != null ? LuckPermsData.group(selected) : null;
        if (selected == null || d == null) return;

        int dw = x1 - PAD - detailX;
        // Example: a 300-pixel detail pane gives three columns of 97 pixels with 4-pixel gaps.
        int y = y0 + 44;
        int third = (dw - 8) / 3;
        // A weight that is not a number is sent as 0.
        weight = labeled(detailX, y, third, String.valueOf(d.weight()), weight, "galtevik.lp.weight", b ->
            LuckPermsData.groupAction(selected, "set_weight", "", null, "", "", parseInt(value(weight))));
        prefix = labeled(detailX + third + 4, y, third, d.prefix(), prefix, "galtevik.lp.prefix", b ->
            LuckPermsData.groupAction(selected, "set_prefix", "", null, "", value(prefix), 0));
        suffix = labeled(detailX + (third + 4) * 2, y, third, d.suffix(), suffix, "galtevik.lp.suffix", b ->
            LuckPermsData.groupAction(selected, "set_suffix", "", null, "", value(suffix), 0));

        // Parents: one click-to-remove chip per parent, measured with Theme.ui
        // so the chip fits its × label.
        y += 34;
        // Chips start after the width of the parents caption plus 8 pixels, matching where the
        // renderer draws that caption.
        int cx = detailX + Theme.width(Theme.bold(Component.translatable("galtevik.lp.parents"))) + 8;
        for (String p : d.parents()) {
            Component label = Theme.ui(p + "  \u00D7");
            int cw = Theme.width(label) + 10;
            // No chip may cross into the 120 pixels reserved for the add-parent box, so any
            // further parents get no chip.
            if (cx + cw > x1 - PAD - 120) break;
            addRenderableWidget(new GalteVikButton(cx, y - 3, cw, 14, label, GalteVikButton.Style.GHOST,
                b -> LuckPermsData.groupAction(selected, "parent_remove", p, null, "", "", 0)));
            cx += cw + 4;
        }
        String oldParent = value(parentBox);
        // The box spans from 116 to 24 pixels left of the inner edge, which leaves room for the
        // 20-pixel add button.
        parentBox = box(x1 - PAD - 116, y - 4, 92, Component.translatable("galtevik.lp.add_parent"), 36);
        parentBox.setValue(oldParent);
        addRenderableWidget(new GalteVikButton(x1 - PAD - 20, y - 4, 20, 16, Component.literal("+"), b -> {
            // Blank input sends nothing; otherwise the name is trimmed and, unlike group creation,
            // is not lower-cased.
            if (!value(parentBox).isBlank())
                LuckPermsData.groupAction(selected, "parent_add", value(parentBox).trim(), null, "", "", 0);
        }));

        // Permissions card — the filter box and the add-row chrome is painted with
        // the rest of the background in extractRenderState.
        y += 20;
        String oldSearch = value(search);
        search = box(detailX, y, dw, Component.translatable("galtevik.lp.search"), 80);
        search.setValue(oldSearch);
        // Permission and member rows run from permY down to permBottom, and the click handler uses
        // the same bounds.
        permY = y + 20;
        permBottom = y1 - PAD - 22; // leave room for the add row
        int fy = y1 - PAD - 16;
        String oldNode = value(node);
        String oldDur = value(permDuration);
        // Width is dw - 190 so the node box ends 6 pixels before the toggle (48), the duration box
        // (70) and the add button (58) with their gaps.
        node = box(detailX, fy, dw - 190, Component.translatable("galtevik.lp.node"), 120);
        node.setValue(oldNode);
        addRenderableWidget(new GalteVikButton(x1 - PAD - 184, fy, 48, 16,
            Component.literal(newValue ? "true" : "false"),
            newValue ? GalteVikButton.Style.SECONDARY : GalteVikButton.Style.GHOST, b -> {
                // The rebuild is needed to refresh the button's label and style, and the typed
                // node and duration carry over.
                newValue = !newValue;
                rebuildWidgets();
            }));
        permDuration = box(x1 - PAD - 132, fy, 70, Component.translatable("galtevik.lp.duration"), 16);
        permDuration.setValue(oldDur);
        addRenderableWidget(new GalteVikButton(x1 - PAD - 58, fy, 58, 16, Component.translatable("galtevik.lp.add"),
            GalteVikButton.Style.PRIMARY, b -> {
                if (value(node).isBlank()) return;
                // The trimmed duration is sent, or an empty string if none was typed; only the
                // node box is cleared, so the same duration can be reused.
                LuckPermsData.groupAction(selected, "perm_add", value(node).trim(), newValue, value(permDuration).trim(), "", 0);
                node.setValue("");
            }));

        // Members toggle beside the group header (permissions / members swap).
        addRenderableWidget(new GalteVikButton(x1 - PAD - 96 - 4 - 92, y0 + 6, 92, 15,
            Component.translatable(showMembers ? "galtevik.lp.show_permissions" : "galtevik.lp.show_members", d.members()),
            showMembers ? GalteVikButton.Style.PRIMARY : GalteVikButton.Style.SECONDARY,
            b -> { showMembers = !showMembers; rebuildWidgets(); }));
        // Delete (with two-click confirmation) in the header.
        if (!d.name().equals("default")) {
            // Decided when the widget is built, so the label turns back to idle only when tick
            // rebuilds after the 3 seconds run out.
            boolean armed = Util.getMillis() - deleteArmedAt < 3000;
            addRenderableWidget(new GalteVikButton(x1 - PAD - 96, y0 + 6, 96, 15,
                Component.translatable(armed ? "galtevik.lp.delete_confirm" : "galtevik.lp.delete"),
                armed ? GalteVikButton.Style.PRIMARY : GalteVikButton.Style.GHOST,
                b -> {
                    // The time is checked again at click time. If a first click at 10000 ms arms
                    // the button, a click at 11500 ms deletes, but a click at 13500 ms only
                    // re-arms it.
                    if (Util.getMillis() - deleteArmedAt < 3000) {
                        LuckPermsData.groupAction(selected, "delete", "", null, "", "", 0);
                        selected = null;
                        deleteArmedAt = 0;
                    } else {
                        deleteArmedAt = Util.getMillis();
                    }
                    // Rebuilds so the label and style show the new armed or idle state.
                    rebuildWidgets();
                }));
        }
    }

    private static String value(@Nullable EditBox box) {
        // A box that does not exist yet reads as empty, so the first init starts every field
        // blank.
        return box != null ? box.getValue() : "";
    }

    /**
     * "  42 " gives 42; text such as "abc", or digits too large for an int, throws
     * NumberFormatException and gives 0.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A field with an inline save button; an open edit is never clobbered by a refresh. */
    private EditBox labeled(int x, int y, int w, String serverValue, @Nullable EditBox old, String label,
                            Consumer<GalteVikButton> save) {
        // The field sits 10 pixels below y to leave room for the caption, and it is 42 pixels
        // narrower to fit the 38-pixel save button and a 4-pixel gap.
        EditBox box = box(x, y + 10, w - 42, Component.translatable(label), 64);
        // A refresh keeps the user's text only in the box that has focus; unfocused fields take
        // the server's current value.
        box.setValue(old != null && old.isFocused() ? old.getValue() : serverValue);
        addRenderableWidget(new GalteVikButton(x + w - 38, y + 10, 38, 16, Component.translatable("galtevik.lp.save"), save));
        return box;
    }

    private EditBox box(int x, int y, int w, Component hint, int max) {
        // The box is inset 5 pixels horizontally and 4 vertically; the renderer reverses these
        // offsets to paint a 16-pixel chip around it.
        EditBox box = new EditBox(font, x + 5, y + 4, w - 10, 10, hint); // inset inside the drawn chip
        box.setBordered(false); // the theme paints the field's chip
        box.setMaxLength(max);
        box.setTextColor(0xFFF4F4F8);
        box.setHint(Theme.ui(hint).withColor(0xFF74747C));
        return addRenderableWidget(box);
    }

    private List<LuckPermsData.Permission> filteredPermissions(LuckPermsData.GroupDetail d) {
        // Filtering is a case-insensitive substring match; an empty query returns the detail's own
        // list rather than a filtered list.
        String q = value(search).trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return d.permissions();
        List<LuckPermsData.Permission> out = new ArrayList<>();
        for (LuckPermsData.Permission p : d.permissions()) {
            if (p.node().toLowerCase(Locale.ROOT).contains(q)) out.add(p);
        }
        return out;
    }

    /** Swaps the permissions card for the member list and back. */
    public void toggleMembers() {
        // Same effect as the in-screen members button.
        showMembers = !showMembers;
        rebuildWidgets();
    }

    /**
     * Selecting a group resets the permission scroll and requests its detail; unlike a click in
     * the list, it leaves deleteArmedAt as it is.
     */
    public void select(String name) {
        selected = name;
        permScroll = 0;
        LuckPermsData.requestGroup(name);
        rebuildWidgets();
    }

    @Override
    public void tick() {
        // The detail is compared through its string form, so only changes that show in that string
        // trigger a rebuild; a missing detail becomes "null".
        Object state = List.of(LuckPermsData.groups(),
            String.valueOf(selected != null ? LuckPermsData.group(selected) : null));
        if (!state.equals(lastState)) {
            lastState = state;
            // The rebuild re-runs init, which refills the unfocused fields and the chips from the
            // fresh data.
            rebuildWidgets();
        }
        // The two-click delete confirmation goes back to idle after 3s on its own.
        if (deleteArmedAt != 0 && Util.getMillis() - deleteArmedAt > 3000) {
            deleteArmedAt = 0;
            rebuildWidgets();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Shared tabbed window frame; returns where its title bar content ends.
        int barEnd = GalteVikWindow.frame(g, win, GalteVikTabs.Tab.RANKS, mouseX, mouseY);

        // Server result banner in green/red, shrunk to sit between the title and the X.
        var result = GalteVikServer.lastResult();
        // Server results are shown for 5 seconds after their timestamp.
        if (result != null && Util.getMillis() - result.at() < 5000) {
            // The text is drawn at 0.8 scale, so the free pixel width is divided by 0.8: 200 free
            // pixels allow 250 unscaled pixels of text.
            Component msg = Theme.fit(result.message(),
                (int) ((x1 - PAD - 2 - barEnd - 8) / 0.8f), 0.8f, false);
            // Right-aligned: the scaled text width is subtracted from the right edge.
            Theme.small(g, msg, x1 - PAD - 2 - (int) (Theme.width(msg) * 0.8f), win.y0() + 12,
                result.ok() ? 0xFF4ADE80 : 0xFFF87171, 0.8f);
        }

        // Without LuckPerms admin rights, only the message is drawn and the method returns before
        // super, so no widgets are painted.
        if (!GalteVikServer.adminPerms().luckperms()) {
            Theme.centered(g, Theme.ui(Component.translatable("galtevik.lp.no_perm")),
                (x0 + x1) / 2, (y0 + y1) / 2, 0xFFA3A3AB);
            return;
        }

        // Text fields get their chip first so the borderless EditBox text lands on top.
        for (EditBox box : new EditBox[] { create, weight, prefix, suffix, parentBox, search, node, permDuration }) {
            // The children check skips boxes left over from an earlier build that the last init
            // did not add, such as the weight field after deselecting.
            if (box != null && children().contains(box)) {
                // Reverses the inset in box() to recover the chip's outer rectangle.
                int bx = box.getX() - 5, by = box.getY() - 4;
                Theme.pill(g, bx, by, bx + box.getWidth() + 10, by + 16, 0xA0000000);
                Theme.pillRing(g, bx, by, bx + box.getWidth() + 10, by + 16, box.isFocused()
                    ? Theme.withAlpha(Theme.BRAND, 0.55f) : 0x1FFFFFFF);
            }
        }

        // Group list — rendered as a flat rail, not buttons.
        List<LuckPermsData.Group> groups = LuckPermsData.groups();
        Theme.small(g, Theme.bold(Component.translatable("galtevik.lp.groups", groups.size()).getString().toUpperCase(Locale.ROOT)),
            x0 + PAD, listY - 10, 0xFF74747C, 0.62f);
        g.fill(x0 + PAD + listW + 5, win.top() + 1, x0 + PAD + listW + 5 + 1, y1 - 1, 0x12FFFFFF); // pane divider
        // Only whole rows fit: 200 pixels of space give 11 rows of 18. The click handler uses the
        // same formula.
        int maxRows = (y1 - PAD - 22 - listY) / ROW;
        // Clamps the scroll to the last full page; with fewer groups than rows, the negative bound
        // becomes 0.
        groupScroll = Math.max(0, Math.min(groupScroll, groups.size() - maxRows));
        int y = listY;
        for (int i = groupScroll; i < groups.size() && i < groupScroll + maxRows; i++) {
            LuckPermsData.Group grp = groups.get(i);
            boolean sel = grp.name().equals(selected);
            boolean hover = mouseX >= x0 + PAD && mouseX < x0 + PAD + listW && mouseY >= y && mouseY < y + ROW - 2;
            if (sel || hover) Theme.panel(g, x0 + PAD, y, x0 + PAD + listW, y + ROW - 2,
                sel ? Theme.withAlpha(Theme.BRAND, 0.22f) : 0x12FFFFFF);
            // Colour swatch taken from the group prefix's first colour code.
            Theme.pill(g, x0 + PAD + 6, y + 5, x0 + PAD + 12, y + 11, dot(grp.prefix()));
            // The name is trimmed to listW - 46 so it cannot overlap the right-aligned weight.
            Theme.text(g, Theme.fit(Theme.bold(grp.name()).getString(), listW - 46, 1.0f, true),
                x0 + PAD + 17, y + 4, sel ? 0xFFFFFFFF : 0xFFF4F4F8);
            Component wt = Theme.ui(String.valueOf(grp.weight()));
            Theme.small(g, wt, x0 + PAD + listW - 5 - (int) (Theme.width(wt) * 0.8f), y + 5, 0xFF74747C, 0.8f);
            y += ROW;
        }

        // Detail pane.
        LuckPermsData.GroupDetail d = selected != null ? LuckPermsData.group(selected) : null;
        // A null detail means either nothing is picked or the requested detail has not arrived
        // yet.
        if (d == null) {
            Theme.centered(g, Theme.ui(Component.translatable(selected == null ? "galtevik.lp.pick"
                    : "galtevik.ranks.loading")), (detailX + x1) / 2, (y0 + y1) / 2, 0xFF74747C);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
            return;
        }

        // Header pills: swatch + bold name, then a full prefix + name + suffix preview.
        int ty = y0 + 26;
        Theme.pill(g, detailX, ty + 1, detailX + 7, ty + 8, dot(d.prefix()));
        Component nm = Theme.bold(d.name());
        Theme.text(g, nm, detailX + 11, ty, 0xFFF4F4F8);
        // §f switches to white before the player's name, so the name shows in white after the
        // prefix's colours.
        String preview = (d.prefix() != null && !d.prefix().isBlank() ? RanksScreen.colors(d.prefix()) + " " : "")
            + "§f" + minecraft.getUser().getName()
            + (d.suffix() != null && !d.suffix().isBlank() ? " " + RanksScreen.colors(d.suffix()) : "");
        Component pv = Component.literal(preview);
        int px0 = detailX + 11 + Theme.width(nm) + 8;
        // The width is measured with the plain font because the preview is an unstyled literal,
        // not Theme text.
        int pw = font.width(pv) + 12;
        Theme.pill(g, px0, ty - 3, px0 + pw, ty + 11, 0xA0000000);
        g.text(font, pv, px0 + 6, ty, 0xFFFFFFFF, false);
        Component members = Theme.ui(Component.translatable("galtevik.lp.members", d.members(), d.permissionCount()));
        // Right-aligned 100 pixels in from the edge, which leaves the delete button's space clear.
        Theme.small(g, members, x1 - PAD - 100 - (int) (Theme.width(members) * 0.8f), ty + 1, 0xFF74747C, 0.8f);

        // Field captions above the weight / prefix / suffix row.
        int ly = y0 + 44;
        // Same split as init's (dw - 8) / 3, because dw is x1 - PAD - detailX.
        int third = (x1 - PAD - detailX - 8) / 3;
        String[] labels = { "galtevik.lp.weight", "galtevik.lp.prefix", "galtevik.lp.suffix" };
        // Captions sit at ly, and init places the boxes 10 pixels lower.
        for (int i = 0; i < 3; i++)
            Theme.small(g, Theme.bold(Component.translatable(labels[i])),
                detailX + i * (third + 4), ly, 0xFF74747C, 0.75f);
        // The parent chips render themselves; only the label and the empty state are drawn here.
        Theme.small(g, Theme.bold(Component.translatable("galtevik.lp.parents")),
            detailX, ly + 34 - 1, 0xFF74747C, 0.8f);
        if (d.parents().isEmpty()) {
            // Same x as init's first chip, so the empty-state text takes the place where chips
            // would be.
            int px = detailX + Theme.width(Theme.bold(Component.translatable("galtevik.lp.parents"))) + 8;
            Theme.small(g, Theme.ui(Component.translatable("galtevik.lp.no_parents")),
                px, ly + 34 - 1, 0xFF74747C, 0.8f);
        }

        // Members view replaces the permissions card when toggled.
        if (showMembers) {
            int mx = detailX;
            int my = permY;
            // Three columns. With a 300-pixel pane, colW is 100; after the third name mx reaches
            // the pane width plus 0, and 300 + 100 exceeds 302, so the grid wraps.
            int colW = (x1 - PAD - detailX) / 3;
            // Names stop once another row would pass permBottom; the member view has no scrolling.
            for (int i = 0; i < d.memberNames().size() && my + PERM_ROW <= permBottom; i++) {
                Theme.small(g, Theme.ui(d.memberNames().get(i)), mx + 3, my + 2, 0xFFF4F4F8, 0.85f);
                mx += colW;
                if (mx + colW > x1 - PAD + 2) {
                    mx = detailX;
                    my += PERM_ROW;
                }
            }
            if (d.memberNames().isEmpty())
                Theme.small(g, Theme.ui(Component.translatable("galtevik.lp.no_members")),
                    detailX + 3, permY + 2, 0xFF74747C, 0.85f);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
            return;
        }

        // Permission list — a borderless table with a value chip per row.
        List<LuckPermsData.Permission> perms = filteredPermissions(d);
        // At least one row is kept even if the space is smaller than PERM_ROW.
        int rows = Math.max(1, (permBottom - permY) / PERM_ROW);
        // Same clamp as the group list, applied to the filtered list.
        permScroll = Math.max(0, Math.min(permScroll, perms.size() - rows));
        int py = permY;
        for (int i = permScroll; i < perms.size() && i < permScroll + rows; i++) {
            LuckPermsData.Permission p = perms.get(i);
            boolean hover = mouseX >= detailX && mouseX < x1 - PAD && mouseY >= py && mouseY < py + PERM_ROW;
            Theme.panel(g, detailX, py - 1, x1 - PAD, py + PERM_ROW - 2, hover ? 0x18FFFFFF : 0x09FFFFFF);
            Theme.small(g, Theme.ui(p.node()), detailX + 4, py + 2, p.value() ? 0xFFF4F4F8 : 0xFFFCA5A5, 0.85f);
            // Value chip: expiry in amber, true in green, false in red.
            String tag = p.expiry() > 0 ? RanksScreen.expiry(p.expiry()) : (p.value() ? "true" : "false");
            // Adds the row's context after a middle dot.
            if (!p.context().isEmpty()) tag += " · " + p.context();
            int tagColor = p.expiry() > 0 ? 0xFFFACC15 : p.value() ? 0xFF4ADE80 : 0xFFF87171;
            Component m = Theme.bold(tag);
            // The last 16 pixels are the remove column that mouseClicked hit-tests.
            int rx = x1 - PAD - 16; // leave room for the remove ×
            // Chip width is the tag width at 0.65 scale plus 10 pixels of padding.
            int tw = (int) (Theme.width(m) * 0.65f) + 10;
            Theme.pill(g, rx - 6 - tw, py, rx - 6, py + PERM_ROW - 3, Theme.withAlpha(tagColor, 0.18f));
            Theme.small(g, m, rx - 6 - tw + 5, py + 3, tagColor, 0.65f);
            Theme.small(g, Theme.bold("\u00D7"), rx + 3, py + 1, hover ? 0xFFF87171 : 0xFF74747C, 1.0f);
            py += PERM_ROW;
        }
        if (perms.isEmpty())
            Theme.small(g, Theme.ui(Component.translatable("galtevik.lp.no_permissions")),
                detailX + 3, permY + 2, 0xFF74747C, 0.85f);

        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** The colour of the first &- or §-colour code in a prefix, or a faint grey if it has none. */
    private static int dot(@Nullable String prefix) {
        if (prefix != null) {
            // The loop stops one character early so a trailing & or § has a code to read. Format
            // codes such as &l carry no colour and the scan continues, so "&lBold&cRed" yields
            // red.
            for (int i = 0; i + 1 < prefix.length(); i++) {
                char c = prefix.charAt(i);
                if (c == '&' || c == '§') {
                    ChatFormatting f = ChatFormatting.getByCode(prefix.charAt(i + 1));
                    TextColor color = f != null ? Style.EMPTY.applyFormat(f).getColor() : null;
                    // The colour value is RGB, so full alpha is OR-ed in.
                    if (color != null) return 0xFF000000 | color.getValue();
                }
            }
        }
        return 0xFF74747C;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Delegates to the shared window background.
        GalteVikWindow.background(this, g, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Tab bar stays live while this screen is open.
        if (GalteVikTabs.click(event.x(), event.y(), GalteVikTabs.Tab.RANKS)) return true;
        double mx = event.x();
        double my = event.y();
        // The hit area covers only whole rows, matching the number of rows the renderer draws.
        if (mx >= x0 + PAD && mx < x0 + PAD + listW && my >= listY
                && my < listY + (y1 - PAD - 22 - listY) / ROW * ROW) {
            // Example: listY 40, click at y 77 with groupScroll 2 gives row 2 and index 4.
            int index = groupScroll + (int) ((my - listY) / ROW);
            List<LuckPermsData.Group> groups = LuckPermsData.groups();
            if (index >= 0 && index < groups.size()) {
                selected = groups.get(index).name();
                permScroll = 0;
                // Switching groups disarms a pending delete.
                deleteArmedAt = 0;
                LuckPermsData.requestGroup(selected);
                rebuildWidgets();
                return true;
            }
        }
        // Clicking the × on a permission removes it.
        LuckPermsData.GroupDetail d = selected != null ? LuckPermsData.group(selected) : null;
        // The remove column is active only while the permission table is shown.
        if (d != null && !showMembers && mx >= x1 - PAD - 16 && mx < x1 - PAD && my >= permY && my < permBottom) {
            int index = permScroll + (int) ((my - permY) / PERM_ROW);
            List<LuckPermsData.Permission> perms = filteredPermissions(d);
            // Uses the same filtered list as the renderer so the index matches the row shown. Rows
            // past the visible page, which are not drawn, cannot be hit.
            if (index >= 0 && index < perms.size() && index < permScroll + Math.max(1, (permBottom - permY) / PERM_ROW)) {
                LuckPermsData.groupAction(selected, "perm_remove", perms.get(index).node(), null, "", "", 0);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Left of the detail pane, the wheel moves the group list one row per notch; elsewhere it
        // moves the permission list three rows. Scrolling up lowers the offset, and clamping
        // happens at the next render.
        if (x < detailX) groupScroll -= (int) Math.signum(scrollY);
        else permScroll -= (int) Math.signum(scrollY) * 3;
        // Every scroll is consumed, including ones over widgets.
        return true;
    }

    @Override
    public void onClose() {
        // Return to the previous screen.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false stops the screen from pausing the game in singleplayer.
        return false;
    }
}
