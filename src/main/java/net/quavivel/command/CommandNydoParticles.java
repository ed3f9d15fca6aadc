/*
 * Registers an operator-only "test particles nydo" command tree when Forge fires its
 * command-registration event, and routes each leaf to one of four handlers that play a visual
 * effect in front of the calling player and send feedback. Every handler first resolves the source
 * as a player, returning 0 with an error message otherwise. Each handler then takes a direction
 * from safeDirection and places the effect four units out along it from the player's eye point.
 * The "stress" leaf reuses the impact handler with a count of 1–32.
 */
package net.quavivel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.nydofire.NydoFireVfx;
import net.quavivel.vfx.nydotaijutsuvfx.NydoTaijutsuVfx;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class CommandNydoParticles {
	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		register(event.getDispatcher());
	}

	private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Bare "nydo" and "nydo fire" both play one Katon impact, while the amaterasu leaves pass
		// true instead. "effect <id>" defaults the scale to 1.0, and the optional scale argument
		// is limited to 0.01–64 by the argument type itself.
		dispatcher.register(
				Commands.m_82127_("test").requires(source -> source.m_6761_(2))
						.then(Commands.m_82127_("particles")
								.then(Commands.m_82127_("nydo").executes(context -> playImpact(context, false, 1))
										.then(Commands.m_82127_("fire").executes(context -> playImpact(context, false, 1)))
										.then(Commands.m_82127_("flames").executes(context -> playFlames(context, false)))
										.then(Commands.m_82127_("amaterasu").executes(context -> playImpact(context, true, 1)))
										.then(Commands.m_82127_("amaterasu_flames")
												.executes(context -> playFlames(context, true)))
										.then(Commands.m_82127_("hit").executes(CommandNydoParticles::playHit))
										.then(Commands.m_82127_("effect")
												.then(Commands.m_82129_("id", ResourceLocationArgument.m_106984_())
														.executes(context -> playGeneric(context, 1.0F))
														.then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.01F, 64.0F))
																.executes(context -> playGeneric(context, FloatArgumentType.getFloat(context, "scale"))))))
										.then(Commands.m_82127_("stress")
												.then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 32))
														.executes(context -> playImpact(context, false,
																IntegerArgumentType.getInteger(context, "count"))))))));
	}

	/**
	 * Spawns count impacts around one base point, all sharing the same direction, so only their
	 * positions differ.
	 */
	private static int playImpact(CommandContext<CommandSourceStack> context, boolean amaterasu, int count) {
		ServerPlayer player;
		try {
			player = context.getSource().m_81375_();
		} catch (Exception e) {
			context.getSource().m_81352_(Component.m_237115_("command.quavivel.test.player_required"));
			return 0;
		}
		ServerLevel level = player.m_284548_();
		Vec3 direction = safeDirection(player.m_20154_());
		Vec3 base = player.m_146892_().m_82549_(direction.m_82490_(4.0D));
		for (int index = 0; index < count; index++) {
			// golden-angle spiral spreads multiple impacts around the base point
			double angle = index * 2.399963229728653D;
			// A single impact gets radius 0, so it lands exactly on the base point; sqrt(index)
			// makes the spiral widen more slowly as more points are added.
			double radius = count <= 1 ? 0.0D : 0.32D * Math.sqrt(index);
			// The vertical offset cycles 0, 0.13, 0.26 by index, so neighbouring impacts do not
			// all sit at one height.
			Vec3 position = base.m_82520_(Math.cos(angle) * radius, (index % 3) * 0.13D, Math.sin(angle) * radius);
			NydoVfx.play(level, NydoFireVfx.impact(amaterasu), position, direction, player, null, 1.18F, 0, 112.0D);
		}
		// Feedback reports the requested count, and the command returns 1 whatever the count.
		context.getSource().m_288197_(() -> Component.m_237110_("command.quavivel.test.fire", amaterasu ? "Amaterasu" : "Katon", count), false);
		return 1;
	}

	private static int playFlames(CommandContext<CommandSourceStack> context, boolean amaterasu) {
		ServerPlayer player;
		try {
			player = context.getSource().m_81375_();
		} catch (Exception e) {
			context.getSource().m_81352_(Component.m_237115_("command.quavivel.test.player_required"));
			return 0;
		}
		Vec3 direction = safeDirection(player.m_20154_());
		Vec3 position = player.m_146892_().m_82549_(direction.m_82490_(4.0D));
		// Unlike playImpact, this passes null in the argument slot where the impact passes the
		// player, and uses scale 1.0.
		NydoVfx.play(player.m_9236_(), NydoFireVfx.flames(amaterasu), position, direction, null, null, 1.0F, 0, 112.0D);
		context.getSource().m_288197_(() -> Component.m_237110_("command.quavivel.test.flames", amaterasu ? "Amaterasu" : "Katon"), false);
		return 1;
	}

	private static int playHit(CommandContext<CommandSourceStack> context) {
		ServerPlayer player;
		try {
			player = context.getSource().m_81375_();
		} catch (Exception e) {
			context.getSource().m_81352_(Component.m_237115_("command.quavivel.test.player_required"));
			return 0;
		}
		Vec3 direction = safeDirection(player.m_20154_());
		Vec3 position = player.m_146892_().m_82549_(direction.m_82490_(4.0D));
		// Plays the fixed HIT_WHITE effect, with 96.0 where the fire handlers pass 112.0.
		NydoVfx.play(player.m_9236_(), NydoTaijutsuVfx.HIT_WHITE, position, direction, player, null, 1.0F, 0, 96.0D);
		context.getSource().m_288197_(() -> Component.m_237115_("command.quavivel.test.taijutsu_hit"), false);
		return 1;
	}

	private static int playGeneric(CommandContext<CommandSourceStack> context, float scale) {
		ServerPlayer player;
		try {
			player = context.getSource().m_81375_();
		} catch (Exception e) {
			context.getSource().m_81352_(Component.m_237115_("command.quavivel.test.player_required"));
			return 0;
		}
		// The id from the command goes straight to NydoVfx.play as a ResourceLocation, with no
		// check here.
		ResourceLocation effect = ResourceLocationArgument.m_107011_(context, "id");
		Vec3 direction = safeDirection(player.m_20154_());
		Vec3 position = player.m_146892_().m_82549_(direction.m_82490_(4.0D));
		NydoVfx.play(player.m_9236_(), effect, position, direction, player, null, scale, 0, 256.0D);
		context.getSource().m_288197_(() -> Component.m_237110_("command.quavivel.test.generic", effect, scale), false);
		return 1;
	}

	private static Vec3 safeDirection(Vec3 direction) {
		// Falls back to the unit vector (0, 0, 1) when the input is null or its measure is not
		// above 1e-8, so callers always get a fixed non-degenerate direction to scale by 4.
		return direction != null && direction.m_82556_() > 1.0e-8D ? direction.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
	}

	private CommandNydoParticles() {
	}
}
