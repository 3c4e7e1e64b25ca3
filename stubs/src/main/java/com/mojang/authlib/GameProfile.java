// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package com.mojang.authlib;

import java.util.UUID;

/**
 * Has no property map, unlike authlib's GameProfile, which carries the textures property there.
 */
public record GameProfile(UUID id, String name) {
}
