/*
 * Shows the player's statistics in a custom window with four tabs: a dashboard, the general
 * counters, an item table and a mob table, all read from the given StatsCounter. init lays out the
 * window, rebuilds the search box and asks the server for fresh stats, and tick repeats that
 * request periodically. Each render frame clears the clickable regions, draws the header tabs,
 * then hands off to one tab renderer, which may add more regions and clamps the shared scroll
 * offset. mouseClicked tests clicks only against regions recorded in the latest frame. The
 * selected tab and the zero-value toggle are static, so they carry over to the next instance of
 * the screen.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stat;
import net.minecraft.stats.StatFormatter;
import net.minecraft.stats.StatType;
import net.minecraft.stats.Stats;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * Modern statistics screen: pill header with tabs (polish labels), a summary
 * dashboard (KPIs, top mobs, top items), a full general-stats list and
 * searchable item and mob tables. Scrollable pages, refreshed from
 * the server while open.
 */
public class ModernStatsScreen extends Screen {
    /**
     * Clickable rectangle recorded while drawing, with inclusive x0/y0 and exclusive x1/y1 as
     * tested in mouseClicked.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable action) {}

    /**
     * values follows ITEM_COLS order; total is their sum and drives both the zero filter and the
     * descending sort.
     */
    private record ItemRow(Item item, int[] values, int total) {}
    private record MobRow(EntityType<?> type, int killed, int killedBy) {}

    /**
     * Index order matches the switch in extractRenderState: 0 dashboard, 1 general, 2 items, 3
     * mobs.
     */
    private static final String[] TABS = {"Podsumowanie", "Ogólne", "Przedmioty", "Stworzenia"};
    /**
     * Column order must match the values array built in items(); the dashboard shows only the
     * first four.
     */
    private static final String[] ITEM_COLS = {"WYKOPANE", "ZROBIONE", "UŻYTE", "ZEBRANE", "WYRZUCONE"};
    /**
     * Any index outside 0..3 renders the dashboard through the switch default, while no header tab
     * is highlighted.
     */
    private static int tab;
    /** "Pokaż zerowe" — show stats that are currently 0. */
    private static boolean showZero;

    /**
     * Restored by onClose; a null parent closes to no screen.
     */
    private final @Nullable Screen parent;
    private final StatsCounter stats;
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Placeholder until init computes the real window from the screen size.
     */
    private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);
    private @Nullable EditBox search;
    /**
     * Content margins and top edge derive from win; scroll is the first visible row, or row pair
     * on the general tab, and every tab shares it.
     */
    private int x0, x1, top, scroll;
    private int ticks;

    public ModernStatsScreen(@Nullable Screen parent, StatsCounter stats) {
        super(Component.translatable("gui.stats"));
        this.parent = parent;
        this.stats = stats;
    }

    @Override
    protected void init() {
        // init also runs again after a resize, so all geometry is recomputed from the current
        // size.
        win = GalteVikWindow.rect(width, height);
        x0 = win.x0() + 12;
        x1 = win.x1() - 12;
        top = win.top() + 10;
        // A fresh EditBox is built on every init, so the previous text is carried over by hand.
        String old = search != null ? search.getValue() : "";
        // Width is at most 130 or a quarter of the window; for a 400 px window sw = 100, the box
        // is 76 wide and starts 18 px in, leaving room for the search icon drawn in render.
        int sw = Math.min(130, win.width() / 4);
        search = new EditBox(font, win.x1() - 10 - sw + 18, win.y0() + 10, sw - 24, 12,
                Component.literal("Szukaj statystyki"));
        search.setBordered(false);
        search.setHint(Theme.ui(Component.literal("Szukaj")).withColor(0xFF74747C));
        search.setValue(old);
        // Any text change restarts the filtered list at its first row.
        search.setResponder(v -> scroll = 0);
        addRenderableWidget(search);
        request();
    }

    /** Pull fresh numbers from the server. */
    private void request() {
        // With no connection nothing is sent and the screen keeps showing the counter's current
        // values.
        ClientPacketListener connection = minecraft.getConnection();
        if (connection != null) {
            connection.send(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.REQUEST_STATS));
        }
    }

    @Override
    public void tick() {
        // One request every 100 client ticks, on top of the one sent by init.
        if (++ticks % 100 == 0) request();
    }

    /** Selects the tab shown by the stats screen. */
    public static void devTab(int index) {
        // No range check; see the note on tab.
        tab = index;
    }

    private int custom(Identifier id) {
        return stats.getValue(Stats.CUSTOM.get(id));
    }

    private String query() {
        // Lowercased with Locale.ROOT so it matches the lowercased names; empty before init
        // creates the box.
        return search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Movement counters in centimetres, summed into the distance card on the dashboard.
     */
    private static final Identifier[] DISTANCE = {
            Stats.WALK_ONE_CM, Stats.CROUCH_ONE_CM, Stats.SPRINT_ONE_CM, Stats.WALK_ON_WATER_ONE_CM,
            Stats.FALL_ONE_CM, Stats.CLIMB_ONE_CM, Stats.FLY_ONE_CM, Stats.WALK_UNDER_WATER_ONE_CM,
            Stats.MINECART_ONE_CM, Stats.BOAT_ONE_CM, Stats.PIG_ONE_CM, Stats.HAPPY_GHAST_ONE_CM,
            Stats.HORSE_ONE_CM, Stats.AVIATE_ONE_CM, Stats.SWIM_ONE_CM
    };

    /**
     * Walks every registered item; only a BlockItem whose block is tracked by BLOCK_MINED gets a
     * mined count, other items show 0 there. Rows with a zero total are dropped before the name
     * filter, and the rest sort by total descending; for example mined 3, used 2, others 0 gives
     * total 5. List.sort is stable, so ties keep registry order.
     */
    private List<ItemRow> items() {
        List<ItemRow> rows = new ArrayList<>();
        String q = query();
        for (Item item : BuiltInRegistries.ITEM) {
            int mined = item instanceof BlockItem b && Stats.BLOCK_MINED.contains(b.getBlock())
                    ? stats.getValue(Stats.BLOCK_MINED.get(b.getBlock())) : 0;
            int[] v = {
                    mined,
                    value(Stats.ITEM_CRAFTED, item),
                    value(Stats.ITEM_USED, item),
                    value(Stats.ITEM_PICKED_UP, item),
                    value(Stats.ITEM_DROPPED, item)
            };
            int total = 0;
            for (int x : v) total += x;
            if (total == 0) continue;
            if (!q.isEmpty() && !item.getName(new ItemStack(item)).getString()
                    .toLowerCase(Locale.ROOT).contains(q)) continue;
            rows.add(new ItemRow(item, v, total));
        }
        rows.sort(Comparator.comparingInt(ItemRow::total).reversed());
        return rows;
    }

    /**
     * Returns 0 for items the stat type does not track instead of looking up their stat.
     */
    private int value(StatType<Item> type, Item item) {
        return type.contains(item) ? stats.getValue(type.get(item)) : 0;
    }

    /**
     * Keeps a mob if it was killed or killed the player at least once and its name matches the
     * query, sorted by the sum of both counts, highest first.
     */
    private List<MobRow> mobs() {
        List<MobRow> rows = new ArrayList<>();
        String q = query();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            int k = stats.getValue(Stats.ENTITY_KILLED.get(type));
            int by = stats.getValue(Stats.ENTITY_KILLED_BY.get(type));
            if (k == 0 && by == 0) continue;
            if (!q.isEmpty() && !type.getDescription().getString().toLowerCase(Locale.ROOT).contains(q)) continue;
            rows.add(new MobRow(type, k, by));
        }
        rows.sort(Comparator.comparingInt((MobRow r) -> r.killed() + r.killedBy()).reversed());
        return rows;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.background(this, g, a);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // Regions are rebuilt every frame; the header tabs are added first, so they win when
        // regions overlap.
        hits.clear();
        Theme.shadow(g, win.x0(), win.y0(), win.x1(), win.y1(), 176);
        Theme.panelLarge(g, win.x0(), win.y0(), win.x1(), win.y1(), 0xA60C0C10);
        Theme.ringLarge(g, win.x0(), win.y0(), win.x1(), win.y1(), 0x1FFFFFFF);

        // Header: icon + brand + pill tabs
        Theme.icon(g, "galtevik", win.x0() + 11, win.y0() + 8, 14, Theme.BRAND_LIGHT);
        Component logo = Theme.bold("GALTEVIK");
        Theme.text(g, logo, win.x0() + 29, win.y0() + 11, 0xFFF4F4F8);

        // Tabs start 12 px after the logo; each is label width plus 16 px padding, with a 2 px
        // gap.
        int tx = win.x0() + 29 + Theme.width(logo) + 12;
        for (int i = 0; i < TABS.length; i++) {
            Component l = Theme.bold(TABS[i]);
            int w = Theme.width(l) + 16;
            boolean on = tab == i;
            // Hover applies only to unselected tabs, and the hover band y0+4..y0+26 equals the
            // click region, one pixel larger than the drawn pill.
            boolean hover = !on && mouseX >= tx && mouseX < tx + w && mouseY >= win.y0() + 4 && mouseY < win.y0() + 26;
            if (on || hover) {
                Theme.panel(g, tx, win.y0() + 5, tx + w, win.y0() + 25,
                        on ? Theme.withAlpha(Theme.BRAND, 0.28F) : 0x14FFFFFF);
            }
            Theme.text(g, l, tx + 8, win.y0() + 11, on ? 0xFFFFFFFF : (hover ? 0xFFFFFFFF : 0xFFA3A3AB));
            // Copied into a local so the lambda captures this tab's index; clicking also resets
            // scroll.
            int index = i;
            hits.add(new Hit(tx, win.y0() + 4, tx + w, win.y0() + 26, () -> {
                tab = index;
                scroll = 0;
            }));
            tx += w + 2;
        }
        Theme.hairline(g, win.x0() + 1, win.x1() - 1, win.top(), 0x14FFFFFF);

        // Pill search behind the EditBox (tab 0 is a fixed dashboard).
        if (search != null) {
            // Hidden on the dashboard, yet query() still reads its text, so a search typed on
            // another tab keeps filtering the dashboard lists.
            search.visible = tab != 0;
            if (search.visible) {
                // Pill spans 18 px left of the box for the icon and 6 px right of it.
                int sx0 = search.getX() - 18, sx1 = search.getX() + search.getWidth() + 6, sy = win.y0() + 6;
                Theme.pill(g, sx0, sy, sx1, sy + 18, 0xA0000000);
                Theme.pillRing(g, sx0, sy, sx1, sy + 18, search.isFocused() ? Theme.withAlpha(Theme.BRAND, 0.5F) : 0x1FFFFFFF);
                Theme.icon(g, "search", sx0 + 6, sy + 4, 9, 0xFF74747C);
            }
        }

        switch (tab) {
            case 1 -> general(g, mouseX, mouseY);
            case 2 -> itemsTab(g);
            case 3 -> mobsTab(g);
            default -> summary(g);
        }

        // Drawn last so the EditBox sits on top of the pill behind it.
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    /** KPI card: faint pane, small caps label, big value. */
    private void kpi(GuiGraphicsExtractor g, int x, int y, int w, String label, String value, int color) {
        Theme.panel(g, x, y, x + w, y + 30, 0x10FFFFFF);
        Theme.ring(g, x, y, x + w, y + 30, 0x14FFFFFF);
        Theme.small(g, Theme.bold(label), x + 7, y + 5, 0xFF74747C, 0.6F);
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(x + 7, y + 14);
        pose.scale(1.3F, 1.3F);
        Theme.text(g, Theme.bold(value), 0, 0, color);
        pose.popMatrix();
    }

    private void summary(GuiGraphicsExtractor g) {
        // Splits the content at mid with a 16 px gutter between the left and right columns.
        int mid = (x0 + x1) / 2;
        int lx1 = mid - 8, rx0 = mid + 8;

        // KPI grid (6 cards).
        long distance = 0;
        // Summed as long so adding many int counters cannot overflow; the total is clamped to
        // Integer.MAX_VALUE before formatting.
        for (Identifier id : DISTANCE) distance += custom(id);
        long mined = 0;
        for (Block b : BuiltInRegistries.BLOCK) mined += stats.getValue(Stats.BLOCK_MINED.get(b));
        // Two cards per row with a 6 px gap; a 200 px column gives kw = 97.
        int kw = ((lx1 - x0 - 6) / 2);
        int y = top;
        kpi(g, x0, y, kw, "CZAS GRY", StatFormatter.TIME.format(custom(Stats.PLAY_TIME)), 0xFFF4F4F8);
        kpi(g, x0 + kw + 6, y, kw, "ŚMIERCI", String.valueOf(custom(Stats.DEATHS)), 0xFFF87171);
        kpi(g, x0, y + 36, kw, "DYSTANS", StatFormatter.DISTANCE.format((int) Math.min(Integer.MAX_VALUE, distance)), 0xFFF4F4F8);
        kpi(g, x0 + kw + 6, y + 36, kw, "ZABITE MOBY", String.valueOf(custom(Stats.MOB_KILLS)), 0xFF4ADE80);
        // The grouping commas become spaces, so 1234567 shows as "1 234 567".
        kpi(g, x0, y + 72, kw, "WYKOPANE BLOKI", String.format(Locale.ROOT, "%,d", mined).replace(',', ' '), 0xFFF4F4F8);
        kpi(g, x0 + kw + 6, y + 72, kw, "SKOKI", String.valueOf(custom(Stats.JUMP)), 0xFFF4F4F8);

        // Top mobs underneath (left column).
        y = y + 112;
        Theme.small(g, Theme.bold("NAJCZĘŚCIEJ ZABIJANE"), x0, y, 0xFF74747C, 0.62F);
        y += 11;
        // Re-sorted by kills alone because mobs() sorts by kills plus deaths.
        List<MobRow> mobs = new ArrayList<>(mobs());
        mobs.sort(Comparator.comparingInt(MobRow::killed).reversed());
        // Largest kill count, at least 1, so the bar division never divides by zero.
        int max = mobs.isEmpty() ? 1 : Math.max(1, mobs.getFirst().killed());
        int nameW = 62;
        for (MobRow m : mobs) {
            // Since the list is sorted by kills, the first zero ends the real entries; rows also
            // stop 14 px above the window bottom.
            if (m.killed() == 0 || y > win.y1() - 14) break;
            Theme.small(g, Theme.fit(m.type().getDescription().getString(), (int) (nameW / 0.75F), 0.75F, false), x0, y + 1, 0xFFF4F4F8, 0.75F);
            int bx0 = x0 + nameW, bx1 = lx1 - 20;
            Theme.pill(g, bx0, y + 2, bx1, y + 7, 0x14FFFFFF);
            // Bar length scales with kills: on a 100 px track, 25 of a 50 maximum fills 50 px;
            // small counts still get 5 px.
            int fill = Math.max(5, Math.round((bx1 - bx0) * m.killed() / (float) max));
            Theme.horizontalGradient(g, bx0 + 1, y + 2, bx0 + fill, y + 7, Theme.BRAND, 0xFFFF7A45);
            Component c = Theme.bold(String.valueOf(m.killed()));
            Theme.small(g, c, lx1 - (int) (Theme.width(c) * 0.75F), y + 1, 0xFFF4F4F8, 0.75F);
            y += 11;
        }
        if (mobs.stream().noneMatch(m -> m.killed() > 0)) {
            Theme.small(g, Theme.ui("Jeszcze nikogo"), x0, y, 0xFF74747C, 0.75F);
        }

        // Right column: top items table.
        Theme.small(g, Theme.bold("PRZEDMIOTY"), rx0, top, 0xFF74747C, 0.62F);
        // Shares the scroll field, so the wheel on the dashboard pages this table.
        itemTable(g, rx0, x1, top + 11, items(), 4);
    }

    /** Item rows with per-column counts, reused by the dashboard and the full items tab. */
    private void itemTable(GuiGraphicsExtractor g, int tx0, int tx1, int y, List<ItemRow> rows, int cols) {
        // Columns are at most 52 px, keeping 110 px for icon and name; 400 px across 5 columns
        // gives 58, capped to 52.
        int colW = Math.min(52, (tx1 - tx0 - 110) / cols);
        for (int c = 0; c < cols; c++) {
            Component h = Theme.bold(ITEM_COLS[c]);
            // Columns are right-aligned, counting back from tx1-6; c = cols-1 is the rightmost.
            int cx1 = tx1 - 6 - (cols - 1 - c) * colW;
            Theme.small(g, h, cx1 - (int) (Theme.width(h) * 0.55F), y + 2, 0xFF74747C, 0.55F);
        }
        y += 11;
        // Rows sit on a 16 px pitch above a 12 px bottom margin, at least one row.
        int rowsFit = Math.max(1, (win.y1() - 12 - y) / 16);
        // Clamped so the last page is full: 30 rows with 10 fitting allows scroll 0..20. With
        // fewer rows than fit, the upper bound goes negative and the result is 0.
        scroll = Math.max(0, Math.min(scroll, rows.size() - rowsFit));
        for (int i = scroll; i < rows.size() && i < scroll + rowsFit; i++, y += 16) {
            ItemRow r = rows.get(i);
            // Striping counts from the first visible row, so the top row is always shaded.
            if ((i - scroll) % 2 == 0) Theme.panel(g, tx0, y, tx1, y + 15, 0x0BFFFFFF);
            var pose = g.pose();
            pose.pushMatrix();
            pose.translate(tx0 + 3, y + 1);
            pose.scale(0.8F, 0.8F);
            g.item(new ItemStack(r.item()), 0, 0);
            pose.popMatrix();
            // Space between the icon area and the first column; it is divided by 0.8 for fit
            // because the text is drawn at 0.8 scale.
            int nameW = tx1 - 6 - colW * cols - (tx0 + 20);
            Theme.small(g, Theme.fit(r.item().getName(new ItemStack(r.item())).getString(), (int) (nameW / 0.8F), 0.8F, false), tx0 + 20, y + 4, 0xFFF4F4F8, 0.8F);
            for (int c = 0; c < cols; c++) {
                // Zero counts show as a dimmed dash.
                Component v = Theme.ui(r.values()[c] == 0 ? "-" : String.valueOf(r.values()[c]));
                int cx1 = tx1 - 6 - (cols - 1 - c) * colW;
                Theme.small(g, v, cx1 - (int) (Theme.width(v) * 0.8F), y + 4, r.values()[c] == 0 ? 0xFF74747C : 0xFFF4F4F8, 0.8F);
            }
        }
        // Tells "no data" apart from "no match" by whether a query is active.
        if (rows.isEmpty()) {
            Theme.small(g, Theme.ui(query().isEmpty() ? "Brak danych" : "Nic nie pasuje"), tx0, y + 2, 0xFF74747C, 0.8F);
        }
    }

    /**
     * Lists every custom stat, skipping zeros unless showZero is set, filtered and sorted by its
     * translated name. The key is built as stat.<namespace>.<path>, so minecraft:jump becomes
     * stat.minecraft.jump.
     */
    private void general(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Zwykłe statystyki: name on the left, value right-aligned.
        // Filter + sort alphabetically; "Pokaż zerowe" toggles the all-zero rows.
        List<Stat<Identifier>> list = new ArrayList<>();
        String q = query();
        for (Stat<Identifier> s : Stats.CUSTOM) {
            if (!showZero && stats.getValue(s) == 0) continue;
            String name = Component.translatable("stat." + s.getValue().toString().replace(':', '.')).getString();
            if (!q.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(q)) continue;
            list.add(s);
        }
        list.sort(Comparator.comparing((Stat<Identifier> s) -> Component.translatable("stat." + s.getValue().toString().replace(':', '.')).getString()));

        int y = top;
        int colW = (x1 - x0 - 10) / 2;

        // "Pokaż zerowe" toggle, right-aligned.
        Component zl = Theme.ui("Pokaż zerowe");
        // A 22 px switch sits on the right, and the label ends about 8 px before it.
        int zx1 = x1, zx0 = zx1 - 24 - (int) (Theme.width(zl) * 0.8F) - 6;
        // Switch track spans the last 22 px; the 8 px knob sits at zx1-10 when on and zx1-20 when
        // off.
        Theme.pill(g, zx1 - 22, y, zx1, y + 12, showZero ? Theme.BRAND : 0x30FFFFFF);
        int k = showZero ? zx1 - 10 : zx1 - 20;
        Theme.pill(g, k, y + 2, k + 8, y + 10, 0xFFFFFFFF);
        Theme.small(g, zl, zx0, y + 3, 0xFFA3A3AB, 0.8F);
        // The click region covers both label and switch; toggling changes the list length, so
        // scroll resets.
        hits.add(new Hit(zx0, y, zx1, y + 12, () -> {
            showZero = !showZero;
            scroll = 0;
        }));
        Theme.small(g, Theme.ui(list.size() + " statystyk"), x0, y + 3, 0xFF74747C, 0.8F);
        y += 18;

        // Rows on a 14 px pitch; each row holds two stats.
        int rowsFit = Math.max(1, (win.y1() - 12 - y) / 14);
        int perPage = rowsFit * 2; // 2 columns
        // Scroll counts row pairs: with 50 stats and 20 per page the limit is (50-20+1)/2 = 15,
        // showing entries 30 to 49.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, (list.size() - perPage + 1) / 2)));
        // Entry scroll*2+i fills left then right within each row.
        for (int i = 0; i < perPage && scroll * 2 + i < list.size(); i++) {
            Stat<Identifier> s = list.get(scroll * 2 + i);
            int col = i % 2, row = i / 2;
            int cx = x0 + col * (colW + 10), cy = y + row * 14;
            int value = stats.getValue(s); // formatted through the stat's own formatter
            // Shades every other row across both columns.
            if (row % 2 == 0) Theme.panel(g, cx, cy, cx + colW, cy + 13, 0x0BFFFFFF);
            String name = Component.translatable("stat." + s.getValue().toString().replace(':', '.')).getString();
            Component v = Theme.bold(s.format(value));
            int vw = Theme.width(v);
            // The name is fitted to the column minus the value width and 16 px of padding.
            Theme.text(g, Theme.fit(name, colW - vw - 16, 1, false), cx + 5, cy + 3, value == 0 ? 0xFF74747C : 0xFFF4F4F8);
            Theme.text(g, v, cx + colW - 5 - vw, cy + 3, value == 0 ? 0xFF74747C : 0xFFF4F4F8);
        }
    }

    private void itemsTab(GuiGraphicsExtractor g) {
        List<ItemRow> rows = items();
        Theme.small(g, Theme.ui(rows.size() + " przedmiotów"), x0, top + 2, 0xFF74747C, 0.8F);
        // Full table with all five columns, under a count of matching items.
        itemTable(g, x0, x1, top + 12, rows, ITEM_COLS.length);
    }

    private void mobsTab(GuiGraphicsExtractor g) {
        List<MobRow> rows = mobs();
        int y = top;
        Theme.small(g, Theme.ui(rows.size() + " stworzeń"), x0, y + 2, 0xFF74747C, 0.8F);
        Component h1 = Theme.bold("ZABITE"), h2 = Theme.bold("ZABIŁO CIĘ");
        // Headers are right-aligned to the same edges as the values below: kills at x1-70, deaths
        // at x1-6.
        Theme.small(g, h1, x1 - 70 - (int) (Theme.width(h1) * 0.55F), y + 3, 0xFF74747C, 0.55F);
        Theme.small(g, h2, x1 - 6 - (int) (Theme.width(h2) * 0.55F), y + 3, 0xFF74747C, 0.55F);
        y += 14;
        // Bar scale uses the largest kill count, at least 1.
        int max = 1;
        for (MobRow r : rows) max = Math.max(max, r.killed());
        int rowsFit = Math.max(1, (win.y1() - 12 - y) / 16);
        // Same full-page clamp as the item table.
        scroll = Math.max(0, Math.min(scroll, rows.size() - rowsFit));
        for (int i = scroll; i < rows.size() && i < scroll + rowsFit; i++, y += 16) {
            MobRow r = rows.get(i);
            if ((i - scroll) % 2 == 0) Theme.panel(g, x0, y, x1, y + 15, 0x0BFFFFFF);
            Theme.text(g, Theme.fit(r.type().getDescription().getString(), 120, 1, false), x0 + 6, y + 4, 0xFFF4F4F8);
            // The bar is drawn only when the track is wider than 20 px and the mob was killed at
            // least once.
            int bx0 = x0 + 132, bx1 = x1 - 110;
            if (bx1 > bx0 + 20 && r.killed() > 0) {
                Theme.pill(g, bx0, y + 5, bx1, y + 10, 0x14FFFFFF);
                int fill = Math.max(5, Math.round((bx1 - bx0) * r.killed() / (float) max));
                Theme.horizontalGradient(g, bx0 + 1, y + 5, bx0 + fill, y + 10, Theme.BRAND, 0xFFFF7A45);
            }
            Component k = Theme.bold(String.valueOf(r.killed())), b = Theme.bold(String.valueOf(r.killedBy()));
            Theme.text(g, k, x1 - 70 - Theme.width(k), y + 4, r.killed() > 0 ? 0xFF4ADE80 : 0xFF74747C);
            Theme.text(g, b, x1 - 6 - Theme.width(b), y + 4, r.killedBy() > 0 ? 0xFFF87171 : 0xFF74747C);
        }
        if (rows.isEmpty()) {
            Theme.small(g, Theme.ui(query().isEmpty() ? "Brak danych" : "Nic nie pasuje"), x0, y + 2, 0xFF74747C, 0.8F);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets such as the search box get the click first; otherwise the first matching region
        // plays the click sound and runs its action.
        if (super.mouseClicked(event, doubleClick)) return true;
        for (Hit hit : List.copyOf(hits)) {
            if (event.x() >= hit.x0() && event.x() < hit.x1() && event.y() >= hit.y0() && event.y() < hit.y1()) {
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                hit.action().run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double sx, double sy) {
        // One row per wheel notch; only the lower bound applies here, and the upper bound is set
        // by the tab renderer on the next frame.
        scroll = Math.max(0, scroll - (int) Math.signum(sy));
        return true;
    }

    @Override
    public void onClose() {
        // Hands control back to the stored parent screen.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while open, so tick continues to refresh the stats.
        return false;
    }
}
