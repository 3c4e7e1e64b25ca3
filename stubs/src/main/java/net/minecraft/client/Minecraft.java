// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.chat.report.ReportingContext;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelExtractor;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.sounds.SoundManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final LevelExtractor levelExtractor = new LevelExtractor();
    public final DebugEntries debugEntries = new DebugEntries();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public ClientPacketListener connection;
    public ServerData currentServer;
    public IntegratedServer singleplayerServer;
    public int fps = 60;
    private final Window window;
    /**
     * The partial tick is always 1 here, whatever the argument; Minecraft's tracker gives the
     * fraction of the current tick.
     */
    private final DeltaTracker deltaTracker = paused -> 1.0F;
    private final User user;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final ReportingContext reportingContext = new ReportingContext();
    private final PackRepository packRepository = new PackRepository();
    private final LevelStorageSource levelSource;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    /** Created once by the host's main with its game directory, window and signed-in account (from the launch arguments). */
    public Minecraft(File gameDirectory, Window window, User user) {
        this.gameDirectory = gameDirectory; this.window = window; this.user = user; options = new Options(gameDirectory); levelSource = new LevelStorageSource(gameDirectory.toPath().resolve("saves")); instance = this;
        gameRenderer.mainRenderTarget().resize(window.getWidth(), window.getHeight());
    }

    public static Minecraft getInstance() { return instance; }

    /** Screens live in {@link Gui}: it stores the screen, calls removed() on the old one and init on the new one. */
    public void setScreenAndShow(Screen next) { gui.setScreen(next); }
    /** Queued; the host runs the queue each tick with {@link #runTasks}. */
    public void execute(Runnable task) { tasks.add(task); }
    public void runTasks() { for (Runnable r; (r = tasks.poll()) != null; ) r.run(); }
    public void stop() { running = false; }
    public boolean isRunning() { return running; }
    public Window getWindow() { return window; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public int getFps() { return fps; }
    /**
     * Always true here; Minecraft reports whether the game window has focus.
     */
    public boolean isWindowActive() { return true; }
    public User getUser() { return user; }
    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public LanguageManager getLanguageManager() { return languageManager; }
    public ReportingContext getReportingContext() { return reportingContext; }
    public ClientPacketListener getConnection() { return connection; }
    public ServerData getCurrentServer() { return currentServer; }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public boolean hasSingleplayerServer() { return singleplayerServer != null; }
    public boolean isLocalServer() { return singleplayerServer != null; }
    public boolean allowsMultiplayer() { return true; }
    public boolean allowsTelemetry() { return false; }
    public boolean hasShiftDown() { return KeyMapping.held(225) || KeyMapping.held(229); }
    public boolean hasControlDown() { return KeyMapping.held(224) || KeyMapping.held(228); }
    public PackRepository getResourcePackRepository() { return packRepository; }
    public Path getResourcePackDirectory() { return gameDirectory.toPath().resolve("resourcepacks"); }
    public LevelStorageSource getLevelSource() { return levelSource; }
    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(); }
    /**
     * Does nothing and returns nothing here; Minecraft starts a resource reload and returns its
     * future.
     */
    public void reloadResourcePacks() { }
    public void delayTextureReload() { }
    public void updateMaxMipLevel(int levels) { }
    /** Closes the connection (DISCONNECT fires, the server's channels are gone) and shows the title screen. */
    public void disconnectFromWorld(Component reason) {
        if (connection != null) net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.SERVER_CHANNELS.clear();
        player = null; level = null; gameMode = null; hitResult = null; connection = null; currentServer = null; singleplayerServer = null;
        System.out.println("left");
        gui.setScreen(new net.minecraft.client.gui.screens.TitleScreen());
    }
}
