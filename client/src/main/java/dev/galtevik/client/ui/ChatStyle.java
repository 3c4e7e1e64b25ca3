package dev.galtevik.client.ui;

import dev.galtevik.client.GalteVikClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;

/**
 * Re-renders modern-chat lines: every glyph is re-emitted in the Inter font without drop shadow, the sender
 * name is bold and gets a player head in front of it, and each line sits in a rounded bubble tinted for your
 * own lines, mentions of your name and bracketed announcements.
 */
public final class ChatStyle {
  private static float x0;
  private static float y0;
  private static float x1;
  private static float y1;
  private static int alpha;
  private static boolean any;
  private static float lx0;
  private static float ly0;
  private static float lx1;
  private static float ly1;
  private static int lastAlpha;
  private static boolean lastAny;

  private ChatStyle() {
  }

  public static boolean enabled() {
    return GalteVikClient.config().modernChat;
  }

  /** Line backgrounds seen this frame: {top, bottom, alpha}. */
  private static final List<int[]> lines = new ArrayList<>();
  private static final String HEAD_SPACE = "      ";

  /** Records the vertical extent and alpha of a chat line background as it is drawn. */
  public static void record(Matrix3x2f pose, int ax, int ay, int bx, int by, int color) {
    // Top and bottom are sorted, so the corners can come in either order. The unsigned shift
    // leaves the alpha byte as 0–255.
    lines.add(new int[]{Math.min(ay, by), Math.max(ay, by), color >>> 24});
  }

  /** Draws the rounded bubble (and sender head) behind the chat line whose text starts at {@code textY}. */
  public static void bubble(GuiGraphicsExtractor g, int textY, FormattedCharSequence text) {
    int[] found = null;
    // There is no break, so when line ranges overlap, the one recorded last wins. textY may sit
    // one pixel above a line's top.
    for (int[] l : lines)
      if (textY >= l[0] - 1 && textY < l[1])
        found = l;
    // A background with alpha 2 or less counts as faded out, so no bubble is drawn.
    if (found == null || found[2] <= 2)
      return;

    int lineY0 = found[0];
    int lineY1 = found[1];
    int lineAlpha = found[2];
    Minecraft mc = Minecraft.getInstance();
    StringBuilder plain = new StringBuilder();
    text.accept((i, style, cp) -> {
      plain.appendCodePoint(cp);
      return true;
    });
    String line = plain.toString();
    int w = mc.font.width(text);
    if (w <= 0)
      return;

    // Alpha 110 or more gives full strength. For example, alpha 55 gives 0.5.
    float a = Math.min(1.0f, lineAlpha / 110.0f);
    String me = mc.getUser().getName();
    String body = line.stripLeading();
    // Unlike ChatMentions.own(), this check is case-sensitive, so the bubble and the ping can
    // disagree on differently cased names.
    boolean mine = body.startsWith("<" + me + ">") || body.startsWith(me + " ") || body.startsWith(me + ":")
        || line.contains(" " + me + " \u00bb");
    boolean announce = body.startsWith("[");
    boolean mention = !mine && GalteVikClient.config().chatMentions && ChatMentions.mentions(line);
    // Priority is own line first, then mention, then bracketed announcement.
    int tintColor = mine ? Theme.BRAND : mention ? Theme.ACCENT : announce ? 0xFFFACC15 : 0;
    float tintAlpha = mine ? 0.22f : mention ? 0.26f : announce ? 0.16f : 0.0f;
    int ring = mine ? Theme.withAlpha(Theme.BRAND, 0.45f)
        : mention ? Theme.withAlpha(Theme.ACCENT, 0.7f) : announce ? 0x59FACC15 : 0x1AFFFFFF;
    int top = lineY0 + 3;
    int bottom = lineY1 - 1;
    Theme.pill(g, -7, top, w + 9, bottom, Theme.withAlpha(0xFF0C0C0F, (tintAlpha > 0.0f ? 0.55f : 0.62f) * a));
    if (tintAlpha > 0.0f)
      Theme.pill(g, -7, top, w + 9, bottom, Theme.withAlpha(tintColor, tintAlpha * a));
    // The ring's own alpha byte is applied as well, so 0x1A gives about 0.10 of a.
    Theme.pillRing(g, -7, top, w + 9, bottom, Theme.withAlpha(ring, a * ((ring >>> 24) / 255.0f)));
    head(g, text, top, bottom, a);
  }

  private static final java.util.regex.Pattern SENDER =
      java.util.regex.Pattern.compile("^(?:\\[[^\\]]{1,24}\\] ?)?<?([A-Za-z0-9_]{3,16})(>| \u00bb|:) ");
  /**
   * Entries are keyed on the returned sequence object and go away once that line is no longer
   * referenced.
   */
  private static final java.util.Map<Object, java.util.UUID> senders = new java.util.WeakHashMap<>();

  /** Horizontal margin from the screen edge to everything the chat draws. */
  public static final int MARGIN = 8;

  /**
   * Re-style one visual chat line: convert every glyph to the Inter font (no drop shadow), and if the line
   * starts with a sender name that is a player in the tab list, bold the name, drop the surrounding
   * {@code <>} and reserve room for the sender's head. The sender is remembered per returned instance.
   */
  public static FormattedCharSequence transform(FormattedCharSequence line) {
    java.util.List<Glyph> glyphs = new java.util.ArrayList<>();
    line.accept((i, style, cp) -> {
      glyphs.add(new Glyph(style, cp));
      return true;
    });
    StringBuilder plain = new StringBuilder();
    for (Glyph g : glyphs)
      plain.appendCodePoint(g.cp());
    String text = plain.toString();

    net.minecraft.network.chat.FontDescription font = Theme.INTER;
    java.util.UUID sender = null;
    int nameStart = -1, nameEnd = -1, skipA = -1, skipB = -1;
    java.util.regex.Matcher m = SENDER.matcher(text);
    if (m.find()) {
      // Name must be a real tab-list player on the current connection.
      net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
      net.minecraft.client.multiplayer.PlayerInfo tabbed = mc.getConnection() != null
          ? mc.getConnection().getPlayerInfo(m.group(1)) : null;
      if (tabbed != null) {
        sender = tabbed.getProfile().id();
        nameStart = m.start(1);
        nameEnd = m.end(1);
        if (">".equals(m.group(2))) { // drop the literal <…> so the head stands in for them; » and : keep their tag
          skipA = nameStart - 1;
          skipB = nameEnd;
        }
      }
    }
    // Build the new line: lines with a known sender get a 6-space lead where the head is drawn.
    java.util.List<Glyph> out = new java.util.ArrayList<>();
    // The lead is HEAD_SPACE, and head() draws the face into it.
    if (sender != null)
      for (char c : HEAD_SPACE.toCharArray())
        out.add(new Glyph(net.minecraft.network.chat.Style.EMPTY.withFont(font).withoutShadow(), c));
    for (int i = 0; i < glyphs.size(); i++) {
      if (i == skipA || i == skipB)
        continue;
      Glyph g = glyphs.get(i);
      net.minecraft.network.chat.Style s = g.style().withFont(font).withoutShadow();
      if (i >= nameStart && i < nameEnd) {
        s = s.withFont(Theme.INTER_BOLD);
      }
      out.add(new Glyph(s, g.cp()));
    }
    FormattedCharSequence result = p -> {
      for (int i = 0; i < out.size(); i++) {
        Glyph g = out.get(i);
        // Indices are positions in the rebuilt line, not in the original, because of the lead and
        // the skipped brackets.
        if (!p.accept(i, g.style(), g.cp()))
          return false;
      }
      return true;
    };
    if (sender != null)
      senders.put(result, sender);
    return result;
  }

  /** One laid-out character: its resolved style plus its codepoint (astral chars span two). */
  private record Glyph(net.minecraft.network.chat.Style style, int cp) { }

  /** Draws the sender's face in the lead space of a transformed line, once the line is visible enough. */
  private static void head(GuiGraphicsExtractor g, FormattedCharSequence text, int top, int bottom, float a) {
    UUID id = senders.get(text);
    if (id == null)
      return;
    Minecraft mc = Minecraft.getInstance();
    PlayerInfo info = mc.getConnection() != null ? mc.getConnection().getPlayerInfo(id) : null;
    if (info == null || a < 0.3f)
      return;
    // The face size is clamped to 8–11 px. For example, a 12 px bubble gives 9.
    int size = Math.max(8, Math.min(11, bottom - top - 3));
    PlayerFaceExtractor.extractRenderState(g, info.getSkin().body().texturePath(), -3,
        top + (bottom - top - size) / 2, size, true, false, -1);
  }

  public static int inputRight(int width) {
    // Never less than 168. For example, width 600 gives 300 - 132 = 168.
    return Math.max(168, width / 2 - 132);
  }

  /** Whether there is more than 300px of room between the margin and the input's right edge. */
  public static boolean keysShown(int width) {
    // For example, width 1000 gives 368 - 8 = 360, so the keys are shown.
    return inputRight(width) - MARGIN > 300;
  }

  /** Clears the line backgrounds recorded in the previous frame. */
  public static void begin(GuiGraphicsExtractor g, boolean focused) {
    // This must run once per frame before record(), or old line ranges pile up and bubble() can
    // match stale ones.
    lines.clear();
  }
}
