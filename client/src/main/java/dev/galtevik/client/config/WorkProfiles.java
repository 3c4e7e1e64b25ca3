/*
 * Switches game options, fullbright and HUD module flags between named presets kept as flat string
 * maps. `apply` snapshots the current settings into the config backup only when no backup exists
 * yet. It then writes either the user's saved map for that id or the built-in defaults. `restore`
 * writes the snapshot back and clears both the backup and the active id. `capture` and `set` share
 * one key vocabulary: option names, `"fullbright"`, and `"m:"` plus a module id for HUD flags.
 * Each public change is persisted with `config.save()`, and `set` also saves the game options.
 */
package dev.galtevik.client.config;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.hud.HudManager;
import dev.galtevik.client.hud.HudModule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.GraphicsPreset;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.server.level.ParticleStatus;

import org.jspecify.annotations.Nullable;

/**
 * Tryby pracy: gotowe zestawy ustawień. Aktywacja robi snapshot bieżących
 * ustawień i nakłada profil, a {@link #restore()} przywraca snapshot.
 */
public final class WorkProfiles {

    /**
     * Profile ids that the module-set lookup in `defaults` is keyed by.
     */
    public static final List<String> IDS = List.of("build", "record", "performance");

    /** Aktywne moduły HUD dla każdego profilu. */
    private static final Map<String, Set<String>> MODULES = Map.of(
        "build", Set.of("tps", "fps", "target", "chunk", "worldedit", "region", "ruler", "redstone", "piston", "tnt", "minimap"),
        "record", Set.of(),
        "performance", Set.of("tps", "ping", "fps")
    );

    /**
     * Static-only holder.
     */
    private WorkProfiles() {
    }

    public static @Nullable String active() {
        // Stored in config, so the active profile survives restarts; null means no profile is
        // active.
        return GalteVikClient.config().workProfile;
    }

    public static boolean hasBackup() {
        // A non-empty backup means a profile was applied and not yet restored.
        return !GalteVikClient.config().workProfileBackup.isEmpty();
    }

    /** Nakłada profil: pierwsze nałożenie robi snapshot ustawień do przywrócenia. */
    public static void apply(String id) {
        GalteVikConfig config = GalteVikClient.config();
        // Only the first `apply` takes a snapshot. After `apply("build")` then `apply("record")`,
        // the backup still holds the pre-build settings, so `restore` goes back to those and not
        // to the build values.
        if (config.workProfileBackup.isEmpty()) {
            config.workProfileBackup = capture();
        }
        // A user map saved by `saveCurrent` takes priority over the defaults. Because it is a full
        // capture, it sets every option and every module flag.
        Map<String, String> custom = config.workProfileCustom.get(id);
        set(custom != null ? custom : defaults(id));
        config.workProfile = id;
        // Persists the active id, the backup, the fullbright flag and the module states (kept in
        // `config.modules`) together.
        config.save();
    }

    /** Zapisuje bieżące ustawienia jako ręcznie ustawiony profil. */
    public static void saveCurrent(String id) {
        GalteVikConfig config = GalteVikClient.config();
        // Replaces any earlier custom map for this id. It does not change the active profile or
        // the backup.
        config.workProfileCustom.put(id, capture());
        config.save();
    }

    /** Przywraca ustawienia sprzed aktywacji profilu i kończy tryb pracy. */
    public static void restore() {
        GalteVikConfig config = GalteVikClient.config();
        // With no backup nothing is reapplied, but the active id is still cleared below.
        if (!config.workProfileBackup.isEmpty()) {
            set(config.workProfileBackup);
        }
        // An empty map makes `hasBackup` false and lets the next `apply` take a fresh snapshot.
        config.workProfileBackup = new LinkedHashMap<>();
        config.workProfile = null;
        config.save();
    }

    /** Domyślne wartości profilu. */
    private static Map<String, String> defaults(String id) {
        // Insertion order is kept, so `set` applies the option keys in the order listed and then
        // the module flags.
        Map<String, String> m = new LinkedHashMap<>();
        // Keys a profile does not list stay as they are; for example, `"build"` leaves the
        // graphics preset and clouds untouched. Any id other than `"build"` or `"record"` gets the
        // third branch's values.
        switch (id) {
            case "build" -> {
                m.put("renderDistance", "16");
                m.put("fullbright", "true");
                m.put("bobView", "false");
            }
            case "record" -> {
                m.put("graphicsPreset", GraphicsPreset.FANCY.name());
                m.put("renderDistance", "16");
                m.put("clouds", CloudStatus.FANCY.name());
                m.put("particles", ParticleStatus.ALL.name());
                m.put("ambientOcclusion", "true");
                m.put("bobView", "false");
                m.put("fov", "70");
                m.put("fullbright", "false");
            }
            default -> {
                m.put("graphicsPreset", GraphicsPreset.FAST.name());
                m.put("renderDistance", "8");
                m.put("simulationDistance", "6");
                m.put("clouds", CloudStatus.OFF.name());
                m.put("particles", ParticleStatus.MINIMAL.name());
                m.put("fullbright", "false");
            }
        }
        // Every module gets an explicit flag: true if it is in the profile's set, false otherwise.
        // So `"record"`, with an empty set, turns all modules off, and `"performance"` leaves only
        // tps, ping and fps on.
        Set<String> on = MODULES.get(id);
        for (HudModule module : HudManager.MODULES) {
            m.put("m:" + module.id, String.valueOf(on.contains(module.id)));
        }
        return m;
    }

    private static Map<String, String> capture() {
        // Reads exactly the keys `set` understands. Enums are stored by `name()` so `valueOf` can
        // read them back, and numbers are stored as decimal strings.
        Options o = Minecraft.getInstance().options;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("graphicsPreset", o.graphicsPreset().get().name());
        m.put("renderDistance", String.valueOf(o.renderDistance().get()));
        m.put("simulationDistance", String.valueOf(o.simulationDistance().get()));
        m.put("clouds", o.cloudStatus().get().name());
        m.put("particles", o.particles().get().name());
        m.put("ambientOcclusion", String.valueOf(o.ambientOcclusion().get()));
        m.put("bobView", String.valueOf(o.bobView().get()));
        m.put("fov", String.valueOf(o.fov().get()));
        // fullbright is a GalteVik config field, not a game option.
        m.put("fullbright", String.valueOf(GalteVikClient.config().fullbright));
        for (HudModule module : HudManager.MODULES) {
            m.put("m:" + module.id, String.valueOf(module.enabled()));
        }
        return m;
    }

    /**
     * Each entry is applied on its own; an unknown key with no `"m:"` prefix is silently ignored.
     */
    private static void set(Map<String, String> m) {
        Minecraft mc = Minecraft.getInstance();
        Options o = mc.options;
        for (Map.Entry<String, String> e : m.entrySet()) {
            String v = e.getValue();
            // `valueOf` on an unknown enum name and `parseInt` on non-numeric text both throw
            // `IllegalArgumentException` (`NumberFormatException` is a subclass). Only that entry
            // is skipped and logged, and the loop goes on.
            try {
                switch (e.getKey()) {
                    case "graphicsPreset" -> o.graphicsPreset().set(GraphicsPreset.valueOf(v));
                    // Integer options go through `setSafe`, so an out-of-range number keeps the
                    // current value.
                    case "renderDistance" -> setSafe(o.renderDistance(), Integer.parseInt(v));
                    case "simulationDistance" -> setSafe(o.simulationDistance(), Integer.parseInt(v));
                    case "clouds" -> o.cloudStatus().set(CloudStatus.valueOf(v));
                    case "particles" -> o.particles().set(ParticleStatus.valueOf(v));
                    case "ambientOcclusion" -> o.ambientOcclusion().set(Boolean.parseBoolean(v));
                    case "bobView" -> o.bobView().set(Boolean.parseBoolean(v));
                    case "fov" -> setSafe(o.fov(), Integer.parseInt(v));
                    case "fullbright" -> GalteVikClient.config().fullbright = Boolean.parseBoolean(v);
                    default -> {
                        if (e.getKey().startsWith("m:")) {
                            // Strips the two-character prefix, so `"m:tps"` becomes `"tps"`. An id
                            // no module has matches nothing.
                            String id = e.getKey().substring(2);
                            for (HudModule module : HudManager.MODULES) {
                                if (module.id.equals(id)) {
                                    module.setEnabled(Boolean.parseBoolean(v));
                                }
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException ex) {
                GalteVikClient.LOGGER.warn("Tryb pracy: pomijam {}={}", e.getKey(), v);
            }
        }
        // Game options are saved once, after all entries are applied. Fullbright and module flags
        // live in the GalteVik config, which the callers save.
        o.save();
    }

    private static void setSafe(OptionInstance<Integer> option, int value) {
        // `validateValue` returns an empty Optional for a value outside the option's range, in
        // which case nothing is set.
        if (option.values().validateValue(value).isPresent()) {
            option.set(value);
        }
    }
}
