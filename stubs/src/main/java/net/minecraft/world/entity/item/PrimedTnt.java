// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private final int fuse;

    public PrimedTnt(Level level, int fuse) { super(EntityType.TNT, level); this.fuse = fuse; }

    /**
     * The fuse is fixed; Minecraft's counts down each tick.
     */
    public int getFuse() { return fuse; }
}
