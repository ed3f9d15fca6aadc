/*
 * Defines a player-fired projectile that starts at eye height, 0.3 blocks to the side of the
 * player's position. While its owner is a Player for which m_213877_ is false, each tick moves it
 * one extra step beyond the normal update, for at most 20 ticks, after which it is discarded. When
 * it hits something, the server creates a power-2 explosion at its position and removes it.
 */
package callaria.ben10.common.entities;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public class Fireball extends AbstractHurtingProjectile {

    /**
     * This caps the boosted ticks; the tick after the 20th boosted one takes the else branch and
     * discards the projectile.
     */
    private static int MAX_COUNT = 20;
    private int count;

    public Fireball(EntityType<? extends AbstractHurtingProjectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    public Fireball(Player pPlayer, EntityType<? extends Fireball> pEntityType, Level pLevel) {
        this(pEntityType, pLevel);
        this.m_5602_(pPlayer);

        float pitch = pPlayer.m_146909_();
        float yaw = pPlayer.m_146908_();
        // The angle is -yaw in radians minus pi. For yaw 0 the angle is -pi, so cos is -1 and sin
        // is about 0, which gives pX equal to the player's x and pZ equal to z + 0.3.
        float yawCos = Mth.m_14089_(-yaw * ((float)Math.PI / 180F) - (float)Math.PI);
        float yawSin = Mth.m_14031_(-yaw * ((float)Math.PI / 180F) - (float)Math.PI);

        double pX = pPlayer.m_20185_() - (double)yawSin * 0.3;
        double pY = pPlayer.m_20188_();
        double pZ = pPlayer.m_20189_() - (double)yawCos * 0.3;

        this.m_7678_(pX, pY, pZ, yaw, pitch);
        // The starting velocity comes from m_20252_(0), the same call that gives the laser's
        // direction in Upgrade.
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
            // count lives only in this instance, so every new Fireball starts from 0.
            count++;

            Vec3 deltaMovement = m_20184_();

            double eneX = this.m_20185_() + deltaMovement.f_82479_;
            double eneY = this.m_20186_() + deltaMovement.f_82480_;
            double eneZ = this.m_20189_() + deltaMovement.f_82481_;

            // Adding the current delta once more after super's update roughly doubles the distance
            // covered on each boosted tick.
            this.m_6034_(eneX,eneY,eneZ);
        } else {
            this.m_146870_();
        }
    }

    @Override
    public boolean m_6783_(double pDistance) {
        // This returns true for every distance passed in.
        return true;
    }

    @Override
    protected void m_6532_(HitResult pResult) {
        super.m_6532_(pResult);
        if (!this.m_9236_().f_46443_){

            // Forge's mob-griefing event is asked with the owner, so its result decides whether
            // the explosion may affect blocks.
            boolean mobGriefing = ForgeEventFactory.getMobGriefingEvent(m_9236_(), m_19749_());

            m_9236_().m_255391_(this,m_20185_(),m_20186_(),m_20189_(),2F,mobGriefing, Level.ExplosionInteraction.MOB);

            this.m_146870_();
        }
    }
}
