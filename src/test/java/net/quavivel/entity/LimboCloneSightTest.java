/*
 * Three checks on Limbo clones. In the first, Steve can strike a clone only while he wears a
 * Rinnegan with the dojutsu switched on; the switch-off is sent as a network message, as a client
 * would send it. In the second, a summoner with clones around it must still take damage that has
 * no attacker. In the third, a reloaded clone must not adopt the entity whose runtime id was
 * written into its save. Each finally block removes the spawned entities and undoes any change to
 * Steve's dojutsu state.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.init.ModEntities;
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
        // The clone belongs to the zombie, so Steve is not its summoner.
        EntityLimboClone.EC clone = new EntityLimboClone.EC(summoner);
        ItemStack rinnegan = new ItemStack(ModItems.RINNEGAN_HELMET.get());
        try {
            assertTrue(level.m_7967_(clone));
            // Nothing is in Steve's head slot yet, so his blow must be refused.
            assertFalse(clone.m_6469_(level.m_269111_().m_269075_(steve), 1.0F), "an unseen clone takes no blow");

            // The Rinnegan helmet goes in the head slot, and two ticks run before the next blow.
            steve.m_8061_(EquipmentSlot.HEAD, rinnegan);
            ServerLauncher.tick();
            ServerLauncher.tick();
            assertTrue(clone.m_6469_(level.m_269111_().m_269075_(steve), 1.0F), "the Rinnegan sees the clone");

            // The toggle arrives through the network channel while the Rinnegan is still worn, so
            // only the enabled state changes.
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new DojutsuSlotActionMessage(DojutsuSlotActionMessage.Action.TOGGLE_ENABLED));
            for (int i = 0; i < 20; i++) ServerLauncher.tick(); // past the clone's hurt cool-down
            assertFalse(clone.m_6469_(level.m_269111_().m_269075_(steve), 1.0F), "with the dojutsu off it sees nothing");
        } finally {
            clone.m_146870_();
            summoner.m_146870_();
            // Cleanup re-enables the dojutsu, removes the matching stored Rinnegan, empties the
            // head slot, and ticks once more.
            DojutsuSlotInventory.setEnabled(steve, true);
            DojutsuSlotInventory.removeMatchingStored(steve, rinnegan);
            steve.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
            ServerLauncher.tick();
        }
    }

    @Test
    void summonerStillTakesDamageWithNoAttacker() {
        ServerLevel level = ServerLauncher.start().level();
        Zombie summoner = EntityType.f_20501_.m_20615_(level);
        summoner.m_6034_(7500.0D, 100.0D, 7000.0D);
        summoner.m_20242_(true);
        summoner.m_21557_(true);
        level.m_7967_(summoner);
        try {
            // createJutsu with an empty stack and power 1.0 must succeed, leaving clones beside
            // the zombie.
            assertTrue(new EntityLimboClone.Jutsu().createJutsu(ItemStack.f_41583_, summoner, 1.0F));
            float before = summoner.m_21223_();
            // The source has no attacker, and the 2.0 must still reach the summoner.
            summoner.m_6469_(level.m_269111_().m_268989_(), 2.0F);
            assertTrue(summoner.m_21223_() < before, "a fall still hurts the summoner next to its clones");
        } finally {
            // Every clone the jutsu made is found through getLimboClones and removed.
            EntityLimboClone.getLimboClones(summoner).forEach(Entity::m_146870_);
            summoner.m_146870_();
        }
    }

    @Test
    void reloadedCloneTakesNoOtherEntityForItsSummoner() {
        ServerPlayer steve = ServerLauncher.start().player();
        Cow cow = EntityType.f_20557_.m_20615_(steve.m_9236_());
        EntityLimboClone.EC clone = new EntityLimboClone.EC(steve);
        EntityLimboClone.EC loaded = ModEntities.LIMBO_CLONE.get().m_20615_(steve.m_9236_());
        try {
            steve.m_9236_().m_7967_(cow);
            CompoundTag saved = clone.m_20240_(new CompoundTag());
            saved.m_128405_("summoner", cow.m_19879_()); // after the reload the saved runtime id is the cow's
            loaded.m_20258_(saved);
            // Only the negative is checked here: the loaded clone must not take the cow as its
            // summoner.
            assertNotEquals(cow, loaded.getSummoner());
        } finally {
            clone.m_146870_();
            loaded.m_146870_();
            cow.m_146870_();
        }
    }
}
