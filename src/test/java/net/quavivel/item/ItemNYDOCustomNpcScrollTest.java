/*
 * Uses the custom NPC scroll item on the block at `below` and expects three things: CONSUME as the
 * result, no output from either side, and NYDOCustomNpcEditorScreen as the client's current screen
 * after one client tick. A server player and a client are started first. The use call and the
 * client tick both run inside one output capture, so a message printed by the server or by the
 * client handler fails the test. The finally block clears the main hand and stops the client, even
 * when an assertion fails.
 */
package net.quavivel.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.client.gui.NYDOCustomNpcEditorScreen;
import net.quavivel.init.ModItems;

import org.junit.jupiter.api.Test;

/** The operator Steve uses the custom NPC scroll on a block: the create editor opens on his client. */
class ItemNYDOCustomNpcScrollTest {
    @Test
    void scrollOnABlockOpensTheCreateEditorForAnOperator() {
        ServerPlayer steve = ServerLauncher.start().player();
        ServerLauncher.ClientHandle client = ServerLauncher.startClient();
        try {
            BlockPos below = steve.m_20183_().m_7495_();
            ItemStack scroll = new ItemStack(ModItems.NYDO_CUSTOM_NPC_SCROLL.get());
            steve.m_21008_(InteractionHand.MAIN_HAND, scroll);
            // A one-slot array holds the result because the capture lambda can only write into an
            // effectively final local.
            InteractionResult[] result = new InteractionResult[1];
            // a failing client-side handler is reported on the error stream, so it is captured too
            List<String> out = ServerLauncher.captureOutput(() -> {
                // Standard error is pointed at standard out for the length of the lambda, so the
                // capture also sees error output. The finally block puts the old stream back even
                // if the use call throws.
                PrintStream err = System.err;
                System.setErr(System.out);
                try {
                    // The hit result aims at the up face of `below`, with the vector built from
                    // that same position, so the item's use handler receives a context on that
                    // block in the main hand.
                    result[0] = scroll.m_41720_().m_6225_(new UseOnContext(steve, InteractionHand.MAIN_HAND,
                            new BlockHitResult(Vec3.m_82512_(below), Direction.UP, below, false)));
                    ServerLauncher.clientTick();
                } finally {
                    System.setErr(err);
                }
            });

            assertEquals(InteractionResult.CONSUME, result[0]);
            // The captured lines are the failure message, so any unexpected output is shown in the
            // report.
            assertTrue(out.isEmpty(), out.toString());
            assertInstanceOf(NYDOCustomNpcEditorScreen.class, client.minecraft().f_91080_);
        } finally {
            // Runs whether or not the assertions pass: the main hand is set back to
            // ItemStack.f_41583_ and the client is shut down.
            steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            ServerLauncher.stopClient();
        }
    }
}
