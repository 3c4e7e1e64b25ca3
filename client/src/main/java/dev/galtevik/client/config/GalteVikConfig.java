/*
 * Holds the client's settings as public fields that Gson maps to and from galtevik.json in the
 * Fabric config directory. load() first moves an old lumina.json into place when galtevik.json is
 * absent. It then parses the file and replaces any null collection with an empty one. On a missing
 * file, a null parse result or any exception, it returns a fresh instance with the field defaults.
 * save() writes the whole object back as pretty-printed JSON, creating the directory first.
 */
package dev.galtevik.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.galtevik.client.GalteVikClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.jspecify.annotations.Nullable;

/** Klienckie ustawienia zapisywane w galtevik.json. */
public class GalteVikConfig {
    /**
     * Pretty printing keeps galtevik.json readable when edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, so load() and save() use the same path for the whole
     * session.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("galtevik.json");

    /** Stan modułu HUD: włączony + pozycja. */
    public static class ModuleState {
        public boolean enabled;
        public float x;
        public float y;

        /**
         * Gives Gson a constructor to call for map values; fields keep false and 0 until JSON sets
         * them.
         */
        public ModuleState() {}

        public ModuleState(boolean enabled, float x, float y) {
            this.enabled = enabled;
            this.x = x;
            this.y = y;
        }
    }

    public boolean customTitleScreen = true;
    public String uiStyle = "modern";

    /** Nowoczesny styl UI, chyba że wybrano "classic". */
    public boolean modernUi() {
        // Any value other than exactly "classic" counts as modern, including null and differently
        // cased text; for example "Classic" returns true.
        return !"classic".equals(uiStyle);
    }

    public boolean modernChat = true;
    public boolean chatSpacingSet3 = false;
    public boolean modernHud = true;
    public boolean modernInventory = true;
    public boolean hudBackground = true;
    public boolean nickIcons = true;
    public boolean regionsPreview = true;
    public boolean waypointsInWorld = true;
    public boolean minimapLayout = false;
    /**
     * fullbright, autoTool and autoReconnect have no initializer, so they start false.
     */
    public boolean fullbright;
    public boolean autoTool;
    public boolean autoRefill = true;
    public boolean chatMentions = true;
    public boolean chatStack = true;
    public boolean autoReconnect;
    public boolean durabilityWarning = true;
    public boolean adminNametags = true;
    /** Pusty = brak peleryny. */
    public String cape = "";
    public boolean fontPackOffered = false;
    public boolean uiPackOffered = false;
    /**
     * Null means no profile is chosen; load() does not replace it as it does the collections.
     */
    public @Nullable String workProfile;
    public Map<String, String> workProfileBackup = new LinkedHashMap<>();
    public Map<String, Map<String, String>> workProfileCustom = new LinkedHashMap<>();
    public List<String> favoriteServers = new ArrayList<>();
    /**
     * LinkedHashMap keeps insertion order, so entries are written back to JSON in the order they
     * were read or added.
     */
    public Map<String, ModuleState> modules = new LinkedHashMap<>();

    public static GalteVikConfig load() {
        // Migracja starego pliku lumina.json → galtevik.json.
        Path old = FILE.resolveSibling("lumina.json");
        // Migration runs only when galtevik.json is absent. If the move fails, lumina.json stays
        // in place and defaults are loaded below.
        if (!Files.exists(FILE) && Files.exists(old)) {
            try {
                Files.move(old, FILE);
            } catch (Exception e) {
                GalteVikClient.LOGGER.warn("Nie udało się przenieść {}", old, e);
            }
        }
        if (Files.exists(FILE)) {
            try {
                // An empty file makes fromJson return null, which falls through to defaults.
                // Malformed JSON throws and is caught below.
                GalteVikConfig config = GSON.fromJson(Files.readString(FILE), GalteVikConfig.class);
                if (config != null) {
                    // A JSON null overrides the field initializer, so each collection is restored
                    // here and callers can use them without null checks.
                    if (config.modules == null) config.modules = new LinkedHashMap<>();
                    if (config.favoriteServers == null) config.favoriteServers = new ArrayList<>();
                    if (config.workProfileBackup == null) config.workProfileBackup = new LinkedHashMap<>();
                    if (config.workProfileCustom == null) config.workProfileCustom = new LinkedHashMap<>();
                    return config;
                }
            } catch (Exception e) {
                GalteVikClient.LOGGER.warn("Nie udało się wczytać {} - używam domyślnych ustawień", FILE, e);
            }
        }
        return new GalteVikConfig();
    }

    public void save() {
        try {
            // Needed on the first run, before the config directory exists; it does nothing when
            // the directory is already there.
            Files.createDirectories(FILE.getParent());
            // A failed write is only logged, so the in-memory settings stay in use but are not
            // persisted.
            Files.writeString(FILE, GSON.toJson(this));
        } catch (IOException e) {
            GalteVikClient.LOGGER.error("Nie udało się zapisać {}", FILE, e);
        }
    }
}
