/*
 * Shows the redstone state of the block under the crosshair. A block qualifies if it is a signal
 * source or has one of the listed property names; pistons are excluded. The card lists the level
 * the block receives from its neighbours and, for sources, the strongest level it emits over all
 * six directions. After those come the labelled block-state properties, up to MAX_ROWS rows in
 * total. color maps a 0–15 level to grey or a shade of red, and the chip shows the stronger of the
 * two levels.
 */
package dev.galtevik.client.hud.modules;

import static dev.galtevik.client.hud.modules.TargetModule.t;

import dev.galtevik.client.hud.PanelModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/** Sygnał redstone bloku pod celownikiem: poziom odbierany, wysyłany (dla źródeł sygnału) oraz
 * właściwości {@link BlockState} związane z redstone. Tłoki obsługuje {@link PistonModule}. */
public class RedstoneModule extends PanelModule {

	/** Właściwości, po których blok uznajemy za element redstone. */
	private static final Set<String> REDSTONE_PROPERTIES = Set.of("power", "powered", "delay", "locked",
			"mode", "enabled", "triggered", "lit", "note");

	/**
	 * Also labels facing, which is not in REDSTONE_PROPERTIES, so facing is shown only for blocks
	 * that already qualify. Properties without a label are never shown.
	 */
	private static final Map<String, String> LABELS = Map.of(
			"power", "galtevik.redstone.prop.power",
			"powered", "galtevik.redstone.prop.powered",
			"delay", "galtevik.redstone.prop.delay",
			"locked", "galtevik.redstone.prop.locked",
			"mode", "galtevik.redstone.prop.mode",
			"enabled", "galtevik.redstone.prop.enabled",
			"triggered", "galtevik.redstone.prop.triggered",
			"lit", "galtevik.redstone.prop.lit",
			"facing", "galtevik.redstone.prop.facing",
			"note", "galtevik.redstone.prop.note");

	/**
	 * The cap includes the received and sent rows, leaving five or six rows for properties.
	 */
	private static final int MAX_ROWS = 7;
	private @Nullable ItemStack icon;

	public RedstoneModule() {
		super("redstone", true, 0.005f, 0.52f);
	}

	/** Czy ten blok w ogóle ma oś redstone — tłoki ZOSTAWIAMY PistonModule'owi. */
	public static boolean isRedstone(BlockState state) {
		if (state.getBlock() instanceof PistonBaseBlock || state.getBlock() instanceof PistonHeadBlock)
			return false;
		// A signal source counts even without any listed property.
		if (state.isSignalSource())
			return true;
		return state.getProperties().stream().anyMatch(p -> REDSTONE_PROPERTIES.contains(p.getName()));
	}

	@Override
	protected @Nullable Card card(boolean preview) {
		var mc = mc();
		if (mc.level == null || mc.player == null) {
			if (!preview)
				return null;
			return new Card(null, "Pył redstone", "minecraft:redstone_wire", "15", null,
					List.of(new Row(t("galtevik.redstone.receives"), "15", 0xFFF87171),
							new Row(t("galtevik.redstone.prop.power"), "15", 0xFFF87171)));
		}
		if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK)
			return null;
		BlockPos pos = hit.getBlockPos();
		BlockState state = mc.level.getBlockState(pos);
		if (!isRedstone(state))
			return null;

		// Takes the strongest signal arriving from any neighbour.
		int receives = mc.level.getBestNeighborSignal(pos);
		int sends = 0;
		// Takes the highest output over all six directions; a non-source keeps 0.
		if (state.isSignalSource())
			for (var d : Direction.values())
				sends = Math.max(sends, state.getSignal(mc.level, pos, d));

		var rows = new ArrayList<Row>();
		rows.add(new Row(t("galtevik.redstone.receives"), String.valueOf(receives), color(receives)));
		if (state.isSignalSource())
			rows.add(new Row(t("galtevik.redstone.sends"), String.valueOf(sends), color(sends)));
		state.getValues().forEach(v -> {
			// Once the cap is reached, the remaining properties are ignored, in the order
			// getValues yields them.
			if (rows.size() >= MAX_ROWS)
				return;
			String name = v.property().getName();
			if (!LABELS.containsKey(name))
				return;
			String value = v.valueName();
			int c = 0xFFF4F4F8;
			// Boolean values become yes/no texts, coloured green or grey.
			if (value.equals("true")) {
				value = t("galtevik.redstone.yes");
				c = 0xFF4ADE80;
			} else if (value.equals("false")) {
				value = t("galtevik.redstone.no");
				c = 0xFF74747C;
			} else if (name.equals("power"))
				c = color(Integer.parseInt(value)); // własny stan — od razu siłę sygnału
			else if (name.equals("delay"))
				value = t("galtevik.redstone.delay_value", value, Integer.parseInt(value) * 2); // tyknięcia redstone → ticki gry
			rows.add(new Row(t(LABELS.get(name)), value, c));
		});

		if (icon == null)
			icon = new ItemStack(Items.REDSTONE);
		// chip = silniejszy z sygnałów: odbieranego i wysyłanego
		String chip = String.valueOf(Math.max(receives, sends));
		return new Card(icon, state.getBlock().getName().getString(), t("galtevik.redstone.subtitle"), chip, null,
				rows);
	}

	/** Siła sygnału jako kolorek: 0 → szary, im mocniejszy sygnał, tym jaśniejsza czerwień. */
	public static int color(int power) {
		// Zero and negative levels are grey.
		if (power <= 0)
			return 0xFF74747C;
		// Red rises linearly from 128. At power 15, red is 255, green 77 and blue 0x30; at power
		// 1, red is 136 and green 35.
		int r = 128 + power * 127 / 15;
		return 0xFF000000 | (r << 16) | ((32 + power * 3) << 8) | 0x30;
	}
}
