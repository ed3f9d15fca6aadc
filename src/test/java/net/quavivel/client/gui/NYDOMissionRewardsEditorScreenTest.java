/*
 * Opens the mission rewards editor on the client and drives it with clicks at fixed offsets from
 * its centred 620 by 390 panel. The + button adds each id typed in the item box only when the id
 * names a registered item. The save button passes the collected stacks to the callback given to
 * the constructor.
 */
package net.quavivel.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.init.ModItems;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mission rewards editor, as the mission editor opens it: ids typed in and added with +, then saved. */
class NYDOMissionRewardsEditorScreenTest {
    private static ServerLauncher.ClientHandle client;

    @BeforeAll
    static void startClient() {
        client = ServerLauncher.startClient();
    }

    @AfterAll
    static void stopClient() {
        ServerLauncher.stopClient();
    }

    @Test
    void plusAddsEachRegisteredItemAndSkipsAnUnknownId() throws ReflectiveOperationException {
        List<ItemStack> saved = new ArrayList<>();
        // The list collects whatever the editor hands to its save callback; the editor starts with
        // no rewards.
        NYDOMissionRewardsEditorScreen screen = new NYDOMissionRewardsEditorScreen(null, List.of(), saved::addAll);
        client.minecraft().m_91152_(screen);
        Field field = NYDOMissionRewardsEditorScreen.class.getDeclaredField("itemId");
        field.setAccessible(true);
        EditBox itemId = (EditBox) field.get(screen);
        // The panel's top-left corner: on a screen 1020 wide, x is (1020 - 620) / 2 = 200.
        int x = (screen.f_96543_ - 620) / 2, y = (screen.f_96544_ - 390) / 2;
        for (String id : new String[] { key(ModItems.KUNAI.get()), "quavivel:no_such_item", key(ModItems.ICHIRAKU_RAMEN.get()) }) {
            itemId.m_94144_(id);
            // The click at 500, 320 inside the panel is the + button. The unknown id in the middle
            // adds nothing, so only two stacks result, in the order they were typed.
            screen.m_6375_(x + 500, y + 320, 0);
        }
        screen.m_6375_(x + 390, y + 350, 0);
        assertEquals(List.of(ModItems.KUNAI.get(), ModItems.ICHIRAKU_RAMEN.get()), saved.stream().map(ItemStack::m_41720_).toList());
    }

    private static String key(Item item) {
        return ForgeRegistries.ITEMS.getKey(item).toString();
    }
}
