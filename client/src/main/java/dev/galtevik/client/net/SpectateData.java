/*
 * Holds the latest snapshot of the player being spectated, built from server messages. handle()
 * replaces the whole snapshot on each message, or drops it on a stop message, and clear() drops it
 * too. state() returns whatever was stored last. The field is volatile and is only ever replaced,
 * never edited in place, and the hotbar list is copied, so a reader gets either the old snapshot
 * or the new one, never a mix.
 */
package dev.galtevik.client.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** The player being watched, as the server reports it while spectating. */
public final class SpectateData {

    /** One snapshot of the watched player; the hotbar holds up to 9 stacks. */
    public record State(String name, String gamemode, double health, double maxHealth, int food, int armor,
                        int level, int ping, String world, int x, int y, int z,
                        List<ItemStack> hotbar, int selected, ItemStack offhand) {
    }

    private static volatile @Nullable State state;

    private SpectateData() {
    }

    /** Null while nothing is being watched. */
    public static @Nullable State state() {
        return state;
    }

    /**
     * Has the same effect as a stop message.
     */
    static void clear() {
        state = null;
    }

    /** Applies a spectate message; one with {@code "stop": true} ends the watching. */
    static void handle(JsonObject msg) {
        // A stop message needs nothing else; its other fields are ignored.
        if (GalteVikServer.bool(msg, "stop")) {
            state = null;
            return;
        }
        List<ItemStack> hotbar = new ArrayList<>();
        // A missing hotbar, or one that is not an array, leaves the hotbar empty.
        if (msg.get("hotbar") instanceof JsonArray a) {
            for (JsonElement e : a) {
                // At most 9 stacks are kept and later entries are ignored. A null entry becomes an
                // empty stack in its place, so the stacks keep their slot positions.
                if (hotbar.size() == 9) break;
                hotbar.add(stack(e));
            }
        }
        // Health and max health go through dbl() so fractions survive; the other numbers are cast
        // to int.
        state = new State(GalteVikServer.str(msg, "name"), GalteVikServer.str(msg, "gamemode"),
                dbl(msg, "health"), dbl(msg, "maxHealth"), (int) GalteVikServer.num(msg, "food"),
                (int) GalteVikServer.num(msg, "armor"), (int) GalteVikServer.num(msg, "level"),
                (int) GalteVikServer.num(msg, "ping"), GalteVikServer.str(msg, "world"),
                (int) GalteVikServer.num(msg, "x"), (int) GalteVikServer.num(msg, "y"), (int) GalteVikServer.num(msg, "z"),
                List.copyOf(hotbar), (int) GalteVikServer.num(msg, "selected"), stack(msg.get("offhand")));
    }

    /** An item as {@code {"id": "minecraft:stone", "count": 3}}; null or an unknown id is an empty slot. */
    private static ItemStack stack(@Nullable JsonElement e) {
        // JSON null, a primitive or a missing element all give an empty slot.
        if (!(e instanceof JsonObject o)) return ItemStack.EMPTY;
        ItemStack s = ServerUi.item(GalteVikServer.str(o, "id"));
        if (s == null) return ItemStack.EMPTY;
        int count = (int) GalteVikServer.num(o, "count");
        // A count of 1, 0 or none keeps the stack as ServerUi.item returned it; {"count":3} gives
        // a copy holding 3.
        return count > 1 ? s.copyWithCount(count) : s;
    }

    private static double dbl(JsonObject o, String k) {
        // Missing or JSON null reads as 0, so a message without health shows 0 of 0.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }
}
