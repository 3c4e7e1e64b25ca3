// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.font;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;

public class TextFieldHelper {
    /**
     * Clipboard text lives only in this static field and the constructor's clipboard arguments are
     * ignored, whereas Minecraft's helper uses the system clipboard.
     */
    private static String clipboard = "";
    private final Supplier<String> getter;
    private final Consumer<String> setter;
    private final Predicate<String> validator;
    private int cursor;

    public TextFieldHelper(Supplier<String> getter, Consumer<String> setter, Supplier<String> clipboardGetter, Consumer<String> clipboardSetter, Predicate<String> validator) {
        this.getter = getter;
        this.setter = setter;
        this.validator = validator;
    }

    public static Supplier<String> createClipboardGetter(Minecraft minecraft) { return () -> clipboard; }
    public static Consumer<String> createClipboardSetter(Minecraft minecraft) { return s -> clipboard = s; }

    public void setCursorToEnd() { cursor = getter.get().length(); }

    public void insertText(String text) {
        String s = getter.get();
        int c = Math.min(cursor, s.length());
        String v = s.substring(0, c) + text + s.substring(c);
        if (validator.test(v)) { setter.accept(v); cursor = c + text.length(); }
    }
}
