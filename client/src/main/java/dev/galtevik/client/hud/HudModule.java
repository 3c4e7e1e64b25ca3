/*
 * Base for HUD elements: a subclass supplies its size and drawing, and the base keeps its enabled
 * flag and position. That state lives in the config's module map under the module id, created on
 * first access from the constructor defaults. A position is a 0..1 fraction of the free space,
 * which is the screen size minus the module size. This keeps a module fully on screen at any
 * resolution, and `screenX`/`screenY` and `setScreenPos` convert between fraction and pixels.
 */
package dev.galtevik.client.hud;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.config.GalteVikConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Moduł HUD. Pozycja x/y (0..1) to ułamek wolnego miejsca ekranu
 * od lewej/od góry.
 */
public abstract class HudModule {

    /**
     * Used as the config map key, the translation key suffix, and the key for profile and
     * admin-only filtering.
     */
    public final String id;
    private final boolean defaultEnabled;
    private final float defaultX;
    private final float defaultY;

    protected HudModule(String id, boolean defaultEnabled, float defaultX, float defaultY) {
        this.id = id;
        this.defaultEnabled = defaultEnabled;
        this.defaultX = defaultX;
        this.defaultY = defaultY;
    }

    public Component name() {
        // For id `"tps"` this is `"galtevik.module.tps"`.
        return Component.translatable("galtevik.module." + id);
    }

    public Component description() {
        return Component.translatable("galtevik.module." + id + ".desc");
    }

    /** Czy moduł jest dostępny niezależnie od włączenia. */
    public boolean available() {
        return true;
    }

    /** Czy moduł ma być rysowany teraz. */
    public boolean visible() {
        return true;
    }

    public abstract int width();

    public abstract int height();

    /** Wymiary pod edytor. */
    public int previewWidth() {
        // The editor sizes by these; by default they equal the live size.
        return width();
    }

    public int previewHeight() {
        return height();
    }

    public abstract void render(GuiGraphicsExtractor g, int x, int y, boolean preview);

    public GalteVikConfig.ModuleState state() {
        // The first call stores a default entry in the config map. Later setters mutate that
        // shared entry, and it is written to disk only when the config is saved.
        return GalteVikClient.config().modules.computeIfAbsent(id,
            k -> new GalteVikConfig.ModuleState(defaultEnabled, defaultX, defaultY));
    }

    public boolean enabled() {
        return state().enabled;
    }

    public void setEnabled(boolean enabled) {
        state().enabled = enabled;
    }

    public int screenX(int screenWidth) {
        // Example: on a 400-wide screen, a module 100 wide with x 0.5 goes to round(0.5 × 300) =
        // 150. A module wider than the screen sits at 0.
        return Math.round(clamp(state().x) * Math.max(0, screenWidth - width()));
    }

    public int screenY(int screenHeight) {
        return Math.round(clamp(state().y) * Math.max(0, screenHeight - height()));
    }

    public void setScreenPos(int x, int y, int screenWidth, int screenHeight) {
        // Inverse of `screenX`: 150 on a 400-wide screen with width 100 gives 150/300 = 0.5.
        // `Math.max(1, …)` avoids division by zero when the module fills the screen.
        state().x = clamp((float) x / Math.max(1, screenWidth - width()));
        state().y = clamp((float) y / Math.max(1, screenHeight - height()));
    }

    private static float clamp(float v) {
        // Also bounds out-of-range values read from the config file.
        return Math.max(0f, Math.min(1f, v));
    }

    protected static Minecraft mc() {
        return Minecraft.getInstance();
    }
}
