// Stand-in for net.minecraft.world.item.context.BlockPlaceContext (Minecraft 1.20.1): placing a block.
package net.minecraft.world.item.context;

/**
 * The clicked position is never moved past the face, unlike vanilla.
 */
public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(),
                new net.minecraft.world.phys.BlockHitResult(context.m_43720_(), context.m_43719_(), context.m_8083_(), false));
    }
}
