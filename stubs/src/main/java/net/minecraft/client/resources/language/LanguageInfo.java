// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public record LanguageInfo(String name, String region) {
    public Component toComponent() { return Component.literal(name + " (" + region + ")"); }
}
