// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.screens.worldselection;

public class WorldCreationContext {
    public static class WorldOptions {
        /**
         * Fixed false; the game's checks the world's options.
         */
        public boolean isOldCustomizedWorld() { return false; }
    }

    private final WorldOptions options = new WorldOptions();

    public WorldOptions options() { return options; }
    public void validate() {}
}
