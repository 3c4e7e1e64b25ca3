// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.dialog;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Dialogs {
    public static final ResourceKey<Dialog> CUSTOM_OPTIONS = key("custom_options");
    public static final ResourceKey<Dialog> SERVER_LINKS = key("server_links");

    private static ResourceKey<Dialog> key(String path) { return new ResourceKey<>(Identifier.withDefaultNamespace(path)); }
}
