// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = new Holder.Direct<>(new Attribute(20.0));
    public static final Holder<Attribute> ATTACK_DAMAGE = new Holder.Direct<>(new Attribute(1.0));
    /**
     * 0.1 is the player's base; Minecraft's own default is 0.7.
     */
    public static final Holder<Attribute> MOVEMENT_SPEED = new Holder.Direct<>(new Attribute(0.1));
}
