// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;

/** Saved servers, one "hidden\tname\tip" line each in servers.txt under the game directory. */
public class ServerList {
    private final Path file;
    private final List<ServerData> servers = new ArrayList<>();
    private final List<ServerData> hidden = new ArrayList<>();

    /**
     * Uses a servers.txt text file, unlike Minecraft, which stores the list as NBT in servers.dat.
     */
    public ServerList(Minecraft minecraft) { this.file = minecraft.gameDirectory.toPath().resolve("servers.txt"); }

    public void load() {
        servers.clear();
        hidden.clear();
        try {
            if (!Files.exists(file)) return;
            for (String line : Files.readAllLines(file)) {
                String[] p = line.split("\t", 3);
                if (p.length == 3) (p[0].equals("1") ? hidden : servers).add(new ServerData(p[1], p[2], ServerData.Type.OTHER));
            }
        } catch (IOException e) { }
    }
    public void save() {
        List<String> lines = new ArrayList<>();
        for (ServerData s : servers) lines.add("0\t" + s.name + "\t" + s.ip);
        for (ServerData s : hidden) lines.add("1\t" + s.name + "\t" + s.ip);
        try { Files.createDirectories(file.getParent()); Files.write(file, lines); } catch (IOException e) { }
    }
    public int size() { return servers.size(); }
    public ServerData get(int index) { return servers.get(index); }
    public ServerData get(String ip) {
        for (ServerData s : servers) if (s.ip.equals(ip)) return s;
        for (ServerData s : hidden) if (s.ip.equals(ip)) return s;
        return null;
    }
    public void add(ServerData data, boolean hide) { (hide ? hidden : servers).add(data); }
    public void remove(ServerData data) { if (!servers.remove(data)) hidden.remove(data); }
    public void swap(int a, int b) { servers.set(a, servers.set(b, servers.get(a))); }
    /** Moves the hidden entry with this address into the visible list and returns it, or null. */
    public ServerData unhide(String ip) {
        for (ServerData s : hidden) if (s.ip.equals(ip)) { hidden.remove(s); servers.add(s); return s; }
        return null;
    }
}
