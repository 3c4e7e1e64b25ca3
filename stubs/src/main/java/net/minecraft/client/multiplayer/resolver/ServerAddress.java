// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer.resolver;

public class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) { this.host = host; this.port = port; }

    public static ServerAddress parseString(String text) {
        String s = text.trim();
        int colon = s.lastIndexOf(':');
        // Bracketed IPv6 hosts aren't split as Minecraft's parser does; multi-colon text becomes
        // the host.
        if (colon > 0 && s.indexOf(':') == colon) {
            try { return new ServerAddress(s.substring(0, colon), Integer.parseInt(s.substring(colon + 1))); } catch (NumberFormatException e) { }
        }
        return new ServerAddress(s, 25565);
    }
    public static boolean isValidAddress(String text) {
        ServerAddress a = parseString(text);
        return !a.host.isEmpty() && a.port > 0 && a.port <= 65535 && !text.contains(" ");
    }
    public String getHost() { return host; }
}
