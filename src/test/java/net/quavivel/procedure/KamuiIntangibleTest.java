/*
 * Checks the Kamui intangibility path from key press to client movement. The test inserts the
 * helmet through DojutsuSlotInventory, makes sure at least 100 chakra is stored and sends a
 * pressed SpecialJutsu1KeyMessage. After one client tick the client player's persistent data must
 * hold kamui_intangible. A movement-input event with the f_108573_ flag set must then give a
 * vertical velocity of exactly −0.12. Releasing the key and ticking again must clear the flag. The
 * finally block stops the client, restores persistent data, resets three flags on the server
 * player and rebuilds chakra to its starting amount.
 */
package net.quavivel.procedure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.Chakra;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.SpecialJutsu1KeyMessage;

import org.junit.jupiter.api.Test;

/** Obito's Kamui: holding the first jutsu key makes the user intangible, on the server and on its client. */
class KamuiIntangibleTest {
    @Test
    void heldKamuiKeyLetsTheClientSinkThroughTheGroundUntilReleased() {
        ServerPlayer steve = ServerLauncher.start().player();
        CompoundTag saved = steve.getPersistentData().m_6426_();
        // The chakra amount is recorded before the helmet and the minimum of 100 are applied, so
        // the cleanup can restore it.
        double chakraBefore = Chakra.pathway(steve).getAmount();
        LocalPlayer client = ServerLauncher.startClient().player();
        try {
            DojutsuSlotInventory.insert(steve, new ItemStack(ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get()), true);
            Chakra.ensureMinimumStoredAmount(steve, 100.0D);
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu1KeyMessage(true));
            // The flag is read on the client player, so a client tick is needed for the server's
            // change to arrive.
            ServerLauncher.clientTick();
            assertTrue(client.getPersistentData().m_128471_("kamui_intangible"));

            // crouching while intangible sinks the client player
            Input input = new Input();
            input.f_108573_ = true;
            client.m_20256_(Vec3.f_82478_);
            // The event is posted straight on the Forge bus, so the result depends only on
            // handlers subscribed to MovementInputUpdateEvent.
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(client, input));
            // The expected value −0.12 is compared with a tolerance of 1e-9, so in practice the
            // handler must set exactly this figure.
            assertEquals(-0.12D, client.m_20184_().f_82480_, 1e-9);

            QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu1KeyMessage(false));
            ServerLauncher.clientTick();
            // Releasing the key must clear the same persistent flag on the client after one more
            // tick.
            assertFalse(client.getPersistentData().m_128471_("kamui_intangible"));
        } finally {
            ServerLauncher.stopClient();
            CompoundTag data = steve.getPersistentData();
            new ArrayList<>(data.m_128431_()).forEach(data::m_128473_);
            data.m_128391_(saved);
            steve.f_19794_ = false;
            steve.m_20242_(false);
            steve.m_20331_(false);
            // The pathway is cleared first and then raised back to chakraBefore, because
            // ensureMinimumStoredAmount can only lift the amount. Without the clear, the extra
            // chakra from the test would remain.
            Chakra.pathway(steve).clear();
            Chakra.ensureMinimumStoredAmount(steve, chakraBefore);
        }
    }
}
