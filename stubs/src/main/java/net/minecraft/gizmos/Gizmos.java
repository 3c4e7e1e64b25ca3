// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.gizmos;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** World-space debug shapes; nothing is drawn here. */
public class Gizmos {
    public static GizmoProperties line(Vec3 from, Vec3 to, int color, float width) { return new GizmoProperties(); }
    public static GizmoProperties cuboid(BlockPos pos, float inflate, GizmoStyle style) { return new GizmoProperties(); }
    public static GizmoProperties billboardTextOverBlock(String text, BlockPos pos, int line, int color, float scale) { return new GizmoProperties(); }
}
