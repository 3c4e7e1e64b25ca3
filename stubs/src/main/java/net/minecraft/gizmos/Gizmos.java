// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** World-space debug shapes; nothing is drawn here, each call is only recorded in drawn(), which the host's render prints and each tick clears. */
public class Gizmos {
    /** One recorded shape: where (position text) and, for labels, what. */
    public record Shape(String kind, String at, String text, int color) {}

    private static final List<Shape> drawn = new ArrayList<>();

    public static List<Shape> drawn() { return drawn; }
    private static GizmoProperties add(String kind, Object at, String text, int color) { drawn.add(new Shape(kind, String.valueOf(at), text, color)); return new GizmoProperties(); }

    public static GizmoProperties line(Vec3 from, Vec3 to, int color, float width) { return add("line", from + " " + to, "", color); }
    public static GizmoProperties cuboid(BlockPos pos, float inflate, GizmoStyle style) { return add("cuboid", pos, "", style.stroke()); }
    public static GizmoProperties billboardTextOverBlock(String text, BlockPos pos, int line, int color, float scale) { return add("text", pos, text, color); }
}
