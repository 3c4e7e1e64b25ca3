// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> POISON = register("poison", false);
    public static final Holder<MobEffect> WITHER = register("wither", false);
    public static final Holder<MobEffect> HUNGER = register("hunger", false);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", true);

    /**
     * These are direct holders in no registry, unlike Minecraft's registered reference holders.
     */
    private static Holder<MobEffect> register(String id, boolean beneficial) { return new Holder.Direct<>(new MobEffect(id, beneficial)); }
}
