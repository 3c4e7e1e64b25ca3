// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.input;

public interface InputWithModifiers {
    int modifiers();
    default boolean hasShiftDown() { return (modifiers() & 0x3) != 0; }
    default boolean hasControlDown() { return (modifiers() & 0xC0) != 0; }
    default boolean hasControlDownWithQuirk() { return (modifiers() & 0xCC0) != 0; }
}
