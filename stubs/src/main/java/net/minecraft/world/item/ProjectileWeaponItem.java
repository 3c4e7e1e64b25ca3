// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
    /**
     * Concrete here with a stack size of 1, while the game's class is abstract.
     */
    public ProjectileWeaponItem(int maxDamage) { super(1, maxDamage); }
}
