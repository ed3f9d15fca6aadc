/*
 * Registers custom dimension effects under the id quavivel:bijuu_mindscape on the mod event bus.
 * Effects is built with Float.NaN and SkyType.NONE, takes its fog colour only from FOG, and
 * returns fixed answers from its other two methods.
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
public final class BijuuMindscapeEffects {
	public static final ResourceLocation EFFECTS = new ResourceLocation("quavivel", "bijuu_mindscape");
	private static final Vec3 FOG = new Vec3(0.18D, 0.045D, 0.02D);

	private BijuuMindscapeEffects() {
	}

	@SubscribeEvent
	public static void register(RegisterDimensionSpecialEffectsEvent event) {
		event.register(EFFECTS, new Effects());
	}

	private static class Effects extends DimensionSpecialEffects {
		Effects() {
			super(Float.NaN, false, SkyType.NONE, false, false);
		}

		@Override
		public Vec3 m_5927_(Vec3 color, float brightness) {
			// The incoming colour is ignored. The factor 0.5 + 0.5 * brightness runs from 0.5 at
			// brightness 0, giving (0.09, 0.0225, 0.01), to 1.0 at brightness 1, giving FOG
			// itself.
			return FOG.m_82490_(0.5D + 0.5D * brightness);
		}

		@Override
		public boolean m_5781_(int x, int z) {
			return true;
		}

		@Nullable
		@Override
		public float[] m_7518_(float timeOfDay, float partialTicks) {
			return null;
		}
	}
}
