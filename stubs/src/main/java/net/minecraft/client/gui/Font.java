// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Headless font: every glyph is 6 px wide, lines are 9 px high. */
public class Font {
    public final int lineHeight = 9;

    /**
     * Section-sign formatting codes count as glyphs here, while Minecraft's Font gives them no
     * width.
     */
    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * 6; }
    public int width(Component text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(plain(text)); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int n = Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / 6));
        return text.substring(0, text.offsetByCodePoints(0, n));
    }

    /** Word-wraps at spaces (hard-breaking long words and at '\n'); styles are kept per glyph. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<Style> styles = new ArrayList<>();
        List<Integer> cps = new ArrayList<>();
        text.getVisualOrderText().accept((i, style, cp) -> { styles.add(style); cps.add(cp); return true; });
        int max = Math.max(1, maxWidth / 6);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (start < cps.size()) {
            int end = start, space = -1;
            while (end < cps.size() && cps.get(end) != '\n' && end - start < max) { if (cps.get(end) == ' ') space = end; end++; }
            int next = end;
            if (end < cps.size() && cps.get(end) == '\n') next = end + 1;
            else if (end < cps.size() && cps.get(end) != ' ' && space > start) { end = space; next = space + 1; }
            else if (end < cps.size() && cps.get(end) == ' ') next = end + 1;
            lines.add(sequence(styles.subList(start, end), cps.subList(start, end)));
            start = next;
        }
        return lines;
    }

    private static FormattedCharSequence sequence(List<Style> styles, List<Integer> cps) {
        return sink -> {
            for (int i = 0; i < cps.size(); i++) if (!sink.accept(i, styles.get(i), cps.get(i))) return false;
            return true;
        };
    }

    static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.accept((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }
}
