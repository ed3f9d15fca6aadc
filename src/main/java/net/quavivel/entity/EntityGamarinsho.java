package net.quavivel.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

/**
 * Sage art Gamarinsho: two toads sing a genjutsu that binds their victim in a vision of toad
 * samurai, who cut the helpless victim down.
 */
public class EntityGamarinsho {
	private EntityGamarinsho() {
	}

	/** The genjutsu as the trapped client sees it. */
	public static final class Genjutsu {
		private Genjutsu() {
		}

		/** True while a toad samurai holds the local player in the genjutsu. */
		public static boolean isClientPresentationActive() {
			net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
			if (mc.f_91074_ == null || mc.f_91073_ == null) {
				return false;
			}
			int id = mc.f_91074_.m_19879_();
			return !mc.f_91073_.m_45976_(EntityToadSamurai.class, mc.f_91074_.m_20191_().m_82400_(32.0D)).stream()
					.filter(toad -> toad.getVictimId() == id).toList().isEmpty();
		}
	}

	/** A toad samurai of the vision: it holds its victim still and strikes it. */
	public static class EntityToadSamurai extends EntityToad.EntityCustom {
		private static final EntityDataAccessor<Integer> VICTIM = SynchedEntityData.m_135353_(EntityToadSamurai.class, EntityDataSerializers.f_135028_);
		private static final int DURATION = 200;

		public EntityToadSamurai(EntityType<? extends EntityToadSamurai> type, Level level) {
			super(type, level);
			this.lifeSpan = DURATION;
		}

		public EntityToadSamurai(LivingEntity summoner, LivingEntity victim) {
			this(ModEntities.GAMARINSHO_TOAD.get(), summoner.m_9236_());
			this.setSummoner(summoner);
			this.setScale(2.0F);
			this.f_19804_.m_135381_(VICTIM, victim.m_19879_());
			this.m_6710_(victim);
			this.m_6034_(victim.m_20185_() + 2.0D, victim.m_20186_(), victim.m_20189_());
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(VICTIM, -1);
		}

		public int getVictimId() {
			return this.f_19804_.m_135370_(VICTIM);
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			if (this.m_9236_().m_6815_(this.getVictimId()) instanceof LivingEntity victim && victim.m_6084_()) {
				victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 10, false, false));
				victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 25, 0, false, false));
				this.m_6710_(victim);
			} else {
				this.m_146870_();
			}
		}
	}
}
