/*
 * Builds a dialog from a JSON descriptor received from the server. init lays out text, headers,
 * separators, progress bars, item rows, buttons and text inputs from top to bottom, and the render
 * pass draws the precomputed non-widget blocks while buttons and inputs render as ordinary
 * widgets. Every vertical step comes from heightOf, which both sizes the window and advances the
 * layout cursor, so the two stay in sync only while they agree for each component type. A button
 * click reports the window id, the button id and the current values of all inputs through
 * ServerUi. A button marked close then closes the screen locally without a separate closed notice,
 * while any other dismissal reports the close.
 */
package dev.galtevik.client.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.galtevik.client.net.ServerUi;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Renders a server-sent GUI descriptor as a template-driven screen.
 *
 * <p>Text/component labels are passed through {@link Theme#ui(Component)}, and every
 * button click sends the window id, the button id, the typed input values and the
 * close flag back to the server.</p>
 */
public class ServerGuiScreen extends Screen {
    private static final int PAD = 12;
    private static final int BUTTON_H = 20;
    private static final int GAP = 4;

    /**
     * The raw descriptor is kept so that every init call, such as after a resize, rebuilds the
     * layout from scratch.
     */
    private final JsonObject json;
    private final String id;

    // Geometry + widgets computed in init. All text lines are pre-split once here
    // rather than per frame.
    private sealed interface Drawn permits TextBlock, Header, Separator, BarBlock, ItemBlock {}
    private record TextBlock(int y, List<FormattedCharSequence> lines) implements Drawn { }
    private record Header(int y, Component text) implements Drawn { }
    private record Separator(int y) implements Drawn { }
    private record BarBlock(int y, float value, int color, String text) implements Drawn { }
    private record ItemBlock(int y, @Nullable ItemStack item, List<FormattedCharSequence> lines) implements Drawn { }

    /**
     * Insertion order follows the descriptor, so submitted values keep the order of the inputs; a
     * repeated input id keeps only the last box in this map, though every box is still added as a
     * widget.
     */
    private final Map<String, EditBox> inputs = new LinkedHashMap<>();
    private final List<Drawn> drawn = new ArrayList<>();
    private int x0;
    private int y0;
    private int x1;
    private int y1;

    public ServerGuiScreen(JsonObject json) {
        super(Component.literal(str(json, "title")));
        this.json = json;
        this.id = str(json, "id");
    }

    /** The window id this screen renders. */
    public String id() {
        return id;
    }

    private static String str(JsonObject o, String key) {
        // Missing keys and JSON nulls both read as an empty string, which the layout treats as
        // absent text or an unknown type.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    @Override
    protected void init() {
        // Carry any typed input values across a rebuild.
        Map<String, String> typed = new LinkedHashMap<>();
        // Values are copied before the widgets are cleared and rebuilt, then reapplied by input id
        // so typed text survives a rebuild; the descriptor's value is used only for ids that have
        // no carried entry.
        inputs.forEach((k, v) -> typed.put(k, v.getValue()));
        inputs.clear();
        drawn.clear();

        // Width defaults to 240 but never exceeds the screen width minus 16; the header band is 36
        // pixels with a subtitle and 28 without.
        int w = Math.min(json.has("width") ? json.get("width").getAsInt() : 240, width - 16);
        int inner = w - PAD * 2;
        boolean hasSubtitle = !str(json, "subtitle").isEmpty();
        int header = hasSubtitle ? 36 : 28;

        List<JsonObject> components = new ArrayList<>();
        if (json.get("components") instanceof JsonArray arr) {
            for (JsonElement e : arr) if (e.isJsonObject()) components.add(e.getAsJsonObject());
        }

        int contentH = 0;
        for (JsonObject c : components) contentH += heightOf(c, inner);
        // Each component's height already includes its trailing spacing, so the last gap is
        // swapped for bottom padding; y0 is kept at least 6 pixels from the top even when the
        // dialog is taller than the screen.
        int h = header + contentH + PAD - GAP;

        x0 = (width - w) / 2;
        x1 = x0 + w;
        y0 = Math.max(6, (height - h) / 2);
        y1 = y0 + h;
        int y = y0 + header;
        int x = x0 + PAD;

        for (JsonObject c : components) {
            switch (str(c, "type")) {
                // Text is wrapped to the inner width once here, and the same wrap in heightOf
                // gives its height of 10 pixels per line.
                case "text" -> drawn.add(new TextBlock(y, font.split(Theme.ui(str(c, "text")), inner)));
                case "header" -> drawn.add(new Header(y + 2, Theme.bold(str(c, "text"))));
                case "separator" -> drawn.add(new Separator(y + 3));
                case "bar" -> drawn.add(new BarBlock(y, c.has("value") ? c.get("value").getAsFloat() : 0f,
                        ServerUi.color(c.has("color") ? str(c, "color") : null, Theme.BRAND),
                        str(c, "text")));
                case "item" -> drawn.add(new ItemBlock(
                        y,
                        ServerUi.item(str(c, "item")),
                        font.split(Theme.ui(str(c, "text")), inner - 26)
                ));
                case "button" -> addRenderableWidget(button(c, x, y, inner));
                case "row" -> {
                    List<JsonObject> items = new ArrayList<>();
                    if (c.get("items") instanceof JsonArray rowArr) {
                        for (JsonElement e : rowArr) if (e.isJsonObject()) items.add(e.getAsJsonObject());
                    }
                    // Buttons share the row evenly with 4-pixel gaps, and the last one absorbs the
                    // rounding. With inner 216 and three items, the width is (216 - 8) / 3 = 69 at
                    // offsets 0 and 73, and the last button starts at 146 with width 70. An empty
                    // row still takes one button height, and n is at least 1 so there is no
                    // division by zero.
                    int n = Math.max(1, items.size());
                    int bw = (inner - GAP * (n - 1)) / n;
                    for (int i = 0; i < items.size(); i++) {
                        int bx = x + i * (bw + GAP);
                        addRenderableWidget(button(items.get(i), bx, y, i == items.size() - 1 ? x + inner - bx : bw));
                    }
                }
                case "input" -> {
                    String inputId = str(c, "id");
                    EditBox box = new EditBox(font, x, y, inner, BUTTON_H, Component.literal(str(c, "placeholder")));
                    box.setMaxLength(c.has("max") ? c.get("max").getAsInt() : 64);
                    box.setValue(typed.getOrDefault(inputId, str(c, "value")));
                    box.setHint(Theme.ui(str(c, "placeholder"))
                            .withStyle(s -> s.withColor(Theme.TEXT_DIM)));
                    inputs.put(inputId, box);
                    addRenderableWidget(box);
                }
            }
            // Unknown types add no block and zero height, so they are skipped without shifting the
            // components after them.
            y += heightOf(c, inner);
        }
    }

    /**
     * Each height must match what init places and what the render pass draws at that y; item text
     * wraps 26 pixels narrower to leave room for the 20-pixel icon and its 6-pixel gap.
     */
    private int heightOf(JsonObject c, int inner) {
        return switch (str(c, "type")) {
            case "text" -> font.split(Theme.ui(str(c, "text")), inner).size() * 10 + 4;
            case "header" -> 14;
            case "separator" -> 10;
            case "bar" -> 20;
            case "item" -> Math.max(BUTTON_H, font.split(Theme.ui(str(c, "text")), inner - 26).size() * 10 + 2) + 4;
            case "button", "row", "input" -> BUTTON_H + GAP;
            default -> 0;
        };
    }

    private GalteVikButton button(JsonObject c, int x, int y, int w) {
        String buttonId = str(c, "id");
        boolean close = c.has("close") && c.get("close").getAsBoolean();
        GalteVikButton.Style style = switch (str(c, "style")) {
            case "primary" -> GalteVikButton.Style.PRIMARY;
            case "ghost" -> GalteVikButton.Style.GHOST;
            default -> GalteVikButton.Style.SECONDARY;
        };
        return new GalteVikButton(x, y, w, BUTTON_H, Theme.ui(str(c, "label")), style,
                b -> {
                    Map<String, String> values = new LinkedHashMap<>();
                    inputs.forEach((k, v) -> values.put(k, v.getValue()));
                    ServerUi.sendAction(id, buttonId, values, close);
                    // Closing here instead of through onClose means the server receives the action
                    // but no separate closed message.
                    if (close) closeSilently();
                });
    }

    /** Local-only close. Does NOT notify the server. */
    public void closeSilently() {
        // The screen is cleared only if this one is still showing, so a screen that has replaced
        // it stays open.
        if (minecraft.gui.screen() == this) minecraft.gui.setScreen(null);
    }

    @Override
    public void onClose() {
        // Report the dismissal to the server.
        ServerUi.sendClosed(id);
        super.onClose();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.background(this, g, a);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        GalteVikWindow.dialog(g, x0, y0, x1, y1, "server", Theme.bold(str(json, "title")), x0 + PAD, y0 + 10);
        String subtitle = str(json, "subtitle");
        if (!subtitle.isEmpty()) Theme.text(g, Theme.ui(subtitle), x0 + PAD, y0 + 21, Theme.TEXT_MUTED);

        // Signature marking the body below as coming from the server.
        Component from = Theme.ui(Component.translatable("galtevik.gui.from_server"));
        // The label is drawn at 0.75 scale, so its measured width is scaled too, to right-align it
        // against the padding.
        Theme.small(g, from, x1 - PAD - (int) (Theme.width(from) * 0.75f), y0 + 11, Theme.TEXT_DIM, 0.75f);

        int x = x0 + PAD;
        int inner = x1 - x0 - PAD * 2;
        for (Drawn d : drawn) {
            switch (d) {
                case TextBlock t -> {
                    for (int i = 0; i < t.lines().size(); i++) {
                        g.text(font, t.lines().get(i), x, t.y() + i * 10, Theme.TEXT, false);
                    }
                }
                case Header h -> Theme.small(g, h.text(), x, h.y(), Theme.TEXT_DIM, 0.8f);
                case Separator s -> Theme.hairline(g, x, x + inner, s.y(), 0x1AFFFFFF);
                case BarBlock b -> {
                    if (!b.text().isEmpty())
                        Theme.small(g, Theme.ui(b.text()), x, b.y(), Theme.TEXT_MUTED, 0.8f);
                    Theme.panel(g, x, b.y() + 9, x + inner, b.y() + 15, 0x30FFFFFF);
                    // The fill fraction is clamped to 0..1 and kept at least 6 pixels wide, so an
                    // empty bar still shows a stub; a value of 0.5 with inner 216 fills 108
                    // pixels.
                    int fw = Math.max(6, Math.round(inner * Math.max(0f, Math.min(1f, b.value()))));
                    Theme.panel(g, x, b.y() + 9, x + fw, b.y() + 15, b.color());
                }
                case ItemBlock it -> {
                    Theme.panel(g, x, it.y(), x + BUTTON_H, it.y() + BUTTON_H, 0x18FFFFFF);
                    if (it.item() != null) g.item(it.item(), x + 2, it.y() + 2);
                    // A two-line description centres itself; one line steps down to match the icon.
                    int ty = it.y() + (it.lines().size() == 1 ? 6 : 1);
                    for (int i = 0; i < it.lines().size(); i++) {
                        g.text(font, it.lines().get(i), x + BUTTON_H + 6, ty + i * 10, Theme.TEXT, false);
                    }
                }
            }
        }
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running underneath while the server dialog is open.
        return false;
    }
}
