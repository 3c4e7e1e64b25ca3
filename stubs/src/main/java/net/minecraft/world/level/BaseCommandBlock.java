// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level;

public class BaseCommandBlock {
    private String command = "";
    private boolean trackOutput = true;

    /**
     * Always empty, because this class has no setter, unlike the game's setCommand.
     */
    public String getCommand() { return command; }
    public boolean isTrackOutput() { return trackOutput; }
    public void setTrackOutput(boolean trackOutput) { this.trackOutput = trackOutput; }
}
