// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.storage;

import java.nio.file.Path;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class LevelSummary implements Comparable<LevelSummary> {
    private final String levelId, levelName;
    private final long lastPlayed;
    private final GameType gameMode;
    private final boolean hardcore, commands;
    private final Path icon;

    public LevelSummary(String levelId, String levelName, long lastPlayed, GameType gameMode, boolean hardcore, boolean commands, Path icon) {
        this.levelId = levelId; this.levelName = levelName; this.lastPlayed = lastPlayed; this.gameMode = gameMode;
        this.hardcore = hardcore; this.commands = commands; this.icon = icon;
    }

    public String getLevelId() { return levelId; }
    public String getLevelName() { return levelName; }
    public long getLastPlayed() { return lastPlayed; }
    public GameType getGameMode() { return gameMode; }
    public boolean isHardcore() { return hardcore; }
    public boolean hasCommands() { return commands; }
    public Path getIcon() { return icon; }
    /**
     * Fixed text, not the saved version name as in Minecraft.
     */
    public Component getWorldVersionName() { return Component.literal("stand-in"); }
    /**
     * Only the id, while Minecraft builds this line from game mode, hardcore, cheats and version.
     */
    public Component getInfo() { return Component.literal(levelId); }
    public Component primaryActionMessage() { return Component.translatable("selectWorld.select"); }
    /**
     * These flags are fixed whatever the world holds, unlike Minecraft, which derives them from
     * the stored summary and lock.
     */
    public boolean primaryActionActive() { return true; }
    public boolean canEdit() { return true; }
    public boolean canDelete() { return true; }
    public boolean canRecreate() { return true; }
    public boolean isLocked() { return false; }
    public boolean isCompatible() { return true; }
    public boolean requiresManualConversion() { return false; }
    public boolean shouldBackup() { return false; }
    public boolean isDowngrade() { return false; }
    @Override public int compareTo(LevelSummary o) { return lastPlayed != o.lastPlayed ? Long.compare(o.lastPlayed, lastPlayed) : levelId.compareTo(o.levelId); }

    public static class CorruptedLevelSummary extends LevelSummary {
        public CorruptedLevelSummary(String levelId, Path icon, long lastPlayed) { super(levelId, levelId, lastPlayed, GameType.SURVIVAL, false, false, icon); }
        @Override public boolean primaryActionActive() { return false; }
    }

    public static class SymlinkLevelSummary extends LevelSummary {
        public SymlinkLevelSummary(String levelId, Path icon) { super(levelId, levelId, 0L, GameType.SURVIVAL, false, false, icon); }
    }
}
