package net.quavivel.procedure;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemRinnegan;

/**
 * Banshō Ten'in, the Rinnegan's universal pull: while the key is held the entity the caster looks
 * at (within {@link #RANGE} blocks) is drawn toward the caster, for chakra every tick; the
 * target is remembered from the press, so the pull holds as it comes near.
 */
public class ProcedureBanShoTenin {
	public static final double RANGE = 40.0D;
	private static final String TARGET_KEY = "BanShoTeninTargetId";
	/** Chakra per tick while pulling, one tenth of the Shinra Tensei usage. */
	private static final double DRAIN_FACTOR = 0.1D;

	public static void execute(Player player, boolean pressed) {
		if (player == null || player.m_9236_().m_5776_() || player.m_5833_())
			return;
		CompoundTag data = player.getPersistentData();
		// Releasing the key, or no longer wearing the Rinnegan, forgets the target.
		if (!pressed || !ItemRinnegan.wearingRinnegan(player)) {
			data.m_128473_(TARGET_KEY);
			return;
		}
		// The stored id is looked up each call. If the target is gone or dead, a new look ray
		// picks the next one.
		Entity target = data.m_128441_(TARGET_KEY) ? player.m_9236_().m_6815_(data.m_128451_(TARGET_KEY)) : null;
		if (target == null || !target.m_6084_()) {
			HitResult hit = ProcedureUtils.objectEntityLookingAt(player, RANGE, 1.0D);
			if (!(hit instanceof EntityHitResult entityHit)) {
				data.m_128473_(TARGET_KEY);
				return;
			}
			target = entityHit.m_82443_();
			// The sound and message play only when a new target is taken.
			data.m_128405_(TARGET_KEY, target.m_19879_());
			if (ModSounds.BANSHOTENIN.get() instanceof SoundEvent sound)
				player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
			player.m_5661_(Component.m_237115_("chattext.bansho_tenin"), true);
		}
		// Chakra is paid on every call while pulling. Running short drops the target.
		double cost = ItemRinnegan.getShinratenseiChakraUsage(player) * DRAIN_FACTOR;
		if (!player.m_7500_() && !Chakra.pathway(player).consume(cost)) {
			Chakra.pathway(player).warningDisplay();
			data.m_128473_(TARGET_KEY);
			return;
		}
		pull(player, target);
	}

	/** One pull of {@code target} toward {@code caster}, for mobs that cast it. */
	public static void castAsMob(LivingEntity caster, Entity target) {
		// Mobs pay no chakra and are limited by straight distance instead of a look ray.
		if (caster == null || target == null || caster.m_9236_().m_5776_() || !target.m_6084_()
				|| target.m_20270_(caster) > RANGE)
			return;
		pull(caster, target);
	}

	/**
	 * Sets the target's motion toward the point in front of the caster, faster the farther it is
	 * (0.15 per block, at most 2.5 a tick), and stops it once within two blocks.
	 */
	private static void pull(Entity caster, Entity target) {
		// The destination is 1.5 blocks ahead along the caster's look, at 0.4 of the caster's
		// height.
		Vec3 destination = caster.m_20182_().m_82549_(caster.m_20154_().m_82490_(1.5D)).m_82520_(0.0D, caster.m_20206_() * 0.4D, 0.0D);
		Vec3 offset = destination.m_82546_(target.m_20182_());
		double distance = offset.m_82553_();
		// Within 2 blocks, the target's motion is cut to a fifth on each pull, so it settles
		// instead of overshooting.
		if (distance < 2.0D) {
			target.m_20256_(target.m_20184_().m_82490_(0.2D));
		} else {
			// Example: 10 blocks away gives speed 1.5. The 2.5 cap applies past about 16.7 blocks.
			target.m_20256_(offset.m_82541_().m_82490_(Math.min(2.5D, distance * 0.15D)));
		}
		// Fall distance is cleared so being dragged through the air builds no fall damage.
		target.f_19789_ = 0.0F;
		// These flags make the changed motion reach clients.
		target.f_19812_ = true;
		target.f_19864_ = true;
	}
}
