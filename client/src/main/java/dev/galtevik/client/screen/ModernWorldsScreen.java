/*
 * Shows the player's saved worlds as a searchable, sortable list, with a detail panel beside it
 * when the drawer leaves room, and actions to play, create, edit, recreate, open the folder or
 * delete a world. The first init starts an asynchronous load through LevelStorageSource, and its
 * result is applied on the client thread. Each frame, content() filters and sorts that snapshot,
 * draws the rows and registers click areas through hit(). Row clicks set the shared selected id,
 * which drives the detail panel, the play button and the Enter key. Every action that changes a
 * world ends by reopening a fresh instance of this screen instead of patching the list in place.
 */
package dev.galtevik.client.screen;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.datafixers.util.Pair;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.ui.Theme;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.AlertScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.FaviconTexture;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.NoticeWithLinkScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageException;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.LevelSummary;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * Przeglądarka światów GalteVik w układzie lista–szczegóły.
 *
 * <p>Po lewej lista (miniaturki, data ostatniej gry), po prawej (na szerokim ekranie)
 * podgląd wybranego świata i akcje. Odczyt i operacje na światach idą przez
 * {@link LevelStorageSource}.</p>
 */
public class ModernWorldsScreen extends ModernBase {

    /**
     * Fixed row height in pixels; together with ROW_GAP it sets the 37 px pitch used for both
     * drawing and scroll range.
     */
    private static final int ROW_H = 34;
    private static final int ROW_GAP = 3;

    /**
     * Time pattern used for the "today" and "yesterday" labels; older dates use the Polish-locale
     * DATE pattern, such as "5 mar 2024".
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.forLanguageTag("pl"));

    /**
     * Snapshot from the last load, kept in loader order; it stays empty until the async load
     * completes.
     */
    private List<LevelSummary> all = List.of();
    private boolean loading = true;
    private @Nullable Component error;
    /**
     * Caches textures per level id, including null for worlds whose icon is missing or unreadable,
     * so a failed read is not retried every frame.
     */
    private final Map<String, FaviconTexture> icons = new HashMap<>();

    /**
     * Level id of the chosen world, matched against the loaded summaries on each frame rather than
     * holding the summary object.
     */
    private @Nullable String selected;
    private int scroll;
    /**
     * Id and time of the previous row click, used to detect a double click.
     */
    private @Nullable String lastClickId;
    private long lastClickAt;

    private @Nullable EditBox search;
    /**
     * Selects the ordering applied in filtered(); the value is the index of the sort chip that was
     * clicked.
     */
    private int sort; // 0 = ostatnio grane, 1 = nazwa, 2 = tryb

    public ModernWorldsScreen(@Nullable Screen parent) {
        super(Component.translatable("selectWorld.title"), parent);
    }

    @Override
    protected void init() {
        super.init();
        int dw = drawerWidth();
        // Passing the previous box lets the typed query survive when init runs again, for example
        // after a resize.
        search = field(28, 42, dw - 14 - 28, Component.translatable("galtevik.worlds.search"), 64, search);
        // Any change to the query jumps back to the top, because the old offset may point past the
        // shorter filtered list.
        search.setResponder(v -> scroll = 0);
        // Loads only on the first init; later inits, such as after a resize, keep the data already
        // fetched.
        if (loading && all.isEmpty() && error == null) load();
    }

    private void load() {
        LevelStorageSource source = minecraft.getLevelSource();
        try {
            // Finding candidates can throw LevelStorageException right away; reading the summaries
            // happens asynchronously.
            LevelStorageSource.LevelCandidates candidates = source.findLevelCandidates();
            // The callback is moved onto the client thread with minecraft.execute, so the screen
            // fields are only written there.
            source.loadLevelSummaries(candidates).whenComplete((list, err) -> minecraft.execute(() -> {
                loading = false;
                if (err != null) {
                    error = Component.translatable("galtevik.worlds.load_error");
                    GalteVikClient.LOGGER.error("Nie udało się wczytać listy światów", err);
                    return;
                }
                // Sorts by LevelSummary's natural ordering; sort mode 0 later keeps exactly this
                // order.
                all = list.stream().sorted().toList();
                // Preselects the first world only when nothing was chosen before, so a selection
                // is never overwritten.
                if (selected == null && !all.isEmpty()) selected = all.get(0).getLevelId();
            }));
        } catch (LevelStorageException e) {
            loading = false;
            error = e.getMessageComponent();
        }
    }

    private void reload() {
        // Rebuilds the whole screen, which triggers a new load, instead of updating the current
        // list.
        minecraft.gui.setScreen(new ModernWorldsScreen(parent));
    }

    @Override
    protected @Nullable Component subtitle() {
        if (loading) return Component.translatable("galtevik.worlds.loading");
        return Component.translatable("galtevik.worlds.count", all.size());
    }

    private List<LevelSummary> filtered() {
        // An absent search box counts as an empty query, so every world passes.
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        List<LevelSummary> out = new ArrayList<>();
        for (LevelSummary s : all) {
            // A world passes when the lowercased, trimmed query occurs in either its display name
            // or its folder id; for example, "farm" matches a name "My Farm" or an id "farm_2".
            if (!q.isEmpty() && !s.getLevelName().toLowerCase(Locale.ROOT).contains(q)
                    && !s.getLevelId().toLowerCase(Locale.ROOT).contains(q)) continue;
            out.add(s);
        }
        // Mode 1 sorts by lowercased name. Mode 2 sorts by game-mode ordinal, and ties are ordered
        // by the negated last-played time, so the most recent comes first. Mode 0 leaves the
        // loaded order.
        if (sort == 1) out.sort(Comparator.comparing(s -> s.getLevelName().toLowerCase(Locale.ROOT)));
        else if (sort == 2) out.sort(Comparator.<LevelSummary, Integer>comparing(s -> s.getGameMode().ordinal())
                .thenComparing(s -> -s.getLastPlayed()));
        return out;
    }

    private @Nullable LevelSummary selectedSummary() {
        // Searches the full list, not the filtered one, so a selection hidden by the search still
        // shows in the detail panel.
        for (LevelSummary s : all) if (s.getLevelId().equals(selected)) return s;
        return null;
    }

    @Override
    protected int drawerWidth() {
        return standardDrawer();
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (search != null) fieldBackground(g, search, "search");

        int dw = drawerWidth();
        // The detail panel is drawn only when the drawer is narrower than the window; otherwise a
        // compact play button is shown instead.
        boolean side = dw < this.width; // szerszy layout gdy drawer nie zajmuje całości ekranu
        int x0 = 14;
        int x1 = dw - 14;
        int cy = 72;

        // Sortowanie
        int cx = x0;
        String[] sorts = {"galtevik.worlds.sort_recent", "galtevik.worlds.sort_name", "galtevik.worlds.sort_mode"};
        for (int i = 0; i < sorts.length; i++) {
            Component label = Theme.bold(Component.translatable(sorts[i]));
            // Chip width is the label measured at the 0.8 draw scale plus 14 px padding; for
            // example, a 50 px label gives 40 + 14 = 54 px.
            int w = (int) (Theme.width(label) * 0.8f) + 14;
            boolean on = sort == i;
            boolean hover = hover(mouseX, mouseY, cx, cy, cx + w, cy + 15);
            Theme.panel(g, cx, cy, cx + w, cy + 15, on ? Theme.withAlpha(Theme.BRAND, 0.25f) : (hover ? 0x18FFFFFF : 0x0DFFFFFF));
            Theme.small(g, label, cx + 7, cy + 4, on ? 0xFFFFFFFF : 0xFFA3A3AB, 0.8f);
            // Copies the loop index into an effectively final local so the click lambda can
            // capture it.
            int idx = i;
            // Changing the sort resets scrolling so the new order starts at the top.
            hit(cx, cy, cx + w, cy + 15, () -> { sort = idx; scroll = 0; });
            cx += w + 4;
        }

        int y0 = 94;
        int bottom = this.height - 42;

        // Tworzenie świata — zawsze dostępne
        Component create = Component.translatable("galtevik.worlds.create");
        // Drawn before the loading and error checks, so a world can be created even while the list
        // is unavailable.
        button(g, x0, this.height - 34, buttonWidth("plus", create) + 6, 22, "plus", create,
                Style.PRIMARY, mouseX, mouseY, () -> CreateWorldScreen.openFresh(minecraft, () -> minecraft.gui.setScreen(this)));

        // While loading or after a failure, only the message is drawn and no rows or click areas
        // are registered.
        if (loading || error != null) {
            Component msg = error != null ? error : Component.translatable("galtevik.worlds.loading");
            Theme.centered(g, Theme.ui(msg), (x0 + x1) / 2, y0 + 30, error != null ? 0xFFF87171 : 0xFFA3A3AB);
            return;
        }

        List<LevelSummary> list = filtered();
        // Tests the unfiltered list: no saved worlds at all shows the empty state, while a search
        // with no hits shows "no results" below.
        if (all.isEmpty()) {
            empty(g, side ? dw : 0, this.height / 2 - 70, this.width, mouseX, mouseY);
            return;
        }

        // Kolumna listy
        int content = list.size() * (ROW_H + ROW_GAP);
        // Clamps scroll to the range from 0 to total height minus visible height. For example, 10
        // rows give 370 px; with a 200 px viewport the maximum is 170. When the content fits, the
        // max with 0 keeps the list at the top.
        scroll = Math.max(0, Math.min(scroll, content - (bottom - y0)));
        clip(g, x0 - 4, y0, x1 + 4, bottom);
        int y = y0 - scroll;
        for (LevelSummary s : list) {
            // Only rows that overlap the viewport are drawn, so click areas are registered only
            // for visible rows.
            if (y + ROW_H >= y0 && y < bottom) row(g, s, x0 - 4, y, x1 - x0 + 8, mouseX, mouseY);
            y += ROW_H + ROW_GAP;
        }
        unclip(g);
        scrollbar(g, x1 + 6, y0, bottom, scroll, content);

        if (list.isEmpty()) {
            Theme.centered(g, Theme.ui(Component.translatable("galtevik.worlds.no_results")), (x0 + x1) / 2, y0 + 20, 0xFF74747C);
        }

        LevelSummary sel = selectedSummary();
        if (sel == null) return;

        if (side) {
            int detailsX = dw + 26;
            details(g, sel, detailsX, 30, this.width - 24, this.height - 24, mouseX, mouseY);
        } else {
            Component play = Component.translatable("galtevik.worlds.play");
            int pw = buttonWidth("play", play) + 6;
            // In the narrow layout this button is the only way, apart from a double click or
            // Enter, to start the selected world.
            button(g, x1 - pw, this.height - 34, pw, 22, "play", play, Style.SECONDARY, mouseX, mouseY, () -> join(sel));
        }
    }

    /**
     * Centres the empty-state icon, texts and button on the x0–x1 span; in the wide layout that
     * span is the area right of the drawer.
     */
    private void empty(GuiGraphicsExtractor g, int x0, int y0, int x1, int mouseX, int mouseY) {
        int cx = (x0 + x1) / 2;
        Theme.icon(g, "world", cx - 16, y0 + 24, 32, Theme.withAlpha(Theme.BRAND_LIGHT, 0.8f));
        Theme.centered(g, Theme.bold(Component.translatable("galtevik.worlds.empty")), cx, y0 + 66, 0xFFF4F4F8);
        Theme.centered(g, Theme.ui(Component.translatable("galtevik.worlds.empty_hint")), cx, y0 + 80, 0xFFA3A3AB);
        Component create = Component.translatable("galtevik.worlds.create_first");
        int w = buttonWidth("plus", create) + 10;
        button(g, cx - w / 2, y0 + 98, w, 24, "plus", create, Style.PRIMARY, mouseX, mouseY,
                () -> CreateWorldScreen.openFresh(minecraft, () -> minecraft.gui.setScreen(this)));
    }

    private void row(GuiGraphicsExtractor g, LevelSummary s, int x, int y, int w, int mouseX, int mouseY) {
        boolean isSel = s.getLevelId().equals(selected);
        boolean hover = hoverClipped(mouseX, mouseY, x, y, x + w, y + ROW_H);
        // A selected row gets a tinted panel plus a 2 px accent bar at its left edge; a hovered
        // row gets only a faint panel.
        if (isSel || hover) {
            Theme.panel(g, x, y, x + w, y + ROW_H, isSel ? Theme.withAlpha(Theme.BRAND, 0.16f) : 0x10FFFFFF);
        }
        if (isSel) Theme.panel(g, x, y + 6, x + 2, y + ROW_H - 6, Theme.BRAND);

        int iconSize = 26;
        worldIcon(g, s, x + 6, y + 4, iconSize);

        int tx = x + 6 + iconSize + 8;
        int right = x + w - 8;
        // Wersja po prawej, nazwa wypełnia resztę (z ucinaniem), opis poniżej.
        Component ver = Theme.ui(s.getWorldVersionName());
        // The version label is measured at its 0.75 draw scale, so the name can be cut to exactly
        // the space left of it.
        int vw = (int) (Theme.width(ver) * 0.75f);
        Theme.small(g, ver, right - vw, y + 7, 0xFF74747C, 0.75f);
        Theme.text(g, Theme.fit(s.getLevelName(), right - vw - 8 - tx, 1.0f, true), tx, y + 7, 0xFFF4F4F8);
        int warn = warningColor(s);
        // A warning, when present, replaces the "last played · mode" line and is drawn in the
        // warning colour.
        String sub = warn != 0 ? warningText(s).getString()
                : lastPlayed(s) + " · " + modeLabel(s).getString();
        Theme.small(g, Theme.fit(sub, right - tx, 0.78f, false), tx, y + 20, warn != 0 ? warn : 0xFF74747C, 0.78f);

        hit(x, y, x + w, y + ROW_H, () -> {
            // Drugi klik wybranego wiersza bliski czasowo = wejście do świata.
            long now = Util.getMillis();
            // Joins only when the same row was clicked within 300 ms. The check runs before
            // lastClickId and lastClickAt are updated, so a first click on a row only selects it.
            if (s.getLevelId().equals(lastClickId) && now - lastClickAt < 300) join(s);
            selected = s.getLevelId();
            lastClickId = s.getLevelId();
            lastClickAt = now;
        });
    }

    private void details(GuiGraphicsExtractor g, LevelSummary s, int x0, int y0, int x1, int y1, int mouseX, int mouseY) {
        int w = x1 - x0;
        // The icon side is a quarter of the panel height, clamped to 56–96 px; a 246 px tall panel
        // gives 61 px.
        int icon = Math.min(96, Math.max(56, (y1 - y0) / 4));
        worldIcon(g, s, x0, y0, icon);

        int tx = x0 + icon + 14;
        bigTitle(g, s.getLevelName(), tx, y0 + icon / 2 - 18, 2.1f, x1 - tx);
        String sub = modeLabel(s).getString() + " · " + lastPlayed(s) + " · " + s.getWorldVersionName().getString();
        Theme.small(g, Theme.fit(sub, x1 - tx, 0.85f, false), tx, y0 + icon / 2 + 8, 0xFFD4D4D8, 0.85f);

        // Pastylki z kluczowymi flagami.
        int y = y0 + icon + 14;
        int cx = x0;
        cx += chip(g, cx, y, Component.translatable("galtevik.worlds.mode"), modeLabel(s), modeColor(s)) + 5;
        cx += chip(g, cx, y, Component.translatable("galtevik.worlds.cheats"),
                s.hasCommands() ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF,
                s.hasCommands() ? 0xFF4ADE80 : 0xFFA3A3AB) + 5;
        // The folder-name chip is drawn only when at least 120 px remain before the right edge.
        if (cx + 120 < x1) chip(g, cx, y, Component.translatable("galtevik.worlds.folder_name"), Component.literal(s.getLevelId()), 0xFFA3A3AB);

        y += 28;
        // Ostrzeżenia (blokada, kompatybilność…) bez ramki, zawijane do szerokości kolumny.
        int warn = warningColor(s);
        if (warn != 0) {
            // Warning text is wrapped to the panel width and advances 10 px per line.
            for (FormattedCharSequence line : font.split(Theme.ui(warningText(s)), w)) {
                g.text(font, line, x0, y, warn, false);
                y += 10;
            }
        }

        // Akcje — rząd przy dole, z dużym przyciskiem głównym.
        Component primary = s.primaryActionMessage();
        // Compares rendered strings so that only the plain "select" action is renamed to this
        // client's play label; other labels, such as upgrade prompts, are kept.
        if (primary.getString().equals(Component.translatable("selectWorld.select").getString())) {
            primary = Component.translatable("galtevik.modern.play");
        }
        int by = y1 - 30;
        bigButton(g, x0, by, "play", primary, mouseX, mouseY,
                s.primaryActionActive() ? () -> join(s) : null);
        // Places the next button after the main one, using the bold label width scaled by 1.3,
        // plus 54 px for the main button's padding and icon, plus an 8 px gap.
        int bx = x0 + (int) (Theme.width(Theme.bold(primary)) * 1.3f) + 54 + 8;
        bx += sideButton(g, bx, by, "edit", Component.translatable("selectWorld.edit"),
                Style.SECONDARY, mouseX, mouseY, s.canEdit() ? () -> edit(s) : null) + 5;
        // The recreate button appears only when the world allows it, and the buttons after it
        // shift left by 27 px when it is absent.
        if (s.canRecreate()) {
            iconButton(g, bx, by + 4, 22, "reset", Component.translatable("galtevik.worlds.recreate"),
                    Style.SECONDARY, mouseX, mouseY, () -> recreate(s));
            bx += 27;
        }
        iconButton(g, bx, by + 4, 22, "folder", Component.translatable("galtevik.worlds.folder"),
                Style.SECONDARY, mouseX, mouseY,
                () -> Blaze3D.openPath(minecraft.getLevelSource().getLevelPath(s.getLevelId())));
        bx += 27;
        sideButton(g, bx, by, "trash", Component.translatable("selectWorld.delete"),
                Style.DANGER, mouseX, mouseY, s.canDelete() ? () -> delete(s) : null);
    }

    private void info(GuiGraphicsExtractor g, int x, int y, int w, Component label, Component value, int color) {
        Theme.small(g, Theme.ui(label), x, y, 0xFFA3A3AB, 0.85f);
        // The value is cut to 60% of the row width, converted back to unscaled units because it is
        // drawn at 0.85 scale; it is then right-aligned.
        Component v = Theme.fit(value.getString(), (int) (w * 0.6f / 0.85f), 0.85f, false);
        Theme.small(g, v, x + w - (int) (Theme.width(v) * 0.85f), y, color, 0.85f);
    }

    private void worldIcon(GuiGraphicsExtractor g, LevelSummary s, int x, int y, int size) {
        FaviconTexture tex = icon(s);
        if (tex != null) {
            g.blit(RenderPipelines.GUI_TEXTURED, tex.textureLocation(), x, y, 0.0f, 0.0f, size, size, size, size);
            Theme.ring(g, x, y, x + size, y + size, 0x30FFFFFF);
            return;
        }
        // Placeholder: kolor z hasha identyfikatora świata + pierwsza litera nazwy, gdy świat nie ma ikony.
        int hue = s.getLevelId().hashCode() & 0xFFFF;
        int color = 0xFF000000 | Mth.hsvToRgb(hue / 65535.0f, 0.55f, 0.75f);
        Theme.horizontalGradient(g, x, y, x + size, y + size, Theme.withAlpha(color, 0.85f),
                Theme.withAlpha(Theme.lerpColor(color, 0xFF000000, 0.45f), 0.85f));
        Theme.ring(g, x, y, x + size, y + size, 0x30FFFFFF);
        Component letter = Theme.bold(s.getLevelName().isEmpty() ? "?"
                : s.getLevelName().substring(0, 1).toUpperCase(Locale.ROOT));
        // Text is scaled so that the letter grows with the tile; a 26 px tile gives about 1.44×.
        float scale = size / 18.0f;
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        // Translates to the tile centre before scaling, so the centred glyph offsets stay in
        // unscaled units.
        pose.translate(x + size / 2.0f, y + size / 2.0f);
        pose.scale(scale, scale);
        Theme.text(g, letter, -Theme.width(letter) / 2, -4, 0xEEFFFFFF);
        pose.popMatrix();
    }

    private @Nullable FaviconTexture icon(LevelSummary s) {
        String id = s.getLevelId();
        // containsKey is used instead of a null check because null is a valid cached result
        // meaning "no icon".
        if (icons.containsKey(id)) return icons.get(id);
        FaviconTexture tex = null;
        Path file = s.getIcon();
        if (file != null && Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                tex = FaviconTexture.forWorld(minecraft.getTextureManager(), id);
                tex.upload(NativeImage.read(in));
            } catch (Throwable e) {
                if (tex != null) tex.close();
                tex = null;
            }
        }
        icons.put(id, tex);
        return tex;
    }

    private static Component modeLabel(LevelSummary s) {
        // Hardcore is checked first because it is a separate flag on top of the stored game mode.
        if (s.isHardcore()) return Component.translatable("gameMode.hardcore");
        return s.getGameMode().getShortDisplayName();
    }

    private static int modeColor(LevelSummary s) {
        if (s.isHardcore()) return 0xFFF87171;
        // Survival, and any mode not listed here, falls through to green.
        return s.getGameMode() == GameType.CREATIVE ? Theme.ACCENT
                : s.getGameMode() == GameType.SPECTATOR ? 0xFFA3A3AB
                : s.getGameMode() == GameType.ADVENTURE ? 0xFFFACC15 : 0xFF4ADE80;
    }

    private static String lastPlayed(LevelSummary s) {
        long ms = s.getLastPlayed();
        // A non-positive timestamp means the time is unknown and is shown as a dash.
        if (ms <= 0) return "-";
        ZonedDateTime time = ZonedDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
        LocalDate today = LocalDate.now();
        // Compares calendar dates in the system time zone, so 23:50 yesterday reads as "yesterday"
        // even if less than a day has passed.
        if (time.toLocalDate().equals(today)) return Component.translatable("galtevik.worlds.today", TIME.format(time)).getString();
        if (time.toLocalDate().equals(today.minusDays(1))) return Component.translatable("galtevik.worlds.yesterday", TIME.format(time)).getString();
        return DATE.format(time);
    }

    private static int warningColor(LevelSummary s) {
        // Returns a red or yellow colour for problem worlds, and 0 when there is nothing to warn
        // about; callers use 0 to mean no warning.
        if (s instanceof LevelSummary.CorruptedLevelSummary || s instanceof LevelSummary.SymlinkLevelSummary
                || s.isLocked() || s.requiresManualConversion() || !s.isCompatible()) return 0xFFF87171;
        if (s.shouldBackup()) return 0xFFFACC15;
        return 0;
    }

    private static Component warningText(LevelSummary s) {
        // The checks run in order of precedence, so a locked world reports the lock even if it is
        // also incompatible; if none apply, the summary's own info text is used.
        if (s.isLocked()) return Component.translatable("selectWorld.locked");
        if (s.requiresManualConversion()) return Component.translatable("selectWorld.conversion.tooltip");
        if (!s.isCompatible()) return Component.translatable("selectWorld.incompatible.tooltip");
        if (s.shouldBackup() && s.isDowngrade()) return Component.translatable("selectWorld.tooltip.fromNewerVersion1");
        return s.getInfo();
    }

    private void join(LevelSummary s) {
        // Returns early so that double clicks and Enter cannot open a world whose primary action
        // is disabled.
        if (!s.primaryActionActive()) return;
        if (s instanceof LevelSummary.SymlinkLevelSummary) {
            // A symlinked world only shows the warning screen, which returns here; it is never
            // opened from this path.
            minecraft.gui.setScreen(NoticeWithLinkScreen.createWorldSymlinkWarningScreen(() -> minecraft.gui.setScreen(this)));
            return;
        }
        // The open flow receives reload as its callback, which brings back a freshly loaded
        // version of this screen.
        minecraft.createWorldOpenFlows().openWorld(s.getLevelId(), this::reload);
    }

    private void delete(LevelSummary s) {
        minecraft.gui.setScreen(new ConfirmScreen(ok -> {
            if (ok) {
                minecraft.gui.setScreen(new ProgressScreen(true));
                // try-with-resources closes the storage access even when deletion throws.
                try (LevelStorageSource.LevelStorageAccess access = minecraft.getLevelSource().createAccess(s.getLevelId())) {
                    access.deleteLevel();
                } catch (IOException io) {
                    SystemToast.onWorldDeleteFailure(minecraft, s.getLevelId());
                    GalteVikClient.LOGGER.error("Nie udało się usunąć świata {}", s.getLevelId(), io);
                }
                // Failure is reported with a toast and a log entry, and the screen is still
                // reloaded; cancelling the dialog also just reloads.
                selected = null;
            }
            reload();
        }, Component.translatable("selectWorld.deleteQuestion"),
                Component.translatable("selectWorld.deleteWarning", s.getLevelName()),
                Component.translatable("selectWorld.deleteButton"), CommonComponents.GUI_CANCEL));
    }

    private void edit(LevelSummary s) {
        // Shows a "reading data" screen right away, because the access and edit screen are created
        // on the client thread.
        minecraft.setScreenAndShow(new GenericMessageScreen(Component.translatable("selectWorld.data_read")));
        LevelStorageSource.LevelStorageAccess access;
        try {
            // The access is not opened in try-with-resources because it must stay open while the
            // edit screen uses it. It is closed in the screen's callback, or below if creating the
            // screen fails.
            access = minecraft.getLevelSource().validateAndCreateAccess(s.getLevelId());
        } catch (Exception e) {
            SystemToast.onWorldAccessFailure(minecraft, s.getLevelId());
            GalteVikClient.LOGGER.error("Brak dostępu do świata {}", s.getLevelId(), e);
            reload();
            return;
        }
        try {
            minecraft.gui.setScreen(EditWorldScreen.create(minecraft, access, ok -> {
                access.safeClose();
                reload();
            }));
        } catch (Exception e) {
            access.safeClose();
            SystemToast.onWorldAccessFailure(minecraft, s.getLevelId());
            GalteVikClient.LOGGER.error("Nie udało się wczytać danych świata {}", s.getLevelId(), e);
            reload();
        }
    }

    private void recreate(LevelSummary s) {
        minecraft.setScreenAndShow(new GenericMessageScreen(Component.translatable("selectWorld.data_read")));
        // Here the access is closed when this method returns, so everything needed is copied out
        // first: the settings, the creation context and the datapack path.
        try (LevelStorageSource.LevelStorageAccess access = minecraft.getLevelSource().validateAndCreateAccess(s.getLevelId())) {
            Pair<LevelSettings, WorldCreationContext> recreated = minecraft.createWorldOpenFlows().recreateWorldData(access);
            LevelSettings settings = recreated.getFirst();
            WorldCreationContext context = recreated.getSecond();
            Path packs = CreateWorldScreen.createTempDataPackDirFromExistingWorld(
                    access.getLevelPath(LevelResource.DATAPACK_DIR), minecraft);
            // Validation can throw; this lands in the catch below, which shows an error alert
            // instead of opening the create screen.
            context.validate();
            Screen create = CreateWorldScreen.createFromExisting(minecraft, this::reload, settings, context, packs);
            // Worlds with legacy customized generation need an extra confirmation; cancelling
            // returns to this list.
            if (context.options().isOldCustomizedWorld()) {
                minecraft.gui.setScreen(new ConfirmScreen(ok -> minecraft.gui.setScreen(ok ? create : this),
                        Component.translatable("selectWorld.recreate.customized.title"),
                        Component.translatable("selectWorld.recreate.customized.text"),
                        CommonComponents.GUI_PROCEED, CommonComponents.GUI_CANCEL));
            } else {
                minecraft.gui.setScreen(create);
            }
        } catch (Exception e) {
            GalteVikClient.LOGGER.error("Nie udało się odtworzyć świata", e);
            minecraft.gui.setScreen(new AlertScreen(() -> minecraft.gui.setScreen(this),
                    Component.translatable("selectWorld.recreate.error.title"),
                    Component.translatable("selectWorld.recreate.error.text")));
        }
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Each wheel notch moves 24 px; scrolling up gives a positive scrollY and lowers the
        // offset. Range limits are applied on the next content() call.
        scroll -= (int) (scrollY * 24);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter joins the selected world only when the search box is not focused, so confirming a
        // typed query does not start a world.
        if (event.isConfirmation() && (search == null || !search.isFocused())) {
            LevelSummary s = selectedSummary();
            if (s != null) {
                join(s);
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public void removed() {
        // Releases every cached icon texture when the screen is removed; null entries and textures
        // already closed are skipped.
        icons.values().forEach(t -> { if (t != null && !t.isClosed()) t.close(); });
        icons.clear();
    }
}
