package com.solrilor.symbiote.entity;

import com.solrilor.symbiote.ability.WalkSeizure;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

/**
 * Navigator: an invisible, silent, invulnerable helper mob with no AI goals.
 * It cannot be pushed or hurt, never despawns by distance, and removes itself
 * once {@link WalkSeizure} no longer tracks it as a navigator.
 */
public class NavigatorEntity extends PathfinderMob {
    public NavigatorEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_6842_(true);
        this.m_20225_(true);
        this.m_20331_(true);
        this.m_21530_();
        // A malus of -1 keeps paths out of lava and damaging fire. Danger fire and water stay
        // usable at extra costs of 16 and 8.
        this.m_21441_(BlockPathTypes.LAVA, -1.0F);
        this.m_21441_(BlockPathTypes.DAMAGE_FIRE, -1.0F);
        this.m_21441_(BlockPathTypes.DANGER_FIRE, 16.0F);
        this.m_21441_(BlockPathTypes.WATER, 8.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.23D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    @Override
    protected void m_8099_() { /* no AI goals */ }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The check runs only on the server. Once WalkSeizure drops this id, the entity is removed
        // on its next tick.
        if (!this.m_9236_().f_46443_ && !WalkSeizure.isNavigator(this.m_19879_())) {
            // no longer registered as a navigator — self-despawn
            this.m_146870_();
        }
    }

    /**
     * These overrides are what keep the helper from despawning, being pushed or taking damage.
     */
    @Override public boolean m_6785_(double dist) { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override protected void m_7324_(Entity entity) {}
}
