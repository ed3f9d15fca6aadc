/*
 * Registers the blood FluidType with its physical properties and its client look: still and
 * flowing textures, no overlay texture and a fixed tint. The client side gets these values through
 * the extension handed over in initializeClient. ModFluids links both blood fluids to this type.
 */
package net.quavivel.init;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModFluidTypes
{
    public static final DeferredRegister<FluidType> REGISTRY =
        DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "quavivel");

    /**
     * The block atlas resolves quavivel:blocks/blood_still to textures/blocks/blood_still.png in
     * the quavivel namespace, and the flow texture the same way.
     */
    private static final ResourceLocation BLOOD_STILL =
        new ResourceLocation("quavivel", "blocks/blood_still");
    private static final ResourceLocation BLOOD_FLOW =
        new ResourceLocation("quavivel", "blocks/blood_flow");
    /**
     * Packed ARGB: the top byte is the alpha the tint is drawn with.
     */
    private static final int ORIGINAL_BLOOD_TINT = 0xF8FF0025;

    /**
     * Density 1000 is Forge's default; viscosity 2000 is twice the default of 1000.
     */
    public static final RegistryObject<FluidType> BLOOD =
        REGISTRY.register("blood", () -> new FluidType(
            FluidType.Properties.create()
                .density(1_000)
                .viscosity(2_000)
        )
        {
            // Forge calls this on the client when the type is created; the extension given to
            // consumer supplies the textures and tint the fluid is rendered with.
            @Override
            public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer)
            {
                consumer.accept(new IClientFluidTypeExtensions()
                {
                    @Override
                    public ResourceLocation getStillTexture()
                    {
                        return BLOOD_STILL;
                    }

                    @Override
                    public ResourceLocation getFlowingTexture()
                    {
                        return BLOOD_FLOW;
                    }

                    @Override
                    public ResourceLocation getOverlayTexture()
                    {
                        // Null: no overlay texture is used for this fluid.
                        return null;
                    }

                    @Override
                    public int getTintColor()
                    {
                        return ORIGINAL_BLOOD_TINT;
                    }
                });
            }
        });

    /**
     * Private: the class only holds the register and its entry.
     */
    private ModFluidTypes()
    {
    }
}
