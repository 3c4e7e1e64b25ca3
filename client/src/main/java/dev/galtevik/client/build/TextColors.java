/*
 * Turns strings with ampersand colour codes into chat components and reports whether colouring is
 * allowed. build reads the string once, gathering plain characters into a segment and flushing it
 * with the current style at each recognised code; format and preview differ only in the starting
 * style. The three public arrays are index-aligned, so CODES[i], RGB[i] and NAMES[i] describe one
 * colour.
 */
package dev.galtevik.client.build;

import dev.galtevik.client.net.GalteVikServer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** &0-&f legacy colour codes and &#rrggbb hex colours, turned into styled components. */
public final class TextColors {
    private TextColors() {}

    public static final char[] CODES = "0123456789abcdef".toCharArray();
    public static final int[] RGB = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };
    public static final String[] NAMES = {
        "Czarny", "Granatowy", "Zielony", "Morski", "Bordowy", "Fioletowy", "Złoty", "Szary",
        "Ciemnoszary", "Niebieski", "Jasnozielony", "Błękitny", "Czerwony", "Różowy", "Żółty", "Biały"
    };

    /** Colours are usable in singleplayer or with the matching admin permission on the server. */
    public static boolean signsAvailable() {
        // && binds tighter than ||, so singleplayer alone suffices; otherwise both a connection
        // and the sign permission are needed.
        return singleplayer() || GalteVikServer.connected() && GalteVikServer.adminPerms().signColor();
    }

    public static boolean booksAvailable() {
        return singleplayer() || GalteVikServer.connected() && GalteVikServer.adminPerms().bookColor();
    }

    private static boolean singleplayer() {
        return Minecraft.getInstance().getSingleplayerServer() != null;
    }

    /** Plain text if it carries no colour codes, otherwise its own styled preview. */
    public static Component format(String raw) {
        if (raw.indexOf('&') < 0) return Component.literal(raw);
        return build(raw, Style.EMPTY);
    }

    /** Colour codes laid over a supplied base colour. */
    public static MutableComponent preview(String raw, int baseColor) {
        return build(raw, Style.EMPTY.withColor(baseColor));
    }

    private static MutableComponent build(String raw, Style base) {
        MutableComponent out = Component.empty();
        StringBuilder seg = new StringBuilder();
        Style style = base;

        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            // &#rrggbb — the style applies from here on.
            if (ch == '&' && i + 1 < raw.length() && raw.charAt(i + 1) == '#' && isHex(raw, i + 2)) {
                flush(out, seg, style);
                // Example: "&#ff8800Hi" gives a fresh style coloured 0xFF8800, dropping any
                // earlier bold or italic; i += 7 plus the loop increment steps past '#' and all
                // six digits.
                style = Style.EMPTY.withColor(Integer.parseInt(raw.substring(i + 2, i + 8), 16));
                i += 7;
                continue;
            }

            ChatFormatting f = ch == '&' && i + 1 < raw.length()
                    ? ChatFormatting.getByCode(Character.toLowerCase(raw.charAt(i + 1))) : null;
            // An ampersand without a known code after it, including one at the very end, stays as
            // literal text.
            if (f == null) { seg.append(ch); continue; }

            flush(out, seg, style);
            i++;
            // The first sixteen formats are colours and start a fresh style, so "&lA&cB" gives
            // bold "A" but plain red "B"; reset returns to the caller's base, and other formats
            // stack.
            if (f.ordinal() < 16) style = Style.EMPTY.withColor(f);
            else if (f == ChatFormatting.RESET) style = base;
            else style = style.applyFormat(f);
        }
        flush(out, seg, style);
        return out;
    }

    private static boolean isHex(String s, int from) {
        if (from + 6 > s.length()) return false;
        for (int i = from; i < from + 6; i++) if (Character.digit(s.charAt(i), 16) < 0) return false;
        return true;
    }

    private static void flush(MutableComponent out, StringBuilder seg, Style style) {
        // Skipping empty segments keeps back-to-back codes from adding empty parts.
        if (seg.isEmpty()) return;
        out.append(Component.literal(seg.toString()).withStyle(style));
        seg.setLength(0);
    }
}
