// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.renderer;

import org.joml.Matrix4f;

public class ProjectionMatrixBuffer {
    public ProjectionMatrixBuffer(String label) { }

    /**
     * Returns the matrix, not a buffer.
     */
    public Object getBuffer(Matrix4f matrix) { return matrix; }
}
