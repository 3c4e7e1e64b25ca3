// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.renderpearl.api.textures.FilterMode;

/** No GPU in the stand-in: state setters are no-ops. */
public class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();

    public static void setProjectionMatrix(Object buffer, ProjectionType type) { }
    public static void setShaderFog(Object buffer) { }
    public static SamplerCache getSamplerCache() { return SAMPLERS; }

    public static class SamplerCache {
        public Object getClampToEdge(FilterMode filter) { return filter; }
    }
}
