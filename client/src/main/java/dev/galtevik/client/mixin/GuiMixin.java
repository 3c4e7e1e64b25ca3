package dev.galtevik.client.mixin;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.screen.LauncherRequiredScreen;
import dev.galtevik.client.screen.ModernAdvancementsScreen;
import dev.galtevik.client.screen.ModernBase;
import dev.galtevik.client.screen.ModernDisconnectedScreen;
import dev.galtevik.client.screen.ModernOptionsScreen;
import dev.galtevik.client.screen.ModernServersScreen;
import dev.galtevik.client.screen.ModernStatsScreen;
import dev.galtevik.client.screen.ModernTitleScreen;
import dev.galtevik.client.screen.ModernWorldsScreen;
import dev.galtevik.client.screen.GalteVikMenuScreen;
import dev.galtevik.client.screen.GalteVikPauseScreen;
import dev.galtevik.client.screen.GalteVikTitleScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.achievement.StatsScreen;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Decides which screen every call to Gui.setScreen actually opens.
 */
@Mixin(Gui.class)
public abstract class GuiMixin {

    /**
     * Used to tell a plain close with no level apart from one made while the client level is torn
     * down. Only the plain close falls back to the main menu.
     */
    @Shadow
    private boolean clientLevelTeardownInProgress;

    /**
     * The main menu: the modern title screen when the modern UI is on, the
     * classic GalteVik title screen otherwise.
     */
    private static Screen mainMenu() {
        return GalteVikClient.config().modernUi()
                ? new ModernTitleScreen()
                : new GalteVikTitleScreen();
    }

    /**
     * The screen a surface opened from, if it is a GalteVik or pause screen;
     * anything else gives null.
     */
    private static @Nullable Screen modernParent(@Nullable Screen current) {
        // Any other screen, including null, is not used as a parent and gives null.
        if (current instanceof GalteVikTitleScreen
                || current instanceof PauseScreen
                || current instanceof ModernBase
                || current instanceof GalteVikMenuScreen) {
            return current;
        }
        return null;
    }

    /** Steers every vanilla title-screen open to the GalteVik menu and every
     *  disconnect screen to a reconnect card, chosen by the client UI setting. */
    @ModifyVariable(
            method = "setScreen",
            at = @At("HEAD"),
            argsOnly = true)
    private Screen galtevik$replaceTitleScreen(Screen screen) {
        // No launcher, no menu: anything that would open the menu opens the
        // notice instead.
        if (!GalteVikClient.launchedByLauncher()
                && Minecraft.getInstance().level == null
                && !(screen instanceof LauncherRequiredScreen)
                && (screen == null || screen instanceof TitleScreen
                        || screen instanceof GalteVikTitleScreen
                        || screen instanceof ModernBase)) {
            // Null counts here too, so closing the last screen outside a world also lands on the
            // notice. An open notice is passed through as it is.
            return new LauncherRequiredScreen();
        }
        // The launcher check above runs first, so it applies even with the custom title screen
        // off.
        if (!GalteVikClient.config().customTitleScreen) return screen;
        if (screen instanceof TitleScreen) {
            return mainMenu();
        }
        if (screen instanceof DisconnectedScreen
                && (GalteVikClient.config().modernUi() || GalteVikClient.config().modernHud)) {
            // The vanilla screen is only read and then dropped. The card gets its parent, title,
            // details and button text.
            DisconnectedScreenAccessor d = (DisconnectedScreenAccessor) screen;
            return new ModernDisconnectedScreen(d.galtevik$parent(), screen.getTitle(),
                    d.galtevik$details(), d.galtevik$buttonText());
        }

        // The disconnect swap above needs either setting. The swaps below need the modern UI
        // alone.
        if (GalteVikClient.config().modernUi()) {
            // Vanilla screens are swapped for their modern counterparts, with
            // the currently open screen as parent where it qualifies.
            Screen current = modernParent(Minecraft.getInstance().gui.screen());
            if (screen instanceof SelectWorldScreen) return new ModernWorldsScreen(current);
            if (screen instanceof JoinMultiplayerScreen) {
                return new ModernServersScreen(current);
            }
            if (screen instanceof OptionsScreen) {
                return new ModernOptionsScreen(current,
                        Minecraft.getInstance().options);
            }
            Minecraft mc = Minecraft.getInstance();
            // These match on the exact class, so subclasses pass through. Unlike the swaps above,
            // they take the open screen as parent whatever it is.
            if (screen != null && screen.getClass() == AdvancementsScreen.class
                    && mc.player != null) {
                return new ModernAdvancementsScreen(
                        mc.player.connection.getAdvancements(), mc.gui.screen());
            }
            if (screen != null && screen.getClass() == StatsScreen.class
                    && mc.player != null) {
                return new ModernStatsScreen(mc.gui.screen(),
                        mc.player.getStats());
            }
        }

        // Reached by every screen not already returned above, including null.
        Screen pause = GalteVikPauseScreen.replace(screen);
        if (pause != null) return pause;

        // Closing with no level loaded and no teardown in progress falls back
        // to the main menu.
        if (screen == null && Minecraft.getInstance().level == null && !clientLevelTeardownInProgress) {
            return mainMenu();
        }

        return screen;
    }
}
