/*
 * Fabric client entry point that wires the mod into the game when it starts. It sets up the
 * configuration, key bindings and submodules, then registers callbacks: an end-of-tick handler
 * that polls keys and advances modules, shift-use handlers for armor stands and players,
 * join/disconnect hooks, a one-time chat setting migration on client start, and a HUD layer. All
 * state is static (config, the key fields, joinedAt). It is filled in onInitializeClient, so
 * titleHints, toolKey and config() only return usable values after that method has run.
 */
package dev.galtevik.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.galtevik.client.build.Freecam;
import dev.galtevik.client.build.Minimap;
import dev.galtevik.client.build.PlayerCamera;
import dev.galtevik.client.build.RegionsView;
import dev.galtevik.client.build.ReplayView;
import dev.galtevik.client.build.Ruler;
import dev.galtevik.client.build.TechOverlays;
import dev.galtevik.client.build.WaypointShare;
import dev.galtevik.client.build.WaypointsView;
import dev.galtevik.client.build.WorldMapData;
import dev.galtevik.client.build.Xray;
import dev.galtevik.client.config.GalteVikConfig;
import dev.galtevik.client.hud.HudManager;
import dev.galtevik.client.net.NetworkClient;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.pack.UiPack;
import dev.galtevik.client.screen.AdminActionsScreen;
import dev.galtevik.client.screen.ArmorStandScreen;
import dev.galtevik.client.screen.FriendsScreen;
import dev.galtevik.client.screen.ModernDisconnectedScreen;
import dev.galtevik.client.screen.PlayerPanelScreen;
import dev.galtevik.client.screen.ReportsScreen;
import dev.galtevik.client.screen.GalteVikMenuScreen;
import dev.galtevik.client.screen.WorldEditScreen;
import dev.galtevik.client.screen.WorldMapScreen;
import dev.galtevik.client.ui.Theme;
import dev.galtevik.client.worldedit.WorldEditCui;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalteVikClient implements ClientModInitializer {
    /** Klucze tylko dla uprawnionych (tryb admin) — w trybie gracza pozostają
     * niezarejestrowane, więc nie pojawiają się w ustawieniach sterowania. */
    private static KeyMapping adminKey(String name, int key, KeyMapping.Category category) {
        // The returned mapping is never null, even in player mode, so the tick handler can poll
        // every key field without null checks. In player mode it is bound to
        // InputConstants.UNKNOWN and not passed to KeyMappingHelper.
        return Theme.PLAYER_MODE
                ? new KeyMapping(name, InputConstants.UNKNOWN.getValue(), category)
                : KeyMappingHelper.registerKeyMapping(new KeyMapping(name, key, category));
    }

    /** Skróty pokazywane na ekranie tytułowym.
     *  Admin: panel/zgłoszenia/X-Ray/freecam; gracz: mapa/znajomi/zoom. */
    public static java.util.List<java.util.Map.Entry<KeyMapping, String>> titleHints() {
        // Reads the key fields when called. Before onInitializeClient runs they are null, and
        // Map.entry then throws a NullPointerException.
        if (dev.galtevik.client.ui.Theme.PLAYER_MODE)
            return java.util.List.of(
                    java.util.Map.entry(worldMapKey, "galtevik.modern.key_map"),
                    java.util.Map.entry(friendsKey, "galtevik.modern.key_friends"),
                    java.util.Map.entry(zoomKey, "galtevik.modern.key_zoom")
            );
        // Admin mode gets four hints and player mode gets three. The ruler, menu and minimap zoom
        // keys appear in neither list.
        return java.util.List.of(
                java.util.Map.entry(panelKey, "galtevik.modern.key_panel"),
                java.util.Map.entry(reportsKey, "galtevik.modern.key_reports"),
                java.util.Map.entry(xrayKey, "galtevik.modern.key_xray"),
                java.util.Map.entry(freecamKey, "galtevik.modern.key_freecam")
        );
    }

    public static final String MOD_ID = "galtevik";
    public static final Logger LOGGER = LoggerFactory.getLogger("GalteVik");

    /**
     * Assigned once by onInitializeClient. It is read later by the tick-independent callbacks and
     * by config(), which returns null if called before initialization.
     */
    private static GalteVikConfig config;

    /**
     * Each key field is assigned exactly once in onInitializeClient. In player mode the admin-only
     * fields hold mappings that are unregistered with Fabric.
     */
    private static KeyMapping openMenuKey;
    private static KeyMapping actionsKey;
    private static KeyMapping xrayKey;
    private static KeyMapping rulerKey;
    private static KeyMapping friendsKey;
    private static KeyMapping freecamKey;
    private static KeyMapping panelKey;
    private static KeyMapping reportsKey;
    private static KeyMapping zoomKey;

    private static KeyMapping worldEditKey;
    private static KeyMapping minimapZoomKey;

    private static KeyMapping worldMapKey;

    /** Czas ostatniego dołączenia do serwera; 0 = jeszcze nie dołączono. */
    private static long joinedAt = 0L;

    /** Czas od ostatniego dołączenia do serwera (0 przed pierwszym dołączeniem). */
    public static long sessionMillis() {
        // Joining at getMillis 10000 and asking at 70000 yields 60000 ms. The disconnect hook does
        // not clear joinedAt, so after leaving a server the value keeps growing until the next
        // join.
        return joinedAt == 0L ? 0L : Util.getMillis() - joinedAt;
    }

    @Override
    public void onInitializeClient() {
        // Must come first, because the HUD migration below and the CLIENT_STARTED callback both
        // read this config.
        config = GalteVikConfig.load();

        // Kategoria sterowania grupująca wszystkie skróty GalteVik.
        KeyMapping.Category category = KeyMapping.Category.register(id("main"));
        // The menu, ruler, friends, zoom, minimap-zoom and world-map keys are registered in both
        // modes. Only the ones built with adminKey depend on PLAYER_MODE.
        openMenuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.galtevik.menu", 229, category));
        actionsKey = adminKey("key.galtevik.actions", 11, category);
        xrayKey = adminKey("key.galtevik.xray", 14, category);
        rulerKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.galtevik.ruler", 13, category));
        freecamKey = adminKey("key.galtevik.freecam", 25, category);
        panelKey = adminKey("key.galtevik.panel", 5, category);
        reportsKey = adminKey("key.galtevik.reports", 17, category);
        friendsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.galtevik.friends", 24, category));
        zoomKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.galtevik.zoom", 6, category));
        worldEditKey = adminKey("key.galtevik.worldedit", 19, category);
        minimapZoomKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.galtevik.minimap_zoom", 29, category));
        worldMapKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.galtevik.worldmap", 16, category));
        // These initializers run after every key field is set, so any of them may safely call
        // toolKey or worldMapKey.
        WorldMapData.init();
        WaypointShare.init();
        dev.galtevik.client.build.ShotShare.init();
        dev.galtevik.client.build.AutoTool.init();
        dev.galtevik.client.build.AutoRefill.init();
        dev.galtevik.client.build.DurabilityWarning.init();
        dev.galtevik.client.ui.ChatMentions.init();
        dev.galtevik.client.hud.modules.CombatModule.init();

        // Jednorazowa migracja układu HUD po przepisaniu minimapy: moduły
        // w prawym górnym rogu zjeżdżają niżej, poza obszar minimapy.
        if (!config.minimapLayout) {
            // The flag is set before the move and saved with it, so the migration runs on only one
            // launch.
            config.minimapLayout = true;
            Map<String, Float> moved = Map.of(
                    "galtevik_users", 0.42f, "tnt", 0.62f, "reports", 0.50f);
            moved.forEach((id, y) -> {
                GalteVikConfig.ModuleState st = config.modules.get(id);
                // Only modules in the top-right corner are moved. For example, tnt at x 0.95, y
                // 0.10 becomes y 0.62, while tnt at x 0.50 stays put. An id missing from
                // config.modules is skipped.
                if (st != null && st.x > 0.90f && st.y < 0.40f) st.y = y;
            });
            config.save();
        }

        // === Skróty klawiszowe + tick modułów ===
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Jeden ekran naraz — nie otwieramy nowego, gdy inny jest już otwarty.
            while (openMenuKey.consumeClick()) {
                // The while loop drains every queued click in one tick. After the first click
                // opens the menu, the remaining clicks find a screen open and do nothing.
                if (mc.gui.screen() == null) mc.gui.setScreen(new GalteVikMenuScreen(null));
            }
            while (actionsKey.consumeClick()) {
                // A non-null player is required, so this screen cannot open from the title screen,
                // unlike the menu and friends screens.
                if (mc.gui.screen() == null && mc.player != null)
                    mc.gui.setScreen(new AdminActionsScreen());
            }
            while (xrayKey.consumeClick()) Xray.toggle(mc);
            while (rulerKey.consumeClick()) Ruler.mark(mc);
            while (freecamKey.consumeClick()) Freecam.toggle(mc);
            // Freecam and PlayerCamera advance every tick whether or not their key was pressed,
            // after the freecam toggle loop has run.
            Freecam.tick(mc);
            PlayerCamera.tick();
            // Historia TPS: z wtyczką TPS serwera, bez niej szacunek po stronie klienta.
            if (mc.level != null)
                dev.galtevik.client.hud.TpsTracker.tickHistory(
                        dev.galtevik.client.net.GalteVikServer.connected()
                                ? dev.galtevik.client.net.GalteVikServer.tps()
                                : dev.galtevik.client.hud.TpsTracker.tps());
            // Zoom aktywny, dopóki klawisz jest trzymany.
            dev.galtevik.client.build.Zoom.setHeld(zoomKey.isDown());
            UiPack.tick(mc);
            dev.galtevik.client.pack.FontPack.tick(mc);
            RegionsView.tick(mc);
            ReplayView.tick(mc);
            TechOverlays.tick(mc);
            while (minimapZoomKey.consumeClick()) Minimap.cycleZoom();
            Minimap.tick(mc);
            WorldMapData.tick(mc);
            WaypointsView.tick(mc);
            while (worldMapKey.consumeClick()) {
                if (mc.gui.screen() == null && mc.player != null)
                    mc.gui.setScreen(new WorldMapScreen());
            }

            // Panel gracza — dla celowanego gracza, bez celu z null
            while (panelKey.consumeClick()) {
                // The target is the UUID of the player under the crosshair, and null when aiming
                // at a block, a non-player entity or nothing. The panel is then opened with no
                // target.
                UUID target = mc.hitResult instanceof EntityHitResult hit
                        && hit.getEntity() instanceof net.minecraft.world.entity.player.Player p
                        ? p.getUUID() : null;
                if (mc.gui.screen() == null && mc.player != null)
                    mc.gui.setScreen(new PlayerPanelScreen(target));
            }

            while (reportsKey.consumeClick()) {
                if (mc.gui.screen() == null && mc.player != null)
                    mc.gui.setScreen(new ReportsScreen());
            }

            // This is the only key that may replace an already open screen, and only when that
            // screen is SocialInteractionsScreen.
            while (worldEditKey.consumeClick()) {
                // Otwiera się także nad ekranem interakcji społecznych
                if (mc.player != null && (mc.gui.screen() == null
                        || mc.gui.screen() instanceof net.minecraft.client.gui.screens.social.SocialInteractionsScreen))
                    mc.gui.setScreen(new WorldEditScreen());
            }

            while (friendsKey.consumeClick()) {
                // No player check here, so the friends screen can open outside a world whenever no
                // other screen is shown.
                if (mc.gui.screen() == null)
                    mc.gui.setScreen(new FriendsScreen());
            }

            // Xray and Ruler tick last, after their key loops earlier in this handler have applied
            // any toggle or mark from this tick.
            Xray.tick(mc);
            Ruler.tick(mc);
        });

        // Shift + PPM na stojaku na zbroję → edytor (uprawnienie armorStand)
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // The permission flag is read from GalteVikServer on every use. If a screen is already
            // open, nothing new opens, but the interaction is still cancelled because FAIL is
            // returned either way.
            if (level.isClientSide() && player.isShiftKeyDown()
                    && entity instanceof net.minecraft.world.entity.decoration.ArmorStand stand
                    && dev.galtevik.client.net.GalteVikServer.adminPerms().armorStand()) {
                Minecraft mc = Minecraft.getInstance();
                if (mc.gui.screen() == null) mc.gui.setScreen(new ArmorStandScreen(stand));
                return InteractionResult.FAIL; // zjadamy event — nie ruszaj standa
            }
            return InteractionResult.PASS;
        });

        // Shift + PPM na graczu → panel gracza (uprawnienie panel)
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // Registered after the armor stand callback. An armor stand is not a Player, so at
            // most one of the two conditions matches for a given entity.
            if (level.isClientSide() && player.isShiftKeyDown()
                    && entity instanceof net.minecraft.world.entity.player.Player target
                    && dev.galtevik.client.net.GalteVikServer.adminPerms().panel()) {
                Minecraft mc = Minecraft.getInstance();
                if (mc.gui.screen() == null)
                    mc.gui.setScreen(new PlayerPanelScreen(target.getUUID()));
                return InteractionResult.FAIL; // zjadamy event
            }
            return InteractionResult.PASS;
        });

        // === Stan sesji przy dołączeniu i rozłączeniu ===
        ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> {
            // Reset TPS — nowy serwer, stara historia jest nieaktualna
            dev.galtevik.client.hud.TpsTracker.reset();
            // Zapamiętanie ostatniego serwera dla ekranu rozłączenia
            ModernDisconnectedScreen.remember(mc.getCurrentServer());
            // Start pomiaru czasu sesji
            joinedAt = Util.getMillis();
        });
        // Clears per-server edit, TPS and personal-world state. The session timer is restarted by
        // JOIN rather than cleared here.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> {
            WorldEditScreen.resetEdits();
            dev.galtevik.client.hud.TpsTracker.reset();
            dev.galtevik.client.build.PersonalWorld.reset();
        });

        // WorldEditCui, GalteVikServer and NetworkClient are initialized after the tick and
        // connection callbacks are registered.
        WorldEditCui.init();

        GalteVikServer.init();
        NetworkClient.init();

        // Nowoczesny czat: odstęp linii ustawiany tylko raz — flaga
        // chatSpacingSet3 zapobiega ponownemu ustawieniu przy kolejnych startach.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STARTED
                .register(mc -> {
                    // chatSpacingSet3 is set even when the spacing was left alone, so the check
                    // runs once. Spacing 0.5 becomes 1.0, while 1.2 stays 1.2. Game options are
                    // saved in both cases.
                    if (config().modernChat && !config().chatSpacingSet3) {
                        // tylko gdy obecny odstęp jest mniejszy niż 0.95
                        if (mc.options.chatLineSpacing().get() < 0.95) mc.options.chatLineSpacing().set(1.0);
                        mc.options.save();
                        config().chatSpacingSet3 = true;
                        config().save();
                    }
                });

        // The mod HUD is inserted directly before the vanilla scoreboard element, under id
        // galtevik:hud, and HudManager renders it each frame.
        HudElementRegistry.attachElementBefore(VanillaHudElements.SCOREBOARD, id("hud"),
                (graphics, delta) -> HudManager.render(graphics));

        // Zrzuty deweloperskie — tylko z właściwością `-Dgaltevik.devshots`.
        if (System.getProperty("galtevik.devshots") != null)
            dev.galtevik.client.dev.DevScreenshots.start();

        // version() falls back to "dev" when no mod container is found, so this log line always
        // has a value.
        LOGGER.info("GalteVik Client {} gotowy", version());
    }

    public static GalteVikConfig config() { return config; }

    /** Skrót narzędzia po nazwie; null dla nieznanej nazwy. */
    public static @Nullable KeyMapping toolKey(String name) {
        // Only these six names are recognized; "xray", "friends" and other names return null. In
        // player mode, the admin keys returned here are the unregistered mappings from adminKey.
        return switch (name) {
            case "freecam" -> freecamKey;
            case "worldmap" -> worldMapKey;
            case "worldedit" -> worldEditKey;
            case "actions" -> actionsKey;
            case "reports" -> reportsKey;
            case "panel" -> panelKey;
            default -> null;
        };
    }
    /**
     * Direct getter; returns null until onInitializeClient has assigned the field.
     */
    public static net.minecraft.client.KeyMapping worldMapKey() { return worldMapKey; }

    public static Identifier id(String path) {
        // Builds ids in the mod namespace, so id("hud") gives galtevik:hud.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /** Czy gra została uruchomiona przez launcher (zmienna GALTEVIK_LAUNCHER
     *  albo marka launchera) lub w środowisku deweloperskim. */
    public static boolean launchedByLauncher() {
        // The empty default keeps equalsIgnoreCase safe when the property is unset. Any one of the
        // environment variable, either of the two brand strings (case-insensitive) or a
        // development environment returns true.
        String brand = System.getProperty("minecraft.launcher.brand", "");
        return System.getenv("GALTEVIK_LAUNCHER") != null
                || brand.equalsIgnoreCase("GalteVik")
                || brand.equalsIgnoreCase("Lumina")
                || FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    /** Wersja moda z metadanych; "dev", gdy brak kontenera moda. */
    public static String version() {
        // Reads the friendly version string from the mod's metadata through FabricLoader.
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(m -> m.getMetadata().getVersion().getFriendlyString())
                .orElse("dev");
    }
}
