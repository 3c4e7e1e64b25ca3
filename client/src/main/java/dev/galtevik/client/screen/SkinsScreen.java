/*
 * Runs a skin screen whose left side previews one skin on a two-figure body and whose right side
 * shows a paged gallery fetched from the server 48 entries at a time. init lays out the widgets
 * and starts the first page fetch. Each render frame draws the gallery and requests any missing
 * page or thumbnail it needs. Every async result is handed back to the client thread through
 * minecraft.execute and dropped if the screen has closed or the generation counter has moved on.
 * The preview Tex is shared state that show and pick replace, that the toggle and apply read, and
 * that removed releases.
 */
package dev.galtevik.client.screen;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.net.Skins;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The skin desk: a preview of the chosen skin (front and back), a link box for loading a
 * skin by nick or link, and a searchable gallery of skins (new or popular) next to it,
 * plus a Classic / Slim toggle for the model. Applying uploads the skin to the signed-in
 * premium account, or asks the GalteVik server to set it by nick for offline accounts.
 */
public class SkinsScreen extends Screen {
    private static final int W = 460;
    private static final int H = 290;
    private static final int PAD = 12;
    private static final int LEFT_W = 150;
    private static final int CARD_W = 46;
    private static final int CARD_H = 80;
    private static final int GAP = 6;
    /**
     * With W=460, PAD=12, LEFT_W=150 and GAP=6 this is (460-24-150-12+6)/52 = 280/52, so 5
     * columns. With ROWS it gives perView() = 10 cards per view.
     */
    private static final int COLS = (W - PAD * 2 - LEFT_W - PAD + GAP) / (CARD_W + GAP);
    private static final int ROWS = 2;

    /** The decoded preview: GPU id for the renderer plus the raw bytes for the apply step. */
    private record Tex(Identifier id, byte[] png, int height, boolean slim) {}

    private final @Nullable Screen parent;
    /**
     * Window origin, recomputed in init on every resize; all hit tests and drawing offsets are
     * relative to it.
     */
    private int x0;
    private int y0;
    /**
     * Top-left of the card grid. mouseClicked and gallery both derive card rectangles from it, so
     * the two stay in step.
     */
    private int gridX;
    private int gridY;

    private @Nullable EditBox link;
    private @Nullable EditBox search;
    private @Nullable GalteVikButton load;
    private @Nullable GalteVikButton apply;

    private @Nullable Tex preview;
    /** Caption under the preview; null until a skin is loaded. */
    private @Nullable Component previewLabel;
    /** Nick the previewed skin came from; null for gallery picks. */
    private @Nullable String previewNick;
    /** Mojang texture url of the previewed skin, passed along to the upload. */
    private @Nullable String previewMojangUrl;
    /** The gallery entry currently in the preview, so applying it can be tallied server-side. */
    private Skins.@Nullable GallerySkin previewGallery;
    private boolean slim;
    private @Nullable Component status;
    private int statusColor = 0xFF74747C;
    private boolean busy;

    /** NEW (false) vs POPULAR (true). */
    private boolean popular;
    /**
     * Zero-based index of the 10-card view being shown. It is separate from the server's 48-entry
     * pages.
     */
    private int view;
    /** -1 = first page not back yet; the grid waits on it. */
    private int total = -1;
    /**
     * Server pages keyed by server page index (entry index / 48). loadingPages stops duplicate
     * requests while one is in flight.
     */
    private final Map<Integer, List<Skins.GallerySkin>> pages = new HashMap<>();
    private final Set<Integer> loadingPages = new HashSet<>();
    /**
     * Thumbnail textures keyed by skin hash. Thumbnails double as the full skin for pick, so these
     * entries must stay registered until reload or removed releases them.
     */
    private final Map<String, Tex> thumbs = new HashMap<>();
    private final Set<String> loadingThumbs = new HashSet<>();
    private @Nullable Component galleryError;
    /** Bumped on filter/sort changes so stale fetches don't repopulate a reset gallery. */
    private int generation;

    /**
     * Monotonic counter giving each preview texture a fresh id. The new one can then be registered
     * before the old one is released.
     */
    private int textures;
    /**
     * Set once so the own-skin fetch is not repeated when init runs again after a resize.
     */
    private boolean ownLoaded;

    public SkinsScreen(@Nullable Screen parent) {
        super(Component.translatable("galtevik.skins.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        x0 = (width - W) / 2;
        // Clamped to 4 so the dialog's top stays on screen when the window is shorter than H.
        y0 = Math.max(4, (height - H) / 2);
        gridX = x0 + PAD + LEFT_W + PAD;
        gridY = y0 + 82;
        // init also runs on resize and rebuilds the boxes, so the typed text is carried over from
        // the old widgets.
        String oldLink = link != null ? link.getValue() : "";
        String oldSearch = search != null ? search.getValue() : "";

        int rightW = x0 + W - PAD - gridX;
        link = box(gridX + 5, y0 + 38, rightW - 74 - 10, Component.translatable("galtevik.skins.link"), 200);
        link.setValue(oldLink);
        load = addRenderableWidget(new GalteVikButton(x0 + W - PAD - 68, y0 + 34, 68, 16,
                Component.translatable("galtevik.skins.load"),
                GalteVikButton.Style.SECONDARY, b -> loadLink()));

        search = box(x0 + W - PAD - 120 + 5, y0 + 64, 110, Component.translatable("galtevik.skins.search"), 32);
        // The value is restored before the responder is attached, so restoring it after a resize
        // does not trigger a gallery reload.
        search.setValue(oldSearch);
        // Every keystroke resets the gallery and refetches page 0 with the new query.
        search.setResponder(v -> reload());

        int foot = y0 + H - PAD - 18;
        apply = addRenderableWidget(new GalteVikButton(x0 + PAD, foot, LEFT_W, 18,
                Component.translatable("galtevik.skins.apply"),
                GalteVikButton.Style.PRIMARY, b -> apply()));

        setInitialFocus(link);
        // Only fetch when nothing has arrived yet; after a resize the cached pages are reused.
        // requestPage also ignores pages already loading.
        if (total < 0) requestPage(0);
        // One-shot: start the preview on the signed-in account's own skin.
        if (!ownLoaded && preview == null && Skins.premium()) {
            ownLoaded = true;
            String me = minecraft.getUser().getName();
            // The callback may complete off the render thread, so the state change is queued onto
            // the client thread. It is skipped if the user has already previewed something or
            // closed the screen.
            Skins.fromLink(me).whenComplete((skin, err) -> minecraft.execute(() -> {
                if (err == null && preview == null && open())
                    show(skin, Component.translatable("galtevik.skins.current"));
            }));
        }
    }

    /**
     * Builds a borderless single-line field. The rounded background and focus ring are painted
     * separately in extractRenderState, using the box's position minus 5/4 px.
     */
    private EditBox box(int x, int y, int w, Component hint, int max) {
        EditBox box = new EditBox(font, x, y, w, 10, hint);
        box.setBordered(false);
        box.setMaxLength(max);
        box.setTextColor(0xFFF4F4F8);
        box.setHint(Theme.ui(hint).withColor(0xFF74747C));
        return addRenderableWidget(box);
    }

    // ---------- loading ----------

    private void loadLink() {
        // busy blocks a second lookup while one is pending. An empty or blank box is ignored.
        if (link == null || link.getValue().isBlank() || busy) return;
        busy = true;
        status(Component.translatable("galtevik.skins.loading"), 0xFFA3A3AB);
        String text = link.getValue().trim();
        Skins.fromLink(text).whenComplete((skin, err) -> minecraft.execute(() -> {
            busy = false;
            // busy is cleared first so the flag never sticks, even if the screen has since been
            // closed.
            if (!open()) return;
            if (err != null) {
                status(Skins.error(err), 0xFFF87171);
                return;
            }
            // Link-only lookups carry no nick, so the caption falls back to a fixed label.
            show(skin, Component.literal(skin.nick() != null ? skin.nick() : "NameMC"));
            status = null;
        }));
    }

    private boolean open() {
        return minecraft.gui.screen() == this;
    }

    /**
     * The new texture is decoded and registered before the old one is released. A bad PNG
     * therefore leaves the previous preview intact, and texture() reports the error.
     */
    private void show(Skins.Skin skin, Component label) {
        Tex tex = texture("skins/preview_" + (textures++), skin.png());
        if (tex == null) return;
        release(preview);
        preview = tex;
        previewLabel = label;
        previewNick = skin.nick();
        previewMojangUrl = skin.mojangUrl();
        previewGallery = null;
        // A slim flag reported with the skin wins; otherwise the pixel heuristic from texture()
        // decides.
        slim = skin.slim() != null ? skin.slim() : tex.slim();
    }

    private void pick(Skins.GallerySkin skin) {
        // The gallery's thumbnail IS its skin — no second download for apply.
        Tex thumb = thumbs.get(skin.hash());
        // A card clicked before its thumbnail arrives is silently ignored.
        if (thumb == null) return;
        // The thumbnail bytes are copied into a separate preview texture, so reload releasing
        // thumbnails cannot free the preview.
        Tex tex = texture("skins/preview_" + (textures++), thumb.png());
        if (tex == null) return;
        release(preview);
        preview = tex;
        previewLabel = Component.translatable("galtevik.skins.by", skin.name(), skin.author());
        // Clearing nick and url means an offline account cannot apply a gallery pick (canApply
        // needs a nick). A premium upload gets no Mojang url.
        previewNick = null;
        previewMojangUrl = null;
        previewGallery = skin;
        slim = skin.slim();
        status = null;
    }

    /**
     * Decodes the PNG, registers it under the given id and records the height. The height tells
     * body() whether the skin is the 64x64 or the 64x32 layout. Any failure returns null and shows
     * a status.
     */
    private @Nullable Tex texture(String path, byte[] png) {
        try {
            NativeImage image = NativeImage.read(png);
            int h = image.getHeight();
            // Only 64-high skins are tested; the probed column lies outside a 32-high image.
            boolean looksSlim = h == 64 && looksSlim(image);
            Identifier id = GalteVikClient.id(path);
            minecraft.getTextureManager().register(id,
                new DynamicTexture(() -> "galtevik_skin", image));
            return new Tex(id, png, h, looksSlim);
        } catch (Exception e) {
            GalteVikClient.LOGGER.warn("Zły plik skina: {}", e.toString());
            status(Component.translatable("galtevik.skins.err_png"), 0xFFF87171);
            return null;
        }
    }

    /** Slim models leave column 55 of the right arm area (rows 20-31) fully transparent. */
    private static boolean looksSlim(NativeImage image) {
        // Reads the top byte of each pixel, which is the alpha channel; any non-zero alpha in that
        // column means a 4-px-wide arm.
        for (int y = 20; y < 32; y++)
            if ((image.getPixel(55, y) >>> 24) != 0) return false;
        return true;
    }

    private void release(@Nullable Tex tex) {
        // Registered dynamic textures hold GPU memory until released, so every replaced preview
        // and dropped thumbnail goes through here.
        if (tex != null) minecraft.getTextureManager().release(tex.id());
    }

    // ---------- gallery ----------

    private void reload() {
        // Bumping generation first makes callbacks from requests already in flight see a mismatch
        // and discard their results.
        generation++;
        view = 0;
        total = -1;
        pages.clear();
        loadingPages.clear();
        thumbs.values().forEach(this::release);
        thumbs.clear();
        loadingThumbs.clear();
        galleryError = null;
        requestPage(0);
    }

    private void requestPage(int page) {
        // Skipped when the gallery service is off, the page is cached, or add returns false
        // because the page is already loading.
        if (!Skins.galleryAvailable() || pages.containsKey(page) || !loadingPages.add(page)) return;
        int gen = generation;
        Skins.gallery(popular, search != null ? search.getValue() : "", page)
            .whenComplete((res, err) -> minecraft.execute(() -> {
                // Stale responses return without touching loadingPages; reload already cleared it.
                if (gen != generation) return;
                loadingPages.remove(page);
                if (err != null) {
                    galleryError = Skins.error(err);
                    return;
                }
                pages.put(page, res.skins());
                // total counts all matching skins, not just this page. It switches the grid out of
                // its loading state and sizes the pager.
                total = res.total();
            }));
    }

    private int perView() {
        return COLS * ROWS;
    }

    private int views() {
        // Ceiling division with at least one view. total=23 gives (23+9)/10 = 3 views; total=-1 or
        // 0 gives 1.
        return Math.max(1, (Math.max(0, total) + perView() - 1) / perView());
    }

    /**
     * What to draw on the current view. The server returns 48 per request while the grid
     * shows 10; gallery server pages are independent of view boundaries, so a view can
     * span two of them. Null = a page this view needs isn't back yet.
     */
    private @Nullable List<Skins.GallerySkin> visible() {
        List<Skins.GallerySkin> out = new ArrayList<>();
        int start = view * perView();
        // The upper bound is capped by total, so the last view may hold fewer than 10 entries.
        // While total is -1 the loop does not run.
        for (int i = start; i < Math.min(Math.max(0, total), start + perView()); i++) {
            // Example: view 4 covers entries 40-49, so 40-47 come from server page 0 and 48-49
            // from page 1. If page 1 is missing it is requested and the whole view waits.
            List<Skins.GallerySkin> page = pages.get(i / 48);
            if (page == null) {
                requestPage(i / 48);
                return null;
            }
            // Guards against a page shorter than total implies; such gaps are skipped rather than
            // failing.
            if (i % 48 < page.size()) out.add(page.get(i % 48));
        }
        return out;
    }

    private void thumb(Skins.GallerySkin skin) {
        // Each hash is fetched at most once per generation. A failed fetch leaves the hash in
        // loadingThumbs, so it is not retried until the gallery is reset.
        if (thumbs.containsKey(skin.hash()) || !loadingThumbs.add(skin.hash())) return;
        int gen = generation;
        Skins.galleryPng(skin.hash()).whenComplete((png, err) -> minecraft.execute(() -> {
            // The texture id comes from the hash, so the same skin maps to the same id again after
            // a reload.
            if (gen != generation || err != null) return;
            Tex tex = texture("skins/g_" + skin.hash(), png);
            if (tex != null) thumbs.put(skin.hash(), tex);
        }));
    }

    // ---------- apply ----------

    private boolean canApply() {
        return preview != null && !busy
            && (Skins.premium() || (previewNick != null && GalteVikServer.connected()));
    }

    private void apply() {
        // The second null check repeats canApply's so the compiler and later reads of preview are
        // covered.
        if (!canApply() || preview == null) return;
        if (!Skins.premium()) {
            // Offline account: ask the GalteVik server to set the skin by nick.
            com.google.gson.JsonObject msg = new com.google.gson.JsonObject();
            msg.addProperty("t", "skin_set");
            msg.addProperty("nick", previewNick);
            // Fire-and-forget: busy is not set and no reply is awaited, so the status only
            // confirms the message was sent.
            GalteVikServer.sendRaw(msg);
            status(Component.translatable("galtevik.skins.sent_server"), 0xFF4ADE80);
            return;
        }
        busy = true;
        status(Component.translatable("galtevik.skins.uploading"), 0xFFA3A3AB);
        // Captured before the async upload so picking another card meanwhile does not change which
        // gallery entry gets tallied.
        Skins.GallerySkin gallery = previewGallery;
        // The PNG bytes, the model flag and the url are read at click time. Later toggles do not
        // affect this upload.
        Skins.upload(preview.png(), slim, previewMojangUrl).whenComplete((ok, err) -> minecraft.execute(() -> {
            busy = false;
            if (err != null) {
                status(Skins.error(err), 0xFFF87171);
                return;
            }
            // The use is tallied only after a successful upload.
            if (gallery != null) Skins.markUsed(gallery.id());
            status(Component.translatable("galtevik.skins.done"), 0xFF4ADE80);
        }));
    }

    private void status(Component text, int color) {
        status = text;
        statusColor = color;
    }

    // ---------- input ----------

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter in the link box triggers the same lookup as the Load button, and the key is
        // consumed so the screen does not act on it.
        if (link != null && link.isFocused() && event.isConfirmation()) {
            loadLink();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * The rectangle is half-open: the right and bottom edges are exclusive.
     */
    private static boolean in(double mx, double my, int x0, int y0, int x1, int y1) {
        return mx >= x0 && mx < x1 && my >= y0 && my < y1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();

        // Classic / Slim toggle under the preview.
        int toggleY = y0 + H - PAD - 40;
        int half = (LEFT_W - 4) / 2;
        // The toggles react only once a preview exists, matching their greyed look when empty.
        if (preview != null && in(mx, my, x0 + PAD, toggleY, x0 + PAD + half, toggleY + 15)) {
            slim = false;
            return true;
        }
        if (preview != null && in(mx, my, x0 + PAD + LEFT_W - half, toggleY, x0 + PAD + LEFT_W, toggleY + 15)) {
            slim = true;
            return true;
        }

        // NEW / POPULAR sort pills.
        int sx = gridX;
        for (int i = 0; i < 2; i++) {
            int w = sortWidth(i);
            // sortWidth is shared with rendering, so the pill hit areas follow the translated
            // label widths.
            if (in(mx, my, sx, y0 + 60, sx + w, y0 + 75)) {
                // Clicking the already active sort only consumes the click; switching resets the
                // gallery.
                if (popular != (i == 1)) {
                    popular = i == 1;
                    reload();
                }
                return true;
            }
            sx += w + 4;
        }

        // Gallery grid.
        List<Skins.GallerySkin> list = visible();
        if (list != null)
            for (int i = 0; i < list.size(); i++) {
                int cx = gridX + i % COLS * (CARD_W + GAP);
                int cy = gridY + i / COLS * (CARD_H + GAP);
                if (in(mx, my, cx, cy, cx + CARD_W, cy + CARD_H)) {
                    pick(list.get(i));
                    return true;
                }
            }

        // Pager arrows.
        int py = gridY + 2 * CARD_H + GAP + 6;
        if (views() > 1 && in(mx, my, gridX, py, x0 + W - PAD, py + 12)) {
            // A click left of the row's centre steps back by adding views()-1 modulo views(); a
            // click right of it steps forward. With 3 views, going back from view 0 gives (0+2)%3
            // = 2, which wraps to the last view.
            view = (view + (mx < (gridX + x0 + W - PAD) / 2.0 ? views() - 1 : 1)) % views();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private int sortWidth(int i) {
        // The bold label width is scaled to the 0.8 text scale, plus 7 px of padding on each side;
        // the label is drawn at sx+7.
        return (int)(Theme.width(Theme.bold(Component.translatable(i == 0 ? "galtevik.skins.new" : "galtevik.skins.popular"))) * 0.8F) + 14;
    }

    // ---------- rendering ----------

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.background(this, g, a);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.dialog(g, x0, y0, x0 + W, y0 + H, "shirt", Theme.bold(title),
            x0 + PAD, y0 + 10);
        var account = Theme.ui(Component.translatable(Skins.premium()
            ? "galtevik.skins.account_premium" : "galtevik.skins.account_offline"));
        Theme.small(g, account, x0 + W - PAD - (int)(Theme.width(account) * 0.72F),
            y0 + 12, 0xFF74747C, 0.72F);

        previewPanel(g, mouseX, mouseY);

        Theme.small(g, Theme.ui(Component.translatable("galtevik.skins.link_hint")),
            gridX, y0 + 26, 0xFF74747C, 0.72F);

        int sx = gridX;
        for (int i = 0; i < 2; i++) {
            var t = Theme.bold(Component.translatable(i == 0 ? "galtevik.skins.new" : "galtevik.skins.popular"));
            int w = sortWidth(i);
            boolean on = popular == (i == 1);
            boolean hover = in(mouseX, mouseY, sx, y0 + 60, sx + w, y0 + 75);
            Theme.pill(g, sx, y0 + 60, sx + w, y0 + 75,
                on ? Theme.withAlpha(Theme.BRAND, 0.35F) : hover ? 0x24FFFFFF : 0x12FFFFFF);
            Theme.small(g, t, sx + 7, y0 + 64, on ? 0xFFFFFFFF : 0xFFA3A3AB, 0.8F);
            sx += w + 4;
        }

        gallery(g, mouseX, mouseY);

        // Field backgrounds and focus rings.
        for (EditBox box : new EditBox[]{link, search}) {
            if (box == null) continue;
            int bx = box.getX() - 5;
            int by = box.getY() - 4;
            Theme.pill(g, bx, by, bx + box.getWidth() + 10, by + 16, 0xA0000000);
            Theme.pillRing(g, bx, by, bx + box.getWidth() + 10, by + 16,
                box.isFocused() ? Theme.withAlpha(Theme.BRAND, 0.55F) : 0x1FFFFFFF);
        }

        // Button enablement is recomputed every frame before super draws the widgets, so it tracks
        // busy, the link text and the account state without listeners.
        if (load != null) load.active = !busy && link != null && !link.getValue().isBlank();
        if (apply != null) apply.active = canApply();
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    /**
     * Draws the fixed 150x202 preview panel, the Classic/Slim toggle below it and the status line
     * at the dialog's bottom edge.
     */
    private void previewPanel(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int px = x0 + PAD;
        int py = y0 + 30;
        int pw = LEFT_W;
        int ph = 202;
        Theme.panel(g, px, py, px + pw, py + ph, 0x0AFFFFFF);
        Theme.ring(g, px, py, px + pw, py + ph, 0x14FFFFFF);

        if (preview == null) {
            var hint = Theme.ui(Component.translatable("galtevik.skins.empty"));
            for (var line : font.split(hint, pw - 16)) {
                g.text(font, line, px + 8, py + ph / 2 - 10, 0xFF74747C, false);
                py += 10;
            }
        } else {
            int s = 3;
            int bodyW = 16 * s;
            int gap = 10;
            // At scale 3 each figure is 16 model px = 48 px wide. Two figures plus the 10 px gap
            // take 106 px, centred in 150 as (150-106)/2 = 22 px from the left.
            int bx = px + (pw - bodyW * 2 - gap) / 2;
            int by = py + 10;
            body(g, preview, slim, false, bx, by, s);
            body(g, preview, slim, true, bx + bodyW + gap, by, s);
            if (previewLabel != null) {
                var label = Theme.fit(previewLabel.getString(), pw - 12, 0.8F, true);
                Theme.small(g, label, px + (pw - (int)(Theme.width(label) * 0.8F)) / 2,
                    py + ph - 14, 0xFFF4F4F8, 0.8F);
            }
        }

        // Classic / Slim toggle.
        int toggleY = y0 + H - PAD - 40;
        int half = (LEFT_W - 4) / 2;
        for (int i = 0; i < 2; i++) {
            int toggleX = x0 + PAD + (i == 0 ? 0 : LEFT_W - half);
            boolean on = preview != null && slim == (i == 1);
            boolean hover = preview != null && in(mouseX, mouseY, toggleX, toggleY, toggleX + half, toggleY + 15);
            Theme.pill(g, toggleX, toggleY, toggleX + half, toggleY + 15,
                on ? Theme.withAlpha(Theme.BRAND, 0.35F) : hover ? 0x24FFFFFF : 0x12FFFFFF);
            var t = Theme.bold(Component.translatable(i == 0 ? "galtevik.skins.classic" : "galtevik.skins.slim"));
            Theme.small(g, t, toggleX + (half - (int)(Theme.width(t) * 0.8F)) / 2, toggleY + 4,
                on ? 0xFFFFFFFF : preview != null ? 0xFFA3A3AB : 0xFF74747C, 0.8F);
        }

        // Status / hint.
        Component info = status;
        int color = statusColor;
        // With no explicit status, a preview that cannot be applied explains why: a gallery pick
        // has no nick, or the server is not connected.
        if (info == null && preview != null && !canApply()) {
            info = Component.translatable(previewNick == null
                ? "galtevik.skins.offline_gallery" : "galtevik.skins.offline_server");
            color = 0xFFFACC15;
        }
        if (info != null)
            Theme.small(g, Theme.fit(info.getString(), 605, 0.72F, false),
                x0 + PAD, y0 + H - 9, color, 0.72F);
    }

    /**
     * Precedence: service off, then fetch error, then loading, then the cards. Only one message
     * state is drawn.
     */
    private void gallery(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int right = x0 + W - PAD;
        if (!Skins.galleryAvailable()) {
            Theme.centered(g, Theme.ui(Component.translatable("galtevik.skins.gallery_off")),
                (gridX + right) / 2, gridY + 70, 0xFF74747C);
            return;
        }
        if (galleryError != null) {
            Theme.centered(g, Theme.ui(galleryError), (gridX + right) / 2, gridY + 70, 0xFFF87171);
            return;
        }
        // While total is -1 the list is treated as loading.
        List<Skins.GallerySkin> list = total < 0 ? null : visible();
        if (list == null) {
            Theme.centered(g, Theme.ui(Component.translatable("galtevik.skins.loading")),
                (gridX + right) / 2, gridY + 70, 0xFF74747C);
            return;
        }
        if (list.isEmpty())
            Theme.centered(g, Theme.ui(Component.translatable("galtevik.skins.gallery_empty")),
                (gridX + right) / 2, gridY + 70, 0xFF74747C);

        for (int i = 0; i < list.size(); i++) {
            Skins.GallerySkin skin = list.get(i);
            int cx = gridX + i % COLS * (CARD_W + GAP);
            int cy = gridY + i / COLS * (CARD_H + GAP);
            boolean sel = previewGallery != null && previewGallery.id() == skin.id();
            boolean hover = in(mouseX, mouseY, cx, cy, cx + CARD_W, cy + CARD_H);
            Theme.panel(g, cx, cy, cx + CARD_W, cy + CARD_H,
                sel ? Theme.withAlpha(Theme.BRAND, 0.25F) : hover ? 0x1CFFFFFF : 0x10FFFFFF);
            if (sel || hover)
                Theme.ring(g, cx, cy, cx + CARD_W, cy + CARD_H,
                    sel ? Theme.withAlpha(Theme.BRAND, 0.7F) : 0x40FFFFFF);

            Tex tex = thumbs.get(skin.hash());
            if (tex == null) {
                // Thumbnails are requested lazily by drawing, so only cards on views the user
                // actually visits are downloaded.
                thumb(skin);
            } else {
                // At scale 2 the 16-px-wide figure is 32 px, centred by the 7 px inset in the 46
                // px card.
                body(g, tex, skin.slim(), false, cx + 7, cy + 4, 2);
            }
            var name = Theme.fit(skin.name(), 64, 0.65F, sel);
            Theme.small(g, name, cx + (CARD_W - (int)(Theme.width(name) * 0.65F)) / 2, cy + CARD_H - 10,
                sel ? 0xFFFFFFFF : 0xFFA3A3AB, 0.65F);
        }

        if (views() > 1) {
            var pg = Theme.ui("‹  " + (view + 1) + " / " + views() + "  ›");
            Theme.small(g, pg, (gridX + right - (int)(Theme.width(pg) * 0.8F)) / 2,
                gridY + 2 * CARD_H + GAP + 8, 0xFFA3A3AB, 0.8F);
        }
    }

    /**
     * Draws a skin's front or back as flat parts blitted straight out of its texture.
     * {@code slim} narrows the arms to 3px; legacy 64×32 skins reuse the right limbs
     * for the left ones and have no overlay layers beyond the hat.
     */
    private static void body(GuiGraphicsExtractor g, Tex tex, boolean slim, boolean back,
                             int x, int y, int s) {
        // Model-space layout, left to right in the front view: right arm at 0, head and body at
        // aw, left arm at aw+8, legs at aw and aw+4. The back view mirrors the arms and legs.
        int aw = slim ? 3 : 4; // arm width in model pixels
        // A classic figure is 16 px wide and a slim one 3+8+3 = 14. Shifting by (4-aw) model px,
        // so 1 px for slim, keeps both aligned on the same 16-px box.
        int ox = x + (4 - aw) * s; // centre whatever the arms take off
        boolean modern = tex.height() == 64; // 64x64 layout with separate left limbs and overlays
        // Seen from behind, the character's right side appears on the viewer's right, so each
        // left/right x position is swapped.
        int rightArmX = back ? aw + 8 : 0;
        int leftArmX = back ? 0 : aw + 8;
        int rightLegX = back ? aw + 4 : aw;
        int leftLegX = back ? aw : aw + 4;
        // head + hat
        part(g, tex, ox, y, s, aw, 0, back ? 24 : 8, 8, 8, 8);
        part(g, tex, ox, y, s, aw, 0, back ? 56 : 40, 8, 8, 8);
        // base layers
        part(g, tex, ox, y, s, aw, 8, back ? 32 : 20, 20, 8, 12);
        // The back face of an arm starts one arm width past its front, so it shifts to 48+aw for a
        // 3-px slim arm.
        part(g, tex, ox, y, s, rightArmX, 8, back ? 48 + aw : 44, 20, aw, 12);
        if (modern)
            part(g, tex, ox, y, s, leftArmX, 8, back ? 40 + aw : 36, 52, aw, 12);
        else
            // legacy skins have no left limbs; reuse the right ones
            part(g, tex, ox, y, s, leftArmX, 8, back ? 48 + aw : 44, 20, aw, 12);
        part(g, tex, ox, y, s, rightLegX, 20, back ? 12 : 4, 20, 4, 12);
        if (modern)
            part(g, tex, ox, y, s, leftLegX, 20, back ? 28 : 20, 52, 4, 12);
        else
            part(g, tex, ox, y, s, leftLegX, 20, back ? 12 : 4, 20, 4, 12);
        // 64x32 skins have the hat as their only overlay, so the second-layer pieces below exist
        // only in the modern layout.
        if (!modern) return;
        // overlay layers
        part(g, tex, ox, y, s, aw, 8, back ? 32 : 20, 36, 8, 12);
        part(g, tex, ox, y, s, rightArmX, 8, back ? 48 + aw : 44, 36, aw, 12);
        part(g, tex, ox, y, s, leftArmX, 8, back ? 56 + aw : 52, 52, aw, 12);
        part(g, tex, ox, y, s, rightLegX, 20, back ? 12 : 4, 36, 4, 12);
        part(g, tex, ox, y, s, leftLegX, 20, back ? 12 : 4, 52, 4, 12);
    }

    private static void part(GuiGraphicsExtractor g, Tex tex, int x, int y, int s,
                             int px, int py, int u, int v, int w, int h) {
        // The texture size is passed as 64 by the real height, so UVs map correctly on both 64x64
        // and 64x32 images. Each w x h texel region is stretched to w*s by h*s screen pixels.
        g.blit(RenderPipelines.GUI_TEXTURED, tex.id(),
            x + px * s, y + py * s, u, v, w * s, h * s, w, h, 64, tex.height());
    }

    @Override
    public void removed() {
        // Bumping generation after releasing makes in-flight page and thumbnail callbacks discard
        // their results instead of registering textures for a closed screen.
        release(preview);
        thumbs.values().forEach(this::release);
        thumbs.clear();
        generation++;
        super.removed();
    }

    @Override
    public void onClose() {
        // Closing returns to the screen that opened this one, or to none when that was null.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the skin screen is open.
        return false;
    }
}
