package net.quavivel.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Body replacement (ninjutsu): what is left where the caster stood after swapping itself for a
 * log. The log lies there in a puff of smoke for five seconds, and as long as it does, whoever
 * was after the caster stays fooled and loses it.
 */
public class EntityReplacementClone extends Entity implements ItemJutsu.IJutsu {
	private static final int LIFE = 100;
	private LivingEntity user;

	public EntityReplacementClone(EntityType<? extends EntityReplacementClone> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
	}

	public EntityReplacementClone(LivingEntity user, double x, double y, double z) {
		this(ModEntities.REPLACEMENT_CLONE.get(), user.m_9236_());
		this.user = user;
		this.m_6034_(x, y, z);
		// A real log item marks the spot. Its pickup delay and lifespan both equal LIFE, so it
		// cannot be picked up and vanishes along with the clone.
		ItemEntity log = new ItemEntity(user.m_9236_(), x, y, z, new ItemStack(Blocks.f_49999_));
		log.m_32010_(LIFE);
		log.lifespan = LIFE;
		user.m_9236_().m_7967_(log);
		user.m_9236_().m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.0F);
		if (user.m_9236_() instanceof ServerLevel level)
			level.m_8767_(ParticleTypes.f_123759_, x, y + 1.0D, z, 30, 0.4D, 0.8D, 0.4D, 0.02D);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.NINJUTSU;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_())
			return;
		// user is not stored, so a reloaded clone removes itself on its first server tick.
		// Otherwise it lasts LIFE (100) ticks.
		if (this.user == null || this.f_19797_ > LIFE) {
			this.m_146870_();
			return;
		}
		// Every tick, mobs within 32 blocks that target the user drop their target. One that picks
		// the user again is cleared on the next tick.
		for (Mob mob : this.m_9236_().m_6443_(Mob.class, this.m_20191_().m_82400_(32.0D), m -> m.m_5448_() == this.user))
			mob.m_6710_(null);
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
