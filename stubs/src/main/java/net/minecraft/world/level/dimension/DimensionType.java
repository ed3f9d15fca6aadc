// Stand-in for net.minecraft.world.level.dimension.DimensionType (Minecraft 1.20.1): what kind of world a dimension
// is (fixed time, sky light, ceiling).
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

public record DimensionType(OptionalLong f_63854_, boolean f_63856_, boolean f_63857_) {
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), true, false);
    public static final DimensionType NETHER = new DimensionType(OptionalLong.of(18000L), false, true);
    public static final DimensionType END = new DimensionType(OptionalLong.of(6000L), false, false);

    public boolean m_63967_() { return f_63854_.isPresent(); }
}
