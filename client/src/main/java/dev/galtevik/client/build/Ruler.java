/*
 * Keeps a two-point block measurement in the static fields a and b. mark() is driven by a key
 * press and cycles through setting A, setting B and starting over; set() lets other code replace
 * both points at once. size() derives the inclusive block extents from the points, and distance()
 * the centre-to-centre length. tick() draws both blocks, their enclosing box and the A–B line with
 * its length every client tick. size() and tick() also work with A alone, while distance() needs
 * both points.
 */
package dev.galtevik.client.build;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Linijka: pierwszy klawisz ustawia punkt A na celowanym bloku, drugi punkt B, trzeci zaczyna od
 * nowa. Póki punkty są ustawione, w świecie widać oba bloki, obrys mierzonego prostopadłościanu
 * i odcinek A–B.
 */
public final class Ruler {
    /** Same colours as the A and B rows of RulerModule. */
    private static final int COLOR_A = 0xFFFACC15;
    private static final int COLOR_B = 0xFFF97316;

    /**
     * Null until marked; mark() never sets b while a is null.
     */
    private static @Nullable BlockPos a;
    private static @Nullable BlockPos b;

    private Ruler() {}

    public static @Nullable BlockPos a() {
        return a;
    }

    public static @Nullable BlockPos b() {
        return b;
    }

    /**
     * Stores both points as given, with no check between them; with a null, tick() draws nothing
     * and size() returns zeros.
     */
    public static void set(@Nullable BlockPos first, @Nullable BlockPos second) {
        a = first;
        b = second;
    }

    /** A → B → od nowa. Bez celowanego bloku nic się nie zmienia. */
    public static void mark(Minecraft mc) {
        if (mc.player == null || mc.level == null) return;
        // Only a block hit counts; aiming at an entity or at air leaves the points unchanged.
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        BlockPos pos = hit.getBlockPos();
        // With both points set, the press starts a new measurement from this block.
        if (a == null || b != null) {
            a = pos;
            b = null;
        } else {
            b = pos;
        }
    }

    /** Liczba bloków na osiach X, Y, Z, obie granice włącznie: od 3 do 5 to 3 bloki. */
    public static int[] size() {
        if (a == null) return new int[3];
        // With only A set, A is measured against itself, giving 1×1×1.
        BlockPos o = b != null ? b : a;
        // Example: A at (3, 64, 0) and B at (5, 60, 0) give 3, 5, 1.
        return new int[]{Math.abs(o.getX() - a.getX()) + 1, Math.abs(o.getY() - a.getY()) + 1,
                Math.abs(o.getZ() - a.getZ()) + 1};
    }

    /** Odległość w linii prostej między A i B (od środka do środka bloku); 0 bez obu punktów. */
    public static double distance() {
        if (a == null || b == null) return 0;
        // Both centres carry the same 0.5 offset, so integer differences equal centre-to-centre
        // distances: A (0,0,0) to B (3,4,0) gives 5.0.
        double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), dz = b.getZ() - a.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public static void tick(Minecraft mc) {
        if (a == null || mc.player == null || mc.level == null) return;
        block(a, COLOR_A);
        if (b == null) return;
        block(b, COLOR_B);

        // The box spans from the lower corner to one past the upper one, so it encloses both
        // blocks.
        ReplayView.box(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1,
                Math.max(a.getZ(), b.getZ()) + 1, 0xFFF4F4F8);

        // The measured line runs between the block centres, which is what distance() reports.
        Vec3 ca = new Vec3(a.getX() + 0.5, a.getY() + 0.5, a.getZ() + 0.5);
        Vec3 cb = new Vec3(b.getX() + 0.5, b.getY() + 0.5, b.getZ() + 0.5);
        Gizmos.line(ca, cb, COLOR_A, 3f);
        Gizmos.billboardTextOverBlock(String.format(Locale.ROOT, "%.2f m", distance()),
                BlockPos.containing(ca.lerp(cb, 0.5)), 0, COLOR_A, 1.0f).setAlwaysOnTop();
    }

    private static void block(BlockPos pos, int color) {
        // The stroke uses the full colour; color & 0x30FFFFFF keeps the RGB for the fill but sets
        // its alpha to 0x30.
        Gizmos.cuboid(pos, 0.002f, GizmoStyle.strokeAndFill(color, 2f, color & 0x30FFFFFF)).setAlwaysOnTop();
    }
}
