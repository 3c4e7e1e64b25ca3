/*
 * Builds a client settings screen: a category column on the left and a toggle list on the right.
 * The list shows HUD modules by category plus a fixed set of general options, and a search box
 * switches it to matches from all of them. Each frame, extractRenderState clears the hit list and
 * the hovered module, then categories and list draw their parts and register clickable rectangles
 * in hits, and the preview is drawn last for the module the list marked as hovered. mouseClicked
 * checks the rectangles registered by the previous frame's drawing. Column positions come from
 * init, which must run before drawing, and scroll is bounded in list but only floored in
 * mouseScrolled.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.config.GalteVikConfig;
import dev.galtevik.client.hud.HudManager;
import dev.galtevik.client.hud.HudModule;
import dev.galtevik.client.ui.GalteVikTabs;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** Moduły HUD, opcje klienta i skróty. Tu też przycisk "Edytuj HUD" i podgląd najechanego modułu. */
public class GalteVikMenuScreen extends Screen {

    // Wysokość wiersza listy: znacznik, nazwa, opis i przełącznik.
    private static final int ROW = 26;

    // Do której kategorii każdy moduł trafia. Gdyby ktoś dorzucił moduł bez wpisu tutaj,
    // nie znika — ląduje w „Informacje”.
    private static final Map<String, String> CATEGORY = Map.ofEntries(
            Map.entry("tps", "info"),
            Map.entry("ping", "info"),
            Map.entry("fps", "info"),
            Map.entry("server", "info"),
            Map.entry("clock", "info"),
            // Budowanie
            Map.entry("target", "build"),
            Map.entry("chunk", "build"),
            Map.entry("worldedit", "build"),
            Map.entry("region", "build"),
            Map.entry("ruler", "build"),
            Map.entry("redstone", "build"),
            Map.entry("piston", "build"),
            Map.entry("tnt", "build"),
            // Administracja
            Map.entry("xray", "admin"),
            Map.entry("freecam", "admin"),
            Map.entry("reports", "admin"),
            Map.entry("galtevik_users", "admin"),
            // Mapa i kamera (także na trybie gracza)
            Map.entry("minimap", "map"),
            Map.entry("player_camera", "map")
    );

    /** Etykieta zakładki; na trybie gracza kategoria mapy to po prostu „Mapa”. */
    private static String label(String[] cat) {
        // In player mode the map tab is titled "Mapa"; every other case, including the map tab
        // outside player mode, uses the second string of the pair.
        return dev.galtevik.client.ui.Theme.PLAYER_MODE && cat[0].equals("map") ? "Mapa" : cat[1];
    }

    /** Kolejność kart; na końcu ogólne. */
    private static final String[][] CATEGORIES = {
            {"info", "Informacje"},
            {"build", "Budowanie"},
            {"admin", "Administracja"},
            {"map", "Mapa i kamera"},
            {"general", "Ogólne"}
    };

    /**
     * Icon name per module id; item() falls back to "layers" for any id missing here.
     */
    private static final Map<String, String> ICONS = Map.ofEntries(
            Map.entry("tps", "gauge"),
            Map.entry("ping", "signal"),
            Map.entry("fps", "monitor"),
            Map.entry("server", "server"),
            Map.entry("target", "search"),
            Map.entry("chunk", "layers"),
            Map.entry("worldedit", "tools"),
            Map.entry("region", "shield"),
            Map.entry("ruler", "sliders"),
            Map.entry("redstone", "bolt"),
            Map.entry("piston", "up"),
            Map.entry("tnt", "alert"),
            Map.entry("xray", "eye"),
            Map.entry("freecam", "mouse"),
            Map.entry("reports", "flag"),
            Map.entry("galtevik_users", "galtevik"),
            Map.entry("clock", "clock"),
            Map.entry("minimap", "globe"),
            Map.entry("player_camera", "monitor")
    );

    /** Zakładka zapamiętuje się na czas sesji, nie idzie na dysk. */
    private static String category = "info";

    /**
     * One list row: on is read every frame for the switch, the marker colour and the enabled
     * count, and set receives the flipped value on click. module is null for general options, so
     * those rows get no "Ustaw w HUD" button and no preview.
     */
    private record Item(String icon, Component name, Component desc, BooleanSupplier on,
            java.util.function.Consumer<Boolean> set, @Nullable HudModule module) {
    }

    /**
     * Screen shown again by onClose; may be null.
     */
    private final @Nullable Screen parent;
    /** Obszary kliknięć zbierane przy każdym rysowaniu. */
    private final List<Hit> hits = new java.util.ArrayList<>();
    /** Panel policzony w init; z niego liczone są kolumny. */
    private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);

    /** Pole wyszukiwania: przeszukuje wszystkie moduły i opcje naraz. */
    private @Nullable EditBox search;

    // Kolumny: po lewej kategorie, po prawej lista.
    private int colX0;
    /**
     * All four are set in init from win and used by every drawing and hit method, so rerunning
     * init after a resize moves the whole layout.
     */
    private int colX1;
    private int listX0;
    private int listX1;

    /** Ile wierszy listy uciekło nad widok; kółko przewija o jeden wiersz. */
    private int scroll;

    /** Moduł z najechanego wiersza i Y tego wiersza — dla podglądu. */
    private @Nullable HudModule hovered;
    /**
     * Top Y of the hovered row, passed to preview together with hovered.
     */
    private int hoveredY;

    /**
     * Half-open rectangle: a point hits when x0 <= x < x1 and y0 <= y < y1, so two rectangles that
     * share an edge never both match.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable action) {
    }

    /**
     * The title comes from a translation key; parent is kept for onClose.
     */
    public GalteVikMenuScreen(@Nullable Screen parent) {
        super(Component.translatable("galtevik.menu.client"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Panel rectangle for the current screen size; every other position in init is offset from
        // it.
        win = GalteVikWindow.rect(width, height);
        // Worked widths: a 500 px panel gives 500*22/100 = 110, which is kept; 600 px gives 132;
        // 800 px gives 176, which is capped to 140.
        colX0 = win.x0() + 10;
        // Kolumna kategorii: 22% szerokości panelu, między 110 a 140 px.
        colX1 = colX0 + Math.max(110, Math.min(140, win.width() * 22 / 100));
        // The list starts 12 px right of the category column and stops 12 px short of the panel's
        // right edge.
        listX0 = colX1 + 12;
        listX1 = win.x1() - 12;

        // Pole szukania w prawym górnym rogu panelu; wpisany tekst przetrwa ponowny init.
        String old = search != null ? search.getValue() : "";
        // The field's text area starts 18 px in and is 24 px narrower than sw, leaving room on the
        // left for the magnifier drawn in extractRenderState. With a 400 px panel, sw is 100, so
        // the text area is 76 px wide and starts at x1-92.
        int sw = Math.min(130, win.width() / 4);
        search = new EditBox(font, win.x1() - 10 - sw + 18, win.y0() + 10, sw - 24, 12,
                Component.literal("Szukaj modułu"));
        // The border is off because extractRenderState draws its own pill behind the field.
        search.setBordered(false);
        search.setHint(Theme.ui(Component.literal("Szukaj modułu")).withColor(0xFF74747C));
        // The old text is restored before the responder is installed, so restoring it leaves
        // scroll alone; later typing resets scroll because the result list changes.
        search.setValue(old);
        search.setResponder(v -> scroll = 0);
        // Registered as a widget so Screen handles its focus, typing and drawing through the super
        // calls in mouseClicked and extractRenderState.
        addRenderableWidget(search);
    }

    /** Moduły ograniczone do listy dozwolonej i — w grze — do dostępnych. */
    private java.util.List<HudModule> modules() {
        // Keeps HudManager.MODULES order. The availability check applies only while a world is
        // loaded, so with no level every allowed module is listed.
        return HudManager.MODULES.stream()
                .filter(HudManager::allowed)
                .filter(m -> minecraft.level == null || m.available())
                .toList();
    }

    /**
     * Builds a fresh list on each call from the current config. Most toggles write a config field,
     * which the save in onClose persists; the UI pack and font entries go through their own
     * helpers.
     */
    private java.util.List<Item> general() {
        GalteVikConfig config = GalteVikClient.config();
        java.util.List<Item> list = new java.util.ArrayList<>();
        list.add(new Item("galtevik", Component.translatable("galtevik.option.title_screen"),
                Component.translatable("galtevik.option.title_screen.desc"),
                () -> config.customTitleScreen, v -> config.customTitleScreen = v, null));
        list.add(new Item("layers", Component.translatable("galtevik.option.hud_background"),
                Component.translatable("galtevik.option.hud_background.desc"),
                () -> config.hudBackground, v -> config.hudBackground = v, null));
        list.add(new Item("sparkles", Component.translatable("galtevik.option.nick_icons"),
                Component.translatable("galtevik.option.nick_icons.desc"),
                () -> config.nickIcons, v -> config.nickIcons = v, null));
        // State is whether "galtevik_ui" is among the selected resource pack ids, so it follows
        // the pack list rather than a config field.
        list.add(new Item("pack", Component.translatable("galtevik.option.ui_pack"),
                Component.translatable("galtevik.option.ui_pack.desc"),
                () -> minecraft.getResourcePackRepository().getSelectedIds().contains("galtevik_ui"),
                v -> dev.galtevik.client.pack.UiPack.setEnabled(minecraft, v), null));
        // Stored as the uiStyle string: true writes "modern" and false writes "classic", while the
        // on state is read back through config.modernUi().
        list.add(new Item("settings", Component.translatable("galtevik.option.modern_ui"),
                Component.translatable("galtevik.option.modern_ui.desc"),
                config::modernUi, v -> config.uiStyle = v ? "modern" : "classic", null));
        list.add(new Item("edit", Component.literal("Gładka czcionka"),
                Component.literal("Inter w całej grze"),
                () -> dev.galtevik.client.pack.FontPack.enabled(minecraft),
                v -> dev.galtevik.client.pack.FontPack.setEnabled(minecraft, v), null));
        list.add(new Item("tools", Component.translatable("galtevik.option.auto_tool"),
                Component.translatable("galtevik.option.auto_tool.desc"),
                () -> config.autoTool, v -> config.autoTool = v, null));
        list.add(new Item("refresh", Component.translatable("galtevik.option.auto_refill"),
                Component.translatable("galtevik.option.auto_refill.desc"),
                () -> config.autoRefill, v -> config.autoRefill = v, null));
        list.add(new Item("alert", Component.translatable("galtevik.option.durability_warning"),
                Component.translatable("galtevik.option.durability_warning.desc"),
                () -> config.durabilityWarning, v -> config.durabilityWarning = v, null));
        list.add(new Item("chat", Component.translatable("galtevik.option.chat_mentions"),
                Component.translatable("galtevik.option.chat_mentions.desc"),
                () -> config.chatMentions, v -> config.chatMentions = v, null));
        list.add(new Item("layers", Component.translatable("galtevik.option.chat_stack"),
                Component.translatable("galtevik.option.chat_stack.desc"),
                () -> config.chatStack, v -> config.chatStack = v, null));
        list.add(new Item("server", Component.translatable("galtevik.option.auto_reconnect"),
                Component.translatable("galtevik.option.auto_reconnect.desc"),
                () -> config.autoReconnect, v -> config.autoReconnect = v, null));
        return list;
    }

    /**
     * Wraps a module as a row, binding the switch to the module's enabled and setEnabled methods.
     */
    private Item item(HudModule m) {
        return new Item(ICONS.getOrDefault(m.id, "layers"), m.name(), m.description(),
                m::enabled, m::setEnabled, m);
    }

    /**
     * "general" returns the option list; any other key returns the modules whose CATEGORY entry
     * equals it, so an unknown key gives an empty list.
     */
    private java.util.List<Item> items(String cat) {
        if (cat.equals("general")) return general();
        java.util.List<Item> list = new java.util.ArrayList<>();
        for (HudModule m : modules())
            if (CATEGORY.getOrDefault(m.id, "info").equals(cat)) list.add(item(m));
        return list;
    }

    /** Co widać teraz: kategoria, albo — gdy w szukadle cokolwiek — wszystko pasujące naraz. */
    private java.util.List<Item> visible() {
        // The query is trimmed and lower-cased with Locale.ROOT so matching doesn't depend on the
        // system locale; a query of only whitespace counts as empty and shows the current
        // category.
        String q = search == null ? "" : search.getValue().trim().toLowerCase(java.util.Locale.ROOT);
        if (q.isEmpty()) return items(category);
        java.util.List<Item> all = new java.util.ArrayList<>();
        // Results list modules first, in manager order, then general options.
        for (HudModule m : modules()) all.add(item(m));
        all.addAll(general());
        // Name and description are joined with a space and matched as one string, so a query can
        // span the end of the name and the start of the description.
        all.removeIf(i -> !(i.name().getString() + " " + i.desc().getString())
                .toLowerCase(java.util.Locale.ROOT).contains(q));
        return all;
    }

    @Override
    public void extractBackground(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Background drawing is left to the shared window helper.
        GalteVikWindow.background(this, g, partialTick);
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Hits and hovered are rebuilt every frame, so rectangles of rows scrolled out of view and
        // the preview of a row no longer hovered don't carry over.
        hits.clear();
        hovered = null;
        // The frame is drawn with the MODULES tab active; mouseClicked passes the same tab to
        // GalteVikTabs.click.
        GalteVikWindow.frame(g, win, GalteVikTabs.Tab.MODULES, mouseX, mouseY);

        if (search != null) {
            // Tło pola szukania: piguła z obwódką i ikoną lupy.
            int sx0 = search.getX() - 18;
            // The pill runs from 18 px left of the field, where the icon sits, to 6 px past its
            // end. With the init geometry that is exactly x1-10-sw to x1-10.
            int sx1 = search.getX() + search.getWidth() + 6;
            int sy = win.y0() + 6;
            dev.galtevik.client.ui.Theme.pill(g, sx0, sy, sx1, sy + 18, 0xA0000000);
            // The ring turns brand-coloured at half alpha while the field has focus.
            dev.galtevik.client.ui.Theme.pillRing(g, sx0, sy, sx1, sy + 18,
                    search.isFocused() ? dev.galtevik.client.ui.Theme.withAlpha(dev.galtevik.client.ui.Theme.BRAND, 0.5f) : 0x1FFFFFFF);
            dev.galtevik.client.ui.Theme.icon(g, "search", sx0 + 6, sy + 4, 9, 0xFF74747C);
        }

        // categories and list fill hits before super draws the widgets, and preview runs last so
        // it lies over everything drawn before it.
        categories(g, mouseX, mouseY);
        list(g, mouseX, mouseY);
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // hovered can only have been set by list during this same frame.
        if (hovered != null) preview(g, hovered, hoveredY);
    }

    // ---------------------------------------------------------------- Kategorie

    private void categories(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int y = win.top() + 10;
        dev.galtevik.client.ui.Theme.small(g, dev.galtevik.client.ui.Theme.bold("KATEGORIE"), colX0 + 4, y, 0xFF74747C, 0.62f);
        y += 10;

        // A non-blank search highlights no tab, since the list then shows results from all
        // categories.
        boolean searching = search != null && !search.getValue().isBlank();
        for (String[] cat : CATEGORIES) {
            // Na trybie gracza karta administracji znika.
            if (dev.galtevik.client.ui.Theme.PLAYER_MODE && cat[0].equals("admin")) continue;
            boolean on = !searching && category.equals(cat[0]);
            // Hover and hit use an 18 px band while tabs step by 20, leaving a 2 px gap that
            // belongs to no tab.
            boolean hover = mouseX >= colX0 && mouseX < colX1 && mouseY >= y && mouseY < y + 18;
            if (on || hover) dev.galtevik.client.ui.Theme.panel(g, colX0, y, colX1, y + 18, on
                    ? dev.galtevik.client.ui.Theme.withAlpha(dev.galtevik.client.ui.Theme.BRAND, 0.22f)
                    : 0x12FFFFFF);
            dev.galtevik.client.ui.Theme.text(g, dev.galtevik.client.ui.Theme.bold(label(cat)),
                    colX0 + 7, y + 5, on ? 0xFFFFFFFF : 0xFFF4F4F8);
            // Liczba pozycji w kategorii.
            Component n = dev.galtevik.client.ui.Theme.bold(String.valueOf(items(cat[0]).size()));
            // The count comes from items, so it matches the list's allowed/available filtering. It
            // is drawn at scale 0.7, so its measured width is scaled by 0.7 to right-align it 7 px
            // inside the column.
            dev.galtevik.client.ui.Theme.small(g, n, colX1 - 7 - (int) (dev.galtevik.client.ui.Theme.width(n) * 0.7f),
                    y + 6, 0xFF74747C, 0.7f);
            // Copied into a local so each lambda captures its own tab's id.
            String id = cat[0];
            // Clicking a tab selects it, resets scroll and clears the search, so the chosen
            // category is shown rather than search results.
            hits.add(new Hit(colX0, y, colX1, y + 18, () -> {
                category = id;
                scroll = 0;
                if (search != null) search.setValue("");
            }));
            y += 20;
        }

        // Przyciski z dna rosną w górę, niezależnie od liczby kart.
        y = win.y1() - 10 - 20;
        // Buttons stack from the bottom up: "Klawisze" is lowest, "Peleryna" sits above it when
        // allowed, then "Skiny", and "Edytuj HUD" is on top.
        y = side(g, y, "Klawisze", "keyboard", 0, mouseX, mouseY,
                () -> minecraft.gui.setScreen(new KeybindsScreen(this)));
        // The cape button appears only when Capes.ownAllowed() is true; otherwise "Skiny" moves
        // down into its slot.
        if (dev.galtevik.client.build.Capes.ownAllowed())
            y = side(g, y, "Peleryna", "shirt", 0, mouseX, mouseY,
                    () -> minecraft.gui.setScreen(new CapesScreen(this)));
        y = side(g, y, "Skiny", "skin", 0, mouseX, mouseY,
                () -> minecraft.gui.setScreen(new SkinsScreen(this)));
        // Nothing sits above this button, so its returned y is dropped; it passes style 1 where
        // the other buttons pass 0.
        side(g, y, Component.translatable("galtevik.menu.edit_hud").getString(), "edit", 1, mouseX, mouseY,
                () -> minecraft.gui.setScreen(new HudEditorScreen(this)));
    }

    /**
     * Draws a full-column-width button 20 px tall at y, registers its hit, and returns the y of
     * the next button up: 24 px higher, which is the 20 px height plus a 4 px gap.
     */
    private int side(net.minecraft.client.gui.GuiGraphicsExtractor g, int y, String label, String icon,
                     int style, int mouseX, int mouseY, Runnable action) {
        GalteVikWindow.button(g, colX0, y, colX1 - colX0, 20, icon, label, style, mouseX, mouseY);
        hits.add(new Hit(colX0, y, colX1, y + 20, action));
        return y - 24;
    }

    // --------------------------------------------------------------- Szczegóły

    private void list(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Computed once per frame; the same list feeds the header counts, the rows and the
        // scrollbar.
        java.util.List<Item> items = visible();
        boolean searching = search != null && !search.getValue().isBlank();
        int y = win.top() + 8;

        // Nagłówek: nazwa kategorii albo „Wyniki” przy szukaniu, plus liczba pozycji.
        String title = searching ? "Wyniki" : label(CATEGORIES[index(category)]);
        // The title comes from CATEGORIES through index, which falls back to the first entry if
        // the stored category isn't found.
        Component t = dev.galtevik.client.ui.Theme.bold(title);
        // Push and pop confine the 1.4x scale to the title, so later drawing is unaffected.
        g.pose().pushMatrix();
        g.pose().translate(listX0, y);
        g.pose().scale(1.4f, 1.4f);
        dev.galtevik.client.ui.Theme.text(g, t, 0, 0, 0xFFF4F4F8);
        g.pose().popMatrix();
        // Ile pozycji jest włączonych.
        long on = items.stream().filter(i -> i.on().getAsBoolean()).count();
        // The subtitle sits after the scaled title, at its measured width times 1.4 plus 8 px. The
        // enabled count polls every item, including rows scrolled out of view, and "pozycja" is
        // used only for exactly one item.
        dev.galtevik.client.ui.Theme.small(g, dev.galtevik.client.ui.Theme.ui(items.size()
                + (items.size() == 1 ? " pozycja" : " pozycji") + " · " + on + " włączonych"),
                listX0 + (int) (dev.galtevik.client.ui.Theme.width(t) * 1.4f) + 8, y + 3, 0xFF74747C, 0.8f);
        y += 18;

        // Rows that fit under the header, at least 1: with 200 px from y to y1-8, 200/26 rounds
        // down to 7 rows.
        int rows = Math.max(1, (win.y1() - 8 - y) / ROW);
        // Clamps scroll to 0..size-rows; with 10 items and 7 rows the largest offset is 3. When
        // everything fits, size-rows is negative and the outer max brings scroll back to 0, which
        // also undoes any wheel scrolling past the end.
        scroll = Math.max(0, Math.min(scroll, items.size() - rows));

        // Draws only the slice from scroll to scroll+rows, stopping early if items run out.
        for (int i = scroll; i < items.size() && i < scroll + rows; i++) {
            Item it = items.get(i);
            int y0 = y;
            // Each row is ROW-3 = 23 px tall, leaving a 3 px gap before the next one.
            int y1 = y + ROW - 3;
            boolean hover = mouseX >= listX0 && mouseX < listX1 && mouseY >= y0 && mouseY < y1;
            boolean enabled = it.on().getAsBoolean();
            dev.galtevik.client.ui.Theme.panel(g, listX0, y0, listX1, y1, hover ? 0x18FFFFFF : 0x0CFFFFFF);
            // Cienki brzeg wiersza.
            dev.galtevik.client.ui.Theme.ring(g, listX0, y0, listX1, y1, 0x10FFFFFF);

            // Znacznik z ikoną; podświetlony, gdy pozycja jest włączona.
            dev.galtevik.client.ui.Theme.pill(g, listX0 + 5, y0 + 3, listX0 + 22, y0 + 20,
                    enabled ? dev.galtevik.client.ui.Theme.withAlpha(dev.galtevik.client.ui.Theme.BRAND, 0.2f) : 0x14FFFFFF);
            dev.galtevik.client.ui.Theme.icon(g, it.icon(), listX0 + 9, y0 + 7, 9,
                    enabled ? dev.galtevik.client.ui.Theme.BRAND_LIGHT : 0xFF74747C);

            // Przełącznik po prawej.
            int tx1 = listX1 - 7;
            // The switch is 22 px wide and ends 7 px from the list's right edge.
            int tx0 = tx1 - 22;
            toggle(g, tx0, y0 + 6, enabled);
            // The switch's hit spans the full row height plus 2 px on each side, and it reads on()
            // at click time, so the flip always starts from the current state.
            hits.add(new Hit(tx0 - 2, y0, tx1 + 2, y1, () -> it.set().accept(!it.on().getAsBoolean())));

            // Na lewo od przełącznika „Ustaw w HUD” dla modułów — włącza moduł i otwiera edytor.
            int right = tx0 - 8;
            // Only module rows get the placement button; general options keep the full width for
            // their text.
            if (it.module() != null) {
                String place = "Ustaw w HUD";
                // Width is the label measured bold at 0.75 scale plus 14 px, matching the 7 px
                // text offset on each side.
                int bw = (int) (dev.galtevik.client.ui.Theme.width(dev.galtevik.client.ui.Theme.bold(place)) * 0.75f) + 14;
                int bx = right - bw;
                boolean bh = mouseX >= bx && mouseX < right && mouseY >= y0 + 5 && mouseY < y0 + 18;
                dev.galtevik.client.ui.Theme.pill(g, bx, y0 + 5, right, y0 + 18, bh ? 0x30FFFFFF : 0x16FFFFFF);
                dev.galtevik.client.ui.Theme.small(g, dev.galtevik.client.ui.Theme.bold(place), bx + 7, y0 + 9,
                        bh ? 0xFFFFFFFF : 0xFFA3A3AB, 0.75f);
                hits.add(new Hit(bx, y0 + 5, right, y0 + 18, () -> {
                    // Enables the module before opening the HUD editor with this screen as its
                    // parent.
                    it.module().setEnabled(true);
                    minecraft.gui.setScreen(new HudEditorScreen(this));
                }));
                // Moves the text limit left of the button, keeping an 8 px gap.
                right = bx - 8;
            }
            // Nazwa i opis — obcięcie zależy od tego, co zostało po prawej.
            Component name = dev.galtevik.client.ui.Theme.bold(it.name());
            // Text runs from listX0+28, past the icon marker, up to right; nameW is used only by
            // the preview check below.
            int nameW = Math.min(dev.galtevik.client.ui.Theme.width(name), right - (listX0 + 28));
            dev.galtevik.client.ui.Theme.text(g,
                    dev.galtevik.client.ui.Theme.fit(it.name().getString(), right - (listX0 + 28), 1.0f, true),
                    listX0 + 28, y0 + 4, enabled ? 0xFFF4F4F8 : 0xFFA3A3AB);
            // Opis w skali 0.72, szerokość przeliczona do tej skali.
            dev.galtevik.client.ui.Theme.small(g,
                    dev.galtevik.client.ui.Theme.fit(it.desc().getString(), (int) ((right - (listX0 + 28)) / 0.72f), 0.72f, false),
                    listX0 + 28, y0 + 14, 0xFF74747C, 0.72f);

            // A preview is offered only for module rows whose name column has positive width; if
            // the buttons leave no room for the name, nothing is marked hovered.
            if (hover && it.module() != null && nameW > 0) {
                hovered = it.module();
                hoveredY = y0;
            }
            y += ROW;
        }

        // An empty list comes from a search with no match or a category whose modules were all
        // filtered out.
        if (items.isEmpty()) {
            dev.galtevik.client.ui.Theme.small(g, dev.galtevik.client.ui.Theme.ui("Nic nie pasuje"), listX0, y + 4, 0xFF74747C, 0.85f);
        }
        // The scrollbar appears only when items overflow, and it takes pixels: scroll*ROW out of
        // (size-rows)*ROW. With scroll 3 and a maximum of 3, the thumb sits at the end.
        if (items.size() > rows) {
            dev.galtevik.client.ui.Theme.scrollbar(g, win.x1() - 5, win.top() + 26, win.y1() - 6,
                    scroll * ROW, (items.size() - rows) * ROW);
        }
    }

    /**
     * Linear search; an unknown id maps to 0, the "info" entry.
     */
    private static int index(String cat) {
        for (int i = 0; i < CATEGORIES.length; i++) if (CATEGORIES[i][0].equals(cat)) return i;
        return 0;
    }

    /**
     * Draws a 22x12 px switch with an 8x8 knob inset 2 px: the knob's left edge is at x+12 when
     * on, ending 2 px before the right end, and at x+2 when off.
     */
    private static void toggle(net.minecraft.client.gui.GuiGraphicsExtractor g, int x, int y, boolean on) {
        dev.galtevik.client.ui.Theme.pill(g, x, y, x + 22, y + 12, on ? dev.galtevik.client.ui.Theme.BRAND : 0x30FFFFFF);
        int k = on ? x + 12 : x + 2;
        dev.galtevik.client.ui.Theme.pill(g, k, y + 2, k + 8, y + 10, on ? 0xFFFFFFFF : 0xFFD4D4D8);
    }

    /** Podgląd najechanego modułu, pod kartami kategorii. */
    private void preview(net.minecraft.client.gui.GuiGraphicsExtractor g, HudModule module, int rowY) {
        // Rozmiar z modułu, co najmniej 90 px szerokości.
        int mw = module.previewWidth();
        int mh = module.previewHeight();
        // Adds 8 px of padding per side to the content width, with a minimum content width of 90:
        // a 60 px module gives 106. Height adds 16 px above for the label and 8 px below.
        int w = Math.max(mw, 90) + 16;
        int h = 16 + mh + 8;
        // Aligned to the category column's left edge.
        int x = colX0;
        // Pod kartami kategorii, utrzymane w granicach ekranu.
        int y = win.top() + 20 + CATEGORIES.length * 20 + 6;
        // With five CATEGORIES entries the starting y is top+20+5*20+6 = top+126, then it is kept
        // at least 4 px from the screen's top and bottom.
        y = Math.max(4, Math.min(y, height - 4 - h));

        dev.galtevik.client.ui.Theme.shadow(g, x, y, x + w, y + h, 0x90);
        dev.galtevik.client.ui.Theme.panelLarge(g, x, y, x + w, y + h, 0xF00E0E12);
        dev.galtevik.client.ui.Theme.ringLarge(g, x, y, x + w, y + h,
                dev.galtevik.client.ui.Theme.withAlpha(dev.galtevik.client.ui.Theme.BRAND, 0.5f));
        dev.galtevik.client.ui.Theme.small(g, dev.galtevik.client.ui.Theme.bold("PODGLĄD"),
                x + 8, y + 5, dev.galtevik.client.ui.Theme.BRAND_PALE, 0.65f);
        // The module draws itself under the "PODGLĄD" label, 8 px in and 14 px down from the box
        // corner.
        module.render(g, x + 8, y + 14, true);
    }

    // ------------------------------------------------------------------ Wejście

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        // Najpierw zakładki okna, potem widgety (pole szukania), na końcu własne obszary kliknięć.
        if (GalteVikTabs.click(event.x(), event.y(), GalteVikTabs.Tab.MODULES)) return true;
        // After the tabs, super gives widgets such as the search field the click first; the custom
        // rectangles are checked only if no widget takes it.
        if (super.mouseClicked(event, doubleClick)) return true;
        // Iterates over a copy, so the loop is unaffected if anything changes hits while an action
        // runs. The first rectangle containing the point wins, and the UI click sound plays before
        // its action.
        for (Hit hit : java.util.List.copyOf(hits)) {
            if (event.x() >= hit.x0() && event.x() < hit.x1()
                    && event.y() >= hit.y0() && event.y() < hit.y1()) {
                minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                        .forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                hit.action().run();
                return true;
            }
        }
        // Returning false means the click missed every tab, widget and rectangle.
        return false;
    }

    /** Kółko przewija listę o jeden wiersz; górną granicę pilnuje rysowanie listy. */
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each wheel event moves exactly one row whatever its size: positive sy (wheel up) lowers
        // scroll, negative raises it, and it is floored at 0. This happens wherever the pointer
        // is.
        scroll = Math.max(0, scroll - (int) Math.signum(sy));
        // The event is always consumed, even when the list can't move.
        return true;
    }

    @Override
    public void onClose() {
        // Saves the config so the toggles' field changes are written before returning to the
        // parent.
        GalteVikClient.config().save();
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this menu is open in singleplayer.
        return false;
    }
}
