/*
 * Finds the piston the crosshair is on and predicts its next move with the game's own
 * PistonStructureResolver, then shows the result as a HUD card. When the crosshair is on a piston
 * head, the code steps back to the base first. analyze packs the facing, state, blocks to push and
 * destroy, any blocking block and power state into an Analysis record. card turns that record into
 * status, push count, destroy count and power rows. findBlocker and powered are helpers that
 * analyze calls. The two icon stacks are created on the first real card and then reused.
 */
package dev.galtevik.client.hud.modules;

import static dev.galtevik.client.hud.modules.TargetModule.t;

import dev.galtevik.client.hud.PanelModule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

public class PistonModule extends PanelModule {
	private @Nullable ItemStack icon;
	private @Nullable ItemStack stickyIcon;

	public PistonModule() {
		super("piston", true, 0.005f, 0.52f);
	}

	public record Analysis(BlockPos piston, Direction facing, boolean sticky, boolean extended, boolean extending,
			boolean movable, List<BlockPos> push, List<BlockPos> destroy, @Nullable BlockPos blocker, boolean tooMany,
			boolean powered, boolean quasiPowered) {
	}

	/** Symuluj ruch tłoka wprost z silnika (PistonStructureResolver); po trafieniu w ramię — cofnij do tłoka. */
	public static @Nullable Analysis analyze(Minecraft mc) {
		// There is no analysis without a world or when the crosshair is not on a block.
		if (mc.level == null || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK)
			return null;
		Level lvl = mc.level;
		BlockPos pos = hit.getBlockPos();
		BlockState state = lvl.getBlockState(pos);
		// On a head, step one block against the head's facing to reach the base; pos is
		// reassigned, so everything after this works on the base.
		if (state.getBlock() instanceof PistonHeadBlock)
			state = lvl.getBlockState(pos = pos.relative(state.getValue(PistonHeadBlock.FACING).getOpposite()));
		if (!(state.getBlock() instanceof PistonBaseBlock))
			return null;

		Direction facing = state.getValue(PistonBaseBlock.FACING);
		boolean sticky = state.is(Blocks.STICKY_PISTON);
		boolean extended = state.getValue(PistonBaseBlock.EXTENDED);
		// The next move is always the opposite of the current state: a retracted piston will
		// extend and an extended one will retract.
		boolean extending = !extended;

		boolean movable = false;
		List<BlockPos> push = List.of();
		List<BlockPos> destroy = List.of();
		BlockPos blocker = null;
		boolean tooMany = false;

		// An extended non-sticky piston retracts without moving anything, so the resolver is
		// skipped and movable stays false with empty lists.
		if (extending || sticky) {
			PistonStructureResolver r = new PistonStructureResolver(lvl, pos, facing, extending);
			movable = r.resolve();
			// The lists are copied so the record does not depend on the resolver's own lists.
			push = List.copyOf(r.getToPush());
			destroy = List.copyOf(r.getToDestroy());
			if (!movable) {
				// A failed resolve with 12 or more blocks counts as hitting the push limit. Only
				// other failures are searched for a concrete blocker.
				tooMany = push.size() >= 12;
				if (!tooMany)
					blocker = findBlocker(lvl, pos, facing, extending);
			}
		}

		boolean powered = powered(lvl, pos, facing);
		// Quasi-power is checked only when there is no direct power. It looks at every side of the
		// block above except the one facing down onto the piston.
		boolean quasi = !powered && powered(lvl, pos.above(), Direction.DOWN);
		return new Analysis(pos, facing, sticky, extended, extending, movable, push, destroy, blocker, tooMany,
				powered, quasi);
	}

	/** Sygnał do tłoka z któregokolwiek boku poza kierunkiem pchania. */
	private static boolean powered(Level lvl, BlockPos pos, Direction facing) {
		// Checks each side except the pushing face and returns true on the first neighbour that
		// reports a signal.
		for (Direction d : Direction.values())
			if (d != facing && lvl.hasSignal(pos.relative(d), d))
				return true;
		return false;
	}

	/** Pierwszy blok zatrzymujący tłok wzdłuż kierunku ruchu: niepchalny i nie POPPED (niszczony). */
	private static @Nullable BlockPos findBlocker(Level lvl, BlockPos pos, Direction facing, boolean extending) {
		// Extending starts at the block in front of the piston and moves in the facing direction;
		// retracting starts two blocks out and moves back.
		Direction push = extending ? facing : facing.getOpposite();
		BlockPos p = extending ? pos.relative(facing) : pos.relative(facing, 2);
		// Scans at most 13 positions. Air ends the search with no blocker. Blocks that pop are
		// passed over, because the move destroys them instead of stopping.
		for (int i = 0; i <= 12; i++) {
			BlockState s = lvl.getBlockState(p);
			if (s.isAir())
				return null; // zwolniono
			if (!PistonBaseBlock.isPushable(s, lvl, p, push, false, facing)
					&& s.getPistonPushReaction() != PushReaction.POPPED)
				return p;
			p = p.relative(push);
		}
		return null;
	}

	@Override
	protected @Nullable Card card(boolean preview) {
		var mc = mc();
		// Without a world, preview gets a fixed sample card and live mode gets no card.
		if (mc.level == null) {
			if (!preview)
				return null;
			return new Card(null, "Lepki tłok", t("galtevik.piston.subtitle", "north", t("galtevik.piston.retracted")),
					t("galtevik.piston.sticky"), null,
					List.of(new Row(t("galtevik.piston.status"), t("galtevik.piston.ok"), 0xFF4ADE80),
							Row.of(t("galtevik.piston.push"), "3 / 12")));
		}
		Analysis a = analyze(mc);
		if (a == null)
			return null;

		var rows = new ArrayList<Row>();
		// Wysunięty zwykły tłok niczego nie ciągnie — sam status, bez analizy struktury.
		if (!a.extending() && !a.sticky())
			rows.add(new Row(t("galtevik.piston.status"), t("galtevik.piston.extended_plain"), 0xFFA3A3AB));
		else if (a.movable())
			rows.add(new Row(t("galtevik.piston.status"),
					t(a.extending() ? "galtevik.piston.ok" : "galtevik.piston.ok_pull"), 0xFF4ADE80));
		else if (a.tooMany())
			rows.add(new Row(t("galtevik.piston.status"), t("galtevik.piston.too_many"), 0xFFF87171));
		else {
			// The blocker's block name is used when one was found. Otherwise, for example when the
			// scan reached air or ran past 13 blocks, a generic immovable text is shown.
			String what = a.blocker() != null ? mc.level.getBlockState(a.blocker()).getBlock().getName().getString()
					: t("galtevik.piston.immovable");
			rows.add(new Row(t("galtevik.piston.status"), t("galtevik.piston.blocked", what), 0xFFF87171));
		}
		if (a.extending() || a.sticky()) {
			// The count turns yellow at 10, close to the 12-block limit.
			rows.add(new Row(t(a.extending() ? "galtevik.piston.push" : "galtevik.piston.pull"),
					a.push().size() + " / 12", a.push().size() >= 10 ? 0xFFFACC15 : 0xFFF4F4F8));
			if (!a.destroy().isEmpty())
				rows.add(new Row(t("galtevik.piston.destroy"), String.valueOf(a.destroy().size()), 0xFFFACC15));
		}
		// This row has three states: direct power is green, quasi-power only is yellow, and no
		// power is grey.
		rows.add(new Row(t("galtevik.piston.powered"),
				a.powered() ? t("galtevik.redstone.yes")
						: a.quasiPowered() ? t("galtevik.piston.quasi") : t("galtevik.redstone.no"),
				a.powered() ? 0xFF4ADE80 : a.quasiPowered() ? 0xFFFACC15 : 0xFF74747C));

		// Both stacks are built together, so stickyIcon is non-null whenever icon is.
		if (icon == null) {
			icon = new ItemStack(Items.PISTON);
			stickyIcon = new ItemStack(Items.STICKY_PISTON);
		}
		String subtitle = t("galtevik.piston.subtitle", a.facing().getSerializedName(),
				t(a.extended() ? "galtevik.piston.extended" : "galtevik.piston.retracted"));
		// The title comes from the block at the base position, so it names the piston even when
		// the head was targeted.
		return new Card(a.sticky() ? stickyIcon : icon,
				mc.level.getBlockState(a.piston()).getBlock().getName().getString(), subtitle,
				a.sticky() ? t("galtevik.piston.sticky") : null, null, rows);
	}
}
