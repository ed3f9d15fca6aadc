package com.sysalix.voidscythe.v6.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Drivable car placed by CarSpawnEggItem. The variant (0 car, 1 shopping cart, 2 formula, 3 F40,
 * 4 cybertruck) picks the model in LegendaryCarRenderer, and color is a 0xRRGGBB tint, negative
 * for none. Both are synced so the renderer reads them, and saved with the entity. A player
 * right-clicks to get in and steers it with the movement keys.
 */
public final class LegendaryCarEntity extends Mob {
    /**
     * Both accessors are given defaults in m_8097_. Reading either one before that point would
     * fail.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(LegendaryCarEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.m_135353_(LegendaryCarEntity.class, EntityDataSerializers.f_135028_);

    public LegendaryCarEntity(EntityType<? extends LegendaryCarEntity> type, Level level) {
        super(type, level);
        // A placed car stays where it was left instead of despawning far from players.
        this.m_21530_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Variant 0 is the plain car, and a color of -1 means untinted.
        this.f_19804_.m_135372_(VARIANT, 0);
        this.f_19804_.m_135372_(COLOR, -1);
    }

    /**
     * Health 40. Movement speed 0.35 is also the driving speed. Knockback resistance 1 keeps hits
     * from shoving the car.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    public int variant() {
        return this.f_19804_.m_135370_(VARIANT);
    }

    public void setVariant(int variant) {
        this.f_19804_.m_135381_(VARIANT, variant);
    }

    public int color() {
        return this.f_19804_.m_135370_(COLOR);
    }

    public void setColor(int color) {
        this.f_19804_.m_135381_(COLOR, color);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Variant", this.variant());
        tag.m_128405_("Color", this.color());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without Variant reads 0, the plain car.
        this.setVariant(tag.m_128451_("Variant"));
        // A tag without Color keeps the untinted default.
        if (tag.m_128441_("Color")) this.setColor(tag.m_128451_("Color"));
    }

    /** Right-click gets in; only one driver fits. */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // PASS when the car already carries someone or the player is sneaking, so the click can do
        // something else.
        if (this.m_20160_() || player.m_6144_()) return InteractionResult.PASS;
        // Mounting happens only on the server. The result is SUCCESS on the client (the swing) and
        // CONSUME on the server.
        if (!this.m_9236_().f_46443_) player.m_20329_(this);
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    @Override
    public LivingEntity m_6688_() {
        Entity passenger = this.m_146895_();
        // A passenger that is not a player gives no controller, so the car does not steer.
        return passenger instanceof Player player ? player : null;
    }

    /**
     * With a driver the car turns to the driver's yaw and moves by the driver's forward and
     * strafe input at its movement speed; without one it only coasts and falls.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        if (this.m_6688_() instanceof Player driver) {
            this.m_146922_(driver.m_146908_());
            // Setting the old yaw and the body and head yaw equal to the new yaw stops the model
            // from interpolating or twisting toward the old heading.
            this.f_19859_ = this.m_146908_();
            this.f_20883_ = this.m_146908_();
            this.f_20885_ = this.m_146908_();
            this.m_7910_((float) this.m_21133_(Attributes.f_22279_));
            // Strafe input is halved, forward input is used in full, and the vertical part of the
            // travel vector is kept.
            super.m_7023_(new Vec3(driver.f_20900_ * 0.5F, travelVector.f_82480_, driver.f_20902_));
            return;
        }
        super.m_7023_(travelVector);
    }
}
