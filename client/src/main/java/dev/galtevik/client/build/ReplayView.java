/*
 * Plays back a recording held in ReplayData, both in the world and on screen. tick() advances a
 * shared playback clock by one per call and restarts it at 0 whenever ReplayData.version()
 * changes. Once the clock passes the recording's length, it closes the recording. At each step it
 * draws every track's frame as a box with a look line and a name/health label, and marks events
 * from the last MARK_TICKS ticks. render() reads the same clock for the bar, but trusts it only
 * while the stored version matches. box() is package-visible and also draws Ruler's box.
 */
package dev.galtevik.client.build;

import dev.galtevik.client.net.ReplayData;
import dev.galtevik.client.ui.Theme;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Odtwarzanie powtórki z {@link ReplayData}: gracze z nagrania chodzą po świecie jako obrysy z
 * nickiem, a na górze ekranu jest pasek z nazwą, czasem i ostatnimi zdarzeniami.
 */
public final class ReplayView {
    /**
     * W is the bar width in px, PAD its inner margin and EVENTS the most events the bar lists.
     */
    private static final int W = 240, PAD = 8, EVENTS = 4;
    /** An event with a position stays marked in the world for 3 seconds after its tick. */
    private static final int MARK_TICKS = 60;
    /** Event fields that are already shown on their own. */
    private static final Set<String> OWN = Set.of("t", "type", "player");

    /**
     * Version of the recording that time belongs to; -1 until tick() has seen a recording.
     */
    private static int version = -1;
    /**
     * Playback position in ticks, kept as a double because Track.at() and the progress ratio take
     * it directly.
     */
    private static double time;

    private ReplayView() {}

    public static void tick(Minecraft mc) {
        ReplayData.Recording rec = ReplayData.recording();
        if (rec == null || mc.player == null || mc.level == null) return;
        // A new recording (or the same one sent again) always plays from the start.
        if (ReplayData.version() != version) {
            version = ReplayData.version();
            time = 0;
        } else {
            time++;
        }
        // The check runs after the increment, so a length of 100 still shows tick 100, and the
        // recording closes on the call that would reach 101.
        if (time > rec.length()) {
            ReplayData.close();
            return;
        }

        for (ReplayData.Track track : rec.tracks()) {
            // Tracks with no frame at this time are skipped.
            ReplayData.Frame f = track.at(time);
            if (f == null) continue;
            // The watched player is drawn in the brand colour; hidden players only faintly.
            int color = track.uuid().equals(rec.target()) ? Theme.BRAND_LIGHT : 0xFFF4F4F8;
            // Keeps the RGB and replaces the alpha with 0x50, about a third opaque.
            if (f.hidden()) color = color & 0xFFFFFF | 0x50000000;
            // Box height is 1.5 sneaking and 1.8 standing; the box is 0.6 wide, centred on the
            // frame position.
            double h = f.sneaking() ? 1.5 : 1.8;
            box(f.x() - 0.3, f.y(), f.z() - 0.3, f.x() + 0.3, f.y() + h, f.z() + 0.3, color);
            // Look direction: yaw 0 faces +Z and yaw 90 faces -X, pitch 90 looks straight down.
            float yaw = f.yaw() * Mth.DEG_TO_RAD, pitch = f.pitch() * Mth.DEG_TO_RAD;
            // The eye point sits 0.18 below the box top, and the look line runs 1.5 blocks from
            // it.
            Vec3 eye = new Vec3(f.x(), f.y() + h - 0.18, f.z());
            // Example: yaw 0 and pitch -45 give about (0, 0.71, 0.71), forward along +Z and
            // upward.
            Vec3 look = new Vec3(-Mth.sin(yaw) * Mth.cos(pitch), -Mth.sin(pitch), Mth.cos(yaw) * Mth.cos(pitch));
            Gizmos.line(eye, eye.add(look.scale(1.5)), color, 2f);
            String label = track.name() + "  \u2764 " + Math.round(f.health());
            // The label is placed in the block half a block above the box top.
            BlockPos head = BlockPos.containing(new Vec3(f.x(), f.y() + h + 0.5, f.z()));
            Gizmos.billboardTextOverBlock(label, head, 0, color, 0.8f).setAlwaysOnTop();
        }

        for (ReplayData.Event e : rec.events()) {
            // An event stays marked from its own tick through MARK_TICKS ticks later: at time 100
            // that covers ticks 40 through 100.
            if (e.tick() > time || e.tick() < time - MARK_TICKS) continue;
            Vec3 at = position(e);
            if (at == null) continue;
            Vec3 top = at.add(new Vec3(0, 2, 0));
            Gizmos.line(at, top, 0xFFFACC15, 3f);
            Gizmos.billboardTextOverBlock(e.type(), BlockPos.containing(top), 0, 0xFFFACC15, 0.8f)
                    .setAlwaysOnTop();
        }
    }

    /** Pasek odtwarzania: nazwa nagrania, czas / długość, postęp i ostatnie zdarzenia. */
    public static void render(GuiGraphicsExtractor g) {
        ReplayData.Recording rec = ReplayData.recording();
        if (rec == null) return;
        // Until tick() has seen a newly loaded recording, the old playback time does not apply.
        double time = ReplayData.version() == version ? ReplayView.time : 0;

        // Events arrive in tick order, so the latest ones already played are the last matches.
        int shown = 0;
        ReplayData.Event[] latest = new ReplayData.Event[EVENTS];
        // Walking backwards and stopping after EVENTS matches leaves latest[0] as the newest event
        // already played.
        for (int i = rec.events().size() - 1; i >= 0 && shown < EVENTS; i--) {
            ReplayData.Event e = rec.events().get(i);
            if (e.tick() <= time) latest[shown++] = e;
        }

        // A 36 px base holds the title row and the progress bar, and each listed event adds 9 px.
        int h = 36 + shown * 9;
        // Centred under the zoom label, which takes y 8..24.
        int x0 = g.guiWidth() / 2 - W / 2, y0 = 28;
        Theme.shadow(g, x0, y0, x0 + W, y0 + h, 60);
        Theme.panelLarge(g, x0, y0, x0 + W, y0 + h, 0xE00E0E10);
        Theme.ringLarge(g, x0, y0, x0 + W, y0 + h, Theme.tint(0x66E8303A));

        int x = x0 + PAD, y = y0 + PAD;
        Component times = Theme.ui(clock(time) + " / " + clock(rec.length()));
        // The time is right-aligned; the name gets the remaining width, minus one extra PAD as a
        // gap.
        Theme.text(g, times, x0 + W - PAD - Theme.width(times), y, 0xFFA3A3AB);
        Theme.text(g, Theme.fit(rec.name(), W - PAD * 3 - Theme.width(times), 1f, true), x, y, 0xFFF4F4F8);
        y += 12;

        // The length is held at 1 or more, so an empty recording does not divide by zero.
        int fill = (int) Math.round((W - PAD * 2) * Math.clamp(time / Math.max(1, rec.length()), 0, 1));
        Theme.panel(g, x, y, x0 + W - PAD, y + 4, 0x30FFFFFF);
        if (fill > 0) Theme.panel(g, x, y, x + fill, y + 4, Theme.BRAND);
        y += 10;

        for (int i = 0; i < shown; i++) {
            ReplayData.Event e = latest[i];
            String line = clock(e.tick()) + "  " + e.player() + " \u00b7 " + e.type() + details(e);
            // The newest event is the brightest.
            Theme.small(g, Theme.fit(line, W - PAD * 2, 0.75f, false), x, y,
                    i == 0 ? 0xFFF4F4F8 : 0xFF74747C, 0.75f);
            y += 9;
        }
    }

    /** First field of the event that holds a position (an array of three numbers). */
    private static @Nullable Vec3 position(ReplayData.Event e) {
        // Keys are tried in the data object's own order; the first that vec() can read wins.
        for (String key : e.data().keySet()) {
            Vec3 v = e.vec(key);
            if (v != null) return v;
        }
        return null;
    }

    /** The event's own fields, read through vec, num and str. */
    private static String details(ReplayData.Event e) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> f : e.data().entrySet()) {
            if (OWN.contains(f.getKey())) continue;
            String key = f.getKey();
            // Arrays appear as block coordinates only when vec() can read them, and other arrays
            // are skipped; values that are neither arrays nor primitives, such as objects or
            // nulls, add nothing.
            if (f.getValue() instanceof JsonArray) {
                Vec3 v = e.vec(key);
                if (v == null) continue;
                BlockPos b = BlockPos.containing(v);
                sb.append("  ").append(b.getX()).append(' ').append(b.getY()).append(' ').append(b.getZ());
            } else if (f.getValue() instanceof JsonPrimitive p) {
                if (p.isNumber()) {
                    double n = e.num(key);
                    // Whole numbers print without decimals (3.0 as 3); others print to one decimal
                    // (2.46 as 2.5).
                    sb.append("  ").append(key).append(' ').append(n == Math.rint(n)
                            ? String.valueOf((long) n) : String.format(Locale.ROOT, "%.1f", n));
                } else if (!e.str(key).isEmpty()) {
                    sb.append("  ").append(e.str(key));
                }
            }
        }
        return sb.toString();
    }

    /** Ticki jako m:ss (20 ticków na sekundę). */
    private static String clock(double ticks) {
        // Seconds are truncated: 1250 ticks is 62 s, shown as 1:02.
        int s = (int) (ticks / 20);
        return String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }

    /** Outline of an axis-aligned box, 1.5 px lines; also draws the ruler's measured box. */
    static void box(double x0, double y0, double z0, double x1, double y1, double z1, int color) {
        // Each pass draws the bottom and top edge from corner i to the next, plus one vertical at
        // corner i; the modulo closes the loop.
        double[][] corners = {{x0, z0}, {x1, z0}, {x1, z1}, {x0, z1}};
        for (int i = 0; i < 4; i++) {
            double[] p = corners[i], q = corners[(i + 1) % 4];
            Gizmos.line(new Vec3(p[0], y0, p[1]), new Vec3(q[0], y0, q[1]), color, 1.5f);
            Gizmos.line(new Vec3(p[0], y1, p[1]), new Vec3(q[0], y1, q[1]), color, 1.5f);
            Gizmos.line(new Vec3(p[0], y0, p[1]), new Vec3(p[0], y1, p[1]), color, 1.5f);
        }
    }
}
