// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public enum FluidState {
    EMPTY, WATER;

    public boolean isEmpty() { return this == EMPTY; }
    /**
     * Only WATER with FluidTags.WATER matches; there are no lava states.
     */
    public boolean is(TagKey<FluidState> tag) { return this == WATER && tag.equals(FluidTags.WATER); }
}
