/*
 * Shows the game's settings as a sidebar of categories beside a scrolling list of rows, plus a
 * search box that matches row labels across every category. Each category holds a supplier that
 * rebuilds its rows on every call to rows(), so the lists reflect live state such as the selected
 * language or active packs. Each frame, content() draws the sidebar, picks rows from the current
 * category or from the search, clamps the scroll and hands the visible rows to row(), which
 * dispatches on the sealed Row type. Frame drawing records the hovered slider tracks and the key
 * mapping awaiting a new binding; the mouse and key handlers then read these to drag sliders and
 * bind keys. Changes are saved as they happen, and closing applies fullscreen mode, with a texture
 * reload when the mipmap level changed.
 */
package dev.galtevik.client.screen;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.InputConstants;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.config.WorkProfiles;
import dev.galtevik.client.ui.Theme;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.GraphicsPreset;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.CreditsAndAttributionScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.gui.screens.telemetry.TelemetryInfoScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.LanguageInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerModelPart;

import org.jspecify.annotations.Nullable;

/**
 * Drawer-based settings with a live search across all categories.
 */
public class ModernOptionsScreen extends ModernBase {
    /**
     * Width used for the sidebar; drawerWidth() adds 36 to it and the category titles are fitted
     * to it minus 40.
     */
    private static final int SIDEBAR_W = 132;
    private static final int ROW_H = 26;
    /**
     * Width of the right-hand control column in each row; sliders, cycle buttons and key buttons
     * all use it, and toggles sit at its right end.
     */
    private static final int CONTROL_W = 132;
    private final Options options;

    /**
     * Sealed so the pattern switches in row() can cover every row kind; label() is what the search
     * matches against and uses to tell non-option rows apart.
     */
    private sealed interface Row permits Header, OptionRow, ToggleRow, ActionRow, KeyRow, LanguageRow, TextRow, ProfileRow, WorkRow {
        Component label();
    }

    private record Header(Component label) implements Row {}
    /**
     * The label is the option's own caption text, taken from option.toString() by opt().
     */
    private record OptionRow(OptionInstance<?> option, Component label) implements Row {}
    /**
     * A boolean setting backed by a getter and a setter rather than an OptionInstance, used for
     * skin parts and the client config flags.
     */
    private record ToggleRow(Component label, BooleanSupplier get, Consumer<Boolean> set) implements Row {}
    /**
     * A labelled button row; a non-null hint makes the row 34 pixels tall and draws the hint as a
     * second, smaller line.
     */
    private record ActionRow(Component label, @Nullable Component hint, String icon, Component button, Runnable action) implements Row {}
    private record KeyRow(KeyMapping key, Component label) implements Row {}
    private record LanguageRow(String code, LanguageInfo info, Component label) implements Row {}
    private record TextRow(Component label) implements Row {}
    private record ProfileRow(Component label) implements Row {}
    private record WorkRow(Component label) implements Row {}

    /**
     * The rows supplier runs on every rows() call, so a category's content is rebuilt each frame
     * rather than cached.
     */
    private record Category(String id, String icon, Component title, Supplier<List<Row>> rows) {}
    /**
     * Screen rectangle of a slider track hovered during the last frame, with the option it
     * controls; mouseClicked tests clicks against these.
     */
    private record Slider(int x0, int y0, int x1, int y1, OptionInstance<?> option) {}

    private final List<Category> categories = new ArrayList<>();
    /**
     * Static, so the category last chosen in the sidebar is reopened by the next instance of this
     * screen; selectCategory() does not update it.
     */
    private static String lastCategory = "video";
    private String category = lastCategory;
    private int scroll;
    private @Nullable EditBox search;
    /**
     * Rebuilt each frame: cleared at the top of content() and filled by optionRow() only for
     * sliders under the cursor.
     */
    private final List<Slider> sliders = new ArrayList<>();
    /**
     * Slider being dragged, set by mouseClicked and cleared by mouseReleased; while set, that
     * option's row shows dragValue instead of the stored value.
     */
    private @Nullable Slider dragging;
    /**
     * Drag position as a fraction of the track, always clamped to 0..1.
     */
    private double dragValue;
    /**
     * Key mapping waiting for its next key press or mouse click; while non-null, mouse clicks and
     * key presses bind it instead of doing anything else, and Esc no longer closes the screen.
     */
    private @Nullable KeyMapping listening;
    /**
     * Mipmap level when the screen opened; removed() compares against it to decide whether
     * textures must be reloaded.
     */
    private final int oldMipmaps;
    /**
     * Reflected private fields of OptionInstance, looked up once on first use and shared by all
     * instances.
     */
    private static @Nullable Field toStringField;
    private static @Nullable Field tooltipField;

    public ModernOptionsScreen(@Nullable Screen parent, Options options) {
        super(Component.translatable("options.title"), parent);
        this.options = options;
        // Captured before any row can change it, so removed() can detect a change made here or on
        // a sub-screen.
        this.oldMipmaps = options.mipmapLevels().get();
        buildCategories();
    }

    private static Component t(String key) {
        return Component.translatable(key);
    }

    /**
     * Wraps an option in a row labelled with its caption, which is also the text the search
     * matches.
     */
    private OptionRow opt(OptionInstance<?> option) {
        return new OptionRow(option, Component.literal(option.toString()));
    }

    /**
     * Registers the categories in sidebar order; the first one is also the fallback in current()
     * when the stored id matches none.
     */
    private void buildCategories() {
        categories.add(new Category("video", "monitor", t("galtevik.options.cat.video"), () -> {
            List<Row> rows = new ArrayList<>();
            rows.add(new WorkRow(t("galtevik.options.work")));
            rows.add(new ProfileRow(t("galtevik.options.profile")));
            rows.add(new Header(t("galtevik.options.display")));
            // Several options appear in more than one category (subtitles, view bobbing, menu
            // blur, text background opacity); search shows each only once.
            for (OptionInstance<?> o : List.of(options.fov(), options.renderDistance(), options.simulationDistance(),
                    options.framerateLimit(), options.enableVsync(), options.inactivityFpsLimit(), options.fullscreen(),
                    options.guiScale(), options.gamma())) rows.add(opt(o));
            rows.add(new ActionRow(t("galtevik.options.more_video"), t("galtevik.options.more_video_hint"),
                    "monitor", t("galtevik.options.open"),
                    () -> minecraft.gui.setScreen(new VideoSettingsScreen(this, minecraft, options))));
            rows.add(new Header(t("galtevik.options.quality")));
            for (OptionInstance<?> o : List.of(options.graphicsPreset(), options.biomeBlendRadius(),
                    options.prioritizeChunkUpdates(), options.ambientOcclusion(), options.cloudStatus(),
                    options.cloudRange(), options.particles(), options.mipmapLevels(), options.entityShadows(),
                    options.entityDistanceScaling(), options.cutoutLeaves(), options.improvedTransparency(),
                    options.textureFiltering(), options.maxAnisotropyBit(), options.weatherRadius(),
                    options.menuBackgroundBlurriness())) rows.add(opt(o));
            rows.add(new Header(t("galtevik.options.preferences")));
            for (OptionInstance<?> o : List.of(options.showAutosaveIndicator(), options.vignette(),
                    options.attackIndicator(), options.chunkSectionFadeInTime(), options.bobView())) rows.add(opt(o));
            return rows;
        }));
        categories.add(new Category("sound", "sound", t("galtevik.options.cat.sound"), () -> {
            List<Row> rows = new ArrayList<>();
            rows.add(new Header(t("galtevik.options.volume")));
            // One volume option per sound source, in the enum's order.
            for (SoundSource source : SoundSource.values()) {
                rows.add(opt(options.getSoundSourceOptionInstance(source)));
            }
            rows.add(new Header(t("galtevik.options.other")));
            for (OptionInstance<?> o : List.of(options.soundDevice(), options.showSubtitles(), options.directionalAudio(),
                    options.musicFrequency(), options.musicToast())) rows.add(opt(o));
            return rows;
        }));
        categories.add(new Category("controls", "mouse", t("galtevik.options.cat.controls"), () -> {
            List<Row> rows = new ArrayList<>();
            rows.add(new Header(t("galtevik.options.mouse")));
            for (OptionInstance<?> o : List.of(options.sensitivity(), options.mouseWheelSensitivity(),
                    options.discreteMouseScroll(), options.invertMouseX(), options.invertMouseY(),
                    options.allowCursorChanges())) rows.add(opt(o));
            rows.add(new Header(t("galtevik.options.movement")));
            for (OptionInstance<?> o : List.of(options.toggleCrouch(), options.toggleSprint(), options.toggleAttack(),
                    options.toggleUse(), options.autoJump(), options.sprintWindow(), options.quitShortcuts(),
                    options.operatorItemsTab())) rows.add(opt(o));
            return rows;
        }));
        categories.add(new Category("keys", "keyboard", t("galtevik.options.cat.keys"), () -> {
            List<Row> rows = new ArrayList<>();
            rows.add(new ActionRow(t("galtevik.options.keys_reset"), t("galtevik.options.keys_hint"), "reset",
                    t("controls.resetAll"), () -> {
                        // Every mapping goes back to its default, then the lookup of keys to
                        // mappings is rebuilt and the result saved.
                        for (KeyMapping key : options.keyMappings) key.setKey(key.getDefaultKey());
                        KeyMapping.resetMapping();
                        options.save();
                    }));
            // Sorting a copy leaves the order of options.keyMappings untouched.
            KeyMapping[] keys = options.keyMappings.clone();
            Arrays.sort(keys);
            KeyMapping.Category last = null;
            for (KeyMapping key : keys) {
                // A header is emitted whenever a key's category differs from the previous key's,
                // so each category gets a single header only because the sort keeps a category's
                // keys together.
                if (key.getCategory() != last) {
                    last = key.getCategory();
                    rows.add(new Header(last.label()));
                }
                rows.add(new KeyRow(key, Component.translatable(key.getName())));
            }
            return rows;
        }));
        categories.add(new Category("chat", "chat", t("galtevik.options.cat.chat"), () -> {
            List<Row> rows = new ArrayList<>();
            for (OptionInstance<?> o : List.of(options.chatVisibility(), options.chatColors(), options.chatLinks(),
                    options.chatLinksPrompt(), options.chatOpacity(), options.textBackgroundOpacity(),
                    options.chatScale(), options.chatLineSpacing(), options.chatDelay(), options.chatWidth(),
                    options.chatHeightFocused(), options.chatHeightUnfocused(), options.autoSuggestions(),
                    options.hideMatchedNames(), options.reducedDebugInfo(), options.onlyShowSecureChat(),
                    options.saveChatDrafts())) rows.add(opt(o));
            return rows;
        }));
        categories.add(new Category("skin", "shirt", t("galtevik.options.cat.skin"), () -> {
            List<Row> rows = new ArrayList<>();
            // Each model part is a toggle that reads and writes the part's visibility directly on
            // Options.
            for (PlayerModelPart part : PlayerModelPart.values()) {
                rows.add(new ToggleRow(part.getName(), () -> options.isModelPartEnabled(part),
                        v -> options.setModelPart(part, v)));
            }
            rows.add(opt(options.mainHand()));
            return rows;
        }));
        categories.add(new Category("language", "globe", t("galtevik.options.cat.language"), () -> {
            List<Row> rows = new ArrayList<>();
            rows.add(new TextRow(t("options.languageAccuracyWarning")));
            // The selected language gets its own header and row first, but only when the manager
            // knows it; the loop below then skips that code so it is not listed twice.
            String selectedCode = minecraft.getLanguageManager().getSelected();
            LanguageInfo selectedInfo = minecraft.getLanguageManager().getLanguage(selectedCode);
            if (selectedInfo != null) {
                rows.add(new Header(t("galtevik.options.language_current")));
                rows.add(new LanguageRow(selectedCode, selectedInfo, selectedInfo.toComponent()));
                rows.add(new Header(t("galtevik.options.language_all")));
            }
            for (var entry : minecraft.getLanguageManager().getLanguages().entrySet()) {
                if (!entry.getKey().equals(selectedCode)) rows.add(new LanguageRow(entry.getKey(), entry.getValue(),
                        entry.getValue().toComponent()));
            }
            return rows;
        }));
        categories.add(new Category("packs", "pack", t("galtevik.options.cat.packs"), () -> {
            List<Row> rows = new ArrayList<>();
            // The pack screen's callback stores the chosen packs in Options and returns to this
            // screen.
            rows.add(new ActionRow(t("galtevik.options.packs_choose"), t("galtevik.options.packs_hint"),
                    "layers", t("galtevik.options.open"), () -> minecraft.gui.setScreen(new PackSelectionScreen(
                    minecraft.getResourcePackRepository(), repo -> {
                        options.updateResourcePacks(repo);
                        minecraft.gui.setScreen(this);
                    }, minecraft.getResourcePackDirectory(), t("resourcePack.title")))));
            rows.add(new ActionRow(t("galtevik.options.packs_folder"), null, "folder",
                    t("galtevik.options.open"),
                    () -> Blaze3D.openPath(minecraft.getResourcePackDirectory())));
            rows.add(new Header(t("galtevik.options.packs_active")));
            // Lists the currently selected packs as plain text rows, which the search ignores.
            for (Pack pack : minecraft.getResourcePackRepository().getSelectedPacks()) {
                rows.add(new TextRow(pack.getTitle()));
            }
            return rows;
        }));
        categories.add(new Category("access", "access", t("galtevik.options.cat.access"), () -> {
            List<Row> rows = new ArrayList<>();
            for (OptionInstance<?> o : List.of(options.narrator(), options.showSubtitles(), options.highContrast(),
                    options.menuBackgroundBlurriness(), options.textBackgroundOpacity(), options.backgroundForChatOnly(),
                    options.notificationDisplayTime(), options.bobView(), options.screenEffectScale(),
                    options.fovEffectScale(), options.darknessEffectScale(), options.damageTiltStrength(),
                    options.glintSpeed(), options.glintStrength(), options.hideLightningFlash(),
                    options.darkMojangStudiosBackground(), options.panoramaSpeed(), options.hideSplashTexts(),
                    options.narratorHotkey(), options.rotateWithMinecart(), options.highContrastBlockOutline())) {
                rows.add(opt(o));
            }
            return rows;
        }));
        categories.add(new Category("online", "signal", t("galtevik.options.cat.online"), () -> {
            List<Row> rows = new ArrayList<>();
            rows.add(opt(options.allowServerListing()));
            rows.add(opt(options.realmsNotifications()));
            // The telemetry entry is only added when the client allows telemetry.
            if (minecraft.allowsTelemetry()) rows.add(new ActionRow(t("options.telemetry"), null, "info",
                    t("galtevik.options.open"),
                    () -> minecraft.gui.setScreen(new TelemetryInfoScreen(this, options))));
            rows.add(new ActionRow(t("options.credits_and_attribution"), null, "info",
                    t("galtevik.options.open"),
                    () -> minecraft.gui.setScreen(new CreditsAndAttributionScreen(this))));
            return rows;
        }));
        categories.add(new Category("galtevik", "galtevik", t("galtevik.options.cat.galtevik"), () -> {
            List<Row> rows = new ArrayList<>();
            rows.add(new ActionRow(t("galtevik.options.galtevik_menu"), t("galtevik.options.galtevik_menu_hint"),
                    "galtevik", t("galtevik.options.open"), () -> minecraft.gui.setScreen(new GalteVikMenuScreen(this))));
            // Each config toggle writes its field and saves the config immediately, so there is
            // nothing to commit when the screen closes.
            rows.add(new ToggleRow(t("galtevik.options.modern_hud"), () -> GalteVikClient.config().modernHud,
                    v -> { GalteVikClient.config().modernHud = v; GalteVikClient.config().save(); }));
            rows.add(new ToggleRow(t("galtevik.options.modern_inventory"), () -> GalteVikClient.config().modernInventory,
                    v -> { GalteVikClient.config().modernInventory = v; GalteVikClient.config().save(); }));
            rows.add(new ToggleRow(t("galtevik.options.modern_chat"), () -> GalteVikClient.config().modernChat,
                    v -> { GalteVikClient.config().modernChat = v; GalteVikClient.config().save(); }));
            // The style toggle is on when modernUi() reports true and maps its new value to the
            // "modern" or "classic" style string.
            rows.add(new ToggleRow(t("galtevik.options.modern_style"), () -> GalteVikClient.config().modernUi(),
                    v -> { GalteVikClient.config().uiStyle = v ? "modern" : "classic"; GalteVikClient.config().save(); }));
            return rows;
        }));
    }

	/**
	 * Switches category and returns to the top without touching lastCategory or the search text,
	 * so an active search still takes priority in rows().
	 */
	public void selectCategory(String id) {
        category = id;
        scroll = 0;
	}

    /**
     * Unknown ids fall back to the first registered category, "video".
     */
    private Category current() {
        for (Category c : categories) if (c.id().equals(category)) return c;
        return categories.get(0);
    }

    /**
     * With an empty or blank query, returns the current category's rows; otherwise scans every
     * category in order and keeps matching rows, adding a header for a category only when it has
     * at least one match.
     */
    private List<Row> rows() {
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return current().rows().get();
        List<Row> out = new ArrayList<>();
        // Used only as an insertion-ordered set of keys already shown.
        var seen = new LinkedHashMap<String, Boolean>();
        for (Category c : categories) {
            boolean header = false;
            for (Row r : c.rows().get()) {
                // Headers and text rows are never search results.
                if (r instanceof Header || r instanceof TextRow) continue;
                // Option rows are keyed by the OptionInstance's identity, so an option listed in
                // several categories appears only under the first one; other rows are keyed by
                // their label text. For example, "sub" finds the subtitles option under Sound and
                // skips it under Accessibility.
                String key = r instanceof OptionRow o ? "o:" + System.identityHashCode(o.option()) : r.label().getString();
                // Matching is a case-insensitive substring test on the label against the trimmed,
                // lower-cased query.
                if (!r.label().getString().toLowerCase(Locale.ROOT).contains(q) || seen.containsKey(key)) continue;
                seen.put(key, true);
                if (!header) { out.add(new Header(c.title())); header = true; }
                out.add(r);
            }
        }
        return out;
    }

    @Override
    protected void init() {
        super.init();
        // The existing box is handed back in, and its width runs from x 28 to 14 pixels short of
        // the drawer's right edge, with a 64 character limit.
        search = field(28, 42, drawerWidth() - 14 - 28, Component.translatable("galtevik.options.search"),
                64, search);
        // Any edit resets the scroll so new results start at the top.
        search.setResponder(v -> scroll = 0);
    }

    @Override
    protected int drawerWidth() {
        return SIDEBAR_W + 36;
    }

    @Override
    protected @Nullable Component subtitle() {
        // The header subtitle reads as search results while the query is non-blank, otherwise it
        // is the current category's title.
        return search != null && !search.getValue().isBlank() ? Component.translatable("galtevik.options.results")
                : current().title();
    }

    @Override
    public void onClose() {
        // Applies any fullscreen change made on this screen before it closes.
        minecraft.getWindow().changeFullscreenVideoMode();
        super.onClose();
    }

    /**
     * Saves all options, and if the mipmap level differs from the one captured at construction,
     * pushes the new level and schedules a texture reload.
     */
    @Override
    public void removed() {
        options.save();
        if (options.mipmapLevels().get() != oldMipmaps) {
            minecraft.updateMaxMipLevel(options.mipmapLevels().get());
            minecraft.delayTextureReload();
        }
    }

    @Override
    protected void content(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        if (search != null) fieldBackground(g, search, "search");
        sliders.clear();
        // Offsets the list downward by (1 - intro()) * 10 pixels, so an intro() of 0.5 gives 5 and
        // an intro() of 1 gives none.
        int slide = (int) ((1F - intro()) * 10);
        int top = 48 + slide;
        int bottom = height - 14;
        // Blank-only input counts as no search here, matching rows(), which trims the query.
        boolean searching = search != null && !search.getValue().isBlank();

        // Category list.
        int sx0 = 14, sx1 = drawerWidth() - 18, cy = 72;
        // Sidebar entries are 20 pixels tall at 22 pixel steps starting at y 72.
        for (Category c : categories) {
            // No entry is highlighted while searching, since the list then mixes categories.
            boolean on = !searching && c.id().equals(category);
            boolean hover = hover(mouseX, mouseY, sx0 + 5, cy, sx1 - 5, cy + 20);
            if (on || hover) {
                Theme.panel(g, sx0 + 5, cy, sx1 - 5, cy + 20, on ? Theme.tint(0x50E8303A) : 0x18FFFFFF);
            }
            if (on) Theme.panel(g, sx0 + 5, cy + 5, sx0 + 7, cy + 15, Theme.BRAND_LIGHT);
            Theme.icon(g, c.icon(), sx0 + 12, cy + 4, 12, on ? Theme.BRAND_PALE : 0xFFA3A3AB);
            Theme.text(g, Theme.fit(c.title().getString(), SIDEBAR_W - 40, 1F, on), sx0 + 30, cy + 6,
                    on || hover ? 0xFFF4F4F8 : 0xFFA3A3AB);
            // Choosing a category also remembers it for the next screen and clears the search so
            // the category view appears at once.
            hit(sx0 + 5, cy, sx1 - 5, cy + 20, () -> {
                category = c.id();
                lastCategory = c.id();
                scroll = 0;
                if (search != null) search.setValue("");
            });
            cy += 22;
        }

        // The list begins 16 pixels right of the drawer and is at most 520 pixels wide.
        int x0 = drawerWidth() + 16, x1 = width - 16;
        int maxW = 520;
        if (x1 - x0 > maxW) x1 = x0 + maxW;
        // Rows are rebuilt each frame, so toggles and language or pack changes show up on the next
        // frame.
        List<Row> rows = rows();
        int content = 0;
        for (Row r : rows) content += rowHeight(r);
        // The maximum scroll leaves an 8 pixel margin below the last row; with 300 pixels of
        // content in a 200 pixel view the scroll clamps to 0..108, and content shorter than the
        // view forces 0. This also bounds what mouseScrolled added.
        scroll = Math.max(0, Math.min(scroll, content - (bottom - top) + 8));
        // The clip extends 6 pixels to the right of the list so the scrollbar at x1 + 3 is drawn
        // too.
        clip(g, x0, top, x1 + 6, bottom);
        int y = top - scroll;
        for (Row r : rows) {
            int h = rowHeight(r);
            // Rows outside the viewport are skipped, so they neither draw nor register click areas
            // this frame.
            if (y + h >= top && y < bottom) row(g, r, x0, y, x1 - x0, mouseX, mouseY);
            y += h;
        }
        unclip(g);
        scrollbar(g, x1 + 3, top, bottom, scroll, content + 8);
        // Only a search can produce no rows, since every category supplies at least one.
        if (rows.isEmpty()) Theme.centered(g, Theme.ui(Component.translatable("galtevik.options.no_results")),
                (x0 + x1) / 2, top + 20, 0xFF74747C);
    }

    /**
     * Heights include a 2 pixel gap: row() draws the panel rowHeight - 2 tall, for example 26 for
     * an ordinary 28 pixel row.
     */
    private int rowHeight(Row r) {
        if (r instanceof Header) return 22;
        if (r instanceof TextRow) return 16;
        if (r instanceof ActionRow a && a.hint() != null) return 34;
        if (r instanceof ProfileRow) return 40;
        if (r instanceof WorkRow) return 62;
        return 28;
    }

    /**
     * Headers and text rows draw bare text; every other row gets a hover-aware panel and then its
     * own controls.
     */
    private void row(GuiGraphicsExtractor g, Row r, int x, int y, int w, int mouseX, int mouseY) {
        switch (r) {
            case Header h -> Theme.small(g, Theme.bold(h.label().getString().toUpperCase(Locale.ROOT)),
                    x + 2, y + 10, 0xFF74747C, .80F);
            case TextRow tr -> Theme.small(g, Theme.fit(tr.label().getString(), (int) (w / .85F), .85F, false),
                    x + 2, y + 3, 0xFFA3A3AB, .85F);
            default -> {
                int h = rowHeight(r) - 2;
                boolean hover = hoverClipped(mouseX, mouseY, x, y, x + w, y + h);
                Theme.panel(g, x, y, x + w, y + h, hover ? 0xD81C1A1C : 0xB8121214);
                Theme.ring(g, x, y, x + w, y + h, hover ? Theme.tint(0x40E8303A) : 0x10FFFFFF);
                // Left edge of the control column, CONTROL_W plus 6 pixels in from the row's right
                // edge.
                int cx = x + w - CONTROL_W - 6;
                switch (r) {
                    case OptionRow o -> optionRow(g, o, x, y, w, h, cx, mouseX, mouseY);
                    case ToggleRow tg -> {
                        label(g, tg.label(), x, y, h, cx);
                        toggle(g, cx + CONTROL_W - 30, y + (h - 14) / 2, tg.get().getAsBoolean());
                        // The whole row is clickable and flips the current value as read at click
                        // time.
                        hit(x, y, x + w, y + h, () -> tg.set().accept(!tg.get().getAsBoolean()));
                    }
                    case ActionRow ac -> {
                        Theme.icon(g, ac.icon(), x + 9, y + (h - 12) / 2, 12, Theme.BRAND_LIGHT);
                        int lx = x + 28;
                        if (ac.hint() != null) {
                            Theme.text(g, Theme.fit(ac.label().getString(), cx - lx - 6, 1F, false), lx, y + 7, 0xFFF4F4F8);
                            Theme.small(g, Theme.fit(ac.hint().getString(), (int) ((cx - lx - 6) / .80F), .80F, false),
                                    lx, y + 19, 0xFF74747C, .80F);
                        } else Theme.text(g, Theme.fit(ac.label().getString(), cx - lx - 6, 1F, false), lx,
                                y + (h - 8) / 2 + 1, 0xFFF4F4F8);
                        // The button shrinks to its text width plus 6 but never exceeds the
                        // control column, and is right-aligned 6 pixels from the edge.
                        int bw = Math.min(CONTROL_W, buttonWidth(null, ac.button()) + 6);
                        button(g, x + w - 6 - bw, y + (h - 18) / 2, bw, 18, null, ac.button(), Style.SECONDARY,
                                mouseX, mouseY, ac.action());
                    }
                    case KeyRow k -> keyRow(g, k, x, y, w, h, cx, mouseX, mouseY);
                    case ProfileRow pr -> profileRow(g, pr, x, y, w, h, mouseX, mouseY);
                    case WorkRow wr -> workRow(g, wr, x, y, w, mouseX, mouseY);
                    case LanguageRow l -> {
                        // The selected language shows a check mark and ignores clicks on itself.
                        boolean on = l.code().equals(minecraft.getLanguageManager().getSelected());
                        label(g, l.label(), x, y, h, cx);
                        if (on) Theme.icon(g, "check", x + w - 22, y + (h - 12) / 2, 12, 0xFF4ADE80);
                        hit(x, y, x + w, y + h, () -> {
                            if (on) return;
                            minecraft.getLanguageManager().setSelected(l.code());
                            options.languageCode = l.code();
                            options.save();
                            // Stores the code in both the language manager and Options, saves,
                            // then reloads resources so the new translations take effect.
                            minecraft.reloadResourcePacks();
                        });
                    }
                    default -> {}
                }
            }
        }
    }

    /**
     * Label text is fitted to the space between its start and the control column, leaving an 18
     * pixel margin.
     */
    private void label(GuiGraphicsExtractor g, Component label, int x, int y, int h, int cx) {
        Theme.text(g, Theme.fit(label.getString(), cx - x - 18, 1F, false), x + 10, y + (h - 8) / 2 + 1, 0xFFF4F4F8);
    }

    /**
     * Draws a 26 by 14 switch whose 10 pixel knob sits at the right when on and at the left when
     * off.
     */
    private static void toggle(GuiGraphicsExtractor g, int x, int y, boolean on) {
        Theme.panel(g, x, y, x + 26, y + 14, on ? Theme.tint(0xFFC81E2A) : 0x40FFFFFF);
        int k = on ? x + 14 : x + 2;
        Theme.panel(g, k, y + 2, k + 10, y + 12, 0xFFFFFFFF);
    }

    /**
     * Chooses one of three controls for an option: a switch for booleans with a cyclable value
     * set, a slider for sliderable sets that don't ask for a cycle button, and a cycle button for
     * other cyclable sets. Any other value set gets only its label.
     */
    @SuppressWarnings("unchecked")
    private void optionRow(GuiGraphicsExtractor g, OptionRow o, int x, int y, int w, int h, int cx,
                           int mouseX, int mouseY) {
        OptionInstance<Object> option = (OptionInstance<Object>) o.option();
        label(g, o.label(), x, y, h, cx);
        Object value = option.get();
        Object values = option.values();
        // Value sets that can be either slider or cycle button decide via createCycleButton(); any
        // other set is a cycle button unless it is sliderable.
        boolean cycle = values instanceof OptionInstance.SliderableOrCyclableValueSet<?> sc
                ? sc.createCycleButton() : !(values instanceof OptionInstance.SliderableValueSet<?>);

        // The tooltip shows only while the cursor is over the label area, left of the control
        // column.
        Tooltip tip = tooltip(option, value);
        if (tip != null && hoverClipped(mouseX, mouseY, x, y, cx, y + h)) {
            g.setTooltipForNextFrame(font, tip.toCharSequence(minecraft), mouseX, mouseY);
        }

        // The switch sets the negated current value through the cycle setter, which also saves.
        if (value instanceof Boolean b && values instanceof OptionInstance.CycleableValueSet<?> cs) {
            toggle(g, cx + CONTROL_W - 30, y + (h - 14) / 2, b);
            hit(x, y, x + w, y + h, () -> setCycle(option, cs, !b));
            return;
        }
        if (!cycle && values instanceof OptionInstance.SliderableValueSet<?> sl) {
            // While this option is being dragged, the position and shown value come from
            // dragValue, so the slider follows the mouse even when the value is applied only on
            // release.
            double v = dragging != null && dragging.option() == option ? dragValue
                    : ((OptionInstance.SliderableValueSet<Object>) sl).toSliderValue(value);
            Object shown = dragging != null && dragging.option() == option ? sl.fromSliderValue(v) : value;
            int tx0 = cx, tx1 = cx + CONTROL_W, ty = y + h / 2;
            Component text = valueText(option, shown);
            Component tt = Theme.fit(text.getString(), CONTROL_W - 4, .8F, false);
            // The value text is right-aligned above the track by scaling its width by the same 0.8
            // used to draw it.
            Theme.small(g, tt, tx1 - (int) (Theme.width(tt) * .8F), y + 4, Theme.BRAND_PALE, .8F);
            int trackY = ty + 3;
            Theme.panel(g, tx0, trackY, tx1, trackY + 4, 0x30FFFFFF);
            // Maps the 0..1 slider value onto the track; with CONTROL_W of 132 a value of 0.5 puts
            // the thumb 66 pixels in.
            int kx = tx0 + (int) Math.round(v * (tx1 - tx0));
            Theme.horizontalGradient(g, tx0, trackY, Math.max(tx0 + 1, kx), trackY + 4,
                    Theme.tint(0xFFC81E2A), Theme.tint(0xFFFF7A45));
            // Hovered or dragged sliders get a brighter thumb.
            boolean hov = hoverClipped(mouseX, mouseY, tx0 - 4, y, tx1 + 4, y + h);
            Theme.panel(g, kx - 4, trackY - 3, kx + 4, trackY + 7,
                    hov || dragging != null && dragging.option() == option ? 0xFFFFFFFF : 0xFFE8E8EA);
            // The track is registered only while hovered, padded 4 pixels each side, so a click
            // can only start a drag on a slider under the cursor in the last drawn frame.
            if (hoverClipped(mouseX, mouseY, tx0 - 4, y, tx1 + 4, y + h)) {
                sliders.add(new Slider(tx0, y, tx1, y + h, option));
            }
            return;
        }
        // The cycle button shows the current value centred between two arrows; the right arrow is
        // the same icon rotated half a turn about its corner.
        if (values instanceof OptionInstance.CycleableValueSet<?> cs) {
            List<Object> list = ((OptionInstance.CycleableValueSet<Object>) cs).valueListSupplier().getSelectedList();
            int bx = cx, bw = CONTROL_W, by = y + (h - 18) / 2;
            boolean hov = hoverClipped(mouseX, mouseY, bx, by, bx + bw, by + 18);
            Theme.panel(g, bx, by, bx + bw, by + 18, hov ? 0xF02C2226 : 0xD01A1A1D);
            Theme.ring(g, bx, by, bx + bw, by + 18, hov ? Theme.tint(0x99E8303A) : 0x1CFFFFFF);
            Theme.icon(g, "arrow", bx + 4, by + 5, 8, 0xFF74747C);
            Component text = Theme.fit(valueText(option, value).getString(), CONTROL_W - 28, .9F, false);
            Theme.small(g, text, bx + (CONTROL_W - (int) (Theme.width(text) * .9F)) / 2, by + 5, 0xFFF4F4F8, .9F);
            var pose = g.pose();
            pose.pushMatrix();
            pose.translate(bx + CONTROL_W - 4, by + 13);
            pose.rotate((float) Math.PI);
            Theme.icon(g, "arrow", 0, 0, 8, 0xFF74747C);
            pose.popMatrix();
            // The first action steps forward through the value list and the second steps back.
            hit(x, y, x + w, y + h, () -> cycle(option, cs, list, 1), () -> cycle(option, cs, list, -1));
        }
    }

    /**
     * Moves dir steps through the list with wraparound and applies the result. If the current
     * value is not in the list, indexOf gives -1, so forward lands on the first entry; stepping
     * back from index 0 of a three-item list gives floorMod(-1, 3) = 2.
     */
    private void cycle(OptionInstance<Object> option, OptionInstance.CycleableValueSet<?> cs, List<Object> list, int dir) {
        if (list.isEmpty()) return;
        int i = list.indexOf(option.get());
        Object next = list.get(Math.floorMod(i + dir, list.size()));
        setCycle(option, cs, next);
    }

    /**
     * Writes through the value set's own setter rather than option.set, then saves all options.
     */
    @SuppressWarnings("unchecked")
    private void setCycle(OptionInstance<Object> option, OptionInstance.CycleableValueSet<?> cs, Object value) {
        ((OptionInstance.CycleableValueSet<Object>) cs).valueSetter().set(option, value);
        options.save();
    }

    /**
     * Formats a value the way the option would, by reading its private display function through
     * reflection, then strips a leading "caption: " prefix so only the value is shown, e.g. "FOV:
     * 70" becomes "70" when the caption is "FOV". If the text lacks that prefix it is returned
     * unchanged; any reflection or runtime failure falls back to the value's String.valueOf.
     */
    @SuppressWarnings("unchecked")
    private static Component valueText(OptionInstance<?> option, Object value) {
        try {
            if (toStringField == null) {
                toStringField = OptionInstance.class.getDeclaredField("toString");
                toStringField.setAccessible(true);
            }
            // The field holds the option's value-to-text function.
            Component full = ((Function<Object, Component>) toStringField.get(option)).apply(value);
            String s = full.getString(), caption = option.toString();
            if (!s.startsWith(caption + ": ")) return full;
            return Component.literal(s.substring(caption.length() + 2));
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return Component.literal(String.valueOf(value));
        }
    }

    /**
     * Reads the option's private tooltip supplier through reflection and asks it for the tooltip
     * of the given value; failures yield no tooltip.
     */
    @SuppressWarnings("unchecked")
    private static @Nullable Tooltip tooltip(OptionInstance<?> option, Object value) {
        try {
            if (tooltipField == null) {
                tooltipField = OptionInstance.class.getDeclaredField("tooltip");
                tooltipField.setAccessible(true);
            }
            return ((OptionInstance.TooltipSupplier<Object>) tooltipField.get(option)).apply(value);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null;
        }
    }

    /**
     * Draws three preset buttons right-aligned in the row; with a width of 76 and a gap of 4 the
     * first starts at x + w - 242, so the last ends 6 pixels from the row's edge.
     */
    private void profileRow(GuiGraphicsExtractor g, ProfileRow pr, int x, int y, int w, int h, int mouseX, int mouseY) {
        Theme.icon(g, "gauge", x + 9, y + 8, 12, Theme.BRAND_LIGHT);
        Theme.text(g, Theme.bold(pr.label()), x + 28, y + 9, 0xFFF4F4F8);
        Theme.small(g, Theme.ui(Component.translatable("galtevik.options.profile_hint")),
                x + 28, y + 22, 0xFF74747C, .80F);
        String[] ids = {"fps", "balanced", "quality"};
        int bw = 76, bx = x + w - 6 - ids.length * (bw + 4) + 4;
        for (String id : ids) {
            boolean hov = hoverClipped(mouseX, mouseY, bx, y + 9, bx + bw, y + 29);
            boolean primary = id.equals("balanced");
            // Hover wins over the highlight that marks "balanced".
            Theme.panel(g, bx, y + 9, bx + bw, y + 29, hov ? 0xF02C2226 : primary ? Theme.tint(0x50C81E2A) : 0xD01A1A1D);
            Theme.ring(g, bx, y + 9, bx + bw, y + 29, hov ? Theme.tint(0xCCE8303A) : 0x1CFFFFFF);
            Component label = Theme.fit(Component.translatable("galtevik.options.profile." + id).getString(), bw - 6, .85F, true);
            Theme.small(g, label, bx + (bw - (int) (Theme.width(label) * .85F)) / 2, y + 16, 0xFFF4F4F8, .85F);
            hit(bx, y + 9, bx + bw, y + 29, () -> applyProfile(id));
            bx += bw + 4;
        }
    }

    /**
     * Draws the work-profile row: a status line naming the active profile if any, one button per
     * id in WorkProfiles.IDS, and a second line with a save button (only while a profile is
     * active) and a restore button (only when a backup exists).
     */
    private void workRow(GuiGraphicsExtractor g, WorkRow wr, int x, int y, int w, int mouseX, int mouseY) {
        // Read once per frame; a null result selects the plain hint and hides the save button.
        String active = WorkProfiles.active();
        Theme.icon(g, "tools", x + 9, y + 8, 12, Theme.BRAND_LIGHT);
        Theme.text(g, Theme.bold(wr.label()), x + 28, y + 9, 0xFFF4F4F8);
        // When a profile is active the hint embeds that profile's translated name and is drawn in
        // green.
        Component hint = active == null ? Component.translatable("galtevik.options.work_hint")
                : Component.translatable("galtevik.options.work_active",
                Component.translatable("galtevik.options.work." + active));
        Theme.small(g, Theme.ui(hint), x + 28, y + 22, active == null ? 0xFF74747C : 0xFF4ADE80, .80F);

        // Profile buttons
        List<String> ids = WorkProfiles.IDS;
        int bw = 76;
        // Buttons are right-aligned the same way as in profileRow, using as many slots as
        // WorkProfiles.IDS has entries.
        int bx = x + w - 6 - ids.size() * (bw + 4) + 4;
        for (String id : ids) {
            boolean on = id.equals(active);
            boolean hov = hoverClipped(mouseX, mouseY, bx, y + 9, bx + bw, y + 29);
            Theme.panel(g, bx, y + 9, bx + bw, y + 29, on ? Theme.tint(0x80C81E2A) : hov ? 0xF02C2226 : 0xD01A1A1D);
            Theme.ring(g, bx, y + 9, bx + bw, y + 29, on || hov ? Theme.tint(0xCCE8303A) : 0x1CFFFFFF);
            Component label = Theme.fit(Component.translatable("galtevik.options.work." + id).getString(), bw - 6, .85F, true);
            Theme.small(g, label, bx + (bw - (int) (Theme.width(label) * .85F)) / 2, y + 16, 0xFFF4F4F8, .85F);
            // Applies the profile and confirms with a toast titled with the work row's label and
            // naming the profile.
            hit(bx, y + 9, bx + bw, y + 29, () -> {
                WorkProfiles.apply(id);
                toast("galtevik.options.work." + id);
            });
            bx += bw + 4;
        }

        // Save + restore across the bottom of the row
        int ly = y + 37;
        // The save line sits 37 pixels down; its 17 pixel buttons end at y + 54, inside the 60
        // pixel panel drawn for a 62 pixel row.
        if (active != null) {
            Component save = Theme.bold(Component.translatable("galtevik.options.work_save"));
            int sw = (int) (Theme.width(save) * .8F) + 14;
            int sx = x + 28;
            boolean hov = hoverClipped(mouseX, mouseY, sx, ly, sx + sw, ly + 17);
            Theme.panel(g, sx, ly, sx + sw, ly + 17, hov ? 0xF02C2226 : 0xD01A1A1D);
            Theme.ring(g, sx, ly, sx + sw, ly + 17, hov ? Theme.tint(0xCCE8303A) : 0x1CFFFFFF);
            Theme.small(g, save, sx + 7, ly + 5, 0xFFF4F4F8, .8F);
            hit(sx, ly, sx + sw, ly + 17, () -> {
                WorkProfiles.saveCurrent(active);
                toast("galtevik.options.work_saved");
            });
        }
        // The restore button is right-aligned and sized to its bold text at 0.8 scale plus 14
        // pixels of padding.
        if (WorkProfiles.hasBackup()) {
            Component back = Theme.bold(Component.translatable("galtevik.options.work_restore"));
            int rw = (int) (Theme.width(back) * .8F) + 14;
            int rx = x + w - 6 - rw;
            boolean hov = hoverClipped(mouseX, mouseY, rx, ly, rx + rw, ly + 17);
            Theme.panel(g, rx, ly, rx + rw, ly + 17, hov ? 0xF02C2226 : 0xD01A1A1D);
            Theme.ring(g, rx, ly, rx + rw, ly + 17, hov ? Theme.tint(0xCCE8303A) : 0x1CFFFFFF);
            Theme.small(g, back, rx + 7, ly + 5, 0xFFF4F4F8, .8F);
            hit(rx, ly, rx + rw, ly + 17, () -> {
                WorkProfiles.restore();
                toast("galtevik.options.work_restored");
            });
        }
    }

    /**
     * Shows a system toast titled with the work row's label and with the translated key as its
     * message.
     */
    private void toast(String key) {
        SystemToast.add(minecraft.gui.toastManager(),
                SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.translatable("galtevik.options.work"), Component.translatable(key));
    }

    /**
     * Applies a graphics preset: "fps" and "balanced" have their own settings, and any other id,
     * including "quality", takes the default branch. Only "fps" changes vsync and the frame limit,
     * so the other two leave those as they were. The result is saved and announced with a toast.
     */
    private void applyProfile(String id) {
        switch (id) {
            case "fps" -> {
                options.graphicsPreset().set(GraphicsPreset.FAST);
                setSafe(options.renderDistance(), 8);
                setSafe(options.simulationDistance(), 6);
                options.particles().set(ParticleStatus.MINIMAL);
                options.cloudStatus().set(CloudStatus.OFF);
                options.entityDistanceScaling().set(0.75);
                options.enableVsync().set(false);
                setSafe(options.framerateLimit(), 260);
            }
            case "balanced" -> {
                options.graphicsPreset().set(GraphicsPreset.FANCY);
                setSafe(options.renderDistance(), 12);
                setSafe(options.simulationDistance(), 8);
                options.particles().set(ParticleStatus.DECREASED);
                options.cloudStatus().set(CloudStatus.FAST);
                options.entityDistanceScaling().set(1.0);
            }
            // Also reached for any unrecognised id.
            default -> {
                options.graphicsPreset().set(GraphicsPreset.FABULOUS);
                setSafe(options.renderDistance(), 16);
                setSafe(options.simulationDistance(), 12);
                options.particles().set(ParticleStatus.ALL);
                options.cloudStatus().set(CloudStatus.FANCY);
                options.entityDistanceScaling().set(1.25);
            }
        }
        options.save();
        SystemToast.add(minecraft.gui.toastManager(),
                SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.translatable("galtevik.options.profile"),
                Component.translatable("galtevik.options.profile." + id));
    }

    /**
     * Sets an integer option only if its value set validates the number, so a distance or frame
     * limit outside the allowed range is skipped silently instead of being stored.
     */
    private static void setSafe(OptionInstance<Integer> option, int value) {
        if (option.values().validateValue(value).isPresent()) option.set(value);
    }

    /**
     * Draws a key mapping's button, marking it red when another mapping uses the same key and
     * showing a prompt while it awaits a new key; clicking it only arms listening, and the binding
     * itself happens in bind().
     */
    private void keyRow(GuiGraphicsExtractor g, KeyRow k, int x, int y, int w, int h, int cx,
                        int mouseX, int mouseY) {
        KeyMapping key = k.key();
        label(g, k.label(), x, y, h, cx);
        boolean conflict = false;
        // Unbound keys never count as conflicting, even when several mappings share the unbound
        // state.
        if (!key.isUnbound()) {
            for (KeyMapping other : options.keyMappings) {
                if (other != key && key.same(other)) {
                    conflict = true;
                    break;
                }
            }
        }
        boolean waiting = listening == key;
        // A reset button appears only for non-default bindings and takes 22 pixels from the key
        // button.
        int resetW = key.isDefault() ? 0 : 22;
        int bx = cx, bw = CONTROL_W - resetW, by = y + (h - 18) / 2;
        boolean hov = hoverClipped(mouseX, mouseY, bx, by, bx + bw, by + 18);
        Theme.panel(g, bx, by, bx + bw, by + 18, waiting ? Theme.tint(0x60E8303A) : hov ? 0xF02C2226 : 0xD01A1A1D);
        Theme.ring(g, bx, by, bx + bw, by + 18, waiting ? Theme.tint(0xCCE8303A) : conflict ? 0xAAF87171 : hov ? Theme.tint(0x99E8303A) : 0x1CFFFFFF);
        Component text = waiting ? Component.translatable("galtevik.options.press_key") : key.getTranslatedKeyMessage();
        Component fit = Theme.fit(text.getString(), bw - 8, .9F, !waiting);
        Theme.small(g, fit, bx + (bw - (int) (Theme.width(fit) * .9F)) / 2, by + 5,
                waiting ? Theme.BRAND_PALE : conflict ? 0xFFF87171 : 0xFFF4F4F8, .9F);
        hit(bx, by, bx + bw, by + 18, () -> listening = key);
        if (resetW > 0) {
            iconButton(g, bx + bw + 4, by, 18, "reset", Component.translatable("controls.reset"),
                    Style.SECONDARY, mouseX, mouseY, () -> {
                        key.setKey(key.getDefaultKey());
                        KeyMapping.resetMapping();
                        options.save();
                    });
        }
    }

    /**
     * Assigns the pending mapping, clears the listening state before rebuilding the key lookup,
     * and saves; does nothing when no mapping is waiting.
     */
    private void bind(InputConstants.Key value) {
        if (listening == null) return;
        listening.setKey(value);
        listening = null;
        KeyMapping.resetMapping();
        options.save();
    }

    /**
     * While a key is waiting, any mouse click becomes its new binding and is consumed. Otherwise a
     * click with button index 1 inside a registered slider track, padded 4 pixels each side,
     * starts a drag at the clicked position.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (listening != null) {
            bind(InputConstants.Type.MOUSE.getOrCreate(event.button()));
            return true;
        }
        if (event.button() == 1) {
            for (Slider s : sliders) {
                if (event.x() >= s.x0() - 4 && event.x() < s.x1() + 4 && event.y() >= s.y0()
                        && event.y() < s.y1()) {
                    dragging = s;
                    // Converts the click x to a track fraction: with x0 300 and x1 432, a click at
                    // 366 gives 0.5; clicks in the padding clamp to 0 or 1.
                    dragValue = Mth.clamp((event.x() - s.x0())
                            / (double) (s.x1() - s.x0()), 0, 1);
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Updates the drag fraction from the pointer and writes it to the option at once only when its
     * value set asks for immediate application; otherwise the value is applied on release.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging != null) {
            dragValue = Mth.clamp((event.x() - dragging.x0())
                    / (double) (dragging.x1() - dragging.x0()), 0, 1);
            if (dragging.option().values() instanceof OptionInstance.SliderableValueSet<?> sl
                    && sl.applyValueImmediately()) {
                applySlider();
            }
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    /**
     * Ending a drag always applies the final value, then clears the drag and saves.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (dragging != null) {
            applySlider();
            dragging = null;
            options.save();
            return true;
        }
        return super.mouseReleased(event);
    }

    /**
     * Converts dragValue through the value set and stores it on the dragged option; does nothing
     * without a drag or a sliderable set.
     */
    @SuppressWarnings("unchecked")
    private void applySlider() {
        if (dragging == null || !(dragging.option().values() instanceof OptionInstance.SliderableValueSet<?> sl)) return;
        OptionInstance<Object> option = (OptionInstance<Object>) dragging.option();
        option.set(sl.fromSliderValue(dragValue));
    }

    /**
     * Each wheel notch moves 24 pixels and the event is always consumed; the result is clamped on
     * the next frame in content().
     */
    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        scroll -= (int) (scrollY * 24);
        return true;
    }

    /**
     * While a key is waiting, the pressed key becomes its binding, with Esc clearing it to the
     * unknown key instead of closing the screen.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (listening != null) {
            bind(event.isEscape() ? InputConstants.UNKNOWN : InputConstants.getKey(event));
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Keeps Esc from closing the screen while a key is waiting, so keyPressed can use it to clear
     * the binding.
     */
    @Override
    public boolean shouldCloseOnEsc() {
        return listening == null;
    }
}
