package dev.galtevik.client.ui;

import dev.galtevik.client.GalteVikClient;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;

/**
 * "Someone mentioned my name" feedback: watches incoming chat (player messages + system lines) and
 * plays a soft ping when your username shows up, unless it's your own message.
 */
public final class ChatMentions {
  private ChatMentions() {
  }

  private static String nick = "";
  /**
   * (?!) can never match, so no text counts as a mention until mentions() compiles the pattern for
   * the current name.
   */
  private static java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("(?!)");
  private static long lastSound;

  public static void init() {
    // Player chat; messages sent by the local player are skipped.
    ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, boundChatType, receptionTimestamp) -> {
      LocalPlayer me = Minecraft.getInstance().player;
      // A null sender is not treated as the local player, so that message is still checked for a
      // mention.
      if (sender != null && me != null && sender.id().equals(me.getUUID()))
        return;
      received(message);
    });
    // System / command-output lines; action-bar overlays are ignored.
    ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
      if (!overlay)
        received(message);
    });
  }

  private static void received(Component message) {
    String text = message.getString();
    // own() runs before mentions(), so your own lines never ping even though they contain your
    // name.
    if (!GalteVikClient.config().chatMentions || own(text) || !mentions(text))
      return;

    // At most one ping per second.
    long now = Util.getMillis();
    // Only a sound that plays moves lastSound, so skipped mentions don't extend the one-second
    // quiet window.
    if (now - lastSound < 1000L)
      return;
    lastSound = now;
    Minecraft.getInstance().getSoundManager()
        .play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_PLING.value(), 1.6f, 0.6f));
  }

  /**
   * Whether {@code text} contains the local username as a whole word, case-insensitively, with no username
   * characters (letters/digits/underscore) adjacent — so e.g. {@code steve @ looking} matches but
   * {@code stevelover}/{@code steven_fan} don't. Recompiles only when the cached name changes.
   */
  public static boolean mentions(String text) {
    String me = Minecraft.getInstance().getUser().getName();
    if (!me.equals(nick)) {
      nick = me;
      // quote() makes any regex characters in the name match literally. The lookarounds also match
      // at the very start or end of the text.
      pattern = java.util.regex.Pattern.compile("(?<![A-Za-z0-9_])" + java.util.regex.Pattern.quote(me) + "(?![A-Za-z0-9_])",
          java.util.regex.Pattern.CASE_INSENSITIVE);
    }
    return pattern.matcher(text).find();
  }

  /** Whether this chat line is one of the local player's own messages (so its own name doesn't ping). */
  public static boolean own(String line) {
    String me = Minecraft.getInstance().getUser().getName();
    String t = line.stripLeading();
    String lo = t.toLowerCase(java.util.Locale.ROOT);
    String ln = me.toLowerCase(java.util.Locale.ROOT);
    // The three prefix forms ignore case, but the rank-tag form on the last line must match the
    // name's exact case.
    return lo.startsWith("<" + ln + ">")           // default <name> style
        || lo.startsWith(ln + " ")                  // "name message" / "name » …" prefix-map styles
        || lo.startsWith(ln + ":")
        || line.contains(" " + me + " \u00bb");   // prefix-map style with a rank tag: "[STAFF] You » …"
  }
}
