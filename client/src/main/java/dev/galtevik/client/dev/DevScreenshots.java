/*
 * Drives the client through scripted tours of its screens and saves a PNG at each stop, for
 * development runs. start registers one end-of-tick handler. That handler is serverTick when a
 * server address is given as a system property; otherwise it is tick, which plays a local tour
 * chosen by the galtevik.devshots.only property. Both tours are state machines: the current step
 * sits in a static enum field, and progress is kept in a shared static tick counter that next and
 * serverNext zero on every change of step, so each threshold inside a step counts from its entry.
 * World modes leave the step machine once the test world is up, record worldStart, and from then
 * on hand each tick to a per-mode method keyed on ticks since that moment; the tours finish by
 * calling mc.stop().
 */
package dev.galtevik.client.dev;

import com.mojang.blaze3d.platform.InputConstants;
import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.admin.AdminActions;
import dev.galtevik.client.build.Freecam;
import dev.galtevik.client.build.Ruler;
import dev.galtevik.client.build.TextColors;
import dev.galtevik.client.build.Xray;
import dev.galtevik.client.config.WorkProfiles;
import dev.galtevik.client.hud.HudManager;
import dev.galtevik.client.hud.modules.PistonModule;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.net.LagData;
import dev.galtevik.client.net.LuckPermsData;
import dev.galtevik.client.net.SpectateData;
import dev.galtevik.client.net.ToolsData;
import dev.galtevik.client.pack.UiPack;
import dev.galtevik.client.screen.AdminActionsScreen;
import dev.galtevik.client.screen.CommandBlockScreen;
import dev.galtevik.client.screen.FriendsScreen;
import dev.galtevik.client.screen.GalteVikMenuScreen;
import dev.galtevik.client.screen.GalteVikTitleScreen;
import dev.galtevik.client.screen.GiveItemScreen;
import dev.galtevik.client.screen.HudEditorScreen;
import dev.galtevik.client.screen.InteractiveTabScreen;
import dev.galtevik.client.screen.LagScreen;
import dev.galtevik.client.screen.LuckPermsScreen;
import dev.galtevik.client.screen.MinecartCommandScreen;
import dev.galtevik.client.screen.ModernDisconnectedScreen;
import dev.galtevik.client.screen.ModernOptionsScreen;
import dev.galtevik.client.screen.ModernServersScreen;
import dev.galtevik.client.screen.PlayerPanelScreen;
import dev.galtevik.client.screen.PlayerToolsScreen;
import dev.galtevik.client.screen.RanksScreen;
import dev.galtevik.client.screen.RegionEditorScreen;
import dev.galtevik.client.screen.ReportsScreen;
import dev.galtevik.client.screen.RollbackScreen;
import dev.galtevik.client.screen.ServerGuiScreen;
import dev.galtevik.client.ui.GalteVikWindow;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundEditBookPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.minecart.MinecartCommandBlock;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Dev-only zrzuty ekranu: scenariusze prowadzące przez kolejne ekrany klienta.
 */
public final class DevScreenshots {

    /**
     * Steps of the local tour. Moves between them are made only by explicit next calls, never by
     * enum order. The main tour runs SHOT_TITLE through SHOT_PISTON, while UI_HUD and MODERN_PAUSE
     * are entered only from WAIT_WORLD for the ui and modern modes. Each of these sequences ends
     * in QUIT unless a world mode takes over at WAIT_WORLD.
     */
    private enum Step { WAIT_TITLE, SHOT_TITLE, SHOT_MENU, SHOT_EDITOR, CREATE_WORLD, WAIT_WORLD, SHOT_HUD, SHOT_ENTITY, SHOT_WORLDEDIT, SHOT_BUILD, SHOT_FREECAM, SHOT_OPTIONS, SHOT_VIDEO, SHOT_ACTIONS, SHOT_GIVE, SHOT_SPECIAL, SHOT_INVENTORY, SHOT_ENDERCHEST, SHOT_FURNACE, SHOT_REDSTONE, SHOT_PISTON, UI_HUD, UI_TOOLTIP, MODERN_PAUSE, QUIT }

    /**
     * Starting at WAIT_TITLE matters because that step both waits for the title screen and hosts
     * the menu-only modes (loading, editor, connect, title, screens and click). Those modes leave
     * it only for QUIT, or for CREATE_WORLD in the case of loading.
     */
    private static Step step = Step.WAIT_TITLE;
    private static int originalScale;
    private static int fontReadyAt;
    /**
     * Zero until WAIT_WORLD finds the test world in a world mode, then the tick count at that
     * moment. Its being positive is what makes tick route every later call to a per-mode method,
     * with ticks - worldStart as the offset: if the world is ready at ticks 300, the call at ticks
     * 320 hands 20 to the mode.
     */
    private static int worldStart;
    /**
     * This shared tick counter drives both scripts. next and serverNext reset it, so each step
     * counts its own ticks from entry.
     */
    private static int ticks;
    private static double freezeX;
    private static double freezeZ;

    // Zrobione już zrzuty ekranów ładowania, żeby każdy powstał tylko raz
    private static final Set<String> loadingShots = new HashSet<>();

  /**
   * No instances: all state is static and belongs to the one handler that start registers.
   */
  private DevScreenshots() {
  }

  /**
   * Registers exactly one handler per call, chosen by whether galtevik.devshots.server is set;
   * that value becomes the address the server tour connects to. The log line appends the address
   * only when one was given.
   */
  public static void start() {
    String server = System.getProperty("galtevik.devshots.server");
    GalteVikClient.LOGGER.info("[devshots] Tryb zrzutów ekranu włączony{}",
        server != null ? " (serwer " + server + ")" : "");
    if (server != null) {
      ClientTickEvents.END_CLIENT_TICK.register(mc -> serverTick(mc, server));
    } else {
      ClientTickEvents.END_CLIENT_TICK.register(DevScreenshots::tick);
    }
  }

    /**
     * Local tour, called once per client tick. ticks is incremented before anything else, so the
     * first call of each step sees 1, and a step that checks ticks == 1 acts on its first tick.
     */
    private static void tick(Minecraft mc) {
        ticks++;
        // Once a world mode has started, the step switch below is never reached again. Each listed
        // mode routes to its own method; any other value goes to weTick, and since only the modes
        // named in WAIT_WORLD set worldStart, that value is "we". A new world mode must be added
        // both here and in WAIT_WORLD's list, or it runs the weTick script.
        if (worldStart > 0) {
            if ("scoreboard".equals(System.getProperty("galtevik.devshots.only"))) {
                scoreboardTick(mc, ticks - worldStart);
            } else if ("minimap".equals(System.getProperty("galtevik.devshots.only"))) {
                minimapTick(mc, ticks - worldStart);
            } else if ("worldmap".equals(System.getProperty("galtevik.devshots.only"))) {
                worldmapTick(mc, ticks - worldStart);
            } else if ("cmdblock".equals(System.getProperty("galtevik.devshots.only"))) {
                cmdblockTick(mc, ticks - worldStart);
            } else if ("cartcmd".equals(System.getProperty("galtevik.devshots.only"))) {
                cartcmdTick(mc, ticks - worldStart);
            } else if ("signs".equals(System.getProperty("galtevik.devshots.only"))) {
                signsTick(mc, ticks - worldStart);
            } else if ("mapshare".equals(System.getProperty("galtevik.devshots.only"))) {
                mapshareTick(mc, ticks - worldStart);
            } else if ("zones".equals(System.getProperty("galtevik.devshots.only"))) {
                zonesTick(mc, ticks - worldStart);
            } else if ("inv".equals(System.getProperty("galtevik.devshots.only"))) {
                invTick(mc, ticks - worldStart);
            } else if ("stations".equals(System.getProperty("galtevik.devshots.only"))
                    || "stations2".equals(System.getProperty("galtevik.devshots.only"))) {
                stationsTick(mc, ticks - worldStart);
            } else if ("recipes".equals(System.getProperty("galtevik.devshots.only"))) {
                recipesTick(mc, ticks - worldStart);
            } else {
                weTick(mc, ticks - worldStart);
            }
            return;
        }
        // In loading mode the loading screens are shot whenever they show, before the step switch,
        // so shots can fall during any step. loadingShots.add returns false after the first time,
        // which limits each shot to one file.
        if ("loading".equals(System.getProperty("galtevik.devshots.only"))) {
            Screen screen = mc.gui.screen();
            if (screen instanceof LevelLoadingScreen && loadingShots.add("level")) {
                shot(mc, "galtevik-ui-loading-level");
            }
            if (screen instanceof GenericMessageScreen && loadingShots.add("message")) {
                shot(mc, "galtevik-ui-loading-message");
            }
            // Loading mode ends as soon as the world is playable, skipping the HUD and the later
            // shots of the main tour.
            if (step == Step.WAIT_WORLD && mc.player != null && mc.level != null && mc.gui.screen() == null) {
                next(Step.QUIT);
                return;
            }
        }
        // Set on every tick, so the game never pauses when the window loses focus, which would
        // stall the tour.
        mc.options.pauseOnLostFocus = false;
        switch (step) {
            case WAIT_TITLE -> {
                // The "" default keeps the equals calls from meeting null. An empty or unknown
                // value falls through to the main tour at the end of this case.
                String mode = System.getProperty("galtevik.devshots.only", "");
                if (mode.equals("loading")) {
                    // The start shot needs both the loading overlay and more than 10 ticks. The
                    // contains check keeps it to one shot even though the overlay lasts many
                    // ticks.
                    if (mc.gui.overlay() != null) {
                        if (!loadingShots.contains("start") && ticks > 10) {
                            loadingShots.add("start");
                            shot(mc, "galtevik-ui-loading-start");
                        }
                    }
                    // Jumps past SHOT_TITLE, SHOT_MENU and SHOT_EDITOR, so a loading run records
                    // only loading screens and the world creation.
                    if (mc.gui.overlay() == null && mc.gui.screen() instanceof GalteVikTitleScreen && ticks > 60) {
                        next(Step.CREATE_WORLD);
                    }
                    return;
                }
                if (mode.equals("editor")) {
                    // Edytor HUD-u: zrzut przed i po rozłożeniu modułów
                    if (mc.gui.overlay() == null && ticks > 100) {
                        // screensStart stays -1 until the first tick past 100 with no overlay,
                        // then stays fixed, and the cases count from it. If the overlay clears at
                        // ticks 130, the editor opens at 140, the shots fall at 170 and 200, and
                        // QUIT begins at 210.
                        if (screensStart < 0) screensStart = ticks;
                        switch (ticks - screensStart) {
                            // The editor gets whatever screen is current as its parent.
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
                if (mode.equals("connect")) {
                    // Test ekranu łączenia: połącz z nieosiągalnym adresem i zrzuć
                    // ekran łączenia, a potem ekran rozłączenia.
                    net.minecraft.client.gui.screens.Screen scr = mc.gui.screen();
                    // connectStart stays -1 until the title screen is idle after tick 100. The
                    // connection is started once; after that this branch only watches the screens
                    // that follow.
                    if (connectStart < 0) {
                        if (mc.gui.overlay() == null && scr instanceof GalteVikTitleScreen && ticks > 100) {
                            connectStart = ticks;
                            var data = new net.minecraft.client.multiplayer.ServerData("Lumina Test", "10.255.255.1", net.minecraft.client.multiplayer.ServerData.Type.OTHER);
                            // The same ServerData is handed to ModernDisconnectedScreen before the
                            // connection starts.
                            dev.galtevik.client.screen.ModernDisconnectedScreen.remember(data);
                            net.minecraft.client.gui.screens.ConnectScreen.startConnecting(scr, mc,
                                    net.minecraft.client.multiplayer.resolver.ServerAddress.parseString(data.ip), data, false, null);
                        }
                        return;
                    }
                    // t counts from the connection start, and the connect screen is shot 60 ticks
                    // in.
                    int t = ticks - connectStart;
                    if (t == 60) shot(mc, "galtevik-ui-connect");
                    // disconnectAt records the first tick the disconnect screen shows; the later
                    // checks measure from it.
                    if (scr instanceof dev.galtevik.client.screen.ModernDisconnectedScreen && disconnectAt < 0) {
                        disconnectAt = ticks;
                    }
                    if (disconnectAt >= 0 && ticks - disconnectAt == 30) shot(mc, "galtevik-ui-disconnect");
                    // && binds before ||, so the run quits 40 ticks after the disconnect screen
                    // appeared or 1000 ticks after connecting, whichever comes first. With the
                    // disconnect screen at ticks 500, the shot falls at 530 and QUIT starts at
                    // 540.
                    if (disconnectAt >= 0 && ticks - disconnectAt == 40 || t > 1000) next(Step.QUIT);
                    return;
                }
                if (mode.equals("title")) {
                    // weryfikacja paska menu: zrzut, potem najazd myszą na pasek (GUI px)
                    if (mc.gui.overlay() == null && mc.gui.screen() instanceof GalteVikTitleScreen && ticks > 100) {
                        var win = mc.getWindow();
                        // These cases use the absolute tick count. Each action therefore runs only
                        // if the title screen is up with no overlay at exactly that tick, and a
                        // late load passes it by.
                        switch (ticks) {
                            case 110 -> {
                                // Serwer testowy, gdy lista serwerów jest pusta.
                                net.minecraft.client.multiplayer.ServerList list = new net.minecraft.client.multiplayer.ServerList(mc);
                                list.load();
                                if (list.size() == 0) {
                                    list.add(new net.minecraft.client.multiplayer.ServerData("Lumina Test", "127.0.0.1", net.minecraft.client.multiplayer.ServerData.Type.OTHER), false);
                                    list.save();
                                }
                                // The later cases require a GalteVikTitleScreen as the current
                                // screen, so this new TitleScreen has to come up as one for the
                                // tour to go on.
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
                if (mode.equals("screens")) {
                    // kolejne ekrany menu i ich zrzuty
                    if (mc.gui.overlay() == null && ticks > 100) {
                        if (screensStart < 0) screensStart = ticks;
                        // The +101 makes the cases read like absolute ticks: the first tick
                        // after screensStart gives 101, so case 120 fires 19 ticks later.
                        int screenTick = ticks - screensStart + 101;
                        // The screen current at this moment is kept as title and becomes the
                        // parent of the world list opened at 120. The later screens get a new
                        // TitleScreen as their parent instead.
                        net.minecraft.client.gui.screens.Screen title = mc.gui.screen();
                        switch (screenTick) {
                            case 120 -> mc.gui.setScreen(new net.minecraft.client.gui.screens.worldselection.SelectWorldScreen(title));
                            case 170 -> shot(mc, "galtevik-ui-worlds");
                            case 180 -> mc.gui.setScreen(new net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen(new net.minecraft.client.gui.screens.TitleScreen()));
                            case 260 -> shot(mc, "galtevik-ui-servers");
                            case 270 -> {
                                // The add dialog and the click into its address field go through
                                // the screen's test hooks. Each hook runs only when
                                // ModernServersScreen is current; otherwise the shots show
                                // whatever is open.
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
                                // WorkProfiles.apply at 332 and restore at 338 bracket the work
                                // shot at 336. The two log lines let the settings under the build
                                // profile be compared with those after the restore.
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
                        // Logs the current screen class on every absolute tick divisible by 40,
                        // independent of screensStart.
                        if (ticks % 40 == 0) {
                            GalteVikClient.LOGGER.info("[devshots] Ekran: {}",
                                    mc.gui.screen() == null ? null : mc.gui.screen().getClass().getSimpleName());
                        }
                    }
                    return;
                }
                // Every mode whose name starts with "click" gets the logging below, but only the
                // exact value "click" sends the mouse click.
                if (mode.startsWith("click")) {
                    if (ticks % 20 == 0) {
                        GalteVikClient.LOGGER.info("[devshots] Klik: ekran={} overlay={}",
                                mc.gui.screen() == null ? null : mc.gui.screen().getClass().getSimpleName(),
                                mc.gui.overlay());
                    }
                    if (mc.gui.screen() instanceof GalteVikTitleScreen && mc.gui.overlay() == null && ticks > 100) {
                        if (ticks % 40 == 0 && mode.equals("click")) {
                            // GUI (px) -> fizyczne: gui * screenW/guiW, jak MouseHandler
                            var win = mc.getWindow();
                            // gx is fixed at 167 GUI px, and gy is max(44, guiHeight / 2 - 92) +
                            // 96. On a GUI height of 270, 135 - 92 = 43 is raised to 44, so gy =
                            // 140. The physical coordinates then follow the same gui × screen /
                            // gui mapping as in the title mode.
                            double gx = 167, gy = Math.max(44, win.getGuiScaledHeight() / 2 - 92) + 82 + 14;
                            double px = gx * win.getScreenWidth() / win.getGuiScaledWidth();
                            double py = gy * win.getScreenHeight() / win.getGuiScaledHeight();
                            mc.mouseHandler.onMove(win.handle(), px, py, 0, 0);
                            mc.mouseHandler.onMove(win.handle(), px, py, 0, 0);
                            // onButton is called with action 1 and then 0: a GLFW press followed
                            // by a release of button 1, with no modifiers, at the position just
                            // set.
                            var info = new MouseButtonInfo(1, 0);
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
                    // The click mode has no other exit; it quits once the tour passes 800 ticks.
                    if (ticks > 800) next(Step.QUIT);
                    return;
                }
                // Any mode not handled above, including the world modes, ui and modern, waits here
                // for the idle title screen. It then takes the full title, menu and editor shots
                // before the world is created.
                if (mc.gui.screen() instanceof GalteVikTitleScreen && mc.gui.overlay() == null) {
                    next(Step.SHOT_TITLE);
                }
            }
            case SHOT_TITLE -> {
                // The title gets 60 ticks to settle before its shot. The menu then opens with the
                // title as parent, and after the next shot the editor opens over the menu.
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
                // Runs on the step's first tick. testWorld starts creating a world with an empty
                // callback, and WAIT_WORLD then polls until the world is ready.
                CreateWorldScreen.testWorld(mc, () -> {});
                next(Step.WAIT_WORLD);
            }
            case WAIT_WORLD -> {
                // Czekaj na świat; po drodze potwierdzaj ekrany z pytaniem.
                if (mc.player != null && mc.level != null && mc.gui.screen() == null) {
                    String only = System.getProperty("galtevik.devshots.only");
                    // Each value listed here sets worldStart instead of moving to another step.
                    // Both stations and stations2 lead to stationsTick.
                    if ("we".equals(only) || "scoreboard".equals(only) || "minimap".equals(only)
                            || "worldmap".equals(only) || "cmdblock".equals(only) || "cartcmd".equals(only) || "signs".equals(only) || "mapshare".equals(only) || "zones".equals(only) || "inv".equals(only) || "stations".equals(only) || "stations2".equals(only) || "recipes".equals(only)) {
                        // worldStart doubles as the started flag tested at the top of tick(). It is
                        // always positive here because ticks was incremented first. From the next
                        // tick on, the mode dispatch above runs instead of this switch, so the
                        // 2400-tick limit below no longer applies.
                        worldStart = ticks;
                        return;
                    } else {
                        // ui leads to UI_HUD, modern to MODERN_PAUSE, and every other value to the
                        // main tour's SHOT_HUD.
                        next("ui".equals(only) ? Step.UI_HUD : "modern".equals(only) ? Step.MODERN_PAUSE : Step.SHOT_HUD);
                    }
                } else if (mc.gui.screen() != null && ticks % 40 == 0 && pressConfirm(mc.gui.screen())) {
                    // While a screen is up, pressConfirm is tried every 40 ticks and presses only
                    // buttons whose translation key is in CONFIRM_KEYS. This line names the screen
                    // that is current after the press.
                    GalteVikClient.LOGGER.info("[devshots] Potwierdzono {}", mc.gui.screen().getClass().getSimpleName());
                } else if (ticks % 100 == 0) {
                    var screen = mc.gui.screen();
                    GalteVikClient.LOGGER.info("[devshots] Czekam na świat, ekran: {}",
                            screen == null ? "brak" : screen.getClass().getName());
                }
                // At 20 ticks per second, 2400 ticks is two minutes of waiting for the world
                // before the run quits.
                if (ticks > 2400) next(Step.QUIT);
            }
            case SHOT_HUD -> {
                // Pitch 55 is set on the step's first tick, and the HUD shot waits for tick 100.
                // The tp keeps the position but sets yaw -45 and pitch 25. The cow is summoned two
                // blocks off on x and z, and NoAI keeps it from moving out of the entity shot 40
                // ticks later.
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
                // The cows are killed before the region is selected. The pos1 and pos2 corners are
                // offsets (4, 0, 4) and (10, 3, 10) from the player's block, an inclusive 7 × 4 ×
                // 7 box.
                AdminActions.command("kill @e[type=minecraft:cow]");
                AdminActions.command("tp @s ~ ~ ~ -45 20");
                AdminActions.command("/pos1 " + (p.getX() + 4) + "," + p.getY() + "," + (p.getZ() + 4));
                AdminActions.command("/pos2 " + (p.getX() + 10) + "," + (p.getY() + 3) + "," + (p.getZ() + 10));
                next(Step.SHOT_WORLDEDIT);
            }
            case SHOT_WORLDEDIT -> {
                if (ticks < 40) return;
                shot(mc, "galtevik-5b-worldedit");
                // Garść rud przed graczem, żeby xray miał co pokazać
                BlockPos p = mc.player.blockPosition();
                // Eight blocks on a diagonal: block i goes to x and z offsets 2 + i and y offset
                // -2 - i % 2, so i = 3 lands at (5, -3, 5). The ruler spans (-2, -1, 3) to (5, -1,
                // 9), and pitch 50 points the view down at both.
                String[] ores = {"diamond_ore", "gold_ore", "emerald_ore", "redstone_ore",
                        "lapis_ore", "iron_ore", "ancient_debris", "spawner"};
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
                mc.options.keyJump.setDown(true);
                next(Step.SHOT_FREECAM);
            }
            case SHOT_FREECAM -> {
                if (ticks == 25) mc.options.keyJump.setDown(false);
                if (ticks < 40) return;
                shot(mc, "galtevik-5f-freecam");
                Freecam.toggle(mc);
                // OptionsScreen gets a null parent. The next step finds the video button by its
                // translation key, and a miss only logs.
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
                // The screen is closed before the give commands. Each special item is given once,
                // and AdminActionsScreen opens in the same tick.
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
                // The special tab is selected after the give shot, so the next shot, 20 ticks on,
                // shows it.
                if (mc.gui.screen() instanceof GiveItemScreen give) give.selectSpecialTab();
                next(Step.SHOT_SPECIAL);
            }
            case SHOT_SPECIAL -> {
                if (ticks < 20) return;
                shot(mc, "galtevik-8-special");
                // Logs the selected resource packs and whether the UI pack is active, next to the
                // special-items shot.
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
                // Unlike the other setups, the commands below use absolute coordinates. Air clears
                // x -14 to 0, y 4 to 6, z 10 to 20, smooth stone floors y 3 under it, and the
                // player is teleported to (-6.5, 4, 8.5) facing the circuit. The shortest TNT
                // fuse, 300 ticks, outlasts the 55 ticks that the redstone and piston steps wait.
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
                // At 15 the eyes are aimed at a fixed point after the tp. The block in the
                // crosshair is logged at 30, next to the redstone shot. The final tp turns the
                // player toward the piston row for the next step.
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
                if (ticks == 10) mc.player.lookAt(EntityAnchorArgument.Anchor.EYES,
                        new Vec3(-8.5, 4.6, 15.5));
                if (ticks < 25) return;
                // PistonModule.analyze's result is logged just before the piston shot. The shot
                // comes 25 ticks after the tp, with the eyes re-aimed at tick 10.
                GalteVikClient.LOGGER.info("[devshots] Tłok: {}", PistonModule.analyze(mc));
                shot(mc, "galtevik-10b-piston");
                next(Step.QUIT);
            }
            case UI_HUD -> {
                // Every command runs on the step's first tick, and the HUD shot waits until tick
                // 80.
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
                    // Seven points of generic damage is three and a half hearts off the health
                    // bar. The hunger effect at level 255 for 3 seconds empties the food bar.
                    AdminActions.command("damage @s 7 minecraft:generic");
                }
                if (ticks < 80) return; // wskaźniki mają czas na przesunięcie
                shot(mc, "galtevik-11-ui-hud");
                // Ekwipunek pełen mieczy pod podgląd skrzyni z tooltipem.
                net.minecraft.world.entity.player.Inventory inv = mc.player.getInventory();
                // Slots 9 to 35 are the 27 main-inventory slots above the hotbar. They are set
                // directly on the player's inventory, which the chest screen then shows in its
                // lower part.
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
                // Pause opens at 20. At 60 its screen class is logged and shot, and it is closed
                // before QUIT.
                if (ticks == 20) mc.gui.setScreen(new PauseScreen(true));
                if (ticks < 60) return;
                GalteVikClient.LOGGER.info("[devshots] Pauza: {}",
                        mc.gui.screen() == null ? null : mc.gui.screen().getClass().getSimpleName());
                shot(mc, "galtevik-12-modern-pause");
                mc.gui.setScreen(null);
                next(Step.QUIT);
            }
            case QUIT -> {
                // QUIT waits 20 ticks after its entry before stopping the game.
                if (ticks < 20) return;
                GalteVikClient.LOGGER.info("[devshots] Gotowe - zamykam grę");
                mc.stop();
            }
            default -> {}
        }
    }

    private static void weTick(Minecraft mc, int t) {
        // press finds the first button, in child order, whose label text starts with lbl, and
        // presses it as if Enter was hit. With no screen it does nothing; with no match it only
        // logs.
        java.util.function.Consumer<String> press = lbl -> {
            if (mc.gui.screen() == null) return;
            for (GuiEventListener ch : mc.gui.screen().children())
                if (ch instanceof AbstractButton b && b.getMessage().getString().startsWith(lbl)) {
                    b.onPress(new net.minecraft.client.input.KeyEvent(com.mojang.blaze3d.platform.InputConstants.KEY_RETURN, 0, 0)); return;
                }
            GalteVikClient.LOGGER.info("[devshots] brak przycisku {}", lbl);
        };
        // p is recomputed on every call, so the offsets below follow the player's current block.
        // The region set at 20 spans offsets (3, 0, 3) to (9, 3, 9), and the block checked at 110
        // and 150, (3, 1, 3), lies on its outer face. Its type shows whether the walls were built
        // and then undone.
        var p = mc.player.blockPosition();
        switch (t) {
            case 20 -> {
                mc.player.setYRot(-45f); mc.player.setXRot(25f);
                dev.galtevik.client.admin.AdminActions.command("/pos1 " + (p.getX() + 3) + "," + p.getY() + "," + (p.getZ() + 3));
                dev.galtevik.client.admin.AdminActions.command("/pos2 " + (p.getX() + 9) + "," + (p.getY() + 3) + "," + (p.getZ() + 9));
            }
            case 50 -> mc.gui.setScreen(new dev.galtevik.client.screen.WorldEditScreen());
            // Only the first EditBox that already holds text receives red_concrete; empty fields
            // are passed over.
            case 55 -> { // pierwsze niepuste pole bloku → beton
                for (GuiEventListener ch : mc.gui.screen().children()) {
                    if (ch instanceof EditBox box && !box.getValue().isEmpty()) {
                        box.setValue("red_concrete");
                        break;
                    }
                }
            }
            case 60 -> press.accept("Ściany");
            case 80 -> shot(mc, "galtevik-we-1-screen");
            // The screen is closed 5 ticks after its shot, so the walls shot at 110 shows the
            // world. The close at 125 does the same after the undo.
            case 85 -> mc.gui.setScreen(null);
            case 110 -> {
                shot(mc, "galtevik-we-2-walls");
                GalteVikClient.LOGGER.info("[devshots] blok w ścianie: {}",
                        mc.level.getBlockState(p.offset(3, 1, 3)).getBlock());
            }
            case 115 -> { // cofnięcie tej samej zmiany
                mc.gui.setScreen(new dev.galtevik.client.screen.WorldEditScreen());
                press.accept("Cofnij");
            }
            case 125 -> mc.gui.setScreen(null);
            case 150 -> {
                shot(mc, "galtevik-we-3-undo");
                GalteVikClient.LOGGER.info("[devshots] blok po cofnięciu: {}",
                        mc.level.getBlockState(p.offset(3, 1, 3)).getBlock());
            }
            // Stopping at 160 ends the run directly, without QUIT's delay.
            case 160 -> mc.stop();
        }
    }

    /**
     * Builds a sidebar objective with six entries, named a to f and scored 6 down to 1, each with
     * a JSON display name. The sidebar sorts by score from high to low, so the entries read top to
     * bottom in that order.
     */
    private static void scoreboardTick(Minecraft mc, int t) {
        switch (t) {
            case 20 -> {
                dev.galtevik.client.admin.AdminActions.command("scoreboard objectives add sk dummy {\"text\":\"MÓJ SERWER\",\"color\":\"red\",\"bold\":true}");
                dev.galtevik.client.admin.AdminActions.command("scoreboard objectives setdisplay sidebar sk");
                var lines = new String[][]{
                        {"a", "6", "{\"text\":\"Witaj, \",\"color\":\"gray\",\"extra\":[{\"text\":\"Tester\",\"color\":\"white\"}]}"},
                        {"b", "5", "{\"text\":\" \"}"},
                        {"c", "4", "{\"text\":\"Ranga: \",\"color\":\"gray\",\"extra\":[{\"text\":\"Admin\",\"color\":\"red\"}]}"},
                        {"d", "3", "{\"text\":\"Monety: \",\"color\":\"gray\",\"extra\":[{\"text\":\"1 250\",\"color\":\"gold\"}]}"},
                        {"e", "2", "{\"text\":\"Online: \",\"color\":\"gray\",\"extra\":[{\"text\":\"12\",\"color\":\"green\"}]}"},
                        {"f", "1", "{\"text\":\"serwer.example\",\"color\":\"yellow\"}"}};
                for (var l : lines) {
                    dev.galtevik.client.admin.AdminActions.command("scoreboard players set " + l[0] + " sk " + l[1]);
                    dev.galtevik.client.admin.AdminActions.command("scoreboard players display name " + l[0] + " sk " + l[2]);
                }
            }
            case 60 -> {
                shot(mc, "galtevik-sb-1-numbers");
                // createTitle is a non-public method of Minecraft, so it is looked up by name and
                // made accessible; a failure is only logged.
                try { // tytuł okna do logu
                    java.lang.reflect.Method m = Minecraft.class.getDeclaredMethod("createTitle");
                    m.setAccessible(true);
                    GalteVikClient.LOGGER.info("[devshots] tytuł okna: {}", m.invoke(mc));
                } catch (ReflectiveOperationException e) {
                    GalteVikClient.LOGGER.info("[devshots] tytuł okna: błąd {}", e.toString());
                }
            }
            // numberformat blank hides the scores for the second shot. modernHud is switched off
            // for the third shot and back on before stopping, so the run leaves it on.
            case 65 -> dev.galtevik.client.admin.AdminActions.command("scoreboard objectives modify sk numberformat blank");
            case 90 -> shot(mc, "galtevik-sb-2-blank");
            case 95 -> dev.galtevik.client.GalteVikClient.config().modernHud = false;
            case 120 -> shot(mc, "galtevik-sb-3-vanilla");
            case 125 -> {
                dev.galtevik.client.GalteVikClient.config().modernHud = true;
                mc.stop();
            }
        }
    }

    private static void minimapTick(Minecraft mc, int t) {
        switch (t) {
            case 5 -> { // moduł minimapy ON, archipelag do pokazania
                // The minimap module is switched on by id; every module with that id is enabled.
                dev.galtevik.client.hud.HudManager.MODULES.stream()
                        .filter(m -> m.id.equals("minimap")).forEach(m -> m.setEnabled(true));
                dev.galtevik.client.admin.AdminActions.command("time set day");
                dev.galtevik.client.admin.AdminActions.command("fill ~6 ~-3 ~-14 ~22 ~-1 ~-2 water");
                // Layer i fills x -22 + 2i to -6 - 2i, y 0 to i and z 4 + 2i to 20 - 2i, so each
                // box loses 2 blocks per side while growing taller. Layer 0 is 17 × 1 × 17 and
                // layer 4 is 1 × 5 × 1. At i = 5 the corners cross (x -12 and -16), and fill takes
                // them as a 5 × 6 × 5 box.
                for (int i = 0; i < 6; i++) // schodkowe wyspy z kamienia
                    dev.galtevik.client.admin.AdminActions.command("fill ~" + (-22 + i * 2)
                            + " ~ ~" + (4 + i * 2) + " ~" + (-6 - i * 2) + " ~" + i + " ~" + (20 - i * 2) + " stone");
                dev.galtevik.client.admin.AdminActions.command("fill ~8 ~ ~8 ~14 ~ ~14 red_concrete");
                dev.galtevik.client.admin.AdminActions.command("fill ~16 ~ ~8 ~22 ~1 ~14 oak_leaves");
                // zaspy śniegu
                dev.galtevik.client.admin.AdminActions.command("fill ~-4 ~ ~-20 ~4 ~3 ~-16 snow_block");
                // Yaw -30 and pitch 20 are set after the build commands, in the same tick.
                mc.player.setYRot(-30f); mc.player.setXRot(20f);
            }
            case 120 -> {
                shot(mc, "galtevik-minimap-1-zoom1");
                GalteVikClient.LOGGER.info("[devshots] minimapa gotowa: {}, środek {} {}",
                        dev.galtevik.client.build.Minimap.ready(), dev.galtevik.client.build.Minimap.centerX(), dev.galtevik.client.build.Minimap.centerZ());
                // The zoom is cycled right after each shot, so every shot 40 ticks later shows the
                // next level.
                dev.galtevik.client.build.Minimap.cycleZoom(); // 1× → 2×
            }
            case 160 -> { shot(mc, "galtevik-minimap-2-zoom2"); dev.galtevik.client.build.Minimap.cycleZoom(); } // → 4×
            case 200 -> {
                shot(mc, "galtevik-minimap-3-zoom4");
                dev.galtevik.client.build.Minimap.cycleZoom();
                dev.galtevik.client.admin.AdminActions.command("tp @s ~ ~ ~ 135 20"); // obrót widoku
            }
            case 240 -> shot(mc, "galtevik-minimap-4-turned");
            // At 245 the HUD editor opens with no parent, showing the minimap inside the layout
            // editor.
            case 245 -> mc.gui.setScreen(new dev.galtevik.client.screen.HudEditorScreen(null));
            case 265 -> shot(mc, "galtevik-minimap-5-editor");
            case 270 -> mc.stop();
        }
    }

    private static void worldmapTick(Minecraft mc, int t) {
        // p is recomputed each call. The terrain matches minimapTick without the leaves, and the
        // view faces yaw -150.
        var p = mc.player.blockPosition();
        switch (t) {
            case 5 -> {
                dev.galtevik.client.hud.HudManager.MODULES.stream()
                        .filter(m -> m.id.equals("minimap")).forEach(m -> m.setEnabled(true));
                dev.galtevik.client.admin.AdminActions.command("time set day");
                dev.galtevik.client.admin.AdminActions.command("fill ~6 ~-3 ~-14 ~22 ~-1 ~-2 water");
                for (int i = 0; i < 6; i++) // schodkowe wyspy z kamienia
                    dev.galtevik.client.admin.AdminActions.command("fill ~" + (-22 + i * 2)
                            + " ~ ~" + (4 + i * 2) + " ~" + (-6 - i * 2) + " ~" + i + " ~" + (20 - i * 2) + " stone");
                dev.galtevik.client.admin.AdminActions.command("fill ~8 ~ ~8 ~14 ~ ~14 red_concrete");
                dev.galtevik.client.admin.AdminActions.command("fill ~-4 ~ ~-20 ~4 ~3 ~-16 snow_block");
                mc.player.setYRot(-150f); mc.player.setXRot(5f);
            }
            case 30 -> { // punkty do mapy: baza blisko, kopalnia daleko
                // removeIf(w -> true) empties the stored waypoint list in place. Two points
                // follow: one 6 west and 12 north of the player, and one 300 east and 200 north.
                dev.galtevik.client.build.WorldMapData.waypoints().removeIf(w -> true); // czysty stan
                dev.galtevik.client.build.WorldMapData.add("Baza", p.getX() - 6, p.getY(), p.getZ() - 12);
                dev.galtevik.client.build.WorldMapData.add("Kopalnia", p.getX() + 300, p.getY(), p.getZ() - 200);
            }
            case 120 -> {
                var map = new dev.galtevik.client.screen.WorldMapScreen();
                mc.gui.setScreen(map);
                // view is called after setScreen, centring the map on the player's x and z at
                // scale 2.
                map.view(p.getX(), p.getZ(), 2f);
            }
            case 140 -> shot(mc, "galtevik-worldmap-1-zoom2");
            case 145 -> {
                if (mc.gui.screen() instanceof dev.galtevik.client.screen.WorldMapScreen map) {
                    // The second view shifts the centre 60 east and 40 north at scale 0.5. The
                    // pattern match keeps it from running if the map is no longer open.
                    map.view(p.getX() + 60, p.getZ() - 40, 0.5f);
                }
            }
            case 165 -> shot(mc, "galtevik-worldmap-2-zoom05");
            case 170 -> mc.gui.setScreen(null);
            case 190 -> shot(mc, "galtevik-worldmap-3-world");
            case 195 -> { // śmierć gracza
                // After the player dies at 195, the log at 215 lists every waypoint, with death
                // entries flagged through w.death, and saveAll then writes the list.
                dev.galtevik.client.admin.AdminActions.command("kill @s");
            }
            case 215 -> {
                GalteVikClient.LOGGER.info("[devshots] punkty: {}",
                        dev.galtevik.client.build.WorldMapData.waypoints().stream()
                                .map(w -> w.name + "@" + w.x + "," + w.y + "," + w.z + (w.death ? "(śmierć)" : "")).toList());
                dev.galtevik.client.build.WorldMapData.saveAll();
            }
            case 220 -> mc.stop();
        }
    }

    private static void zonesTick(Minecraft mc, int t) {
        var p = mc.player.blockPosition();
        switch (t) {
            case 5 -> {
                // Entries are removed from a copy of here(), so the loop does not walk a list that
                // remove may change.
                new java.util.ArrayList<>(dev.galtevik.client.build.WorldMapData.here())
                        .forEach(dev.galtevik.client.build.WorldMapData::remove); // czysty stan
                dev.galtevik.client.hud.HudManager.MODULES.stream()
                        .filter(m -> m.id.equals("minimap")).forEach(m -> m.setEnabled(true));
                dev.galtevik.client.admin.AdminActions.command("time set day");
                mc.player.setYRot(-150f); mc.player.setXRot(35f);
            }
            case 20 -> mc.gui.setScreen(new dev.galtevik.client.screen.WorldMapScreen());
            case 30 -> {
                if (mc.gui.screen() instanceof dev.galtevik.client.screen.WorldMapScreen map) {
                    map.view(p.getX(), p.getZ(), 4f);
                    // view at scale 4 comes first, then a zone is drawn in screen coordinates in
                    // the map's left quarter. On a 480 × 270 screen the rectangle runs from (80,
                    // 105) to (140, 160), which is 60 × 55 px.
                    map.drawZoneForTest(map.width / 4.0 - 40, map.height / 2.0 - 30,
                            map.width / 4.0 + 20, map.height / 2.0 + 25);
                }
            }
            case 45 -> shot(mc, "galtevik-zones-1-map");
            case 50 -> {
                mc.gui.setScreen(null);
                // wpis strefy na czacie przez /tellraw
                dev.galtevik.client.admin.AdminActions.command("tellraw @s \"[Strefa] Arena eventu: "
                        + (p.getX() + 3) + " " + (p.getZ() - 12) + " " + (p.getX() + 14) + " " + (p.getZ() - 4)
                        + " (overworld)\"");
            }
            case 70 -> {
                // tag strefy podany bezpośrednio do WaypointShare
                var tag = new net.minecraft.nbt.CompoundTag();
                tag.putString("name", "Arena eventu");
                // The tag repeats the corners printed by the tellraw at 50, offsets (3, -12) and
                // (14, -4). The log then shows zones as x,z-x2,z2 and plain points as "punkt".
                tag.putInt("x", p.getX() + 3); tag.putInt("z", p.getZ() - 12);
                tag.putInt("x2", p.getX() + 14); tag.putInt("z2", p.getZ() - 4);
                tag.putString("dim", "overworld");
                dev.galtevik.client.build.WaypointShare.accept(tag);
                GalteVikClient.LOGGER.info("[devshots] strefy: {}",
                        dev.galtevik.client.build.WorldMapData.here().stream()
                                .map(w -> w.name + (w.zone() ? " " + w.x + "," + w.z + "-" + w.x2 + "," + w.z2 : " punkt")).toList());
            }
            case 100 -> shot(mc, "galtevik-zones-2-world");
            // The waypoints of the current world are removed again before stopping, so the run
            // leaves none behind.
            case 110 -> {
                new java.util.ArrayList<>(dev.galtevik.client.build.WorldMapData.here())
                        .forEach(dev.galtevik.client.build.WorldMapData::remove);
                mc.stop();
            }
        }
    }

    private static void mapshareTick(Minecraft mc, int t) {
        switch (t) {
            case 10 -> { // wpis punktu na czacie
                // This chat entry is only shown; the point itself is added at 30 through the click
                // handler.
                dev.galtevik.client.admin.AdminActions.command("tellraw @s \"[Punkt] Baza testowa: 120 70 -35 (overworld)\"");
            }
            case 30 -> {
                // kliknięcie wpisu przez obsługę ClickEvent ekranu
                var tag = new net.minecraft.nbt.CompoundTag();
                // The tag carries the same name and coordinates as the chat text printed at 10.
                // After the click, the chat screen is opened so that the shot at 45 shows the
                // chat.
                tag.putString("name", "Baza testowa");
                tag.putInt("x", 120); tag.putInt("y", 70); tag.putInt("z", -35);
                tag.putString("dim", "overworld");
                var screen = new net.minecraft.client.gui.screens.ChatScreen("", false);
                try {
                    // The static, non-public click handler is invoked directly with a Custom click
                    // event that carries the point tag. This does what clicking the chat entry
                    // from tick 10 would do, without any mouse input.
                    var m = net.minecraft.client.gui.screens.Screen.class
                            .getDeclaredMethod("defaultHandleGameClickEvent", net.minecraft.network.chat.ClickEvent.class,
                                    net.minecraft.client.Minecraft.class, net.minecraft.client.gui.screens.Screen.class);
                    m.setAccessible(true);
                    m.invoke(null, new net.minecraft.network.chat.ClickEvent.Custom(
                            dev.galtevik.client.build.WaypointShare.CLICK, java.util.Optional.of(tag)), mc, screen);
                } catch (ReflectiveOperationException e) { GalteVikClient.LOGGER.warn("[devshots] klik", e); }
                mc.gui.openChatScreen(net.minecraft.client.gui.components.ChatComponent.ChatMethod.MESSAGE);
            }
            case 45 -> shot(mc, "galtevik-mapshare-1-chat");
            case 50 -> {
                // Logged before the map opens, so it records the list as the chat click left it.
                GalteVikClient.LOGGER.info("[devshots] punkty po kliknięciu: {}",
                        dev.galtevik.client.build.WorldMapData.here().stream()
                                .map(w -> w.name + "@" + w.x + "," + w.z).toList());
                // mapa → Ctrl+LPM
                mc.gui.setScreen(new dev.galtevik.client.screen.WorldMapScreen());
            }
            case 60 -> {
                if (mc.gui.screen() instanceof dev.galtevik.client.screen.WorldMapScreen map) {
                    // view first centres the map on the player at scale 2, so the click point lies
                    // at a known place relative to the player.
                    map.view(mc.player.getX(), mc.player.getZ(), 2f);
                    // Clicks button 1 (left) at a point in the map's left quarter. The waypoint list
                    // logged at 75, compared with the one at 50, shows whether the click added an
                    // entry.
                    map.mouseClicked(new net.minecraft.client.input.MouseButtonEvent(map.width / 4.0 + 30,
                            map.height / 2.0 + 20, new net.minecraft.client.input.MouseButtonInfo(1, 64)), false);
                }
            }
            case 75 -> {
                GalteVikClient.LOGGER.info("[devshots] punkty po Ctrl+LPM: {}",
                        dev.galtevik.client.build.WorldMapData.here().stream()
                                .map(w -> w.name + "@" + w.x + "," + w.z).toList());
                shot(mc, "galtevik-mapshare-2-map");
            }
            case 85 -> {
                // The same cleanup as in zonesTick: every waypoint of the current world is removed
                // from a copy of the list before stopping.
                new java.util.ArrayList<>(dev.galtevik.client.build.WorldMapData.here())
                        .forEach(dev.galtevik.client.build.WorldMapData::remove);
                mc.stop();
            }
        }
    }

  private static void signsTick(Minecraft mc, int t) {
    // p and pos are recomputed on each call; pos is two blocks east (+x). At yaw -90 the player
    // faces +x, toward the sign.
    BlockPos p = mc.player.blockPosition();
    BlockPos pos = p.offset(2, 0, 0);
    switch (t) {
      case 10 -> {
        // Tabliczka dwa bloki na wschód, gracz patrzy w jej stronę (yaw -90).
        AdminActions.command("gamemode creative");
        // replace overwrites whatever is at pos. The writable book goes into hotbar slot 0 for the
        // book edit at 110.
        AdminActions.command("setblock " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " minecraft:oak_sign[rotation=4] replace");
        AdminActions.command("item replace entity @s hotbar.0 with minecraft:writable_book");
        // Slot 1 is held for the sign click at 40, away from the book. Slot 0 is selected again at
        // 100, before the edit packet.
        mc.player.getInventory().setSelectedSlot(1);
        mc.player.setYRot(-90);
        mc.player.setXRot(20);
      }
      case 40 -> {
        // Prawy klik na tabliczkę od zachodu otwiera edytor.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.WEST, pos, false);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
      }
      // The open screen and TextColors.signsAvailable() are logged on the same tick the lines are
      // written, 15 ticks before the shot.
      case 60 -> {
        // Stan okna zaraz przed zrzutem — od razu go widać w logu.
        GalteVikClient.LOGGER.info("[devshots] okno: {}, edytor GalteVik: {}",
            mc.gui.screen() == null ? "brak" : mc.gui.screen().getClass().getSimpleName(),
            TextColors.signsAvailable());
        // Wpisanie testowych linii z kodami kolorów prosto w edytor.
        if (mc.gui.screen() instanceof AbstractSignEditScreen sign) {
          try {
            Field f = AbstractSignEditScreen.class
                .getDeclaredField("messages");
            f.setAccessible(true);
            String[] lines = (String[]) f.get(sign);
            lines[0] = "&cCzerwony";
            lines[1] = "&l&#FF8800Gruby";
            lines[2] = "zwykly";
          } catch (ReflectiveOperationException e) {
            GalteVikClient.LOGGER.warn("[devshots] tabliczka", e);
          }
        }
      }
      case 75 -> shot(mc, "galtevik-signs-1-editor");
      case 80 -> {
        // Closing the editor ends the edit. The server-side read at 100 shows what the sign then
        // holds.
        if (mc.gui.screen() != null) mc.gui.screen().onClose();
      }
      case 100 -> {
        // Odczyt po stronie serwera: co naprawdę leży w tabliczce.
        IntegratedServer server = mc.getSingleplayerServer();
        // server.execute runs the lambda on the integrated server's thread, so the block entity is
        // read from server state. Each front line is logged with the colour and bold flag of every
        // flattened component.
        server.execute(() -> {
          BlockEntity be = server.overworld().getBlockEntity(pos);
          if (be instanceof SignBlockEntity s) {
            for (Component line : s.getText(SignTextSlot.FRONT)
                .getMessages(false)) {
              GalteVikClient.LOGGER.info("[devshots] tabliczka: \"{}\" kolory: {}", line.getString(),
                  line.toFlatList().stream().map(c -> String.valueOf(c.getStyle().getColor())
                      + (c.getStyle().isBold() ? "+bold" : "")).toList());
            }
          }
        });
        // Wybór slotu 0 z książką do edycji.
        mc.player.getInventory().setSelectedSlot(0);
      }
      // Edits the book in hotbar slot 0 with two pages. A present title makes it a signing, so the
      // server read at 130 looks for written-book content.
      case 110 -> mc.player.connection.send(new ServerboundEditBookPacket(
          0, List.of("&aZielona &lgruba", "druga strona"), Optional.of("Test GalteVik")));
      case 130 -> {
        IntegratedServer server = mc.getSingleplayerServer();
        UUID uuid = mc.player.getUUID();
        server.execute(() -> {
          // The player is looked up by UUID on the server side, so the read sees the server's copy
          // of slot 0. If the written-book component is missing, the stack itself is logged.
          ItemStack stack = server.getPlayerList().getPlayer(uuid).getInventory().getItem(0);
          WrittenBookContent book
              = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
          GalteVikClient.LOGGER.info("[devshots] książka: {}", book == null ? "brak (" + stack + ")"
              : book.getPages(false).stream().map(c -> c.getString() + " "
              + c.toFlatList().stream().map(x -> String.valueOf(x.getStyle().getColor())
              + (x.getStyle().isBold() ? "+bold" : "")).toList()).toList());
        });
      }
      case 140 -> mc.stop();
      default -> {
      }
    }
  }

  private static void cartcmdTick(Minecraft mc, int t) {
    // p is the player's current block. The rail and cart go two blocks east, with the cart at the
    // block centre (+2.5, +0.5).
    BlockPos p = mc.player.blockPosition();
    switch (t) {
      case 10 -> {
        // Wagonik z blokiem komend na szynie na wschodzie, gracz naprzeciw.
        AdminActions.command("gamemode creative");
        // Existing carts of this type are killed first, so the search at 40 finds the new one.
        AdminActions.command("kill @e[type=minecraft:command_block_minecart]");
        AdminActions.command("setblock " + (p.getX() + 2) + " " + p.getY() + " " + p.getZ() + " minecraft:rail replace");
        AdminActions.command("summon minecraft:command_block_minecart " + (p.getX() + 2.5) + " " + p.getY() + " " + (p.getZ() + 0.5));
        mc.player.setYRot(-90);
        mc.player.setXRot(30);
      }
      case 40 -> {
        // PPM na wagonik otwiera ekran.
        Optional<MinecartCommandBlock> cart
            = mc.level.getEntitiesOfClass(MinecartCommandBlock.class,
            mc.player.getBoundingBox().inflate(6)).stream().findFirst();
        // Carts within 6 blocks of the player's box are searched and only the first one is used.
        // Whether one was found is logged before the interaction.
        GalteVikClient.LOGGER.info("[devshots] wagonik: {}", cart.isPresent());
        cart.ifPresent(c -> mc.gameMode.interact(mc.player, c,
            new EntityHitResult(c), InteractionHand.MAIN_HAND));
      }
      case 60 -> {
        GalteVikClient.LOGGER.info("[devshots] okno: {}",
            mc.gui.screen() == null ? "brak" : mc.gui.screen().getClass().getSimpleName());
        // devCommand enters the command at 60 through the screen's test hook. devDone at 80
        // follows the shot at 75, and the server read at 120 logs the command stored on every
        // command-block cart within 6 of p.
        if (mc.gui.screen() instanceof MinecartCommandScreen s) {
          s.devCommand("say Wagonik GalteVik");
        }
      }
      case 75 -> shot(mc, "galtevik-cartcmd-1-screen");
      case 80 -> {
        if (mc.gui.screen() instanceof MinecartCommandScreen s) s.devDone();
      }
      case 120 -> {
        // Weryfikacja: komenda zapisana na encji wagonika.
        IntegratedServer server = mc.getSingleplayerServer();
        server.execute(() -> server.overworld()
            .getEntitiesOfClass(MinecartCommandBlock.class,
                new AABB(p).inflate(6))
            .forEach(c -> GalteVikClient.LOGGER.info("[devshots] wagonik po zapisie, komenda: {}",
                c.getCommandBlock().getCommand())));
      }
      case 130 -> mc.stop();
      default -> {
      }
    }
  }

  private static void cmdblockTick(Minecraft mc, int t) {
    BlockPos p = mc.player.blockPosition();
    BlockPos pos = p.offset(2, 0, 0);
    switch (t) {
      case 10 -> {
        AdminActions.command("gamemode creative");
        // A command block facing east at pos, with a chain command block right after it on x; both
        // replace what is there.
        AdminActions.command("setblock " + pos.getX() + " " + pos.getY() + " " + pos.getZ()
            + " minecraft:command_block[facing=east] replace");
        AdminActions.command("setblock " + (pos.getX() + 1) + " " + pos.getY() + " " + pos.getZ()
            + " minecraft:chain_command_block[facing=east] replace");
        mc.player.setYRot(-90);
        mc.player.setXRot(20);
      }
      case 40 -> {
        // Prawy klik na blok komend od zachodu otwiera ekran.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.WEST, pos, false);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
      }
      case 60 -> {
        GalteVikClient.LOGGER.info("[devshots] okno: {}",
            mc.gui.screen() == null ? "brak" : mc.gui.screen().getClass().getSimpleName());
        if (mc.gui.screen() instanceof CommandBlockScreen s) {
          // The tellraw command is entered at 60. devTemplates at 80 opens the template view for
          // the second shot. At 100 a new command and devMode(2) are set before the third shot,
          // and devDone at 120 closes the screen.
          s.devCommand("tellraw @a {\"text\":\"Test command bloku GalteVik\",\"color\":\"gold\"}");
        }
      }
      case 75 -> shot(mc, "galtevik-cmdblock-1-screen");
      case 80 -> {
        if (mc.gui.screen() instanceof CommandBlockScreen s) s.devTemplates();
      }
      case 95 -> shot(mc, "galtevik-cmdblock-2-templates");
      case 100 -> {
        if (mc.gui.screen() instanceof CommandBlockScreen s) {
          s.devCommand("say Powtarzający z okna GalteVik");
          s.devMode(2);
        }
      }
      case 115 -> shot(mc, "galtevik-cmdblock-3-repeat");
      case 120 -> {
        if (mc.gui.screen() instanceof CommandBlockScreen s) s.devDone();
      }
      case 160 -> {
        // Weryfikacja: blok faktycznie zapisany z komendą.
        IntegratedServer server = mc.getSingleplayerServer();
        // The block and its stored command are read on the server thread. "?" is logged when the
        // block entity at pos is not a command block.
        server.execute(() -> {
          ServerLevel level = server.overworld();
          BlockEntity be = level.getBlockEntity(pos);
          GalteVikClient.LOGGER.info("[devshots] blok po zapisie: {}, komenda: {}",
              level.getBlockState(pos).getBlock(),
              be instanceof CommandBlockEntity c
                  ? c.getCommandBlock().getCommand() : "?");
        });
      }
      case 170 -> mc.stop();
      default -> {
      }
    }
  }

  private static void invTick(Minecraft mc, int t) {
    // Ekwipunek z obrotem postaci myszą, potem stół rzemieślniczy i piec.
    BlockPos p = mc.player.blockPosition();
    // The crafting table goes two blocks east and the furnace two east and two south. use
    // right-clicks a block's top face at its centre.
    BlockPos table = p.offset(2, 0, 0);
    BlockPos furnace = p.offset(2, 0, 2);
    Consumer<BlockPos> use = pos -> mc.gameMode.useItemOn(mc.player,
        InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    switch (t) {
      case 10 -> {
        AdminActions.command("gamemode survival");
        AdminActions.command("clear @s");
        AdminActions.command("give @s minecraft:oak_planks 12");
        AdminActions.command("give @s minecraft:iron_ingot 7");
        AdminActions.command("give @s minecraft:diamond_sword 1");
        AdminActions.command("setblock " + table.getX() + " " + table.getY() + " " + table.getZ() + " minecraft:crafting_table");
        // The furnace is set with raw iron ×8 in slot 0 and coal ×6 in slot 1, so its screen shows
        // filled input and fuel slots.
        AdminActions.command("setblock " + furnace.getX() + " " + furnace.getY() + " " + furnace.getZ()
            + " minecraft:furnace{Items:[{Slot:0b,id:\"minecraft:raw_iron\",count:8},"
            + "{Slot:1b,id:\"minecraft:coal\",count:6}]}");
      }
      case 30 -> mc.gui.setScreen(new InventoryScreen(mc.player));
      case 45 -> shot(mc, "galtevik-inv-1-default");
      case 50 -> {
        // Lewy klik + ciągnięcie po portrecie: obrót modelu.
        if (mc.gui.screen() instanceof InventoryScreen inv) {
          // 176 × 166 is the inventory background. The press lands 50 px right of and 40 px below
          // its top-left corner: on a 480 × 270 GUI that is (202, 92). The drag then moves 60 px
          // to the right.
          int cx = (inv.width - 176) / 2 + 50;
          int cy = (inv.height - 166) / 2 + 40;
          // Button 1 with no modifiers is a plain left click.
          MouseButtonInfo info = new MouseButtonInfo(1, 0);
          inv.mouseClicked(new MouseButtonEvent(cx, cy, info), false);
          inv.mouseDragged(new MouseButtonEvent(cx + 60, cy, info), 60, 0);
        }
      }
      case 65 -> shot(mc, "galtevik-inv-2-rotated");
      case 70 -> mc.gui.setScreen(null); // zamknij okno
      // use at 80 opens the crafting table after the inventory closed at 70. The furnace follows
      // the same pattern, opened at 115 after the close at 105.
      case 80 -> use.accept(table);
      case 100 -> shot(mc, "galtevik-inv-3-crafting");
      case 105 -> mc.gui.setScreen(null);
      case 115 -> use.accept(furnace);
      case 160 -> shot(mc, "galtevik-inv-4-furnace");
      case 170 -> mc.stop();
      default -> {
      }
    }
  }

  private static void stationsTick(Minecraft mc, int t) {
    // Stacje robocze po kolei: klik PPM, shift-klik przedmiotów do okna,
    // zrzut okna i zamknięcie; co 30 ticków następna stacja.
    BlockPos p = mc.player.blockPosition();
    // Each row holds an offset "dx dy dz", the block to set (the brewing stand with contents), and
    // the label used in the shot name.
    String[][] blocks = {
        {"2 0 0", "minecraft:anvil", "anvil"},
        {"2 0 2", "minecraft:smithing_table", "smithing"},
        {"-2 0 0", "minecraft:enchanting_table", "enchanting"},
        {"-2 0 2", "minecraft:brewing_stand{Items:[{Slot:4b,id:\"minecraft:blaze_powder\",count:5},"
            + "{Slot:3b,id:\"minecraft:nether_wart\",count:2},"
            + "{Slot:0b,id:\"minecraft:glass_bottle\",count:1}]}", "brewing"},
        {"0 0 3", "minecraft:grindstone[face=floor]", "grindstone"}};
    // stations2 swaps in three other stations. The timing below adapts to the row count.
    if ("stations2".equals(System.getProperty("galtevik.devshots.only"))) {
      blocks = new String[][]{
          {"2 0 0", "minecraft:stonecutter", "stonecutter"},
          {"2 0 2", "minecraft:loom", "loom"},
          {"-2 0 0", "minecraft:cartography_table", "cartography"}};
    }
    // Setup runs once at t = 10 and returns. The items are given first, then every station is set.
    if (t == 10) {
      AdminActions.command("gamemode survival");
      AdminActions.command("clear @s");
      // Przedmioty do stacji; kamień, sztandar, barwnik i mapy idą potem shift-klikiem.
      AdminActions.command("give @s minecraft:iron_sword 1");
      AdminActions.command("give @s minecraft:lapis_lazuli 12");
      AdminActions.command("give @s minecraft:experience_bottle 3");
      AdminActions.command("xp add @s 30 levels");
      AdminActions.command("give @s minecraft:stone 32");
      AdminActions.command("give @s minecraft:white_banner 1");
      AdminActions.command("give @s minecraft:red_dye 4");
      AdminActions.command("give @s minecraft:map 2");
      for (String[] b : blocks) {
        String[] o = b[0].split(" ");
        AdminActions.command("setblock " + (p.getX() + Integer.parseInt(o[0])) + " " + (p.getY() + Integer.parseInt(o[1]))
            + " " + (p.getZ() + Integer.parseInt(o[2])) + " " + b[1]);
      }
      return;
    }
    // From t = 30 on, each station gets a 30-tick slot: i = (t - 30) / 30 picks the station and
    // phase is the tick within the slot. At t = 98, i = 2 and phase = 8, so the third station's
    // items are shift-clicked. Both values are computed before the t < 30 check, which discards
    // them on earlier ticks.
    int i = (t - 30) / 30;
    int phase = (t - 30) % 30;
    if (t < 30) return;
    // Past the last station, the game stops at phase 5 of the extra slot: t = 185 for the five
    // default stations, t = 125 for the three of stations2.
    if (i >= blocks.length) {
      if (phase == 5) mc.stop();
      return;
    }
    String[] o = blocks[i][0].split(" ");
    BlockPos pos = p.offset(Integer.parseInt(o[0]), Integer.parseInt(o[1]), Integer.parseInt(o[2]));
    // Phase 0 right-clicks the top face, phase 8 moves items, phase 22 shoots and phase 26 closes.
    // That leaves 4 ticks before the next slot's click.
    if (phase == 0) {
      mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
          new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
    // Only slots backed by the player's Inventory are scanned, so nothing is taken out of the
    // station. Of those, only slots holding stone, white_banner, red_dye or map are quick-moved,
    // with button 0.
    if (phase == 8 && mc.gui.screen() instanceof AbstractContainerScreen<?> s) {
      AbstractContainerMenu menu = s.getMenu();
      for (Slot slot : menu.slots) {
        if (!(slot.container instanceof Inventory)) continue;
        String id = BuiltInRegistries.ITEM.getKey(slot.getItem().getItem()).getPath();
        if (id.equals("stone") || id.equals("white_banner") || id.equals("red_dye") || id.equals("map"))
          mc.gameMode.handleContainerInput(menu.containerId, slot.index, 0,
              ContainerInput.QUICK_MOVE, mc.player);
      }
    }
    if (phase == 22) {
      // The file name joins i + 1 and the label, for example galtevik-station-1-anvil.
      shot(mc, "galtevik-station-" + (i + 1) + "-" + blocks[i][2]);
      GalteVikClient.LOGGER.info("[devshots] okno {}: {}", blocks[i][2],
          mc.gui.screen() == null ? "brak" : mc.gui.screen().getClass().getSimpleName());
    }
    if (phase == 26) mc.gui.setScreen(null);
  }

  private static void recipesTick(Minecraft mc, int t) {
    // Książka receptur w oknie ekwipunku i wyszukiwanie w niej.
    switch (t) {
      case 10 -> {
        AdminActions.command("gamemode survival");
        AdminActions.command("clear @s");
        AdminActions.command("give @s minecraft:oak_log 16");
        AdminActions.command("give @s minecraft:cobblestone 32");
        // recipe give * unlocks every recipe, so the book has entries beyond the two given items.
        AdminActions.command("recipe give @s *");
      }
      case 40 -> mc.gui.setScreen(new InventoryScreen(mc.player));
      // The screen opened at tick 40 must still be open here, or screen() is null and the loop
      // throws.
      case 50 -> {
        // Pierwszy przycisk-obrazek w ekwipunku otwiera książkę receptur (naciśnięcie Enterem).
        for (GuiEventListener child : mc.gui.screen().children()) {
          if (child instanceof ImageButton b) {
            b.onPress(new KeyEvent(InputConstants.KEY_RETURN, 0, 0));
            break;
          }
        }
      }
      case 70 -> shot(mc, "galtevik-recipes-1-book");
      case 75 -> {
        // Every RecipeBookComponent among the children gets "planks" in its non-public searchBox,
        // set through reflection. A missing field is only logged.
        for (GuiEventListener child : mc.gui.screen().children()) {
          if (child instanceof RecipeBookComponent<?> book) {
            try {
              Field f = RecipeBookComponent.class
                  .getDeclaredField("searchBox");
              f.setAccessible(true);
              ((EditBox) f.get(book)).setValue("planks");
            } catch (ReflectiveOperationException e) {
              GalteVikClient.LOGGER.info("[devshots] brak pola wyszukiwania: {}", e.toString());
            }
          }
        }
      }
      case 95 -> shot(mc, "galtevik-recipes-2-search");
      case 100 -> mc.stop();
      default -> {
      }
    }
  }

  /**
   * Order matters. A step without its permission moves to ordinal + 1, and the player check
   * compares steps with WAIT_JOIN by order, so the steps must stay in tour order with QUIT last.
   */
  private enum ServerStep {WAIT_TITLE, CONNECT, WAIT_JOIN, SETTLE, SHOT_HUD, SHOT_TAB, PLAYER_INFO, SHOT_FRIENDS,
    SHOT_INVSEE, SHOT_REPORTS, SHOT_REGIONS, SHOT_PAUSE, API_GUI, API_CLICK, API_HUD, LP_RANKS, LP_GIVE,
    LP_PANEL, LP_SHOT, LP_TRACK, LP_MEMBERS, LAG_SETUP, LAG_SCAN, LAG_CLEAR, TOOLS_START, TOOLS_INFO,
    TOOLS_SHOT, TOOLS_MUTE, CP_PLACE, CP_LOOK, CP_ROLLBACK, QUIT}

  private static ServerStep serverStep = ServerStep.WAIT_TITLE;
  /**
   * These are -1 until first use. screensStart and connectStart also serve the local modes, but
   * start registers only one tour per run, so each field serves one tour.
   */
  private static int screensStart = -1;
  private static int connectStart = -1;
  private static int disconnectAt = -1;
  /**
   * The tick within PLAYER_INFO at which the first spectate state arrived; -1 before that.
   */
  private static int spectateAt = -1;
  /**
   * Set once a group has been given, so LP_GIVE adds at most one.
   */
  private static boolean rankGiven;
  /**
   * 0 until the ban confirm screen first shows during PLAYER_INFO.
   */
  private static int banSeenAt;

  /**
   * The server tour's counterpart of next. It zeroes the same ticks counter that the local tour
   * uses.
   */
  private static void serverNext(ServerStep s) {
    serverStep = s;
    ticks = 0;
  }

  /**
   * The server run, one call per client tick: connect to the address, wait for the join and the
   * plugin's welcome, then open the plugin's screens one step at a time and save a PNG at each
   * stop. From the connection on every wait has a cap and steps without their permission are
   * passed over, so a server without the plugin still reaches QUIT.
   */
  private static void serverTick(Minecraft mc, String server) {
    ticks++;
    mc.options.pauseOnLostFocus = false;
    // scr is read once at the top. A screen opened by a step during this call is seen only on the
    // next tick, which is why steps that open a screen at tick 1 act on it at a later tick.
    Screen scr = mc.gui.screen();
    // Kicked, or the connection failed: the disconnect card is shot 30 ticks after it first
    // shows, and the run quits 10 ticks later, as in the connect test.
    if (serverStep != ServerStep.QUIT
        && (scr instanceof ModernDisconnectedScreen || scr instanceof DisconnectedScreen)) {
      if (disconnectAt < 0) disconnectAt = ticks;
      if (ticks - disconnectAt == 30) shot(mc, "galtevik-srv-disconnect");
      if (ticks - disconnectAt >= 40) serverNext(ServerStep.QUIT);
      return;
    }
    // From the join on, every step needs the player; a world lost some other way ends the run.
    if (serverStep.compareTo(ServerStep.WAIT_JOIN) >= 0 && serverStep != ServerStep.QUIT && mc.player == null) {
      serverNext(ServerStep.QUIT);
      return;
    }
    // Read on every tick; the permissions come from the plugin's welcome, and the allowed check
    // below depends on them.
    GalteVikServer.AdminPerms perms = GalteVikServer.adminPerms();
    // A step whose permission the welcome did not grant goes straight on to the next one.
    boolean allowed = switch (serverStep) {
      case SHOT_INVSEE -> perms.invsee();
      case LP_RANKS, LP_GIVE, LP_TRACK -> perms.ranks();
      case LP_PANEL, LP_SHOT, LP_MEMBERS -> perms.luckperms();
      case LAG_SETUP, LAG_SCAN, LAG_CLEAR -> perms.lag();
      case TOOLS_START, TOOLS_INFO, TOOLS_SHOT -> perms.anyTools() && !ToolsData.plugin().isEmpty();
      case TOOLS_MUTE -> perms.mute() && !ToolsData.plugin().isEmpty();
      case CP_PLACE, CP_LOOK, CP_ROLLBACK -> perms.coreprotect();
      default -> true;
    };
    if (!allowed) {
      GalteVikClient.LOGGER.info("[devshots] Pomijam {} - brak uprawnień", serverStep);
      // A disallowed step costs one tick, and a run of such steps is passed at one per tick.
      // QUIT's case is true, so ordinal + 1 never runs past the end. Without invsee, for example,
      // SHOT_INVSEE goes straight to SHOT_REPORTS.
      serverNext(ServerStep.values()[serverStep.ordinal() + 1]);
      return;
    }
    // The run's own player is the target of the panel, rank, tools and rollback steps, so no
    // second account is needed. The test block goes two blocks east of the player.
    UUID self = mc.player != null ? mc.player.getUUID() : null;
    String name = mc.getUser().getName();
    // self, name and pos are recomputed every tick, with pos two blocks east of the player's
    // current block. self and pos are null before the join.
    BlockPos pos = mc.player != null ? mc.player.blockPosition().offset(2, 0, 0) : null;
    switch (serverStep) {
      case WAIT_TITLE -> {
        // The connection starts from the title screen, once loading is over.
        if (mc.gui.overlay() == null && scr instanceof GalteVikTitleScreen && ticks > 100) {
          serverNext(ServerStep.CONNECT);
        }
      }
      case CONNECT -> {
        // Started once; the connect and loading screens then run by themselves, and prompts on
        // the way (the server's resource pack) are confirmed.
        if (connectStart < 0) {
          connectStart = ticks;
          // The same start as the local connect test, with the address taken from the server
          // property.
          var data = new net.minecraft.client.multiplayer.ServerData("GalteVik Test", server,
              net.minecraft.client.multiplayer.ServerData.Type.OTHER);
          ModernDisconnectedScreen.remember(data);
          net.minecraft.client.gui.screens.ConnectScreen.startConnecting(scr, mc,
              net.minecraft.client.multiplayer.resolver.ServerAddress.parseString(data.ip), data, false, null);
          return;
        }
        // The join is seen once the player and level exist. The loading screen may still be up;
        // WAIT_JOIN waits it out.
        if (mc.player != null && mc.level != null) {
          serverNext(ServerStep.WAIT_JOIN);
        } else if (scr != null && ticks % 40 == 0 && pressConfirm(scr)) {
          GalteVikClient.LOGGER.info("[devshots] Potwierdzono {}", scr.getClass().getSimpleName());
        } else if (ticks - connectStart > 1200) {
          GalteVikClient.LOGGER.info("[devshots] Brak połączenia z {} - kończę", server);
          serverNext(ServerStep.QUIT);
        }
      }
      case WAIT_JOIN -> {
        // The join is done once the loading screen is gone. The plugin answers the client's hello
        // with its welcome; without one in 30 s the screens show their no-plugin state.
        if (scr != null && ticks % 40 == 0 && pressConfirm(scr)) {
          GalteVikClient.LOGGER.info("[devshots] Potwierdzono {}", scr.getClass().getSimpleName());
        }
        // Moves on only with no screen open and the welcome received. Otherwise it moves on anyway
        // after 600 ticks.
        if (scr == null && GalteVikServer.connected()) {
          GalteVikClient.LOGGER.info("[devshots] Plugin GalteVik {}, uprawnienia: {}",
              GalteVikServer.serverVersion(), perms);
          serverNext(ServerStep.SETTLE);
        } else if (ticks > 600) {
          GalteVikClient.LOGGER.info("[devshots] Brak powitania pluginu GalteVik");
          serverNext(ServerStep.SETTLE);
        }
      }
      case SETTLE -> {
        // Chunks, the HUD and the plugin's first lists get 3 s.
        if (ticks < 60) return;
        serverNext(ServerStep.SHOT_HUD);
      }
      case SHOT_HUD -> {
        if (ticks < 20) return;
        shot(mc, "galtevik-srv-1-hud");
        // The player list shows while its key is held; the next step lets go of it.
        mc.options.keyPlayerList.setDown(true);
        serverNext(ServerStep.SHOT_TAB);
      }
      case SHOT_TAB -> {
        if (ticks < 20) return;
        shot(mc, "galtevik-srv-2-tab");
        mc.options.keyPlayerList.setDown(false);
        // A click with the list held opens the interactive list; the next step picks a player.
        mc.gui.setScreen(new InteractiveTabScreen());
        serverNext(ServerStep.PLAYER_INFO);
      }
      case PLAYER_INFO -> {
        // Another listed player if there is one (spectating needs one), otherwise the run's own.
        UUID other = null;
        // self is skipped, so other is the first other listed player. It is looked up again on
        // every tick of the step.
        for (var info : mc.player.connection.getListedOnlinePlayers()) {
          if (!info.getProfile().id().equals(self)) {
            other = info.getProfile().id();
            break;
          }
        }
        UUID target = other != null ? other : self;
        // Spectating needs another player and the spectate permission; without it the step ends at
        // tick 100.
        boolean spectate = other != null && perms.spectate();
        switch (ticks) {
          case 5 -> {
            // tab.select on tick 5 uses scr, by then the InteractiveTabScreen opened at the end of
            // SHOT_TAB.
            if (scr instanceof InteractiveTabScreen tab) tab.select(target);
          }
          case 25 -> {
            shot(mc, "galtevik-srv-3-player-menu");
            mc.gui.setScreen(new PlayerPanelScreen(target));
          }
          case 60 -> {
            GalteVikClient.LOGGER.info("[devshots] Dane gracza: {}", GalteVikServer.playerInfo(target));
            shot(mc, "galtevik-srv-4-panel");
          }
          case 65 -> {
            // Ban asks first. The click goes to the middle of the ban button, which the panel puts
            // after kick, warn and mute in its punish card (the same layout arithmetic as
            // PlayerPanelScreen); the dialog is answered "no" below.
            if (perms.panel() && perms.ban() && scr instanceof PlayerPanelScreen panel) {
              GalteVikWindow.Rect win = GalteVikWindow.rect(panel.width, panel.height);
              // Worked example, with the window at x0 = 40, x1 = 440 and width 400: listW =
              // max(120, min(170, 108)) = 120, so x0 = 188 and x1 = 428. buttonsW = min(230, 220 /
              // 2) = 110. With kick, warn and mute allowed and no unmute, before = 3 and n = 4, so
              // w = (110 - 12) / 4 = 24. The click x is 428 - 10 - 110 + 3 × 28 + 12 = 404.
              int listW = Math.max(120, Math.min(170, win.width() * 27 / 100));
              int x0 = win.x0() + 10 + listW + 18;
              int x1 = win.x1() - 12;
              int before = (perms.kick() ? 1 : 0) + (perms.warn() ? 1 : 0) + (perms.mute() ? 1 : 0);
              boolean unmute = perms.mute() && GalteVikServer.players().stream()
                  .anyMatch(p -> p.uuid().equals(target) && p.muted());
              int n = before + 1 + (unmute ? 1 : 0);
              int buttonsW = Math.min(230, (x1 - x0 - 20) / 2);
              int w = (buttonsW - (n - 1) * 4) / n;
              // The click y is 31 above the window's bottom edge: y1 - 10 - 10 - 22 + 11.
              panel.mouseClicked(new MouseButtonEvent(x1 - 10 - buttonsW + before * (w + 4) + w / 2.0,
                  win.y1() - 10 - 10 - 22 + 11, new MouseButtonInfo(1, 0)), false);
            }
          }
          case 100 -> {
            if (spectate) {
              mc.gui.setScreen(null);
              // Closes the panel and asks the server to start spectating the other player, at tick
              // 100.
              GalteVikServer.action("spectate", other, "", null);
            }
          }
          default -> {
          }
        }
        // banSeenAt stays 0 until the dialog shows; ticks is at least 1 here.
        if (banSeenAt == 0 && scr instanceof ConfirmScreen) banSeenAt = ticks;
        // Ten ticks after the dialog appears, it is shot and answered through the gui.no button.
        if (banSeenAt > 0 && ticks - banSeenAt == 10) {
          shot(mc, "galtevik-srv-4b-ban");
          pressButton(scr, "gui.no");
        }
        // The watch card is shot once the first spectate message is in; sneaking then leaves
        // the watched player.
        if (spectateAt < 0 && ticks > 100 && SpectateData.state() != null) spectateAt = ticks;
        if (spectateAt >= 0) {
          if (ticks - spectateAt == 20) shot(mc, "galtevik-srv-4c-spectate");
          // The sneak key is held from 25 to 29 ticks after spectateAt, five ticks in all, and
          // released on every other tick.
          mc.options.keyShift.setDown(ticks - spectateAt >= 25 && ticks - spectateAt < 30);
        }
        // Without spectating the step ends after the panel; spectating gets 10 s to start and 2 s
        // once it has.
        if (ticks >= 100 && (!spectate || spectateAt >= 0 && ticks - spectateAt >= 40
            || spectateAt < 0 && ticks > 300)) {
          // && binds before ||. The step ends at tick 100 when not spectating, 40 ticks after
          // spectating began, or at tick 301 if it never began.
          serverNext(ServerStep.SHOT_FRIENDS);
        }
      }
      case SHOT_FRIENDS -> {
        // Friends come from the GalteVik Network, not from the plugin.
        if (ticks == 1) mc.gui.setScreen(new FriendsScreen());
        if (ticks < 40) return;
        shot(mc, "galtevik-srv-5-friends");
        serverNext(ServerStep.SHOT_INVSEE);
      }
      case SHOT_INVSEE -> {
        // The plugin opens a copy of the player's inventory as a container; 10 s at most.
        if (ticks == 1) {
          mc.gui.setScreen(null);
          GalteVikServer.action("invsee", self, "", null);
        }
        // Waits at least 40 ticks, then until a container screen shows or tick 200. With no
        // container by then, it logs and moves on.
        if (ticks < 40 || !(scr instanceof AbstractContainerScreen<?>) && ticks < 200) return;
        if (scr instanceof AbstractContainerScreen<?>) {
          shot(mc, "galtevik-srv-6-invsee");
          scr.onClose();
        } else {
          GalteVikClient.LOGGER.info("[devshots] Brak okna ekwipunku gracza");
        }
        serverNext(ServerStep.SHOT_REPORTS);
      }
      case SHOT_REPORTS -> {
        if (ticks == 1) mc.gui.setScreen(new ReportsScreen());
        if (ticks < 40) return;
        shot(mc, "galtevik-srv-7-reports");
        serverNext(ServerStep.SHOT_REGIONS);
      }
      case SHOT_REGIONS -> {
        if (ticks == 1) mc.gui.setScreen(new RegionEditorScreen(null));
        if (ticks < 40) return;
        shot(mc, "galtevik-srv-8-regions");
        serverNext(ServerStep.SHOT_PAUSE);
      }
      case SHOT_PAUSE -> {
        // The game's pause screen, which the mod swaps for its own.
        if (ticks == 1) mc.gui.setScreen(new PauseScreen(true));
        if (ticks < 40) return;
        GalteVikClient.LOGGER.info("[devshots] Pauza: {}",
            mc.gui.screen() == null ? null : mc.gui.screen().getClass().getSimpleName());
        shot(mc, "galtevik-srv-9-pause");
        mc.gui.setScreen(null);
        serverNext(ServerStep.API_GUI);
      }
      case API_GUI -> {
        // Windows of the plugin's API are opened by the server (by a plugin using the API). The
        // first one is shot 20 ticks after it shows; 10 s at most.
        if (screensStart < 0 && scr instanceof ServerGuiScreen) screensStart = ticks;
        if (screensStart >= 0 && ticks - screensStart == 20) {
          shot(mc, "galtevik-srv-10-api-gui");
          serverNext(ServerStep.API_CLICK);
        } else if (screensStart < 0 && ticks > 200) {
          GalteVikClient.LOGGER.info("[devshots] Serwer nie otworzył okna API");
          serverNext(ServerStep.API_HUD);
        }
      }
      case API_CLICK -> {
        // The window's first button goes back to the server with the typed inputs; whatever the
        // server answers (another window, a close, HUD elements) is shot 2 s later.
        if (ticks == 1 && scr instanceof ServerGuiScreen gui) {
          for (GuiEventListener ch : gui.children()) {
            if (ch instanceof AbstractButton b) {
              GalteVikClient.LOGGER.info("[devshots] Okno {}: przycisk {}", gui.id(), b.getMessage().getString());
              b.onPress(new KeyEvent(InputConstants.KEY_RETURN, 0, 0));
              break;
            }
          }
        }
        if (ticks < 40) return;
        shot(mc, "galtevik-srv-11-api-click");
        serverNext(ServerStep.API_HUD);
      }
      case API_HUD -> {
        // HUD elements from the server are drawn over the game, so a window still open is closed
        // first (which tells the server).
        if (ticks == 1 && scr instanceof ServerGuiScreen) scr.onClose();
        if (ticks < 40) return;
        shot(mc, "galtevik-srv-12-api-hud");
        serverNext(ServerStep.LP_RANKS);
      }
      case LP_RANKS -> {
        if (ticks == 1) mc.gui.setScreen(new RanksScreen(self, name, null));
        if (ticks < 40) return;
        shot(mc, "galtevik-srv-13-ranks");
        serverNext(ServerStep.LP_GIVE);
      }
      case LP_GIVE -> {
        // The first manageable group the player lacks is given once the lists are in. It is given
        // for one hour, so the test server drops it again by itself.
        var user = LuckPermsData.user(self);
        // LuckPermsData.user is null until the data arrives, so the loop is retried every tick
        // until a group is given. Groups that are not manageable, or that the player already
        // holds, are passed over.
        if (!rankGiven && user != null) {
          for (var g : LuckPermsData.groups()) {
            if (g.manageable() && user.groups().stream().noneMatch(u -> u.group().equals(g.name()))) {
              GalteVikClient.LOGGER.info("[devshots] Ranga {} na 1h", g.name());
              LuckPermsData.userAction(self, "add", g.name(), "1h", "");
              rankGiven = true;
              break;
            }
          }
        }
        // requestUser at 60 refreshes the player's data, so the shot at 100 shows the new group.
        if (ticks == 60) LuckPermsData.requestUser(self);
        if (ticks < 100) return;
        shot(mc, "galtevik-srv-14-rank-given");
        serverNext(ServerStep.LP_PANEL);
      }
      case LP_PANEL -> {
        // The ranks window's own button leads to the LuckPerms manager; without that window the
        // manager is opened directly.
        if (ticks == 1) pressButton(mc.gui.screen(), "galtevik.lp.open");
        if (ticks == 5 && !(scr instanceof LuckPermsScreen)) mc.gui.setScreen(new LuckPermsScreen(null));
        if (ticks < 40) return;
        shot(mc, "galtevik-srv-15-luckperms");
        serverNext(ServerStep.LP_SHOT);
      }
      case LP_SHOT -> {
        // The first group of the overview: weight, prefix, parents and permissions.
        if (ticks == 1 && scr instanceof LuckPermsScreen lp && !LuckPermsData.groups().isEmpty()) {
          lp.select(LuckPermsData.groups().getFirst().name());
        }
        if (ticks < 40) return;
        shot(mc, "galtevik-srv-16-lp-group");
        serverNext(ServerStep.LP_TRACK);
      }
      case LP_TRACK -> {
        // One step up the first track, shot on the ranks window, then one step back down.
        if (ticks == 1) {
          // With no tracks, the step moves on in the same tick and returns before anything else
          // runs.
          if (LuckPermsData.tracks().isEmpty()) {
            GalteVikClient.LOGGER.info("[devshots] Brak ścieżek LuckPerms");
            serverNext(ServerStep.LP_MEMBERS);
            return;
          }
          // Promotes along the first track and reopens the ranks window. The data is refreshed at
          // 30 and shot at 50, and the demote then undoes the promotion.
          LuckPermsData.track(self, LuckPermsData.tracks().getFirst().name(), "promote");
          mc.gui.setScreen(new RanksScreen(self, name, null));
        }
        if (ticks == 30) LuckPermsData.requestUser(self);
        if (ticks < 50) return;
        shot(mc, "galtevik-srv-17-track");
        LuckPermsData.track(self, LuckPermsData.tracks().getFirst().name(), "demote");
        serverNext(ServerStep.LP_MEMBERS);
      }
      case LP_MEMBERS -> {
        // The same group with its member list in place of the permissions.
        if (ticks == 1) mc.gui.setScreen(new LuckPermsScreen(null));
        // Runs at tick 5, once the screen opened at tick 1 is current.
        if (ticks == 5 && scr instanceof LuckPermsScreen lp && !LuckPermsData.groups().isEmpty()) {
          lp.select(LuckPermsData.groups().getFirst().name());
          lp.toggleMembers();
        }
        if (ticks < 40) return;
        shot(mc, "galtevik-srv-18-lp-members");
        mc.gui.setScreen(null);
        serverNext(ServerStep.LAG_SETUP);
      }
      case LAG_SETUP -> {
        // Loose items that cannot be picked up, in the test block's chunk, give the scan
        // something to list and the clear something to remove.
        if (ticks == 1) {
          for (int i = 0; i < 20; i++) {
            AdminActions.command("summon minecraft:item ~2 ~1 ~ {Item:{id:\"minecraft:cobblestone\",count:1},PickupDelay:32767}");
          }
        }
        if (ticks < 20) return;
        serverNext(ServerStep.LAG_SCAN);
      }
      case LAG_SCAN -> {
        // The lag window asks for a scan when it opens; the report is shot once it is in.
        if (ticks == 1) mc.gui.setScreen(new LagScreen(null));
        if (ticks < 40 || LagData.report() == null && ticks < 200) return;
        shot(mc, "galtevik-srv-19-lag");
        serverNext(ServerStep.LAG_CLEAR);
      }
      case LAG_CLEAR -> {
        // Items are cleared in the chunk of the summoned ones, then the scan runs again.
        if (ticks == 1) {
          var report = LagData.report();
          // A chunk coordinate is the block coordinate shifted right by 4, at 16 blocks per chunk;
          // the arithmetic shift floors, so x = -37 gives -3. pos is two east of the player, the
          // same x offset as the summoned items.
          var chunk = report == null ? null : report.chunks().stream()
              .filter(c -> c.cx() == pos.getX() >> 4 && c.cz() == pos.getZ() >> 4).findFirst().orElse(null);
          if (chunk != null) {
            LagData.clearItems(chunk);
          } else {
            GalteVikClient.LOGGER.info("[devshots] Chunku z przedmiotami nie ma w raporcie");
          }
        }
        // The rescan goes out 20 ticks after the clear, and the shot waits until 60.
        if (ticks == 20) LagData.requestScan();
        if (ticks < 60) return;
        shot(mc, "galtevik-srv-20-lag-cleared");
        mc.gui.setScreen(null);
        serverNext(ServerStep.TOOLS_START);
      }
      case TOOLS_START -> {
        // The tools plugin named in the welcome (Essentials and the like) is asked about the player.
        GalteVikClient.LOGGER.info("[devshots] Narzędzia: {}", ToolsData.plugin());
        ToolsData.request(self);
        serverNext(ServerStep.TOOLS_INFO);
      }
      case TOOLS_INFO -> {
        // Waits up to 100 ticks for the player's data, then logs it even if it is still null.
        if (ToolsData.info(self) == null && ticks < 100) return;
        GalteVikClient.LOGGER.info("[devshots] Narzędzia, gracz: {}", ToolsData.info(self));
        serverNext(ServerStep.TOOLS_SHOT);
      }
      case TOOLS_SHOT -> {
        // Heal is the tool that leaves nothing behind; the window is shot after its answer.
        if (ticks == 1) mc.gui.setScreen(new PlayerToolsScreen(self, name, null));
        // Heal is pressed at tick 10, after the window opened at tick 1.
        if (ticks == 10) pressButton(mc.gui.screen(), "galtevik.tools.heal");
        if (ticks < 40) return;
        shot(mc, "galtevik-srv-21-tools");
        serverNext(ServerStep.TOOLS_MUTE);
      }
      case TOOLS_MUTE -> {
        // A one-minute mute shows in the tools window's status rows (it asks again every 3 s)
        // and is lifted right after the shot; 6 s at most.
        if (ticks == 1) GalteVikServer.action("mute", self, "devshots", "1m");
        var info = ToolsData.info(self);
        // Waits at least 20 ticks, then until the data reports muted or tick 120. The unmute goes
        // out right after the shot.
        if (ticks < 20 || (info == null || !info.muted()) && ticks < 120) return;
        shot(mc, "galtevik-srv-22-tools-muted");
        GalteVikServer.action("unmute", self, "", null);
        serverNext(ServerStep.CP_PLACE);
      }
      case CP_PLACE -> {
        // A block placed by the player, so CoreProtect logs it under the player's name: the item
        // in slot 0 and a right click on the ground, as in the signs run.
        if (ticks == 1) {
          mc.gui.setScreen(null);
          // The planks go into slot 0 and are held. At tick 20 a right click on the top face of
          // the block below pos places one at pos, and at 40 the block at pos is logged.
          AdminActions.command("item replace entity @s hotbar.0 with minecraft:oak_planks");
          mc.player.getInventory().setSelectedSlot(0);
        }
        if (ticks == 20) {
          BlockPos ground = pos.offset(0, -1, 0);
          mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
              new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        }
        if (ticks < 40) return;
        GalteVikClient.LOGGER.info("[devshots] Postawiony blok: {}", mc.level.getBlockState(pos).getBlock());
        serverNext(ServerStep.CP_LOOK);
      }
      case CP_LOOK -> {
        // The target panel lists the block's CoreProtect history while the block is aimed at.
        if (ticks == 1) {
          HudManager.MODULES.stream().filter(m -> m.id.equals("target")).forEach(m -> m.setEnabled(true));
          // The target module is enabled and the eyes are aimed at pos on the first tick. The
          // history is logged with the shot at 60.
          mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(pos));
        }
        if (ticks < 60) return;
        GalteVikClient.LOGGER.info("[devshots] Historia bloku: {}", LagData.history("", pos));
        shot(mc, "galtevik-srv-23-coreprotect");
        serverNext(ServerStep.CP_ROLLBACK);
      }
      case CP_ROLLBACK -> {
        // The rollback window with its defaults (1h, radius 50) for the player's own changes: the
        // first press arms it, the second runs it and takes the block placed above away.
        switch (ticks) {
          // The two presses come 5 ticks apart, with the shot at 25 between them. At 80 a second
          // shot and the block at pos are logged, showing whether the placed block is gone.
          case 1 -> mc.gui.setScreen(new RollbackScreen(self, name, null));
          case 20 -> pressButton(mc.gui.screen(), "galtevik.rollback.run");
          case 25 -> {
            shot(mc, "galtevik-srv-24-rollback");
            pressButton(mc.gui.screen(), "galtevik.rollback.confirm");
          }
          case 80 -> {
            shot(mc, "galtevik-srv-25-rollback-done");
            GalteVikClient.LOGGER.info("[devshots] Blok po cofnięciu: {}", mc.level.getBlockState(pos).getBlock());
            mc.gui.setScreen(null);
            serverNext(ServerStep.QUIT);
          }
          default -> {
          }
        }
      }
      case QUIT -> {
        // Leaves the server first, so the plugin sees a normal quit, then stops the game like the
        // other runs.
        if (ticks == 1 && mc.level != null) mc.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
        if (ticks < 20) return;
        GalteVikClient.LOGGER.info("[devshots] Gotowe - zamykam grę");
        mc.stop();
      }
    }
  }

    // Klucze tłumaczeń przycisków potwierdzających, które wolno wcisnąć samemu
    private static final java.util.Set<String> CONFIRM_KEYS =
            java.util.Set.of("selectWorld.create", "gui.proceed", "gui.yes", "gui.continue");

    /**
     * Presses the first plain Button whose label is translatable text with one of the
     * CONFIRM_KEYS, through an Enter key event, and reports whether it pressed one. Buttons with
     * literal labels are never pressed.
     */
    private static boolean pressConfirm(net.minecraft.client.gui.screens.Screen screen) {
        for (var child : screen.children()) {
            if (child instanceof net.minecraft.client.gui.components.Button button
                    && button.getMessage().getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents tc
                    && CONFIRM_KEYS.contains(tc.getKey())) {
                button.onPress(new net.minecraft.client.input.KeyEvent(InputConstants.KEY_RETURN, 0, 0));
                return true;
            }
        }
        return false;
    }

    /**
     * Like pressConfirm, but for one exact key and any AbstractButton. A null screen is ignored,
     * and a miss is logged rather than thrown.
     */
    private static void pressButton(net.minecraft.client.gui.screens.Screen screen, String key) {
        if (screen == null) return;
        for (var child : screen.children()) {
            if (child instanceof AbstractButton button
                    && button.getMessage().getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents tc
                    && tc.getKey().equals(key)) {
                button.onPress(new net.minecraft.client.input.KeyEvent(InputConstants.KEY_RETURN, 0, 0));
                return;
            }
        }
        GalteVikClient.LOGGER.info("[devshots] Nie znaleziono przycisku {}", key);
    }

    /**
     * Changes the local step and zeroes ticks, so the first tick of the new step sees 1.
     */
    private static void next(Step s) {
        step = s;
        ticks = 0;
    }

    /**
     * Saves the main render target as name + ".png" in the game directory's screenshots folder
     * through Screenshot.grab. The callback logs the message it reports.
     */
    private static void shot(Minecraft mc, String name) {
        Screenshot.grab(mc.gameDirectory, name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
                msg -> GalteVikClient.LOGGER.info("[devshots] {}", msg.getString()));
    }
}
