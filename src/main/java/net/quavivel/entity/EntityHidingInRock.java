package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemDoton;
import net.quavivel.item.ItemJutsu;

/**
 * Hiding in rock (doton): stays with the caster while it is merged with the ground, keeping it
 * hidden and hard to hurt. It ends, and takes the caster out of the rock, when the caster steps
 * out, cannot pay the chakra due each second, or leaves solid ground.
 */
public class EntityHidingInRock extends Entity implements ItemJutsu.IJutsu {
	/**
	 * Nothing is saved, so this is null after a reload and the next server tick removes the jutsu.
	 */
	private LivingEntity user;

	public EntityHidingInRock(EntityType<? extends EntityHidingInRock> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public EntityHidingInRock(LivingEntity user) {
		this(ModEntities.HIDING_IN_ROCK.get(), user.m_9236_());
		this.user = user;
		this.m_20359_(user);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.DOTON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_())
			return;
		if (this.user == null || !this.user.m_6084_() || !ItemDoton.isHidingInRock(this.user)) {
			this.m_146870_();
			return;
		}
		this.m_20359_(this.user);
		// Chakra is charged once every 20 ticks, once a second. A failed payment, or air under the
		// caster's feet, ends the jutsu and brings the caster out.
		if ((this.f_19797_ % 20 == 0 && !Chakra.pathway(this.user).consume(ItemDoton.HIDINGINROCK.chakraUsage))
				|| this.m_9236_().m_46859_(this.user.m_20183_().m_7495_())) {
			ItemDoton.HIDINGINROCK.jutsu.deactivate(this.user);
			this.m_146870_();
			return;
		}
		// The effects are renewed every tick but last 22 ticks, so they never lapse while hidden
		// and fade about a second after it ends.
		this.user.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 22, 0, false, false));
		this.user.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 22, 3, false, false));
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}
}
