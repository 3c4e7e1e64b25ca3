/*
 * Builds a three-column WorldEdit control window whose buttons each send one WorldEdit command
 * made from the current block pattern and the slider values. The block field, the "replace what"
 * field, the radius and the height are static, so they survive the window being closed and
 * reopened. Every command goes through run, which counts world-changing edits in the static edit
 * count and then rebuilds all widgets so the undo-all button shows the new count. The palette
 * tiles are painted and hit-tested by hand from the same grid maths. The selection size and the
 * command feedback are redrawn every frame.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.admin.AdminActions;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikSlider;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;
import dev.galtevik.client.worldedit.WorldEditCui;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Window version of the WorldEdit toolbox - block palette, selection edits,
 * shapes and clipboard, with live selection feedback.
 *
 * <p>Text buttons only; the only icons are the window's own hammer and the
 * block palette, which uses real item icons.
 */
public class WorldEditScreen extends Screen {

    /**
     * Outer margin of the window and the gap between its columns; init subtracts it four times
     * when sharing the width among three columns.
     */
    private static final int PAD = 10;
    /**
     * Height of every button, edit box and slider, and the step used when stacking rows.
     */
    private static final int ROW = 16;
    /**
     * Gap between two buttons in one row and between stacked rows.
     */
    private static final int GAP = 3;

    private static final List<String> PALETTE = List.of(
            "stone", "oak_planks", "glass", "white_concrete", "red_concrete", "black_concrete",
            "grass_block", "sand", "bricks", "quartz_block", "water", "air");

    /**
     * Kept across screen instances; the edit box responders keep them in step with the fields as
     * the user types.
     */
    private static String block = "stone";
    private static String from = "";
    private static int radius = 5;
    private static int heightValue = 5;

    /**
     * Set in init; setBlock checks it for null because it may be called before the first layout.
     */
    private @Nullable EditBox blockBox;
    private @Nullable EditBox fromBox;
    /**
     * Window bounds, column width and palette top from the last init, reused by mouseClicked and
     * the renderer so clicks and drawing agree.
     */
    private int x0, y0, x1, y1, colW, paletteY;
    /**
     * Last message to show in the footer; it is shown for 4000 ms after feedbackAt.
     */
    private @Nullable String feedback;
    private long feedbackAt;

    public WorldEditScreen() {
        super(Component.literal("WorldEdit"));
    }

    /**
     * Lays out every widget from the current screen size; rebuildWidgets runs it again after each
     * successful command, so labels that depend on state are computed here.
     */
    @Override
    protected void init() {
        int w = Math.min(width - 8, 540);
        // Three equal columns fill the width left after two outer margins and two gaps; at w = 540
        // that is (540 - 40) / 3 = 166.
        this.colW = (w - PAD * 2 - PAD * 2) / 3;
        int h = 228;
        this.x0 = (width - w) / 2;
        // Centres the 228-pixel dialog vertically but never lets it start less than 4 pixels from
        // the top on short screens.
        this.y0 = Math.max(4, (height - h) / 2);
        this.x1 = x0 + w;
        this.y1 = y0 + h;

        int c1 = x0 + PAD;
        int c2 = c1 + colW + PAD;
        int c3 = c2 + colW + PAD;
        int top = y0 + 30;
        int half = (colW - GAP) / 2;

        // ---------- column 1: block ----------
        this.blockBox = addRenderableWidget(new EditBox(font, c1, top, colW, ROW, Component.literal("Blok")));
        blockBox.setMaxLength(200);
        blockBox.setValue(block);
        // The responder writes the trimmed text straight into the static field, so commands built
        // later always use what is typed now.
        blockBox.setResponder(v -> block = v.trim());
        // Two buttons share a row at half width each; with colW 166, half is (166 - 3) / 2 = 81.
        addRenderableWidget(button(c1, top + ROW + GAP, half, "Z ręki", GalteVikButton.Style.SECONDARY, this::fromHand));
        addRenderableWidget(button(c1 + half + GAP, top + ROW + GAP, half, "Powietrze", GalteVikButton.Style.SECONDARY,
                () -> setBlock("air")));

        // the palette sits below the two button rows - tiles, not buttons
        this.paletteY = top + (ROW + GAP) * 2 + 2;
        // Space is reserved for exactly two palette rows of 20 pixels; at colW 166 there are 166 /
        // 20 = 8 tiles per row, so the 12 entries fill two rows.
        int rowsOfPalette = 2;
        int y = paletteY + rowsOfPalette * 20 + PAD;

        this.fromBox = addRenderableWidget(new EditBox(font, c1, y, colW, ROW, Component.literal("Zamień co")));
        fromBox.setMaxLength(200);
        fromBox.setHint(Component.literal("Zamień co (np. dirt)"));
        fromBox.setValue(from);
        fromBox.setResponder(v -> from = v.trim());
        // With an empty source field the command gets only the pattern; otherwise it gets the
        // source first, then the pattern.
        addRenderableWidget(button(c1, y + ROW + GAP, colW, "Zamień na blok", GalteVikButton.Style.PRIMARY,
                () -> {
                    if (from.isEmpty()) run("/replace " + pattern());
                    else run("/replace " + from + " " + pattern());
                }));

        // ---------- column 2: selection ----------
        y = top;
        addRenderableWidget(button(c2, y, colW, "Wypełnij zaznaczenie", GalteVikButton.Style.PRIMARY,
                () -> run("/set " + pattern())));
        y += ROW + GAP;
        addRenderableWidget(button(c2, y, half, "Ściany", GalteVikButton.Style.SECONDARY,
                () -> run("/walls " + pattern())));
        addRenderableWidget(button(c2 + half + GAP, y, half, "Obrys", GalteVikButton.Style.SECONDARY,
                () -> run("/faces " + pattern())));
        y += ROW + GAP;
        addRenderableWidget(button(c2, y, half, "Wyczyść", GalteVikButton.Style.SECONDARY,
                () -> run("/set air")));
        addRenderableWidget(button(c2 + half + GAP, y, half, "Wygładź", GalteVikButton.Style.SECONDARY,
                () -> run("/smooth 3")));
        y += ROW + GAP;
        addRenderableWidget(button(c2, y, half, "Do nieba i dna", GalteVikButton.Style.SECONDARY,
                () -> run("/expand vert")));
        addRenderableWidget(button(c2 + half + GAP, y, half, "Odznacz", GalteVikButton.Style.SECONDARY,
                () -> run("/sel")));
        // The extra 12 pixels leave room for the clipboard and history heading drawn by the
        // renderer.
        y += ROW + GAP + 12;
        addRenderableWidget(button(c2, y, half, "Kopiuj", GalteVikButton.Style.SECONDARY, () -> run("/copy")));
        addRenderableWidget(button(c2 + half + GAP, y, half, "Wytnij", GalteVikButton.Style.SECONDARY, () -> run("/cut")));
        y += ROW + GAP;
        addRenderableWidget(button(c2, y, half, "Wklej", GalteVikButton.Style.PRIMARY, () -> run("/paste")));
        addRenderableWidget(button(c2 + half + GAP, y, half, "Obróć 90°", GalteVikButton.Style.SECONDARY,
                () -> run("/rotate 90")));
        y += ROW + GAP;
        addRenderableWidget(button(c2, y, half, "Odbij", GalteVikButton.Style.SECONDARY, () -> run("/flip")));
        addRenderableWidget(button(c2 + half + GAP, y, half, "Różdżka", GalteVikButton.Style.SECONDARY,
                () -> run("/wand")));
        y += ROW + GAP;
        addRenderableWidget(button(c2, y, half, "Cofnij", GalteVikButton.Style.SECONDARY, () -> run("/undo")));
        addRenderableWidget(button(c2 + half + GAP, y, half, "Ponów", GalteVikButton.Style.SECONDARY, () -> run("/redo")));

        // cofnij wszystko - potwierdzane drugim kliknięciem w ciągu 3 s
        y += ROW + GAP;
        // Armed means the undo-all button was pressed less than 3000 ms before this layout; the
        // label and style only reflect that as of the latest rebuild.
        boolean armed = Util.getMillis() - undoAllArmed < 3000;
        GalteVikButton undoAll = addRenderableWidget(button(c2, y, colW,
                edits == 0 ? "Cofnij wszystko (brak zmian)"
                        : armed ? "Na pewno? Cofnij " + edits + " zmian"
                        : "Cofnij wszystko (" + edits + ")",
                armed ? GalteVikButton.Style.PRIMARY : GalteVikButton.Style.SECONDARY, () -> {
                    // A second press inside the window undoes exactly the tracked number of edits
                    // and disarms; a first press only records the time. Each path then rebuilds to
                    // update the label.
                    if (Util.getMillis() - undoAllArmed < 3000) {
                        run("/undo " + edits);
                        undoAllArmed = 0;
                    } else {
                        undoAllArmed = Util.getMillis();
                    }
                    rebuildWidgets();
                }));
        // With nothing tracked the button stays disabled, so "/undo 0" is never sent.
        undoAll.active = edits > 0;

        // ---------- column 3: shapes ----------
        y = top;
        // Slider range 1 to 50 in steps of 1; the callback truncates the value to int and stores
        // it in the static radius used by the shape commands.
        addRenderableWidget(new GalteVikSlider(c3, y, colW, ROW, "Promień",
                1, 50, 1, "", radius, v -> radius = (int) v));
        y += ROW + GAP;
        addRenderableWidget(new GalteVikSlider(c3, y, colW, ROW, "Wysokość",
                1, 64, 1, "", heightValue, v -> heightValue = (int) v));
        // The extra 12 pixels separate the sliders from the shape buttons.
        y += ROW + GAP + 12;
        addRenderableWidget(button(c3, y, half, "Sfera", GalteVikButton.Style.PRIMARY,
                () -> run("/sphere " + pattern() + " " + radius)));
        addRenderableWidget(button(c3 + half + GAP, y, half, "Pusta sfera", GalteVikButton.Style.SECONDARY,
                () -> run("/hsphere " + pattern() + " " + radius)));
        y += ROW + GAP;
        addRenderableWidget(button(c3, y, half, "Cylinder", GalteVikButton.Style.PRIMARY,
                () -> run("/cyl " + pattern() + " " + radius + " " + heightValue)));
        addRenderableWidget(button(c3 + half + GAP, y, half, "Pusty cylinder", GalteVikButton.Style.SECONDARY,
                () -> run("/hcyl " + pattern() + " " + radius + " " + heightValue)));
        y += ROW + GAP;
        addRenderableWidget(button(c3, y, half, "Piramida", GalteVikButton.Style.PRIMARY,
                () -> run("/pyramid " + pattern() + " " + radius)));
        addRenderableWidget(button(c3 + half + GAP, y, half, "Pusta piramida", GalteVikButton.Style.SECONDARY,
                () -> run("/hpyramid " + pattern() + " " + radius)));
        y += ROW + GAP;
        // Reuses the radius slider as the fill radius; the height slider is only used by the two
        // cylinder commands.
        addRenderableWidget(button(c3, y, colW, "Zasyp dziurę (promień)", GalteVikButton.Style.SECONDARY,
                () -> run("/fill " + pattern() + " " + radius)));

        // Pinned to the bottom-right corner, 80 pixels wide; the renderer trims the footer text to
        // stay clear of it.
        addRenderableWidget(button(x1 - PAD - 80, y1 - PAD - ROW, 80, "Gotowe",
                GalteVikButton.Style.GHOST, this::onClose));
    }

    /**
     * Every button here has the shared row height; the click handler ignores the button it is
     * given and just runs the action.
     */
    private GalteVikButton button(int x, int y, int w, String label, GalteVikButton.Style style, Runnable run) {
        return new GalteVikButton(x, y, w, ROW, Component.literal(label), style, b -> run.run());
    }

    // --- actions -------------------------------------------------------------------

    /** The block field as a WorldEdit pattern: trimmed, spaces to underscores, lower case; stone when empty. */
    private static String pattern() {
        // For example " Oak Planks" becomes "oak_planks"; patterns such as "50%stone,50%dirt" pass
        // through unchanged apart from case.
        String p = block.trim().replace(' ', '_').toLowerCase(Locale.ROOT);
        return p.isEmpty() ? "stone" : p;
    }

    /**
     * Updates the static value first, then the edit box; the box's responder fires and stores the
     * trimmed value again.
     */
    private void setBlock(String id) {
        block = id;
        if (blockBox != null) blockBox.setValue(id);
    }

    /**
     * Without a player there is nothing to read, so it returns quietly with no feedback.
     */
    private void fromHand() {
        if (minecraft.player == null) return;
        ItemStack held = minecraft.player.getMainHandItem();
        if (held.getItem() instanceof BlockItem item) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(item.getBlock());
            // Vanilla blocks are stored by path alone, for example "minecraft:sand" becomes
            // "sand", while ids from other namespaces keep their full "namespace:path" form.
            setBlock(id.getNamespace().equals("minecraft") ? id.getPath() : id.toString());
        } else {
            feedback = "W ręce nie ma bloku";
            feedbackAt = Util.getMillis();
        }
    }

    /** Fires a //command, and trusts the selection display to show what it did. */
    private void run(String command) {
        // Nothing is counted, rebuilt or reported unless AdminActions.command returns true. The
        // feedback then shows the command with one more slash in front of it.
        if (AdminActions.command(command)) {
            feedback = "/" + command;
            feedbackAt = Util.getMillis();
            // Count real edits only - selection tools and view toggles mark nothing.
            String name = command.substring(1).split(" ", 2)[0];
            // The first word after the slash decides the count; for "/sphere stone 5" it is
            // "sphere".
            if (name.equals("undo")) {
                // A bare "/undo" takes one edit away but never goes below zero, while "/undo n"
                // from undo-all clears the count.
                edits = command.contains(" ") ? 0 : Math.max(0, edits - 1);
            } else if (name.equals("redo")) {
                // Redo is counted as an edit again, even though the count has no way to tell
                // whether there was anything left to redo.
                edits++;
            } else if (CHANGES.contains(name)) {
                edits++;
            }
            // the undo-all label and state follow the history, so the widgets are rebuilt
            rebuildWidgets();
        }
    }

    /** The //commands from the columns above that actually change the world. */
    private static final Set<String> CHANGES = Set.of(
            "set", "replace", "walls", "faces", "smooth", "cut", "paste",
            "sphere", "hsphere", "cyl", "hcyl", "pyramid", "hpyramid", "fill");

    /**
     * Tracked edit count. Static so that closing and reopening the window does
     * not forget the history and put the undo-all button back out of reach.
     */
    private static int edits;

    /**
     * Per instance, unlike edits, so a newly opened window always starts disarmed.
     */
    private long undoAllArmed;

    /** Runs a command the way the buttons do, for dev tooling. */
    public void devRun(String command) {
        // Goes through the same counting and rebuild as a button press, so tests see the same edit
        // count.
        run(command);
    }

    /** Tracked edit count, for dev tooling to assert against. */
    public static int devEdits() {
        return edits;
    }

    /** Forgets the tracked edits. */
    public static void resetEdits() {
        edits = 0;
    }

    // --- palette -------------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Repeats the init and renderer grid: tiles are 18 pixels wide on a 20-pixel step, so the
        // 2-pixel gaps between them hit no tile.
        int c1 = x0 + PAD;
        // At least one tile per row, so a very narrow column never divides by zero.
        int per = Math.max(1, colW / 20);
        for (int i = 0; i < PALETTE.size(); i++) {
            int x = c1 + (i % per) * 20;
            int y = paletteY + (i / per) * 20;
            // For example, with per 8, entry 9 sits in column 1 of row 1, at c1 + 20 and paletteY
            // + 20.
            if (event.x() >= x && event.x() < x + 18 && event.y() >= y && event.y() < y + 18) {
                setBlock(PALETTE.get(i));
                return true;
            }
        }
        // A click on no tile goes on to the normal widget handling.
        return super.mouseClicked(event, doubleClick);
    }

    // --- painting ------------------------------------------------------------------

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the shared window backdrop behind the dialog.
        GalteVikWindow.background(this, graphics, partialTick);
    }

    /**
     * Paints the frame and labels, then the widgets on top of them.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GalteVikWindow.dialog(graphics, x0, y0, x1, y1, "hammer",
                Theme.bold(title), x0 + 10, y0 + 9);

        // live selection line
        int[] size = WorldEditCui.size();
        // Three cases: no selection shows how to make one; a selection with known size shows its
        // width, height, depth and block count; otherwise only the selection type is named.
        String sel = !WorldEditCui.hasSelection() ? "brak zaznaczenia - ustaw różdżką albo //pos1 //pos2"
                : size != null ? "zaznaczenie " + size[0] + "×" + size[1] + "×" + size[2]
                        + " · " + WorldEditCui.volume() + " bloków"
                : "zaznaczenie: " + WorldEditCui.type();
        Component status = Theme.ui(sel);
        // Text drawn at 0.75 scale is right-aligned by subtracting three quarters of its full
        // width from the right edge, 10 pixels in.
        Theme.small(graphics, status,
                x1 - 10 - (int) (Theme.width(status) * 0.75F), y0 + 11,
                WorldEditCui.hasSelection() ? 0xFF4ADE80 : 0xFF74747C, 0.75F);

        int c1 = x0 + PAD;
        int c2 = c1 + colW + PAD;
        int c3 = c2 + colW + PAD;
        int top = y0 + 30;

        Theme.small(graphics, Theme.bold("BLOK"), c1, top - 9, 0xFF74747C, 0.75F);
        Theme.small(graphics, Theme.bold("ZAZNACZENIE"), c2, top - 9, 0xFF74747C, 0.75F);
        Theme.small(graphics, Theme.bold("KSZTAŁTY W TWOIM MIEJSCU"), c3, top - 9, 0xFF74747C, 0.75F);
        Theme.small(graphics, Theme.bold("SCHOWEK I HISTORIA"), c2, top + (ROW + GAP) * 4 + 3, 0xFF74747C, 0.75F);

        // palette tiles with real item icons
        int per = Math.max(1, colW / 20);
        // Uses the same grid as mouseClicked; a tile is marked as selected when its id equals the
        // pattern now in use.
        for (int i = 0; i < PALETTE.size(); i++) {
            int x = c1 + (i % per) * 20;
            int y = paletteY + (i / per) * 20;
            boolean selected = PALETTE.get(i).equals(pattern());
            boolean hover = mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18;
            Theme.panel(graphics, x, y, x + 18, y + 18,
                    selected ? Theme.tint(0x66E8303A) : hover ? 0x30FFFFFF : 0x14FFFFFF);
            // Air is shown as a barrier and water as a water bucket; any other id is looked up as
            // an item in the default namespace.
            ItemStack icon = PALETTE.get(i).equals("air") ? new ItemStack(Items.BARRIER)
                    : PALETTE.get(i).equals("water") ? new ItemStack(Items.WATER_BUCKET)
                    : BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(PALETTE.get(i))).getDefaultInstance();
            graphics.item(icon, x + 1, y + 1);
        }

        // feedback / help line
        boolean showFeedback = feedback != null && Util.getMillis() - feedbackAt < 4000;
        // The latest command or message replaces the usage hint for 4000 ms after it was set.
        Component hint = Theme.ui(showFeedback ? feedback
                : "Wzór bloku jak w WorldEdit, np. 50%stone,50%cobblestone · klawisz P");
        // Space available is the window width less padding and 90 pixels for the close button,
        // divided by 0.75 because the text is drawn scaled down.
        Theme.small(graphics, Theme.fit(hint.getString(), (int) ((x1 - x0 - PAD * 2 - 90) / 0.75F), 0.75F, false),
                x0 + PAD, y1 - PAD - 11, showFeedback ? Theme.BRAND_PALE : 0xFF74747C, 0.75F);

        // Called last so the buttons, fields and sliders are painted over the dialog.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Returning false keeps the game running in single player while this window is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
