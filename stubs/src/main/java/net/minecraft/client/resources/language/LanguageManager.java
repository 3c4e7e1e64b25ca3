// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.resources.language;

import java.util.Map;
import java.util.TreeMap;

/** Reached as {@code Minecraft.getLanguageManager()}. */
public class LanguageManager {
    /**
     * A fixed pair of languages; Minecraft builds this map from the loaded resource packs.
     */
    private final Map<String, LanguageInfo> languages = new TreeMap<>(Map.of("en_us", new LanguageInfo("English", "US"), "pl_pl", new LanguageInfo("Polski", "Polska")));
    private String selected = "en_us";

    public String getSelected() { return selected; }
    public void setSelected(String code) { selected = code; }
    public LanguageInfo getLanguage(String code) { return languages.get(code); }
    public Map<String, LanguageInfo> getLanguages() { return languages; }
}
