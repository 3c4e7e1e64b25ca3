// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.brigadier;

public class StringReader {
    private final String string;

    public StringReader(String string) { this.string = string; }

    /**
     * No cursor: always the whole string, where Brigadier returns the text after its cursor.
     */
    public String getRemaining() { return string; }
}
