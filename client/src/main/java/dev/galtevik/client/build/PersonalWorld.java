package dev.galtevik.client.build;

import dev.galtevik.client.GalteVikClient;

/**
 * Osobista pora dnia, pogoda i fullbright. Zmienia tylko lokalny widok; zadnych polecen na
 * serwerze. Tutaj jest stan i decyzja, czy cokolwiek nadpisywac.
 */
public final class PersonalWorld {
    /** Pogoda widoczna u nas. {@code SERVER} znaczy, ze jej nie nadpisujemy. */
    public enum Weather {
        SERVER, CLEAR, RAIN, THUNDER
    }

    /** Czas w tickach 0..23999; {@code -1} znaczy czas z serwera. */
    private static int time = -1;
    private static Weather weather = Weather.SERVER;

    private PersonalWorld() {
    }

    // --- Pora dnia i pogoda ------------------------------------------------------------------

    /** Nadpisana pora dnia albo {@code -1}, gdy obowiazuje serwerowa. */
    public static int time() {
        return time;
    }

    /** Wartosc ujemna zdejmuje nadpisanie, inne zawijamy do 0..23999. */
    public static void setTime(int ticks) {
        // For example, 25000 becomes 1000 and 24000 becomes 0. Any negative clears the override
        // rather than wrapping.
        time = ticks < 0 ? -1 : Math.floorMod(ticks, 24_000);
    }

    public static Weather weather() {
        return weather;
    }

    public static void setWeather(Weather w) {
        weather = w;
    }

    // --- Fullbright -------------------------------------------------------------------------

    /** Czy fullbright jest wlaczony (z konfiguracji). */
    public static boolean fullbright() {
        return GalteVikClient.config().fullbright;
    }

    /** Wlacza/wylacza fullbright i zapisuje konfiguracje. */
    public static void setFullbright(boolean on) {
        GalteVikClient.config().fullbright = on;
        GalteVikClient.config().save();
    }

    /** Czas zegara: serwerowy, albo ten sam dzien z nasza pora, gdy jest nadpisana. */
    public static long clockTicks(long serverTicks) {
        if (time < 0) {
            return serverTicks;
        }
        // The server's day number is kept and only the time within the day is replaced. For
        // example, server 50000 with time 6000 gives 54000.
        return Math.floorDiv(serverTicks, 24_000L) * 24_000L + time;
    }

    // --- Wartosci podmian (null = bez zmian) ------------------------------------------------

    /** Natezenie deszczu do podstawienia albo {@code null}. */
    public static Float rainLevel() {
        // null means the server's value is kept.
        return switch (weather) {
            case SERVER -> null;
            case CLEAR -> 0F;
            // Thunder also reports full rain.
            case RAIN, THUNDER -> 1F;
        };
    }

    /** Natezenie burzy do podstawienia albo {@code null}. */
    public static Float thunderLevel() {
        return switch (weather) {
            case SERVER -> null;
            case CLEAR, RAIN -> 0F;
            case THUNDER -> 1F;
        };
    }

    /** Zdejmuje nadpisania pory dnia i pogody. */
    public static void reset() {
        time = -1;
        weather = Weather.SERVER;
    }
}
