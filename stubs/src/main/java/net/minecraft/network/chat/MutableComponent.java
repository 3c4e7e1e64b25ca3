// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public class MutableComponent implements Component {
    private final Object contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Object contents) { this.contents = contents; }

    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }
    public MutableComponent setStyle(Style s) { style = s; return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }
    public MutableComponent withStyle(Style s) { return setStyle(s.applyTo(style)); }
    public MutableComponent withStyle(ChatFormatting... formats) { Style s = style; for (ChatFormatting f : formats) s = s.applyFormat(f); return setStyle(s); }
    public MutableComponent withColor(int rgb) { return setStyle(style.withColor(rgb)); }

    @Override public Object getContents() { return contents; }
    @Override public Style getStyle() { return style; }
    private String text() { return contents instanceof TranslatableContents t ? t.resolve() : (String) contents; }
    @Override public String getString() { StringBuilder b = new StringBuilder(text()); for (Component c : siblings) b.append(c.getString()); return b.toString(); }
    @Override public MutableComponent copy() { MutableComponent m = new MutableComponent(contents).setStyle(style); m.siblings.addAll(siblings); return m; }
    @Override public List<Component> toFlatList() { List<Component> out = new ArrayList<>(); flatten(Style.EMPTY, out); return out; }
    private void flatten(Style parent, List<Component> out) {
        Style s = style.applyTo(parent);
        String t = text();
        if (!t.isEmpty()) out.add(Component.literal(t).setStyle(s));
        for (Component c : siblings) {
            if (c instanceof MutableComponent m) m.flatten(s, out);
            else out.add(c);
        }
    }
    /**
     * Code points go out in logical order, unlike Minecraft, which reorders bidirectional text
     * through the current language.
     */
    @Override public FormattedCharSequence getVisualOrderText() {
        List<Component> flat = toFlatList();
        return sink -> {
            int i = 0;
            for (Component c : flat) {
                String t = c.getString();
                for (int k = 0; k < t.length(); ) {
                    int cp = t.codePointAt(k);
                    if (!sink.accept(i++, c.getStyle(), cp)) return false;
                    k += Character.charCount(cp);
                }
            }
            return true;
        };
    }
    @Override public String toString() { return getString(); }
}
