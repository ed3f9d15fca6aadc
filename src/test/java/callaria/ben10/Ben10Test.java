/*
 * Starts the server, finds the Ben10 mod among the loaded mods and checks that its registers
 * filled the item, block, entity type and sound event registries and the mod's own alien registry.
 * It then builds a contents event for the Ben10 creative tab and posts it on that mod's own bus.
 * The mod's tab listener must then fill the event's entries with the Prototype Omnitrix alone.
 */
package callaria.ben10;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import callaria.ben10.common.aliens.Alien;
import callaria.ben10.common.items.ModItems;
import callaria.ben10.common.tabs.ModTabs;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** The start constructs Ben10, whose registers fill the game's registries and its own alien registry. */
class Ben10Test {
    /**
     * Every id checked here lives in the mod's namespace, so only the path varies between checks.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation(Ben10.MOD_ID, path);
    }

    @Test
    void startRegistersTheOmnitrixContent() {
        // orElseThrow fails the test at once if no loaded mod carries Ben10's id; the mod is kept
        // because its bus is needed for the tab event below.
        ServerLauncher.LoadedMod mod = ServerLauncher.start().mods().stream()
                .filter(m -> m.modId().equals(Ben10.MOD_ID)).findFirst().orElseThrow();

        assertEquals(id("prototype_omnitrix"), ForgeRegistries.ITEMS.getKey(ModItems.PROTOTYPE.get()));
        assertTrue(ForgeRegistries.BLOCKS.containsKey(id("goop")));
        assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(id("fireball")));
        assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(id("sticky_ball")));
        assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(id("prototype_transform")));
        // The values are compared as an ordered list, so the alien registry must yield exactly
        // xlr8, stinkfly, upgrade in that order; a fourth alien or a different order fails.
        assertEquals(List.of(id("xlr8"), id("stinkfly"), id("upgrade")),
                Alien.REGISTRY.get().getValues().stream().map(Alien::getRegistryName).toList());

        // The Ben10 tab lists the Prototype Omnitrix when the host builds its contents.
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(ModTabs.BEN10.get(),
                ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab")), id("ben10")), true);
        mod.bus().post(event);
        // Equality with a one-element list means the Prototype Omnitrix must be added exactly
        // once; a duplicate entry would fail.
        assertEquals(List.of(ModItems.PROTOTYPE.get()), event.getEntries().stream().map(ItemStack::m_41720_).toList());
    }
}
