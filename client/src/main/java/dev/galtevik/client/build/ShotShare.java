/*
 * After the screenshot key is pressed, a tick handler polls the screenshots folder for a new
 * finished PNG and posts one chat line with friend, copy and gallery buttons. Each button carries
 * a tag with the file name and action, and accept dispatches on that tag. The copy and friend
 * paths validate the name, upload the file as base64 JSON on a background thread, then return to
 * the client thread with the resulting URL to put on the clipboard or send as a DM. Progress and
 * errors appear as a single system toast. The seen timestamp and watch countdown are static state
 * shared by the tick handler and newest.
 */
package dev.galtevik.client.build;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.net.NetworkClient;
import dev.galtevik.client.screen.ScreenshotsScreen;
import dev.galtevik.client.screen.ShareToFriendScreen;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * A screenshot just taken appears in chat with three buttons: open it in the gallery,
 * copy its link, send it to a friend.
 */
public final class ShotShare {
    /**
     * Every button's custom click event carries this identifier, together with the tag that accept
     * reads back.
     */
    public static final Identifier CLICK = Identifier.fromNamespaceAndPath("galtevik", "shot");

    /** Largest screenshot file that is uploaded. */
    private static final long MAX_BYTES = 6_000_000L;

    /**
     * One shared client with a 10 second connect timeout; upload sets a separate 60 second timeout
     * per request.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    /** Newest file seen so far; only files strictly after this count. */
    private static long seen = System.currentTimeMillis();
    /** Ticks left to hold the watch open after the key was pressed. */
    private static int watch;

    private ShotShare() {}

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Watch for a while after the key press; the file may be written later.
            while (mc.options.keyScreenshot.consumeClick()) {
                // Each press, however many queue up in one tick, restarts the countdown at 200
                // ticks.
                watch = 200;
            }
            // watch is decremented before the modulo check, so folder scans happen at 190, 180 and
            // so on down to 0: twenty scans, one every 10 ticks. The countdown keeps running even
            // while the network is disabled or there is no player.
            if (watch <= 0 || --watch % 10 != 0 || !NetworkClient.enabled() || mc.player == null) {
                return;
            }
            File newest = newest(mc);
            if (newest == null) {
                return;
            }
            // Moving seen up to this file means it is never announced twice, and zeroing watch
            // stops polling until the next key press.
            seen = newest.lastModified();
            watch = 0;
            mc.gui.hud.getChat().addClientSystemMessage(buttons(newest.getName()));
        });
    }

    /** The most recent screenshot not announced yet, finished writing. */
    private static @Nullable File newest(Minecraft mc) {
        File[] files = new File(mc.gameDirectory, "screenshots")
                .listFiles((dir, name) -> name.endsWith(".png"));
        // listFiles gives null when the folder does not exist or cannot be read.
        if (files == null) {
            return null;
        }
        File best = null;
        long now = System.currentTimeMillis();
        for (File f : files) {
            long at = f.lastModified();
            // Skip files already seen, still fresh or empty.
            if (at <= seen || now - at <= 400 || f.length() <= 0) {
                continue;
            }
            if (best == null || at > best.lastModified()) {
                best = f;
            }
        }
        return best;
    }

    private static Component buttons(String file) {
        return Component.literal("📷 ").withStyle(ChatFormatting.GRAY)
                .append(button(Component.translatable("galtevik.shot.friend"), file, "friend", ChatFormatting.LIGHT_PURPLE))
                .append(Component.literal("  "))
                .append(button(Component.translatable("galtevik.shot.copy"), file, "copy", ChatFormatting.AQUA))
                .append(Component.literal("  "))
                .append(button(Component.translatable("galtevik.shot.gallery"), file, "gallery", ChatFormatting.GRAY));
    }

    private static Component button(Component label, String file, String action, ChatFormatting color) {
        // The file and action keys are exactly what accept reads back.
        CompoundTag tag = new CompoundTag();
        tag.putString("file", file);
        tag.putString("action", action);
        return Component.literal("[").append(label).append("]")
                .withStyle(s -> s.withColor(color).withBold(true)
                        .withClickEvent(new ClickEvent.Custom(CLICK, Optional.of(tag)))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.translatable("galtevik.shot.hover", file))));
    }

    /** Dispatch from the chat click handler; the file name rides along from the button. */
    public static void accept(CompoundTag tag) {
        Minecraft mc = Minecraft.getInstance();
        // Missing keys become empty strings. An unknown action does nothing, and an empty file
        // name fails validName in the copy and friend paths; the gallery action ignores the file
        // name.
        String file = tag.getStringOr("file", "");
        String action = tag.getStringOr("action", "");
        if (action.equals("copy")) {
            copyLink(file);
        } else if (action.equals("friend")) {
            toFriend(mc.gui.screen(), file);
        } else if (action.equals("gallery")) {
            mc.gui.setScreen(new ScreenshotsScreen(mc.gui.screen()));
        }
    }

    /** Never trust a file name that arrived over chat — no traversal out of the folder. */
    public static boolean validName(String file) {
        // The name is 1 to 80 characters of letters, digits, underscore, hyphen, dot, space or
        // parentheses, ending in .png. Slashes and backslashes are outside the class, so for
        // example "../a.png" is rejected.
        return file.matches("[\\w\\-. ()]{1,80}\\.png");
    }

    public static void copyLink(String file) {
        if (!validName(file)) {
            return;
        }
        // upload calls this callback on the client thread, so touching the clipboard and the toast
        // there needs no extra hop.
        upload(file, url -> {
            Minecraft.getInstance().keyboardHandler.setClipboard(url);
            toast(Component.translatable("galtevik.shot.copied"));
        });
    }

    /** Uploads the screenshot and sends the link to the chosen friend as a DM. */
    public static void toFriend(@Nullable Screen parent, String file) {
        if (!validName(file)) {
            return;
        }
        // The upload starts only after a friend is picked in the screen, which passes back that
        // friend's uuid and name.
        Minecraft.getInstance().gui.setScreen(new ShareToFriendScreen(parent,
                Component.translatable("galtevik.shot.what", file), (uuid, name) ->
                upload(file, url -> {
                    NetworkClient.sendDm(uuid, "📷 " + url);
                    toast(Component.translatable("galtevik.shot.sent", name));
                })));
    }

    private static void upload(String file, Consumer<String> done) {
        Minecraft mc = Minecraft.getInstance();
        String base = NetworkClient.httpBase();
        String token = NetworkClient.token();
        // Without a base URL or token, nothing is read or sent and only the offline toast appears.
        if (base == null || token == null) {
            toast(Component.translatable("galtevik.shot.offline"));
            return;
        }
        toast(Component.translatable("galtevik.shot.uploading"));
        CompletableFuture
                .supplyAsync(() -> {
                    try {
                        File f = new File(new File(mc.gameDirectory, "screenshots"), file);
                        // File.length returns 0 for a missing file, so a missing file passes this
                        // check and fails at readAllBytes, ending in the generic failure message.
                        if (f.length() > MAX_BYTES) {
                            throw new IllegalStateException(Component.translatable("galtevik.shot.too_big").getString());
                        }
                        JsonObject body = new JsonObject();
                        body.addProperty("token", token);
                        body.addProperty("data", Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())));
                        HttpResponse<String> res = HTTP.send(HttpRequest.newBuilder(URI.create(base + "/shots"))
                                        .timeout(Duration.ofSeconds(60))
                                        .header("Content-Type", "application/json")
                                        .header("User-Agent", "GalteVik-Client/" + GalteVikClient.version())
                                        .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                                        .build(),
                                HttpResponse.BodyHandlers.ofString());
                        // The body is parsed before the status check so that a non-200 reply's
                        // error field can be shown.
                        JsonObject data = JsonParser.parseString(res.body()).getAsJsonObject();
                        if (res.statusCode() != 200) {
                            throw new IllegalStateException(data.has("error")
                                    ? data.get("error").getAsString() : "HTTP " + res.statusCode());
                        }
                        // The server returns a path, and the link is that path appended to the
                        // same base URL.
                        return base + data.get("path").getAsString();
                    } catch (IllegalStateException e) {
                        // IllegalStateException is rethrown unchanged so its user-facing text (too
                        // big, or the server's error) reaches the toast; any other exception is
                        // logged and replaced by the translated failure text.
                        throw e;
                    } catch (Exception e) {
                        GalteVikClient.LOGGER.warn("Nie udało się wysłać zrzutu {}", file, e);
                        throw new IllegalStateException(Component.translatable("galtevik.shot.failed").getString());
                    }
                })
                .whenComplete((url, err) -> mc.execute(() -> {
                    // mc.execute moves both outcomes back onto the client thread.
                    if (err != null) {
                        // supplyAsync wraps a thrown exception in a CompletionException, so the
                        // readable message is on the cause.
                        Throwable cause = err.getCause() != null ? err.getCause() : err;
                        toast(Component.literal(cause.getMessage() != null ? cause.getMessage() : "?"));
                    } else {
                        done.accept(url);
                    }
                }));
    }

    private static void toast(Component text) {
        Minecraft mc = Minecraft.getInstance();
        // Every toast here uses the same id, so addOrUpdate replaces the uploading notice with the
        // result instead of stacking toasts.
        SystemToast.addOrUpdate(mc.gui.toastManager(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.translatable("galtevik.shot.title"), text);
    }
}
