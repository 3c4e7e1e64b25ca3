// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FluidState;

public class FluidTags {
    /**
     * Typed by FluidState here; the real tag is typed by Fluid.
     */
    public static final TagKey<FluidState> WATER = new TagKey<>(Identifier.withDefaultNamespace("water"));
}
