// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    public boolean isEscape() { return key == 41; }
    public boolean isConfirmation() { return key == 40 || key == 88; }
    public boolean isUp() { return key == 82; }
    public boolean isDown() { return key == 81; }
}
