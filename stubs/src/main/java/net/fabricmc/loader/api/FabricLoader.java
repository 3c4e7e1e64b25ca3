// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.api.ClientModInitializer;

/** Mods are every fabric.mod.json on the class path. */
public final class FabricLoader {
    private static volatile Path gameDir = Path.of("run").toAbsolutePath();
    private static FabricLoader instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    List<String> client = new ArrayList<>();
                    JsonObject entry = o.getAsJsonObject("entrypoints");
                    if (entry != null && entry.has("client")) for (JsonElement e : entry.getAsJsonArray("client")) client.add(e.getAsString());
                    String id = o.get("id").getAsString();
                    // A missing "version" becomes "0" in this stub, unlike Fabric Loader, which
                    // refuses a fabric.mod.json without one.
                    mods.put(id, new ModContainer(new ModMetadata(id, new Version(o.has("version") ? o.get("version").getAsString() : "0")), client));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FabricLoader getInstance() { if (instance == null) instance = new FabricLoader(); return instance; }
    /** The host sets the game directory before the mods start. */
    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath(); }

    /**
     * Only builds the path in this stub; Fabric Loader also creates the config directory when it
     * does not exist.
     */
    public Path getConfigDir() { return gameDir.resolve("config"); }
    public boolean isDevelopmentEnvironment() { return Boolean.getBoolean("fabric.development"); }
    public boolean isModLoaded(String id) { return mods.containsKey(id); }
    public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }
    public java.util.Collection<ModContainer> getAllMods() { return mods.values(); }

    /** Creates every mod's client entry point (no-arg constructor) and calls onInitializeClient(), in class path order. */
    public void runClientEntrypoints() throws ReflectiveOperationException {
        for (ModContainer m : mods.values())
            for (String cls : m.clientEntrypoints())
                ((ClientModInitializer) Class.forName(cls).getDeclaredConstructor().newInstance()).onInitializeClient();
    }

    public record ModContainer(ModMetadata metadata, List<String> clientEntrypoints) { public ModMetadata getMetadata() { return metadata; } }
    public record ModMetadata(String id, Version version) { public Version getVersion() { return version; } }
    public record Version(String friendlyString) { public String getFriendlyString() { return friendlyString; } }
}
