/*
 * A hand-held item that makes mobs fight a chosen target. A first pick on a Mob stores its entity
 * id in the stack tag, and a second pick on another living entity spends it, pairing that mob and
 * same-class mobs near it with the new target. Each paired mob keeps its state in its own
 * persistent data: target id, expiry stamp, cooldown, primary flag and last direct hit.
 * forceCombatTarget writes that state, the nested hook runs applyForcedCombatTick on it each tick,
 * and clearForcedCombat erases it when it expires or the target is gone. Using the item on a block
 * sends the stored mob, or with none stored all nearby Mobs, towards it.
 */
package net.quavivel.item;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.procedure.ProcedureUtils;

public class ItemZzz extends Item {
	/**
	 * Stack-tag key for the picked mob's entity id; zero or below means nothing is picked, and -1
	 * is written to clear it.
	 */
	private static final String ATTACKER_ID_KEY = "attackerID";
	/**
	 * The keys from here on live in each paired mob's persistent data, not on the stack; a stored
	 * target id above zero is what marks a mob as paired for both hooks.
	 */
	private static final String FORCED_TARGET_KEY = "QuavivelZzzForcedTarget";
	private static final String FORCED_UNTIL_KEY = "QuavivelZzzForcedUntil";
	private static final String FORCED_ATTACK_COOLDOWN_KEY = "QuavivelZzzForcedAttackCooldown";
	private static final String FORCED_PRIMARY_ATTACKER_KEY = "QuavivelZzzPrimaryAttacker";
	private static final String FORCED_RETALIATE_TARGET_KEY = "QuavivelZzzRetaliateTarget";
	private static final String FORCED_LAST_DIRECT_HIT_KEY = "QuavivelZzzLastDirectHit";
	/**
	 * 1200 ticks, one minute at 20 ticks per second, added to the m_46467_() value to form the
	 * expiry stamp.
	 */
	private static final int FORCED_COMBAT_TICKS = 20 * 60;
	/**
	 * Minimum tick gap between extra direct hits, checked in canApplyDirectZzzHit.
	 */
	private static final int FORCED_DIRECT_HIT_INTERVAL = 18;

	public ItemZzz() {
		super(new Item.Properties().m_41487_(1));
	}

	/**
	 * Entity work runs only while world.m_5776_() is false, and the returned holder is built from
	 * that same flag.
	 */
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level world, Player entity, InteractionHand hand) {
		ItemStack itemstack = entity.m_21120_(hand);
		if (!world.m_5776_()) {
			entity.m_20095_();
			ItemZzz.handleRightClickAir(entity, itemstack);
		}
		return InteractionResultHolder.m_19092_(itemstack, world.m_5776_());
	}

	public InteractionResult m_6225_(UseOnContext useOnContext) {
		Level world = useOnContext.m_43725_();
		ItemStack itemstack = useOnContext.m_43722_();
		if (!world.m_5776_()) {
			// With nothing picked, all Mobs in a 64-block cube are sent to the block; with a pick,
			// only that mob is sent and the pick is spent.
			int storedAttackerId = itemstack.m_41784_().m_128451_(ATTACKER_ID_KEY);
			if (storedAttackerId <= 0) {
				ItemZzz.moveMobsAround(world, useOnContext.m_8083_().m_123341_(), useOnContext.m_8083_().m_123342_(),
						useOnContext.m_8083_().m_123343_(), null);
			} else {
				Entity entity = world.m_6815_(storedAttackerId);
				// Cleared before the Mob check, so a stale id whose entity is gone or no longer a
				// Mob is dropped too.
				itemstack.m_41784_().m_128405_(ATTACKER_ID_KEY, -1);
				if (entity instanceof Mob mob) {
					// Aims at the centre of the space above the clicked block: +0.5 on x and z,
					// +1.0 on y.
					mob.m_21573_().m_26519_(useOnContext.m_8083_().m_123341_() + 0.5,
							useOnContext.m_8083_().m_123342_() + 1.0,
							useOnContext.m_8083_().m_123343_() + 0.5, 1.0);
				}
			}
		}
		return InteractionResult.m_19078_(world.m_5776_());
	}

	@Override
	public boolean onEntitySwing(ItemStack itemstack, LivingEntity entity) {
		if (!entity.m_9236_().m_5776_() && entity instanceof Player player) {
			// Reach 30 here, against 64 for the air pick.
			HitResult hitResult = ProcedureUtils.objectEntityLookingAt(player, 30.0, true);
			if (hitResult instanceof EntityHitResult entityHitResult) {
				Entity target = entityHitResult.m_82443_();
				// Players are never removed; other entities only when both m_7500_() and m_6144_()
				// hold for the player, and returning true then skips the super call.
				if (player.m_7500_() && player.m_6144_() && !(target instanceof Player)) {
					Component name = target.m_7755_();
					target.m_146870_();
					player.m_5661_(Component.m_237113_("Zzz removed " + name.getString()), false);
					return true;
				}
				// Any other hit just shows the safe_swing message and falls through to the super
				// call.
				player.m_5661_(Component.m_237115_("message.zzz.safe_swing"), true);
			}
		}
		return super.onEntitySwing(itemstack, entity);
	}

	/**
	 * Two-step pick kept in the stack tag: the first call with nothing stored records a mob, and
	 * the next call on a different living entity spends it and starts the fight.
	 */
	private static void handleRightClickAir(Player player, ItemStack itemstack) {
		HitResult hitResult = ProcedureUtils.objectEntityLookingAt(player, 64.0, true);
		if (hitResult instanceof EntityHitResult entityHitResult && entityHitResult.m_82443_() instanceof LivingEntity target) {
			int storedAttackerId = itemstack.m_41784_().m_128451_(ATTACKER_ID_KEY);
			if (storedAttackerId <= 0) {
				// A non-Mob such as a player is swapped for its m_20202_() entity, which is stored
				// only if that is a Mob.
				Entity selection = target instanceof Mob ? target : target.m_20202_();
				if (selection instanceof Mob) {
					itemstack.m_41784_().m_128405_(ATTACKER_ID_KEY, selection.m_19879_());
					player.m_5661_(Component.m_237113_("set attacker to " + selection.m_7755_().getString()), false);
				}
				// Returns whether or not a mob was stored, so the first pick never starts a fight.
				return;
			}
			Entity attacker = player.m_9236_().m_6815_(storedAttackerId);
			// The stored id may now point to nothing or to a non-Mob; the pick is dropped and must
			// be made again.
			if (!(attacker instanceof Mob)) {
				itemstack.m_41784_().m_128405_(ATTACKER_ID_KEY, -1);
				return;
			}
			// Picking the stored mob itself keeps the pick, so another target can still be chosen.
			if (attacker == target) {
				return;
			}
			itemstack.m_41784_().m_128405_(ATTACKER_ID_KEY, -1);
			player.m_5661_(Component.m_237113_("set target to " + target.m_7755_().getString()), false);
			ItemZzz.redirectSameClassMobs(attacker, target);
		}
	}

	/**
	 * Pairs the stored mob and its same-class neighbours with the target, nearest first, and makes
	 * a Mob target fight back against one primary mob.
	 */
	private static void redirectSameClassMobs(Entity attacker, LivingEntity target) {
		Level world = attacker.m_9236_();
		Mob primaryAttacker = null;
		// The stored mob takes the primary role when it passes the checks; it is also in the
		// candidate list and is paired again there with the same flag.
		if (attacker instanceof Mob firstAttacker && firstAttacker != target && firstAttacker.m_6084_()) {
			primaryAttacker = firstAttacker;
			ItemZzz.forceCombatTarget(firstAttacker, target, FORCED_COMBAT_TICKS, true);
		}
		// Exact class match, so subclasses and parent classes are left out; half-width 25 gives a
		// 50-block cube around the stored mob.
		List<Entity> candidates = world.m_6249_((Entity) null,
				new AABB(attacker.m_20185_() - 25.0, attacker.m_20186_() - 25.0, attacker.m_20189_() - 25.0,
						attacker.m_20185_() + 25.0, attacker.m_20186_() + 25.0, attacker.m_20189_() + 25.0),
				entity -> entity.getClass() == attacker.getClass()).stream()
				.sorted(Comparator.comparingDouble(entity -> entity.m_20280_(attacker)))
				.toList();
		for (Entity candidate : candidates) {
			if (candidate instanceof Mob entityToFollow) {
				if (entityToFollow == target || !entityToFollow.m_6084_()) {
					continue;
				}
				// Reached only when the stored mob failed the check above; the nearest passing
				// candidate then becomes primary.
				if (primaryAttacker == null) {
					primaryAttacker = entityToFollow;
				}
				// Only the primary gets true; e.g. candidates at distances 0, 4 and 9 from the
				// stored mob, all passing, give true, false, false.
				ItemZzz.forceCombatTarget(entityToFollow, target, FORCED_COMBAT_TICKS, entityToFollow == primaryAttacker);
			}
		}
		// A Mob target is pointed back at the primary only, and only when the target is not the
		// primary itself.
		if (primaryAttacker != null && target instanceof Mob targetMob && targetMob != primaryAttacker) {
			targetMob.getPersistentData().m_128405_(FORCED_RETALIATE_TARGET_KEY, primaryAttacker.m_19879_());
			targetMob.getPersistentData().m_128356_(FORCED_UNTIL_KEY, targetMob.m_9236_().m_46467_() + FORCED_COMBAT_TICKS);
			ItemZzz.forceCombatTarget(targetMob, primaryAttacker, FORCED_COMBAT_TICKS, false);
		}
	}

	/**
	 * Writes the pairing into the mob's persistent data and runs one combat step at once, so the
	 * mob acts now instead of on the next tick; does nothing if either side is null, both are the
	 * same or either fails m_6084_().
	 */
	private static void forceCombatTarget(Mob mob, LivingEntity target, int durationTicks, boolean isPrimaryAttacker) {
		if (mob == null || target == null || mob == target || !mob.m_6084_() || !target.m_6084_()) {
			return;
		}
		if (mob instanceof Merchant merchant) {
			merchant.m_7189_(null);
		}
		mob.m_8127_();
		mob.getPersistentData().m_128405_(FORCED_TARGET_KEY, target.m_19879_());
		mob.getPersistentData().m_128356_(FORCED_UNTIL_KEY, mob.m_9236_().m_46467_() + durationTicks);
		mob.getPersistentData().m_128379_(FORCED_PRIMARY_ATTACKER_KEY, isPrimaryAttacker);
		// Caps any leftover cooldown at 2 so a re-paired mob acts soon; e.g. 11 becomes 2, 1 stays
		// 1, and a missing key reads as 0.
		mob.getPersistentData().m_128405_(FORCED_ATTACK_COOLDOWN_KEY, Math.min(2, mob.getPersistentData().m_128451_(FORCED_ATTACK_COOLDOWN_KEY)));
		ItemZzz.applyForcedCombatTick(mob, target);
	}

	/**
	 * Undoes a pairing: drops the mob's m_5448_() target only while it is still the paired one, so
	 * a target gained since is kept, then removes all six persistent keys.
	 */
	private static void clearForcedCombat(Mob mob) {
		int forcedTargetId = mob.getPersistentData().m_128451_(FORCED_TARGET_KEY);
		if (mob.m_5448_() != null && mob.m_5448_().m_19879_() == forcedTargetId) {
			mob.m_6710_(null);
		}
		// After removal the target id reads as 0, which both hooks take as not paired.
		mob.getPersistentData().m_128473_(FORCED_TARGET_KEY);
		mob.getPersistentData().m_128473_(FORCED_RETALIATE_TARGET_KEY);
		mob.getPersistentData().m_128473_(FORCED_UNTIL_KEY);
		mob.getPersistentData().m_128473_(FORCED_ATTACK_COOLDOWN_KEY);
		mob.getPersistentData().m_128473_(FORCED_PRIMARY_ATTACKER_KEY);
		mob.getPersistentData().m_128473_(FORCED_LAST_DIRECT_HIT_KEY);
		mob.m_21561_(false);
	}

	/**
	 * One combat step, run by forceCombatTarget and the tick hook: set targeting both ways, close
	 * in or stop, then on a spent cooldown try a ranged or melee attack and maybe an extra direct
	 * hit.
	 */
	private static void applyForcedCombatTick(Mob mob, LivingEntity target) {
		if (mob == null || target == null || mob == target || !mob.m_6084_() || !target.m_6084_()) {
			return;
		}
		if (mob instanceof Merchant merchant) {
			merchant.m_7189_(null);
		}
		mob.m_6710_(target);
		mob.m_6703_(target);
		mob.m_21335_(target);
		target.m_6703_(mob);
		target.m_21335_(mob);
		mob.m_21561_(true);
		mob.m_21563_().m_24960_(target, 60.0F, 60.0F);
		double distanceSq = mob.m_20280_(target);
		double distance = Math.sqrt(distanceSq);
		// First a reach in blocks, at least 2.75: the mob's m_20205_() doubled plus the target's
		// plus 0.75, squared on the next line; e.g. 0.6 and 0.6 give 2.55, so 2.75 is used,
		// squared to 7.5625.
		double meleeRangeSq = Math.max(2.75, mob.m_20205_() * 2.0 + target.m_20205_() + 0.75);
		meleeRangeSq = meleeRangeSq * meleeRangeSq;
		if (distanceSq > meleeRangeSq) {
			// Speed is at least 1.25; e.g. an attribute value of 0.25 gives 0.75 + 0.875 = 1.625.
			double speed = Math.max(1.25, 0.75 + mob.m_21133_(Attributes.f_22279_) * 3.5);
			mob.m_21573_().m_5624_(target, speed);
			mob.m_21566_().m_6849_(target.m_20185_(), target.m_20186_(), target.m_20189_(), speed);
			// On every fifth tick count, when 3 to 28 blocks away and m_20159_() is false, adds a
			// 0.08 push along the flat direction to the target.
			if (mob.f_19797_ % 5 == 0 && distance > 3.0 && distance < 28.0 && !mob.m_20159_()) {
				double dx = (target.m_20185_() - mob.m_20185_()) / Math.max(0.001, distance);
				double dz = (target.m_20189_() - mob.m_20189_()) / Math.max(0.001, distance);
				mob.m_20256_(mob.m_20184_().m_82520_(dx * 0.08, 0.0, dz * 0.08));
				mob.f_19864_ = true;
			}
		} else {
			mob.m_21573_().m_26573_();
		}
		// A positive cooldown is counted down by one and ends the step, so no attack happens until
		// it reaches 0.
		int cooldown = mob.getPersistentData().m_128451_(FORCED_ATTACK_COOLDOWN_KEY);
		if (cooldown > 0) {
			mob.getPersistentData().m_128405_(FORCED_ATTACK_COOLDOWN_KEY, cooldown - 1);
			return;
		}
		boolean attacked = false;
		boolean hasLineOfSight = mob.m_142582_(target);
		// Ranged only beyond melee reach and within 36 blocks (squared 1296); shot power is
		// distance over 16 held to 0.1..1.0, e.g. 8 blocks gives 0.5.
		if (mob instanceof RangedAttackMob rangedAttacker && distanceSq > meleeRangeSq && distanceSq <= 36.0 * 36.0) {
			mob.m_6674_(InteractionHand.MAIN_HAND);
			float velocity = (float) Math.min(1.0, Math.max(0.1, distance / 16.0));
			rangedAttacker.m_6504_(target, velocity);
			attacked = true;
			mob.getPersistentData().m_128405_(FORCED_ATTACK_COOLDOWN_KEY, 8 + mob.m_217043_().m_188503_(6));
		} else if (distanceSq <= meleeRangeSq) {
			mob.m_6674_(InteractionHand.MAIN_HAND);
			// Without the attribute m_7327_ is not called, and the swing counts as no attack.
			attacked = mob.m_21051_(Attributes.f_22281_) != null && mob.m_7327_(target);
			mob.getPersistentData().m_128405_(FORCED_ATTACK_COOLDOWN_KEY, 10 + mob.m_217043_().m_188503_(6));
		} else {
			// Outside both ranges: try again after 4 steps.
			mob.getPersistentData().m_128405_(FORCED_ATTACK_COOLDOWN_KEY, 4);
		}
		// 36 is compared here with the squared distance, so this part means within 6 blocks,
		// unlike the 36 * 36 used above.
		if ((attacked || hasLineOfSight || distanceSq <= 36.0) && ItemZzz.canApplyDirectZzzHit(mob, target)) {
			// The attribute value held to 1..10, or 1 without the attribute; ranged mobs beyond
			// reach deal 75% with a floor of 1, e.g. 4 becomes 3.
			float damage = (float) Math.max(1.0, Math.min(10.0, mob.m_21051_(Attributes.f_22281_) != null ? mob.m_21133_(Attributes.f_22281_) : 1.0));
			if (mob instanceof RangedAttackMob && distanceSq > meleeRangeSq) {
				damage = Math.max(1.0F, damage * 0.75F);
			}
			target.m_6469_(mob.m_269291_().m_269333_(mob), damage);
			target.m_6703_(mob);
			target.m_21335_(mob);
			mob.m_21335_(target);
			mob.getPersistentData().m_128356_(FORCED_LAST_DIRECT_HIT_KEY, mob.m_9236_().m_46467_());
		}
	}

	/**
	 * Refuses a player target with m_7500_() or m_5833_() true, a gap under 18 ticks since the
	 * stored stamp, or a distance over 36 blocks; a missing stamp reads as 0.
	 */
	private static boolean canApplyDirectZzzHit(Mob mob, LivingEntity target) {
		if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
			return false;
		}
		long now = mob.m_9236_().m_46467_();
		long last = mob.getPersistentData().m_128454_(FORCED_LAST_DIRECT_HIT_KEY);
		return now - last >= FORCED_DIRECT_HIT_INTERVAL && mob.m_20280_(target) <= 36.0 * 36.0;
	}

	/**
	 * True only for a Mob source whose stored target id matches this target and whose expiry stamp
	 * is not yet past.
	 */
	private static boolean isForcedZzzPair(Entity attacker, LivingEntity target) {
		if (!(attacker instanceof Mob mob) || target == null) {
			return false;
		}
		return mob.getPersistentData().m_128451_(FORCED_TARGET_KEY) == target.m_19879_()
				&& mob.getPersistentData().m_128454_(FORCED_UNTIL_KEY) >= mob.m_9236_().m_46467_();
	}

	/**
	 * sameClass null admits any Mob, otherwise only that exact class; sorting sets only the order
	 * of the path calls.
	 */
	private static void moveMobsAround(Level level, int x, int y, int z, @Nullable Class<?> sameClass) {
		List<Entity> entities = level.m_6249_((Entity) null,
				new AABB(x - 32.0, y - 32.0, z - 32.0, x + 32.0, y + 32.0, z + 32.0),
				entity -> (entity instanceof Mob && (sameClass == null || entity.getClass() == sameClass)))
				.stream().sorted(Comparator.comparingDouble(entity -> entity.m_20275_(x, y, z)))
				.toList();
		for (Entity mob : entities) {
			((Mob) mob).m_21573_().m_26519_(x + 0.5, y + 1.0, z + 0.5, 1.0);
		}
	}

	/**
	 * Forge hooks that keep pairings going between uses of the item.
	 */
	@Mod.EventBusSubscriber(modid = "voidscythe")
	public static class ZzzForcedCombatHook {
		/**
		 * LOWEST priority and receiveCanceled, so it runs after other handlers and puts back the
		 * paired target while the pairing is current and that entity passes m_6084_().
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
		public static void onForcedTargetChanged(LivingChangeTargetEvent event) {
			if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().m_5776_()) {
				return;
			}
			int forcedTargetId = mob.getPersistentData().m_128451_(FORCED_TARGET_KEY);
			if (forcedTargetId <= 0 || mob.getPersistentData().m_128454_(FORCED_UNTIL_KEY) < mob.m_9236_().m_46467_()) {
				return;
			}
			Entity forcedEntity = mob.m_9236_().m_6815_(forcedTargetId);
			if (forcedEntity instanceof LivingEntity forcedTarget && forcedTarget.m_6084_() && event.getNewTarget() != forcedTarget) {
				event.setNewTarget(forcedTarget);
			}
		}

		/**
		 * Also runs last and on canceled events, undoing any cancel when the damage comes from the
		 * target's paired mob.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
		public static void onForcedZzzAttack(LivingAttackEvent event) {
			Entity attacker = event.getSource().m_7639_();
			if (ItemZzz.isForcedZzzPair(attacker, event.getEntity())) {
				event.setCanceled(false);
			}
		}

		/**
		 * Per-tick driver: an expired pairing or a missing or failing target ends it, otherwise
		 * one combat step runs.
		 */
		@SubscribeEvent
		public static void onLivingTick(LivingEvent.LivingTickEvent event) {
			if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().m_5776_()) {
				return;
			}
			int forcedTargetId = mob.getPersistentData().m_128451_(FORCED_TARGET_KEY);
			if (forcedTargetId <= 0) {
				return;
			}
			// Expiry is checked before the lookup, so an expired pairing is cleared even while its
			// target still exists.
			if (mob.getPersistentData().m_128454_(FORCED_UNTIL_KEY) < mob.m_9236_().m_46467_()) {
				ItemZzz.clearForcedCombat(mob);
				return;
			}
			Entity forcedEntity = mob.m_9236_().m_6815_(forcedTargetId);
			if (forcedEntity instanceof LivingEntity target && target.m_6084_() && target != mob) {
				ItemZzz.applyForcedCombatTick(mob, target);
			} else {
				ItemZzz.clearForcedCombat(mob);
			}
		}
	}

	/**
	 * Adds three translated lines after the default ones, the last in dark gray.
	 */
	@Override
	public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list, TooltipFlag flag) {
		super.m_7373_(itemstack, world, list, flag);
		list.add(Component.m_237115_("tooltip.zzz.air").m_130940_(ChatFormatting.GRAY));
		list.add(Component.m_237115_("tooltip.zzz.block").m_130940_(ChatFormatting.GRAY));
		list.add(Component.m_237115_("tooltip.zzz.swing").m_130940_(ChatFormatting.DARK_GRAY));
	}
}
