/*
 * Lists the newest PNG screenshots as a scrollable grid of thumbnails and opens one at a time in a
 * fitted preview with share buttons. Thumbnails are decoded and downscaled on a background
 * executor, then registered as textures on the client thread. The thumbs, loading and generation
 * fields keep each file to one request and drop results that arrive after the screen is removed.
 * Each frame rebuilds the list of clickable rectangles while drawing, and mouseClicked tests
 * against that list. Textures are released when the preview closes and when the screen is removed.
 */
package dev.galtevik.client.screen;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.NativeImage;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.build.ShotShare;
import dev.galtevik.client.net.NetworkClient;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * Galeria zrzutów ekranu z folderu {@code screenshots}: siatka miniatur ładowanych w tle i
 * podgląd w pełnym rozmiarze, z którego zrzut można wysłać znajomemu lub skopiować do niego link.
 */
public class ScreenshotsScreen extends Screen {

    private static final int PAD = 12;
    private static final int GAP = 6;
    private static final int THUMB_W = 112;
    /**
     * Keeps a 16:9 cell, so 112 * 9 / 16 gives 63 pixels of height.
     */
    private static final int THUMB_H = THUMB_W * 9 / 16;
    /** Limit wczytywanych plików (najnowsze). */
    private static final int MAX_FILES = 300;
    private static final DateTimeFormatter DATE =
        DateTimeFormatter.ofPattern("d.MM.yyyy HH:mm").withZone(ZoneId.systemDefault());

    private final @Nullable Screen parent;
    private record Tex(Identifier id, int width, int height) {
    }
    /**
     * Clickable rectangle whose right and bottom edges are exclusive, with the action to run on
     * click.
     */
    private record Button(int x0, int y0, int x1, int y1, Runnable action) {
    }

    private final List<File> files = new ArrayList<>();
    /**
     * Thumbnail textures keyed by file name, while loading holds names already requested, so each
     * file is queued only once.
     */
    private final Map<String, Tex> thumbs = new HashMap<>();
    private final Set<String> loading = new HashSet<>();
    private final List<Button> buttons = new ArrayList<>();

    /**
     * A non-null open switches the screen from grid to preview; full stays null when the file
     * could not be decoded, and the preview then shows an error text.
     */
    private @Nullable File open;
    private @Nullable Tex full;

    private int x0;
    private int y0;
    private int x1;
    private int y1;
    private int cols;
    private int rows;
    /**
     * Scroll offset in whole grid rows, kept between 0 and maxScroll().
     */
    private int scroll;
    /**
     * Counter for texture identifiers that only grows, so a new texture never reuses an id.
     */
    private int textures;
    /** Pokolenie-strażnik: miniatury dokończone po zamknięciu ekranu są odrzucane. */
    private int generation;

    public ScreenshotsScreen(@Nullable Screen parent) {
        super(Component.translatable("galtevik.shots.title"));
        this.parent = parent;
    }

    private File folder() {
        return new File(minecraft.gameDirectory, "screenshots");
    }

    @Override
    protected void init() {
        int w = Math.min(this.width - 20, 726);
        int h = Math.min(this.height - 20, 330);
        this.x0 = (this.width - w) / 2;
        this.y0 = (this.height - h) / 2;
        this.x1 = this.x0 + w;
        this.y1 = this.y0 + h;

        // Columns fit cells plus gaps: at the maximum width, (726 - 24 + 6) / 118 = 6. Rows
        // reserve 36 px for the title and 24 for the button bar, and each row is thumb + 12 px
        // date line + gap, so (330 - 60 + 6) / 81 = 3. Both stay at least 1 on a tiny window.
        this.cols = Math.max(1, (w - PAD * 2 + GAP) / (THUMB_W + GAP));
        this.rows = Math.max(1, (h - 36 - 24 + GAP) / (THUMB_H + 12 + GAP));

        // The file list is read only once; later init() calls after a resize only recompute the
        // layout.
        if (this.files.isEmpty()) {
            File[] list = this.folder().listFiles((dir, name) ->
                name.endsWith(".png") && ShotShare.validName(name));
            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // list empty.
            if (list != null) {
                // Newest first, so MAX_FILES keeps the most recent shots and the right arrow steps to an
                // older one.
                Arrays.sort(list, Comparator.comparingLong(File::lastModified).reversed());
                this.files.addAll(Arrays.asList(list)
                    .subList(0, Math.min(MAX_FILES, list.length)));
            }
        }
    }

    private int maxScroll() {
        // Rows needed for all files, rounded up, minus visible rows: 20 files in 6 columns need 4
        // rows, so with 3 visible rows the maximum scroll is 1.
        return Math.max(0, (this.files.size() + this.cols - 1) / this.cols - this.rows);
    }

    /** Miniatura liczona w tle (dekodowanie PNG i skalowanie); na główny wątek wraca tylko
     *  rejestracja tekstury. */
    private void thumb(File file) {
        // Names stay in loading after their task ends, so a file whose decode failed is not queued
        // again until removed() clears the set.
        if (this.thumbs.containsKey(file.getName()) || !this.loading.add(file.getName())) {
            return;
        }
        // Captures the current generation; removed() bumps it, so images that arrive after closing
        // are closed instead of registered.
        int gen = this.generation;
        CompletableFuture.supplyAsync(() -> {
            try (InputStream in = new FileInputStream(file);
                 NativeImage src = NativeImage.read(in)) {
                NativeImage out = new NativeImage(THUMB_W, THUMB_H, false);
                // Nearest-neighbour sampling: target column x reads source column x * srcWidth /
                // 112, so for a 1920-wide shot column 111 reads 1902. The result is always 16:9,
                // whatever the source shape.
                for (int y = 0; y < THUMB_H; y++) {
                    for (int x = 0; x < THUMB_W; x++) {
                        out.setPixel(x, y, src.getPixel(x * src.getWidth() / THUMB_W,
                            y * src.getHeight() / THUMB_H));
                    }
                }
                return out;
            } catch (Exception e) {
                GalteVikClient.LOGGER.debug("Zła miniatura zrzutu {}", file.getName(), e);
                return null;
            }
        }, Util.backgroundExecutor()).thenAccept(image ->
            this.minecraft.execute(() -> {
                if (image == null) {
                    return;
                }
                if (gen != this.generation) {
                    image.close();
                    return;
                }
                this.thumbs.put(file.getName(), this.register(image));
            }));
    }

    private Tex register(NativeImage image) {
        Identifier id = GalteVikClient.id("shots/t" + this.textures++);
        int w = image.getWidth();
        int h = image.getHeight();
        // Pierwszym argumentem DynamicTexture jest dostawca nazwy (Supplier<String>), nie Identifier.
        this.minecraft.getTextureManager().register(id,
            new DynamicTexture(() -> "galtevik_shot", image));
        return new Tex(id, w, h);
    }

    private void openShot(File file) {
        // Releases the previous preview texture first, so stepping with the arrow keys does not
        // pile up textures.
        this.closeShot();
        this.open = file;
        try (InputStream in = new FileInputStream(file)) {
            // If reading fails, open stays set and full becomes null, so the preview still shows
            // its error text and navigation buttons.
            this.full = this.register(NativeImage.read(in));
        } catch (Exception e) {
            GalteVikClient.LOGGER.warn("Nie udało się otworzyć zrzutu {}", file.getName(), e);
            this.full = null;
        }
    }

    private void closeShot() {
        if (this.full != null) {
            this.minecraft.getTextureManager().release(this.full.id());
        }
        this.full = null;
        this.open = null;
    }

    private int button(GuiGraphicsExtractor g, int x, int y, String icon, Component label, int style,
                        int mouseX, int mouseY, Runnable action) {
        // Width is the bold label width plus 30 px; it is returned so callers can lay buttons out
        // left to right.
        int w = Theme.width(Theme.bold(label.getString())) + 30;
        GalteVikWindow.button(g, x, y, w, 16, icon, label.getString(), style,
            mouseX, mouseY);
        this.buttons.add(new Button(x, y, x + w, y + 16, action));
        return w;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTicks) {
        GalteVikWindow.background(this, g, partialTicks);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTicks) {
        // Clickable areas are rebuilt on every frame by grid, preview and button, so only
        // rectangles drawn in the latest frame respond to clicks.
        this.buttons.clear();
        GalteVikWindow.dialog(g, this.x0, this.y0, this.x1, this.y1, "monitor",
            Theme.bold(this.title), this.x0 + PAD, this.y0 + 10);

        Component count = Theme.ui(Component.translatable("galtevik.shots.count", this.files.size()));
        // Right-aligns text drawn at 0.72 scale by shrinking its measured width by the same
        // factor.
        Theme.small(g, count,
            this.x1 - PAD - (int) (Theme.width(count) * 0.72F), this.y0 + 12, 0xFF74747C, 0.72F);

        if (this.open != null) {
            this.preview(g, this.open, mouseX, mouseY);
        } else {
            this.grid(g, mouseX, mouseY);
        }
        super.extractRenderState(g, mouseX, mouseY, partialTicks);
    }

    private void grid(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int gx = this.x0 + PAD;
        int gy = this.y0 + 32;
        if (this.files.isEmpty()) {
            Theme.centered(g, Theme.ui(Component.translatable("galtevik.shots.empty")),
                (this.x0 + this.x1) / 2, (this.y0 + this.y1) / 2 - 4, 0xFF74747C);
        }
        // Clamped here because maxScroll drops when a resize changes cols or rows.
        this.scroll = Math.min(this.scroll, this.maxScroll());

        for (int r = 0; r < this.rows; r++) {
            for (int c = 0; c < this.cols; c++) {
                // Index of the file in this cell: with scroll 1 and 6 columns, row 0 starts at
                // file 6.
                int i = (r + this.scroll) * this.cols + c;
                // break leaves only the column loop; later rows repeat the check and draw nothing
                // either.
                if (i >= this.files.size()) {
                    break;
                }
                File file = this.files.get(i);
                int cx = gx + c * (THUMB_W + GAP);
                int cy = gy + r * (THUMB_H + 12 + GAP);
                boolean hover = mouseX >= cx && mouseX < cx + THUMB_W
                    && mouseY >= cy && mouseY < cy + THUMB_H + 10;
                Theme.panel(g, cx, cy, cx + THUMB_W, cy + THUMB_H, 0x18FFFFFF);
                Tex t = this.thumbs.get(file.getName());
                if (t == null) {
                    // A missing thumbnail is requested while drawing, so only cells that become
                    // visible are decoded; until then the cell shows an empty panel.
                    this.thumb(file);
                } else {
                    g.blit(RenderPipelines.GUI_TEXTURED, t.id(), cx, cy, 0.0F, 0.0F,
                        THUMB_W, THUMB_H, THUMB_W, THUMB_H, THUMB_W, THUMB_H);
                }
                Theme.ring(g, cx, cy, cx + THUMB_W, cy + THUMB_H,
                    hover ? Theme.withAlpha(Theme.BRAND, 0.7F) : 0x1AFFFFFF);
                Component date = Theme.ui(DATE.format(Instant.ofEpochMilli(file.lastModified())));
                Theme.small(g, date, cx + 1, cy + THUMB_H + 3, hover ? 0xFFF4F4F8 : 0xFF74747C, 0.7F);
                // The hit area includes the 10 px date line below the thumbnail, matching the
                // hover test.
                this.buttons.add(new Button(cx, cy, cx + THUMB_W, cy + THUMB_H + 10, () -> this.openShot(file)));
            }
        }

        // Pasek przycisków: folder i stronicowanie.
        int by = this.y1 - PAD - 16;
        this.button(g, this.x0 + PAD, by, "folder", Component.translatable("galtevik.shots.folder"), 0,
            mouseX, mouseY, () -> Blaze3D.openPath(this.folder().toPath()));
        // The page counter appears only when more than one scroll position exists; scroll 0 with
        // maxScroll 1 reads as page 1 of 2.
        if (this.maxScroll() > 0) {
            Component page = Theme.ui(Component.translatable("galtevik.shots.scroll",
                this.scroll + 1, this.maxScroll() + 1));
            Theme.small(g, page,
                this.x1 - PAD - (int) (Theme.width(page) * 0.72F), by + 5, 0xFF74747C, 0.72F);
        }
    }

    private void preview(GuiGraphicsExtractor g, File file, int mouseX, int mouseY) {
        int top = this.y0 + 32;
        int bottom = this.y1 - PAD - 24;
        int w = this.x1 - this.x0 - PAD * 2;
        int h = bottom - top;

        // Podgląd dopasowany do okna z zachowaniem proporcji.
        if (this.full != null) {
            // Fits by the tighter axis: in a 702 x 262 area a 1920 x 1080 shot scales by 262 /
            // 1080, about 0.243, giving roughly 465 x 262, which is then centred in the area.
            float scale = Math.min((float) w / this.full.width(), (float) h / this.full.height());
            int iw = (int) (this.full.width() * scale);
            int ih = (int) (this.full.height() * scale);
            int ix = this.x0 + PAD + (w - iw) / 2;
            int iy = top + (h - ih) / 2;
            g.blit(RenderPipelines.GUI_TEXTURED, this.full.id(), ix, iy, 0.0F, 0.0F,
                iw, ih, this.full.width(), this.full.height(),
                this.full.width(), this.full.height());
            Theme.ring(g, ix, iy, ix + iw, iy + ih, 0x26FFFFFF);
        } else {
            Theme.centered(g, Theme.ui(Component.translatable("galtevik.shots.broken")),
                (this.x0 + this.x1) / 2, top + h / 2, 0xFFF87171);
        }

        int by = this.y1 - PAD - 16;
        int bx = this.x0 + PAD;
        // Each button call returns its width, so the next button starts after it plus GAP.
        bx += this.button(g, bx, by, "back", Component.translatable("galtevik.shots.back"), 0,
            mouseX, mouseY, this::closeShot) + GAP;
        // Share buttons appear only while the network client reports itself enabled; otherwise an
        // offline note takes their place.
        if (NetworkClient.enabled()) {
            bx += this.button(g, bx, by, "friends", Component.translatable("galtevik.shot.friend"), 1,
                mouseX, mouseY, () -> ShotShare.toFriend(this, file.getName())) + GAP;
            bx += this.button(g, bx, by, "link", Component.translatable("galtevik.shot.copy"), 0,
                mouseX, mouseY, () -> ShotShare.copyLink(file.getName())) + GAP;
        } else {
            Theme.small(g, Theme.ui(Component.translatable("galtevik.shot.offline")),
                bx, by + 5, 0xFF74747C, 0.72F);
        }
        Component name = Theme.ui(file.getName());
        Theme.small(g, name,
            this.x1 - PAD - (int) (Theme.width(name) * 0.7F), by + 5, 0xFF74747C, 0.7F);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Searches from the last added button backwards, so the rectangle drawn later wins where
        // two overlap.
        for (int i = this.buttons.size() - 1; i >= 0; i--) {
            Button b = this.buttons.get(i);
            if (event.x() >= b.x0() && event.x() < b.x1()
                && event.y() >= b.y0() && event.y() < b.y1()) {
                b.action().run();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.open == null) {
            // Moves one row per wheel event, since only the sign is used; wheel input is ignored
            // in preview mode and the event is always consumed.
            this.scroll = Math.max(0, Math.min(this.maxScroll(), this.scroll - (int) Math.signum(scrollY)));
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape in the preview returns to the grid instead of going on to the default key
        // handling.
        if (this.open != null && event.isEscape()) {
            this.closeShot();
            return true;
        }
        if (this.open != null && (event.key() == 79 || event.key() == 80)) { // right / left arrow
            // The list is newest first, so the right arrow (+1) steps to an older shot; at either
            // end the key is consumed without a change.
            int i = this.files.indexOf(this.open) + (event.key() == 79 ? 1 : -1);
            if (i >= 0 && i < this.files.size()) {
                this.openShot(this.files.get(i));
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void removed() {
        // Bumping generation first makes any thumbnail still in flight close its image instead of
        // registering it.
        this.generation++;
        this.closeShot();
        // Releases every thumbnail texture and empties both collections, so a later init on this
        // instance requests them again.
        this.thumbs.values().forEach(t -> this.minecraft.getTextureManager().release(t.id()));
        this.thumbs.clear();
        this.loading.clear();
        super.removed();
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one, which may be null.
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
