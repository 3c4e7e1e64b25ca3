// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    protected final List<MobEffectInstance> effects = new ArrayList<>();
    private float health;
    public int hurtTime, hurtDuration = 10;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); health = getMaxHealth(); }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.clamp(health, 0f, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * Always zero; Minecraft reports the real absorption and armour.
     */
    public float getAbsorptionAmount() { return 0f; }
    public int getArmorValue() { return 0; }
    /**
     * Only the attribute's default; Minecraft adds the entity's modifiers.
     */
    public double getAttributeValue(Holder<Attribute> attribute) { return attribute.value().getDefaultValue(); }
    public boolean isAlive() { return !isRemoved() && health > 0; }
    public boolean isDeadOrDying() { return health <= 0; }
    public boolean showVehicleHealth() { return true; }
    public Collection<MobEffectInstance> getActiveEffects() { return effects; }
    public boolean hasEffect(Holder<MobEffect> effect) { for (MobEffectInstance e : effects) if (e.getEffect().equals(effect)) return true; return false; }
    /**
     * Always empty; Minecraft returns what the entity wears or holds.
     */
    public ItemStack getItemBySlot(EquipmentSlot slot) { return ItemStack.EMPTY; }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
}
