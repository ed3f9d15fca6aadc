/*
 * Plays sound effects on the client when a cinematic timeline reaches named markers, by handling
 * the MarkerReached event from the Forge client event bus. The handler picks a branch by cinematic
 * id and then by marker name, and each matching case calls play once or more, passing pitch before
 * volume. Marker names with no case, and cinematics other than the three ids held here, make no
 * sound.
 */
package net.quavivel.client.cinematic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.init.ModSounds;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NydoCinematicSoundClient {
	private static final ResourceLocation SHARINGAN_LEFT =
		new ResourceLocation("quavivel", "genjutsu/sharingan_left");
	private static final ResourceLocation TSUKUYOMI =
		new ResourceLocation("quavivel", "genjutsu/tsukuyomi");
	private static final ResourceLocation SHISUI = new ResourceLocation("quavivel", "genjutsu/shisui");
	/**
	 * Unlike the other two cinematics, the left Sharingan one reacts to just this marker name.
	 */
	private static final String SHARINGAN_ZOOM_MARKER = "sharingan/screen_zoom";

	@SubscribeEvent
	public static void onMarker(NydoCinematicTimelineEvent.MarkerReached event) {
		Minecraft minecraft = Minecraft.m_91087_();

		// Sounds are skipped while either client field checked here is null, such as before a
		// world is loaded.
		if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
			return;
		}

		// The early return stops the left Sharingan cinematic from reaching the checks below.
		if (SHARINGAN_LEFT.equals(event.getCinematic())
			&& SHARINGAN_ZOOM_MARKER.equals(event.getMarker().name())) {
			play(ModSounds.CINEMATIC_SHARINGAN_REVEAL.get(), 1.0F, 1.0F);
			return;
		}

		// Several cases queue two or three sounds at once, layered at different pitches and
		// volumes.
		if (SHISUI.equals(event.getCinematic())) {
			switch (event.getMarker().name()) {
			case "shisui/eye_awaken" -> {
				play(ModSounds.GENJUTSU.get(), 0.82F, 0.72F);
				play(ModSounds.CINEMATIC_SHARINGAN_REVEAL.get(), 0.92F, 0.88F);
			}
			case "shisui/eye_becomes_moon" -> play(ModSounds.HIGHPITCH.get(), 0.58F, 0.42F);
			case "shisui/moon_in_sky" -> play(ModSounds.WINDECHO.get(), 0.46F, 0.34F);
			case "shisui/black_sea" -> play(ModSounds.WATERBLAST.get(), 0.42F, 0.28F);
			case "shisui/moon_reflection" -> play(ModSounds.HEARTBEAT.get(), 0.62F, 0.55F);
			case "shisui/moon_descends" -> {
				play(ModSounds.TENGAISHINSEI.get(), 0.58F, 0.58F);
				play(ModSounds.WIND.get(), 0.48F, 0.34F);
			}
			case "shisui/moon_impact" -> {
				play(ModSounds.EXPLOSION.get(), 0.62F, 1.0F);
				play(ModSounds.WATERBLAST.get(), 0.74F, 0.82F);
				play(ModSounds.KATSU.get(), 0.70F, 0.34F);
			}
			case "shisui/sharingan_surface" -> {
				play(ModSounds.CINEMATIC_SHARINGAN_REVEAL.get(), 0.68F, 0.74F);
				play(ModSounds.WINDECHO.get(), 0.50F, 0.38F);
			}
			case "shisui/caster_return" -> play(ModSounds.GENJUTSU.get(), 0.66F, 0.54F);
			case "shisui/reality_return" -> play(ModSounds.HIGHPITCH.get(), 0.82F, 0.62F);
			default -> {
			}
			}
			// Returning here keeps Shisui markers out of the Tsukuyomi switch below.
			return;
		}

		if (!TSUKUYOMI.equals(event.getCinematic())) {
			return;
		}

		switch (event.getMarker().name()) {
		case "tsukuyomi/world_replace" -> {
			play(ModSounds.GENJUTSU.get(), 0.62F, 0.92F);
			play(ModSounds.WIND.get(), 0.52F, 0.28F);
		}
		case "tsukuyomi/cross_reveal" -> play(ModSounds.CHAINS.get(), 0.72F, 0.78F);
		case "tsukuyomi/clones_manifest" -> play(ModSounds.WINDECHO.get(), 0.58F, 0.58F);
		case "tsukuyomi/torture_cycle", "tsukuyomi/torture_impact" -> {
			// Pitch steps by marker tick so repeated hits vary: tick 7 gives floorMod 2, so 0.82 +
			// 0.07 = 0.89. The result stays within 0.82 to 0.96, and floorMod keeps negative ticks
			// in range (-1 maps to 4).
			float pitch = 0.82F + (Math.floorMod(event.getMarker().tick(), 5) * 0.035F);
			play(ModSounds.SENBON_IMPACT.get(), pitch, 0.72F);
		}
		case "tsukuyomi/mental_collapse" -> play(ModSounds.HEARTBEAT.get(), 0.64F, 0.90F);
		case "tsukuyomi/reality_return" -> play(ModSounds.HIGHPITCH.get(), 0.78F, 0.68F);
		default -> {
		}
		}
	}

	/**
	 * Builds a SimpleSoundInstance from the sound, pitch and volume and hands it to the client's
	 * sound manager; note the argument order is pitch, then volume.
	 */
	private static void play(SoundEvent sound, float pitch, float volume) {
		Minecraft.m_91087_().m_91106_()
			.m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
	}

	private NydoCinematicSoundClient() {
	}
}
