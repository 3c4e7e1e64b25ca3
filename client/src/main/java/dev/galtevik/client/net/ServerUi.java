/*
 * Client side of the plugin's window and HUD messages. handle() gets a message type and body;
 * window opens and closes run on the client thread through mc.execute. Hud messages are parsed at
 * once into an immutable Element list stored in the volatile hud field, which render() reads on
 * every HUD draw. sendAction() and sendClosed() build the replies, color() and item() parse
 * descriptor fields, and reset() clears the HUD elements.
 */
package dev.galtevik.client.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.galtevik.client.screen.ServerGuiScreen;
import dev.galtevik.client.ui.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Windows and HUD elements that the server's plugins draw through the GalteVik plugin.
 *
 * <p>A {@code gui_open} message is itself the window descriptor that {@link ServerGuiScreen}
 * reads; the user's answers go back as {@code gui_action} and {@code gui_closed}. A
 * {@code hud} message replaces the HUD elements, which are drawn on top of the HUD.
 */
public final class ServerUi {

    /** One HUD line: text, with a bar under it when value is 0..1 (-1 = no bar). */
    private record Element(Component text, String anchor, int x, int y, float value, int color, int width) {
    }

    /**
     * Replaced whole and never mutated: handle() stores a fresh List.copyOf, and render() iterates
     * whichever list it read, so an update cannot change a list mid-draw.
     */
    private static volatile List<Element> hud = List.of();

    private ServerUi() {
    }

    static void reset() {
        hud = List.of();
    }

    /** Handles the types no other handler claimed. Returns whether this class handled it. */
    static boolean handle(String type, JsonObject msg) {
        Minecraft mc = Minecraft.getInstance();
        switch (type) {
            // The screen takes the whole message as its descriptor and is built on the client
            // thread.
            case "gui_open" -> mc.execute(() -> mc.gui.setScreen(new ServerGuiScreen(msg)));
            case "gui_close" -> {
                String id = GalteVikServer.str(msg, "id");
                // Closes only the window named by the message; no id closes any server window.
                mc.execute(() -> {
                    // The id is read before switching threads; an empty id closes whichever
                    // ServerGuiScreen is open.
                    if (mc.gui.screen() instanceof ServerGuiScreen s && (id.isEmpty() || s.id().equals(id)))
                        s.closeSilently();
                });
            }
            case "hud" -> {
                List<Element> list = new ArrayList<>();
                if (msg.get("elements") instanceof JsonArray a) {
                    for (JsonElement e : a) {
                        // Each entry must be a JSON object; getAsJsonObject throws for anything
                        // else, ending the handling before hud is replaced.
                        JsonObject o = e.getAsJsonObject();
                        // Defaults: anchor top_left, value -1 (no bar), colour Theme.BRAND, bar
                        // width 80.
                        list.add(new Element(Theme.ui(GalteVikServer.str(o, "text")),
                                o.has("anchor") ? GalteVikServer.str(o, "anchor") : "top_left",
                                (int) GalteVikServer.num(o, "x"), (int) GalteVikServer.num(o, "y"),
                                o.has("value") ? o.get("value").getAsFloat() : -1f,
                                color(GalteVikServer.opt(o, "color"), Theme.BRAND),
                                o.has("width") ? (int) GalteVikServer.num(o, "width") : 80));
                    }
                }
                // An empty list clears the HUD elements.
                hud = List.copyOf(list);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Draws the HUD elements; each sits at its anchor, moved inwards by x/y. */
    public static void render(GuiGraphicsExtractor g) {
        for (Element e : hud) {
            // Any negative value means no bar; values above 1 are clamped below to a full bar.
            boolean bar = e.value() >= 0;
            // The panel takes the wider of the text and the bar, plus 4 px each side: 50 px text
            // with an 80 px bar gives 88.
            int w = Math.max(Theme.width(e.text()), bar ? e.width() : 0) + 8;
            // 20 px with a bar (the text row, then a 3 px bar at y+13), 13 px without.
            int h = bar ? 20 : 13;
            int x = place(e.anchor(), "left", "right", g.guiWidth(), w, e.x());
            int y = place(e.anchor(), "top", "bottom", g.guiHeight(), h, e.y());
            Theme.panel(g, x, y, x + w, y + h, Theme.HUD_BG);
            Theme.text(g, e.text(), x + 4, y + 3, Theme.TEXT);
            if (bar) {
                Theme.panel(g, x + 4, y + 13, x + w - 4, y + 16, 0x30FFFFFF);
                // Example: value 0.5 on an 88 px panel fills 40 of the 80 px track.
                int fw = Math.round((w - 8) * Math.clamp(e.value(), 0f, 1f));
                if (fw > 0) Theme.panel(g, x + 4, y + 13, x + 4 + fw, y + 16, e.color());
            }
        }
    }

    /**
     * Anchors match by substring: containing start puts the element offset px from that edge,
     * containing end puts it offset px from the far edge, and neither centres it and shifts by
     * offset; bottom_right with height 240, element 20 tall and y 10 gives 210.
     */
    private static int place(String anchor, String start, String end, int size, int length, int offset) {
        if (anchor.contains(start)) return offset;
        if (anchor.contains(end)) return size - length - offset;
        return (size - length) / 2 + offset;
    }

    /** "#RRGGBB" or "#AARRGGBB" (the # is optional) as ARGB; anything else gives the fallback. */
    public static int color(@Nullable String spec, int fallback) {
        if (spec == null) return fallback;
        String hex = spec.startsWith("#") ? spec.substring(1) : spec;
        // Six hex digits get full alpha: #FF0000 gives 0xFFFF0000.
        if (hex.matches("[0-9a-fA-F]{6}")) return 0xFF000000 | Integer.parseInt(hex, 16);
        // Parsed as a long because alpha 80 or above exceeds int range; the cast keeps the low 32
        // bits, so 80FF0000 becomes 0x80FF0000.
        if (hex.matches("[0-9a-fA-F]{8}")) return (int) Long.parseLong(hex, 16);
        return fallback;
    }

    /** The item with this id, e.g. "minecraft:diamond"; null for an empty, invalid or unknown id. */
    public static @Nullable ItemStack item(String id) {
        if (id.isEmpty()) return null;
        try {
            // Identifier.parse throws on a malformed id, caught below; an id not in the registry
            // resolves to its default, air, whose empty stack becomes null.
            ItemStack stack = BuiltInRegistries.ITEM.getValue(Identifier.parse(id)).getDefaultInstance();
            return stack.isEmpty() ? null : stack;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A button click in a server window, with the typed inputs. */
    public static void sendAction(String windowId, String buttonId, Map<String, String> inputs, boolean close) {
        JsonObject o = new JsonObject();
        o.addProperty("t", "gui_action");
        o.addProperty("id", windowId);
        o.addProperty("button", buttonId);
        JsonObject values = new JsonObject();
        // Each input name becomes a string property of the inputs object.
        inputs.forEach(values::addProperty);
        o.add("inputs", values);
        o.addProperty("close", close);
        GalteVikServer.sendRaw(o);
    }

    /** The user dismissed a server window. */
    public static void sendClosed(String windowId) {
        JsonObject o = new JsonObject();
        o.addProperty("t", "gui_closed");
        o.addProperty("id", windowId);
        GalteVikServer.sendRaw(o);
    }
}
