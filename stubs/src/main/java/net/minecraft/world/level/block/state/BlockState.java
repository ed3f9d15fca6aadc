// Stand-in for net.minecraft.world.level.block.state.BlockState (Minecraft 1.20.1): a block with values for its
// properties; equal by value.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block b) { return block == b; }
    public boolean m_60795_() { return block.isAirBlock(); }
    /** Block tags come from data packs, and none are loaded on this host. */
    public boolean m_204336_(TagKey<Block> tag) { return false; }
    public boolean m_247087_() { return block.properties().replaceable; }
    public boolean m_60815_() { return block.properties().canOcclude; }
    /** Solid: a block with collision that is not forced non-solid. */
    public boolean m_280296_() { return !m_60795_() && block.properties().hasCollision && !block.properties().forceSolidOff; }
    /**
     * The game also excludes cobweb and bamboo sapling here.
     */
    public boolean m_280555_() { return m_280296_(); }
    /** The collision shape fills the whole block. */
    public boolean m_60838_(BlockGetter level, BlockPos pos) { return isFullBlock(m_60812_(level, pos)); }
    /** A full block that hides what is behind it. */
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return m_60815_() && isFullBlock(m_60808_(level, pos)); }
    /** The collision shape covers the whole face on that side. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) {
        for (net.minecraft.world.phys.AABB b : m_60812_(level, pos).m_83299_()) {
            boolean spans = switch (face.m_122434_()) {
                case X -> b.f_82289_ <= 0 && b.f_82292_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1 && (face.m_122429_() > 0 ? b.f_82291_ >= 1 : b.f_82288_ <= 0);
                case Y -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1 && (face.m_122430_() > 0 ? b.f_82292_ >= 1 : b.f_82289_ <= 0);
                case Z -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82289_ <= 0 && b.f_82292_ >= 1 && (face.m_122431_() > 0 ? b.f_82293_ >= 1 : b.f_82290_ <= 0);
            };
            if (spans) return true;
        }
        return false;
    }
    /**
     * Needs one box that alone covers the unit cube, and oversized boxes count. The game merges
     * all boxes and asks for exactly the unit cube.
     */
    private static boolean isFullBlock(VoxelShape shape) {
        for (net.minecraft.world.phys.AABB b : shape.m_83299_()) {
            if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return (T) v;
    }
    public <T extends Comparable<T>> boolean m_61138_(Property<T> p) { return values.containsKey(p); }
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(p, value);
        // Returns a fresh state on each call, whereas the game hands back one shared state per set
        // of values, so == comparisons that hold there fail here.
        return new BlockState(block, copy);
    }

    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return block.m_5940_(this, level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.m_5939_(this, level, pos, CollisionContext.m_82749_()); }
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.properties().destroyTime; }
    public boolean m_155947_() { return block instanceof net.minecraft.world.level.block.EntityBlock; }
    public boolean m_60834_() { return block.properties().requiresCorrectTool; }
    public FluidState m_60819_() { return block.fluidState(this); }

    @Override public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() { return "Block{" + block + "}" + (values.isEmpty() ? "" : values.toString()); }
}
