package callaria.ben10.common.aliens;

import callaria.ben10.common.capabilities.Omnitrix;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Transformation for the XLR8 alien. It runs faster than a player, and while sprinting its visor
 * mask closes; once the mask is fully down the level is slowed to SLOWMO_TICKRATE.
 */
public class XLR8 extends Alien {

    /**
     * A fixed UUID lets the modifier be found and removed later, including after a reload.
     */
    private static final UUID SPEED_MODIFIER_UUID = UUID.fromString("5b0f7a51-3c7e-4d0a-9a43-6f1b8e2c4d17");
    /**
     * Movement speed added on top of the base speed, as a multiple of it.
     */
    private static double SPEED_BONUS = 1;
    /**
     * The mask moves this much per tick, so it takes 10 ticks to close or open.
     */
    private static float MASK_STEP = 0.1f;
    /**
     * Half of the normal 20 ticks per second.
     */
    private static float SLOWMO_TICKRATE = 10;

    @Override
    public Transformation createTransformation(Omnitrix omnitrix) {
        return new XLR8Transformation(this, omnitrix);
    }

    public static class XLR8Transformation extends Transformation {

        private float maskProgress = 0;

        public XLR8Transformation(Alien alien, Omnitrix omnitrix) {
            super(alien, omnitrix);
        }

        /**
         * 0 when the mask is up, 1 when it covers the face.
         */
        public float getMaskProgress() {
            return maskProgress;
        }

        @Override
        public float getSlowmo() {
            // Slow motion starts only once the mask is fully closed, not while it is still moving.
            return maskProgress >= 1 ? SLOWMO_TICKRATE : 20;
        }

        @Override
        public void tick(Player player) {
            super.tick(player);

            // The mask stays within 0 to 1. From open it takes 10 sprinting ticks to close, e.g.
            // 0.3 after three. Math.min pins it to exactly 1 even when float steps of 0.1
            // overshoot, which getSlowmo relies on.
            maskProgress = player.m_20142_() ? Math.min(1, maskProgress + MASK_STEP) : Math.max(0, maskProgress - MASK_STEP);
        }

        @Override
        public void applyAttributes(Player player) {
            AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
            // The modifier is added once; a second add of the same UUID would throw.
            if (speed != null && speed.m_22111_(SPEED_MODIFIER_UUID) == null) {
                // MULTIPLY_BASE with 1 adds the base speed once more, so speed doubles: a base of
                // 0.1 becomes 0.2.
                speed.m_22118_(new AttributeModifier(SPEED_MODIFIER_UUID, "XLR8 speed", SPEED_BONUS, AttributeModifier.Operation.MULTIPLY_BASE));
            }
        }

        @Override
        public void untransform(Player player) {
            super.untransform(player);

            AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
            if (speed != null) {
                // The modifier is removed by the same UUID it was added with.
                speed.m_22120_(SPEED_MODIFIER_UUID);
            }
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = super.serializeNBT();

            tag.m_128350_("maskProgress", maskProgress);

            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            super.deserializeNBT(nbt);

            // A missing key reads as 0, with the mask up.
            maskProgress = nbt.m_128457_("maskProgress");
        }
    }
}
