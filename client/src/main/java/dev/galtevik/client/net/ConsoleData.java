package dev.galtevik.client.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * The server console as relayed by the server.
 *
 * <p>Lines arrive with increasing ids; the newest id seen is sent along with every request
 * so the server only has to return what is new.
 */
public final class ConsoleData {

    /** One retained line. */
    public record Line(long id, String text) {}

    /** Most lines kept on the client; older ones are dropped first. */
    private static final int MAX = 500;

    private static final List<Line> LINES = new ArrayList<>();

    /** Newest line id received. */
    private static long last;

    /** Restart notice from the last message, if any. */
    private static @Nullable String restart;

    private ConsoleData() {
    }

    /** Applies a console message from the server. */
    static synchronized void handle(JsonObject msg) {
        // Every message replaces the notice, so a message without "restart" clears it. This runs
        // before the lines check, so a message with no lines array still updates it.
        restart = msg.has("restart") ? msg.get("restart").getAsString() : null;
        if (!(msg.get("lines") instanceof JsonArray arr)) {
            return;
        }
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            long id = o.get("id").getAsLong();
            // Anything at or below the newest id has been seen already.
            if (id <= last) {
                continue;
            }
            // The newest id only moves forward, so an older id arriving later in the same batch is
            // skipped like a duplicate.
            last = id;
            LINES.add(new Line(id, o.get("text").getAsString()));
        }
        // Trimming runs once per batch, so a batch of more than 500 new lines keeps only its
        // newest 500.
        while (LINES.size() > MAX) {
            LINES.removeFirst();
        }
    }

    /** Snapshot copy of the retained lines. */
    public static synchronized List<Line> lines() {
        // The copy lets screens iterate outside the lock while handle keeps appending.
        return List.copyOf(LINES);
    }

    /** Pending restart notice, if any. */
    public static synchronized @Nullable String restart() {
        return restart;
    }

    /** Drops all lines and state. */
    public static synchronized void reset() {
        LINES.clear();
        // With zero as the newest id, the next request asks for history from the start.
        last = 0;
        restart = null;
    }

    /** Requests recent history. */
    public static void request() {
        send("console_history", null);
    }

    /** Sends a command to the server console. */
    public static void command(String cmd) {
        send("console_send", cmd);
    }

    /** Requests a server restart after the given number of minutes. */
    public static void restart(int minutes) {
        var msg = new JsonObject();
        msg.addProperty("t", "console_restart");
        msg.addProperty("minutes", minutes);
        synchronized (ConsoleData.class) {
            msg.addProperty("after", last);
        }
        GalteVikServer.sendRaw(msg);
    }

    private static void send(String type, @Nullable String cmd) {
        var msg = new JsonObject();
        msg.addProperty("t", type);
        if (cmd != null) {
            msg.addProperty("cmd", cmd);
        }
        // last is written in handle under this same class lock, so it is read under the lock here
        // too.
        synchronized (ConsoleData.class) {
            msg.addProperty("after", last);
        }
        GalteVikServer.sendRaw(msg);
    }
}
