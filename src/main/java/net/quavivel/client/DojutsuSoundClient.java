/*
 * Plays a one-shot sound on the client when the local player's active dojutsu switches to one of
 * two tracked items. Each end-of-tick pass compares the code from activeDojutsu with lastEye from
 * the previous tick and calls playOneShot on a change.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.DojutsuSlotInventory;

public final class DojutsuSoundClient {
    private static final float VOLUME = 0.5F;
    /**
     * -1 means no baseline yet; any other value is the code seen on the previous tick.
     */
    private static int lastEye = -1;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            // Resetting here makes the next player that appears get re-seeded without a sound.
            lastEye = -1;
            return;
        }

        int eye = activeDojutsu(player);
        // The first reading only seeds the baseline, so an eye that is already active when the
        // player appears stays silent.
        if (lastEye < 0) {
            lastEye = eye;
            return;
        }

        if (eye != lastEye) {
            // A change to 0 updates lastEye but plays nothing, while a switch straight from 1 to 2
            // plays the second sound.
            if (eye == 1) {
                playOneShot(player, ModSounds.MANGEKYOU_ACTIVATE.get());
            } else if (eye == 2) {
                playOneShot(player, ModSounds.KAMUI_MS_TYPE2.get());
            }
            lastEye = eye;
        }
    }

    // 0 = no tracked dojutsu, 1 = Mangekyo Sharingan, 2 = Obito's Mangekyo Sharingan
    private static int activeDojutsu(LocalPlayer player) {
        ItemStack stack = DojutsuSlotInventory.getActiveDojutsu(player);

        if (stack.m_150930_(ModItems.MANGEKYO_SHARINGAN_HELMET.get())) return 1;
        if (stack.m_150930_(ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get())) return 2;
        return 0;
    }

    private static void playOneShot(LocalPlayer player, SoundEvent sound) {
        player.m_9236_().m_7785_(
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                sound,
                SoundSource.PLAYERS,
                VOLUME,
                1.0F,
                false
        );
    }

    private DojutsuSoundClient() {
    }
}
