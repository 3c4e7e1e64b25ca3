// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client;

import static net.minecraft.client.OptionInstance.bool;
import static net.minecraft.client.OptionInstance.cycle;
import static net.minecraft.client.OptionInstance.doubles;
import static net.minecraft.client.OptionInstance.ints;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.PlayerModelPart;

public class Options {
    private static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(Identifier.withDefaultNamespace("movement"));
    private static final KeyMapping.Category GAMEPLAY = KeyMapping.Category.register(Identifier.withDefaultNamespace("gameplay"));
    private static final KeyMapping.Category MISC = KeyMapping.Category.register(Identifier.withDefaultNamespace("misc"));
    public final KeyMapping keyUp = new KeyMapping("key.up", 26, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 4, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.down", 22, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", 7, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 44, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.shift", 225, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 224, MOVEMENT);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 1, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 3, GAMEPLAY);
    public final KeyMapping keyDrop = new KeyMapping("key.drop", 20, GAMEPLAY);
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerList", 43, MISC);
    public final KeyMapping keyScreenshot = new KeyMapping("key.screenshot", 59, MISC);
    public final KeyMapping keyAdvancements = new KeyMapping("key.advancements", 15, MISC);
    /** Mappings shown in the controls list; mods' registered mappings are appended by the registering host. */
    public KeyMapping[] keyMappings = {keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint, keyAttack, keyUse,
            keyDrop, keyPlayerList, keyScreenshot, keyAdvancements};
    public String languageCode = "en_us";
    public boolean pauseOnLostFocus = true;
    public boolean skipMultiplayerWarning;
    private final Set<PlayerModelPart> modelParts = EnumSet.allOf(PlayerModelPart.class);
    private final Map<SoundSource, OptionInstance<Double>> soundSources = new EnumMap<>(SoundSource.class);
    private final File optionsFile;

    private final OptionInstance<Integer> fov = ints("options.fov", 70, 30, 110);
    private final OptionInstance<Integer> renderDistance = ints("options.renderDistance", 12, 2, 32);
    private final OptionInstance<Integer> simulationDistance = ints("options.simulationDistance", 12, 5, 32);
    private final OptionInstance<Integer> framerateLimit = ints("options.framerateLimit", 120, 10, 260);
    private final OptionInstance<Boolean> enableVsync = bool("options.enableVsync", true);
    private final OptionInstance<Integer> inactivityFpsLimit = ints("options.inactivityFpsLimit", 10, 10, 260);
    private final OptionInstance<Boolean> fullscreen = bool("options.fullscreen", false);
    private final OptionInstance<Integer> guiScale = ints("options.guiScale", 2, 0, 4);
    private final OptionInstance<Double> gamma = doubles("options.gamma", 0.5, 0, 1);
    private final OptionInstance<GraphicsPreset> graphicsPreset = cycle("options.graphicsPreset", GraphicsPreset.FANCY, List.of(GraphicsPreset.values()));
    private final OptionInstance<Integer> biomeBlendRadius = ints("options.biomeBlendRadius", 2, 0, 7);
    private final OptionInstance<Boolean> prioritizeChunkUpdates = bool("options.prioritizeChunkUpdates", false);
    private final OptionInstance<Boolean> ambientOcclusion = bool("options.ambientOcclusion", true);
    private final OptionInstance<CloudStatus> cloudStatus = cycle("options.cloudStatus", CloudStatus.FANCY, List.of(CloudStatus.values()));
    private final OptionInstance<Integer> cloudRange = ints("options.cloudRange", 128, 2, 128);
    private final OptionInstance<ParticleStatus> particles = cycle("options.particles", ParticleStatus.ALL, List.of(ParticleStatus.values()));
    private final OptionInstance<Integer> mipmapLevels = ints("options.mipmapLevels", 4, 0, 4);
    private final OptionInstance<Boolean> entityShadows = bool("options.entityShadows", true);
    private final OptionInstance<Double> entityDistanceScaling = doubles("options.entityDistanceScaling", 1.0, 0.5, 5.0);
    private final OptionInstance<Boolean> cutoutLeaves = bool("options.cutoutLeaves", true);
    private final OptionInstance<Boolean> improvedTransparency = bool("options.improvedTransparency", false);
    private final OptionInstance<TextureFilteringMethod> textureFiltering = cycle("options.textureFiltering", TextureFilteringMethod.RGSS, List.of(TextureFilteringMethod.values()));
    private final OptionInstance<Integer> maxAnisotropyBit = ints("options.maxAnisotropyBit", 1, 0, 3);
    private final OptionInstance<Integer> weatherRadius = ints("options.weatherRadius", 10, 3, 10);
    private final OptionInstance<Integer> menuBackgroundBlurriness = ints("options.menuBackgroundBlurriness", 5, 0, 10);
    private final OptionInstance<Boolean> showAutosaveIndicator = bool("options.showAutosaveIndicator", true);
    private final OptionInstance<Boolean> vignette = bool("options.vignette", true);
    private final OptionInstance<AttackIndicatorStatus> attackIndicator = cycle("options.attackIndicator", AttackIndicatorStatus.HOTBAR, List.of(AttackIndicatorStatus.values()));
    private final OptionInstance<Double> chunkSectionFadeInTime = doubles("options.chunkSectionFadeInTime", 0.75, 0, 2);
    private final OptionInstance<Boolean> bobView = bool("options.bobView", true);
    private final OptionInstance<String> soundDevice = cycle("options.soundDevice", "", List.of(""));
    private final OptionInstance<Boolean> showSubtitles = bool("options.showSubtitles", false);
    private final OptionInstance<Boolean> directionalAudio = bool("options.directionalAudio", false);
    private final OptionInstance<Double> musicFrequency = doubles("options.musicFrequency", 1.0, 0, 2);
    private final OptionInstance<Boolean> musicToast = bool("options.musicToast", true);
    private final OptionInstance<Double> sensitivity = doubles("options.sensitivity", 0.5, 0, 1);
    private final OptionInstance<Double> mouseWheelSensitivity = doubles("options.mouseWheelSensitivity", 1.0, 0.01, 10);
    private final OptionInstance<Boolean> discreteMouseScroll = bool("options.discreteMouseScroll", false);
    private final OptionInstance<Boolean> invertMouseX = bool("options.invertMouseX", false);
    private final OptionInstance<Boolean> invertMouseY = bool("options.invertMouseY", false);
    private final OptionInstance<Boolean> allowCursorChanges = bool("options.allowCursorChanges", true);
    private final OptionInstance<Boolean> toggleCrouch = bool("options.toggleCrouch", false);
    private final OptionInstance<Boolean> toggleSprint = bool("options.toggleSprint", false);
    private final OptionInstance<Boolean> toggleAttack = bool("options.toggleAttack", false);
    private final OptionInstance<Boolean> toggleUse = bool("options.toggleUse", false);
    private final OptionInstance<Boolean> autoJump = bool("options.autoJump", false);
    private final OptionInstance<Integer> sprintWindow = ints("options.sprintWindow", 7, 0, 10);
    private final OptionInstance<Boolean> quitShortcuts = bool("options.quitShortcuts", false);
    private final OptionInstance<Boolean> operatorItemsTab = bool("options.operatorItemsTab", false);
    /**
     * A boolean here; Minecraft's chat visibility option holds a three-value enum.
     */
    private final OptionInstance<Boolean> chatVisibility = bool("options.chatVisibility", true);
    private final OptionInstance<Boolean> chatColors = bool("options.chatColors", true);
    private final OptionInstance<Boolean> chatLinks = bool("options.chatLinks", true);
    private final OptionInstance<Boolean> chatLinksPrompt = bool("options.chatLinksPrompt", true);
    private final OptionInstance<Double> chatOpacity = doubles("options.chatOpacity", 1.0, 0, 1);
    private final OptionInstance<Double> textBackgroundOpacity = doubles("options.textBackgroundOpacity", 0.5, 0, 1);
    private final OptionInstance<Double> chatScale = doubles("options.chatScale", 1.0, 0, 1);
    private final OptionInstance<Double> chatLineSpacing = doubles("options.chatLineSpacing", 0.0, 0, 1);
    private final OptionInstance<Double> chatDelay = doubles("options.chatDelay", 0.0, 0, 6);
    private final OptionInstance<Double> chatWidth = doubles("options.chatWidth", 1.0, 0, 1);
    private final OptionInstance<Double> chatHeightFocused = doubles("options.chatHeightFocused", 1.0, 0, 1);
    private final OptionInstance<Double> chatHeightUnfocused = doubles("options.chatHeightUnfocused", 0.44, 0, 1);
    private final OptionInstance<Boolean> autoSuggestions = bool("options.autoSuggestions", true);
    private final OptionInstance<Boolean> hideMatchedNames = bool("options.hideMatchedNames", true);
    private final OptionInstance<Boolean> reducedDebugInfo = bool("options.reducedDebugInfo", false);
    private final OptionInstance<Boolean> onlyShowSecureChat = bool("options.onlyShowSecureChat", false);
    private final OptionInstance<Boolean> saveChatDrafts = bool("options.saveChatDrafts", false);
    /**
     * A boolean here; Minecraft's main hand option holds a HumanoidArm.
     */
    private final OptionInstance<Boolean> mainHand = bool("options.mainHand", true);
    /**
     * A boolean here; Minecraft's narrator option holds a NarratorStatus.
     */
    private final OptionInstance<Boolean> narrator = bool("options.narrator", false);
    private final OptionInstance<Boolean> highContrast = bool("options.highContrast", false);
    private final OptionInstance<Boolean> backgroundForChatOnly = bool("options.backgroundForChatOnly", true);
    private final OptionInstance<Double> notificationDisplayTime = doubles("options.notificationDisplayTime", 1.0, 0.5, 10);
    private final OptionInstance<Double> screenEffectScale = doubles("options.screenEffectScale", 1.0, 0, 1);
    private final OptionInstance<Double> fovEffectScale = doubles("options.fovEffectScale", 1.0, 0, 1);
    private final OptionInstance<Double> darknessEffectScale = doubles("options.darknessEffectScale", 1.0, 0, 1);
    private final OptionInstance<Double> damageTiltStrength = doubles("options.damageTiltStrength", 1.0, 0, 1);
    private final OptionInstance<Double> glintSpeed = doubles("options.glintSpeed", 0.5, 0, 1);
    private final OptionInstance<Double> glintStrength = doubles("options.glintStrength", 0.75, 0, 1);
    private final OptionInstance<Boolean> hideLightningFlash = bool("options.hideLightningFlash", false);
    private final OptionInstance<Boolean> darkMojangStudiosBackground = bool("options.darkMojangStudiosBackground", false);
    private final OptionInstance<Double> panoramaSpeed = doubles("options.panoramaSpeed", 1.0, 0, 1);
    private final OptionInstance<Boolean> hideSplashTexts = bool("options.hideSplashTexts", false);
    private final OptionInstance<Boolean> narratorHotkey = bool("options.narratorHotkey", true);
    private final OptionInstance<Boolean> rotateWithMinecart = bool("options.rotateWithMinecart", false);
    private final OptionInstance<Boolean> highContrastBlockOutline = bool("options.highContrastBlockOutline", false);
    private final OptionInstance<Boolean> allowServerListing = bool("options.allowServerListing", true);
    private final OptionInstance<Boolean> realmsNotifications = bool("options.realmsNotifications", true);

    public OptionInstance<Integer> fov() { return fov; }
    public OptionInstance<Integer> renderDistance() { return renderDistance; }
    public OptionInstance<Integer> simulationDistance() { return simulationDistance; }
    public OptionInstance<Integer> framerateLimit() { return framerateLimit; }
    public OptionInstance<Boolean> enableVsync() { return enableVsync; }
    public OptionInstance<Integer> inactivityFpsLimit() { return inactivityFpsLimit; }
    public OptionInstance<Boolean> fullscreen() { return fullscreen; }
    public OptionInstance<Integer> guiScale() { return guiScale; }
    public OptionInstance<Double> gamma() { return gamma; }
    public OptionInstance<GraphicsPreset> graphicsPreset() { return graphicsPreset; }
    public OptionInstance<Integer> biomeBlendRadius() { return biomeBlendRadius; }
    public OptionInstance<Boolean> prioritizeChunkUpdates() { return prioritizeChunkUpdates; }
    public OptionInstance<Boolean> ambientOcclusion() { return ambientOcclusion; }
    public OptionInstance<CloudStatus> cloudStatus() { return cloudStatus; }
    public OptionInstance<Integer> cloudRange() { return cloudRange; }
    public OptionInstance<ParticleStatus> particles() { return particles; }
    public OptionInstance<Integer> mipmapLevels() { return mipmapLevels; }
    public OptionInstance<Boolean> entityShadows() { return entityShadows; }
    public OptionInstance<Double> entityDistanceScaling() { return entityDistanceScaling; }
    public OptionInstance<Boolean> cutoutLeaves() { return cutoutLeaves; }
    public OptionInstance<Boolean> improvedTransparency() { return improvedTransparency; }
    public OptionInstance<TextureFilteringMethod> textureFiltering() { return textureFiltering; }
    public OptionInstance<Integer> maxAnisotropyBit() { return maxAnisotropyBit; }
    public OptionInstance<Integer> weatherRadius() { return weatherRadius; }
    public OptionInstance<Integer> menuBackgroundBlurriness() { return menuBackgroundBlurriness; }
    public OptionInstance<Boolean> showAutosaveIndicator() { return showAutosaveIndicator; }
    public OptionInstance<Boolean> vignette() { return vignette; }
    public OptionInstance<AttackIndicatorStatus> attackIndicator() { return attackIndicator; }
    public OptionInstance<Double> chunkSectionFadeInTime() { return chunkSectionFadeInTime; }
    public OptionInstance<Boolean> bobView() { return bobView; }
    public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) { return soundSources.computeIfAbsent(source, s -> doubles("options.sound." + s.name().toLowerCase(), 1.0, 0, 1)); }
    public OptionInstance<String> soundDevice() { return soundDevice; }
    public OptionInstance<Boolean> showSubtitles() { return showSubtitles; }
    public OptionInstance<Boolean> directionalAudio() { return directionalAudio; }
    public OptionInstance<Double> musicFrequency() { return musicFrequency; }
    public OptionInstance<Boolean> musicToast() { return musicToast; }
    public OptionInstance<Double> sensitivity() { return sensitivity; }
    public OptionInstance<Double> mouseWheelSensitivity() { return mouseWheelSensitivity; }
    public OptionInstance<Boolean> discreteMouseScroll() { return discreteMouseScroll; }
    public OptionInstance<Boolean> invertMouseX() { return invertMouseX; }
    public OptionInstance<Boolean> invertMouseY() { return invertMouseY; }
    public OptionInstance<Boolean> allowCursorChanges() { return allowCursorChanges; }
    public OptionInstance<Boolean> toggleCrouch() { return toggleCrouch; }
    public OptionInstance<Boolean> toggleSprint() { return toggleSprint; }
    public OptionInstance<Boolean> toggleAttack() { return toggleAttack; }
    public OptionInstance<Boolean> toggleUse() { return toggleUse; }
    public OptionInstance<Boolean> autoJump() { return autoJump; }
    public OptionInstance<Integer> sprintWindow() { return sprintWindow; }
    public OptionInstance<Boolean> quitShortcuts() { return quitShortcuts; }
    public OptionInstance<Boolean> operatorItemsTab() { return operatorItemsTab; }
    public OptionInstance<Boolean> chatVisibility() { return chatVisibility; }
    public OptionInstance<Boolean> chatColors() { return chatColors; }
    public OptionInstance<Boolean> chatLinks() { return chatLinks; }
    public OptionInstance<Boolean> chatLinksPrompt() { return chatLinksPrompt; }
    public OptionInstance<Double> chatOpacity() { return chatOpacity; }
    public OptionInstance<Double> textBackgroundOpacity() { return textBackgroundOpacity; }
    public OptionInstance<Double> chatScale() { return chatScale; }
    public OptionInstance<Double> chatLineSpacing() { return chatLineSpacing; }
    public OptionInstance<Double> chatDelay() { return chatDelay; }
    public OptionInstance<Double> chatWidth() { return chatWidth; }
    public OptionInstance<Double> chatHeightFocused() { return chatHeightFocused; }
    public OptionInstance<Double> chatHeightUnfocused() { return chatHeightUnfocused; }
    public OptionInstance<Boolean> autoSuggestions() { return autoSuggestions; }
    public OptionInstance<Boolean> hideMatchedNames() { return hideMatchedNames; }
    public OptionInstance<Boolean> reducedDebugInfo() { return reducedDebugInfo; }
    public OptionInstance<Boolean> onlyShowSecureChat() { return onlyShowSecureChat; }
    public OptionInstance<Boolean> saveChatDrafts() { return saveChatDrafts; }
    public boolean isModelPartEnabled(PlayerModelPart part) { return modelParts.contains(part); }
    public void setModelPart(PlayerModelPart part, boolean on) { if (on) modelParts.add(part); else modelParts.remove(part); }
    public OptionInstance<Boolean> mainHand() { return mainHand; }
    public OptionInstance<Boolean> narrator() { return narrator; }
    public OptionInstance<Boolean> highContrast() { return highContrast; }
    public OptionInstance<Boolean> backgroundForChatOnly() { return backgroundForChatOnly; }
    public OptionInstance<Double> notificationDisplayTime() { return notificationDisplayTime; }
    public OptionInstance<Double> screenEffectScale() { return screenEffectScale; }
    public OptionInstance<Double> fovEffectScale() { return fovEffectScale; }
    public OptionInstance<Double> darknessEffectScale() { return darknessEffectScale; }
    public OptionInstance<Double> damageTiltStrength() { return damageTiltStrength; }
    public OptionInstance<Double> glintSpeed() { return glintSpeed; }
    public OptionInstance<Double> glintStrength() { return glintStrength; }
    public OptionInstance<Boolean> hideLightningFlash() { return hideLightningFlash; }
    public OptionInstance<Boolean> darkMojangStudiosBackground() { return darkMojangStudiosBackground; }
    public OptionInstance<Double> panoramaSpeed() { return panoramaSpeed; }
    public OptionInstance<Boolean> hideSplashTexts() { return hideSplashTexts; }
    public OptionInstance<Boolean> narratorHotkey() { return narratorHotkey; }
    public OptionInstance<Boolean> rotateWithMinecart() { return rotateWithMinecart; }
    public OptionInstance<Boolean> highContrastBlockOutline() { return highContrastBlockOutline; }
    public OptionInstance<Boolean> allowServerListing() { return allowServerListing; }
    public OptionInstance<Boolean> realmsNotifications() { return realmsNotifications; }
    /**
     * Just the render distance option here; Minecraft caps it at the server's view distance when
     * the server has sent one.
     */
    public int getEffectiveRenderDistance() { return renderDistance.get(); }
    /**
     * Always false here; Minecraft reads a saved setting that is on by default.
     */
    public boolean useNativeTransport() { return false; }
    /**
     * Does nothing here; Minecraft applies the selected packs to its settings and reloads
     * resources.
     */
    public void updateResourcePacks(PackRepository repository) { }

    /**
     * Does not read options.txt here, so load() must be called separately; Minecraft's
     * constructor, which also takes the game instance, calls load() itself.
     */
    public Options(File gameDirectory) { optionsFile = new File(gameDirectory, "options.txt"); }

    /** The option instances by their names in options.txt: each field's name, and soundCategory_SOURCE for the volumes. */
    private Map<String, OptionInstance<?>> named() {
        Map<String, OptionInstance<?>> m = new LinkedHashMap<>();
        try {
            for (Field f : Options.class.getDeclaredFields()) if (f.getType() == OptionInstance.class) m.put(f.getName(), (OptionInstance<?>) f.get(this));
        } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        for (SoundSource s : SoundSource.values()) m.put("soundCategory_" + s.name().toLowerCase(Locale.ROOT), getSoundSourceOptionInstance(s));
        return m;
    }

    /** Reads options.txt (name:value a line); a line naming no option, or with a value its option does not take, is skipped. */
    public void load() {
        if (!optionsFile.isFile()) return;
        Map<String, OptionInstance<?>> named = named();
        try {
            for (String line : Files.readAllLines(optionsFile.toPath())) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon), value = line.substring(colon + 1);
                try {
                    if (name.equals("lang")) languageCode = value;
                    else if (name.startsWith("modelPart_")) setModelPart(PlayerModelPart.valueOf(name.substring(10).toUpperCase(Locale.ROOT)), Boolean.parseBoolean(value));
                    else if (named.containsKey(name)) read(named.get(name), value);
                    else for (KeyMapping k : keyMappings) if (name.equals("key_" + k.getName())) k.setKey(InputConstants.getKey(value));
                } catch (RuntimeException e) { }
            }
        } catch (IOException e) { }
        KeyMapping.resetMapping();
    }

    @SuppressWarnings("unchecked")
    private static <T> void read(OptionInstance<T> option, String text) {
        Object value = switch (option.values()) {
            case OptionInstance.IntRange r -> Integer.parseInt(text);
            case OptionInstance.DoubleRange r -> Double.parseDouble(text);
            case OptionInstance.Cycle<T> c -> c.list().stream().filter(v -> String.valueOf(v).equals(text)).findFirst().orElseThrow();
            default -> throw new IllegalArgumentException(text);
        };
        option.set((T) value);
    }

    /** Writes every option to options.txt, name:value a line. */
    public void save() {
        List<String> lines = new ArrayList<>();
        lines.add("lang:" + languageCode);
        named().forEach((name, option) -> lines.add(name + ":" + option.get()));
        for (PlayerModelPart part : PlayerModelPart.values()) lines.add("modelPart_" + part.name().toLowerCase(Locale.ROOT) + ":" + isModelPartEnabled(part));
        for (KeyMapping k : keyMappings) lines.add("key_" + k.getName() + ":" + k.saveString());
        // A failed write is dropped silently here; Minecraft logs it.
        try { Files.write(optionsFile.toPath(), lines); } catch (IOException e) { }
    }
}
