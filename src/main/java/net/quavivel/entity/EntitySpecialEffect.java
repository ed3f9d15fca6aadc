package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

/**
 * A short-lived special effect: a flash of the given size that flares up and fades out within a
 * second, then is gone. It does nothing but show (see RenderSpecialEffect).
 */
public class EntitySpecialEffect extends Entity {
	/**
	 * Synced so the client gets the same size for its box and its drawing.
	 */
	private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(EntitySpecialEffect.class, EntityDataSerializers.f_135029_);
	/**
	 * Removed on the first server tick past 20, at age 21.
	 */
	private static final int LIFE = 20;

	public EntitySpecialEffect(EntityType<? extends EntitySpecialEffect> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	/** Shows a flash of the given size centred on (x, y, z). */
	public static void spawn(Level level, double x, double y, double z, float size) {
		// Only the server spawns it; a client call does nothing.
		if (level.m_5776_())
			return;
		EntitySpecialEffect effect = new EntitySpecialEffect(ModEntities.SPECIAL_EFFECT.get(), level);
		// Size is set before m_6210_ and positioning so the box is already full size. y is lowered
		// by half the size to centre it: size 4 at y = 10 is placed at 8, with its box from 8 to
		// 12.
		effect.f_19804_.m_135381_(SIZE, size);
		effect.m_6210_();
		effect.m_6034_(x, y - size * 0.5D, z);
		level.m_7967_(effect);
	}

	@Override
	protected void m_8097_() {
		// 1.0 until spawn sets the real size.
		this.f_19804_.m_135372_(SIZE, 1.0F);
	}

	@Override
	public void m_7350_(EntityDataAccessor<?> accessor) {
		super.m_7350_(accessor);
		// The client learns the size here, so the box is rebuilt when SIZE arrives.
		if (SIZE.equals(accessor))
			this.m_6210_();
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		return EntityDimensions.m_20395_(this.f_19804_.m_135370_(SIZE), this.f_19804_.m_135370_(SIZE));
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (!this.m_9236_().m_5776_() && this.f_19797_ > LIFE)
			this.m_146870_();
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// A tag without "size" reads as 0.
		this.f_19804_.m_135381_(SIZE, tag.m_128457_("size"));
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128350_("size", this.f_19804_.m_135370_(SIZE));
	}
}
