// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final Path root;

    public PathPackResources(Path root) { this.root = root; }

    @Override
    public void listResources(PackType type, String namespace, String directory, BiConsumer<Identifier, IoSupplier<InputStream>> output) {
        Path base = root.resolve(type.directory).resolve(namespace);
        Path dir = base.resolve(directory);
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(Files::isRegularFile).sorted().forEach(p -> output.accept(
                    Identifier.fromNamespaceAndPath(namespace, base.relativize(p).toString().replace('\\', '/')), () -> Files.newInputStream(p)));
        } catch (IOException e) {
            // A walk error is thrown here; the real PathPackResources logs it instead.
            throw new UncheckedIOException(e);
        }
    }

    public record PathResourcesSupplier(Path root) implements Pack.ResourcesSupplier {
        @Override public PackResources open(PackLocationInfo info) { return new PathPackResources(root); }
    }
}
