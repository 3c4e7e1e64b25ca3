// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private @Nullable Component hint;
    private Predicate<String> filter = s -> true;
    private @Nullable Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }
    public int getCursorPosition() { return cursor; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; if (value.length() > maxLength) apply(value.substring(0, maxLength), maxLength); }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    /**
     * The select argument is ignored and this stub keeps no selection, whereas Minecraft's edit
     * box extends the selection when it is true.
     */
    public void moveCursorToEnd(boolean select) { cursor = value.length(); }

    public void setValue(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (filter.test(v)) apply(v, v.length());
    }

    public void insertText(String text) {
        String add = text.substring(0, Math.max(0, Math.min(text.length(), maxLength - value.length())));
        String v = value.substring(0, cursor) + add + value.substring(cursor);
        if (filter.test(v)) apply(v, cursor + add.length());
    }

    private void apply(String v, int newCursor) {
        boolean changed = !v.equals(value);
        value = v;
        cursor = Math.clamp(newCursor, 0, v.length());
        if (changed && responder != null) responder.accept(v);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused()) return false;
        switch (event.key()) {
            case 80 -> cursor = Math.max(0, cursor - 1);
            case 79 -> cursor = Math.min(value.length(), cursor + 1);
            case 74 -> cursor = 0;
            case 77 -> cursor = value.length();
            case 42 -> { if (editable && cursor > 0) { String v = value.substring(0, cursor - 1) + value.substring(cursor); if (filter.test(v)) apply(v, cursor - 1); } }
            case 76 -> { if (editable && cursor < value.length()) { String v = value.substring(0, cursor) + value.substring(cursor + 1); if (filter.test(v)) apply(v, cursor); } }
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(int codepoint) {
        // Accepts the section sign, which Minecraft's edit box refuses as a disallowed chat
        // character.
        if (!visible || !isFocused() || !editable || codepoint < 32 || codepoint == 127) return false;
        insertText(Character.toString(codepoint));
        return true;
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        int tx = bordered ? x + 4 : x;
        // Assumes a fixed six pixels per character, whereas Minecraft measures the text with the
        // font to place the cursor.
        cursor = Math.clamp((long) Math.round((event.x() - tx) / 6.0), 0, value.length());
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        int tx = bordered ? x + 4 : x, ty = bordered ? y + (height - 8) / 2 : y;
        if (bordered) { g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0); g.fill(x, y, x + width, y + height, 0xFF000000); }
        if (value.isEmpty() && hint != null) g.text(font, hint, tx, ty, 0xFF707070, false);
        else g.text(font, value, tx, ty, editable ? textColor : 0xFF707070, false);
        if (isFocused()) g.fill(tx + font.width(value.substring(0, cursor)), ty - 1, tx + font.width(value.substring(0, cursor)) + 1, ty + 9, 0xFFD0D0D0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
