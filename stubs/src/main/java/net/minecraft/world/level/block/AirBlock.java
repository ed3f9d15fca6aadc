// Stand-in for net.minecraft.world.level.block.AirBlock (Minecraft 1.20.1): the empty block.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AirBlock extends Block {
    public AirBlock() { super(air()); }

    private static BlockBehaviour.Properties air() {
        BlockBehaviour.Properties p = BlockBehaviour.Properties.m_284310_().m_60910_().m_222994_().m_280170_();
        p.isAir = true;
        return p;
    }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83040_(); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
}
