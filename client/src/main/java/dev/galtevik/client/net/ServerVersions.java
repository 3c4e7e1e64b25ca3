package dev.galtevik.client.net;

import dev.galtevik.client.GalteVikClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.client.multiplayer.ServerData;

import org.jspecify.annotations.Nullable;

/**
 * Dobór wersji serwera przez API ViaFabricPlus. Wersję per serwer przechowuje ViaFabricPlus,
 * GalteVik jej nie dubluje: listę bierze z ViaVersion i ustawia wybór przez API wtyczki.
 *
 * ViaFabricPlus jest opcjonalny, więc używamy go WYŁĄCZNIE przez refleksję, a każdy
 * błąd wywołania wyłącza funkcję zamiast rzucać wyjątkiem dalej.
 */
public final class ServerVersions {
    private static final String API = "com.viaversion.viafabricplus.api.ViaFabricPlusAPI";
    private static final String TRANSLATION = "com.viaversion.viafabricplus.api.protocoltranslator.ProtocolTranslation";
    private static final String PROTOCOL = "com.viaversion.viaversion.api.protocol.version.ProtocolVersion";

    /**
     * Wersja wybieralna. {@code handle} to żywy {@code ProtocolVersion} ViaFabricPlus —
     * trzeba go oddać z powrotem do API, więc trzymamy oryginał, nie kopię.
     */
    public record Version(Object handle, String name, int protocol) {
    }

    /**
     * Filled once by the first successful releases() call and then reused; null means not built
     * yet. A failed build leaves it null, but fail() has already disabled the feature, so it is
     * not retried.
     */
    private static @Nullable List<Version> releases;
    /**
     * One-way switch: set by fail() and never cleared, so after the first reflective error
     * available() stays false for the rest of the run.
     */
    private static boolean failed;

    private ServerVersions() {
    }

    public static boolean available() {
        return !failed && FabricLoader.getInstance().isModLoaded("viafabricplus");
    }

    // --- zaplecze refleksyjne -------------------------------------------------

    private static @Nullable Object translation() throws ReflectiveOperationException {
        // A null API object gives null, which every caller treats as "do nothing".
        Object api = Class.forName("com.viaversion.viafabricplus.ViaFabricPlus").getMethod("api").invoke(null);
        return api == null ? null : Class.forName(API).getMethod("protocolTranslation").invoke(api);
    }

    private static Method method(String name, Class<?>... args) throws ReflectiveOperationException {
        return Class.forName(TRANSLATION).getMethod(name, args);
    }

    private static Object auto() throws ReflectiveOperationException {
        return Class.forName(TRANSLATION).getField("AUTO_DETECT_VERSION").get(null);
    }

    private static Version version(Object handle) throws ReflectiveOperationException {
        Class<?> cls = Class.forName(PROTOCOL);
        return new Version(handle,
                (String) cls.getMethod("getName").invoke(handle),
                (Integer) cls.getMethod("getVersion").invoke(handle));
    }

    /**
     * Logs only the first failure; later errors are swallowed silently.
     */
    private static void fail(Throwable e) {
        if (!failed) {
            GalteVikClient.LOGGER.warn("ViaFabricPlus: nieobsługiwana wersja API, wybór wersji serwera wyłączony", e);
        }
        failed = true;
    }

    // --- sterowanie -----------------------------------------------------------

    /** Przełącza ViaFabricPlus na auto-wykrywanie, chyba że cel ustawiono na wersję inną niż natywna. */
    public static void autoDetect() {
        if (!available()) {
            return;
        }
        try {
            Object api = translation();
            if (api == null) {
                return;
            }
            // Cel inny niż natywna wersja klienta zostaje; brak celu albo wersja natywna dostają AUTO_DETECT.
            Object target = method("targetVersion").invoke(api);
            // Pinned is decided by protocol number, so a target equal to the client's own protocol
            // is treated as unset and replaced.
            boolean pinned = target != null && version(target).protocol() != SharedConstants.getCurrentVersion().protocolVersion();
            if (pinned) {
                return;
            }
            // AUTO_DETECT_VERSION is passed as an ordinary ProtocolVersion, with false as the
            // second flag.
            method("setTargetVersion", Class.forName(PROTOCOL), boolean.class).invoke(api, auto(), false);
        } catch (Throwable e) {
            fail(e);
        }
    }

    /** Wymuszona wersja tego serwera albo {@code null}, gdy brak wpisu lub ustawione auto-wykrywanie. */
    public static @Nullable Version forced(ServerData server) {
        if (!available()) {
            return null;
        }
        try {
            Object api = translation();
            Object raw = api == null ? null : method("serverVersion", ServerData.class).invoke(api, server);
            // Reference comparison against the AUTO_DETECT_VERSION constant, so auto-detect reads
            // as no forced version.
            if (raw == null || raw == auto()) {
                return null;
            }
            return version(raw);
        } catch (Throwable e) {
            fail(e);
            return null;
        }
    }

    public static void force(ServerData server, @Nullable Version version) {
        if (!available()) {
            return;
        }
        try {
            Object api = translation();
            if (api != null) {
                // A null version passes null to setServerVersion.
                method("setServerVersion", ServerData.class, Class.forName(PROTOCOL))
                        .invoke(api, server, version == null ? null : version.handle());
            }
        } catch (Throwable e) {
            fail(e);
        }
    }

    /** Lista ze źródła wtyczki: tylko wydania i tylko znane wersje. */
    public static List<Version> releases() {
        if (releases != null || !available()) {
            // Without the plugin, or after a failure, this gives an empty immutable list, never
            // null.
            return releases != null ? releases : List.of();
        }
        List<Version> out = new ArrayList<>();
        try {
            Class<?> cls = Class.forName(PROTOCOL);
            Object release = Class.forName("com.viaversion.viaversion.api.protocol.version.VersionType").getField("RELEASE").get(null);
            // Keeps the plugin's reversed order; filtering below drops entries but never reorders
            // them.
            List<?> all = (List<?>) cls.getMethod("getReversedProtocols").invoke(null);
            for (Object pv : all) {
                if (cls.getMethod("getVersionType").invoke(pv) != release) {
                    continue;
                }
                if (!(boolean) cls.getMethod("isKnown").invoke(pv)) {
                    continue;
                }
                out.add(version(pv));
            }
        } catch (Throwable e) {
            fail(e);
            return List.of();
        }
        // An immutable copy, so callers cannot change the cached list.
        releases = List.copyOf(out);
        return releases;
    }
}
