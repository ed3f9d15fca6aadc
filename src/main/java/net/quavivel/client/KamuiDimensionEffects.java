/*
 * Registers a client render profile under quavivel:kamui on the mod event bus, so a dimension that
 * names this effects id uses these settings.
 */
package net.quavivel.client;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class KamuiDimensionEffects {
    public static final ResourceLocation EFFECTS =
            new ResourceLocation("quavivel", "kamui");

    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent event) {
        event.register(EFFECTS, new Effects());
    }

    private static class Effects extends DimensionSpecialEffects {
        /**
         * The arguments are a NaN cloud height, no ground, sky type NONE, a forced bright lightmap
         * and no constant ambient light.
         */
        Effects() { super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, true, false); }
        /**
         * Both inputs are ignored and Vec3.f_82478_ is always returned; likewise m_5781_ returns
         * false for every column and m_7518_ returns null for every time.
         */
        @Override public Vec3 m_5927_(Vec3 color, float brightness) { return Vec3.f_82478_; }
        @Override public boolean m_5781_(int x, int z) { return false; }
        @Nullable @Override public float[] m_7518_(float timeOfDay, float partialTicks) { return null; }
    }

    private KamuiDimensionEffects() {}
}
