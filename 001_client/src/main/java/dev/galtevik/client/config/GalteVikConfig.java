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

/**
 * Trwała konfiguracja klienta GalteVik. Zapisywana jako {@code config/galtevik.json}.
 */
public class GalteVikConfig {

    /**
     * Pretty printing keeps the file readable for hand edits; it has no effect on parsing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("galtevik.json");

    /** Niestandardowy ekran tytułowy. */
    public boolean customTitleScreen = true;
    /** Styl interfejsu GalteVik: "modern" (domyślny) lub "classic" (vanilla). */
    public String uiStyle = "modern";

    /** Czy używać nowoczesnego stylu UI GalteVik (false = interfejs vanilla). */
    public boolean modernUi() {
        // Any value other than "classic" counts as modern, including null or an unknown name.
        return !"classic".equals(uiStyle);
    }
    /** Nowoczesny wygląd okna czatu. */
    public boolean modernChat = true;
    /** Czat wg Spacing Set 3. Domyślnie wyłączone. */
    public boolean chatSpacingSet3 = false;
    /** Nowoczesny wygląd HUD. */
    public boolean modernHud = true;
    /** Nowoczesny wygląd ekwipunku. */
    public boolean modernInventory = true;
    /** Tło modułów HUD. */
    public boolean hudBackground = true;
    /** Ikony i kolory nicków na czacie. */
    public boolean nickIcons = true;
    /** Podgląd regionów. */
    public boolean regionsPreview = true;
    /** Znaczniki w świecie. */
    public boolean waypointsInWorld = true;
    /** Układ HUD z minimapą. */
    public boolean minimapLayout = false;
    /** Fullbright - jasne oświetlenie gry. */
    public boolean fullbright = false;
    /** Oznaczenia administracji nad nickami. */
    public boolean adminNametags = true;
    /** Wybrana peleryna. */
    public String cape = "";
    /** Czy zaproponowano już pakiet czcionki. */
    public boolean fontPackOffered = false;
    /** Czy zaproponowano już pakiet UI. */
    public boolean uiPackOffered = false;
    /** Aktywny tryb pracy (build/record/performance) albo null. */
    public @Nullable String workProfile;
    /** Snapshot ustawień sprzed aktywacji trybu pracy. */
    public Map<String, String> workProfileBackup = new LinkedHashMap<>();
    /** Zapisane przez użytkownika wartości profili. */
    public Map<String, Map<String, String>> workProfileCustom = new LinkedHashMap<>();
    /** Ulubione serwery. */
    public List<String> favoriteServers = new ArrayList<>();

    /** Stan każdego modułu HUD: włączony + pozycja (0..1 od lewej, 0..1 od góry). */
    public Map<String, ModuleState> modules = new LinkedHashMap<>();

    /**
     * Gson fills this through the no-arg constructor. Stored x/y are clamped to 0..1 only when
     * read in HudModule, so out-of-range values in the file are tolerated.
     */
    public static class ModuleState {
        public boolean enabled;
        public float x;
        public float y;

        public ModuleState() {
        }

        public ModuleState(boolean enabled, float x, float y) {
            this.enabled = enabled;
            this.x = x;
            this.y = y;
        }
    }

    public static GalteVikConfig load() {
        Path old = FILE.resolveSibling("lumina.json");
        // The old lumina.json is moved only when galtevik.json does not exist yet, so an existing
        // new file is never overwritten. A failed move is only logged, and the loader then falls
        // back to defaults.
        if (!Files.exists(FILE) && Files.exists(old)) {
            try {
                Files.move(old, FILE);
            } catch (Exception e) {
                GalteVikClient.LOGGER.warn("Nie udało się przenieść {}", old, e);
            }
        }
        if (Files.exists(FILE)) {
            try {
                // Gson returns null for an empty file, and that case falls through to defaults.
                // Fields missing from the JSON keep their initializers, but an explicit JSON null
                // replaces them.
                GalteVikConfig config = GSON.fromJson(Files.readString(FILE), GalteVikConfig.class);
                if (config != null) {
                    // Collections written as null are replaced, so callers can use them without
                    // null checks.
                    if (config.modules == null) {
                        config.modules = new LinkedHashMap<>();
                    }
                    if (config.favoriteServers == null) {
                        config.favoriteServers = new ArrayList<>();
                    }
                    if (config.workProfileBackup == null) {
                        config.workProfileBackup = new LinkedHashMap<>();
                    }
                    if (config.workProfileCustom == null) {
                        config.workProfileCustom = new LinkedHashMap<>();
                    }
                    return config;
                }
            } catch (Exception e) {
                // A parse or read failure gives a fresh default config. The broken file stays on
                // disk until the next save() overwrites it.
                GalteVikClient.LOGGER.warn("Nie udało się wczytać {} - używam domyślnych ustawień", FILE, e);
            }
        }
        return new GalteVikConfig();
    }

    public void save() {
        try {
            Files.createDirectories(FILE.getParent());
            // The whole file is rewritten on every call.
            Files.writeString(FILE, GSON.toJson(this));
        } catch (IOException e) {
            // Failures are only logged; the in-memory config keeps its values and the caller is
            // not told.
            GalteVikClient.LOGGER.error("Nie udało się zapisać {}", FILE, e);
        }
    }
}
