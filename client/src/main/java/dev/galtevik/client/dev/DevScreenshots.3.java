package dev.galtevik.client.dev;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.admin.AdminActions;
import dev.galtevik.client.build.Freecam;
import dev.galtevik.client.build.Ruler;
import dev.galtevik.client.build.Xray;
import dev.galtevik.client.config.WorkProfiles;
import dev.galtevik.client.hud.HudManager;
import dev.galtevik.client.hud.modules.PistonModule;
import dev.galtevik.client.pack.UiPack;
import dev.galtevik.client.screen.AdminActionsScreen;
import dev.galtevik.client.screen.GiveItemScreen;
import dev.galtevik.client.screen.HudEditorScreen;
import dev.galtevik.client.screen.ModernOptionsScreen;
import dev.galtevik.client.screen.ModernServersScreen;
import dev.galtevik.client.screen.GalteVikMenuScreen;
import dev.galtevik.client.screen.GalteVikTitleScreen;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Scripted screenshot run driven one tick at a time. The system property galtevik.devshots.only
 * picks the mode. Without it, the run tours the title, menus, world, HUD and containers, saves a
 * PNG at each stop, then stops the game.
 */
public final class DevScreenshots {
    private enum Step {
        WAIT_TITLE, SHOT_TITLE, SHOT_MENU, SHOT_EDITOR, CREATE_WORLD, WAIT_WORLD,
        SHOT_HUD, SHOT_ENTITY, SHOT_WORLDEDIT, SHOT_BUILD, SHOT_FREECAM,
        SHOT_OPTIONS, SHOT_VIDEO, SHOT_ACTIONS, SHOT_GIVE, SHOT_SPECIAL, SHOT_INVENTORY,
        SHOT_ENDERCHEST, SHOT_FURNACE, SHOT_REDSTONE, SHOT_PISTON,
        UI_HUD, UI_TOOLTIP, MODERN_PAUSE, QUIT
    }

    private static Step step = Step.WAIT_TITLE;
    private static int weStart;
    private static int ticks;
    private static int screensStart = -1;
    private static int connectStart = -1;
    private static int disconnectAt = -1;

    // Zrobione już zrzuty ekranów ładowania, żeby każdy powstał tylko raz
    private static final Set<String> loadingShots = new HashSet<>();

    /**
     * Advances the run by one tick. A started world mode takes priority, then the loading-mode
     * checks, then the current step.
     */
    private static void tick(Minecraft mc) {
        ticks++;
        // Once a world-based mode has started, each call goes to that mode's handler with the tick
        // count since the world became ready. Any mode value not matched here, "we" included,
        // falls to weTick.
        if (weStart > 0) {
            if ("scoreboard".equals(System.getProperty("galtevik.devshots.only"))) {
                scoreboardTick(mc, ticks - weStart);
            } else if ("minimap".equals(System.getProperty("galtevik.devshots.only"))) {
                minimapTick(mc, ticks - weStart);
            } else if ("worldmap".equals(System.getProperty("galtevik.devshots.only"))) {
                worldmapTick(mc, ticks - weStart);
            } else if ("cmdblock".equals(System.getProperty("galtevik.devshots.only"))) {
                cmdblockTick(mc, ticks - weStart);
            } else if ("cartcmd".equals(System.getProperty("galtevik.devshots.only"))) {
                cartcmdTick(mc, ticks - weStart);
            } else if ("signs".equals(System.getProperty("galtevik.devshots.only"))) {
                signsTick(mc, ticks - weStart);
            } else if ("mapshare".equals(System.getProperty("galtevik.devshots.only"))) {
                mapshareTick(mc, ticks - weStart);
            } else if ("zones".equals(System.getProperty("galtevik.devshots.only"))) {
                zonesTick(mc, ticks - weStart);
            } else if ("inv".equals(System.getProperty("galtevik.devshots.only"))) {
                invTick(mc, ticks - weStart);
            } else if ("stations".equals(System.getProperty("galtevik.devshots.only"))
                    || "stations2".equals(System.getProperty("galtevik.devshots.only"))) {
                stationsTick(mc, ticks - weStart);
            } else if ("recipes".equals(System.getProperty("galtevik.devshots.only"))) {
                recipesTick(mc, ticks - weStart);
            } else {
                weTick(mc, ticks - weStart);
            }
            return;
        }
        if ("loading".equals(System.getProperty("galtevik.devshots.only"))) {
            Screen screen = mc.gui.screen();
            // Set.add returns false for a key already present, so each loading screen is captured
            // on the first tick it shows and never again.
            if (screen instanceof LevelLoadingScreen && loadingShots.add("level")) {
                shot(mc, "galtevik-ui-loading-level");
            }
            if (screen instanceof GenericMessageScreen && loadingShots.add("message")) {
                shot(mc, "galtevik-ui-loading-message");
            }
            // In loading mode this check runs before the switch, so a loaded world goes straight
            // to QUIT and never reaches the tours picked in WAIT_WORLD.
            if (step == Step.WAIT_WORLD && mc.player != null && mc.level != null && mc.gui.screen() == null) {
                next(Step.QUIT);
                return;
            }
        }
        // Set every tick so losing window focus does not pause the game during an unattended run.
        mc.options.pauseOnLostFocus = false;
        switch (step) {
            case WAIT_TITLE -> {
                String clickMode = System.getProperty("galtevik.devshots.only", "");
                if (clickMode.equals("loading")) {
                    if (mc.gui.overlay() != null) {
                        if (!loadingShots.contains("start") && ticks > 10) {
                            loadingShots.add("start");
                            shot(mc, "galtevik-ui-loading-start");
                        }
                    }
                    if (mc.gui.overlay() == null && mc.gui.screen() instanceof GalteVikTitleScreen && ticks > 60) {
                        next(Step.CREATE_WORLD);
                    }
                    return;
                }
                if (clickMode.equals("editor")) {
                    // Edytor HUD-u: zrzut przed i po rozłożeniu modułów
                    if (mc.gui.overlay() == null && ticks > 100) {
                        // Fixed once, on the first tick the overlay is gone after tick 100. The
                        // case offsets below count from it and each fires exactly once.
                        if (screensStart < 0) screensStart = ticks;
                        switch (ticks - screensStart) {
                            case 10 -> mc.gui.setScreen(new dev.galtevik.client.screen.HudEditorScreen(mc.gui.screen()));
                            case 40 -> shot(mc, "galtevik-ui-editor-1");
                            case 45 -> {
                                if (mc.gui.screen() instanceof dev.galtevik.client.screen.HudEditorScreen e) e.testSpread();
                            }
                            case 70 -> shot(mc, "galtevik-ui-editor-2");
                            case 80 -> next(Step.QUIT);
                            default -> {}
                        }
                    }
                    return;
                }
                if (clickMode.equals("connect")) {
                    // Test ekranu łączenia: połącz z nieosiągalnym adresem i zrzuć
                    // ekran łączenia, a potem ekran rozłączenia.
                    net.minecraft.client.gui.screens.Screen scr = mc.gui.screen();
                    // The connection is started only once; later ticks measure time from
                    // connectStart.
                    if (connectStart < 0) {
                        if (mc.gui.overlay() == null && scr instanceof GalteVikTitleScreen && ticks > 100) {
                            connectStart = ticks;
                            var data = new net.minecraft.client.multiplayer.ServerData("Lumina Test", "10.255.255.1", net.minecraft.client.multiplayer.ServerData.Type.OTHER);
                            dev.galtevik.client.screen.ModernDisconnectedScreen.remember(data);
                            net.minecraft.client.gui.screens.ConnectScreen.startConnecting(scr, mc,
                                    net.minecraft.client.multiplayer.resolver.ServerAddress.parseString(data.ip), data, false, null);
                        }
                        return;
                    }
                    int t = ticks - connectStart;
                    if (t == 60) shot(mc, "galtevik-ui-connect");
                    // Only the first tick the disconnected screen appears is recorded, so the 30-
                    // and 40-tick offsets count from then.
                    if (scr instanceof dev.galtevik.client.screen.ModernDisconnectedScreen && disconnectAt < 0) {
                        disconnectAt = ticks;
                    }
                    if (disconnectAt >= 0 && ticks - disconnectAt == 30) shot(mc, "galtevik-ui-disconnect");
                    // && binds tighter than ||, so this quits 40 ticks after the disconnected
                    // screen first appears. It also quits once 1000 ticks have passed since
                    // connecting, even if that screen never shows.
                    if (disconnectAt >= 0 && ticks - disconnectAt == 40 || t > 1000) next(Step.QUIT);
                    return;
                }
                if (clickMode.equals("title")) {
                    // weryfikacja paska menu: zrzut, potem najazd myszą na pasek (GUI px)
                    if (mc.gui.overlay() == null && mc.gui.screen() instanceof GalteVikTitleScreen && ticks > 100) {
                        var win = mc.getWindow();
                        // Here ticks still counts from the start of the run, because WAIT_TITLE
                        // calls next() only to quit. Each case fires on that exact tick only and
                        // is skipped for good if the screen or overlay check fails then.
                        switch (ticks) {
                            case 110 -> {
                                // Serwer testowy, gdy lista serwerów jest pusta.
                                net.minecraft.client.multiplayer.ServerList list = new net.minecraft.client.multiplayer.ServerList(mc);
                                list.load();
                                // The test server is added only to an empty list, leaving an
                                // existing list unchanged.
                                if (list.size() == 0) {
                                    list.add(new net.minecraft.client.multiplayer.ServerData("Lumina Test", "127.0.0.1", net.minecraft.client.multiplayer.ServerData.Type.OTHER), false);
                                    list.save();
                                }
                                mc.gui.setScreen(new net.minecraft.client.gui.screens.TitleScreen());
                            }
                            case 200 -> shot(mc, "galtevik-ui-title-new");
                            case 210 -> {
                                // Najazd myszą na pasek: GUI (px) -> fizyczne.
                                double gx = win.getGuiScaledWidth() / 2.0 - 60.0;
                                double gy = win.getGuiScaledHeight() - 30 - 26 + 15;
                                double px = gx * win.getScreenWidth() / win.getGuiScaledWidth();
                                double py = gy * win.getScreenHeight() / win.getGuiScaledHeight();
                                mc.mouseHandler.onMove(win.handle(), px, py, 0, 0);
                                mc.mouseHandler.onMove(win.handle(), px, py, 0, 0);
                            }
                            case 230 -> shot(mc, "galtevik-ui-title-dock");
                            case 240 -> next(Step.QUIT);
                            default -> {}
                        }
                    }
                    return;
                }
                if (clickMode.equals("screens")) {
                    // kolejne ekrany menu i ich zrzuty
                    if (mc.gui.overlay() == null && ticks > 100) {
                        if (screensStart < 0) screensStart = ticks;
                        // This local step shadows the field for the rest of the block, while
                        // next() still sets the field. The +101 makes the cases read like absolute
                        // ticks: the first tick after screensStart gives 101, so case 120 fires 19
                        // ticks later.
                        int step = ticks - screensStart + 101;
                        net.minecraft.client.gui.screens.Screen title = mc.gui.screen();
                        switch (step) {
                            case 120 -> mc.gui.setScreen(new net.minecraft.client.gui.screens.worldselection.SelectWorldScreen(title));
                            case 170 -> shot(mc, "galtevik-ui-worlds");
                            case 180 -> mc.gui.setScreen(new net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen(new net.minecraft.client.gui.screens.TitleScreen()));
                            case 260 -> shot(mc, "galtevik-ui-servers");
                            case 270 -> {
                                if (mc.gui.screen() instanceof ModernServersScreen s) s.testAddDialog();
                            }
                            case 290 -> shot(mc, "galtevik-ui-servers-add");
                            case 293 -> {
                                if (mc.gui.screen() instanceof ModernServersScreen s) {
                                    GalteVikClient.LOGGER.info("[devshots] klik w pole adresu: fokus={}", s.testClickIp());
                                }
                            }
                            case 297 -> shot(mc, "galtevik-ui-servers-add-click");
                            case 300 -> mc.gui.setScreen(new net.minecraft.client.gui.screens.options.OptionsScreen(new net.minecraft.client.gui.screens.TitleScreen(), mc.options));
                            case 330 -> shot(mc, "galtevik-ui-options-video");
                            case 332 -> {
                                // Test trybów pracy: włącz tryb budowania i zapisz jego ustawienia
                                WorkProfiles.apply("build");
                                GalteVikClient.LOGGER.info("[devshots] tryb pracy: {} zasięg={} chunk={} fps={} ping={} jasność={}",
                                        WorkProfiles.active(), mc.options.renderDistance().get(),
                                        HudManager.enabled("chunk"), HudManager.enabled("fps"), HudManager.enabled("ping"),
                                        GalteVikClient.config().fullbright);
                            }
                            case 336 -> shot(mc, "galtevik-ui-options-work");
                            case 338 -> {
                                WorkProfiles.restore();
                                GalteVikClient.LOGGER.info("[devshots] po przywróceniu: {} zasięg={} chunk={} ping={} jasność={}",
                                        WorkProfiles.active(), mc.options.renderDistance().get(),
                                        HudManager.enabled("chunk"), HudManager.enabled("ping"),
                                        GalteVikClient.config().fullbright);
                            }
                            case 340 -> {
                                if (mc.gui.screen() instanceof ModernOptionsScreen s) s.selectCategory("sound");
                            }
                            case 360 -> shot(mc, "galtevik-ui-options-sound");
                            case 370 -> {
                                if (mc.gui.screen() instanceof ModernOptionsScreen s) s.selectCategory("keys");
                            }
                            case 390 -> shot(mc, "galtevik-ui-options-keys");
                            case 400 -> {
                                if (mc.gui.screen() instanceof ModernOptionsScreen s) s.selectCategory("language");
                            }
                            case 420 -> shot(mc, "galtevik-ui-options-language");
                            case 425 -> {
                                // powrót do ekranu tytułowego
                                mc.gui.setScreen(new net.minecraft.client.gui.screens.TitleScreen());
                            }
                            case 455 -> shot(mc, "galtevik-ui-title");
                            case 465 -> next(Step.QUIT);
                            default -> {}
                        }
                        if (ticks % 40 == 0) {
                            GalteVikClient.LOGGER.info("[devshots] Ekran: {}",
                                    mc.gui.screen() == null ? null : mc.gui.screen().getClass().getSimpleName());
                        }
                    }
                    return;
                }
                // Every mode starting with "click" gets the periodic logging and the 800-tick
                // limit. Only exactly "click" sends the synthetic click, every 40 ticks.
                if (clickMode.startsWith("click")) {
                    if (ticks % 20 == 0) {
                        GalteVikClient.LOGGER.info("[devshots] Klik: ekran={} overlay={}",
                                mc.gui.screen() == null ? null : mc.gui.screen().getClass().getSimpleName(),
                                mc.gui.overlay());
                    }
                    if (mc.gui.screen() instanceof GalteVikTitleScreen && mc.gui.overlay() == null && ticks > 100) {
                        if (ticks % 40 == 0 && clickMode.equals("click")) {
                            // GUI (px) -> fizyczne: gui * screenW/guiW, jak MouseHandler
                            var win = mc.getWindow();
                            // Example with GUI height 270: 270 / 2 - 92 = 43, raised to 44, plus
                            // 96 gives gy = 140. At 1920x1080 with GUI 480x270 that is px = 668,
                            // py = 560.
                            double gx = 167, gy = Math.max(44, win.getGuiScaledHeight() / 2 - 92) + 82 + 14;
                            double px = gx * win.getScreenWidth() / win.getGuiScaledWidth();
                            double py = gy * win.getScreenHeight() / win.getGuiScaledHeight();
                            mc.mouseHandler.onMove(win.handle(), px, py, 0, 0);
                            mc.mouseHandler.onMove(win.handle(), px, py, 0, 0);
                            var info = new MouseButtonInfo(1, 0);
                            // Action 1 then 0 gives a press followed by a release, so the button
                            // sees a full click.
                            mc.mouseHandler.onButton(win.handle(), info, 1);
                            mc.mouseHandler.onButton(win.handle(), info, 0);
                            GalteVikClient.LOGGER.info("[devshots] Klik w ({}, {}) -> ekran po: {}", gx, gy,
                                    mc.gui.screen().getClass().getSimpleName());
                        }
                    }
                    if (ticks % 20 == 0 && mc.gui.screen() != null) {
                        GalteVikClient.LOGGER.info("[devshots] Okno: {}x{} gui {}x{} skala {} mysz {} {} aktywne {} złapana {}",
                                mc.getWindow().getScreenWidth(), mc.getWindow().getScreenHeight(),
                                mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight(),
                                mc.getWindow().getGuiScale(),
                                mc.mouseHandler.getScaledXPos(mc.getWindow()), mc.mouseHandler.getScaledYPos(mc.getWindow()),
                                mc.isWindowActive(), mc.mouseHandler.isMouseGrabbed());
                    }
                    if (ticks > 800) next(Step.QUIT);
                    return;
                }
                if (mc.gui.screen() instanceof GalteVikTitleScreen && mc.gui.overlay() == null) {
                    next(Step.SHOT_TITLE);
                }
            }
            case SHOT_TITLE -> {
                if (ticks < 60) return;
                shot(mc, "galtevik-1-title");
                mc.gui.setScreen(new GalteVikMenuScreen(mc.gui.screen()));
                next(Step.SHOT_MENU);
            }
            case SHOT_MENU -> {
                if (ticks < 30) return;
                shot(mc, "galtevik-2-menu");
                mc.gui.setScreen(new HudEditorScreen(mc.gui.screen()));
                next(Step.SHOT_EDITOR);
            }
            case SHOT_EDITOR -> {
                if (ticks < 30) return;
                shot(mc, "galtevik-3-editor");
                next(Step.CREATE_WORLD);
            }
            case CREATE_WORLD -> {
                CreateWorldScreen.testWorld(mc, () -> {});
                next(Step.WAIT_WORLD);
            }
            case WAIT_WORLD -> {
                // Czekaj na świat; po drodze potwierdzaj ekrany z pytaniem.
                if (mc.player != null && mc.level != null && mc.gui.screen() == null) {
                    String only = System.getProperty("galtevik.devshots.only");
                    if ("we".equals(only) || "scoreboard".equals(only) || "minimap".equals(only)
                            || "worldmap".equals(only) || "cmdblock".equals(only) || "cartcmd".equals(only) || "signs".equals(only) || "mapshare".equals(only) || "zones".equals(only) || "inv".equals(only) || "stations".equals(only) || "stations2".equals(only) || "recipes".equals(only)) {
                        // weStart doubles as the started flag tested at the top of tick(). It is
                        // always positive here because ticks was incremented first. From the next
                        // tick on, the mode dispatch above runs instead of this switch, so the
                        // 2400-tick limit below no longer applies.
                        weStart = ticks;
                        return;
                    } else {
                        // "ui" goes to the HUD preview, "modern" to the pause screen, and anything
                        // else to the full tour. "loading" never gets here because of the check
                        // before the switch.
                        next("ui".equals(only) ? Step.UI_HUD : "modern".equals(only) ? Step.MODERN_PAUSE : Step.SHOT_HUD);
                    }
                } else if (mc.gui.screen() != null && ticks % 40 == 0 && pressConfirm(mc.gui.screen())) {
                    GalteVikClient.LOGGER.info("[devshots] Potwierdzono {}", mc.gui.screen().getClass().getSimpleName());
                } else if (ticks % 100 == 0) {
                    var screen = mc.gui.screen();
                    GalteVikClient.LOGGER.info("[devshots] Czekam na świat, ekran: {}",
                            screen == null ? "brak" : screen.getClass().getName());
                }
                // The wait is capped at 2400 ticks, two minutes at 20 ticks per second, then the
                // run quits.
                if (ticks > 2400) next(Step.QUIT);
            }
            case SHOT_HUD -> {
                // Runs only on the first tick of the step, so the pitch is set once before the
                // 100-tick wait.
                if (ticks == 1) mc.player.setXRot(55f);
                if (ticks < 100) return; // 5 s: niech HUD się ustabilizuje
                shot(mc, "galtevik-4-hud");
                AdminActions.command("tp @s ~ ~ ~ -45 25");
                AdminActions.command("summon minecraft:cow ~2 ~ ~2 {NoAI:1b}");
                next(Step.SHOT_ENTITY);
            }
            case SHOT_ENTITY -> {
                if (ticks < 40) return;
                shot(mc, "galtevik-5-entity");
                // Zaznaczenie WorldEdit obok gracza
                BlockPos p = mc.player.blockPosition();
                AdminActions.command("kill @e[type=minecraft:cow]");
                AdminActions.command("tp @s ~ ~ ~ -45 20");
                // Example with the player at (0, 64, 0): pos1 becomes 4,64,4 and pos2 10,67,10, an
                // inclusive 7x4x7 selection.
                AdminActions.command("/pos1 " + (p.getX() + 4) + "," + p.getY() + "," + (p.getZ() + 4));
                AdminActions.command("/pos2 " + (p.getX() + 10) + "," + (p.getY() + 3) + "," + (p.getZ() + 10));
                next(Step.SHOT_WORLDEDIT);
            }
            case SHOT_WORLDEDIT -> {
                if (ticks < 40) return;
                shot(mc, "galtevik-5b-worldedit");
                // Garść rud przed graczem, żeby xray miał co pokazać
                BlockPos p = mc.player.blockPosition();
                String[] ores = {"diamond_ore", "gold_ore", "emerald_ore", "redstone_ore",
                        "lapis_ore", "iron_ore", "ancient_debris", "spawner"};
                // Ores go on a diagonal from +2 to +9 on x and z, with y alternating 2 and 3 below
                // the feet. At (0, 64, 0): i = 0 goes to (2, 62, 2), i = 1 to (3, 61, 3).
                for (int i = 0; i < ores.length; i++) {
                    AdminActions.command("setblock " + (p.getX() + 2 + i) + " " + (p.getY() - 2 - i % 2)
                            + " " + (p.getZ() + 2 + i) + " minecraft:" + ores[i]);
                }
                // Linijka między dwoma punktami obok rud
                Ruler.set(p.offset(-2, -1, 3), p.offset(5, -1, 9));
                // Wzrok w dół, na ziemię z rudami
                AdminActions.command("tp @s ~ ~ ~ -45 50");
                next(Step.SHOT_BUILD);
            }
            case SHOT_BUILD -> {
                // X-ray i linijka razem w jednym kadrze
                if (ticks == 20) Xray.toggle(mc);
                if (ticks < 60) return;
                shot(mc, "galtevik-5e-xray-ruler");
                Xray.toggle(mc);
                // Freecam z obrotem kamery i wzniesieniem na skoku
                Freecam.toggle(mc);
                Freecam.turn(0, 300);
                // Jump stays held into the next step and is released there at tick 25, lifting the
                // free camera before the shot.
                mc.options.keyJump.setDown(true);
                next(Step.SHOT_FREECAM);
            }
            case SHOT_FREECAM -> {
                // Releasing here is required; otherwise the jump key stays down for the rest of
                // the run.
                if (ticks == 25) mc.options.keyJump.setDown(false);
                if (ticks < 40) return;
                shot(mc, "galtevik-5f-freecam");
                Freecam.toggle(mc);
                mc.gui.setScreen(new OptionsScreen(null, mc.options));
                next(Step.SHOT_OPTIONS);
            }
            case SHOT_OPTIONS -> {
                if (ticks < 20) return;
                shot(mc, "galtevik-5c-options");
                // Przejdź do ustawień wideo
                pressButton(mc.gui.screen(), "options.video");
                next(Step.SHOT_VIDEO);
            }
            case SHOT_VIDEO -> {
                if (ticks < 30) return;
                shot(mc, "galtevik-5d-video");
                mc.gui.setScreen(null);
                // Wszystkie przedmioty specjalne do ekwipunku
                for (String item : dev.galtevik.client.admin.SpecialItems.ITEMS) {
                    AdminActions.command("give @s " + item + " 1");
                }
                mc.gui.setScreen(new AdminActionsScreen());
                next(Step.SHOT_ACTIONS);
            }
            case SHOT_ACTIONS -> {
                if (ticks < 30) return;
                shot(mc, "galtevik-6-actions");
                mc.gui.setScreen(new GiveItemScreen(mc.gui.screen()));
                next(Step.SHOT_GIVE);
            }
            case SHOT_GIVE -> {
                if (ticks < 30) return;
                shot(mc, "galtevik-7-give");
                if (mc.gui.screen() instanceof GiveItemScreen give) give.selectSpecialTab();
                next(Step.SHOT_SPECIAL);
            }
            case SHOT_SPECIAL -> {
                if (ticks < 20) return;
                shot(mc, "galtevik-8-special");
                GalteVikClient.LOGGER.info("[devshots] Pakiety: {} (GalteVik UI aktywny: {})",
                        mc.getResourcePackRepository().getSelectedIds(), UiPack.active());
                mc.gui.setScreen(new InventoryScreen(mc.player));
                next(Step.SHOT_INVENTORY);
            }
            case SHOT_INVENTORY -> {
                if (ticks < 20) return;
                shot(mc, "galtevik-9-inventory");
                // Ekrany kontenerów otwierane bez bloku w świecie
                net.minecraft.world.entity.player.Inventory inv = mc.player.getInventory();
                mc.gui.setScreen(new net.minecraft.client.gui.screens.inventory.ContainerScreen(
                        net.minecraft.world.inventory.ChestMenu.threeRows(100, inv), inv,
                        net.minecraft.network.chat.Component.translatable("container.enderchest")));
                next(Step.SHOT_ENDERCHEST);
            }
            case SHOT_ENDERCHEST -> {
                if (ticks < 20) return;
                shot(mc, "galtevik-9b-enderchest");
                net.minecraft.world.entity.player.Inventory inv = mc.player.getInventory();
                mc.gui.setScreen(new net.minecraft.client.gui.screens.inventory.FurnaceScreen(
                        new net.minecraft.world.inventory.FurnaceMenu(101, inv), inv,
                        net.minecraft.network.chat.Component.translatable("container.furnace")));
                next(Step.SHOT_FURNACE);
            }
            case SHOT_FURNACE -> {
                if (ticks < 20) return;
                shot(mc, "galtevik-9c-furnace");
                mc.gui.setScreen(null);
                // Mały układ redstone z tłokiem i TNT, gracz patrzy na niego
                for (String c : new String[] {
                        "fill -14 4 10 0 6 20 air",
                        "fill -14 3 10 0 3 20 smooth_stone",
                        "fill -11 4 12 -3 4 12 redstone_wire",
                        "setblock -12 4 12 lever[face=floor,facing=east,powered=true]",
                        "setblock -7 4 12 repeater[facing=west,delay=3]",
                        "setblock -9 4 15 piston[facing=east]",
                        "fill -8 4 15 -5 4 15 stone",
                        "setblock -4 4 15 obsidian",
                        "summon tnt -12 4 18 {fuse:600}",
                        "summon tnt -10 4 19 {fuse:420}",
                        "summon tnt -2 4 18 {fuse:300}",
                        "tp @s -6.5 4 8.5 facing -6.5 4.3 12.5"
                }) AdminActions.command(c);
                next(Step.SHOT_REDSTONE);
            }
            case SHOT_REDSTONE -> {
                // Re-aims after the teleport, once, at tick 15, so the crosshair is settled before
                // the tick-30 shot.
                if (ticks == 15) mc.player.lookAt(EntityAnchorArgument.Anchor.EYES,
                        new Vec3(-6.5, 4.06, 12.5));
                if (ticks < 30) return; // niech celownik i teren się ustabilizują
                // Blok w celowniku do logu
                GalteVikClient.LOGGER.info("[devshots] Redstone w celowniku: {}",
                        mc.hitResult instanceof BlockHitResult b ? mc.level.getBlockState(b.getBlockPos()) : null);
                shot(mc, "galtevik-10-redstone");
                AdminActions.command("tp @s -6.5 4 10.5 facing -8.5 4.5 15.5");
                next(Step.SHOT_PISTON);
            }
            case SHOT_PISTON -> {
                // Same pattern: aim once at tick 10, analyze and capture at 25.
                if (ticks == 10) mc.player.lookAt(EntityAnchorArgument.Anchor.EYES,
                        new Vec3(-8.5, 4.6, 15.5));
                if (ticks < 25) return;
                var a = PistonModule.analyze(mc);
                GalteVikClient.LOGGER.info("[devshots] Tłok: {}", a);
                shot(mc, "galtevik-10b-piston");
                next(Step.QUIT);
            }
            case UI_HUD -> {
                if (ticks == 1) {
                    // Stan gracza do podglądu HUD-u
                    for (String c : new String[] {
                            "gamemode survival",
                            "effect give @s minecraft:hunger 3 255",
                            "xp add @s 37 levels",
                            "minecraft:item replace entity @s armor.chest with minecraft:iron_chestplate",
                            "clear @s",
                            "give @s minecraft:diamond_sword",
                            "give @s minecraft:golden_apple 8",
                            "give @s minecraft:enchanted_book",
                            "time set day"
                    }) AdminActions.command(c);
                    // pancerz jeszcze raz po clear, potem obrażenia dla paska zdrowia
                    AdminActions.command("minecraft:item replace entity @s armor.chest with minecraft:iron_chestplate");
                    AdminActions.command("damage @s 7 minecraft:generic");
                }
                if (ticks < 80) return; // wskaźniki mają czas na przesunięcie
                shot(mc, "galtevik-11-ui-hud");
                // Ekwipunek pełen mieczy pod podgląd skrzyni z tooltipem.
                net.minecraft.world.entity.player.Inventory inv = mc.player.getInventory();
                // Slots 9 to 35 are the 27 main inventory slots, leaving the hotbar as set
                // earlier.
                for (int i = 0; i < 27; i++) inv.setItem(9 + i,
                        new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND_SWORD));
                mc.gui.setScreen(new net.minecraft.client.gui.screens.inventory.ContainerScreen(
                        net.minecraft.world.inventory.ChestMenu.threeRows(102, inv), inv,
                        net.minecraft.network.chat.Component.translatable("container.chest")));
                next(Step.UI_TOOLTIP);
            }
            case UI_TOOLTIP -> {
                if (ticks < 30) return;
                shot(mc, "galtevik-11b-ui-tooltip");
                mc.gui.setScreen(null);
                next(Step.QUIT);
            }
            case MODERN_PAUSE -> {
                if (ticks == 20) mc.gui.setScreen(new PauseScreen(true));
                if (ticks < 60) return;
                GalteVikClient.LOGGER.info("[devshots] Pauza: {}",
                        mc.gui.screen() == null ? null : mc.gui.screen().getClass().getSimpleName());
                shot(mc, "galtevik-12-modern-pause");
                mc.gui.setScreen(null);
                next(Step.QUIT);
            }
            case QUIT -> {
                // Waits 20 ticks after the last step, then asks the game to stop. stop() is called
                // again on each later tick that still reaches here.
                if (ticks < 20) return;
                GalteVikClient.LOGGER.info("[devshots] Gotowe - zamykam grę");
                mc.stop();
            }
            default -> {}
        }
    }

    // Klucze tłumaczeń przycisków potwierdzających, które wolno wcisnąć samemu
    private static final java.util.Set<String> CONFIRM_KEYS =
            java.util.Set.of("selectWorld.create", "gui.proceed", "gui.yes", "gui.continue");

    /**
     * Presses the first button whose translatable label is in CONFIRM_KEYS and reports whether any
     * was pressed. Buttons with literal text never match.
     */
    private static boolean pressConfirm(net.minecraft.client.gui.screens.Screen screen) {
        for (var child : screen.children()) {
            if (child instanceof net.minecraft.client.gui.components.Button button
                    && button.getMessage().getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents tc
                    && CONFIRM_KEYS.contains(tc.getKey())) {
                button.onPress(new net.minecraft.client.input.KeyEvent(40, 0, 0));
                return true;
            }
        }
        return false;
    }

    /**
     * Presses the first button labelled with the given translation key. A null screen is ignored,
     * and a miss is only logged.
     */
    private static void pressButton(net.minecraft.client.gui.screens.Screen screen, String key) {
        if (screen == null) return;
        for (var child : screen.children()) {
            if (child instanceof net.minecraft.client.gui.components.Button button
                    && button.getMessage().getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents tc
                    && tc.getKey().equals(key)) {
                button.onPress(new net.minecraft.client.input.KeyEvent(40, 0, 0));
                return;
            }
        }
        GalteVikClient.LOGGER.info("[devshots] Nie znaleziono przycisku {}", key);
    }

    /**
     * Every step-relative threshold such as ticks < 30 counts from here, because switching steps
     * resets ticks to 0.
     */
    private static void next(Step s) {
        step = s;
        ticks = 0;
    }

    /**
     * Saves the current main render target as name.png under the game directory. The save result
     * message is logged.
     */
    private static void shot(Minecraft mc, String name) {
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
                msg -> GalteVikClient.LOGGER.info("[devshots] {}", msg.getString()));
    }
}
