/*
 * Replaces the vanilla command block editor's layout with a themed dialog, while the inherited
 * widgets and block state stay the source of truth. init hides the vanilla buttons, moves the
 * inherited command field and builds its own buttons, whose handlers change mode, conditional and
 * auto flags through the accessor casts. Each frame, rendering draws the mode cards, toggle
 * labels, last-output box and chain line from that inherited state, so only layout coordinates and
 * test feedback are held here. Mode cards are painted rather than widgets, so mouseClicked
 * hit-tests them with the same geometry render uses. While the templates overlay is open it gets
 * the first click and Escape.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.admin.AdminActions;
import dev.galtevik.client.mixin.AbstractCommandBlockEditScreenAccessor;
import dev.galtevik.client.mixin.CommandBlockEditScreenAccessor;
import dev.galtevik.client.mixin.CommandSuggestionsAccessor;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.CommandBlockEditScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CommandBlock;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * GalteVik command block editor: the vanilla behaviour (output tracking,
 * conditional/auto flags - driven through accessors) restyled with the dark
 * theme and extended with:
 * <ul>
 *   <li>testing the command as yourself</li>
 *   <li>templates + quick inserts (block position, my position, selectors)</li>
 *   <li>readable last-output box, chain-direction info from the actual block
 *       state, command length counter</li>
 * </ul>
 *
 * <p>"Gotowe" follows the active state of the inherited {@code doneButton}.
 */
public class CommandBlockScreen extends CommandBlockEditScreen {
    /**
     * Inner margin in pixels; card layout in render and card hit-testing in mouseClicked both
     * derive from it, so changing it moves both together.
     */
    private static final int PAD = 10;
    private static final int ROW = 16;
    /**
     * Index i here must match the label and colour at index i in extractRenderState and the index
     * devMode takes.
     */
    private static final CommandBlockEntity.Mode[] MODES = {
        CommandBlockEntity.Mode.REDSTONE, CommandBlockEntity.Mode.SEQUENCE, CommandBlockEntity.Mode.AUTO};

    /**
     * Widgets created by this screen, filled only through add, so extractRenderState can draw them
     * itself after the painted panels.
     */
    private final List<AbstractWidget> own = new ArrayList<>();
    private int x0;
    private int y0;
    private int x1;
    private int y1;
    private int modeY;
    private int toggleY;
    private int outputY;
    /**
     * Null until the first init, which is why tick checks it.
     */
    private @Nullable GalteVikButton done;
    /**
     * Conditional, auto and track-output toggles in that order; toggle() relabels them by index
     * every frame.
     */
    private final GalteVikButton[] toggles = new GalteVikButton[3];
    private boolean templatesOpen;
    private @Nullable String feedback;
    private long feedbackAt;

    public CommandBlockScreen(final CommandBlockEntity commandBlock) {
        super(commandBlock);
    }

    private CommandBlockEditScreenAccessor cb() {
        return (CommandBlockEditScreenAccessor) this;
    }

    @Override
    protected void init() {
        // init can run more than once for the same screen, so the list is reset before widgets are
        // created again; otherwise render would draw the old set too.
        this.own.clear();
        super.init();
        ((CommandSuggestionsAccessor) (((AbstractCommandBlockEditScreenAccessor) this).galtevik$suggestions()))
            .galtevik$setFillColor(0xF0101014);

        // Width is the screen width less 12, capped at 520 and centred: a 400-wide screen gives w
        // 388, x0 6, x1 394.
        int w = Math.min(this.width - 12, 520);
        this.x0 = (this.width - w) / 2;
        this.x1 = this.x0 + w;
        // Top clamps height - 264 into 4..12 and the bottom keeps 4 px from the edge: a 240-high
        // screen gives y0 4 and y1 min(236, 272) = 236.
        this.y0 = Math.max(4, Math.min(12, this.height - 264));
        this.y1 = Math.min(this.height - 4, this.y0 + 268);

        // Vanilla's own cluster is replaced by our layout (inherited fields we
        // keep and drive).
        for (final AbstractWidget hidden : new AbstractWidget[]{
            this.doneButton,
            this.cancelButton,
            this.outputButton,
            cb().galtevik$modeButton(),
            cb().galtevik$conditionalButton(),
            cb().galtevik$autoexecButton()
        }) {
            // Hidden vanilla widgets stay on the screen and keep their state, but are neither
            // drawn nor clickable.
            hidden.visible = false;
        }
        // The previous-output field is hidden too, yet its value is still read to fill the
        // last-output box.
        this.previousEdit.setVisible(false);

        this.commandEdit.setX(this.x0 + PAD);
        this.commandEdit.setY(50);
        this.commandEdit.setWidth(w - PAD * 2);

        // "Wstaw" row: quick inserts at the cursor.
        final int y = 88;
        // Each entry is label then token; insert() turns block and me into coordinates and inserts
        // any other token literally.
        String[][] inserts = {
            {"Ten blok", "block"}, {"Moja pozycja", "me"}, {"Względne ~", "~ ~ ~"},
            {"@p", "@p"}, {"@a", "@a"}, {"@s", "@s"}, {"@e", "@e"}
        };
        // Buttons start 40 px past the margin to leave room for the WSTAW label drawn in render,
        // each as wide as its label plus 12.
        int bx = this.x0 + PAD + 40;
        for (final String[] ins : inserts) {
            int bw = this.font.width(ins[0]) + 12;
            this.add(new GalteVikButton(bx, y, bw, 14, Component.literal(ins[0]),
                GalteVikButton.Style.SECONDARY, b -> this.insert(ins[1])));
            bx += bw + 3;
        }
        this.add(new GalteVikButton(this.x1 - PAD - 74, y, 74, 14, Component.literal("Szablony ▾"),
            GalteVikButton.Style.PRIMARY, b -> this.templatesOpen = !this.templatesOpen));

        // Mode cards (positions drawn in render).
        this.modeY = y + 22;
        // Toggles.
        this.toggleY = this.modeY + 40;
        // Three equal columns with two 3 px gaps; the same formula places the mode cards in render
        // and mouseClicked.
        int tw = (w - PAD * 2 - 6) / 3;
        // Labels start empty and are set every frame by toggle() from the current flag.
        this.toggles[0] = this.add(new GalteVikButton(this.x0 + PAD, this.toggleY, tw, 16, Component.empty(),
            GalteVikButton.Style.SECONDARY, b -> cb().galtevik$setConditional(!cb().galtevik$conditional())));
        this.toggles[1] = this.add(new GalteVikButton(this.x0 + PAD + tw + 3, this.toggleY, tw, 16, Component.empty(),
            GalteVikButton.Style.SECONDARY, b -> cb().galtevik$setAutoexec(!cb().galtevik$autoexec())));
        this.toggles[2] = this.add(new GalteVikButton(this.x0 + PAD + (tw + 3) * 2, this.toggleY, tw, 16, Component.empty(),
            GalteVikButton.Style.SECONDARY, b -> {
                // Track output is flipped on the block entity directly, then the previous-output
                // value is refreshed so the box follows the new setting.
                boolean track = !this.getCommandBlock().isTrackOutput();
                this.getCommandBlock().setTrackOutput(track);
                this.updatePreviousOutput(track);
            }));

        // Output box area is drawn in render; bottom row: test / done / cancel.
        this.outputY = this.toggleY + 24;
        int by = this.y1 - PAD - ROW;
        this.add(new GalteVikButton(this.x0 + PAD, by, 120, ROW, Component.literal("Testuj (jako ja)"),
            GalteVikButton.Style.SECONDARY, b -> this.test()));
        this.done = this.add(new GalteVikButton(this.x1 - PAD - 90, by, 90, ROW, Component.literal("Gotowe"),
            GalteVikButton.Style.PRIMARY, b -> this.onDone()));
        this.add(new GalteVikButton(this.x1 - PAD - 90 - 4 - 80, by, 80, ROW, Component.literal("Anuluj"),
            GalteVikButton.Style.GHOST, b -> this.onClose()));
        // Gotowe copies the inherited done button's enabled state here and on every tick, because
        // pressing it calls onDone.
        this.done.active = this.doneButton.active;
    }

    /** Dev verifier seam: set the command text without mouse synthesis. */
    public void devCommand(final String command) {
        this.commandEdit.setValue(command);
    }

    /** Dev verifier seam: open the templates panel. */
    public void devTemplates() {
        this.templatesOpen = true;
    }

    /** Dev verifier seam: pick a mode (0 impulse, 1 chain, 2 repeating). */
    public void devMode(final int index) {
        // Index must be 0..2; anything else throws ArrayIndexOutOfBoundsException.
        cb().galtevik$setMode(MODES[index]);
    }

    /** Dev verifier seam: presses Gotowe. */
    public void devDone() {
        this.templatesOpen = false;
        this.onDone();
    }

    /**
     * Registers the widget for input and records it for the custom draw pass, returning it so
     * callers keep a typed reference.
     */
    private <T extends AbstractWidget> T add(final T widget) {
        this.own.add(widget);
        return this.addRenderableWidget(widget);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.done != null) {
            this.done.active = this.doneButton.active;
        }
    }

    private void insert(final String what) {
        // Coordinates come from the edited block entity, so block inserts its own position, for
        // example 10 64 -5.
        BlockPos pos = cb().galtevik$block().getBlockPos();
        String s = switch (what) {
            case "block" -> pos.getX() + " " + pos.getY() + " " + pos.getZ();
            case "me" -> {
                // Without a player, the relative form is inserted instead of absolute coordinates.
                if (this.minecraft.player == null) {
                    yield "~ ~ ~";
                } else {
                    yield this.minecraft.player.getBlockX() + " "
                        + this.minecraft.player.getBlockY() + " "
                        + this.minecraft.player.getBlockZ();
                }
            }
            default -> what;
        };
        // Text goes in at the cursor with a separating space when needed, then focus returns to
        // the field so typing continues.
        CommandTemplates.insert(this.commandEdit, s);
        this.setFocused(this.commandEdit);
    }

    private void test() {
        // A leading slash is optional: '/say hi ' becomes 'say hi'. A blank command sends nothing
        // and leaves earlier feedback as it was.
        String command = this.commandEdit.getValue().trim();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        if (command.isEmpty()) {
            return;
        }
        // Sends through AdminActions as the local player, not through the block, and records a
        // success or failure message.
        this.feedback = AdminActions.command(command)
            ? "Wysłano jako Ty: /" + command
            : "Nie udało się wysłać komendy";
        this.feedbackAt = Util.getMillis();
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        // Any click while the overlay is open closes it. If the click hit a template row or the
        // overlay area, it is consumed and focus goes to the command field; otherwise it continues
        // to normal handling.
        if (this.templatesOpen) {
            this.templatesOpen = false;
            if (CommandTemplates.click(this.commandEdit, this.x1 - PAD, mx, my)) {
                this.setFocused(this.commandEdit);
                return true;
            }
        }
        // Real widgets get the click first, so the painted mode cards respond only when nothing
        // else did.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // Mode cards (drawn panels are not widgets).
        int tw = (this.x1 - this.x0 - PAD * 2 - 6) / 3;
        for (int i = 0; i < MODES.length; i++) {
            int tx = this.x0 + PAD + i * (tw + 3);
            // Same rectangle render uses: column tx, width tw, 34 px high from modeY.
            if (mx >= tx && mx < tx + tw && my >= this.modeY && my < this.modeY + 34) {
                cb().galtevik$setMode(MODES[i]);
                // Chain blocks are switched to always active.
                if (MODES[i] == CommandBlockEntity.Mode.SEQUENCE && !cb().galtevik$autoexec()) {
                    cb().galtevik$setAutoexec(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // Escape closes only the overlay and keeps the screen open; other keys reach the base
        // handler.
        if (this.templatesOpen && event.isEscape()) {
            this.templatesOpen = false;
            return true;
        }
        return super.keyPressed(event);
    }

    public void extractBackground(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float a) {
        GalteVikWindow.background(this, g, a);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float a) {
        BlockPos pos = cb().galtevik$block().getBlockPos();
        GalteVikWindow.dialog(g, this.x0, this.y0, this.x1, this.y1, "bolt",
            Theme.bold("Command blok"), this.x0 + PAD, this.y0 + 9);
        Component where = Theme.ui(pos.getX() + " " + pos.getY() + " " + pos.getZ());
        // Text drawn at scale 0.75 is right-aligned by subtracting 0.75 times its full width from
        // the right margin.
        Theme.small(g, where, this.x1 - PAD - (int) (Theme.width(where) * 0.75f), this.y0 + 11,
            0xFF74747C, 0.75f);

        // "Komenda" with char counter.
        Theme.small(g, Theme.bold("KOMENDA"), this.x0 + PAD, 40, 0xFF74747C, 0.75f);
        Component count = Theme.ui(this.commandEdit.getValue().length() + " znaków");
        Theme.small(g, count, this.x1 - PAD - (int) (Theme.width(count) * 0.7f), 41,
            0xFF74747C, 0.7f);
        // "Wstaw" label.
        Theme.small(g, Theme.bold("WSTAW"), this.x0 + PAD, 92, 0xFF74747C, 0.7f);

        // Mode cards.
        CommandBlockEntity.Mode mode = cb().galtevik$mode();
        int tw = (this.x1 - this.x0 - PAD * 2 - 6) / 3;
        String[][] info = {
            {"Impuls", "raz, po sygnale redstone"},
            {"Łańcuch", "po poprzednim bloku"},
            {"Powtarzający", "co tick (20× na sekundę)"}
        };
        int[] colors = {0xFFE07B39, 0xFF4CAF7A, 0xFF8B6FD6};
        for (int i = 0; i < MODES.length; i++) {
            int tx = this.x0 + PAD + i * (tw + 3);
            boolean selected = mode == MODES[i];
            boolean hover = mouseX >= tx && mouseX < tx + tw && mouseY >= this.modeY && mouseY < this.modeY + 34;
            int c = colors[i];
            Theme.panel(g, tx, this.modeY, tx + tw, this.modeY + 34,
                selected ? (0x55000000 | (c & 0xFFFFFF)) : (hover ? 0x22FFFFFF : 0x12FFFFFF));
            if (selected) {
                Theme.ring(g, tx, this.modeY, tx + tw, this.modeY + 34, c);
            }
            g.fill(tx + 6, this.modeY + 8, tx + 14, this.modeY + 16, c);
            Theme.text(g, Theme.bold(info[i][0]), tx + 19, this.modeY + 8,
                selected ? 0xFFF4F4F8 : 0xFFA3A3AB);
            // The description is fitted to the card width divided by the 0.7 draw scale, so it is
            // measured in unscaled pixels.
            Theme.small(g, Theme.fit(info[i][1], (int) ((tw - 12) / 0.7f), 0.7f, false), tx + 6,
                this.modeY + 22, 0xFF74747C, 0.7f);
        }

        // Toggle labels (buttons carry the text; keep it in sync).
        this.toggle(g, 0, cb().galtevik$conditional(), "Warunkowy", "Bez warunku");
        this.toggle(g, 1, cb().galtevik$autoexec(), "Zawsze aktywny", "Wymaga redstone");
        this.toggle(g, 2, this.getCommandBlock().isTrackOutput(), "Zapisuje wynik", "Bez wyniku");

        // Last output: readable box.
        Theme.small(g, Theme.bold("OSTATNI WYNIK"), this.x0 + PAD, this.outputY, 0xFF74747C, 0.7f);
        Theme.panel(g, this.x0 + PAD, this.outputY + 9, this.x1 - PAD, this.outputY + 33, 0x30000000);
        String out = this.previousEdit.getValue();
        // Blank or null output shows '-'. Wrapping uses the box width less 10 px, and only the
        // first two lines fit the 24 px box.
        List<FormattedCharSequence> lines = this.font.split(
            Component.literal(out == null || out.isBlank() ? "-" : out), this.x1 - this.x0 - PAD * 2 - 10);
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.text(this.font, lines.get(i), this.x0 + PAD + 5, this.outputY + 12 + i * 10, 0xFFA3A3AB, false);
        }

        // Chain info + feedback line above the bottom row.
        Theme.small(g, Theme.ui(this.chainInfo(pos)), this.x0 + PAD, this.outputY + 38, 0xFF74747C, 0.75f);
        // No timer is needed: feedback is simply skipped once it is 5000 ms old.
        boolean showFeedback = this.feedback != null && Util.getMillis() - this.feedbackAt < 5000;
        if (showFeedback) {
            // Starts 126 px past the margin, beyond the 120-wide test button, with a width that
            // leaves 320 px for the other bottom buttons, divided by the 0.7 scale.
            Component f = Theme.fit(this.feedback, (int) ((this.x1 - this.x0 - PAD * 2 - 320) / 0.7f), 0.7f, false);
            Theme.small(g, f, this.x0 + PAD + 126, this.y1 - PAD - 11, Theme.BRAND_PALE, 0.7f);
        }

        // Widgets (insert and template buttons, toggles, bottom buttons).
        for (AbstractWidget w : this.own) {
            w.extractRenderState(g, mouseX, mouseY, a);
        }
        this.commandEdit.extractRenderState(g, mouseX, mouseY, a);

        // The overlay and the suggestion list are mutually exclusive; otherwise suggestions go on
        // a new stratum above the widgets.
        if (this.templatesOpen) {
            // Close on any outside-click intent is handled in mouseClicked.
            CommandTemplates.draw(g, this.x1 - PAD, mouseX, mouseY);
        } else {
            // Suggestions go on a new layer above the widgets.
            g.nextStratum();
            ((AbstractCommandBlockEditScreenAccessor) this).galtevik$suggestions()
                .extractRenderState(g, mouseX, mouseY);
        }
    }

    /**
     * Called from render, so flag changes made anywhere show on the next frame; skips a toggle
     * whose button does not exist yet.
     */
    private void toggle(final GuiGraphicsExtractor g, final int index, final boolean on, final String onText, final String offText) {
        GalteVikButton b = this.toggles[index];
        if (b == null) {
            return;
        }
        b.setMessage(Component.literal((on ? "● " : "○ ") + (on ? onText : offText)));
        b.setStyle(on ? GalteVikButton.Style.PRIMARY : GalteVikButton.Style.SECONDARY);
    }

    /** Where the chain continues, from the actual block state (facing + what's next). */
    private String chainInfo(final BlockPos pos) {
        if (this.minecraft.level == null) {
            return "";
        }
        BlockState state = this.minecraft.level.getBlockState(pos);
        if (!state.hasProperty(CommandBlock.FACING)) {
            return "";
        }
        Direction facing = state.getValue(CommandBlock.FACING);
        // Reads the block the command block faces, which is where a chain would continue.
        BlockState next = this.minecraft.level.getBlockState(pos.relative(facing));
        String dir = switch (facing) {
            case UP -> "w górę";
            case DOWN -> "w dół";
            case NORTH -> "na północ";
            case SOUTH -> "na południe";
            case EAST -> "na wschód";
            case WEST -> "na zachód";
        };
        // Only a chain block continues the chain; an impulse or repeating block there ends it, and
        // anything else is the end.
        String after = next.is(Blocks.CHAIN_COMMAND_BLOCK)
            ? "dalej: łańcuchowy ✔"
            : next.is(Blocks.COMMAND_BLOCK) || next.is(Blocks.REPEATING_COMMAND_BLOCK)
                ? "dalej: command blok (nie łańcuchowy - łańcuch się tu kończy)"
                : "koniec łańcucha";
        return "Strzałka bloku: " + dir + " · " + after;
    }
}
