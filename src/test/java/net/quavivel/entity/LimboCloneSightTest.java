package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.network.DojutsuSlotActionMessage;
import net.quavivel.network.QuavivelNetwork;

import org.junit.jupiter.api.Test;

/** A Limbo clone can be struck only by a player who sees it: one whose eye in use is a Rinnegan. */
class LimboCloneSightTest {
    @Test
    void onlyTheRinneganInUseLetsThePlayerStrikeTheClone() {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerLevel level = h.level();
        ServerPlayer steve = h.player();
        // the clone's summoner: a zombie standing still next to Steve
        Zombie summoner = EntityType.f_20501_.m_20615_(level);
        summoner.m_6034_(steve.m_20185_() + 2.0D, steve.m_20186_(), steve.m_20189_());
        summoner.m_20242_(true);
        summoner.m_21557_(true);
        assertTrue(level.m_7967_(summoner));
        EntityLimboClone.EC clone = new EntityLimboClone.EC(summoner);
        ItemStack rinnegan = new ItemStack(ModItems.RINNEGAN_HELMET.get());
        try {
            assertTrue(level.m_7967_(clone));
            assertFalse(clone.m_6469_(level.m_269111_().m_269075_(steve), 1.0F), "an unseen clone takes no blow");

            steve.m_8061_(EquipmentSlot.HEAD, rinnegan);
            ServerLauncher.tick();
            ServerLauncher.tick();
            assertTrue(clone.m_6469_(level.m_269111_().m_269075_(steve), 1.0F), "the Rinnegan sees the clone");

            QuavivelNetwork.PACKET_HANDLER.sendToServer(new DojutsuSlotActionMessage(DojutsuSlotActionMessage.Action.TOGGLE_ENABLED));
            for (int i = 0; i < 20; i++) ServerLauncher.tick(); // past the clone's hurt cool-down
            assertFalse(clone.m_6469_(level.m_269111_().m_269075_(steve), 1.0F), "with the dojutsu off it sees nothing");
        } finally {
            clone.m_146870_();
            summoner.m_146870_();
            DojutsuSlotInventory.setEnabled(steve, true);
            DojutsuSlotInventory.removeMatchingStored(steve, rinnegan);
            steve.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
            ServerLauncher.tick();
        }
    }
}
