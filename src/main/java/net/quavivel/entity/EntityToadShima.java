/*
 * Defines Shima, a toad summon with model scale 0.4 that starts at its summoner's position and
 * yaw, tries to mount that summoner when its age reaches 1, and shows smoke when its age reaches
 * 3.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;
import net.quavivel.procedure.ProcedureUtils;

public class EntityToadShima {
    private EntityToadShima() {
    }

    public static class EntityCustom extends EntityToad.EntityCustom {
        private static final float MODEL_SCALE = 0.4f;

        public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
            super(type, world);
            // postScaleFixup runs after super in each constructor, so both creation paths apply
            // it.
            this.postScaleFixup();
        }

        public EntityCustom(LivingEntity summoner) {
            super(ModEntities.TOAD_SHIMA.get(), summoner.m_9236_());
            this.setSummoner(summoner);
            this.m_7678_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_(),
                    summoner.m_146908_(), 0.0f);
            this.postScaleFixup();
        }

        @Override
        public float m_6134_() {
            return MODEL_SCALE;
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            LivingEntity summoner = this.getSummoner();
            // The mount attempt needs a non-null summoner, getAge exactly 1 and m_20159_ false, so
            // it happens at most once and passes true to m_7998_.
            if (summoner != null && this.getAge() == 1 && !this.m_20159_()) {
                this.m_7998_(summoner, true);
            }
            if (this.getAge() == 3) {
                // poofWithSmoke fires when getAge equals 3.
                ProcedureUtils.poofWithSmoke(this);
            }
        }
    }
}
