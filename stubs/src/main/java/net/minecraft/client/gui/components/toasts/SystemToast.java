// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public class SystemToast {
    public enum SystemToastId { PERIODIC_NOTIFICATION, WORLD_ACCESS_FAILURE }

    private final SystemToastId id;
    private Component title;
    private @Nullable Component message;

    private SystemToast(SystemToastId id, Component title, @Nullable Component message) { this.id = id; this.title = title; this.message = message; }

    /**
     * Toasts are only kept in the manager's list and printed here, never shown or timed out as
     * Minecraft's toasts are.
     */
    public static void add(ToastManager manager, SystemToastId id, Component title, @Nullable Component message) { manager.toasts.add(new SystemToast(id, title, message)); print(title, message); }
    private static void print(Component title, @Nullable Component message) { System.out.println("toast " + title.getString() + (message == null ? "" : ": " + message.getString())); }

    public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, @Nullable Component message) {
        for (SystemToast t : manager.toasts) if (t.id == id) { t.title = title; t.message = message; print(title, message); return; }
        add(manager, id, title, message);
    }

    public static void onWorldAccessFailure(Minecraft minecraft, String levelId) { add(minecraft.gui.toastManager(), SystemToastId.WORLD_ACCESS_FAILURE, Component.literal("World access failure"), Component.literal(levelId)); }
    public static void onWorldDeleteFailure(Minecraft minecraft, String levelId) { add(minecraft.gui.toastManager(), SystemToastId.WORLD_ACCESS_FAILURE, Component.literal("World delete failure"), Component.literal(levelId)); }
}
