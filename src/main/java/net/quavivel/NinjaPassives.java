/*
 * Gives standing buffs and movement tricks to players who are ninjas with unlocked powers. On each
 * END player tick it first clears any flight that no listed source justifies, on the server only.
 * Then, unless an ItemDoton state is active, it refreshes three effects every 20 ticks, runs water
 * walking and wall climbing, and trims f_19789_. Other handlers turn a jump with m_6144_ true into
 * a lunge or a targeted leap, and shorten fall distance by ninja level.
 */
package net.quavivel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.entity.EntitySevenTails;
import net.quavivel.init.ModEffects;
import net.quavivel.item.ItemDoton;
import net.quavivel.procedure.ProcedureUtils;
import net.quavivel.world.WorldKamuiDimension;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class NinjaPassives {
	private static final int AMP = 1;
	private static final int PASSIVE_EFFECT_DURATION = 40;
	private static final double WALL_CLIMB_MAX_Y = 0.6D;
	private static final float MAX_CLIMBABLE_FRICTION = 0.8F;

	private NinjaPassives() {
	}

	/**
	 * Any one of these keeps flight. clearStaleAbilityFlight treats every other case as stale.
	 */
	private static boolean hasLegitimateAbilityFlight(net.minecraft.world.entity.player.Player player) {
		return player.m_150110_().f_35937_ || player.m_5833_() || player.m_21023_(ModEffects.FLIGHT.get())
				|| WorldKamuiDimension.isKamuiDimension(player.m_9236_())
				|| EntitySevenTails.isSevenTailsJinchuriki(player);
	}

	/**
	 * Returns true only when it turned both flags off and called m_6885_. It does nothing on the
	 * client or when neither flag is set.
	 */
	public static boolean clearStaleAbilityFlight(net.minecraft.world.entity.player.Player player) {
		if (player == null || player.m_9236_().m_5776_() || hasLegitimateAbilityFlight(player)) {
			return false;
		}
		if (!player.m_150110_().f_35936_ && !player.m_150110_().f_35935_) {
			return false;
		}
		player.m_150110_().f_35936_ = false;
		player.m_150110_().f_35935_ = false;
		player.m_6885_();
		return true;
	}

	/**
	 * Uses amplifier AMP for each effect. Since they are refreshed every 20 ticks with a 40-tick
	 * duration, each one outlasts the gap to the next refresh.
	 */
	private static void applyNinjaPassiveEffects(net.minecraft.world.entity.player.Player player, int duration) {
		player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, duration, AMP, false, false));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, duration, AMP, false, false));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, duration, AMP, false, false));
	}

	/**
	 * Applies the tick handler's effects at once instead of waiting for a 20-tick boundary.
	 */
	public static void primeNinjaPassives(ServerPlayer player) {
		if (player == null || player.m_5833_() || !hasNinjaSkills(player)) {
			return;
		}
		clearStaleAbilityFlight(player);
		if (!ItemDoton.isHidingInRock(player) && !ItemDoton.isNoClip(player)) {
			applyNinjaPassiveEffects(player, PASSIVE_EFFECT_DURATION);
		}
		player.f_19864_ = true;
	}

	public static boolean hasNinjaSkills(net.minecraft.world.entity.player.Player p) {
		return PlayerTracker.isNinja(p) && PlayerTracker.hasUnlockedPowers(p);
	}

	@SubscribeEvent
	public static void onNinjaPassiveTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		net.minecraft.world.entity.player.Player player = event.player;
		if (player.m_5833_() || !hasNinjaSkills(player)) {
			return;
		}
		if (!player.m_9236_().m_5776_()) {
			clearStaleAbilityFlight(player);
		}
		if (ItemDoton.isHidingInRock(player) || ItemDoton.isNoClip(player)) {
			return;
		}

		if (!player.m_9236_().m_5776_() && (player.f_19797_ % 20 == 0)) {
			applyNinjaPassiveEffects(player, PASSIVE_EFFECT_DURATION);
		}

		waterWalk(player);
		wallClimb(player);

		// f_19789_ drops by 0.75 each tick while it is above 4.
		if (player.f_19789_ > 4.0F) {
			player.f_19789_ -= 0.75F;
		}
	}

	/**
	 * Reads the fluid at the block under the feet. If it is tagged f_13131_, vertical speed is
	 * pinned at 0.01. This step is skipped while m_6144_ is true.
	 */
	private static void waterWalk(net.minecraft.world.entity.player.Player player) {
		if (player.m_6144_()) {
			return;
		}
		Level level = player.m_9236_();
		BlockPos feet = BlockPos.m_274561_(player.m_20185_(), player.m_20186_(), player.m_20189_());
		if (level.m_6425_(feet).m_205070_(FluidTags.f_13131_)) {
			Vec3 m = player.m_20184_();
			player.m_20334_(m.f_82479_, 0.01D, m.f_82481_);
			player.m_6853_(true);
			player.m_183634_();
		}
	}

	/**
	 * Acts only off the ground with m_146909_ negative. It probes 0.6 blocks ahead along the yaw
	 * at heights 0, 0.5 and 1.2, and the first block passing m_60838_ wins.
	 */
	private static void wallClimb(net.minecraft.world.entity.player.Player player) {
		if (player.m_20096_() || player.m_146909_() >= 0.0F) {
			return;
		}
		Level level = player.m_9236_();
		float yaw = player.m_146908_() * 0.017453292F;
		double dx = -Math.sin(yaw) * 0.6D;
		double dz = Math.cos(yaw) * 0.6D;
		BlockState wall = null;
		for (double yOff : new double[] {0.0D, 0.5D, 1.2D}) {
			BlockPos test = BlockPos.m_274561_(player.m_20185_() + dx, player.m_20186_() + yOff, player.m_20189_() + dz);
			BlockState state = level.m_8055_(test);
			if (state.m_60838_(level, test)) {
				wall = state;
				break;
			}
		}
		if (wall == null) {
			return;
		}

		player.m_183634_();
		// In fluid the climb is a fixed 0.3, and friction is not checked.
		if (player.m_20072_() || player.m_20077_()) {
			Vec3 m = player.m_20184_();
			player.m_20334_(m.f_82479_, 0.3D, m.f_82481_);
			player.f_19864_ = true;
			return;
		}

		// Blocks with friction above 0.8 give no climb.
		float slip = wall.m_60734_().m_49958_();
		if (slip > MAX_CLIMBABLE_FRICTION) {
			return;
		}

		// Slipperier walls give a slower climb.
		double motionY = WALL_CLIMB_MAX_Y - (slip - 0.6D) * 2.0D;
		// Example: friction 0.6 gives 0.6, 0.7 gives 0.4, and 0.8 gives 0.2. Anything under 0.6
		// exceeds the maximum and is clamped to 0.6.
		motionY = Mth.m_14008_(motionY, 0.0D, WALL_CLIMB_MAX_Y);

		Vec3 m = player.m_20184_();
		player.m_20334_(m.f_82479_, motionY, m.f_82481_);
		player.f_19864_ = true;
	}

	/**
	 * Server only. Acts when a ninja with the f_19603_ effect jumps with m_6144_ true. Speed is
	 * the f_22279_ attribute, times 1.3 when m_20142_ is true, and below 0.14 nothing happens.
	 */
	@SubscribeEvent
	public static void onNinjaJump(net.minecraftforge.event.entity.living.LivingEvent.LivingJumpEvent event) {
		if (event.getEntity().m_9236_().m_5776_()) {
			return;
		}
		if (!(event.getEntity() instanceof net.minecraft.world.entity.player.Player player)) {
			return;
		}
		if (ItemDoton.isHidingInRock(player) || ItemDoton.isNoClip(player)) {
			return;
		}

		if (!hasNinjaSkills(player) || !player.m_6144_()) {
			return;
		}
		if (!player.m_21023_(MobEffects.f_19603_)) {
			return;
		}

		double speed = player.m_21133_(Attributes.f_22279_);
		if (player.m_20142_()) {
			speed *= 1.3D;
		}
		if (speed < 0.14D) {
			return;
		}

		int jumpAmp = player.m_21124_(MobEffects.f_19603_).m_19564_();
		// Example: m_19564_ of 2 gives 0.72, which always lunges. A value of 3 gives 0.82, which
		// leaps if speed exceeds 0.4.
		double motionY = 0.42D + (jumpAmp + 1) * 0.1D;

		if (speed > 0.4D && motionY > 0.8D) {
			leap(player);
		} else {
			lunge(player, speed, motionY);
		}
	}

	/**
	 * Looks up to 50 blocks for a hit. With no hit it lunges with base 0.84. On a hit it zeroes
	 * velocity and passes m_6021_ the point one unit from the hit back toward the player, raised
	 * by 0.1.
	 */
	private static void leap(net.minecraft.world.entity.player.Player player) {
		HitResult hit = ProcedureUtils.objectEntityLookingAt(player, 50.0D);
		if (hit == null || hit.m_6662_() == HitResult.Type.MISS) {
			double speed = player.m_21133_(Attributes.f_22279_);
			if (player.m_20142_()) {
				speed *= 1.3D;
			}
			lunge(player, speed, 0.84D);
			return;
		}

		Vec3 hitVec = hit.m_6662_() == HitResult.Type.ENTITY ? ((EntityHitResult) hit).m_82443_().m_20182_() : hit.m_82450_();
		Vec3 back = player.m_20182_().m_82546_(hitVec).m_82541_();
		player.m_20256_(Vec3.f_82478_);
		player.f_19789_ = 0.0F;
		player.m_6021_(hitVec.f_82479_ + back.f_82479_, hitVec.f_82480_ + back.f_82480_ + 0.1D, hitVec.f_82481_ + back.f_82481_);
		player.f_19864_ = true;
	}

	/**
	 * Adds 2.5 * (speed + 0.8) of push along the yaw, scaled by pitchScale. pitchScale stays 1
	 * within 45 degrees of level and shrinks beyond. m_146909_ is negated, so negative values give
	 * a positive sine, and vertical speed has a floor of 0.42. Example: speed 0.2 at pitch 0 adds
	 * 2.5 along the yaw, with vertical 0.42.
	 */
	private static void lunge(net.minecraft.world.entity.player.Player player, double speed, double baseMotionY) {
		double eff = speed + 0.8D;
		float yaw = player.m_146908_() * 0.017453292F;
		float pitch = player.m_146909_() * -0.017453292F;
		double pitchScale = Math.min(Math.cos(pitch) / 0.7071D, 1.0D);
		Vec3 m = player.m_20184_();
		double mx = m.f_82479_ + (-Math.sin(yaw) * pitchScale * eff * 2.5D);
		double mz = m.f_82481_ + (Math.cos(yaw) * pitchScale * eff * 2.5D);
		double my = Math.max(baseMotionY * Math.sin(pitch) * 2.0D, 0.42D);
		player.m_20334_(mx, my, mz);
		player.f_19789_ = 0.0F;
		player.f_19864_ = true;
		player.m_36399_(1.0F);
	}

	/**
	 * Subtracts 0.2 per ninja level, never going below zero. Example: level 10 removes 2, so a
	 * 5-block fall counts as 3 and a 1.5-block fall as 0.
	 */
	@SubscribeEvent
	public static void onNinjaFall(net.minecraftforge.event.entity.living.LivingFallEvent event) {
		if (!(event.getEntity() instanceof net.minecraft.world.entity.player.Player player)) {
			return;
		}
		if (!hasNinjaSkills(player)) {
			return;
		}
		if (ItemDoton.isHidingInRock(player) || ItemDoton.isNoClip(player)) {
			return;
		}
		double level = PlayerTracker.getNinjaLevel(player);
		float reduction = (float) Math.min(level * 0.2D, event.getDistance());
		event.setDistance(Math.max(event.getDistance() - reduction, 0));
	}
}
