// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client.resources.sounds;

import java.util.ArrayList;
import java.util.List;

/** Reached as {@code Minecraft.getSoundManager()}; no audio, the host can read what was played. */
public class SoundManager {
    public final List<SimpleSoundInstance> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) { played.add(sound); }
}
