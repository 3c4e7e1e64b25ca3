package dev.galtevik.client.ui;

import dev.galtevik.client.GalteVikClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;

/**
 * Modern chat styling: rounded bubbles behind each chat line (tinted for the
 * player's own messages and for bracketed announcements), the UI font with a
 * bold sender name, and the sender's face at the start of the line.
 */
public final class ChatStyle {
    private static float x0, y0, x1, y1;
    private static int alpha;
    private static boolean any;
    private static float lx0, ly0, lx1, ly1;
    private static int lastAlpha;
    private static boolean lastAny;

    private ChatStyle() {}

    /** Whether the modern chat style is turned on in the config. */
    public static boolean enabled() {
        return GalteVikClient.config().modernChat;
    }

    // Line backgrounds recorded this frame, used to place bubbles and faces.
    private static final List<int[]> lines = new ArrayList<>(); // {yTop, yBottom, alpha}

    /** Remembers a line background's vertical span and alpha. */
    public static void record(Matrix3x2f pose, int ax, int ay, int bx, int by, int color) {
        // Only the vertical span and alpha are kept, with top and bottom ordered either way. The
        // unsigned shift gives the alpha as 0..255 without sign extension, so 0x80000000 yields
        // 128.
        lines.add(new int[] {Math.min(ay, by), Math.max(ay, by), color >>> 24});
    }

    /** Draws a bubble + avatar for the line being drawn at {@code textY}. */
    public static void bubble(GuiGraphicsExtractor g, int textY, FormattedCharSequence text) {
        int[] found = null;
        // Matches allow one pixel of slack above the top. A later recorded line that also contains
        // textY overrides an earlier one.
        for (int[] l : lines) if (textY >= l[0] - 1 && textY < l[1]) found = l;
        // Lines with alpha at or below 2 count as faded out and get no bubble.
        if (found == null || found[2] <= 2) return;
        int ly0 = found[0], ly1 = found[1], a255 = found[2];
        Minecraft mc = Minecraft.getInstance();
        StringBuilder plain = new StringBuilder();
        text.accept((i, s, p) -> {
            plain.appendCodePoint(p);
            return true;
        });
        String line = plain.toString();
        int w = mc.font.width(text);
        if (w <= 0) return;
        // The bubble is fully opaque from line alpha 110 up. For example, alpha 55 gives a fade of
        // 0.5.
        float fade = Math.min(1f, a255 / 110f);
        String me = mc.getUser().getName();
        String sender = line.stripLeading();
        // These checks cover the "<name> msg", "name msg", "name: msg" and "... name » msg"
        // shapes, matched against the local player's name.
        boolean mine = sender.startsWith("<" + me + ">") || sender.startsWith(me + " ")
            || sender.startsWith(me + ":") || line.contains(" " + me + " »");
        // A line whose trimmed text starts with "[" gets the yellow announcement tint.
        boolean system = sender.startsWith("[");
        int tint = mine ? Theme.BRAND : system ? 0xFFFACC15 : 0;
        float tintA = mine ? 0.22f : system ? 0.16f : 0f;
        int accent = mine ? Theme.withAlpha(Theme.BRAND, 0.45f)
            : system ? 0x59FACC15 : 0x1AFFFFFF;
        int y0 = ly0 + 3;
        int y1 = ly1 - 1;
        // The base fill is slightly lighter under tinted bubbles (0.55 versus 0.62) so the tint
        // layer drawn over it shows.
        Theme.pill(g, -7, y0, w + 9, y1, Theme.withAlpha(0xFF0C0C0F, (tintA > 0 ? 0.55f : 0.62f) * fade));
        if (tintA > 0) Theme.pill(g, -7, y0, w + 9, y1, Theme.withAlpha(tint, tintA * fade));
        // The accent keeps its own alpha scaled by fade. For example, 0x1AFFFFFF is 26/255, about
        // 0.10 of full before fading.
        Theme.pillRing(g, -7, y0, w + 9, y1, Theme.withAlpha(accent, fade * ((accent >>> 24) / 255f)));
        head(g, text, y0, y1, fade);
    }

    /** One message character with its original style (pattern-match friendly). */
    private record Glyph(Style style, int cp) {}

    /** "(prefix) <name> msg", "(prefix) name » msg" or "(prefix) name: msg"; name captured. */
    private static final java.util.regex.Pattern SENDER =
        java.util.regex.Pattern.compile("^(?:\\[[^\\]]{1,24}\\] ?)?<?([A-Za-z0-9_]{3,16})(>| »|:) ");
    /** transform() results mapped to their sender's UUID, for head(). */
    private static final java.util.Map<Object, java.util.UUID> senders =
        new java.util.WeakHashMap<>();
    public static final int MARGIN = 8;
    private static final String HEAD_SPACE = "      ";

    /**
     * Restyles a chat line with the UI font. When the sender is a known
     * player, the name is bolded, angle brackets around it are dropped and
     * leading room is reserved for the face drawn by head().
     */
    public static FormattedCharSequence transform(FormattedCharSequence text) {
        List<Glyph> glyphs = new ArrayList<>();
        text.accept((i, s, p) -> {
            glyphs.add(new Glyph(s, p));
            return true;
        });
        StringBuilder plain = new StringBuilder();
        for (Glyph g : glyphs) plain.appendCodePoint(g.cp());
        net.minecraft.network.chat.FontDescription font = Theme.INTER;

        // The prefix is an optional bracketed tag of 1 to 24 characters. The name is 3 to 16
        // letters, digits or underscores, followed by ">", " »" or ":" and a space.
        java.util.regex.Matcher m = SENDER.matcher(plain);
        java.util.UUID sender = null;
        int nameStart = -1, nameEnd = -1, skipA = -1, skipB = -1;
        if (m.find()) {
            Minecraft mc = Minecraft.getInstance();
            net.minecraft.client.multiplayer.PlayerInfo info =
                mc.getConnection() != null
                    ? mc.getConnection().getPlayerInfo(m.group(1)) : null;
            // Only names present in the player list count as senders. Other lines are restyled
            // without bolding or head room.
            if (info != null) {
                sender = info.getProfile().id();
                nameStart = m.start(1);
                nameEnd = m.end(1);
                // "<name>" drops the bracket on each side; other forms keep everything.
                if (">".equals(m.group(2))) {
                    // For "[VIP] <Steve> hi" the name spans 7..12, so indices 6 and 12, the
                    // brackets, are skipped.
                    skipA = nameStart - 1;
                    skipB = nameEnd;
                }
            }
        }

        List<Glyph> out = new ArrayList<>();
        if (sender != null) {
            // Blank room at the line start where head() paints the face.
            for (char c : HEAD_SPACE.toCharArray()) {
                out.add(new Glyph(Style.EMPTY.withFont(font).withoutShadow(), c));
            }
        }
        for (int i = 0; i < glyphs.size(); i++) {
            // When there is no bracket form, both skip indices stay -1 and never match.
            if (i == skipA || i == skipB) continue;
            Glyph g = glyphs.get(i);
            Style s = g.style().withFont(font).withoutShadow();
            out.add(new Glyph(
                i >= nameStart && i < nameEnd ? s.withFont(Theme.INTER_BOLD) : s,
                g.cp()));
        }
        FormattedCharSequence result = sink -> {
            for (int i = 0; i < out.size(); i++) {
                // Indices are renumbered from 0 because head room was inserted and brackets were
                // dropped. Output stops as soon as the sink returns false.
                if (!sink.accept(i, out.get(i).style(), out.get(i).cp())) return false;
            }
            return true;
        };
        // head() can only find the sender when it is handed this exact instance.
        if (sender != null) senders.put(result, sender);
        return result;
    }

    /**
     * Paints the sender's face inside the room transform() leaves at the line
     * start, vertically centred in the {@code y0..y1} bubble span.
     */
    private static void head(GuiGraphicsExtractor g, FormattedCharSequence text,
            int y0, int y1, float fade) {
        java.util.UUID id = senders.get(text); // keyed by the registered instance
        if (id == null) return;
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.multiplayer.PlayerInfo info =
            mc.getConnection() != null ? mc.getConnection().getPlayerInfo(id) : null;
        // Faces are hidden once the bubble fade drops below 0.3.
        if (info == null || fade < 0.3f) return;

        // The face size is clamped to 8..11. A span of 20 gives 11; a span of 10 gives 7, which is
        // raised to 8.
        int size = Math.max(8, Math.min(11, y1 - y0 - 3));
        net.minecraft.client.gui.components.PlayerFaceExtractor.extractRenderState(g,
            info.getSkin().body().texturePath(), -3, y0 + (y1 - y0 - size) / 2,
            size, true, false, -1);
    }

    /** Right boundary for the input field, leaving room for the buttons. */
    public static int inputRight(int width) {
        // The boundary is never left of 168. For example, width 640 gives 188.
        return Math.max(168, width / 2 - 132);
    }

    /** Whether the key hints fit beside the input field. */
    public static boolean keysShown(int width) {
        int buttons = inputRight(width);
        // Hints need more than 300 px, which holds from screen width 882 up; at 881, 440 - 132 - 8
        // is exactly 300.
        return buttons - 8 > 300;
    }

    /** Starts a fresh line capture for {@link #bubble}. */
    public static void begin(GuiGraphicsExtractor g, boolean focused) {
        // Must run each frame before record(), which in turn must come before bubble(); otherwise
        // stale spans from earlier frames would match.
        lines.clear();
    }
}
