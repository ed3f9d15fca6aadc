/*
 * Plays cloak sounds for the local player based on the cloak level read from the chest slot each
 * client tick. lastLevel remembers the previous level so that only changes trigger one-shot
 * sounds. activeLoop holds the single looping CloakLoopSound, started for levels 1 and 2 and
 * stopped otherwise. The loop also checks the player and level on its own ticks and ends itself,
 * so the tick handler restarts it when it is found finished while the level is still 1 or 2.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemBijuCloak;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "voidscythe")
public final class BijuCloakSoundClient {

    private BijuCloakSoundClient() {}

    /**
     * -1 marks the uninitialized state, and it is set again whenever there is no player.
     */
    private static int lastLevel = -1;
    private static CloakLoopSound activeLoop = null;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the logic runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Losing the player resets lastLevel, so the next player starts from initialization and
        // gets no one-shot for the level it already has.
        if (player == null) {
            lastLevel = -1;
            stopLoop();
            return;
        }

        int level = currentCloakLevel(player);

        // Init
        if (lastLevel < 0) {
            // The first observed level only sets up the loop; no activation sound plays for it.
            lastLevel = level;
            updateLoop(player, level);
            return;
        }

        // Detect transitions
        if (level != lastLevel) {
            // Only 0 to 1 plays BIJU_FIRST_MODE, and any rise to 2 from 0 or 1 plays KCM_ACTIVATE.
            // Drops such as 2 to 1 play nothing but still update the loop.
            if (level == 1 && lastLevel == 0) {
                playOneShot(player, ModSounds.BIJU_FIRST_MODE.get());
            } else if (level == 2 && lastLevel < 2) {
                playOneShot(player, ModSounds.KCM_ACTIVATE.get());
            }
            updateLoop(player, level);
            lastLevel = level;
        } else if (level == 1 || level == 2) {
            // Restart the loop if it stopped while the cloak is still active
            if (activeLoop == null || activeLoop.m_7801_()) {
                startLoop(player);
            }
        }
    }

    /**
     * No cloak in the chest slot counts as level 0. Levels outside 1 and 2 are treated like 0 by
     * the loop logic.
     */
    private static int currentCloakLevel(LocalPlayer player) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (chest.m_41720_() instanceof ItemBijuCloak) {
            return ItemBijuCloak.getCloakLevel(chest);
        }
        return 0;
    }

    /**
     * Keeps one loop at a time: a new one starts only when activeLoop is null or m_7801_() is
     * true.
     */
    private static void updateLoop(LocalPlayer player, int level) {
        if (level == 1 || level == 2) {
            if (activeLoop == null || activeLoop.m_7801_()) {
                startLoop(player);
            }
        } else {
            stopLoop();
        }
    }

    private static void startLoop(LocalPlayer player) {
        activeLoop = new CloakLoopSound(player);
        Minecraft.m_91087_().m_91106_().m_120367_(activeLoop);
    }

    /**
     * requestStop lets the sound end itself on its next tick. Dropping the reference lets the next
     * start create a fresh instance.
     */
    private static void stopLoop() {
        if (activeLoop != null) {
            activeLoop.requestStop();
            activeLoop = null;
        }
    }

    /**
     * The sound is placed at the player's coordinates at this moment and uses SoundSource.PLAYERS.
     */
    private static void playOneShot(LocalPlayer player, SoundEvent sound) {
        player.m_9236_().m_7785_(
            player.m_20185_(), player.m_20186_(), player.m_20189_(),
            sound,
            SoundSource.PLAYERS,
            0.80F,
            1.0F,
            false
        );
    }

    @OnlyIn(Dist.CLIENT)
    private static final class CloakLoopSound extends AbstractTickableSoundInstance {

        private final LocalPlayer player;
        private boolean stopRequested;

        private CloakLoopSound(LocalPlayer player) {
            super(ModSounds.LOOP_KCM_CLOAK.get(), SoundSource.PLAYERS, RandomSource.m_216327_());

            this.player = player;
            this.f_119573_ = 0.80F;
            this.f_119574_ = 1.0F;
            this.f_119578_ = true;
            this.f_119579_ = 0;

            this.f_119575_ = player.m_20185_();
            this.f_119576_ = player.m_20186_();
            this.f_119577_ = player.m_20189_();
        }

        void requestStop() {
            this.stopRequested = true;
        }

        @Override
        public void m_7788_() {
            // Ends on a requested stop, when the player's m_213877_() is true or m_6084_() is
            // false, or when the chest cloak level is no longer 1 or 2. This lets it stop even if
            // the tick handler never called stopLoop.
            if (stopRequested || player.m_213877_() || !player.m_6084_()) {
                this.m_119609_();
                return;
            }

            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
            int level = (chest.m_41720_() instanceof ItemBijuCloak)
                ? ItemBijuCloak.getCloakLevel(chest)
                : 0;

            if (level != 1 && level != 2) {
                this.m_119609_();
                return;
            }

            this.f_119575_ = player.m_20185_();
            this.f_119576_ = player.m_20186_();
            this.f_119577_ = player.m_20189_();
        }
    }
}
