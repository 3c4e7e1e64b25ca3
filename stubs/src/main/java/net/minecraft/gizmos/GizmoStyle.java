// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.gizmos;

public record GizmoStyle(int stroke, float strokeWidth, int fill) {
    public static GizmoStyle strokeAndFill(int stroke, float strokeWidth, int fill) { return new GizmoStyle(stroke, strokeWidth, fill); }
}
