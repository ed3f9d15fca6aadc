/*
 * Two checks on the shadow clone jutsu. The first builds a ninjutsu stack with KAGEBUNSHIN enabled
 * and selected, and gives Steve enough chakra. It then holds the stack for the whole hand-sign
 * sequence, releases it, and expects exactly one live clone whose summoner is Steve. The second
 * saves a half-hurt clone, points the saved summoner id at a cow, loads it into a new clone, and
 * expects the same health and Steve as summoner. Each finally block returns Steve's hand, chakra
 * and stored clone ids to how they were.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.system.KageBunshinModeManager;

import org.junit.jupiter.api.Test;

/** The shadow clone jutsu: a clone cast from the ninjutsu item joins its caster's clones. */
class KageBunshinCloneTest {
    @Test
    void castCloneIsListedAsTheCastersClone() {
        ServerPlayer steve = ServerLauncher.start().player();
        // The starting chakra is kept so the finally block can put it back.
        double chakraBefore = Chakra.pathway(steve).getAmount();
        // the registered ninjutsu item is the behaviourless compat item, so the jutsu item is made here
        ItemStack stack = new ItemStack(new ItemNinjutsu.RangedItem());
        ItemJutsu.Base item = (ItemJutsu.Base) stack.m_41720_();
        // KAGEBUNSHIN is both enabled and made current on this stack before it is used.
        item.enableJutsu(stack, ItemNinjutsu.KAGEBUNSHIN, true);
        item.setCurrentJutsu(stack, ItemNinjutsu.KAGEBUNSHIN);
        steve.m_21008_(InteractionHand.MAIN_HAND, stack);
        // At least 200 chakra is ensured, so the cast does not depend on Steve's starting amount.
        Chakra.ensureMinimumStoredAmount(steve, 200.0D);
        // The list starts empty so the finally block can iterate it even if the cast throws before
        // any clones are listed.
        List<EntityKageBunshin.EC> clones = List.of();
        try {
            // held through the hand signs, then released: one clone at the base power
            steve.m_6672_(InteractionHand.MAIN_HAND);
            // The ticks run for exactly the hand-sign sequence length of this stack and player.
            for (int i = 0; i < ItemJutsu.getHandSignPlan(stack, steve).getSequenceTicks(); i++) ServerLauncher.tick();
            item.m_5551_(stack, steve.m_9236_(), steve, steve.m_21212_());
            clones = EntityKageBunshin.getLiveClones(steve);
            assertEquals(1, clones.size());
            assertTrue(KageBunshinModeManager.hasLiveClones(steve));
            assertEquals(steve, clones.get(0).getSummoner());
        } finally {
            steve.m_5810_();
            clones.forEach(EntityKageBunshin.EC::m_146870_);
            steve.getPersistentData().m_128473_(EntityKageBunshin.CLONE_IDS_KEY);
            steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            // Clearing and then ensuring the old minimum returns the pathway to chakraBefore.
            Chakra.pathway(steve).clear();
            Chakra.ensureMinimumStoredAmount(steve, chakraBefore);
        }
    }

    @Test
    void reloadedCloneKeepsItsHealthAndSummoner() {
        ServerPlayer steve = ServerLauncher.start().player();
        Cow cow = EntityType.f_20557_.m_20615_(steve.m_9236_());
        EntityKageBunshin.EC clone = new EntityKageBunshin.EC(steve);
        EntityKageBunshin.EC loaded = (EntityKageBunshin.EC) ((EntityType<?>) ModEntities.KAGE_BUNSHIN.get()).m_20615_(steve.m_9236_());
        try {
            steve.m_9236_().m_7967_(cow);
            // Half health, so an equal value after the reload shows the health was saved and not
            // reset.
            clone.m_21153_(clone.m_21233_() * 0.5F);
            CompoundTag saved = clone.m_20240_(new CompoundTag());
            saved.m_128405_("summoner", cow.m_19879_()); // after the reload the saved runtime id is the cow's
            loaded.m_20258_(saved);
            assertEquals(clone.m_21223_(), loaded.m_21223_());
            // Steve comes back even though the saved id points at the cow, so the summoner is not
            // taken from that runtime id.
            assertEquals(steve, loaded.getSummoner());
        } finally {
            clone.m_146870_();
            loaded.m_146870_();
            cow.m_146870_();
        }
    }
}
