/*
 * Handles one ability key for two behaviours that share the held-key flag in the player's
 * persistent data. When intangible is set, execute switches intangibility on or off through
 * setIntangible, and tickActiveKamui keeps it going each tick until the key is released or chakra
 * runs out. Otherwise each fresh press pays for and warps the entity being looked at, then starts
 * a cooldown.
 */
package net.quavivel.procedure;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;

/**
 * Kamui space-time migration. Obito's eye ({@code intangible}): while the key is held the user
 * passes through matter and attacks, for chakra every tick. The other Mangekyo: a press warps the
 * entity looked at (within {@link #WARP_RANGE} blocks) into the Kamui dimension, or back out.
 */
public class ProcedureKamuiJikukanIdo {
	public static final double WARP_RANGE = 30.0D;
	public static final String INTANGIBLE_KEY = "kamui_intangible";
	private static final String HELD_KEY = "KamuiJikukanIdoHeld";
	private static final String COOLDOWN_KEY = "KamuiJikukanIdoCooldown";
	private static final double WARP_CHAKRA = 150.0D;
	private static final double INTANGIBLE_CHAKRA_PER_TICK = 2.0D;
	private static final long WARP_COOLDOWN = 200L;

	public static void execute(Player player, boolean pressed, boolean intangible) {
		if (player == null || player.m_9236_().m_5776_() || player.m_5833_())
			return;
		CompoundTag data = player.getPersistentData();
		// The old value is read before it is overwritten, so a fresh press (pressed now, not held
		// before) can be told apart from repeated calls while the key stays down; tickActiveKamui
		// also reads this flag.
		boolean wasHeld = data.m_128471_(HELD_KEY);
		data.m_128379_(HELD_KEY, pressed);
		if (intangible) {
			if (pressed && !wasHeld && !data.m_128471_(INTANGIBLE_KEY)) {
				// Entry needs enough chakra for 20 ticks (2 × 20 = 40) but takes none here;
				// tickActiveKamui drains 2 every tick afterwards.
				if (!player.m_7500_() && Chakra.pathway(player).getAmount() < INTANGIBLE_CHAKRA_PER_TICK * 20.0D) {
					Chakra.pathway(player).warningDisplay();
					return;
				}
				setIntangible(player, true);
			} else if (!pressed) {
				setIntangible(player, false);
			}
			return;
		}
		// A warp happens only on the press edge, so holding the key fires it once.
		if (!pressed || wasHeld)
			return;
		long now = player.m_9236_().m_46467_();
		if (!player.m_7500_() && now < data.m_128454_(COOLDOWN_KEY)) {
			// The remaining ticks are shown in seconds; for example, 130 ticks left shows as 6.5.
			player.m_5661_(Component.m_237110_("chattext.cooldown.formatted", (data.m_128454_(COOLDOWN_KEY) - now) / 20.0D), true);
			return;
		}
		HitResult hit = ProcedureUtils.objectEntityLookingAt(player, WARP_RANGE, 0.5D);
		if (!(hit instanceof EntityHitResult entityHit))
			return;
		Entity target = entityHit.m_82443_();
		// Chakra is paid before the teleport is tried and is refunded below by consuming the
		// negative amount if the teleport fails.
		if (!player.m_7500_() && !Chakra.pathway(player).consume(WARP_CHAKRA)) {
			Chakra.pathway(player).warningDisplay();
			return;
		}
		if (ProcedureKamuiTeleportEntity.teleport(target, (int) Math.floor(target.m_20185_()), (int) Math.floor(target.m_20189_()))) {
			// The cooldown is set only on success: 200 ticks scaled by the ninja-level modifier
			// and rounded, so a modifier of 0.5 gives 100 ticks.
			data.m_128356_(COOLDOWN_KEY, now + Math.round(WARP_COOLDOWN * ProcedureUtils.getCDModifier(PlayerTracker.getNinjaLevel(player))));
		} else if (!player.m_7500_()) {
			Chakra.pathway(player).consume(-WARP_CHAKRA);
		}
	}

	private static void setIntangible(LivingEntity entity, boolean on) {
		CompoundTag data = entity.getPersistentData();
		// Asking for the current state does nothing, so the state is not synced again.
		if (data.m_128471_(INTANGIBLE_KEY) == on)
			return;
		if (on)
			ProcedureSync.EntityNBTTag.setAndSync(entity, INTANGIBLE_KEY, true);
		else
			ProcedureSync.EntityNBTTag.removeAndSync(entity, INTANGIBLE_KEY);
		ProcedureOnLivingUpdate.setNoClip(entity, on);
		entity.m_20242_(on);
		// The user is invulnerable while intangible; when it turns off, a player whose abilities
		// grant invulnerability keeps it.
		entity.m_20331_(on || (entity instanceof Player player && player.m_150110_().f_35934_));
		if (!on)
			entity.m_20256_(entity.m_20184_().m_82542_(1.0D, 0.0D, 1.0D));
	}

	/**
	 * Each tick of a worn Kamui eye: an intangible user pays its chakra and floats with the look;
	 * without chakra the intangibility ends.
	 */
	public static void tickActiveKamui(LivingEntity entity) {
		if (entity == null || entity.m_9236_().m_5776_() || !entity.getPersistentData().m_128471_(INTANGIBLE_KEY))
			return;
		// Intangibility ends if the entity is dead, is not a player, has released the key, or a
		// non-creative player cannot pay this tick's chakra.
		if (!entity.m_6084_() || !(entity instanceof Player player) || !player.getPersistentData().m_128471_(HELD_KEY)
				|| (!player.m_7500_() && !Chakra.pathway(player).consume(INTANGIBLE_CHAKRA_PER_TICK))) {
			// The warning is shown only when the key is still held, which means chakra ran out
			// rather than the key being released.
			if (entity instanceof Player player && !player.m_7500_() && player.getPersistentData().m_128471_(HELD_KEY))
				Chakra.pathway(player).warningDisplay();
			setIntangible(entity, false);
			return;
		}
		// No-clip is set again every tick, and fall distance is cleared so the float never ends in
		// fall damage.
		entity.f_19794_ = true;
		entity.f_19789_ = 0.0F;
	}
}
