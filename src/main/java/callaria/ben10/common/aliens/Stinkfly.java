package callaria.ben10.common.aliens;

import callaria.ben10.client.KeyMappings;
import callaria.ben10.common.capabilities.Omnitrix;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * Transformation for the Stinkfly alien. It flies while the fly key is held, takes no fall damage,
 * and can pick up a living entity that then rides it until it is let go.
 */
public class Stinkfly extends Alien {

    /**
     * Upward speed in blocks per tick while the fly key is held.
     */
    private static double FLY_SPEED = 0.3;

    @Override
    public Transformation createTransformation(Omnitrix omnitrix) {
        return new StinkflyTransformation(this, omnitrix);
    }

    public static class StinkflyTransformation extends Transformation {

        /**
         * True while an entity this player picked up is riding it. It is saved in NBT, so it
         * survives a reload.
         */
        private boolean holding = false;

        public StinkflyTransformation(Alien alien, Omnitrix omnitrix) {
            super(alien, omnitrix);
        }

        /**
         * A carried entity cannot get off by itself while it is held.
         */
        public boolean canDismount() {
            return !holding;
        }

        @Override
        public void playerInteract(PlayerInteractEvent.EntityInteract event) {
            super.playerInteract(event);

            // Picking up happens on the server, and only one entity is carried at a time.
            if (!event.getEntity().m_9236_().f_46443_ && event.getTarget() instanceof LivingEntity && event.getEntity().m_20197_().isEmpty()) {
                // holding only becomes true if the mount actually succeeds.
                holding = event.getTarget().m_7998_(event.getEntity(), true);
            }
        }

        @Override
        public void tick(Player player) {
            super.tick(player);

            // Sneaking lets go. holding is cleared first, or the dismount event would be cancelled.
            if (holding && (player.m_6047_() || player.m_20197_().isEmpty())) {
                holding = false;
                // Either sneaking or an empty passenger list ends the hold; the second covers a
                // passenger that left in some other way.
                player.m_20153_();
            }
        }

        @Override
        public void untransform(Player player) {
            super.untransform(player);

            // Cleared before the carried entity is dropped, in the same order as in tick.
            holding = false;
            player.m_20153_();
        }

        @Override
        public void onHurt(LivingAttackEvent event) {
            // Only this one damage type is cancelled; all other damage still goes through.
            if (event.getSource().m_276093_(DamageTypes.f_268671_)) {
                event.setCanceled(true);
            }
        }

        @Override
        public void movementInput(MovementInputUpdateEvent event, Player player) {
            // The key is read on the client. The vertical speed is set rather than added, so
            // holding the key climbs at a steady 0.3 blocks per tick while horizontal motion is
            // kept.
            if (KeyMappings.FLY.m_90857_()) {
                Vec3 deltaMovement = player.m_20184_();
                player.m_20334_(deltaMovement.f_82479_, FLY_SPEED, deltaMovement.f_82481_);
            }
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = super.serializeNBT();

            // The key must match deserializeNBT. A missing key reads as false.
            tag.m_128379_("holding", holding);

            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            super.deserializeNBT(nbt);

            holding = nbt.m_128471_("holding");
        }
    }
}
