/*
 * Plays looping music while the client player is in the dimension with id
 * quavivel:bijuu_mindscape. At each client tick end, onClientTick compares the player's dimension
 * id with that id and stops the music when it differs or no player exists. Otherwise it starts a
 * new MindscapeMusicSound on entry, or when the tracked sound reports m_7801_. At most one sound
 * is held in activeMusic, and each sound also checks the player on its own tick and ends itself
 * when the player leaves.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.init.ModSounds;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "voidscythe")
public final class BijuuMindscapeMusicClient {
	private static final ResourceLocation BIJUU_MINDSCAPE = new ResourceLocation("quavivel", "bijuu_mindscape");
	private static MindscapeMusicSound activeMusic;
	/**
	 * Lets a fresh entry restart the music even if a sound is still tracked; it is reset on every
	 * tick outside the mindscape.
	 */
	private static boolean wasInMindscape;

	private BijuuMindscapeMusicClient() {
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}

		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		if (player == null || player.m_9236_() == null) {
			wasInMindscape = false;
			stopMusic();
			return;
		}

		boolean inMindscape = BIJUU_MINDSCAPE.equals(player.m_9236_().m_46472_().m_135782_());
		if (!inMindscape) {
			wasInMindscape = false;
			stopMusic();
			return;
		}

		// Restart on entering the mindscape or when the previous track has ended
		if (!wasInMindscape || activeMusic == null || activeMusic.m_7801_()) {
			startMusic(player);
		}
		wasInMindscape = true;
	}

	private static void startMusic(LocalPlayer player) {
		// Stopping first keeps at most one tracked sound, and the old one is flagged so its own
		// tick also ends it.
		stopMusic();
		activeMusic = new MindscapeMusicSound(player);
		Minecraft.m_91087_().m_91106_().m_120367_(activeMusic);
	}

	private static void stopMusic() {
		if (activeMusic != null) {
			activeMusic.requestStop();
			activeMusic = null;
		}
	}

	@OnlyIn(Dist.CLIENT)
	private static final class MindscapeMusicSound extends AbstractTickableSoundInstance {
		private final LocalPlayer player;
		/**
		 * Once set, every later tick of this sound calls m_119609_ again, whatever the player is
		 * doing.
		 */
		private boolean stopRequested;

		private MindscapeMusicSound(LocalPlayer player) {
			super(ModSounds.BIJUU_MINDSCAPE_MUSIC.get(), SoundSource.MUSIC, RandomSource.m_216327_());
			this.player = player;
			this.f_119573_ = 0.32F;
			this.f_119574_ = 1.0F;
			this.f_119578_ = true;
			this.f_119579_ = 0;
			this.f_119575_ = 0.0D;
			this.f_119576_ = 0.0D;
			this.f_119577_ = 0.0D;
			this.f_119582_ = true;
		}

		private void requestStop() {
			this.stopRequested = true;
			this.m_119609_();
		}

		@Override
		public void m_7788_() {
			// The sound ends itself when a stop was requested, when the player fails the m_213877_
			// or m_6084_ check, or when its level is missing or is not the mindscape. It therefore
			// does not rely on onClientTick alone to stop.
			if (this.stopRequested || this.player.m_213877_() || !this.player.m_6084_() || this.player.m_9236_() == null || !BIJUU_MINDSCAPE.equals(this.player.m_9236_().m_46472_().m_135782_())) {
				this.m_119609_();
				return;
			}
			// Keep the music centred on the listener
			this.f_119575_ = 0.0D;
			this.f_119576_ = 0.0D;
			this.f_119577_ = 0.0D;
		}
	}
}
