// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackRepository {
    private final BuiltInPackSource[] sources;
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(BuiltInPackSource... sources) { this.sources = sources; }

    public void reload() { available.clear(); for (BuiltInPackSource s : sources) s.loadPacks(p -> available.put(p.info.id(), p)); selected.retainAll(available.keySet()); }
    public boolean isAvailable(String id) { return available.containsKey(id); }
    public Collection<String> getSelectedIds() { return List.copyOf(selected); }
    public Collection<Pack> getSelectedPacks() { return selected.stream().map(available::get).toList(); }
    /**
     * Appends to the end here; the real repository reorders by default position and keeps required
     * packs selected.
     */
    public boolean addPack(String id) { if (selected.contains(id) || !available.containsKey(id)) return false; selected.add(id); return true; }
    public boolean removePack(String id) { return selected.remove(id); }
}
