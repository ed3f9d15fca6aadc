/*
 * Yin release: three techniques on one RangedItem, with the genjutsu callback implemented here. It
 * picks the creature the caster looks at within 16 blocks and vets it with canTargetBeAffected. It
 * then applies three hidden effects whose length scales with charged power.
 */
package net.quavivel.item;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityMindTransfer;
import net.quavivel.entity.EntityShadowImitation;

/**
 * Yin release: the mind techniques.
 */
public class ItemInton {
	public static final ItemJutsu.JutsuEnum GENJUTSU = new ItemJutsu.JutsuEnum(0, "genjutsu", 'B', 200, 50d, new Genjutsu());
	public static final ItemJutsu.JutsuEnum MIND_TRANSFER = new ItemJutsu.JutsuEnum(1, "mind_transfer", 'B', 200, 100d,
			new EntityMindTransfer.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum SHADOW_IMITATION = new ItemJutsu.JutsuEnum(2, "shadow_imitation", 'B', 200, 40d,
			new EntityShadowImitation.EC.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.INTON, GENJUTSU, MIND_TRANSFER, SHADOW_IMITATION);
		}
	}

	/**
	 * An illusion cast on the target the caster looks at: it is blinded, confused and slowed for
	 * a time that grows with power. Eyes that see through illusions (Sharingan, Rinnegan) are
	 * immune, and so are creative players.
	 */
	public static class Genjutsu implements ItemJutsu.IJutsuCallback {
		public boolean canTargetBeAffected(LivingEntity caster, LivingEntity target) {
			// Rejects null, the caster itself and anything ItemJutsu.canTarget refuses, before the
			// creative and eye checks.
			if (target == null || target == caster || !ItemJutsu.canTarget(target))
				return false;
			if (target instanceof Player player && player.m_7500_())
				return false;
			return !ItemSharingan.isWearing(target) && !ItemRinnegan.wearingRinnegan(target);
		}

		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Server only; a client call reports failure.
			if (entity.m_9236_().m_5776_())
				return false;
			LivingEntity target = ItemJutsu.lookedAtTarget(entity, 16.0D);
			if (target == null || !this.canTargetBeAffected(entity, target))
				return false;
			// Three seconds base plus two per unit of power: power 2.5 gives 60 + 100 = 160 ticks,
			// and the cap of 5 gives 260.
			int ticks = 60 + (int) (power * 40.0F);
			target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, false));
			target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, ticks, 0, false, false));
			// The third effect has amplifier 2, the others 0; all are made without particles.
			target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 2, false, false));
			// The sound plays at the target, not the caster.
			entity.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_11862_,
					SoundSource.PLAYERS, 1.0F, 0.5F);
			return true;
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 5.0F;
		}
	}

	private ItemInton() {
	}
}
