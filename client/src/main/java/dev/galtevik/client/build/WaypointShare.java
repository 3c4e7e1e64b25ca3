/*
 * Writes waypoints and zones as one-line chat text and watches incoming messages for such lines.
 * detect parses a match into an NBT tag and queues a green clickable line carrying that tag as a
 * custom click payload. The queue is filled on the client thread and emptied by the end-of-tick
 * listener that init registers, so init must run before any detection shows up. accept reads a tag
 * with the same keys back into the map data, skipping entries that already exist.
 */
package dev.galtevik.client.build;

import dev.galtevik.client.admin.AdminActions;
import dev.galtevik.client.net.NetworkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.Identifier;

public final class WaypointShare {
    private WaypointShare() {}

    public static final Identifier CLICK = Identifier.fromNamespaceAndPath("galtevik", "waypoint");

    /**
     * Names are 1 to 32 characters, matched lazily up to the first ": " after which the numbers
     * fit; at most eight digits and a sign always fit in an int, so parseInt cannot overflow.
     */
    private static final Pattern ZONE = Pattern.compile(
            "\\[Strefa] (.{1,32}?): (-?\\d{1,8}) (-?\\d{1,8}) (-?\\d{1,8}) (-?\\d{1,8}) \\(([a-z0-9._-]{1,40})\\)");
    /**
     * Unlike the zone pattern, the height allows only four digits, so text() output with a larger
     * y or a name over 32 characters is never detected.
     */
    private static final Pattern SHARED = Pattern.compile(
            "\\[Punkt] (.{1,32}?): (-?\\d{1,8}) (-?\\d{1,4}) (-?\\d{1,8}) \\(([a-z0-9._-]{1,40})\\)");

    /** Buttons queued from message events, shown on the next client tick. */
    private static final List<Component> PENDING = new ArrayList<>();

    public static void init() {
        ClientReceiveMessageEvents.CHAT.register((message, signed, sender, params, time) -> detect(message));
        // Server and system messages arrive as "game" messages; action-bar overlays are skipped.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Action-bar overlays are ignored.
            if (!overlay) detect(message);
        });
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (PENDING.isEmpty()) return;
            PENDING.forEach(mc.gui.hud.getChat()::addClientSystemMessage);
            PENDING.clear();
        });
    }

    /** "[Punkt] name: x y z (dimension)" or "[Strefa] name: x z x2 z2 (dimension)". */
    public static String text(WorldMapData.Waypoint w) {
        if (w.zone()) {
            // Four numbers follow a zone's name, x z x2 z2, with no height; detect tells the two
            // formats apart by the prefix.
            return "[Strefa] " + w.name.replace(":", "")
                    + ": " + w.x + " " + w.z + " " + w.x2 + " " + w.z2
                    + " (" + w.dim + ")";
        }
        return "[Punkt] " + w.name.replace(":", "")
                + ": " + w.x + " " + w.y + " " + w.z + " (" + w.dim + ")";
    }

    /** Posts the position to the global chat. */
    public static void toChat(WorldMapData.Waypoint w) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.connection.sendChat(text(w));
    }

    /** Sends the line on the staff chat (/sc). */
    public static void toStaff(WorldMapData.Waypoint w) {
        AdminActions.command("sc " + text(w));
    }

    public static void toFriend(WorldMapData.Waypoint w, String uuid, String name) {
        NetworkClient.sendDm(uuid, text(w));
        // The toast confirms the sending only; it does not wait for any reply.
        toast("Wysłano „" + w.name + "” do " + name);
    }

    /** Hook for callers that already hold the text — equivalent to it appearing in chat. */
    public static void offer(String text) {
        // Wrapping the text lets it go through the same patterns as a received message.
        detect(Component.literal(text));
    }

    private static void detect(Component message) {
        Matcher zone = ZONE.matcher(message.getString());
        // find searches anywhere in the message, so a sender prefix before the bracket still
        // matches; a zone match returns before the point pattern is tried.
        if (zone.find()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("name", zone.group(1).trim());
            tag.putInt("x", Integer.parseInt(zone.group(2)));
            tag.putInt("z", Integer.parseInt(zone.group(3)));
            tag.putInt("x2", Integer.parseInt(zone.group(4)));
            tag.putInt("z2", Integer.parseInt(zone.group(5)));
            tag.putString("dim", zone.group(6));
            button(tag, "strefę „" + zone.group(1).trim() + "”",
                    "Strefa " + zone.group(2) + " " + zone.group(3) + " - " + zone.group(4) + " " + zone.group(5));
            return;
        }

        Matcher m = SHARED.matcher(message.getString());
        if (!m.find()) return;

        String name = m.group(1).trim();
        String dim = m.group(5);
        int x = Integer.parseInt(m.group(2)), y = Integer.parseInt(m.group(3)), z = Integer.parseInt(m.group(4));

        CompoundTag tag = new CompoundTag();
        tag.putString("name", name);
        tag.putInt("x", x);
        tag.putInt("y", y);
        tag.putInt("z", z);
        tag.putString("dim", dim);
        button(tag, "„" + name + "”",
                "Punkt " + x + " " + y + " " + z + " (" + dim + ")");
    }

    /** A clickable chat line carrying the waypoint data as a custom click payload. */
    private static void button(CompoundTag tag, String what, String hover) {
        Component button = Component.literal("  [+ Dodaj " + what + " do mapy]").withStyle(s -> s
                .withColor(ChatFormatting.GREEN)
                .withClickEvent(new ClickEvent.Custom(CLICK, Optional.of(tag)))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(hover + " - zapisze się w Twojej mapie (M)"))));
        // execute runs the add on the client thread, so PENDING is only touched there; the tick
        // listener then prints the button after the message that caused it.
        Minecraft.getInstance().execute(() -> PENDING.add(button));
    }

    public static void accept(CompoundTag tag) {
        // Missing keys fall back to "Punkt", the current dimension, 0 for x and z and 64 for y.
        String name = tag.getStringOr("name", "Punkt");
        String dim = tag.getStringOr("dim", WorldMapData.dimension());
        int x = tag.getIntOr("x", 0);
        int y = tag.getIntOr("y", 64);
        int z = tag.getIntOr("z", 0);

        // Only zone tags carry "x2", so its presence alone picks the zone path.
        if (tag.contains("x2")) {
            int x2 = tag.getIntOr("x2", x), z2 = tag.getIntOr("z2", z);
            // A zone counts as known when an existing zone in the same dimension has x and z equal
            // to the smaller of each corner pair; its height comes from the player's block Y, or
            // 64 without a player.
            boolean known = WorldMapData.waypoints().stream().anyMatch(w -> w.zone()
                    && w.x == Math.min(x, x2) && w.z == Math.min(z, z2) && w.dim.equals(dim));
            if (known) { toast("Ta strefa już jest w Twojej mapie"); return; }
            var player = Minecraft.getInstance().player;
            WorldMapData.addZone(name, x, z, x2, z2, player != null ? player.getBlockY() : 64, dim);
            toast("Dodano strefę „" + name + "”");
            return;
        }

        // Points are compared by coordinates and dimension only, so a differently named point at
        // the same block is still a duplicate.
        boolean known = WorldMapData.waypoints().stream()
                .anyMatch(w -> w.x == x && w.y == y && w.z == z && w.dim.equals(dim));
        if (known) { toast("Ten punkt już jest w Twojej mapie"); return; }

        WorldMapData.add(name, x, y, z, dim);
        toast("Dodano punkt „" + name + "”");
    }

    private static void toast(String text) {
        Minecraft mc = Minecraft.getInstance();
        SystemToast.add(mc.gui.toastManager(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.literal("Mapa"), Component.literal(text));
    }
}
