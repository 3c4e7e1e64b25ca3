/*
 * Keeps every HUD module in one fixed list and draws them each frame. render() skips everything
 * while the HUD is hidden or the HUD editor screen is open. Otherwise it draws each module that is
 * enabled, visible and allowed in the current mode, at a position computed for the current GUI
 * size, and ends with ServerUi.render. allowed() hides the admin-only ids when Theme.PLAYER_MODE
 * is set, and enabled(id) looks a module up by its id.
 */
package dev.galtevik.client.hud;

import dev.galtevik.client.hud.modules.ChunkModule;
import dev.galtevik.client.hud.modules.CombatModule;
import dev.galtevik.client.hud.modules.KeystrokesModule;
import dev.galtevik.client.hud.modules.MinimapModule;
import dev.galtevik.client.hud.modules.PistonModule;
import dev.galtevik.client.hud.modules.PlayerCameraModule;
import dev.galtevik.client.hud.modules.PlayerModules;
import dev.galtevik.client.hud.modules.RedstoneModule;
import dev.galtevik.client.hud.modules.RegionModule;
import dev.galtevik.client.hud.modules.RulerModule;
import dev.galtevik.client.hud.modules.GalteVikUsersModule;
import dev.galtevik.client.hud.modules.TargetModule;
import dev.galtevik.client.hud.modules.TextModules;
import dev.galtevik.client.hud.modules.TntModule;
import dev.galtevik.client.hud.modules.VersionModule;
import dev.galtevik.client.hud.modules.WorldEditModule;
import dev.galtevik.client.net.ServerUi;
import dev.galtevik.client.screen.HudEditorScreen;
import dev.galtevik.client.ui.Theme;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class HudManager {
    /**
     * List order is draw order, so later modules are drawn over earlier ones where they overlap.
     */
    public static final List<HudModule> MODULES = List.of(
            new TextModules.Tps(), new TextModules.Ping(), new TextModules.Fps(),
            new TextModules.Server(), new TargetModule(), new ChunkModule(),
            new WorldEditModule(), new RegionModule(), new RulerModule(), new RedstoneModule(),
            new PistonModule(), new TntModule(),
            new TextModules.XrayStatus(), new TextModules.FreecamStatus(),
            new TextModules.ReportsStatus(), new GalteVikUsersModule(), new TextModules.Clock(),
            new PlayerModules.Coords(), new PlayerModules.Speed(),
            new PlayerModules.Session(), new PlayerModules.Armor(), new PlayerModules.Effects(),
            new PlayerModules.Supplies(), new CombatModule(),
            new VersionModule(), new KeystrokesModule(), new MinimapModule(), new PlayerCameraModule());

    private HudManager() {}

    /** Moduły administracyjne, ukryte w trybie gracza. */
    private static final Set<String> ADMIN_ONLY = Set.of(
            "worldedit", "region", "reports", "galtevik_users", "xray", "freecam", "player_camera");

    /**
     * Outside player mode this is true for every module. In player mode it is false only for ids
     * in ADMIN_ONLY; for example "region" is hidden and "tps" is not.
     */
    public static boolean allowed(HudModule m) {
        return !Theme.PLAYER_MODE || !ADMIN_ONLY.contains(m.id);
    }

    /** Czy moduł o danym id jest włączony. */
    public static boolean enabled(String id) {
        // Linear search over MODULES; an id that matches no module gives false.
        for (HudModule m : MODULES) {
            if (m.id.equals(id)) return m.enabled();
        }
        return false;
    }

    public static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.hud.isHidden()) return;
        // While the editor screen is open nothing is drawn here, ServerUi included.
        if (mc.gui.screen() instanceof HudEditorScreen) return;
        int w = g.guiWidth();
        int h = g.guiHeight();
        for (HudModule module : MODULES) {
            if (module.enabled() && module.visible() && allowed(module)) {
                // The module turns its stored position into pixels using the GUI width and height.
                // Passing false selects live data rather than preview data.
                module.render(g, module.screenX(w), module.screenY(h), false);
            }
        }
        // Drawn after every module, so ServerUi appears on top of them.
        ServerUi.render(g);
    }
}
