/*
 * Spawns a custom NPC next to Steve and stores two dialogues in the world data: GREETING, whose
 * option opens FAREWELL, and FAREWELL, whose option closes it. A binding ties the NPC to GREETING.
 * A click then opens GREETING, and choices sent over V6Network drive the session. What Steve has
 * read, as NYDODialoguesService reports it, shows which dialogue each step reached. The world data
 * outlives the test, so the finally block removes everything the test added.
 */
package net.quavivel.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.network.V6Network;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.customnpc.NYDOCustomNpcWorldData;
import net.quavivel.entity.EntityNYDOCustomNpc;
import net.quavivel.init.ModEntities;
import net.quavivel.mission.NYDOMissionNpcTargets;

import org.junit.jupiter.api.Test;

/** A custom NPC's dialogue: a click opens the bound start dialogue, the chosen option opens the next one. */
class NYDODialogueTest {
    /**
     * Both ids are written into the world data by this test and removed again in its finally
     * block.
     */
    private static final ResourceLocation GREETING = new ResourceLocation("quavivel", "test_greeting");
    private static final ResourceLocation FAREWELL = new ResourceLocation("quavivel", "test_farewell");

    @Test
    void clickOpensTheBoundDialogueAndAChoiceFollowsItsOption() {
        ServerPlayer steve = ServerLauncher.start().player();
        EntityNYDOCustomNpc npc = ModEntities.NYDO_CUSTOM_NPC.get().m_20615_(steve.m_9236_());
        // The NPC stands two blocks along x from Steve.
        npc.m_6034_(steve.m_20185_() + 2.0D, steve.m_20186_(), steve.m_20189_());
        npc.m_21557_(true);
        steve.m_9236_().m_7967_(npc);
        NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(steve.f_8924_);
        // FAREWELL is stored first, and its single option closes the dialogue.
        data.putDialogue(dialogue(FAREWELL, List.of(new NYDODialogueOption("bye", "Bye", NYDODialogueAction.CLOSE, null, 0))));
        data.putDialogue(dialogue(GREETING, List.of(
                new NYDODialogueOption("more", "Tell me more", NYDODialogueAction.OPEN_DIALOGUE, FAREWELL, 0))));
        // The binding ties this NPC's identity to GREETING, which the click looks up.
        data.putInteractionBinding(new NYDONpcInteractionBinding(NYDOMissionNpcTargets.identity(npc), GREETING));
        try {
            // The click is consumed and leaves GREETING as the only dialogue Steve has read.
            assertEquals(InteractionResult.CONSUME, npc.m_6096_(steve, InteractionHand.MAIN_HAND));
            assertEquals(Set.of(GREETING), NYDODialoguesService.readDialogues(steve));

            // a choice the dialogue does not show ends the session, so a later choice does nothing until the next click
            V6Network.CHANNEL.sendToServer(new NYDODialogueNetwork.ChoiceMessage(5));
            V6Network.CHANNEL.sendToServer(new NYDODialogueNetwork.ChoiceMessage(0));
            assertFalse(NYDODialoguesService.readDialogues(steve).contains(FAREWELL));
            // A new click starts a session on GREETING again. Choice 0 now follows its
            // OPEN_DIALOGUE option, which targets FAREWELL.
            npc.m_6096_(steve, InteractionHand.MAIN_HAND);
            V6Network.CHANNEL.sendToServer(new NYDODialogueNetwork.ChoiceMessage(0));
            assertTrue(NYDODialoguesService.readDialogues(steve).contains(FAREWELL));
        } finally {
            // The NPC's binding and both dialogues are removed, the NPC itself goes too, and
            // Steve's PLAYER_ROOT entry is dropped so his read set does not carry into other
            // tests.
            data.removeInteractionBinding(NYDOMissionNpcTargets.identity(npc));
            data.removeDialogue(GREETING);
            data.removeDialogue(FAREWELL);
            npc.m_146870_();
            steve.getPersistentData().m_128473_(NYDODialoguesService.PLAYER_ROOT);
        }
    }

    /**
     * Builds a definition with fixed text, an empty second list and ALWAYS availability, so the
     * two dialogues differ only in id and options.
     */
    private static NYDODialogueDefinition dialogue(ResourceLocation id, List<NYDODialogueOption> options) {
        return new NYDODialogueDefinition(id, id.m_135815_(), "...", options, List.of(), NYDODialogueAvailability.ALWAYS, false, true);
    }
}
