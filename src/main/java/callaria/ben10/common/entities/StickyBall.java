/*
 * Defines a player-fired projectile that flies like Fireball: it starts beside the player's eye,
 * gets one extra step per tick for 20 ticks while its owner is a Player for which m_213877_ is
 * false, and is then discarded. Hitting an entity deals 2 damage from a source built with the
 * owner. Hitting a block places a goop block in the neighbouring space, facing the hit direction,
 * if that space passes the m_60795_ check. On the server, any hit then removes the projectile.
 */
package callaria.ben10.common.entities;

import callaria.ben10.common.blocks.GoopBlock;
import callaria.ben10.common.blocks.ModBlocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class StickyBall extends AbstractHurtingProjectile {

    /**
     * This is the number of boosted ticks before the projectile is discarded, counted in count
     * from 0 per instance.
     */
    private static int MAX_COUNT = 20;
    private int count;

    public StickyBall(EntityType<? extends AbstractHurtingProjectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    public StickyBall(Player pPlayer, EntityType<? extends StickyBall> pEntityType, Level pLevel) {
        this(pEntityType, pLevel);
        this.m_5602_(pPlayer);

        float pitch = pPlayer.m_146909_();
        float yaw = pPlayer.m_146908_();
        // This uses the same offset as Fireball: for yaw 0 the angle is -pi, so the projectile
        // starts at the player's x and z + 0.3.
        float yawCos = Mth.m_14089_(-yaw * ((float)Math.PI / 180F) - (float)Math.PI);
        float yawSin = Mth.m_14031_(-yaw * ((float)Math.PI / 180F) - (float)Math.PI);

        double pX = pPlayer.m_20185_() - (double)yawSin * 0.3;
        double pY = pPlayer.m_20188_();
        double pZ = pPlayer.m_20189_() - (double)yawCos * 0.3;

        this.m_7678_(pX, pY, pZ, yaw, pitch);
        this.m_20256_(pPlayer.m_20252_(0));
    }

    @Nullable
    public Player getPlayerOwner(){
        Entity entity = m_19749_();

        return entity instanceof Player ? (Player) entity : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Player player = getPlayerOwner();

        // Moves an extra step per tick for a limited number of ticks, then expires
        if (player != null && !player.m_213877_() && count < MAX_COUNT){
            count++;

            Vec3 deltaMovement = m_20184_();

            double eneX = this.m_20185_() + deltaMovement.f_82479_;
            double eneY = this.m_20186_() + deltaMovement.f_82480_;
            double eneZ = this.m_20189_() + deltaMovement.f_82481_;

            // Adding the delta again after super's update roughly doubles the distance covered on
            // each boosted tick.
            this.m_6034_(eneX,eneY,eneZ);
        } else {
            this.m_146870_();
        }

    }

    @Override
    protected boolean m_5931_() {
        // This always returns false, whatever the projectile's state.
        return false;
    }

    @Override
    public boolean m_6783_(double pDistance) {
        // This returns true for every distance passed in.
        return true;
    }

    @Override
    protected void m_5790_(EntityHitResult pResult) {
        super.m_5790_(pResult);
        // The owner from m_19749_ is cast to LivingEntity to build the damage source, and the
        // target takes 2 damage; the call after super means the base handling runs first.
        pResult.m_82443_().m_6469_(m_269291_().m_269299_(this, (LivingEntity) m_19749_()), 2);
    }

    @Override
    protected ParticleOptions m_5967_() {
        // The particle type is fixed to f_123753_ and replaces the one the base class provides.
        return ParticleTypes.f_123753_;
    }

    @Override
    protected void m_8060_(BlockHitResult pResult) {
        super.m_8060_(pResult);

        // placePos is the neighbour of the hit block on the side given by m_82434_, so goop goes
        // in front of the struck face, not inside the block.
        BlockPos placePos = pResult.m_82425_().m_121945_(pResult.m_82434_());

        // A block is placed only if the m_60795_ check on the state at placePos is true, so an
        // occupied space keeps its block. Flag 3 is passed with the goop state, whose FACING is
        // the hit direction.
        if (m_9236_().m_8055_(placePos).m_60795_()){
            m_9236_().m_7731_(placePos, ModBlocks.GOOP_BLOCK.get().m_49966_().m_61124_(GoopBlock.FACING, pResult.m_82434_()), 3);
        }
    }

    private Direction getHitFace(BlockHitResult pResult){
        Direction direction = Direction.NORTH;

        int i = pResult.m_82425_().m_123341_() - m_20183_().m_123341_();
        int j = pResult.m_82425_().m_123342_() - m_20183_().m_123342_();
        int k = pResult.m_82425_().m_123343_() - m_20183_().m_123343_();

        if (i == 1) direction = Direction.EAST;
        if (i == -1) direction = Direction.WEST;
        if (k == 1) direction = Direction.NORTH;
        if (k == -1) direction = Direction.SOUTH;
        if (j == 1) direction = Direction.UP;
        if (j == -1) direction = Direction.DOWN;


        return direction;
    }

    @Override
    protected void m_6532_(HitResult pResult) {
        super.m_6532_(pResult);

        // Removal happens only on the server, after super has already sent the hit to the entity
        // or block handler above.
        if (!this.m_9236_().f_46443_){

            this.m_146870_();
        }
    }

}
