// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    public int getFoodLevel() { return foodLevel; }
    public float getSaturationLevel() { return saturationLevel; }
}
