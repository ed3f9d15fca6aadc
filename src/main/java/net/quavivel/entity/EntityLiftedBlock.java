/*
 * Stands in for a block while it rises and falls. lift replaces the block at pos with the default
 * state of Blocks.f_50016_ and spawns this entity, which carries the original state in synced
 * data. Each m_8119_ call puts the entity on a half-sine arc above origin. Once the counter
 * reaches duration, where m_5776_ is false, it writes the state back if the m_60795_ check passes
 * and calls m_146870_. origin, duration, liftHeight and the state id go through the compound tag.
 */
package net.quavivel.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.entity.gravity.GravityBlockSafety;
import net.quavivel.init.ModEntities;

public class EntityLiftedBlock extends Entity {

    /**
     * The state travels as the int id from Block.m_49956_ and is turned back into a state by
     * Block.m_49803_. m_8097_ seeds it with Blocks.f_50493_'s default state until setBlockState
     * runs.
     */
    private static final EntityDataAccessor<Integer> BLOCK_STATE_ID = SynchedEntityData.m_135353_(EntityLiftedBlock.class, EntityDataSerializers.f_135028_);

    /**
     * These defaults serve the plain constructors; the full constructor and m_7378_ overwrite
     * them.
     */
    private BlockPos origin = BlockPos.f_121853_;
    private int duration = 18;
    private double liftHeight = 0.9;

    public EntityLiftedBlock(EntityType<? extends EntityLiftedBlock> type, Level world) {
        super(type, world);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public EntityLiftedBlock(Level world) {
        this(ModEntities.LIFTED_BLOCK.get(), world);
    }

    public EntityLiftedBlock(Level world, BlockPos origin, BlockState state, double liftHeight, int duration) {
        this(world);
        this.origin = origin.m_7949_();
        // Clamped to at least 1 so that the progress division in m_8119_ has a positive divisor; a
        // requested 0 becomes 1.
        this.duration = Math.max(1, duration);
        this.liftHeight = liftHeight;
        this.setBlockState(state);
        this.m_6034_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
    }

    public static void lift(Level world, BlockPos pos, BlockState state, double liftHeight, int duration) {
        // Nothing changes when m_5776_ is true or when GravityBlockSafety.canRemoveForGravity
        // refuses.
        if (world.m_5776_() || !GravityBlockSafety.canRemoveForGravity(world, pos, state)) {
            return;
        }
        world.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        world.m_7967_(new EntityLiftedBlock(world, pos, state, liftHeight, duration));
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(BLOCK_STATE_ID, Block.m_49956_(Blocks.f_50493_.m_49966_()));
    }

    public BlockState getBlockState() {
        return Block.m_49803_(this.f_19804_.m_135370_(BLOCK_STATE_ID));
    }

    private void setBlockState(BlockState state) {
        this.f_19804_.m_135381_(BLOCK_STATE_ID, Block.m_49956_(state));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Rise and fall back along a half sine arc over the lift duration
        float progress = Math.min(1, (float) this.f_19797_ / (float) this.duration);
        // With duration 18 and liftHeight 0.9, counter 9 gives progress 0.5 and sin(pi/2)=1, so
        // the offset is the full 0.9. Counter 18 gives progress 1 and an offset of about 0, and
        // Math.min holds progress at 1 after that.
        double yOffset = Math.sin(progress * Math.PI) * this.liftHeight;
        // x and z stay at origin's integer coordinates; only y moves.
        this.m_6034_(this.origin.m_123341_(), this.origin.m_123342_() + yOffset, this.origin.m_123343_());

        if (!this.m_9236_().m_5776_() && this.f_19797_ >= this.duration) {
            // If the m_60795_ check on the current state at origin fails, the stored state is not
            // placed and is lost when the entity goes.
            if (this.m_9236_().m_8055_(this.origin).m_60795_()) {
                this.m_9236_().m_7731_(this.origin, this.getBlockState(), 3);
            }
            this.m_146870_();
        }
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        // These keys must match the ones in m_7380_, and the state id is copied back raw into
        // synced data.
        this.origin = new BlockPos(compound.m_128451_("x"), compound.m_128451_("y"), compound.m_128451_("z"));
        this.duration = compound.m_128451_("duration");
        this.liftHeight = compound.m_128459_("liftHeight");
        this.f_19804_.m_135381_(BLOCK_STATE_ID, compound.m_128451_("state"));
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        compound.m_128405_("x", this.origin.m_123341_());
        compound.m_128405_("y", this.origin.m_123342_());
        compound.m_128405_("z", this.origin.m_123343_());
        compound.m_128405_("duration", this.duration);
        compound.m_128347_("liftHeight", this.liftHeight);
        compound.m_128405_("state", this.f_19804_.m_135370_(BLOCK_STATE_ID));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
