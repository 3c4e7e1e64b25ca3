/*
 * Draws the staff actions tab and turns clicks on it into server commands, client toggles or
 * sub-screens. Each frame, extractRenderState lays out the command sections, the toggle cards and
 * the optional item sidebar, and records a clickable rectangle with its action for every element
 * in the hits list. mouseClicked then tests the click point against those rectangles, so clicks
 * use the layout from the most recent frame. A successful command stores its text, which replaces
 * the hint in the corner for three seconds, and closing the screen saves the client config that
 * some toggles write to.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.admin.AdminActions;
import dev.galtevik.client.build.AdminNametags;
import dev.galtevik.client.build.Freecam;
import dev.galtevik.client.build.PersonalWorld;
import dev.galtevik.client.build.RegionsView;
import dev.galtevik.client.build.Xray;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikTabs;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.debug.DebugScreenEntries;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Staff actions tab: quick command tiles for game mode, world and tools, a strip
 * of view toggles, and a sidebar of item shortcuts when the player may use give.
 */
public class AdminActionsScreen extends Screen {

    /**
     * GAP spaces both the tiles and the cards; TILE_H and CARD_H set the row heights, so one grid
     * row advances by TILE_H + GAP = 30 or CARD_H + GAP = 34 pixels.
     */
    private static final int GAP = 6;
    private static final int TILE_H = 24;
    private static final int CARD_H = 28;
    /** An item shortcut of the sidebar: item id, name key and the plugin it is meant for. */
    private record Tool(String item, String nameKey, String plugin) {}

    /**
     * The sidebar draws these shortcuts in array order, one 32-pixel card every 36 pixels, and
     * each card gives one of the item.
     */
    private static final Tool[] TOOLS = {
            new Tool("minecraft:compass", "galtevik.tools.compass", "Teleport LPM/PPM"),
            new Tool("minecraft:wooden_axe", "galtevik.tools.wand", "WorldEdit"),
            new Tool("minecraft:leather", "galtevik.tools.leather", "WorldGuard"),
            new Tool("minecraft:debug_stick", "galtevik.tools.debug_stick", "Vanilla")
    };

    /**
     * Bounds are half-open, so a point on x1 or y1 is outside the box and two tiles that touch
     * never both claim the same pixel.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable action) {
        boolean contains(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }
    /**
     * Commands starting with @ are never sent; section maps them to sub-screens, and accent
     * switches the tile to the button style.
     */
    private record Act(String icon, String key, String command, boolean accent) {}

    /** A view toggle of the card strip: label, current state, flip. */
    private record Toggle(String nameKey, String descKey, BooleanSupplier get,
                          Consumer<Boolean> set) {}

    /**
     * This list is cleared and refilled on every frame and read by mouseClicked, so it only holds
     * areas that were actually drawn.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * This stays an empty rectangle until init computes the window from the screen size; init runs
     * again on resize, so the layout follows the new size.
     */
    private GalteVikWindow.Rect win = new GalteVikWindow.Rect(0, 0, 0, 0);
    /**
     * This holds the text of the last command the server accepted (with its slash), and feedbackAt
     * is when it was accepted; both stay unset until a command succeeds.
     */
    private @Nullable String feedback;
    private long feedbackAt;

    public AdminActionsScreen() {
        super(Component.translatable("galtevik.actions.title"));
    }

    @Override
    protected void init() {
        win = GalteVikWindow.rect(width, height);
    }

    private void run(String command) {
        // Feedback is only updated when AdminActions.command reports success, so a refused command
        // leaves the hint or the previous feedback in place.
        if (AdminActions.command(command)) {
            feedback = "/" + command;
            feedbackAt = Util.getMillis();
        }
    }

    /**
     * The view toggles as cards. The vanilla debug rows first when debug views
     * are allowed, then x-ray and free camera when the server allows them, the
     * region preview when available, fullbright always, and admin nametags when
     * available.
     */
    private List<Toggle> toggles() {
        List<Toggle> list = new ArrayList<>();
        if (AdminActions.debugAllowed()) {
            list.add(visual("hitboxes", DebugScreenEntries.ENTITY_HITBOXES));
            list.add(visual("chunk_borders", DebugScreenEntries.CHUNK_BORDERS));
            list.add(visual("light_levels", DebugScreenEntries.VISUALIZE_BLOCK_LIGHT_LEVELS));
            list.add(visual("collisions", DebugScreenEntries.VISUALIZE_COLLISION_BOXES));
        }
        if (GalteVikServer.xrayAllowed()) {
            // The x-ray and free camera setters ignore the requested value and call their own
            // toggle, which flips whatever state those classes hold.
            list.add(new Toggle("galtevik.visual.xray", "galtevik.visual.xray.desc",
                    Xray::enabled, v -> Xray.toggle(minecraft)));
        }
        if (GalteVikServer.freecamAllowed()) {
            list.add(new Toggle("galtevik.visual.freecam", "galtevik.visual.freecam.desc",
                    Freecam::active, v -> Freecam.toggle(minecraft)));
        }
        if (RegionsView.available()) {
            // The region preview and nametag toggles write straight into the config object;
            // removed saves it when the screen closes.
            list.add(new Toggle("galtevik.visual.regions", "galtevik.visual.regions.desc",
                    () -> GalteVikClient.config().regionsPreview,
                    v -> GalteVikClient.config().regionsPreview = v));
        }
        list.add(new Toggle("galtevik.visual.fullbright", "galtevik.visual.fullbright.desc",
                PersonalWorld::fullbright, PersonalWorld::setFullbright));
        if (AdminNametags.available()) {
            list.add(new Toggle("galtevik.visual.nametags", "galtevik.visual.nametags.desc",
                    () -> GalteVikClient.config().adminNametags,
                    v -> GalteVikClient.config().adminNametags = v));
        }
        return list;
    }

    /**
     * This builds both keys from one short name, so "hitboxes" gives "galtevik.visual.hitboxes"
     * and "galtevik.visual.hitboxes.desc", and reads or writes the given debug entry.
     */
    private Toggle visual(String key, Identifier entry) {
        return new Toggle("galtevik.visual." + key, "galtevik.visual." + key + ".desc",
                () -> AdminActions.debugEnabled(entry),
                value -> AdminActions.setDebug(entry, value));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.background(this, g, a);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // The hits are rebuilt from scratch here, so any element hidden by a permission change
        // stops being clickable on the next frame.
        hits.clear();
        GalteVikWindow.frame(g, win, GalteVikTabs.Tab.ACTIONS, mouseX, mouseY);
        boolean tools = AdminActions.canRun("give");
        // The sidebar and the give tile are only shown when give may be run; the width is a fifth
        // of the window, kept between 120 and 160, so a 1000-wide window gives 160 and a 500-wide
        // one gives 120.
        int sideW = tools ? Math.max(120, Math.min(160, win.width() / 5)) : 0;
        int x0 = win.x0() + 12;
        int x1 = win.x1() - 12 - (tools ? sideW + 14 : 0);
        int y = win.top() + 10;
        // Feedback shows for 3000 ms after the last accepted command; after that the plain hint
        // comes back.
        boolean showFeedback = feedback != null && Util.getMillis() - feedbackAt < 3000;
        Component hint = Theme.ui(showFeedback
                ? Component.translatable("galtevik.actions.sent", feedback)
                : Component.translatable("galtevik.actions.hint"));
        // The hint is drawn at 0.8 scale, so its measured width is multiplied by 0.8 to
        // right-align it 12 pixels from the window edge.
        Theme.small(g, hint,
                win.x1() - 12 - (int) (Theme.width(hint) * 0.8f), win.y0() + 12,
                showFeedback ? Theme.BRAND_PALE : 0xFF74747C, 0.8f);

        List<Act> modes = new ArrayList<>();
        for (Act m : new Act[]{new Act("pack", "galtevik.actions.creative", "gamemode creative", false),
                new Act("shield", "galtevik.actions.survival", "gamemode survival", false),
                new Act("globe", "galtevik.actions.adventure", "gamemode adventure", false),
                new Act("eye", "galtevik.actions.spectator", "gamemode spectator", false)}) {
            // Each game mode tile only appears if its full command line passes canRun, so a
            // section may lose some of its tiles, or all of them.
            if (AdminActions.canRun(m.command())) modes.add(m);
        }
        y = section(g, x0, x1, y, "galtevik.actions.section.gamemode", modes, mouseX, mouseY);

        List<Act> world = new ArrayList<>();
        for (Act m : new Act[]{new Act("sun", "galtevik.actions.day", "time set day", false),
                new Act("clock", "galtevik.actions.night", "time set night", false),
                new Act("cloud", "galtevik.actions.clear", "weather clear", false)}) {
            if (AdminActions.canRun(m.command())) world.add(m);
        }
        // One time and weather tile is added when either base command is allowed, even if none of
        // the three preset commands above passed.
        if (AdminActions.canRun("time") || AdminActions.canRun("weather")) {
            world.add(new Act("sliders", "galtevik.timeweather.open", "@time", true));
        }
        y = section(g, x0, x1, y, "galtevik.actions.section.world", world, mouseX, mouseY);

        List<Act> tool = new ArrayList<>();
        if (tools) tool.add(new Act("sparkles", "galtevik.actions.give", "@give", true));
        for (Act m : new Act[]{new Act("trash", "galtevik.actions.clear_items", "kill @e[type=item]", false),
                new Act("folder", "galtevik.actions.save", "save-all", false),
                new Act("gauge", "galtevik.actions.tick", "tick query", false)}) {
            if (AdminActions.canRun(m.command())) tool.add(m);
        }
        y = section(g, x0, x1, y, "galtevik.actions.section.tools", tool, mouseX, mouseY);

        // The view toggles as cards with a switch each.
        List<Toggle> toggles = toggles();
        Theme.small(g, Theme.bold(Component.translatable("galtevik.actions.section.visuals")), x0, y, 0xFF74747C, 0.72f);
        y += 10;
        int cols = 3;
        // The cards use three columns: with x1 - x0 = 600, each card is (600 - 12) / 3 = 196 wide,
        // and card 4 sits in column 1 of row 1.
        int cw = (x1 - x0 - GAP * (cols - 1)) / cols;
        for (int i = 0; i < toggles.size(); i++) {
            Toggle t = toggles.get(i);
            int cx = x0 + (i % cols) * (cw + GAP);
            int cy = y + (i / cols) * (CARD_H + GAP);
            // Once a card would reach past 8 pixels above the window bottom, that card and all
            // later ones are neither drawn nor clickable.
            if (cy + CARD_H > win.y1() - 8) break;
            boolean on = t.get().getAsBoolean();
            boolean hover = mouseX >= cx && mouseX < cx + cw && mouseY >= cy && mouseY < cy + CARD_H;
            Theme.panel(g, cx, cy, cx + cw, cy + CARD_H, hover ? 0x20FFFFFF : 0x12FFFFFF);
            Theme.ring(g, cx, cy, cx + cw, cy + CARD_H, on ? Theme.withAlpha(Theme.BRAND, 0.55f) : 0x1AFFFFFF);
            Theme.text(g, Theme.fit(Component.translatable(t.nameKey()).getString(), cw - 44, 1.0f, true), cx + 8, cy + 5, 0xFFF4F4F8);
            // The description space is divided by 0.72, the scale the description is drawn at,
            // before it is passed to fit.
            Theme.small(g, Theme.fit(Component.translatable(t.descKey()).getString(),
                    (int) ((cw - 44) / 0.72f), 0.72f, false), cx + 8, cy + 17, 0xFF74747C, 0.72f);
            int sx = cx + cw - 30;
            int sy = cy + 8;
            Theme.panel(g, sx, sy, sx + 22, sy + 12, on ? Theme.BRAND : 0x33FFFFFF);
            // The white knob sits at the left end when off and moves 10 pixels to the right end of
            // the 22-wide track when on.
            Theme.panel(g, on ? sx + 11 : sx + 1, sy + 1, (on ? sx + 11 : sx + 1) + 10, sy + 11, 0xFFFFFFFF);
            // The action flips the state read during this frame, so a click sets the opposite of
            // what the card showed.
            hits.add(new Hit(cx, cy, cx + cw, cy + CARD_H, () -> t.set().accept(!on)));
        }

        if (tools) {
            int sx0 = win.x1() - 12 - sideW;
            int sy = win.top() + 10;
            g.fill(sx0 - 8, win.top() + 1, sx0 - 7, win.y1() - 1, 0x12FFFFFF);
            Theme.small(g, Theme.bold(Component.translatable("galtevik.tools.items")), sx0, sy + 2, 0xFF74747C, 0.72f);
            sy += 12;
            for (Tool t : TOOLS) {
                // The item id is parsed and looked up in the item registry each frame, just to
                // draw its default stack as the icon.
                ItemStack icon = BuiltInRegistries.ITEM.getValue(Identifier.parse(t.item)).getDefaultInstance();
                boolean hover = mouseX >= sx0 && mouseX < sx0 + sideW && mouseY >= sy && mouseY < sy + 32;
                Theme.panel(g, sx0, sy, sx0 + sideW, sy + 32, hover ? 0x20FFFFFF : 0x12FFFFFF);
                Theme.ring(g, sx0, sy, sx0 + sideW, sy + 32, hover ? Theme.withAlpha(Theme.BRAND, 0.45f) : 0x1AFFFFFF);
                Theme.panel(g, sx0 + 5, sy + 5, sx0 + 27, sy + 27, 0x14FFFFFF);
                g.item(icon, sx0 + 8, sy + 8);
                Theme.text(g, Theme.fit(Component.translatable(t.nameKey).getString(), sideW - 40, 1.0f, true),
                        sx0 + 33, sy + 7, 0xFFF4F4F8);
                Theme.small(g, Theme.fit(t.plugin, (int) ((sideW - 40) / 0.72f), 0.72f, false),
                        sx0 + 33, sy + 19, 0xFF74747C, 0.72f);
                String item = t.item;
                // The id is copied to a local for the lambda; the give goes through run, so it
                // shows the same feedback as the other commands.
                hits.add(new Hit(sx0, sy, sx0 + sideW, sy + 32, () -> run("give @s " + item + " 1")));
                sy += 36;
            }
        }

        super.extractRenderState(g, mouseX, mouseY, a);
    }

    /** One quick-action section: title and action tiles; returns the y for the next section. */
    private int section(GuiGraphicsExtractor g, int x0, int x1, int y, String titleKey,
                        List<Act> acts, int mouseX, int mouseY) {
        // Empty sections draw nothing and take no height, so the next section starts at the same
        // y.
        if (acts.isEmpty()) return y;
        Theme.small(g, Theme.bold(Component.translatable(titleKey)), x0, y, 0xFF74747C, 0.72f);
        y += 10;
        int cols = 4;
        // There are four tile columns; the width left over after three gaps is split evenly and
        // the remainder is dropped.
        int tw = (x1 - x0 - GAP * (cols - 1)) / cols;
        for (int i = 0; i < acts.size(); i++) {
            Act act = acts.get(i);
            int tx = x0 + (i % cols) * (tw + GAP);
            int ty = y + (i / cols) * (TILE_H + GAP);
            String label = Component.translatable(act.key()).getString();
            if (act.accent()) GalteVikWindow.button(g, tx, ty, tw, TILE_H, act.icon(), label, 1, mouseX, mouseY);
            else GalteVikWindow.tile(g, tx, ty, tw, TILE_H, act.icon(), label, false, mouseX, mouseY);
            // The time and weather button opens its own slider panel, the give
            // button its item picker; everything else runs a command line.
            Runnable action = switch (act.command()) {
                // The sub-screens get this screen as their parent.
                case "@give" -> () -> minecraft.gui.setScreen(new GiveItemScreen(this));
                case "@time" -> () -> minecraft.gui.setScreen(new TimeWeatherScreen(this));
                default -> () -> run(act.command());
            };
            hits.add(new Hit(tx, ty, tx + tw, ty + TILE_H, action));
        }
        // The height is rounded up to whole rows: 5 tiles in 4 columns make (5 + 3) / 4 = 2 rows,
        // so the next y is y + 10 + 2 × 30 + 6.
        return y + ((acts.size() + cols - 1) / cols) * (TILE_H + GAP) + 6;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Tab strip clicks are checked first and take priority over any hit area below them.
        if (GalteVikTabs.click(event.x(), event.y(), GalteVikTabs.Tab.ACTIONS)) return true;
        if (event.button() == 1) {
            // Only clicks with button 1 are tested against the hits. The loop walks a copy, so an
            // action that changes the screen cannot change the list during the loop, and the first
            // matching hit wins.
            for (Hit hit : List.copyOf(hits)) {
                if (hit.contains(event.x(), event.y())) {
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    hit.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void removed() {
        // Saving here persists the config fields that the toggles wrote to while the screen was
        // open.
        GalteVikClient.config().save();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open, so commands and
        // toggles take effect at once.
        return false;
    }
}
