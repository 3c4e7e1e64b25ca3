// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    /**
     * Every part reads zero; Minecraft's default arms and legs are tilted, and set poses persist.
     */
    private static final Rotations ZERO = new Rotations(0f, 0f, 0f);

    public ArmorStand(Level level) { super(EntityType.ARMOR_STAND, level); }

    public Rotations getHeadPose() { return ZERO; }
    public Rotations getBodyPose() { return ZERO; }
    public Rotations getLeftArmPose() { return ZERO; }
    public Rotations getRightArmPose() { return ZERO; }
    public Rotations getLeftLegPose() { return ZERO; }
    public Rotations getRightLegPose() { return ZERO; }
    public boolean isSmall() { return false; }
    public boolean showArms() { return false; }
    public boolean showBasePlate() { return true; }
}
