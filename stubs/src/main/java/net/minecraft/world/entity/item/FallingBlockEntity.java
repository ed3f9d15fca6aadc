// Stand-in for net.minecraft.world.entity.item.FallingBlockEntity (Minecraft 1.20.1): a block falling as an entity.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState;
    public int f_31942_; // time
    public boolean f_31943_ = true; // dropItem

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    /** Replaces the block at pos with air and spawns a falling copy of it. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.f_20450_, level);
        e.blockState = state;
        e.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        level.m_7471_(pos, false);
        level.m_7967_(e);
        return e;
    }


    @Override
    public void m_8119_() {
        super.m_8119_();
        ++f_31942_;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98D));
        // Unlike Minecraft, the block is never placed on landing and nothing drops; the entity
        // just vanishes.
        if (f_31942_ > 600) m_146870_();
    }

    @Override protected void m_8097_() { }
    /**
     * Minecraft also saves the block state and drop flag.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128405_("Time", f_31942_); }
    @Override protected void m_7378_(CompoundTag tag) { this.f_31942_ = tag.m_128451_("Time"); }
}
