/*
 * Registers the blood source and flowing fluids, each built from its own Properties that links the
 * blood FluidType, both fluids and ModBlocks.BLOOD. The Properties hold the RegistryObjects rather
 * than their values, so the source and flowing fluid can refer to each other before either exists.
 */
package net.quavivel.init;

import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModFluids
{
    public static final DeferredRegister<Fluid> REGISTRY =
        DeferredRegister.create(ForgeRegistries.FLUIDS, "quavivel");

    /**
     * The suppliers run during the registry event, after this class's static fields are set, so
     * createBloodProperties sees FLOWING_BLOOD as non-null even though it is declared after BLOOD.
     */
    public static final RegistryObject<FlowingFluid> BLOOD =
        REGISTRY.register("blood", () -> new ForgeFlowingFluid.Source(createBloodProperties()));

    public static final RegistryObject<FlowingFluid> FLOWING_BLOOD =
        REGISTRY.register("flowing_blood", () -> new ForgeFlowingFluid.Flowing(createBloodProperties()));

    private ModFluids()
    {
    }

    /**
     * Called once per fluid, so the source and the flowing fluid each get their own Properties
     * with identical settings. slopeFindDistance 4, levelDecreasePerBlock 1 and explosion
     * resistance 100 match vanilla water. tickRate 10 spreads at half the speed of water's 5.
     */
    private static ForgeFlowingFluid.Properties createBloodProperties()
    {
        return new ForgeFlowingFluid.Properties(ModFluidTypes.BLOOD, BLOOD, FLOWING_BLOOD)
            .block(ModBlocks.BLOOD)
            .slopeFindDistance(4)
            .levelDecreasePerBlock(1)
            .tickRate(10)
            .explosionResistance(100.0F);
    }
}
