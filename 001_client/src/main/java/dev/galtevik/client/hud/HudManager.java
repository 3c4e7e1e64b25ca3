/*
 * Keeps the fixed, ordered set of HUD modules and draws them each frame. A module is drawn only
 * when its config flag is on, it reports itself visible, and the player-mode filter allows it.
 * Each module's pixel position comes from the screen fractions it stores in its config state.
 * After the modules, `ServerUi.render` draws on top. The same list is what `WorkProfiles` walks
 * when it captures or applies the per-module `"m:"` flags.
 */
package dev.galtevik.client.hud;

import dev.galtevik.client.hud.modules.ChunkModule;
import dev.galtevik.client.hud.modules.MinimapModule;
import dev.galtevik.client.hud.modules.PistonModule;
import dev.galtevik.client.hud.modules.PlayerCameraModule;
import dev.galtevik.client.hud.modules.RedstoneModule;
import dev.galtevik.client.hud.modules.RegionModule;
import dev.galtevik.client.hud.modules.RulerModule;
import dev.galtevik.client.hud.modules.GalteVikUsersModule;
import dev.galtevik.client.hud.modules.TargetModule;
import dev.galtevik.client.hud.modules.TextModules;
import dev.galtevik.client.hud.modules.TntModule;
import dev.galtevik.client.hud.modules.WorldEditModule;
import dev.galtevik.client.net.ServerUi;
import dev.galtevik.client.screen.HudEditorScreen;
import dev.galtevik.client.ui.Theme;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Lista modułów HUD i ich renderowanie. Moduł widoczny tylko gdy w config
 * oznaczony jako {@code enabled}; pozycje liczone z proporcji ekranu.
 */
public final class HudManager {

    /**
     * List order is the draw order and also the order of the `"m:"` entries in work profile
     * snapshots. `enabled(String)` returns the first module whose id matches.
     */
    public static final List<HudModule> MODULES = List.of(
        new TextModules.Tps(),
        new TextModules.Ping(),
        new TextModules.Fps(),
        new TextModules.Server(),
        new TargetModule(),
        new ChunkModule(),
        new WorldEditModule(),
        new RegionModule(),
        new RulerModule(),
        new RedstoneModule(),
        new PistonModule(),
        new TntModule(),
        new TextModules.XrayStatus(),
        new TextModules.FreecamStatus(),
        new TextModules.ReportsStatus(),
        new GalteVikUsersModule(),
        new TextModules.Clock(),
        new MinimapModule(),
        new PlayerCameraModule()
    );

    /**
     * Static-only holder.
     */
    private HudManager() {
    }

    /** Moduły widoczne tylko dla kadry - w trybie gracza ukrywane. */
    private static final Set<String> ADMIN_ONLY = Set.of(
        "worldedit", "region", "reports", "galtevik_users", "xray", "freecam", "player_camera");

    /** Czy moduł może się wyświetlić w bieżącym trybie klienta. */
    public static boolean allowed(HudModule m) {
        // Admin-only ids are filtered out only in player mode; otherwise every module passes. For
        // example, in player mode `"xray"` is rejected and `"fps"` is allowed.
        return !Theme.PLAYER_MODE || !ADMIN_ONLY.contains(m.id);
    }

    /** Czy moduł o danym id jest włączony. */
    public static boolean enabled(String id) {
        // Linear scan by id. An unknown id gives false. A known id goes through `state()`, which
        // may create a default config entry for that module.
        for (HudModule m : MODULES) {
            if (m.id.equals(id)) {
                return m.enabled();
            }
        }
        return false;
    }

    public static void render(GuiGraphicsExtractor g) {
        var mc = Minecraft.getInstance();
        // Nothing is drawn, not even `ServerUi`, while the HUD is hidden or the HUD editor is the
        // open screen.
        if (mc.gui.hud.isHidden() || mc.gui.screen() instanceof HudEditorScreen) {
            return;
        }
        // GUI-scaled size; `screenX`/`screenY` turn the stored 0..1 fractions into pixels within
        // it.
        int w = g.guiWidth();
        int h = g.guiHeight();
        for (HudModule module : MODULES) {
            // `preview` is false here, so panel modules draw their live card rather than the
            // editor sample.
            if (module.enabled() && module.visible() && allowed(module)) {
                module.render(g, module.screenX(w), module.screenY(h), false);
            }
        }
        // Drawn after the modules, whether or not any module was drawn.
        ServerUi.render(g);
    }
}
