/*
 * Registers the clan scroll (stack size 1) as quavivel:clan_scroll on the mod event bus and adds
 * it to the mod's creative tab. CLAN_SCROLL is assigned inside the item-registry callback, so the
 * tab handler does nothing while registration has not yet run.
 */
package net.quavivel.system.clan;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.quavivel.init.ModCreativeTabs;
import net.quavivel.item.ItemClanScroll;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClanItems {
   public static Item CLAN_SCROLL;

   @SubscribeEvent
   public static void onRegisterItems(RegisterEvent event) {
      event.register(ForgeRegistries.Keys.ITEMS, (helper) -> {
         CLAN_SCROLL = new ItemClanScroll((new Item.Properties()).m_41487_(1));
         helper.register(new ResourceLocation("quavivel", "clan_scroll"), CLAN_SCROLL);
      });
   }

   @SubscribeEvent
   public static void onCreativeTab(BuildCreativeModeTabContentsEvent event) {
      if (CLAN_SCROLL == null) {
         return;
      } else {
         // Any throwable raised while matching the tab is swallowed, and the tab is then left
         // without the scroll.
         try {
            if (event.getTabKey() == ModCreativeTabs.TAB_MOD_TAB.getKey()) {
               event.m_246326_(CLAN_SCROLL);
            }
         } catch (Throwable ignored) {
         }

      }
   }
}
