/*
 * Shows an admin dialog for one player's LuckPerms groups: the left column lists current
 * memberships with remove buttons and track promote/demote rows, and the right column has duration
 * and world fields above a scrollable list of all groups that adds the clicked one. init builds
 * buttons and fields from LuckPermsData. tick rebuilds them whenever the group list or the user's
 * data changes. extractRenderState draws rows at the same positions init used, so buttons line up
 * with their labels. Changes go through LuckPermsData, and the reply shows via
 * GalteVikServer.lastResult.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.net.LuckPermsData;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * One player's ranks: current memberships with expiry, add on click, track promote/demote,
 * and a button to the full LuckPerms screen when permitted.
 */
public class RanksScreen extends Screen {

    /**
     * A group panel is ROW high; the membership list steps by ROW + 4, the right-hand list by ROW.
     */
    private static final int PAD = 10, ROW = 20;
    /**
     * Expiry is shown as day.month hour:minute in the client's time zone, without a year.
     */
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("dd.MM HH:mm").withZone(ZoneId.systemDefault());

    private final UUID target;
    private final String targetName;
    private final @Nullable Screen parent;
    /**
     * listY is the top of the right-hand list, shared by drawing and clicks; scroll is the index
     * of its first visible group.
     */
    private int x0, y0, x1, y1, mid, listY, scroll;
    private @Nullable EditBox duration, world;
    /**
     * Last compared pair of group list and user string; null until the first tick.
     */
    private @Nullable Object lastState;

    public RanksScreen(UUID target, String targetName, @Nullable Screen parent) {
        super(Component.translatable("galtevik.ranks.title", targetName));
        this.target = target;
        this.targetName = targetName;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Request data only on first open, not on every rebuild.
        if (lastState == null) {
            LuckPermsData.requestGroups();
            LuckPermsData.requestUser(target);
        }
        // At most 540 by 300, split into two equal columns at mid.
        int w = Math.min(width - 12, 540);
        int h = Math.min(height - 8, 300);
        x0 = (width - w) / 2;
        y0 = (height - h) / 2;
        x1 = x0 + w;
        y1 = y0 + h;
        mid = x0 + w / 2;

        if (GalteVikServer.adminPerms().luckperms()) {
            addRenderableWidget(new GalteVikButton(x1 - PAD - 110, y0 + 6, 110, 15,
                    Component.translatable("galtevik.lp.open"),
                    b -> minecraft.gui.setScreen(new LuckPermsScreen(this))));
        }

        var user = LuckPermsData.user(target);
        if (user != null) {
            int y = y0 + 40;
            // Rows start at y0+40 and step 24, matching extractRenderState; y advances for every
            // group so buttons stay aligned even where none is added.
            for (var ug : user.groups()) {
                var grp = LuckPermsData.find(ug.group());
                // Remove is offered only for groups marked manageable and only above y1-30, where
                // the drawn list also stops.
                if (grp != null && grp.manageable() && y < y1 - 30) {
                    addRenderableWidget(new GalteVikButton(mid - PAD - 58, y + 2, 58, 15,
                            Component.translatable("galtevik.ranks.remove"), GalteVikButton.Style.GHOST,
                            b -> LuckPermsData.userAction(target, "remove", ug.group(), "", "")));
                }
                y += 24;
            }
        }

        // Tracks, when configured: one-click promote / demote along the ladder.
        int ty = y1 - 30 - LuckPermsData.tracks().size() * 18;
        // The block is anchored to the bottom: with 3 tracks it starts at y1-84 and ends at y1-30.
        // The loop stops at the first row that would start above y0+40.
        for (var track : LuckPermsData.tracks()) {
            if (ty < y0 + 40) break;
            // The up arrow promotes and the down arrow demotes along the track; the pair ends at
            // mid-PAD, right of the path text.
            addRenderableWidget(new GalteVikButton(mid - PAD - 56, ty, 26, 15, Component.literal("\u2191"),
                    GalteVikButton.Style.PRIMARY,
                    b -> LuckPermsData.track(target, track.name(), "promote")));
            addRenderableWidget(new GalteVikButton(mid - PAD - 26, ty, 26, 15, Component.literal("\u2193"),
                    b -> LuckPermsData.track(target, track.name(), "demote")));
            ty += 18;
        }

        // The right column's width minus a 6-pixel gap, split between the two fields.
        int fw = (x1 - PAD - mid - PAD - 6) / 2;
        // Text is copied out before box() replaces the fields during a rebuild.
        var d = duration != null ? duration.getValue() : "";
        var wl = world != null ? world.getValue() : "";
        duration = box(mid + PAD, y0 + 40, fw, Component.translatable("galtevik.ranks.duration"));
        duration.setValue(d);
        world = box(mid + PAD + fw + 6, y0 + 40, fw, Component.translatable("galtevik.ranks.world"));
        world.setValue(wl);
        // The list starts 8 pixels below the 16-high field frames.
        listY = y0 + 64;
    }

    private EditBox box(int x, int y, int w, Component hint) {
        var box = new EditBox(font, x + 5, y + 4, w - 10, 10, hint);
        box.setBordered(false);
        box.setMaxLength(40);
        box.setTextColor(Theme.TEXT);
        box.setHint(Theme.ui(hint).withColor(Theme.TEXT_DIM));
        return addRenderableWidget(box);
    }

    /** Turns legacy '&' color codes into the section-sign form; null gives an empty string. */
    static String colors(@Nullable String legacy) {
        // Only & before a digit or one of a-f, k-o, r in either case is converted: "&cAdmin"
        // becomes "§cAdmin", while "&z" stays as it is.
        return legacy == null ? "" : legacy.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    static String expiry(long epochSecond) {
        // Zero or negative means permanent; otherwise the epoch second is formatted with DATE
        // inside the until text.
        return epochSecond <= 0 ? Component.translatable("galtevik.ranks.permanent").getString()
                : Component.translatable("galtevik.ranks.until", DATE.format(Instant.ofEpochSecond(epochSecond)))
                .getString();
    }

    @Override
    public void tick() {
        // There is no polling here; widgets rebuild when the group list or the user's string form
        // changes.
        var state = List.of(LuckPermsData.groups(), String.valueOf(LuckPermsData.user(target)));
        if (!state.equals(lastState)) {
            lastState = state;
            rebuildWidgets();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.background(this, g, a);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.dialog(g, x0, y0, x1, y1, "crown", Theme.bold(title), x0 + PAD, y0 + 9);

        var result = GalteVikServer.lastResult();
        if (result != null && Util.getMillis() - result.at() < 5000) {
            // The fit width is 120 pixels narrower than the inner width and scaled for 0.85 text.
            Theme.small(g, Theme.fit(result.message(), (int) ((x1 - x0 - 2 * PAD - 120) / 0.85f), 0.85f, false),
                    x0 + PAD, y1 - 14, result.ok() ? Theme.GREEN : Theme.RED, 0.85f);
        }

        // Without the ranks permission only a notice is drawn, plus whatever widgets init added.
        if (!GalteVikServer.adminPerms().ranks()) {
            Theme.centered(g, Theme.ui(Component.translatable("galtevik.ranks.no_perm")), (x0 + x1) / 2,
                    (y0 + y1) / 2, Theme.TEXT_MUTED);
            super.extractRenderState(g, mouseX, mouseY, a);
            return;
        }

        Theme.hairline(g, x0 + PAD, x1 - PAD, y0 + 24, 0x14FFFFFF);
        Theme.small(g, Theme.bold(Component.translatable("galtevik.ranks.current")), x0 + PAD, y0 + 30,
                Theme.TEXT_DIM, 0.75f);
        var user = LuckPermsData.user(target);
        if (user != null) {
            int y = y0 + 40;
            for (var ug : user.groups()) {
                if (y >= y1 - 30) break;
                var grp = LuckPermsData.find(ug.group());
                Theme.panel(g, x0 + PAD, y, mid - PAD, y + ROW, -15329768);
                // A known prefix is colour-converted and followed by a white reset before the
                // group name; otherwise only the name is shown.
                var label = grp != null && grp.prefix() != null ? colors(grp.prefix()) + " \u00A7f" + ug.group()
                        : ug.group();
                Theme.text(g, Theme.fit(label, mid - x0 - 2 * PAD - 70, 1, false), x0 + PAD + 6, y + 3, Theme.TEXT);
                // The sub-line joins expiry, context and a primary marker with middle dots; timed
                // memberships are drawn in yellow.
                var sub = expiry(ug.expiry())
                        + (ug.context().isEmpty() ? "" : " \u00B7 " + ug.context())
                        + (ug.group().equals(user.primary())
                        ? " \u00B7 " + Component.translatable("galtevik.ranks.primary").getString() : "");
                Theme.small(g, Theme.ui(sub), x0 + PAD + 6, y + 12, ug.expiry() > 0 ? Theme.YELLOW : Theme.TEXT_DIM,
                        0.72f);
                y += ROW + 4;
            }
            if (user.groups().isEmpty()) {
                // An empty membership list is shown as default.
                Theme.text(g, Theme.ui("default"), x0 + PAD, y0 + 44, Theme.TEXT_DIM);
            }
        } else {
            Theme.text(g, Theme.ui(Component.translatable("galtevik.ranks.loading")), x0 + PAD, y0 + 44, Theme.TEXT_DIM);
        }

        if (!LuckPermsData.tracks().isEmpty()) {
            // Recomputes init's bottom-anchored start so names line up with the arrow buttons; the
            // heading sits 10 pixels above.
            int ty = y1 - 30 - LuckPermsData.tracks().size() * 18;
            Theme.small(g, Theme.bold(Component.translatable("galtevik.ranks.tracks")), x0 + PAD, ty - 10, Theme.TEXT_DIM,
                    0.75f);
            for (var track : LuckPermsData.tracks()) {
                if (ty < y0 + 40) break;
                Theme.text(g, Theme.bold(track.name()), x0 + PAD, ty + 3, Theme.TEXT);
                var path = String.join(" \u2192 ", track.groups());
                int px = x0 + PAD + Theme.width(Theme.bold(track.name())) + 8;
                // The path is fitted to the space between the name and the arrow buttons, at 0.8
                // scale.
                Theme.small(g, Theme.fit(path, (int) ((mid - PAD - 62 - px) / 0.8f), 0.8f, false), px, ty + 4,
                        Theme.TEXT_DIM, 0.8f);
                ty += 18;
            }
        }

        Theme.small(g, Theme.bold(Component.translatable("galtevik.ranks.give")), mid + PAD, y0 + 30, Theme.TEXT_DIM,
                0.75f);
        for (var box : new EditBox[] {duration, world}) {
            if (box == null) continue;
            int bx = box.getX() - 5, by = box.getY() - 4;
            Theme.pill(g, bx, by, bx + box.getWidth() + 10, by + 16, -1610612736);
            Theme.pillRing(g, bx, by, bx + box.getWidth() + 10, by + 16,
                    box.isFocused() ? Theme.withAlpha(Theme.BRAND, 0.55f) : 536870911);
        }

        var groups = LuckPermsData.groups();
        // For a 300-high window listY is y0+64 and the limit y0+280, giving 216 / 20 = 10 visible
        // rows.
        int maxRows = (y1 - 20 - listY) / ROW;
        // Clamped on every frame because mouseScrolled changes scroll without bounds; the outer
        // max keeps it at 0 when all groups fit. With 14 groups and 10 rows it ranges from 0 to 4.
        scroll = Math.max(0, Math.min(scroll, groups.size() - maxRows));
        int y = listY;
        for (int i = scroll; i < groups.size() && i < scroll + maxRows; i++, y += ROW) {
            var grp = groups.get(i);
            // Only manageable groups highlight, and the hover band leaves out the 2-pixel gap.
            boolean hover = grp.manageable() && mouseX >= mid + PAD && mouseX < x1 - PAD && mouseY >= y
                    && mouseY < y + ROW - 2;
            Theme.panel(g, mid + PAD, y, x1 - PAD, y + ROW - 2,
                    hover ? Theme.tint(0x55E8303A) : -15329768);
            var label = (grp.prefix() != null ? colors(grp.prefix()) + " " : "") + "\u00A7f" + grp.name();
            Theme.text(g, Theme.fit(label, x1 - mid - 2 * PAD - 70, 1, false), mid + PAD + 6, y + 5,
                    grp.manageable() ? Theme.TEXT : Theme.TEXT_DIM);
            // Manageable groups show their weight, or the give hint while hovered; others show the
            // locked text with their weight.
            var right = grp.manageable()
                    ? (hover ? Component.translatable("galtevik.ranks.give_short").getString()
                    : "w " + grp.weight())
                    : Component.translatable("galtevik.ranks.locked", grp.weight()).getString();
            var r = Theme.ui(right);
            Theme.small(g, r, x1 - PAD - 6 - (int) (Theme.width(r) * 0.8f), y + 6,
                    hover ? Theme.BRAND_PALE : Theme.TEXT_DIM, 0.8f);
        }

        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The hit area covers exactly the maxRows slots drawn, using the same formula as
        // extractRenderState.
        if (event.x() >= mid + PAD && event.x() < x1 - PAD && event.y() >= listY
                && event.y() < listY + (y1 - 20 - listY) / ROW * ROW) {
            // Uses scroll as clamped by the last frame; a click in the gap under a panel still
            // picks that row.
            int index = scroll + (int) ((event.y() - listY) / ROW);
            var groups = LuckPermsData.groups();
            if (index >= 0 && index < groups.size() && groups.get(index).manageable()) {
                // Adds the group with the trimmed duration and world text, or empty strings when a
                // field is missing.
                LuckPermsData.userAction(target, "add", groups.get(index).name(),
                        duration != null ? duration.getValue().trim() : "",
                        world != null ? world.getValue().trim() : "");
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Any scroll over the right half of the screen moves the group list, even outside the
        // window.
        if (x >= mid) {
            // Moves one row per notch whatever the wheel magnitude; scrolling up lowers the index.
            scroll -= (int) Math.signum(scrollY);
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
