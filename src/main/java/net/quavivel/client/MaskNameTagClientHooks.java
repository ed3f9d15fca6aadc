/*
 * Hides the name tag of any player whose head-slot item is registered under the quavivel namespace
 * with a mask-like path, by denying RenderNameTagEvent.
 */
package net.quavivel.client;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class MaskNameTagClientHooks {
	private MaskNameTagClientHooks() {
	}

	@SubscribeEvent
	public static void onRenderNameTag(RenderNameTagEvent event) {
		if (event.getEntity() instanceof Player player && isWearingIdentityMask(player)) {
			// The DENY result keeps the tag from rendering; other entities and unmasked players
			// keep the default result.
			event.setResult(Event.Result.DENY);
		}
	}

	public static boolean isWearingIdentityMask(Player player) {
		ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
		if (helmet.m_41619_()) return false;

		ResourceLocation id = ForgeRegistries.ITEMS.getKey(helmet.m_41720_());
		// Only items registered under the quavivel namespace count as identity masks.
		if (id == null || !"quavivel".equals(id.m_135827_())) return false;

		String path = id.m_135815_().toLowerCase(Locale.ROOT);
		// The path is lowercased first. For example, anbu_fox_helmet matches the last rule, while
		// anbu_fox_boots and a plain helmet path match none.
		return path.startsWith("mask_")
				|| path.contains("_mask")
				|| path.contains("obito")
				|| (path.contains("anbu_") && path.endsWith("helmet"));
	}
}
