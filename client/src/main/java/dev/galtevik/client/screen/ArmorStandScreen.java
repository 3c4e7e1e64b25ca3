/*
 * Lets the player edit one armor stand's pose, rotation, position, display flags and name while
 * the world stays visible and running. The constructor copies the stand's current state into local
 * arrays and a flag map. The widgets built in init edit that copy. Pose and rotation edits only
 * mark dirty state, and tick sends them, at most one pose and one rotate message per tick. Flag
 * toggles, move steps and the name are sent at once through base-built JSON messages. Any change
 * that alters a button's look calls rebuildWidgets, so init must be able to run many times over
 * the same fields.
 */
package dev.galtevik.client.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.galtevik.client.net.GalteVikServer;
import dev.galtevik.client.ui.GalteVikButton;
import dev.galtevik.client.ui.GalteVikSlider;
import dev.galtevik.client.ui.GalteVikWindow;
import dev.galtevik.client.ui.Theme;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Rotations;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.jspecify.annotations.Nullable;

/** Edytor pozy armorstandu: suwaki osi dla wybranej części, gotowe pozy,
 *  obrót, przesunięcie oraz flagi (ręce, podstawa, grawitacja, nazwa…).
 *  Każda zmiana wysyła się serwerowi na bieżąco. */
public class ArmorStandScreen extends Screen {

    /**
     * PARTS, PART_NAMES, each row of a preset, and the pose and dirty arrays all share one index
     * order, from 0 = head to 5 = right leg; PARTS gives the JSON keys sent to the server.
     */
    private static final String[] PARTS = {"head", "body", "left_arm", "right_arm", "left_leg", "right_leg"};
    private static final String[] PART_NAMES = {"Głowa", "Tułów", "Lewa ręka", "Prawa ręka", "Lewa noga", "Prawa noga"};
    private static final String[] AXES = {"X", "Y", "Z"};

    /**
     * A LinkedHashMap keeps insertion order, so the preset buttons appear in the order listed;
     * each value is six rows of X/Y/Z degrees in part order.
     */
    private static final Map<String, float[][]> PRESETS = new LinkedHashMap<>();
    static {
        PRESETS.put("Domyślna", new float[][]{{0,0,0},{0,0,0},{-10,0,-10},{-15,0,10},{-1,0,-1},{1,0,1}});
        PRESETS.put("Macha", new float[][]{{0,0,0},{0,0,0},{-10,0,-10},{-150,0,30},{-1,0,-1},{1,0,1}});
        PRESETS.put("Wskazuje", new float[][]{{0,-15,0},{0,0,0},{-10,0,-10},{-90,-10,0},{-1,0,-1},{1,0,1}});
        PRESETS.put("Idzie", new float[][]{{0,0,0},{0,0,0},{25,0,-10},{-25,0,10},{-25,0,0},{25,0,0}});
        PRESETS.put("Siedzi", new float[][]{{0,0,0},{0,0,0},{-30,0,-10},{-30,0,10},{-90,-10,0},{-90,10,0}});
        PRESETS.put("Zombie", new float[][]{{5,0,0},{0,0,0},{-90,0,0},{-90,0,0},{-1,0,-1},{1,0,1}});
    }

    private static final int PAD = 8, ROW = 16, PANEL_W = 170;

    private final ArmorStand stand;
    /**
     * Holds per-part angles; the constructor wraps them into the same -180..180 range the sliders
     * cover.
     */
    private final float[][] pose = new float[6][3]; // wrapDegrees per część
    /**
     * Set by slider, reset and preset actions, and cleared in tick once that part's angles are
     * sent, so each change goes out once.
     */
    private final boolean[] dirty = new boolean[6];
    /**
     * Index of the part the axis sliders edit; changing it rebuilds the widgets so the sliders
     * show that part.
     */
    private int part;
    private float yaw;
    private boolean yawDirty;
    private final Map<String, Boolean> flags = new LinkedHashMap<>();
    private final GalteVikSlider[] axisSliders = new GalteVikSlider[3];
    private @Nullable EditBox nameBox;
    private int leftY1, rightX0, rightY1;

    public ArmorStandScreen(final ArmorStand stand) {
        super(Component.literal("Edytor armorstandu"));
        this.stand = stand;
        final Rotations[] r = {stand.getHeadPose(), stand.getBodyPose(), stand.getLeftArmPose(),
                stand.getRightArmPose(), stand.getLeftLegPose(), stand.getRightLegPose()};
        for (int i = 0; i < 6; i++) {
            pose[i] = new float[]{Mth.wrapDegrees(r[i].x()), Mth.wrapDegrees(r[i].y()), Mth.wrapDegrees(r[i].z())};
        }
        this.yaw = Mth.wrapDegrees(stand.getYRot());
        flags.put("arms", stand.showArms());
        flags.put("base", stand.showBasePlate());
        flags.put("small", stand.isSmall());
        flags.put("invisible", stand.isInvisible());
        // Stored inverted, so true means the stand falls; the toggle label and the sent value use
        // this meaning.
        flags.put("gravity", !stand.isNoGravity());
        flags.put("glowing", stand.hasGlowingTag());
        flags.put("name_visible", stand.isCustomNameVisible());
    }

    @Override
    protected void init() {
        // lewy panel: wybór części + suwaki + presety
        int x = PAD + 8, y = 30, w = PANEL_W - 16;
        // wybór części: dwie kolumny po 3
        final int bw = (w - 4) / 2;
        for (int i = 0; i < 6; i++) {
            final int index = i;
            addRenderableWidget(new GalteVikButton(x + (i % 2) * (bw + 4), y + (i / 2) * 18, bw, 16, Component.literal(PART_NAMES[i]),
                    i == part ? GalteVikButton.Style.PRIMARY : GalteVikButton.Style.SECONDARY, b -> {
                part = index;
                rebuildWidgets();
            }));
        }
        // Skips the three 18-px rows of part buttons (54) plus a 6-px gap.
        y += 24 + 36;

        // suwaki osi wybranej części
        for (int a = 0; a < 3; a++) {
            final int axis = a;
            axisSliders[a] = addRenderableWidget(new GalteVikSlider(x, y, w, ROW, AXES[a], -180, 180, 1, "°",
                    pose[part][a], v -> {
                        pose[part][axis] = (float) v;
                        dirty[part] = true;
                    }));
            y += ROW + 3;
        }
        addRenderableWidget(new GalteVikButton(x, y, w, ROW, Component.literal("Zeruj tę część"), GalteVikButton.Style.GHOST, b -> {
            pose[part] = new float[]{0, 0, 0};
            dirty[part] = true;
            // Moves the sliders to match the zeroed values.
            for (int i = 0; i < 3; i++) axisSliders[i].set(0);
        }));
        y += ROW + 16;

        // gotowe pozy
        int i = 0;
        for (final var e : PRESETS.entrySet()) {
            addRenderableWidget(new GalteVikButton(x + (i % 2) * (bw + 4), y + (i / 2) * 18, bw, ROW, Component.literal(e.getKey()),
                    GalteVikButton.Style.SECONDARY, b -> applyPreset(e.getValue())));
            i++;
        }
        // Advances by ceil(presets/2) rows; six presets give 3 rows, or 54 px.
        y += ((PRESETS.size() + 1) / 2) * 18;
        // Saved for rendering, which sizes the left dialog from it and works back from it to place
        // the presets heading.
        leftY1 = y + 4;

        // prawy panel: obrót, przesunięcie, flagi, nazwa
        rightX0 = width - PAD - PANEL_W;
        x = rightX0 + 8;
        y = 30;
        w = PANEL_W - 16;
        addRenderableWidget(new GalteVikSlider(x, y, w, ROW, "Obrót", -180, 180, 1, "°", yaw, v -> {
            yaw = (float) v;
            yawDirty = true;
        }));
        y += ROW + 14;

        final int moveW = (w - 8) / 3;
        // Columns are label, dx, dy, dz; with m % 3 as column and m / 3 as row, the three minus
        // steps form the top row and the plus steps the bottom row.
        final String[][] deltas = {{"X −","-0.1","0","0"},{"Y −","0","-0.1","0"},{"Z −","0","0","-0.1"},
                                   {"X +","0.1","0","0"}, {"Y +","0","0.1","0"}, {"Z +","0","0","0.1"}};
        for (int m = 0; m < 6; m++) {
            final String[] d = deltas[m];
            addRenderableWidget(new GalteVikButton(x + (m % 3) * (moveW + 4), y + (m / 3) * 18, moveW, ROW, Component.literal(d[0]), GalteVikButton.Style.SECONDARY,
                    b -> move(Double.parseDouble(d[1]), Double.parseDouble(d[2]), Double.parseDouble(d[3]))));
        }
        y += 18 * 2 + 12;

        final String[][] toggles = {{"arms", "Ręce"}, {"base", "Podstawa"}, {"small", "Mały"}, {"invisible", "Niewidzialny"},
                {"gravity", "Grawitacja"}, {"glowing", "Świecenie"}, {"name_visible", "Nazwa"}};
        for (i = 0; i < toggles.length; i++) {
            final String key = toggles[i][0];
            final String label = toggles[i][1];
            // Read on every init, so after a toggle the rebuilt button shows the new state as its
            // label and style.
            final boolean on = flags.get(key);
            addRenderableWidget(new GalteVikButton(x + (i % 2) * (bw + 4), y + (i / 2) * 18, bw, ROW,
                    Component.literal(label + (on ? ": tak" : ": nie")),
                    on ? GalteVikButton.Style.PRIMARY : GalteVikButton.Style.SECONDARY, b -> {
                        flags.put(key, !flags.get(key));
                        final JsonObject msg = base("flag");
                        msg.addProperty("flag", key);
                        msg.addProperty("value", flags.get(key));
                        GalteVikServer.sendRaw(msg);
                        rebuildWidgets(); // przebuduj żeby odzwierciedlić nowy stan
                    }));
        }
        y += ((toggles.length + 1) / 2) * 18 + 12;

        int pw = w - 44;
        // Takes the text from the previous EditBox if one exists, so typed but unsent text
        // survives rebuildWidgets; only the first build reads the stand's custom name.
        final String old = nameBox != null ? nameBox.getValue() : stand.getCustomName() != null ? stand.getCustomName().getString() : "";
        nameBox = addRenderableWidget(new EditBox(this.font, x, y, pw, ROW, Component.literal("Nazwa")));
        nameBox.setMaxLength(64);
        nameBox.setHint(Component.literal("Nazwa (&c kolory)"));
        nameBox.setValue(old);
        addRenderableWidget(new GalteVikButton(x + pw + 4, y, 40, ROW, Component.literal("Ustaw"), GalteVikButton.Style.PRIMARY, b -> {
            final JsonObject msg = base("name");
            msg.addProperty("text", nameBox.getValue());
            GalteVikServer.sendRaw(msg);
            // Updates only the local flag so the rebuilt Nazwa toggle shows the name as visible
            // when it is non-blank.
            flags.put("name_visible", !nameBox.getValue().isBlank());
            rebuildWidgets();
        }));
        rightY1 = y + ROW + 10;
    }

    private void applyPreset(final float[][] preset) {
        for (int i = 0; i < 6; i++) {
            // Copies each row so later slider edits change this screen's pose and never the shared
            // static preset.
            pose[i] = preset[i].clone();
            dirty[i] = true;
        }
        for (int i = 0; i < 3; i++) axisSliders[i].set(pose[part][i]);
    }

    /**
     * Sends a step at once, without local state, so each click moves the stand by one 0.1-block
     * step per axis given.
     */
    private void move(final double dx, final double dy, final double dz) {
        final JsonObject msg = base("move");
        msg.addProperty("dx", dx);
        msg.addProperty("dy", dy);
        msg.addProperty("dz", dz);
        GalteVikServer.sendRaw(msg);
    }

    /**
     * Every message carries type armorstand, the stand's UUID and the operation name; callers add
     * the operation's fields.
     */
    private JsonObject base(final String op) {
        final JsonObject msg = new JsonObject();
        msg.addProperty("t", "armorstand");
        msg.addProperty("id", stand.getUUID().toString());
        msg.addProperty("op", op);
        return msg;
    }

    @Override
    public void tick() {
        // Closes the editor once the stand is gone, there is no player, or the player is more than
        // 10 blocks away.
        if (stand.isRemoved() || minecraft.player == null || stand.distanceTo(minecraft.player) > 10) {
            onClose();
            return;
        }
        // Gathers only the parts changed since the last tick; dragging the head and left arm
        // within one tick yields one pose message whose parts object has head and left_arm arrays.
        final JsonObject parts = new JsonObject();
        for (int i = 0; i < 6; i++) {
            if (dirty[i]) {
                final JsonArray v = new JsonArray();
                for (final float f : pose[i]) v.add(f);
                parts.add(PARTS[i], v);
                dirty[i] = false;
            }
        }
        if (!parts.isEmpty()) {
            final JsonObject msg = base("pose");
            msg.add("parts", parts);
            GalteVikServer.sendRaw(msg);
        }
        if (yawDirty) {
            yawDirty = false;
            final JsonObject msg = base("rotate");
            msg.addProperty("yaw", yaw);
            GalteVikServer.sendRaw(msg);
        }
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        // brak zaciemnienia świata — edytor na żywo
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        GalteVikWindow.dialog(graphics, PAD, PAD, PAD + PANEL_W, leftY1, "user", Theme.bold("Poza"), PAD + 8, PAD + 7);
        // leftY1 minus the preset rows minus 14 places the heading 10 px above the first preset
        // row, since leftY1 sits 4 px below that grid.
        Theme.small(graphics, Theme.bold("GOTOWE POZY"), PAD + 8, leftY1 - (((PRESETS.size() + 1) / 2) * 18) - 14, 0xFF74747C, 0.75f);
        GalteVikWindow.dialog(graphics, rightX0, PAD, rightX0 + PANEL_W, rightY1, "sliders", Theme.bold("Armorstand"), rightX0 + 8, PAD + 7);
        Theme.small(graphics, Theme.bold("PRZESUŃ O 0,1 BLOKU"), rightX0 + 8, 30 + ROW + 4, 0xFF74747C, 0.75f);
        // The footer hint is drawn only when the left panel ends above it, so a short window shows
        // no hint over the panel.
        if (leftY1 < this.height - PAD - 8) {
            Theme.small(graphics, Theme.ui("Esc - zamknij · zmiany zapisują się od razu"), PAD + 8, this.height - PAD - 6, 0xCCFFFFFF, 0.75f);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the editor is open, so changes
        // show live.
        return false;
    }
}
