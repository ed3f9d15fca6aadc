/*
 * Drives the medical-supplies mission only through NinjaMissionActionMessage packets: one accept,
 * one claim that must be refused, and one claim that must succeed. The test first accepts the
 * mission and reads its view, whose required count and XP reward set the expectations. A claim
 * made with nothing carried leaves the mission uncompleted. After exactly the required count of
 * the item is added, a second claim completes the mission, removes it from the active set, takes
 * every one of those items and adds the reward to the battle XP. Persistent data and the inventory
 * are put back in the finally block.
 */
package net.quavivel.mission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.network.V6Network;

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.PlayerTracker;
import net.quavivel.network.NinjaMissionActionMessage;
import net.quavivel.network.NinjaMissionActionMessage.Action;

import org.junit.jupiter.api.Test;

/** A mission accepted from the ninja card's message, completed with what it asks for and claimed for its reward. */
class NinjaMissionActionTest {
    private static final String MEDICAL_SUPPLIES = "quavivel:medical_supplies";

    @Test
    void missionAcceptedByMessageIsClaimedOnceItsBreadIsCarried() {
        ServerPlayer steve = ServerLauncher.start().player();
        // A copy of the persistent data is taken before anything changes, so the finally block can
        // rebuild the exact starting state.
        CompoundTag saved = steve.getPersistentData().m_6426_();
        try {
            V6Network.CHANNEL.sendToServer(new NinjaMissionActionMessage(Action.ACCEPT, MEDICAL_SUPPLIES));
            // The view is read straight after sending, so the test relies on the message having
            // been handled by the time sendToServer returns.
            NinjaMissionView view = NYDOMissionsService.views(steve).stream()
                    .filter(v -> v.id().equals(MEDICAL_SUPPLIES)).findFirst().orElseThrow();
            assertTrue(view.accepted());

            // claimed before the bread is carried: refused
            V6Network.CHANNEL.sendToServer(new NinjaMissionActionMessage(Action.CLAIM, MEDICAL_SUPPLIES));
            assertFalse(NYDOMissionsService.hasCompleted(steve, new ResourceLocation(MEDICAL_SUPPLIES)));

            // Exactly view.required() of the item is added, so a successful claim is expected to
            // leave a count of 0, as checked below.
            steve.m_150109_().m_36054_(new ItemStack(Items.f_42406_, view.required()));
            // Battle XP is read just before the claim, so the check afterwards isolates the reward
            // from any earlier XP.
            double xp = PlayerTracker.getBattleXp(steve);
            V6Network.CHANNEL.sendToServer(new NinjaMissionActionMessage(Action.CLAIM, MEDICAL_SUPPLIES));
            assertTrue(NYDOMissionsService.hasCompleted(steve, new ResourceLocation(MEDICAL_SUPPLIES)));
            assertFalse(NYDOMissionsService.hasActive(steve, new ResourceLocation(MEDICAL_SUPPLIES)));
            assertEquals(0, steve.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == Items.f_42406_).count());
            // Battle XP is a double, so the comparison allows a 1e-6 difference.
            assertEquals(xp + view.ninjaXpReward(), PlayerTracker.getBattleXp(steve), 1e-6);
        } finally {
            CompoundTag data = steve.getPersistentData();
            // The keys are copied into a list first, so removing entries does not run over the
            // collection being iterated. Every key is then removed before the saved copy is merged
            // back in.
            new ArrayList<>(data.m_128431_()).forEach(data::m_128473_);
            data.m_128391_(saved);
            steve.m_150109_().f_35974_.clear();
        }
    }
}
