/*
 * Creates and registers one scroll item during Forge's item registry event and stores the instance
 * in a static field that the creative-tab handler reads later. Both handlers listen on the mod bus
 * of the mod id given in the annotation, while the ids they use carry the quavivel namespace.
 */
package net.quavivel.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.quavivel.item.ItemScrollChakraStep;

/**
 * Registrasi item pakai pasif (non-jutsu) via RegisterEvent(Keys.ITEMS).
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModPassiveItems {
    public static final ResourceLocation SCROLL_CHAKRA_STEP_ID =
            new ResourceLocation("quavivel", "scroll_chakra_step");
    private static final ResourceLocation QUAVIVEL_TAB_ID =
            new ResourceLocation("quavivel", "tabmodtab");

    /**
     * Null until registerItems has run. It is assigned inside the registration callback, so the
     * stored object is exactly the one that was registered.
     */
    public static Item SCROLL_CHAKRA_STEP;

    private ModPassiveItems() {}

    @SubscribeEvent
    public static void registerItems(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ITEMS, helper -> {
            helper.register(SCROLL_CHAKRA_STEP_ID, SCROLL_CHAKRA_STEP = new ItemScrollChakraStep());
        });
    }

    @SubscribeEvent
    public static void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        // Skips the tab when registration never created the item, because the ItemStack below
        // would otherwise be built from null.
        if (SCROLL_CHAKRA_STEP == null) return;
        // Matches the tab by its id, so the tab must be registered as "quavivel:tabmodtab" for the
        // scroll to appear.
        if (event.getTabKey().m_135782_().equals(QUAVIVEL_TAB_ID)) {
            event.m_246342_(new ItemStack(SCROLL_CHAKRA_STEP));
        }
    }
}
