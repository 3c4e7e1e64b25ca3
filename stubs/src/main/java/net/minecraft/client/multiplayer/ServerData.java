// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.network.chat.Component;

public class ServerData {
    public String name;
    public String ip;
    public Component motd = Component.empty();
    public Component status = Component.empty();
    public Component version = Component.empty();
    public Players players;
    public long ping = -1;
    public int protocol;
    public List<Component> playerList = List.of();
    private final Type type;
    private State state = State.INITIAL;
    private byte[] iconBytes;
    private ServerPackStatus packStatus = ServerPackStatus.PROMPT;

    public ServerData(String name, String ip, Type type) { this.name = name; this.ip = ip; this.type = type; }

    public State state() { return state; }
    public void setState(State state) { this.state = state; }
    public byte[] getIconBytes() { return iconBytes; }
    public void setIconBytes(byte[] bytes) { iconBytes = bytes; }
    public ServerPackStatus getResourcePackStatus() { return packStatus; }
    public void setResourcePackStatus(ServerPackStatus status) { packStatus = status; }
    public void copyNameIconFrom(ServerData other) { name = other.name; ip = other.ip; iconBytes = other.iconBytes; }
    public boolean isLan() { return type == Type.LAN; }
    /**
     * Always false, as this stub's Type has no REALM value for Minecraft's check.
     */
    public boolean isRealm() { return false; }

    public record Players(int max, int online) { }
    public enum Type { LAN, OTHER }
    public enum State { INITIAL, PINGING, UNREACHABLE, INCOMPATIBLE, SUCCESSFUL }
    public enum ServerPackStatus {
        ENABLED, DISABLED, PROMPT;

        public Component getName() { return Component.translatable("manageServer.resourcePack." + name().toLowerCase()); }
    }
}
