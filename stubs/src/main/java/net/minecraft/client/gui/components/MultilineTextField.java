// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.components;

public class MultilineTextField {
    private String value = "";
    private int cursor;

    String value() { return value; }

    public void insertText(String text) {
        value = value.substring(0, cursor) + text + value.substring(cursor);
        cursor += text.length();
    }
}
