// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client;

import java.util.UUID;

public class User {
    private final String name;
    private final UUID id;
    private final String accessToken;
    private final Type type;

    public User(String name, UUID id, String accessToken, Type type) { this.name = name; this.id = id; this.accessToken = accessToken; this.type = type; }

    public String getName() { return name; }
    public UUID getProfileId() { return id; }
    public String getAccessToken() { return accessToken; }
    public Type getType() { return type; }

    public enum Type { LEGACY, MSA }
}
