/*
 * Renders what a chosen entity sees into an offscreen render target and exposes that image as a
 * registered texture. watch, toggle and stop set the shared target; tick advances the preview
 * camera, and renderPass, given the main GameRenderer, draws at most one frame per FRAME_MS.
 * renderPass swaps its own camera state into the level render state, extracts and renders the
 * level into the target, then restores the main camera's state and shader globals in a finally
 * block, whether the pass succeeded or failed. ensureTarget creates or resizes the target and
 * points the ViewTexture at its color output. While a pass runs, renderTarget() returns the
 * preview target instead of null.
 */
package dev.galtevik.client.build;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.mixin.GameRendererAccessor;

import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.TextureFilteringMethod;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.OptionsRenderState;
import net.minecraft.client.renderer.state.WindowRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Podglad widoku z oczu wybranego gracza. Obraz renderujemy do osobnego celu i wystawiamy jako
 * teksture {@link #TEXTURE}. Przy wlaczonych shaderach Iris podglad nie jest rysowany.
 */
public final class PlayerCamera {
    private static final Logger LOG = LoggerFactory.getLogger("GalteVik");

    public static final Identifier TEXTURE = GalteVikClient.id("player_camera");
    /**
     * The throttle compares with strict less-than, so a new frame is drawn once 33 ms or more have
     * passed since the last successful one.
     */
    private static final long FRAME_MS = 33L; // ~30 klatek na sekunde

    /**
     * A null target means the preview is off; active, watching and outOfRange are all derived from
     * it.
     */
    private static @Nullable UUID target;
    private static String targetName = "";
    /**
     * Created lazily on the first pass and reused afterwards; stop detaches its entity but keeps
     * the instance.
     */
    private static @Nullable Camera camera;
    /**
     * Reused on every pass and placed into the level render state only while the preview is being
     * drawn.
     */
    private static final CameraRenderState cameraState = new CameraRenderState();
    /** Cel renderu podgladu. */
    private static @Nullable TextureTarget frame;
    private static @Nullable ViewTexture texture;
    private static @Nullable ProjectionMatrixBuffer projection;
    /**
     * True only between the start of extraction and the finally block of renderPass.
     */
    private static boolean rendering;
    /**
     * Cleared by watch, by stop and when the entity cannot be found; set only after a successful
     * render. While false, the frame throttle is skipped.
     */
    private static boolean hasImage;
    private static long lastFrame;
    /** Zadany rozmiar podgladu w pikselach. */
    private static int wantWidth = 384;
    private static int wantHeight = 216;

    private PlayerCamera() {
    }

    // --- Sterowanie --------------------------------------------------------------------------

    public static void watch(UUID id, String name) {
        target = id;
        targetName = name;
        // With hasImage false, the next renderPass draws at once instead of waiting out FRAME_MS.
        hasImage = false;
    }

    public static void stop() {
        target = null;
        hasImage = false;
        if (camera != null) {
            camera.setEntity(null);
        }
    }

    public static void toggle(UUID id, String name) {
        // Toggling the entity already watched turns the preview off; any other id switches to it.
        if (id.equals(target)) {
            stop();
        } else {
            watch(id, name);
        }
    }

    public static boolean active() {
        return target != null;
    }

    public static boolean watching(UUID id) {
        return id.equals(target);
    }

    public static String name() {
        return targetName;
    }

    public static boolean hasImage() {
        return hasImage;
    }

    /** Obserwujemy kogos, ale nie ma go w zasiegu klienta. */
    public static boolean outOfRange() {
        return active() && targetEntity() == null;
    }

    /** Przy shaderach Iris podglad jest wylaczony. */
    public static boolean shadersBlocked() {
        return irisShadersOn();
    }

    /** Rozmiar podgladu w pikselach (co najmniej 64x36); cel dostosuje sie przy nastepnej klatce. */
    public static void setSize(int pixelWidth, int pixelHeight) {
        // Enforces a minimum size, e.g. setSize(50, 20) asks for 64x36.
        wantWidth = Math.max(64, pixelWidth);
        wantHeight = Math.max(36, pixelHeight);
    }

    /** Czy podana kamera to kamera podgladu. */
    public static boolean isOwnCamera(Object cam) {
        // Reference comparison, so only the exact Camera instance created here matches.
        return cam != null && cam == camera;
    }

    /** Cel podgladu, gdy wlasnie go rysujemy, inaczej {@code null}. */
    public static @Nullable RenderTarget renderTarget() {
        return rendering ? frame : null;
    }

    // --- Render ------------------------------------------------------------------------------

    /** Tick kamery podgladu, gdy cel jest w zasiegu. */
    public static void tick() {
        if (camera != null && active() && targetEntity() != null) {
            camera.tick();
        }
    }

    private static @Nullable Entity targetEntity() {
        Minecraft mc = Minecraft.getInstance();
        if (target == null || mc.level == null) {
            return null;
        }
        // getPlayerByUUID only finds players, so other entities are searched among the rendered
        // ones.
        Entity e = mc.level.getPlayerByUUID(target);
        if (e == null) {
            // Inne encje po UUID - tych getPlayerByUUID nie znajdzie
            for (Entity other : mc.level.entitiesForRendering()) {
                // The loop does not break, so if several entities share the UUID, the last one
                // wins.
                if (target.equals(other.getUUID())) {
                    e = other;
                }
            }
        }
        // Siebie nie podgladamy
        return e != null && e != mc.player && !e.isRemoved() ? e : null;
    }

    /** Czy Iris ma wlaczony shaderpack (sprawdzane refleksja). */
    private static boolean irisShadersOn() {
        // Skips reflection when Iris is not loaded.
        if (!FabricLoader.getInstance().isModLoaded("iris")) {
            return false;
        }
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = api.getMethod("getInstance").invoke(null);
            // Any reflective or runtime failure is treated as shaders being off.
            return (Boolean) api.getMethod("isShaderPackInUse").invoke(instance);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false; // brak API Irisa - traktujemy jak wylaczone shadery
        }
    }

    /**
     * Rysuje podglad do osobnego celu, najwyzej co {@link #FRAME_MS} ms, a potem przywraca stan
     * glownego renderu.
     */
    public static void renderPass(GameRenderer gameRenderer) {
        Minecraft mc = Minecraft.getInstance();
        if (target == null || mc.level == null || mc.player == null) {
            return;
        }
        GameRenderState state = gameRenderer.gameRenderState();
        if (!state.shouldRenderLevel || irisShadersOn()) {
            return;
        }
        Entity entity = targetEntity();
        if (entity == null) {
            // Signals that there is no current image, so the first frame after the entity returns
            // is drawn without throttling.
            hasImage = false;
            return;
        }

        long now = Util.getMillis();
        // Example: hasImage true, lastFrame 1000, now 1020 gives 20 < 33, so skip; at now 1033 the
        // frame is drawn.
        if (hasImage && now - lastFrame < FRAME_MS) {
            return;
        }

        // Stan glownej kamery, do przywrocenia po renderze
        GameRendererAccessor acc = (GameRendererAccessor) gameRenderer;
        FogRenderer fog = acc.galtevik$fog();
        LevelRenderState levelState = state.levelRenderState;
        // Captured before the try so the finally block can put the main camera state back even if
        // rendering throws.
        CameraRenderState mainCamera = levelState.cameraRenderState;
        DeltaTracker delta = mc.getDeltaTracker();

        try {
            // Must run before frame is used below, because it creates the target on the first
            // pass.
            ensureTarget();
            if (camera == null) {
                camera = new Camera();
            }
            camera.setLevel(mc.level);
            camera.setEntity(entity);
            // Updates with the entity set just above, so the camera takes that entity's viewpoint.
            camera.update(delta);

            float partial = delta.getGameTimeDeltaPartialTick(false);
            camera.extractRenderState(cameraState, delta);
            cameraState.fogType = camera.getFluidInCamera();
            fog.endFrame();
            cameraState.fogData = fog.setupFog(camera, mc.options.getEffectiveRenderDistance(), delta,
                gameRenderer.bossOverlayWorldDarkening(partial), mc.level);

            // Na czas renderu swiat widzi nasza kamere
            levelState.cameraRenderState = cameraState;
            // Lets renderTarget() redirect output to the preview target while the level renderer
            // draws.
            rendering = true;
            mc.levelExtractor.extract(delta, camera, partial);
            // Bez obrysow encji i bloku
            levelState.shouldShowEntityOutlines = false;
            levelState.blockOutlineRenderState = null;

            // Shader globals get the preview target's size and this camera's position; the menu
            // blur value passed is 0.
            acc.galtevik$globals().update(frame.width, frame.height, state.optionsRenderState.glintStrength,
                levelState.gameTime, partial, 0, cameraState.pos, false);
            if (projection == null) {
                projection = new ProjectionMatrixBuffer("galtevik_camera");
            }
            // Passes a copy of the camera's projection matrix into the buffer.
            RenderSystem.setProjectionMatrix(projection.getBuffer(new Matrix4f(cameraState.projectionMatrix)),
                ProjectionType.PERSPECTIVE);
            fog.updateBuffer(cameraState.fogData);

            mc.levelRenderer.render(acc.galtevik$resources(), false, cameraState,
                fog.getBuffer(FogRenderer.FogMode.WORLD), cameraState.fogData.color, true, false);

            hasImage = true;
            // Updated only on success, so a failed pass does not delay the next attempt.
            lastFrame = now;
        } catch (Throwable t) {
            // Blad renderu - wylaczamy podglad
            LOG.error("Kamera gracza: nie udało się narysować widoku - wyłączam", t);
            // Any failure turns the preview off; the finally block still runs after this return
            // and restores the main state.
            stop();
            return;
        } finally {
            rendering = false;
            levelState.cameraRenderState = mainCamera;
            WindowRenderState window = state.windowRenderState;
            OptionsRenderState options = state.optionsRenderState;
            // Przywracamy globalne dane shaderow dla glownej kamery
            acc.galtevik$globals().update(window.width, window.height, options.glintStrength,
                levelState.gameTime, levelState.worldPartialTicks, options.menuBackgroundBlurriness,
                gameRenderer.mainCamera().position(), options.textureFiltering == TextureFilteringMethod.RGSS);
            // After the pass, the shader fog is set to the NONE-mode buffer.
            RenderSystem.setShaderFog(fog.getBuffer(FogRenderer.FogMode.NONE));
        }
    }

    // --- Cel i tekstura ----------------------------------------------------------------------

    /** Tworzy cel albo zmienia jego rozmiar i podpina go pod teksture podgladu. */
    private static void ensureTarget() {
        // Takes a snapshot of the requested size so one pass uses a single consistent width and
        // height.
        int w = wantWidth;
        int h = wantHeight;
        if (frame == null) {
            frame = new TextureTarget("GalteVik player camera", w, h,
                GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
        } else if (frame.width != w || frame.height != h) {
            frame.resize(w, h);
        }
        if (texture == null) {
            texture = new ViewTexture();
            Minecraft.getInstance().getTextureManager().register(TEXTURE, texture);
        }
        // Re-pointed on every pass so the texture always follows the target's current color
        // texture, including after a resize.
        texture.show(frame);
    }

    /** Tekstura pokazujaca kolor z celu podgladu; sama nie posiada pamieci GPU. */
    private static final class ViewTexture extends AbstractTexture {
        ViewTexture() {
            // The sampler clamps to the edge and uses linear filtering.
            this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        }

        void show(TextureTarget target) {
            this.texture = target.getColorTexture();
            this.textureView = target.getColorTextureView();
        }

        protected void releaseTextures() {
            // Pamiec nalezy do celu - tylko odpinamy
            this.texture = null;
            this.textureView = null;
        }
    }
}
