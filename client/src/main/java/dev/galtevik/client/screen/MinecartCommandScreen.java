/*
 * Replaces the look of the minecart command-block edit dialog with a custom window, while keeping
 * the inherited edit box, suggestions, previous-output field and Done logic. init hides the
 * inherited buttons and output box, moves the edit box, and builds its own buttons, recording each
 * one so the render pass can draw them itself. extractRenderState draws the panel, labels, last
 * output and recent test feedback, then the recorded widgets and the edit box, and last either the
 * template menu or the command suggestions. The templatesOpen flag is shared by the template
 * button, the mouse and key handlers and rendering: any click closes the menu, and Escape closes
 * only the menu.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.admin.AdminActions;
import dev.galtevik.client.mixin.AbstractCommandBlockEditScreenAccessor;
import dev.galtevik.client.mixin.CommandSuggestionsAccessor;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.MinecartCommandBlockEditScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.entity.vehicle.minecart.MinecartCommandBlock;

import org.jspecify.annotations.Nullable;

/**
 * Dialog for a Minecart with Command Block: command editing, quick inserts,
 * templates and the track-output toggle.
 */
public class MinecartCommandScreen extends MinecartCommandBlockEditScreen {
    /**
     * PAD is the inner margin of the dialog; ROW is the height of the track toggle and the bottom
     * action buttons.
     */
    private static final int PAD = 10;
    private static final int ROW = 16;

    private final MinecartCommandBlock minecart;
    /**
     * Widgets created by this screen, drawn one by one in extractRenderState; init clears it first
     * so that running init again, such as on resize, leaves no stale or duplicate entries.
     */
    private final List<AbstractWidget> own = new ArrayList<>();

    /**
     * Dialog bounds in screen coordinates, recomputed by each init.
     */
    private int x0;
    private int y0;
    private int x1;
    private int y1;

    /** Y of the info banner and the output box. */
    private int infoY;
    private int outputY;

    private @Nullable GalteVikButton done;
    private @Nullable GalteVikButton track;
    private boolean templatesOpen;
    /**
     * Message from the last test() call; feedbackAt stamps it so it is shown for 5000 ms.
     */
    private @Nullable String feedback;
    private long feedbackAt;

    public MinecartCommandScreen(final MinecartCommandBlock minecart) {
        super(minecart);
        this.minecart = minecart;
    }

    @Override
    protected void init() {
        this.own.clear();
        super.init();

        ((CommandSuggestionsAccessor) ((AbstractCommandBlockEditScreenAccessor) this).galtevik$suggestions())
            .galtevik$setFillColor(0xF0101014);

        // Dialog width is capped at 520 with 6 px of margin on each side; a 400 px wide screen
        // gives w = 388 and x0 = 6.
        int w = Math.min(this.width - 12, 520);
        this.x0 = (this.width - w) / 2;
        this.x1 = this.x0 + w;
        // y0 is clamped between 4 and 12. For height 230: 230 - 224 = 6, so y0 = 6 and y1 =
        // min(226, 228) = 226.
        this.y0 = Math.max(4, Math.min(12, this.height - 224));
        this.y1 = Math.min(this.height - 4, this.y0 + 222);

        // Hide the vanilla Done/Cancel/TrackOutput buttons — we render our own below.
        for (net.minecraft.client.gui.components.AbstractWidget hidden
                : new net.minecraft.client.gui.components.AbstractWidget[]{this.doneButton, this.cancelButton, this.outputButton})
            hidden.visible = false;
        // Hidden but still read in extractRenderState for the last-output panel.
        this.previousEdit.setVisible(false);

        // Command edit box
        this.commandEdit.setX(this.x0 + PAD);
        // Fixed Y, not relative to y0, matching the fixed label positions at 40 and 41.
        this.commandEdit.setY(50);
        this.commandEdit.setWidth(w - PAD * 2);

        int y = 88;

        String[][] inserts = {
            {"Wagonik", "cart"}, {"Moja pozycja", "me"}, {"Względne ~", "~ ~ ~"},
            {"@p", "@p"}, {"@a", "@a"}, {"@s", "@s"}, {"@e", "@e"}
        };
        // Starts 40 px in to leave room for the WSTAW label; each button is its text width plus
        // 12, with a 3 px gap.
        int bx = this.x0 + PAD + 40;
        for (String[] ins : inserts) {
            int bw = this.font.width(ins[0]) + 12;
            this.add(new GalteVikButton(bx, y, bw, 14, Component.literal(ins[0]),
                GalteVikButton.Style.SECONDARY, b -> this.insert(ins[1])));
            bx += bw + 3;
        }
        this.add(new GalteVikButton(this.x1 - PAD - 74, y, 74, 14,
            Component.literal("Szablony ▾"), GalteVikButton.Style.PRIMARY,
            b -> { this.templatesOpen = !this.templatesOpen; }));

        this.infoY = y + 22;

        // Track-output toggle
        int ty = this.infoY + 30;
        // Created with an empty label; extractRenderState sets the text and style every frame from
        // the track-output state.
        this.track = this.add(new GalteVikButton(this.x0 + PAD, ty, 160, ROW,
            Component.empty(), GalteVikButton.Style.SECONDARY, b -> {
                // Flips trackOutput on the command block and passes the new value to
                // updatePreviousOutput.
                boolean on = !this.getCommandBlock().isTrackOutput();
                this.getCommandBlock().setTrackOutput(on);
                this.updatePreviousOutput(on);
            }));

        // Output box sits above the actions
        this.outputY = ty + 24;
        // Action row is aligned to the dialog bottom: y1 minus the margin minus the row height.
        int by = this.y1 - PAD - ROW;

        this.add(new GalteVikButton(this.x0 + PAD, by, 120, ROW,
            Component.literal("Testuj (jako ja)"), GalteVikButton.Style.SECONDARY, b -> this.test()));
        this.done = this.add(new GalteVikButton(this.x1 - PAD - 90, by, 90, ROW,
            Component.literal("Gotowe"), GalteVikButton.Style.PRIMARY, b -> this.onDone()));
        this.add(new GalteVikButton(this.x1 - PAD - 90 - 4 - 80, by, 80, ROW,
            Component.literal("Anuluj"), GalteVikButton.Style.GHOST, b -> this.onClose()));

        // Mirrors the hidden inherited Done button's enabled state; tick keeps the two in sync
        // afterwards.
        this.done.active = this.doneButton.active;
    }

    /**
     * Replace the command text outright. Drives the real edit box.
     */
    public void devCommand(String command) {
        // Going through the inherited edit box means the character count, suggestions and Done all
        // see the new text.
        this.commandEdit.setValue(command);
    }

    /** Close through the regular Gotowe path. */
    public void devDone() {
        // Closes the menu first so it is not drawn during the Done path.
        this.templatesOpen = false;
        this.onDone();
    }

    /**
     * Registers the widget with the screen and records it in own, returning it so callers can keep
     * a reference.
     */
    private <T extends AbstractWidget> T add(T widget) {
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

    /** @param what "cart" | "me" | a literal/selector to insert verbatim. */
    private void insert(String what) {
        // Block coordinates of the cart; at (10, 64, -3), "cart" inserts "10 64 -3".
        BlockPos pos = this.minecart.blockPosition();
        String text = switch (what) {
            case "cart" -> pos.getX() + " " + pos.getY() + " " + pos.getZ();
            // With no player, falls back to relative "~ ~ ~".
            case "me" -> this.minecraft.player == null ? "~ ~ ~"
                : this.minecraft.player.getBlockX() + " "
                    + this.minecraft.player.getBlockY() + " "
                    + this.minecraft.player.getBlockZ();
            default -> what;
        };
        CommandTemplates.insert(this.commandEdit, text);
        // Focus goes back to the edit box so typing continues after a quick insert.
        this.setFocused(this.commandEdit);
    }

    private void test() {
        // Trims, then removes one leading slash: "  /say hi " becomes "say hi". An empty result,
        // or just "/", returns without touching the feedback.
        String command = this.commandEdit.getValue().trim();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        if (command.isEmpty()) {
            return;
        }
        // The result of AdminActions.command picks the message; feedbackAt starts its 5 second
        // display.
        this.feedback = AdminActions.command(command)
            ? "Wysłano jako Ty: /" + command
            : "Nie udało się wysłać komendy";
        this.feedbackAt = Util.getMillis();
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // Any click while the menu is open closes it. The click is consumed only when
        // CommandTemplates.click reports a hit; otherwise it also reaches the normal handlers.
        if (this.templatesOpen) {
            this.templatesOpen = false;
            if (CommandTemplates.click(this.commandEdit, this.x1 - PAD, event.x(), event.y())) {
                this.setFocused(this.commandEdit);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // Escape closes only the open menu and keeps the screen; all other keys go through the
        // normal handling.
        if (this.templatesOpen && event.isEscape()) {
            this.templatesOpen = false;
            return true;
        }
        return super.keyPressed(event);
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The window background comes from GalteVikWindow.
        GalteVikWindow.background(this, g, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        BlockPos pos = this.minecart.blockPosition();
        GalteVikWindow.dialog(g, this.x0, this.y0, this.x1, this.y1, "bolt",
            Theme.bold("Wagonik z command blokiem"), this.x0 + PAD, this.y0 + 9);
        Component where = Theme.ui(pos.getX() + " " + pos.getY() + " " + pos.getZ());
        // Right-aligns scaled text: the width times 0.75 is subtracted from x1 - PAD.
        Theme.small(g, where, this.x1 - PAD - (int) (Theme.width(where) * 0.75f),
            this.y0 + 11, 0xFF74747C, 0.75f);
        Theme.small(g, Theme.bold("KOMENDA"), this.x0 + PAD, 40, 0xFF74747C, 0.75f);
        Component count = Theme.ui(this.commandEdit.getValue().length() + " znaków");
        Theme.small(g, count, this.x1 - PAD - (int) (Theme.width(count) * 0.7f),
            41, 0xFF74747C, 0.7f);
        Theme.small(g, Theme.bold("WSTAW"), this.x0 + PAD, 92, 0xFF74747C, 0.7f);

        Theme.panel(g, this.x0 + PAD, this.infoY, this.x1 - PAD, this.infoY + 24, 0x12FFFFFF);
        g.fill(this.x0 + PAD + 6, this.infoY + 8, this.x0 + PAD + 14, this.infoY + 16, 0xFFE07B39);
        // The fit width is divided by 0.75 because the text is drawn at 0.75 scale; 26 px are
        // reserved for the orange marker and gaps.
        Theme.small(g, Theme.fit(
            "Wykonuje komendę, gdy przejeżdża po zasilonych torach aktywujących (co 4 "
                + "ticki). ~ ~ ~ to pozycja wagonika.",
            (int) ((this.x1 - this.x0 - PAD * 2 - 26) / 0.75f), 0.75f, false),
            this.x0 + PAD + 20, this.infoY + 9, 0xFFA3A3AB, 0.75f);

        if (this.track != null) {
            // Refreshed every frame so a toggle shows at once.
            boolean on = this.getCommandBlock().isTrackOutput();
            this.track.setMessage(Component.literal(on ? "● Zapisuje wynik" : "○ Bez wyniku"));
            this.track.setStyle(on ? GalteVikButton.Style.PRIMARY : GalteVikButton.Style.SECONDARY);
        }
        Theme.small(g, Theme.bold("OSTATNI WYNIK"), this.x0 + PAD, this.outputY,
            0xFF74747C, 0.7f);
        Theme.panel(g, this.x0 + PAD, this.outputY + 9, this.x1 - PAD, this.outputY + 33, 0x30000000);
        String out = this.previousEdit.getValue();
        // A null or blank output shows "-"; text wraps to the box width minus 10, and at most two
        // lines are drawn.
        List<FormattedCharSequence> lines = this.font.split(Component.literal(out == null || out.isBlank() ? "-" : out),
            this.x1 - this.x0 - PAD * 2 - 10);
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.text(this.font, lines.get(i), this.x0 + PAD + 5, this.outputY + 12 + i * 10, 0xFFA3A3AB, false);
        }
        // Feedback sits 126 px in, just right of the 120 px test button; 320 px of width are
        // reserved for the buttons around it.
        if (this.feedback != null && Util.getMillis() - this.feedbackAt < 5000) {
            Component f = Theme.fit(this.feedback, (int) ((this.x1 - this.x0 - PAD * 2 - 320) / 0.7f), 0.7f, false);
            Theme.small(g, f, this.x0 + PAD + 126, this.y1 - PAD - 11, Theme.BRAND_PALE, 0.7f);
        }
        // The recorded widgets are drawn here explicitly, before the edit box.
        for (AbstractWidget w : this.own)
            w.extractRenderState(g, mouseX, mouseY, partialTick);
        this.commandEdit.extractRenderState(g, mouseX, mouseY, partialTick);
        // While the template menu is open it is drawn in place of the suggestions; otherwise the
        // suggestions are drawn after nextStratum.
        if (this.templatesOpen) {
            CommandTemplates.draw(g, this.x1 - PAD, mouseX, mouseY);
        } else {
            g.nextStratum();
            ((AbstractCommandBlockEditScreenAccessor) this)
                .galtevik$suggestions().extractRenderState(g, mouseX, mouseY);
        }
    }
}
