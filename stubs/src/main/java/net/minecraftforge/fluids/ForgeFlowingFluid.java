// Stand-in for net.minecraftforge.fluids.ForgeFlowingFluid (Forge 47): a flowing fluid built from Properties.
package net.minecraftforge.fluids;

import java.util.function.Supplier;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FlowingFluid;

public abstract class ForgeFlowingFluid extends FlowingFluid {
    private final Supplier<? extends Fluid> still;

    /**
     * Keeps only still; Forge also reads the fluid type, flowing fluid, block and flow settings.
     */
    protected ForgeFlowingFluid(Properties properties) {
        this.still = properties.still;
    }

    public Fluid getSource() { return still.get(); }

    /**
     * Unlike Forge, Flowing and Source here differ in nothing, not even in being a source.
     */
    public static class Flowing extends ForgeFlowingFluid {
        public Flowing(Properties properties) { super(properties); }
    }

    public static class Source extends ForgeFlowingFluid {
        public Source(Properties properties) { super(properties); }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> still;
        private final Supplier<? extends Fluid> flowing;
        private Supplier<? extends LiquidBlock> block;
        private int slopeFindDistance = 4;
        private int levelDecreasePerBlock = 1;
        private float explosionResistance = 1;
        private int tickRate = 5;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.still = still;
            this.flowing = flowing;
        }

        public Properties block(Supplier<? extends LiquidBlock> block) { this.block = block; return this; }

        public Properties slopeFindDistance(int v) { this.slopeFindDistance = v; return this; }

        public Properties levelDecreasePerBlock(int v) { this.levelDecreasePerBlock = v; return this; }

        public Properties explosionResistance(float v) { this.explosionResistance = v; return this; }

        public Properties tickRate(int v) { this.tickRate = v; return this; }
    }
}
