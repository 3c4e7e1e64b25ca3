/*
 * Shows an admin dialog for one player: a status table and, depending on the admin permissions
 * from GalteVikServer, quick-action buttons, a nickname field, money controls, jail controls and a
 * clickable home list. init lays out widgets from the current ToolsData snapshot. tick polls
 * ToolsData and calls rebuildWidgets whenever that snapshot's string form changes.
 * extractRenderState draws headings, rows and field frames at coordinates that must stay in step
 * with the ones init chose. Every button and home click goes back through ToolsData.action with
 * the target UUID.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.net.ToolsData;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/** Per-player tools: status overview, quick actions, economy, jails and homes from the plugin's data. */
public class PlayerToolsScreen extends Screen {

    /**
     * PAD is the window inset, ROW the height of one status line, and HOME_ROW the pitch of a home
     * entry including its 2-pixel gap.
     */
    private static final int PAD = 10, ROW = 11, HOME_ROW = 16;

    private final UUID target;
    private final @Nullable Screen parent;
    /**
     * Bounds and the column split are recomputed on each init. homesY is shared by drawing and
     * click hit-testing, and refresh counts ticks for polling.
     */
    private int x0, y0, x1, y1, mid, homesY, refresh;
    private @Nullable EditBox nick, amount, jailTime;
    /**
     * String form of the last seen ToolsData.info; it is null only before the first tick, which is
     * how init tells a first open from a rebuild.
     */
    private @Nullable Object lastState;

    public PlayerToolsScreen(UUID target, String name, @Nullable Screen parent) {
        super(Component.translatable("galtevik.tools.title", ToolsData.plugin(), name));
        this.target = target;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Only the first open sends a request; later init calls come from rebuildWidgets, and tick
        // handles periodic polling.
        if (lastState == null) ToolsData.request(target);
        int w = Math.min(width - 12, 560);
        int h = Math.min(height - 8, 320);
        x0 = (width - w) / 2;
        y0 = (height - h) / 2;
        x1 = x0 + w;
        y1 = y0 + h;
        // The left column takes 46 percent of the width: for w = 560 that is 257, leaving lw = 237
        // for left-column widgets.
        mid = x0 + w * 46 / 100;

        var perms = GalteVikServer.adminPerms();
        var info = ToolsData.info(target);
        int lw = mid - x0 - PAD * 2;
        // Starts below the status table drawn in extractRenderState: seven rows from y0+40 end at
        // y0+117, and 6 spacing plus the section heading give y0+137.
        int y = y0 + 34 + 77 + 26;

        if (perms.extras()) {
            // Four buttons share lw with three 4-pixel gaps; for lw = 237 each is (237 - 12) / 4 =
            // 56 wide.
            int bw = (lw - 4 * 3) / 4;
            String[][] actions =
                    {{"heal", "galtevik.tools.heal"}, {"feed", "galtevik.tools.feed"}, {"fly", "galtevik.tools.toggle_fly"},
                            {"god", "galtevik.tools.toggle_god"}};
            for (int i = 0; i < actions.length; i++) {
                var action = actions[i][0];
                // Only fly and god are toggles, so only they can show as PRIMARY while active;
                // heal and feed stay SECONDARY.
                boolean on = info != null
                        && ((action.equals("fly") && info.fly()) || (action.equals("god") && info.god()));
                addRenderableWidget(new GalteVikButton(x0 + PAD + i * (bw + 4), y, bw, 16,
                        Component.translatable(actions[i][1]),
                        on ? GalteVikButton.Style.PRIMARY : GalteVikButton.Style.SECONDARY,
                        b -> ToolsData.action(target, action, "", "")));
            }
            y += 22;
            // rebuildWidgets discards the old EditBox, so the typed text is copied into the new
            // one.
            var old = nick != null ? nick.getValue() : "";
            nick = box(x0 + PAD, y, lw - 80 - 4, Component.translatable("galtevik.tools.nick_hint"), 32);
            nick.setValue(old);
            addRenderableWidget(new GalteVikButton(mid - PAD - 80, y, 80, 16,
                    Component.translatable("galtevik.tools.set_nick"),
                    b -> ToolsData.action(target, "nick", nick.getValue().trim(), "")));
            // Moves to the money section; extractRenderState reaches the same y0+189 for the money
            // heading through its ROW * 6 step.
            y += 30;
        }
        if (perms.economy()) {
            var old = amount != null ? amount.getValue() : "";
            // The amount box ends 4 pixels before the first of three 48-wide buttons.
            amount = box(x0 + PAD, y + ROW - 1, lw - 48 * 3 - 4 * 3, Component.translatable("galtevik.tools.amount"), 16);
            amount.setValue(old);
            String[][] ops =
                    {{"money_give", "galtevik.tools.give"}, {"money_take", "galtevik.tools.take"}, {"money_set", "galtevik.tools.set"}};
            for (int i = 0; i < ops.length; i++) {
                var op = ops[i][0];
                // For i = 0, 1, 2 the buttons start at mid-PAD-152, -100 and -48, so the last ends
                // flush at mid-PAD.
                addRenderableWidget(new GalteVikButton(mid - PAD - (3 - i) * 52 + 4, y + ROW - 1, 48, 16,
                        Component.translatable(ops[i][1]),
                        b -> ToolsData.action(target, op, amount.getValue().trim(), "")));
            }
        }

        int rx = mid + PAD;
        int rw = x1 - PAD - rx;
        y = y0 + 34;
        // Unlike the left sections this needs info for the unjail state and jail list; tick
        // rebuilds once info arrives.
        if (perms.jail() && info != null) {
            var old = jailTime != null ? jailTime.getValue() : "";
            jailTime = box(rx, y + ROW - 1, rw - 72 - 4, Component.translatable("galtevik.tools.jail_time"), 16);
            jailTime.setValue(old);
            var unjail = addRenderableWidget(new GalteVikButton(x1 - PAD - 72, y + ROW - 1, 72, 16,
                    Component.translatable("galtevik.tools.unjail"),
                    b -> ToolsData.action(target, "unjail", "", "")));
            // Unjail is clickable only while the player is jailed.
            unjail.active = info.jail() != null;

            // Jail buttons flow left to right and wrap to a new 18-pixel row when the next label
            // would pass the right edge; the first row, at y+30, is where the no-jails hint is
            // drawn.
            int cx = rx, cy = y + ROW + 3 + 16;
            for (var jail : info.jails()) {
                var label = Theme.ui(jail);
                int cw = Theme.width(label) + 12;
                if (cx + cw > x1 - PAD) {
                    cx = rx;
                    cy += 18;
                }
                // Rows start at y+30, y+48 and y+66, so at most three rows of jails appear.
                if (cy > y + 66) break; // no room for further rows of jail buttons
                addRenderableWidget(new GalteVikButton(cx, cy, cw, 15, label, GalteVikButton.Style.GHOST,
                        b -> ToolsData.action(target, "jail", jail, jailTime.getValue().trim())));
                cx += cw + 4;
            }
            // Reserves a fixed block however many jail rows were used, so the home list always
            // starts at the same place.
            y += ROW * 8 + 4;
        }
        // This gives y0+136 when the jail block is shown and y0+44 otherwise; the homes heading is
        // drawn one ROW above.
        homesY = y + ROW - 1;
    }

    private EditBox box(int x, int y, int w, Component hint, int max) {
        // The box is inset 5 pixels horizontally and 4 vertically; extractRenderState subtracts
        // the same offsets to draw the 16-high pill behind it.
        var box = new EditBox(font, x + 5, y + 4, w - 10, 10, hint);
        box.setBordered(false);
        box.setMaxLength(max);
        box.setTextColor(Theme.TEXT);
        box.setHint(Theme.ui(hint).withColor(Theme.TEXT_DIM));
        return addRenderableWidget(box);
    }

    @Override
    public void tick() {
        // Re-requests every 60 ticks, about every three seconds at the usual 20 ticks per second.
        if (++refresh % 60 == 0) ToolsData.request(target);
        // Before any data arrives this is the string "null", so the first tick still sets
        // lastState and later rebuilds skip the request in init.
        var state = String.valueOf(ToolsData.info(target));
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
        GalteVikWindow.dialog(g, x0, y0, x1, y1, "tools", Theme.bold(title), x0 + PAD, y0 + 9);

        var result = GalteVikServer.lastResult();
        // Feedback stays for 5 seconds after its timestamp; the fit width is divided by 0.85
        // because the text is drawn at that scale.
        if (result != null && Util.getMillis() - result.at() < 5000) {
            Theme.small(g, Theme.fit(result.message(), (int) ((x1 - x0 - 2 * PAD) / 0.85f), 0.85f, false), x0 + PAD,
                    y1 - 14, result.ok() ? Theme.GREEN : Theme.RED, 0.85f);
        }

        Theme.hairline(g, x0 + PAD, x1 - PAD, y0 + 24, 0x14FFFFFF);
        // The fields keep boxes from earlier init calls that may no longer be added, so only boxes
        // still among children() get a frame.
        for (var box : new EditBox[] {nick, amount, jailTime}) {
            if (box != null && children().contains(box)) {
                int bx = box.getX() - 5, by = box.getY() - 4;
                Theme.pill(g, bx, by, bx + box.getWidth() + 10, by + 16, -1610612736);
                Theme.pillRing(g, bx, by, bx + box.getWidth() + 10, by + 16,
                        box.isFocused() ? Theme.withAlpha(Theme.BRAND, 0.55f) : 536870911);
            }
        }

        var info = ToolsData.info(target);
        if (info == null) {
            Theme.centered(g,
                    Theme.ui(Component.translatable("galtevik.tools.loading", ToolsData.plugin())),
                    (x0 + x1) / 2, (y0 + y1) / 2, Theme.TEXT_DIM);
            super.extractRenderState(g, mouseX, mouseY, a);
            return;
        }

        var perms = GalteVikServer.adminPerms();
        Theme.small(g, Theme.bold(Component.translatable("galtevik.tools.status")), x0 + PAD, y0 + 30, Theme.TEXT_DIM,
                0.75f);
        String none = Component.translatable("galtevik.tools.none").getString();
        // Each row holds a translation key, a value string and a colour; the casts below depend on
        // that order.
        Object[][] rows = {
                {"galtevik.tools.nick", info.nick() != null ? RanksScreen.colors(info.nick()) : none, Theme.TEXT},
                {"galtevik.tools.afk", yesNo(info.afk()), info.afk() ? Theme.YELLOW : Theme.TEXT_DIM},
                {"galtevik.tools.jail", info.jail() != null ? info.jail() : none,
                        info.jail() != null ? Theme.RED : Theme.TEXT_DIM},
                {"galtevik.tools.god", yesNo(info.god()), info.god() ? Theme.GREEN : Theme.TEXT_DIM},
                {"galtevik.tools.fly", yesNo(info.fly()), info.fly() ? Theme.GREEN : Theme.TEXT_DIM},
                {"galtevik.tools.muted", yesNo(info.muted()), info.muted() ? Theme.RED : Theme.TEXT_DIM},
                {"galtevik.tools.balance", info.balance() != null ? info.balance() : none, Theme.YELLOW}};
        int y = y0 + 40;
        for (var r : rows) {
            Theme.small(g, Theme.ui(Component.translatable((String) r[0])), x0 + PAD, y, Theme.TEXT_MUTED, 0.85f);
            var v = Theme.ui((String) r[1]);
            // Values are right-aligned to mid-PAD using their width at 0.85 scale.
            Theme.small(g, v, mid - PAD - (int) (Theme.width(v) * 0.85f), y, (int) r[2], 0.85f);
            y += ROW;
        }
        y += 6;
        if (perms.extras()) {
            Theme.small(g, Theme.bold(Component.translatable("galtevik.tools.actions")), x0 + PAD, y, Theme.TEXT_DIM, 0.75f);
            // Skips the action buttons, nick field and spacing so the money heading matches the
            // amount box position from init.
            y += ROW * 6;
        }
        if (perms.economy()) {
            Theme.small(g, Theme.bold(Component.translatable("galtevik.tools.money")), x0 + PAD, y, Theme.TEXT_DIM, 0.75f);
        }

        int rx = mid + PAD, ry = y0 + 30;
        if (perms.jail()) {
            Theme.small(g, Theme.bold(Component.translatable("galtevik.tools.jails")), rx, ry, Theme.TEXT_DIM, 0.75f);
            if (info.jails().isEmpty()) {
                Theme.small(g, Theme.ui(Component.translatable("galtevik.tools.no_jails")), rx, ry + 34, Theme.TEXT_DIM,
                        0.8f);
            }
        }
        if (perms.homes()) {
            Theme.small(g, Theme.bold(Component.translatable("galtevik.tools.homes")), rx, homesY - ROW + 1, Theme.TEXT_DIM,
                    0.75f);
            var homes = info.homes();
            int hy = homesY;
            for (var home : homes) {
                // Stops before a row would cross y1-20, leaving room for the result message;
                // mouseClicked applies the same limit.
                if (hy + HOME_ROW > y1 - 20) break;
                boolean hover = mouseX >= rx && mouseX < x1 - PAD && mouseY >= hy && mouseY < hy + HOME_ROW - 2;
                Theme.panel(g, rx, hy, x1 - PAD, hy + HOME_ROW - 2, hover ? Theme.tint(0x55E8303A) : -15329768);
                Theme.text(g, Theme.ui(home.name()), rx + 5, hy + 3, Theme.TEXT);
                var pos = Theme.ui(home.world() + "  " + home.x() + " " + home.y() + " " + home.z());
                Theme.small(g, pos, x1 - PAD - 5 - (int) (Theme.width(pos) * 0.8f), hy + 4, Theme.TEXT_DIM, 0.8f);
                hy += HOME_ROW;
            }
            if (homes.isEmpty()) {
                Theme.small(g, Theme.ui(Component.translatable("galtevik.tools.no_homes")), rx, homesY + 2, Theme.TEXT_DIM,
                        0.8f);
            }
        }

        super.extractRenderState(g, mouseX, mouseY, a);
    }

    private String yesNo(boolean v) {
        return Component.translatable(v ? "galtevik.tools.yes" : "galtevik.tools.no").getString();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        var info = ToolsData.info(target);
        if (info != null && GalteVikServer.adminPerms().homes() && event.x() >= mid + PAD && event.x() < x1 - PAD
                && event.y() >= homesY) {
            // Maps the click to a HOME_ROW slot, so a click in the gap below a panel still picks
            // it; for homesY = y0+136 and y1 = y0+320 only slots 0 to 9 pass the limit, matching
            // what is drawn.
            int index = (int) ((event.y() - homesY) / HOME_ROW);
            if (index >= 0 && index < info.homes().size() && homesY + (index + 1) * HOME_ROW <= y1 - 20) {
                ToolsData.action(target, "home", info.homes().get(index).name(), "");
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
