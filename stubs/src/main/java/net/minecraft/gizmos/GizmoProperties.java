// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.gizmos;

public class GizmoProperties {
    public GizmoProperties setAlwaysOnTop() { return this; }
}
