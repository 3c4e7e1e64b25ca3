/*
 * Shows one player's notes as a scrollable list of cards, with a text field and button to add a
 * note and an × on each card to remove it. The constructor calls GalteVikServer.requestNotes once,
 * and after that every frame and every click reads the current list from
 * GalteVikServer.notes(target). Rendering and mouseClicked both get card positions from layout(),
 * so the click targets line up with the drawn cards. init() recomputes the dialog origin and
 * rebuilds the widgets while keeping any typed text.
 */
package dev.galtevik.client.screen;

import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/** Notes about a player, visible to the whole server staff. */
public class NotesScreen extends Screen {

    /**
     * W and H are the dialog size in GUI pixels, PAD is the inner margin and NOTE_GAP is the
     * vertical space between cards.
     */
    private static final int W = 360, H = 250;
    private static final int PAD = 12, NOTE_GAP = 4;
    private static final SimpleDateFormat DATE = new SimpleDateFormat("d.MM.yyyy HH:mm");

    private final UUID target;
    private final String name;
    private final @Nullable Screen parent;

    private int x0, y0;
    /**
     * Pixels the list is shifted upward; mouseScrolled keeps it from going below 0.
     */
    private int scroll;

    private @Nullable EditBox input;

    public NotesScreen(UUID target, String name, @Nullable Screen parent) {
        super(Component.literal("Notatki - " + name));
        this.target = target;
        this.name = name;
        this.parent = parent;
        GalteVikServer.requestNotes(target);
    }

    @Override
    protected void init() {
        x0 = (width - W) / 2;
        // y0 is held at 4 or more so the title stays on screen in short windows.
        y0 = Math.max(4, (height - H) / 2);

        // init runs again on every resize and replaces the EditBox, so the old text is copied
        // across.
        String old = input != null ? input.getValue() : "";
        // by is the top of the 16-pixel bottom row, for example y0 + 250 - 12 - 16 = y0 + 222.
        int by = y0 + H - PAD - 16;
        // Width is 360 - 24 - 84 - 6 = 246, so the pill drawn around it (width + 10) ends 6 pixels
        // before the 74-wide button.
        input = new EditBox(font, x0 + PAD + 5, by + 4, W - PAD * 2 - 84 - 6, 10,
                Component.literal("Notatka"));
        // The border is left off because extractRenderState draws a pill behind the field.
        input.setBordered(false);
        input.setMaxLength(300);
        input.setTextColor(0xFFF4F4F8);
        input.setHint(Theme.ui("Nowa notatka, np. „podejrzany o xray, sprawdzić”").withColor(0xFF74747C));
        input.setValue(old);
        addRenderableWidget(input);
        setInitialFocus(input);

        addRenderableWidget(new GalteVikButton(x0 + W - PAD - 74, by, 74, 16,
                Component.literal("Dodaj"), GalteVikButton.Style.PRIMARY, b -> add()));
    }

    private void add() {
        // Blank input is ignored; otherwise the trimmed text is sent and the field is cleared.
        if (input == null || input.getValue().isBlank()) return;
        GalteVikServer.addNote(target, input.getValue().trim());
        input.setValue("");
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter and keypad Enter submit only while the input has focus.
        if (input != null && input.isFocused() && event.isConfirmation()) {
            add();
            return true;
        }
        return super.keyPressed(event);
    }

    // ---- layout ---------------------------------------------------------------------------

    /** screen-y and height of each note card, top to bottom - same function renders and hit-tests. */
    private List<int[]> layout(List<GalteVikServer.Note> notes) {
        List<int[]> out = new ArrayList<>();
        // The first card starts 36 pixels below the dialog top, minus the scroll offset.
        int y = y0 + 36 - scroll;
        for (GalteVikServer.Note n : notes) {
            // Text wraps at 360 - 24 - 24 = 312 pixels, and at least one line is counted so an
            // empty note still gets height.
            int textLines = Math.max(1, font.split(Component.literal(n.text()), W - PAD * 2 - 24).size());
            // An 18-pixel header plus 10 pixels per line; two lines give 38, so the next card
            // starts 42 pixels lower.
            int h = 18 + textLines * 10;
            out.add(new int[] {y, h});
            y += h + NOTE_GAP;
        }
        return out;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        List<GalteVikServer.Note> notes = GalteVikServer.notes(target);
        List<int[]> pos = layout(notes);

        for (int i = 0; i < notes.size(); i++) {
            int y = pos.get(i)[0];
            int bx = x0 + W - PAD - 14;
            // The × hit box is 12 by 12, starting 3 pixels below the card top.
            if (event.x() >= bx && event.x() < bx + 12
                    && event.y() >= y + 3 && event.y() < y + 15
                    && event.y() >= y0 + 32 && event.y() < y0 + H - PAD - 24) {
                GalteVikServer.removeNote(target, notes.get(i).id());
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A scrollY of 1 moves 20 pixels; the int cast truncates, so 0.5 moves 10.
        scroll = Math.max(0, scroll - (int) (scrollY * 20));
        return true;
    }

    // ---- render ---------------------------------------------------------------------------

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GalteVikWindow.background(this, graphics, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GalteVikWindow.dialog(graphics, x0, y0, x0 + W, y0 + H, "edit", Theme.bold(title),
                x0 + PAD, y0 + 10);
        Theme.small(graphics, Theme.ui("Widzi je cała administracja serwera"),
                x0 + PAD, y0 + 22, 0xFF74747C, 0.75F);

        List<GalteVikServer.Note> notes = GalteVikServer.notes(target);
        int top = y0 + 32, bottom = y0 + H - PAD - 24;
        // Cards are clipped to the list area between the header and the input row; clipping is
        // switched off before the pill is drawn.
        graphics.enableScissor(x0 + 1, top, x0 + W - 1, bottom);

        if (notes.isEmpty()) {
            // notesLoaded chooses between the empty-list text and the loading text.
            Theme.small(graphics, Theme.ui(GalteVikServer.notesLoaded(target)
                            ? "Brak notatek o tym graczu" : "Wczytuję…"),
                    x0 + PAD, top + 8, 0xFF74747C, 0.8F);
        }

        List<int[]> pos = layout(notes);
        for (int i = 0; i < notes.size(); i++) {
            GalteVikServer.Note n = notes.get(i);
            int y = pos.get(i)[0];
            int h = pos.get(i)[1];
            // Cards that are completely outside the visible area are skipped.
            if (y + h < top || y > bottom) continue;

            Theme.panel(graphics, x0 + PAD, y, x0 + W - PAD, y + h, 0x14FFFFFF);

            // The server part is left out when it is an empty string.
            String meta = n.author() + " · " + DATE.format(new Date(n.at()))
                    + (n.server().isEmpty() ? "" : " · " + n.server());
            Theme.small(graphics, Theme.ui(meta), x0 + PAD + 6, y + 5, 0xFF74747C, 0.7F);

            List<FormattedCharSequence> lines =
                    font.split(Component.literal(n.text()), W - PAD * 2 - 24);
            for (int l = 0; l < lines.size(); l++) {
                graphics.text(font, lines.get(l), x0 + PAD + 6, y + 15 + l * 10, 0xFFF4F4F8, false);
            }

            int bx = x0 + W - PAD - 14;
            // The hover box matches mouseClicked but has no list-area check, because the scissor
            // already hides anything outside it.
            boolean hover = mouseX >= bx && mouseX < bx + 12 && mouseY >= y + 3 && mouseY < y + 15;
            Theme.small(graphics, Theme.ui("×"), bx + 3, y + 4, hover ? 0xFFF87171 : 0xFF74747C, 1.0F);
        }
        graphics.disableScissor();

        // the input is a pill of its own
        if (input != null) {
            // These offsets undo the 5 and 4 pixel insets that init applied to the field.
            int bx = input.getX() - 5;
            int by = input.getY() - 4;
            Theme.pill(graphics, bx, by, bx + input.getWidth() + 10, by + 16, 0xA0000000);
            Theme.pillRing(graphics, bx, by, bx + input.getWidth() + 10, by + 16,
                    input.isFocused() ? Theme.withAlpha(Theme.BRAND, 0.55F) : 0x1FFFFFFF);
        }

        // Widgets are drawn last so the field text sits on top of its pill.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // With a null parent, setScreen(null) returns to the game.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
