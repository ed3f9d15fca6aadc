/*
 * Spawns a medical ninja merchant two blocks from the player and sets the off-hand wallet to 1000
 * ryo by command. Interacting with the merchant must open a GuiNinjaShop.Menu. The first FOOD
 * offer is then bought by a NinjaShopPurchaseMessage: its price leaves the wallet, its count
 * arrives in the inventory and a bought chat line appears. Buying the last FOOD offer must change
 * neither the balance nor the inventory, and must send a no_funds line with the formatted price.
 * The finally block closes the menu, discards the merchant, clears the off hand and removes the
 * bought items.
 */
package net.quavivel.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.registry.V6Items;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.entity.EntityNinjaShopkeeper;
import net.quavivel.gui.GuiNinjaShop;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemShinobiWallet;
import net.quavivel.network.NinjaShopPurchaseMessage;

import org.junit.jupiter.api.Test;

/** The ninja shop: Steve opens a merchant's shop, buys with the ryo in his wallet, and is refused what he cannot pay. */
class NinjaShopPurchaseTest {
    @Test
    void purchaseFromAnOpenShopPaysFromTheWalletAndARefusalChangesNothing() {
        ServerPlayer steve = ServerLauncher.start().player();
        ItemStack wallet = new ItemStack(V6Items.SHINOBI_WALLET.get());
        steve.m_21008_(InteractionHand.OFF_HAND, wallet);
        // The command sets the balance of the wallet just placed in the off hand, so the
        // arithmetic below starts from 1000.
        ServerLauncher.runCommand("/wallet set 1000");
        EntityNinjaShopkeeper.Medical merchant = ModEntities.MEDICAL_NINJA_MERCHANT.get().m_20615_(steve.m_9236_());
        merchant.m_6034_(steve.m_20185_() + 2.0D, steve.m_20186_(), steve.m_20189_());
        merchant.m_21557_(true);
        steve.m_9236_().m_7967_(merchant);
        try {
            merchant.m_6096_(steve, InteractionHand.MAIN_HAND);
            // The menu must be open before any purchase, since purchases are sent while the shop
            // is open.
            assertInstanceOf(GuiNinjaShop.Menu.class, steve.f_36096_);

            NinjaShopCatalog.Offer onigiri = NinjaShopCatalog.get(NinjaShopType.FOOD, 0);
            List<String> out = ServerLauncher.captureOutput(() -> buy(merchant, onigiri.id()));
            // Worked example: if the first offer cost 100, then 900 would be left. The refused
            // purchase below must keep exactly this value.
            long left = 1000L - onigiri.price();
            assertEquals(left, ItemShinobiWallet.getBalance(wallet));
            assertEquals(onigiri.count(), count(steve, onigiri.itemSupplier().get()));
            // Only the line prefix is matched, so the arguments of the bought message are not
            // checked.
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[Steve] chattext.shop.bought")), out.toString());

            // the chakra fruit costs more than is left: nothing is paid or delivered
            List<NinjaShopCatalog.Offer> food = NinjaShopCatalog.offers(NinjaShopType.FOOD);
            // The last FOOD offer is taken as the item that cannot be afforded, so the test
            // depends on the catalog order.
            NinjaShopCatalog.Offer fruit = food.get(food.size() - 1);
            out = ServerLauncher.captureOutput(() -> buy(merchant, fruit.id()));
            assertEquals(left, ItemShinobiWallet.getBalance(wallet));
            assertEquals(0, count(steve, fruit.itemSupplier().get()));
            // The refusal message must carry the price as formatted by
            // ItemShinobiWallet.formatRyo, inside the brackets.
            assertTrue(out.contains("[Steve] chattext.shop.no_funds[" + ItemShinobiWallet.formatRyo(fruit.price()) + "]"), out.toString());
        } finally {
            steve.m_6915_();
            merchant.m_146870_();
            steve.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            // Only stacks of the first FOOD offer's item are removed. The refused item was never
            // delivered, so nothing else needs clearing.
            steve.m_150109_().f_35974_.replaceAll(s -> s.m_41720_() == NinjaShopCatalog.get(NinjaShopType.FOOD, 0).itemSupplier().get() ? ItemStack.f_41583_ : s);
        }
    }

    private static void buy(EntityNinjaShopkeeper.Medical merchant, int offerId) {
        // The merchant is addressed by entity id and the offer by its id as a string. The null and
        // −1L arguments are passed as they stand for every purchase here.
        V6Network.CHANNEL.sendToServer(new NinjaShopPurchaseMessage(merchant.m_19879_(), NinjaShopType.FOOD.networkId(), null, -1L, String.valueOf(offerId)));
    }

    private static int count(ServerPlayer player, Item item) {
        // Sums counts over every matching stack in the main inventory list, so a delivery split
        // across slots is still counted in full.
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == item).mapToInt(ItemStack::m_41613_).sum();
    }
}
