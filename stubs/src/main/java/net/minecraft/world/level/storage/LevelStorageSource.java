// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

/** Worlds are the folders under the game directory's saves; a summary is read from the folder alone. */
public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) { this.baseDir = baseDir; }

    public Path getLevelPath(String levelId) { return baseDir.resolve(levelId); }
    public LevelCandidates findLevelCandidates() {
        // Any subfolder counts as a world here, while Minecraft keeps only folders that hold a
        // level.dat file.
        if (!Files.isDirectory(baseDir)) return new LevelCandidates(List.of());
        try (Stream<Path> dirs = Files.list(baseDir)) {
            return new LevelCandidates(dirs.filter(Files::isDirectory).sorted().toList());
        } catch (IOException e) {
            throw new LevelStorageException(Component.translatable("selectWorld.load_folder_access"));
        }
    }
    /**
     * Summaries come from the folder name and modification time alone; Minecraft reads them from
     * level.dat.
     */
    public CompletableFuture<List<LevelSummary>> loadLevelSummaries(LevelCandidates candidates) {
        return CompletableFuture.supplyAsync(() -> candidates.levels().stream().map(dir -> {
            String id = dir.getFileName().toString();
            if (Files.isSymbolicLink(dir)) return new LevelSummary.SymlinkLevelSummary(id, dir.resolve("icon.png"));
            try {
                return new LevelSummary(id, id, Files.getLastModifiedTime(dir).toMillis(), GameType.SURVIVAL, false, false, dir.resolve("icon.png"));
            } catch (IOException e) {
                return (LevelSummary) new LevelSummary.CorruptedLevelSummary(id, dir.resolve("icon.png"), 0L);
            }
        }).toList());
    }
    public LevelStorageAccess createAccess(String levelId) throws IOException { return new LevelStorageAccess(getLevelPath(levelId)); }
    public LevelStorageAccess validateAndCreateAccess(String levelId) throws IOException {
        if (!Files.isDirectory(getLevelPath(levelId))) throw new IOException("No world " + levelId);
        return createAccess(levelId);
    }

    public record LevelCandidates(List<Path> levels) {
    }

    public static class LevelStorageAccess implements AutoCloseable {
        private final Path dir;

        public LevelStorageAccess(Path dir) { this.dir = dir; }

        public Path getLevelPath(LevelResource resource) { return dir.resolve(resource.id()); }
        public void deleteLevel() throws IOException {
            if (!Files.exists(dir)) return;
            try (Stream<Path> all = Files.walk(dir)) {
                for (Path p : all.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            } catch (UncheckedIOException e) {
                throw e.getCause();
            }
        }
        /**
         * Both close methods do nothing, while Minecraft's access holds the world's session lock
         * and releases it on close.
         */
        public void safeClose() { }
        @Override public void close() throws IOException { }
    }
}
