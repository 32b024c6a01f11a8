package dev.garretia;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.garretia.body.Frame;
import dev.garretia.body.Frames;
import dev.garretia.solar.SolarClock;
import dev.garretia.solar.SunNear;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3d;

/** {@code /garretia sun <height>}: stand over or inside the Sun at any distance, in
 *  creative or spectator only. Needs permission level 2. */
public final class SunCommand {
	@SubscribeEvent
	public void onRegisterCommands(RegisterCommandsEvent event) {
		event.getDispatcher().register(
				Commands.literal("garretia").then(Commands.literal("sun").requires(s -> s.hasPermission(2))
						.then(Commands.argument("height", DoubleArgumentType.doubleArg(-1391307.3, 1_000_000_000))
								.executes(SunCommand::run))));
	}

	/**
	 * Returns 1 on success and 0 when refused.
	 */
	private static int run(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer player = ctx.getSource().getPlayerOrException();
		if (player.level().dimension() != GarreTia.SPACE) {
			ctx.getSource().sendFailure(Component.literal("Go up into space first."));
			return 0;
		}
		if (!player.isCreative() && !player.isSpectator()) {
			ctx.getSource().sendFailure(Component.literal("Only in creative or spectator: the Sun's heat would kill you."));
			return 0;
		}

		double height = DoubleArgumentType.getDouble(ctx, "height");
		// The Sun's position follows the shared frame clock, so the place depends on when the
		// command runs.
		double t = SolarClock.vanillaTimeOfDay(Frames.clock(player.server));
		// The place at this height over the Sun (negative height is inside it), with up
		// pointing away from the Sun.
		Vector3d place = SunNear.over(t, height);
		Frames.set(player, Frame.keeping(place, player.position(), SunNear.upAway(t)), true);
		player.setDeltaMovement(Vec3.ZERO);
		// The motion is zeroed so the player stays at the new place.
		player.hurtMarked = true; // send the motion to the client now

		// In an English locale, 1234567.8 reads "1,234,568 blocks over the Sun" and -500 reads
		// "500 blocks inside the Sun".
		String where = height >= 0 ? String.format("%,.0f blocks over the Sun", height) : String.format("%,.0f blocks inside the Sun", -height);
		ctx.getSource().sendSuccess(() -> Component.literal(where), false);
		return 1;
	}
}
