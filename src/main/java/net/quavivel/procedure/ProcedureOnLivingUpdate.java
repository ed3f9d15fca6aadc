package net.quavivel.procedure;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.core.QuavivelVariables;

/**
 * Timed per-entity states kept in persistent data and upheld every living tick: no-clip
 * ({@code noClipFlag}), a temporarily disabled AI, a spell of being untargetable
 * ({@code UntargetableTime}), invulnerability ({@code invulnerableTime}) and a one-hit
 * knockback immunity ({@code TempData_disableKnockback}).
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public class ProcedureOnLivingUpdate {
	public static final String UNTARGETABLE_TIME = "UntargetableTime";
	private static final String DISABLE_KNOCKBACK = "TempData_disableKnockback";

	public static void setNoClip(Entity entity, boolean on) {
		setNoClip(entity, on, false);
	}

	/**
	 * Turns no-clip on or off; the change is mirrored to the clients, and {@code forceSync}
	 * resends the state even when it did not change.
	 */
	public static void setNoClip(Entity entity, boolean on, boolean forceSync) {
		CompoundTag data = entity.getPersistentData();
		// The stored flag is compared, not the entity field, because every living tick forces the
		// field back on from the flag.
		boolean changed = data.m_128471_(QuavivelVariables.noClipFlag) != on;
		// The field is set even when nothing changed, so the call always takes effect on this
		// side.
		entity.f_19794_ = on;
		if (!changed && !forceSync)
			return;
		if (on)
			ProcedureSync.EntityNBTTag.setAndSync(entity, QuavivelVariables.noClipFlag, true);
		else
			ProcedureSync.EntityNBTTag.removeAndSync(entity, QuavivelVariables.noClipFlag);
	}

	/** Switches the mob's AI off for {@code ticks} (a longer running spell is kept). */
	public static void disableAIfor(Mob mob, int ticks) {
		CompoundTag data = mob.getPersistentData();
		// Math.max keeps a longer remaining spell: with 40 ticks left, a call for 20 keeps 40.
		data.m_128405_(QuavivelVariables.tempDisableAI, Math.max(ticks, data.m_128451_(QuavivelVariables.tempDisableAI)));
		mob.m_21557_(true);
	}

	/**
	 * For {@code ticks} no mob keeps or takes this entity as its target (a longer running spell is
	 * kept); mobs targeting it now drop it at once.
	 */
	public static void setUntargetable(Entity entity, int ticks) {
		CompoundTag data = entity.getPersistentData();
		data.m_128405_(UNTARGETABLE_TIME, Math.max(ticks, data.m_128451_(UNTARGETABLE_TIME)));
		// Only the server clears current targets; the client side still records the timer.
		if (entity.m_9236_().m_5776_())
			return;
		for (Mob mob : entity.m_9236_().m_6443_(Mob.class, entity.m_20191_().m_82400_(64.0D), m -> m.m_5448_() == entity))
			mob.m_6710_(null);
	}

	@SubscribeEvent
	public static void onLivingUpdate(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		CompoundTag data = entity.getPersistentData();
		// This runs on both sides, before the client return, so no-clip also holds on the client
		// once the synced flag arrives.
		if (data.m_128471_(QuavivelVariables.noClipFlag))
			entity.f_19794_ = true;
		if (entity.m_9236_().m_5776_())
			return;
		// The knockback immunity lasts until the next tick at most; if no knockback used it, it is
		// dropped here.
		data.m_128473_(DISABLE_KNOCKBACK);
		countDown(data, UNTARGETABLE_TIME);
		// The invulnerability timer is a double, so it is counted down here rather than by
		// countDown. At 1 or less it is removed.
		if (data.m_128441_(QuavivelVariables.InvulnerableTime)) {
			double left = data.m_128459_(QuavivelVariables.InvulnerableTime) - 1.0D;
			if (left > 0.0D)
				data.m_128347_(QuavivelVariables.InvulnerableTime, left);
			else
				data.m_128473_(QuavivelVariables.InvulnerableTime);
		}
		if (entity instanceof Mob mob) {
			// The AI comes back on when the timer reaches zero. A mob with no timer keeps whatever
			// AI state it has.
			if (data.m_128441_(QuavivelVariables.tempDisableAI) && !countDown(data, QuavivelVariables.tempDisableAI))
				mob.m_21557_(false);
			LivingEntity target = mob.m_5448_();
			// This also catches targets a mob took after setUntargetable ran.
			if (target != null && target.getPersistentData().m_128451_(UNTARGETABLE_TIME) > 0)
				mob.m_6710_(null);
		}
	}

	/** Lowers an int timer by one; at zero the key is removed. Returns whether it still runs. */
	private static boolean countDown(CompoundTag data, String key) {
		// A missing key reads as 0, so left is -1 and the key is removed.
		int left = data.m_128451_(key) - 1;
		if (left > 0) {
			data.m_128405_(key, left);
			return true;
		}
		data.m_128473_(key);
		return false;
	}

	@SubscribeEvent
	public static void onLivingAttack(LivingAttackEvent event) {
		// Any positive time left cancels the attack; a missing key reads as 0.
		if (event.getEntity().getPersistentData().m_128459_(QuavivelVariables.InvulnerableTime) > 0.0D)
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onKnockBack(LivingKnockBackEvent event) {
		CompoundTag data = event.getEntity().getPersistentData();
		// Only the first knockback is consumed, because the flag is removed as it cancels.
		if (data.m_128471_(DISABLE_KNOCKBACK)) {
			data.m_128473_(DISABLE_KNOCKBACK);
			event.setCanceled(true);
		}
	}
}
