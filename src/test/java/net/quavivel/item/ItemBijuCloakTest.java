/*
 * Tests the tailed-beast cloak with one server player and one client started once for the whole
 * class. The first test makes the player a nine-tails vessel wearing a robe. It presses the cloak
 * key and checks the set, its tails, its level and that the robe was kept. It then trains the
 * cloak from the unstable to the controlled ninja-card mode and presses the key again to take it
 * all off. The second test syncs a nine-tails bond to the client, renders the final bond layer and
 * reads its model to check the shining cloak.
 */
package net.quavivel.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.client.NinjaCardClientState;
import net.quavivel.client.model.ModelBijuCloak;
import net.quavivel.client.renderer.BijuFinalBondLayer;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.init.ModItems;
import net.quavivel.network.BijuBondVisualSyncMessage;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.SpecialJutsu2KeyMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The tailed-beast cloak: worn, trained and taken off with the cloak key; drawn by the final bond layer. */
class ItemBijuCloakTest {
    /**
     * Shared by both tests and set in start, so each test sees what the one before it left on the
     * player and client.
     */
    private static ServerLauncher.ClientHandle client;
    private static ServerPlayer steve;

    @BeforeAll
    static void start() {
        steve = ServerLauncher.start().player();
        client = ServerLauncher.startClient();
    }

    @AfterAll
    static void stop() {
        // The manager may be null when no test made the player a vessel, hence the check before
        // reset.
        EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(steve);
        if (manager != null) manager.reset();
        // Empties the three slots the cloak set covers, whichever test left items in them.
        for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS }) {
            steve.m_8061_(slot, ItemStack.f_41583_);
        }
        // Drops every robe from the main inventory, including the one the first test saw kept.
        steve.m_150109_().f_35974_.replaceAll(stack -> stack.m_150930_(ModItems.ANBU_ROBEBODY.get()) ? ItemStack.f_41583_ : stack);
        ServerLauncher.stopClient();
    }

    private static void pressCloakKey() {
        // A press followed by a release, as the key sends when tapped once.
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu2KeyMessage(true));
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu2KeyMessage(false));
    }

    @Test
    void cloakKeyPutsTheSetOnWearingItTrainsItAndTheKeyTakesItOff() {
        // Nine tails, so the cloak put on below must read 9 tails.
        assertTrue(EntityBijuManager.setVesselByTails(steve, 9));
        steve.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.ANBU_ROBEBODY.get()));

        pressCloakKey();
        assertTrue(ItemBijuCloak.isFullSet(steve));
        ItemStack chest = steve.m_6844_(EquipmentSlot.CHEST);
        assertEquals(9, ItemBijuCloak.getTails(chest));
        assertEquals(1, ItemBijuCloak.getCloakLevel(chest));
        // The robe worn before the key press must now be in the inventory rather than gone.
        assertTrue(steve.m_150109_().m_36063_(new ItemStack(ModItems.ANBU_ROBEBODY.get())), "the robe it replaced is kept");

        // one xp a tick worn; 800 at level 1 is a controlled cloak on the ninja card
        NinjaCardClientState.requestNow();
        ServerLauncher.clientTick();
        assertEquals("gui.quavivel.ninja_card.mode.biju_cloak_unstable", NinjaCardClientState.data().activeModeKey());
        // Each tick adds one xp, so CONTROLLED_XP ticks bring both the player's total and the
        // chest item's count to exactly CONTROLLED_XP.
        for (int i = 0; i < ItemBijuCloak.CONTROLLED_XP; i++) ServerLauncher.tick();
        assertEquals(ItemBijuCloak.CONTROLLED_XP, EntityBijuManager.getTotalCloakXp(steve));
        assertEquals(ItemBijuCloak.CONTROLLED_XP, ItemBijuCloak.getCloakXp(chest));
        // The card data is asked for again and one client tick delivers it before the mode is
        // read.
        NinjaCardClientState.requestNow();
        ServerLauncher.clientTick();
        assertEquals("gui.quavivel.ninja_card.mode.biju_cloak_controlled", NinjaCardClientState.data().activeModeKey());

        pressCloakKey();
        // A second press takes the cloak off entirely: level 0, no full set and all three slots
        // empty.
        assertEquals(0, EntityBijuManager.getCloakLevel(steve));
        assertFalse(ItemBijuCloak.isFullSet(steve));
        assertTrue(steve.m_6844_(EquipmentSlot.HEAD).m_41619_() && steve.m_6844_(EquipmentSlot.CHEST).m_41619_()
                && steve.m_6844_(EquipmentSlot.LEGS).m_41619_());
    }

    @Test
    @SuppressWarnings({ "unchecked", "rawtypes" })
    void finalBondLayerDrawsTheNineTailsBondAsTheKuramaCloak() throws ReflectiveOperationException {
        // The message is sent to this player only; the client tick after it delivers it before
        // rendering.
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> steve),
                new BijuBondVisualSyncMessage(steve.m_19879_(), false, true, 9, "yin", 0L, 1000L));
        ServerLauncher.clientTick();
        // The default player skin renderer serves as the layer's parent, so the layer is built as
        // it would be in the game.
        RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> skin =
                (RenderLayerParent) client.minecraft().m_91290_().getSkinMap().get("default");
        BijuFinalBondLayer<AbstractClientPlayer> layer = new BijuFinalBondLayer<>(skin);
        layer.m_6494_(new PoseStack(), client.minecraft().m_91269_().m_110104_(), 0xF000F0, client.player(),
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        // The private model field is read by reflection, since the shine can only be checked on
        // the model the render call set up.
        Field model = BijuFinalBondLayer.class.getDeclaredField("model");
        model.setAccessible(true);
        // the bond's cloak is level 2 with 4800 xp: the nine tails' shining Kurama cloak
        assertTrue(((ModelBijuCloak<?>) model.get(layer)).isBodyShine());
        // Puts the bond visual back to a plain one, since the client stays shared with the other
        // test.
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> steve),
                new BijuBondVisualSyncMessage(steve.m_19879_(), false, false, 0, "balanced", 0L, 0L));
        ServerLauncher.clientTick();
    }
}
