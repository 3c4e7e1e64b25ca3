/*
 * Fetches skin PNGs over HTTP and turns every failure into text for the status line. All requests
 * go through call(), which returns the reply's bytes or fails with a Failure that carries that
 * text. The public methods build their URLs from the account service base (accounts()) or the
 * network base, then turn the replies into a Skin, a Page, bytes or nothing. Callers get
 * CompletableFutures and hand any failure to error(), which unwraps the future's wrappers and
 * falls back to a generic network message. Nothing is cached: every call reads its setting again
 * and sends a new request on the one shared HttpClient.
 */
package dev.galtevik.client.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.galtevik.client.GalteVikClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Backend of the skin desk.
 *
 * <p>Skins by link are downloaded as they are. Skins by nick, and uploads to a premium
 * account, go to the game maker's account service, whose address is a setting
 * ({@code -Dgaltevik.accounts.url} or {@code GALTEVIK_ACCOUNTS_URL}); without it both fail.
 * The gallery lives on the GalteVik Network ({@link NetworkClient#httpBase()}).
 */
public final class Skins {

    /** A loaded skin; nick, address and model are known only for skins looked up by nick. */
    public record Skin(byte[] png, @Nullable String nick, @Nullable String mojangUrl, @Nullable Boolean slim) {
    }

    /** A gallery entry; the hash is lower-case hex, safe in a texture path and a URL. */
    public record GallerySkin(long id, String hash, String name, String author, boolean slim) {
    }

    /** One gallery page of up to 48 skins, and the number of skins matching in total. */
    public record Page(List<GallerySkin> skins, int total) {
    }

    /** A failure whose text is ready for the status line. */
    private static final class Failure extends RuntimeException {
        /**
         * Kept apart from the message so that error() can return the translatable component
         * itself, not its flattened string.
         */
        private final Component text;

        Failure(Component text) {
            // No suppressed exceptions or stack trace are recorded, and the message is the
            // component's text, so a logged Failure still reads sensibly.
            super(text.getString(), null, false, false);
            this.text = text;
        }
    }

    /** Largest reply read from any source; a skin is a few kilobytes. */
    private static final int MAX_BYTES = 1 << 20;

    /**
     * One client serves every request. Redirects are followed in the normal cases, which excludes
     * a switch from https to http, so a link that redirects still downloads. A connection must
     * open within 10 s, and call() gives each request its own 20 s limit.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build();

    private Skins() {
    }

    /** The signed-in account is a premium one. */
    public static boolean premium() {
        // Only a sign-in whose user type is MSA counts; every other user type returns false.
        return Minecraft.getInstance().getUser().getType() == User.Type.MSA;
    }

    /**
     * Needs both the network's HTTP base and a session token. gallery() checks this before it
     * sends anything, and markUsed() needs the same pair.
     */
    public static boolean galleryAvailable() {
        return NetworkClient.httpBase() != null && NetworkClient.token() != null;
    }

    /** An http(s) link is downloaded; anything else is looked up as a nick at the account service. */
    public static CompletableFuture<Skin> fromLink(String nickOrLink) {
        // Spaces around a pasted link or nick are ignored.
        String text = nickOrLink.trim();
        if (text.startsWith("http://") || text.startsWith("https://")) {
            // A link yields only the bytes; nick, address and model stay null.
            return call(text, null, null, null).thenApply(png -> new Skin(png, null, null, null));
        }
        // Anything else must look like a nick: 3 to 16 letters, digits or underscores. So
        // "Steve_1" is looked up, while "my skin" fails at once with the link error and no request
        // is made.
        if (!text.matches("[A-Za-z0-9_]{3,16}")) return fail(Component.translatable("galtevik.skins.err_link"));
        String base = accounts();
        if (base == null) return fail(Component.translatable("galtevik.skins.err_accounts"));
        // Built once so that a 404 from the profile lookup and a profile without a skin show the
        // same unknown-nick text.
        Component unknown = Component.translatable("galtevik.skins.err_nick", text);
        // Two requests in a row: the profile JSON first, then the PNG at the address it names.
        // thenCompose chains them, so a failure of either one fails the returned future.
        return call(base + "/profile/" + text, null, null, unknown).thenCompose(body -> {
            JsonObject profile = json(body);
            String url = GalteVikServer.str(profile, "skin");
            // A profile without a skin wears the default one, which there is nothing to copy from.
            if (url.isEmpty()) throw new Failure(unknown);
            // The address is kept in the Skin so that upload() can send it instead of the file;
            // the model comes from the profile's slim field.
            return call(url, null, null, null).thenApply(png -> new Skin(png,
                    GalteVikServer.str(profile, "name"), url, GalteVikServer.bool(profile, "slim")));
        });
    }

    /** Text for the status line: the service's own message where there is one. */
    public static Component error(Throwable err) {
        Throwable t = err;
        // A failure thrown in a later stage arrives wrapped in CompletionException, and one seen
        // through get() in ExecutionException. The chain is unwound to the first cause that is
        // neither; a wrapper with no cause is kept as it is.
        while ((t instanceof CompletionException || t instanceof ExecutionException) && t.getCause() != null) {
            t = t.getCause();
        }
        // A Failure already holds the text to show.
        if (t instanceof Failure f) return f.text;
        // Anything else, such as I/O errors, timeouts or bad JSON, is logged and shown as the
        // generic network error.
        GalteVikClient.LOGGER.warn("Skiny: {}", t.toString());
        return Component.translatable("galtevik.skins.err_network");
    }

    /**
     * Asks for one gallery page, sorted by popularity or by newest and filtered by the trimmed
     * query. The query is URL-encoded, so spaces and & stay inside it: popular, " red cape " and
     * page 2 give /skins?sort=popular&q=red+cape&page=2.
     */
    public static CompletableFuture<Page> gallery(boolean popular, String query, int page) {
        String base = NetworkClient.httpBase();
        // galleryAvailable() reads the base a second time, so the copy read here is checked for
        // null too, because it is the one the URL uses.
        if (!galleryAvailable() || base == null) return fail(Component.translatable("galtevik.skins.gallery_off"));
        String url = base + "/skins?sort=" + (popular ? "popular" : "new")
                + "&q=" + URLEncoder.encode(query.trim(), StandardCharsets.UTF_8) + "&page=" + page;
        return call(url, null, null, null).thenApply(body -> {
            JsonObject o = json(body);
            List<GallerySkin> list = new ArrayList<>();
            // Each entry of the reply's skins array becomes a GallerySkin, in the reply's order.
            for (JsonElement e : o.getAsJsonArray("skins")) {
                JsonObject s = e.getAsJsonObject();
                // Lower-cased before the check, so a hash sent as upper-case hex is accepted and
                // kept in lower case.
                String hash = GalteVikServer.str(s, "hash").toLowerCase(Locale.ROOT);
                // The hash becomes a texture path and part of a URL, so an entry with anything
                // but hex in it is left out.
                if (hash.matches("[0-9a-f]{1,128}")) {
                    list.add(new GallerySkin(GalteVikServer.num(s, "id"), hash, GalteVikServer.str(s, "name"),
                            GalteVikServer.str(s, "author"), GalteVikServer.bool(s, "slim")));
                }
            }
            // The kept entries are copied into an unmodifiable list. total is the reply's own
            // count of all matches, cast to int, and does not change when entries are left out
            // above.
            return new Page(List.copyOf(list), (int) GalteVikServer.num(o, "total"));
        });
    }

    /**
     * Fetches the PNG of one gallery entry. The hash is checked again because it goes into the
     * path, so a hash containing a slash or a dot never reaches a request.
     */
    public static CompletableFuture<byte[]> galleryPng(String hash) {
        String base = NetworkClient.httpBase();
        // A bad hash is reported the same way as a gallery that is off.
        if (base == null || !hash.matches("[0-9a-f]{1,128}")) return fail(Component.translatable("galtevik.skins.gallery_off"));
        return call(base + "/skins/" + hash + ".png", null, null, null);
    }

    /**
     * Sets the skin on the premium account. A skin that already lives at the account service is
     * passed by its address; any other is sent as the file.
     */
    public static CompletableFuture<Void> upload(byte[] png, boolean slim, @Nullable String mojangUrl) {
        // Without the account service setting no request is made.
        String base = accounts();
        if (base == null) return fail(Component.translatable("galtevik.skins.err_accounts"));
        JsonObject body = new JsonObject();
        body.addProperty("slim", slim);
        // Exactly one of url or png is sent; when the address is given, the PNG bytes are not used
        // at all.
        if (mojangUrl != null) {
            body.addProperty("url", mojangUrl);
        } else {
            body.addProperty("png", Base64.getEncoder().encodeToString(png));
        }
        // The signed-in user's access token goes as a bearer token. No notFound text is passed, so
        // a 404 fails with the service's error or "HTTP 404". The reply's body is dropped.
        return call(base + "/skin", body, Minecraft.getInstance().getUser().getAccessToken(), null)
                .thenApply(reply -> null);
    }

    /** Counts one use of a gallery skin; failures are only logged. */
    public static CompletableFuture<Void> markUsed(long id) {
        String base = NetworkClient.httpBase();
        String token = NetworkClient.token();
        // Without the network base or a token, the use is not counted and the future completes
        // normally at once.
        if (base == null || token == null) return CompletableFuture.completedFuture(null);
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        // handle turns both outcomes into null, so the returned future never fails; a failure is
        // only logged, with the same text error() gives.
        return call(base + "/skins/" + id + "/used", body, null, null).handle((reply, err) -> {
            if (err != null) GalteVikClient.LOGGER.warn("Skiny: nie zapisano użycia {}: {}", id, error(err).getString());
            return null;
        });
    }

    /** The account service's base address, or null when it is not set. */
    private static @Nullable String accounts() {
        // The system property wins; the environment variable is only its default.
        String url = System.getProperty("galtevik.accounts.url", System.getenv("GALTEVIK_ACCOUNTS_URL"));
        // A blank value counts as unset. Trailing slashes are stripped so that paths can be
        // appended: a value ending in "/api//" becomes one ending in "/api".
        return url == null || url.isBlank() ? null : url.trim().replaceFirst("/+$", "");
    }

    /**
     * Used for checks made before any request. The caller gets an already failed future that
     * error() reads the same way as failures from call().
     */
    private static <T> CompletableFuture<T> fail(Component text) {
        return CompletableFuture.failedFuture(new Failure(text));
    }

    private static JsonObject json(byte[] body) {
        // Replies are read as UTF-8. A reply that is not a JSON object throws, and inside a future
        // stage that becomes a failure shown as the network error.
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * GET, or POST of a JSON body, returning the reply's bytes. Anything but 200 fails with the
     * reply's {@code error} text, or with {@code notFound} for a 404 when given.
     */
    private static CompletableFuture<byte[]> call(String url, @Nullable JsonObject body, @Nullable String bearer,
                                                  @Nullable Component notFound) {
        HttpRequest.Builder req;
        try {
            // URI.create rejects malformed text with IllegalArgumentException, which is reported
            // as a bad link.
            req = HttpRequest.newBuilder(URI.create(url));
        } catch (IllegalArgumentException e) {
            return fail(Component.translatable("galtevik.skins.err_link"));
        }
        // Besides the client's 10 s to connect, each request has 20 s in all.
        req.timeout(Duration.ofSeconds(20)).header("User-Agent", "GalteVik-Client/" + GalteVikClient.version());
        if (bearer != null) req.header("Authorization", "Bearer " + bearer);
        if (body != null) {
            // A body makes the request a JSON POST; without one the builder's default, GET, is
            // used.
            req.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        }
        // The reply is streamed, so at most MAX_BYTES + 1 bytes are kept, whatever the server
        // sends.
        return HTTP.sendAsync(req.build(), HttpResponse.BodyHandlers.ofInputStream()).thenApply(res -> {
            byte[] data;
            // Reading one byte past the limit tells a full-sized reply from an oversized one.
            try (InputStream in = res.body()) {
                data = in.readNBytes(MAX_BYTES + 1);
            } catch (IOException e) {
                // Read errors are passed on unchecked, so error() shows them as the network error.
                throw new UncheckedIOException(e);
            }
            // The size check comes before the status check, so an oversized reply fails as a bad
            // PNG even when it is an error page.
            if (data.length > MAX_BYTES) throw new Failure(Component.translatable("galtevik.skins.err_png"));
            // Only a caller that passes notFound gets its own 404 text.
            if (res.statusCode() == 404 && notFound != null) throw new Failure(notFound);
            if (res.statusCode() != 200) {
                // Used when the body has no error field, for example "HTTP 503".
                String message = "HTTP " + res.statusCode();
                try {
                    JsonObject o = json(data);
                    // A 400 reply with the body {"error":"Invalid skin"} shows "Invalid skin".
                    if (o.has("error")) message = o.get("error").getAsString();
                } catch (RuntimeException ignored) {
                    // Not JSON: the status code has to do.
                }
                throw new Failure(Component.literal(message));
            }
            // Only a 200 reply within the size limit hands back its bytes.
            return data;
        });
    }
}
