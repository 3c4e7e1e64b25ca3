/*
 * Draws a two-column sky control window and turns clicks into actions. The left card changes only
 * personal settings held by PersonalWorld (time, weather, fullbright), and the right card sends
 * /time and /weather commands through AdminActions. Every render pass clears the click-target list
 * and rebuilds it, then mouseClicked tests the click against the targets from the most recent
 * frame. A command that AdminActions accepts is echoed in the header for three seconds.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.admin.AdminActions;
import dev.galtevik.client.build.PersonalWorld;
import dev.galtevik.client.ui.GalteVikTabs;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * One place for the sky: your own personal clock, weather and fullbright on one side,
 * the server's {@code /time} and {@code /weather} commands on the other.
 */
public class TimeWeatherScreen extends Screen {

    /**
     * Spacing in pixels between tiles in every grid and row on both cards.
     */
    private static final int GAP = 6;

    /**
     * ticks is the value passed to PersonalWorld.setTime, and it is also compared with
     * PersonalWorld.time() to highlight the active tile; top and bottom are the ARGB colours of
     * the tile's gradient.
     */
    private record TimeOfDay(String key, int ticks, String clock, int top, int bottom) {}

    private static final TimeOfDay[] TIMES = {
        new TimeOfDay("morning", 1000, "7:00", 0xFF7DB3F0, 0xFFF6C177),
        new TimeOfDay("noon", 6000, "12:00", 0xFF3B8BEB, 0xFF9FD0FF),
        new TimeOfDay("sunset", 12500, "18:30", 0xFF7C4DB8, 0xFFF0703C),
        new TimeOfDay("night", 14000, "20:00", 0xFF1E2A5A, 0xFF3A4C8A),
        new TimeOfDay("midnight", 18000, "0:00", 0xFF070B1E, 0xFF161E40)
    };

    /**
     * A clickable rectangle that is half-open on its right and bottom edges, so two tiles that
     * touch never both claim the same pixel.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable action) {
        boolean contains(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }

    private final @Nullable Screen parent;
    /**
     * Filled in drawing order during each render pass; mouseClicked runs the first entry that
     * contains the point, so the back button wins over any later overlap.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Starts as an empty rectangle and is replaced in init, which runs again whenever the screen
     * is resized.
     */
    private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);

    /**
     * Static, so it survives reopening the screen; it flips only after AdminActions accepts a
     * pause or resume command and is never read back from the server.
     */
    private static boolean serverPaused = false;

    private @Nullable String feedback;
    /**
     * Time in milliseconds from Util.getMillis() when feedback was set; the header checks it
     * against a 3000 ms window.
     */
    private long feedbackAt;

    public TimeWeatherScreen(@Nullable Screen parent) {
        super(Component.translatable("galtevik.timeweather.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        this.win = GalteVikWindow.rect(this.width, this.height);
    }

    /**
     * Feedback is recorded only when AdminActions.command returns true, so a rejected command
     * leaves the previous message in place.
     */
    private void server(String command) {
        if (AdminActions.command(command)) {
            this.feedback = "/" + command;
            this.feedbackAt = Util.getMillis();
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        GalteVikWindow.background(this, g, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The list must be cleared first, or every frame would stack duplicate targets with stale
        // lambdas.
        this.hits.clear();
        GalteVikWindow.frame(g, this.win, GalteVikTabs.Tab.ACTIONS, mouseX, mouseY);

        int x0 = this.win.x0() + 12;
        int x1 = this.win.x1() - 12;
        int y = this.win.top() + 10;

        GalteVikWindow.button(g, x0, y, 20, 18, "back", "", 0, mouseX, mouseY);
        this.hits.add(new Hit(x0, y, x0 + 20, y + 18, this::onClose));

        // The push and pop keep the 1.4x title scale from leaking into everything drawn after it.
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x0 + 28, y + 2);
        pose.scale(1.4f, 1.4f);
        Theme.text(g, Theme.bold(this.title), 0, 0, 0xFFF4F4F8);
        pose.popMatrix();

        boolean showFeedback = this.feedback != null && Util.getMillis() - this.feedbackAt < 3000L;
        // Right-aligned hint, its width capped to leave room on the left.
        Component hint = Theme.ui(showFeedback
                ? Component.translatable("galtevik.actions.sent", this.feedback)
                : Component.translatable("galtevik.timeweather.footer"));
        // Leaves 180 px on the left for the title and converts the remaining space to unscaled
        // text units for the 0.8 scale. For example, a 400 px span gives (400 - 180) / 0.8 = 275
        // units, which is 220 px on screen.
        int hintMax = (int) ((x1 - x0 - 180) / 0.8f);
        Component shownHint = Theme.fit(hint.getString(), hintMax, 0.8f, false);
        int hintWidth = (int) (Theme.width(hint) * 0.8f);
        // Right-aligns the hint by moving left by its scaled width, capped at the same 180 px
        // budget used above.
        Theme.small(g, shownHint, x1 - Math.min(x1 - x0 - 180, hintWidth), y + 6,
                showFeedback ? Theme.BRAND_PALE : 0xFF74747C, 0.8f);

        int cy = y + 28;
        // Splits the inner width into two equal cards with a 12 px gutter between them.
        int cw = (x1 - x0 - 12) / 2;
        mine(g, x0, cy, x0 + cw, this.win.y1() - 12, mouseX, mouseY);
        serverCard(g, x0 + cw + 12, cy, x1, this.win.y1() - 12, mouseX, mouseY);

        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    private void cardFrame(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, String title, String sub) {
        Theme.panel(g, x0, y0, x1, y1, 0x0AFFFFFF);
        Theme.ring(g, x0, y0, x1, y1, 0x1AFFFFFF);
        Theme.small(g, Theme.bold(title), x0 + 10, y0 + 9, Theme.BRAND_LIGHT, 0.75f);
        Theme.small(g, Theme.fit(sub, (int) ((x1 - x0 - 20) / 0.75f), 0.75f, false), x0 + 10, y0 + 19,
            0xFF74747C, 0.75f);
    }

    /** A time-of-day tile, drawn with its own gradient so it reads as the time of day itself. */
    private void sky(GuiGraphicsExtractor g, int x, int y, int w, int h, TimeOfDay t,
                     boolean on, int mouseX, int mouseY, Runnable action) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        Theme.panel(g, x, y, x + w, y + h, t.top());
        // A second half-height gradient from transparent to 50% black darkens the lower half so
        // the white name stays readable.
        g.fillGradient(x + 2, y + 2, x + w - 2, y + h - 2, t.top(), t.bottom());
        g.fillGradient(x + 2, y + h / 2, x + w - 2, y + h - 2, 0x00000000, 0x80000000);
        Theme.ring(g, x, y, x + w, y + h, on ? Theme.BRAND_LIGHT : hover ? 0x80FFFFFF : 0x24FFFFFF);
        if (on) {
            Theme.ring(g, x - 1, y - 1, x + w + 1, y + h + 1, Theme.withAlpha(Theme.BRAND_LIGHT, 0.5f));
        }
        Component name = Theme.bold(Component.translatable("galtevik.timeweather." + t.key()));
        Theme.text(g, name, x + 7, y + h - 13, 0xFFFFFFFF);
        Component clock = Theme.bold(t.clock());
        // Measures the clock label at 0.75 scale so it ends 6 px from the tile's right edge.
        Theme.small(g, clock, x + w - 6 - (int) (Theme.width(clock) * 0.75f), y + 5, 0xDDFFFFFF, 0.75f);
        this.hits.add(new Hit(x, y, x + w, y + h, action));
    }

    private void choice(GuiGraphicsExtractor g, int x, int y, int w, int h, String icon, int iconColor,
                        String label, boolean on, int mouseX, int mouseY, Runnable action) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        Theme.panel(g, x, y, x + w, y + h,
            on ? Theme.withAlpha(Theme.BRAND, 0.22f) : hover ? 0x20FFFFFF : 0x0EFFFFFF);
        Theme.ring(g, x, y, x + w, y + h,
            on ? Theme.BRAND_LIGHT : hover ? Theme.withAlpha(Theme.BRAND, 0.45f) : 0x1AFFFFFF);
        Theme.icon(g, icon, x + (w - 14) / 2, y + 6, 14, iconColor);
        // Trims the label to the tile width minus 8 px, then centres whatever text remains.
        Component t = Theme.fit(label, w - 8, 1.0f, true);
        Theme.text(g, t, x + (w - Theme.width(t)) / 2, y + h - 12, on ? 0xFFFFFFFF : 0xFFF4F4F8);
        this.hits.add(new Hit(x, y, x + w, y + h, action));
    }

    private static int weatherColor(PersonalWorld.Weather w) {
        return switch (w) {
            case SERVER -> 0xFFA3A3AB;
            case CLEAR -> 0xFFFACC15;
            case RAIN -> 0xFF60A5FA;
            case THUNDER -> 0xFFC084FC;
        };
    }

    private static String weatherIcon(PersonalWorld.Weather w) {
        return switch (w) {
            case SERVER -> "server";
            case CLEAR -> "sun";
            case RAIN -> "cloud";
            case THUNDER -> "bolt";
        };
    }

    private void mine(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int mouseX, int mouseY) {
        cardFrame(g, x0, y0, x1, y1,
            Component.translatable("galtevik.timeweather.mine").getString(),
            Component.translatable("galtevik.timeweather.mine_sub").getString());

        int x = x0 + 10;
        int w = x1 - x0 - 20;
        int y = y0 + 32;

        // The clock: the skies to tap plus "the server's" for putting it back.
        int tw = (w - 2 * GAP) / 3;
        // Tile height is (card height - 150) / 2, clamped to 30..60. For example, a 250 px card
        // gives 50, and a 450 px card gives 60.
        int th = Math.max(30, Math.min(60, (y1 - y0 - 150) / 2));

        // A negative personal time means the server clock is in use; setTime(-1) below restores
        // that state.
        boolean server = PersonalWorld.time() < 0;
        choice(g, x, y, tw, th, "server", 0xFFA3A3AB,
            Component.translatable("galtevik.timeweather.server_value").getString(), server, mouseX, mouseY,
            () -> PersonalWorld.setTime(-1));
        // Slot 0 holds the server choice, so sky tile i goes to slot i + 1 in a three-column grid.
        // The five skies land at (1,0), (2,0), (0,1), (1,1) and (2,1), which fills exactly two
        // rows.
        for (int i = 0; i < TIMES.length; i++) {
            int slot = i + 1;
            TimeOfDay t = TIMES[i];
            sky(g, x + (slot % 3) * (tw + GAP), y + (slot / 3) * (th + GAP), tw, th, t,
                PersonalWorld.time() == t.ticks(), mouseX, mouseY, () -> PersonalWorld.setTime(t.ticks()));
        }
        // Moves below the two grid rows plus one extra gap.
        y += 2 * (th + GAP) + GAP;

        // The weather.
        Theme.small(g, Theme.bold(Component.translatable("galtevik.timeweather.weather_caps")), x, y,
            0xFF74747C, 0.72f);
        y += 10;
        PersonalWorld.Weather[] weathers = PersonalWorld.Weather.values();
        // Splits the width evenly across every Weather value. With four values and w = 200, this
        // gives (200 - 18) / 4 = 45 px each.
        int ww = (w - (weathers.length - 1) * GAP) / weathers.length;
        for (int i = 0; i < weathers.length; i++) {
            PersonalWorld.Weather wt = weathers[i];
            // SERVER reuses the same label as the server clock tile; every other value uses a key
            // built from its lower-cased enum name.
            String label = Component.translatable(wt == PersonalWorld.Weather.SERVER
                ? "galtevik.timeweather.server_value"
                : "galtevik.timeweather." + wt.name().toLowerCase(Locale.ROOT)).getString();
            choice(g, x + i * (ww + GAP), y, ww, 34, weatherIcon(wt), weatherColor(wt), label,
                PersonalWorld.weather() == wt, mouseX, mouseY, () -> PersonalWorld.setWeather(wt));
        }
        y += 42;

        // Fullbright toggle.
        boolean bright = PersonalWorld.fullbright();
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 22;
        Theme.panel(g, x, y, x + w, y + 22, hover ? 0x20FFFFFF : 0x0EFFFFFF);
        Theme.ring(g, x, y, x + w, y + 22, 0x1AFFFFFF);
        Theme.icon(g, "sun", x + 7, y + 6, 10, bright ? 0xFFFACC15 : 0xFF74747C);
        Theme.text(g, Theme.bold(Component.translatable("galtevik.timeweather.fullbright")), x + 22, y + 7,
            0xFFF4F4F8);
        int sx = x + w - 30;
        int sy = y + 5;
        Theme.panel(g, sx, sy, sx + 22, sy + 12, bright ? Theme.BRAND : 0x33FFFFFF);
        // The 10 px knob sits at the right end of the 22 px track when fullbright is on and at the
        // left end when it is off, with a 1 px inset.
        Theme.panel(g, bright ? sx + 11 : sx + 1, sy + 1, (bright ? sx + 11 : sx + 1) + 10, sy + 11, 0xFFFFFFFF);
        // The lambda captures the value read during this frame, so a click sets the opposite of
        // what was drawn.
        this.hits.add(new Hit(x, y, x + w, y + 22, () -> PersonalWorld.setFullbright(!bright)));
    }

    private void serverCard(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int mouseX, int mouseY) {
        cardFrame(g, x0, y0, x1, y1,
            Component.translatable("galtevik.timeweather.on_server").getString(),
            Component.translatable("galtevik.timeweather.server_sub").getString());

        int x = x0 + 10;
        int w = x1 - x0 - 20;
        int y = y0 + 32;

        String[] cmds = {"time set day", "time set noon", "time set night", "time set midnight"};
        // Reuses the morning, noon, night and midnight styles in the same order as cmds; sunset
        // has no tile here.
        TimeOfDay[] shown = {TIMES[0], TIMES[1], TIMES[3], TIMES[4]};
        int tw = (w - GAP) / 2;
        int th = Math.max(30, Math.min(60, (y1 - y0 - 150) / 2));
        for (int i = 0; i < 4; i++) {
            String cmd = cmds[i];
            // Always drawn unselected, because the screen does not know the server's current time.
            sky(g, x + (i % 2) * (tw + GAP), y + (i / 2) * (th + GAP), tw, th, shown[i], false,
                mouseX, mouseY, () -> server(cmd));
        }
        y += 2 * (th + GAP) + GAP;

        Theme.small(g, Theme.bold(Component.translatable("galtevik.timeweather.weather_caps")), x, y,
            0xFF74747C, 0.72f);
        y += 10;
        String[][] weather = {
            {"sun", "clear", "weather clear"},
            {"cloud", "rain", "weather rain"},
            {"bolt", "thunder", "weather thunder"}
        };
        int[] colors = {0xFFFACC15, 0xFF60A5FA, 0xFFC084FC};
        // Three columns sharing two gaps. For example, w = 200 gives (200 - 12) / 3 = 62 px each.
        int ww = (w - 2 * GAP) / 3;
        for (int i = 0; i < 3; i++) {
            String cmd = weather[i][2];
            choice(g, x + i * (ww + GAP), y, ww, 34, weather[i][0], colors[i],
                Component.translatable("galtevik.timeweather." + weather[i][1]).getString(), false, mouseX, mouseY,
                () -> server(cmd));
        }
        y += 42;

        String label = Component.translatable(serverPaused
            ? "galtevik.timeweather.resume" : "galtevik.timeweather.pause").getString();
        GalteVikWindow.button(g, x, y, w, 22, "clock", label, serverPaused ? 1 : 0, mouseX, mouseY);
        this.hits.add(new Hit(x, y, x + w, y + 22, () -> {
            // Sends the opposite of the stored pause state and flips that state only if the
            // command is accepted.
            String cmd = serverPaused ? "minecraft:time resume" : "minecraft:time pause";
            if (AdminActions.command(cmd)) {
                serverPaused = !serverPaused;
                this.feedback = "/" + cmd;
                this.feedbackAt = Util.getMillis();
            }
        }));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The tab strip is checked first, so its clicks never reach the card targets.
        if (GalteVikTabs.click(event.x(), event.y(), GalteVikTabs.Tab.ACTIONS)) {
            return true;
        }
        // Only events whose button number is 1 are tested against the targets; all other events go
        // straight to the superclass.
        if (event.button() == 1) {
            // Iterates over a copy, because a hit action may close this screen or otherwise change
            // state while the loop runs.
            for (Hit hit : List.copyOf(this.hits)) {
                if (hit.contains(event.x(), event.y())) {
                    this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    hit.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClose() {
        // parent may be null, in which case null is passed to setScreen.
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false lets the game keep running while this window is open.
        return false;
    }
}
