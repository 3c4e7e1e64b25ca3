/*
 * Groups the HUD's one-line modules as nested TextModule subclasses, each supplying a value and
 * optionally a label, value color and indicator. Several read live state from the TPS tracker, the
 * connection, X-ray, freecam or GalteVikServer, and return fixed sample values when no player
 * exists so the preview still has content. available gates a module on a server permission, while
 * visible decides from live state whether it is drawn.
 */
package dev.galtevik.client.hud.modules;

import dev.galtevik.client.build.Freecam;
import dev.galtevik.client.build.Xray;
import dev.galtevik.client.hud.TextModule;
import dev.galtevik.client.hud.TpsTracker;
import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.Theme;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;

/** The simple single-line modules: TPS, ping, FPS, server, X-ray, freecam, reports, clock. */
public final class TextModules {
    private TextModules() {}

    /** Server TPS from the tracker; the dot is palette-coded. */
    public static class Tps extends TextModule {
        public Tps() { super("tps", true, 0.005f, 0.01f); }

        /**
         * With no player the tracker is skipped and 20.0 is used; a negative tracker value is
         * shown as "…".
         */
        private double tps() { return mc().player == null ? 20.0 : TpsTracker.tps(); }

        @Override
        protected String value(boolean preview) {
            double tps = tps();
            return tps < 0 ? "…" : String.format(Locale.ROOT, "%.1f", tps);
        }

        @Override
        protected String label() {
            double mspt = mc().player == null ? 2.4 : TpsTracker.mspt();
            // A negative mspt drops the milliseconds and leaves just "TPS"; with no player 2.4 is
            // used.
            return mspt >= 0 ? String.format(Locale.ROOT, "TPS  ·  %.1f ms", mspt) : "TPS";
        }

        @Override
        protected Indicator indicator(boolean preview) {
            return new Indicator.Dot(TpsTracker.color(tps()));
        }
    }

    public static class Ping extends TextModule {
        public Ping() { super("ping", true, 0.005f, 0.09f); }

        /**
         * Returns 42 when no game is loaded, and -1 when the local player has no tab entry, which
         * value then shows as "?".
         */
        private int ping() {
            ClientPacketListener conn = mc().getConnection();
            LocalPlayer local = mc().player;
            if (conn == null || local == null) return 42;
            PlayerInfo info = conn.getPlayerInfo(local.getUUID());
            return info == null ? -1 : info.getLatency();
        }

        @Override
        protected String value(boolean preview) {
            int ping = ping();
            return ping < 0 ? "?" : String.valueOf(ping);
        }

        @Override
        protected String label() { return "ms"; }

        @Override
        protected Indicator indicator(boolean preview) {
            // -1 shows zero bars; under 80 ms gives three bars, under 180 two, anything higher
            // one, so 120 ms gives two.
            int ping = ping();
            if (ping < 0) return new Indicator.Bars(0, 0xFF74747C);
            if (ping < 80) return new Indicator.Bars(3, 0xFF4ADE80);
            if (ping < 180) return new Indicator.Bars(2, 0xFFFACC15);
            return new Indicator.Bars(1, 0xFFF87171);
        }
    }

    public static class Fps extends TextModule {
        public Fps() { super("fps", true, 0.005f, 0.17f); }

        @Override
        protected String value(boolean preview) {
            return String.valueOf(mc().getFps());
        }

        @Override
        protected String label() { return "FPS"; }
    }

    /** Server address, or "Singleplayer" for an integrated server. */
    public static class Server extends TextModule {
        public Server() { super("server", true, 0.995f, 0.01f); }

        @Override
        protected String value(boolean preview) {
            // A remote server shows its address and an integrated server "Singleplayer"; otherwise
            // a fixed address string is returned.
            ServerData server = mc().getCurrentServer();
            if (server != null) return server.ip;
            if (mc().hasSingleplayerServer()) return "Singleplayer";
            return "play.example.com";
        }

        @Override
        protected Indicator indicator(boolean preview) {
            return new Indicator.Dot(Theme.BRAND_LIGHT);
        }
    }

    /** Shown only while X-ray is on. */
    public static class XrayStatus extends TextModule {
        public XrayStatus() { super("xray", true, 0.5f, 0.92f); }

        @Override
        public boolean available() {
            return dev.galtevik.client.net.GalteVikServer.xrayAllowed();
        }

        @Override
        public boolean visible() { return Xray.enabled(); }

        @Override
        protected String value(boolean preview) { return "X-RAY"; }

        @Override
        protected String label() {
            // The ore count comes from Xray, with 124 used when no player exists.
            int count = mc().player == null ? 124 : Xray.count();
            return count + " " + TargetModule.t("galtevik.xray.ores");
        }

        @Override
        protected int valueColor() { return Theme.ACCENT; }

        @Override
        protected Indicator indicator(boolean preview) {
            return new Indicator.Dot(Theme.ACCENT);
        }
    }

    /** Shown only while Freecam is active. */
    public static class FreecamStatus extends TextModule {
        public FreecamStatus() { super("freecam", true, 0.5f, 0.86f); }

        @Override
        public boolean available() {
            return dev.galtevik.client.net.GalteVikServer.freecamAllowed();
        }

        @Override
        public boolean visible() { return Freecam.active(); }

        @Override
        protected String value(boolean preview) { return "FREECAM"; }

        @Override
        protected String label() { return TargetModule.t("galtevik.freecam.hint"); }

        @Override
        protected int valueColor() { return 0xFFFACC15; }

        @Override
        protected Indicator indicator(boolean preview) {
            return new Indicator.Dot(0xFFFACC15);
        }
    }

    /** Open-reports counter for staff on duty - 0 reports simply disappears from the HUD. */
    public static class ReportsStatus extends TextModule {
        public ReportsStatus() { super("reports", true, 0.995f, 0.5f); }

        @Override
        public boolean available() {
            return dev.galtevik.client.net.GalteVikServer.adminPerms().reports();
        }

        @Override
        public boolean visible() {
            return dev.galtevik.client.net.GalteVikServer.adminPerms().reports()
                    && dev.galtevik.client.net.GalteVikServer.onDuty()
                    && dev.galtevik.client.net.GalteVikServer.reportsOpen() > 0;
        }

        @Override
        protected String value(boolean preview) {
            // Shows 3 when no player exists.
            return String.valueOf(mc().player == null ? 3 : dev.galtevik.client.net.GalteVikServer.reportsOpen());
        }

        @Override
        protected String label() { return TargetModule.t("galtevik.reports.hud"); }

        @Override
        protected int valueColor() { return 0xFFF87171; }

        @Override
        protected Indicator indicator(boolean preview) {
            return new Indicator.Dot(0xFFF87171);
        }
    }

    public static class Clock extends TextModule {
        private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("HH:mm");

        public Clock() { super("clock", false, 0.995f, 0.09f); }

        @Override
        protected String value(boolean preview) {
            // Reads the local system clock on each call, formatted as 24-hour time, e.g. "09:05".
            return LocalTime.now().format(FORMAT);
        }
    }
}
