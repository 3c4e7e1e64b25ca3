// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    private static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private final int duration, amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this.effect = effect; this.duration = duration; this.amplifier = amplifier; }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public boolean endsWithin(int ticks) { return !isInfiniteDuration() && duration <= ticks; }
    /**
     * Orders by duration alone, longest first, with infinite (-1) last; Minecraft also weighs
     * ambient status and effect colour.
     */
    @Override public int compareTo(MobEffectInstance o) { return Integer.compare(o.duration, duration); }
}
