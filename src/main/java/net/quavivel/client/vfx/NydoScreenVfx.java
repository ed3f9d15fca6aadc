/*
 * Plays a fixed set of timed full-screen effects keyed by profile id. play tries to install the
 * profile's post shader in the game renderer; if a shaderpack or foreign chain is present, or
 * loading fails, it sets compositorFallback so the GUI handler draws an approximation over the HUD
 * instead. The client tick ends the effect at a game-time deadline. Clearing removes the chain
 * only if the renderer still holds the instance this class installed. Charge profiles also draw a
 * gauge panel and narrow the field of view. When a charge is stopped, its release moment and
 * charged seconds are kept so the FOV can ease back over 0.25 seconds.
 */
package net.quavivel.client.vfx;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Quavivel;
import net.quavivel.client.gui.NydoHudBatch;
import net.quavivel.network.NydoScreenVfxMessage;
import net.quavivel.vfx.cameracolor.CameraColorProfile;
import net.quavivel.vfx.cameracolor.CameraColorVfx;
import net.quavivel.vfx.cameralens.CameraLensVfx;

/**
 * Plays allowlisted screen effects, either through a vanilla post chain or, when that cannot be used,
 * through a compositor drawn over the HUD.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NydoScreenVfx {
   /**
    * stageSeconds shifts the start of the 3.2-second charge clock, so a hazard charge begins one
    * second along the gauge and an annihilation charge two seconds along.
    */
   private static final Map<ResourceLocation, Profile> PROFILES = Map.of(
         NydoScreenVfxMessage.SHINRA_CHARGE_SAFE, profile("shinra_charge_safe", 0.0F),
         NydoScreenVfxMessage.SHINRA_CHARGE_HAZARD, profile("shinra_charge_hazard", 1.0F),
         NydoScreenVfxMessage.SHINRA_CHARGE_ANNIHILATION, profile("shinra_charge_annihilation", 2.0F),
         // The impact has no gameplay pressure value; its stage is driven by elapsed time alone.
         NydoScreenVfxMessage.SHINRA_IMPACT, profile("shinra_impact", 0.0F));
   /**
    * Compared by identity with the renderer's current chain to tell this class's chain from one
    * installed by other code.
    */
   private static PostChain ownedChain;
   private static ResourceLocation activeProfile;
   /**
    * Tick count at or after which the client tick handler clears the effect.
    */
   private static long stopAtGameTime;
   /**
    * nanoTime stamps where 0 means unset; the elapsed helpers treat 0 specially instead of
    * measuring from it.
    */
   private static long profileStartNanos;
   private static long releaseStartNanos;
   /**
    * Charged seconds captured at release, the starting point for the FOV ease-back.
    */
   private static float releasedChargeSeconds;
   private static boolean compositorFallback;

   private NydoScreenVfx() {}

   public static void play(ResourceLocation profile, int durationTicks) {
      Minecraft client = Minecraft.m_91087_();
      if (durationTicks <= 0) {
         // A non-positive duration is a stop request.
         if (NydoScreenVfxMessage.SHINRA_CLEAR.equals(profile) && isShinra(activeProfile)) {
            // Stopping a charge keeps its release state so the lens can ease back.
            boolean releasingCharge = isCharge(activeProfile);
            // The release must be captured before clear, because it reads activeProfile and
            // profileStartNanos, which clear resets.
            if (releasingCharge) {
               captureChargeRelease();
            }
            // Release state survives only when a charge was stopped; stopping the impact wipes it
            // as well.
            clear(client, !releasingCharge);
         }
         return;
      }
      Profile definition = PROFILES.get(profile);
      // Unknown profile ids are dropped, as are requests while either of the two client fields
      // checked here is null.
      if (definition == null || client.f_91073_ == null || client.f_91074_ == null) {
         return;
      }

      // A new charge discards any pending release easing, so the lens follows the new charge
      // instead of finishing the old release.
      if (isCharge(profile)) {
         releaseStartNanos = 0;
         releasedChargeSeconds = 0;
      }
      activeProfile = profile;
      profileStartNanos = System.nanoTime();
      stopAtGameTime = client.f_91073_.m_46467_() + Math.max(1, durationTicks);
      PostChain current = client.f_91063_.m_109149_();
      boolean shaderPack = NydoVfxShaderCompatibility.shaderPackActive();
      // Never replace a foreign post chain or run alongside a shaderpack.
      compositorFallback = shaderPack || current != null && current != ownedChain;
      // This class's own chain from an earlier effect does not count as foreign above. Here it is
      // shut down so the new profile loads fresh, and current is nulled so the log reports no
      // foreign chain.
      if (current == ownedChain && ownedChain != null) {
         client.f_91063_.m_109086_();
         ownedChain = null;
         current = null;
      }
      if (compositorFallback) {
         Quavivel.LOGGER.debug("Screen VFX {} using final-frame compositor (shaderpack={}, foreignPost={})",
               profile, shaderPack, current != null);
         return;
      }
      // After the load request the renderer's current chain is read back; null means the shader
      // did not load, and the effect still plays through the compositor.
      client.f_91063_.m_109128_(definition.vanilla);
      PostChain loaded = client.f_91063_.m_109149_();
      if (loaded == null) {
         Quavivel.LOGGER.warn("Unable to load screen VFX {} from {}; using compositor fallback", profile, definition.vanilla);
         compositorFallback = true;
         return;
      }
      ownedChain = loaded;
   }

   @SubscribeEvent
   public static void onClientTick(TickEvent.ClientTickEvent event) {
      // Handles each client tick once, in the END phase.
      if (event.phase != TickEvent.Phase.END) {
         return;
      }
      Minecraft client = Minecraft.m_91087_();
      if (client.f_91073_ == null || client.f_91074_ == null) {
         // Without the checked client fields nothing can render, so everything is reset, including
         // release easing.
         clear(client, true);
      } else if (ownedChain != null && client.f_91063_.m_109149_() != ownedChain) {
         // Another renderer replaced the chain after attachment. Keep the effect running, but leave
         // that post chain alone and degrade to the HUD compositor.
         ownedChain = null;
         compositorFallback = true;
      } else if (activeProfile != null && client.f_91073_.m_46467_() >= stopAtGameTime) {
         clear(client, true);
      } else if (activeProfile == null && releaseStartNanos != 0 && elapsedReleaseSeconds() >= 0.25F) {
         // Expire the release easing once no effect is active any more.
         releaseStartNanos = 0;
         releasedChargeSeconds = 0;
      }
   }

   /**
    * Draws the effect over the HUD when the world post chain is not used.
    */
   @SubscribeEvent
   public static void onRenderGui(RenderGuiEvent.Pre event) {
      // With an installed chain the shader already draws the effect, so the HUD approximation runs
      // only in fallback mode.
      if (activeProfile == null || !compositorFallback) {
         return;
      }
      Minecraft client = Minecraft.m_91087_();
      if (client.f_91073_ == null || client.f_91074_ == null) {
         return;
      }
      NydoHudBatch.draw(event.getGuiGraphics(), () -> renderCompositorFallback(event, client));
   }

   private static void renderCompositorFallback(RenderGuiEvent.Pre event, Minecraft client) {
      GuiGraphics graphics = event.getGuiGraphics();
      int width = graphics.m_280182_();
      int height = graphics.m_280206_();
      float elapsed = elapsedSeconds();
      if (isCharge(activeProfile)) {
         Profile profile = PROFILES.get(activeProfile);
         // A hazard charge 0.6 seconds in gives seconds 1.6, normalized 0.5 and full appear. A
         // safe charge 0.05 seconds in gets appear 0.5 from the smoothstep over the first 0.1
         // seconds.
         float seconds = Mth.m_14036_(profile.stageSeconds() + elapsed, 0.0F, 3.2F);
         float normalized = Mth.m_14036_(seconds / 3.2F, 0.0F, 1.0F);
         float appear = smoothstep(0.0F, 0.10F, seconds);
         CameraColorVfx.render(graphics, width, height, CameraColorProfile.SHINRA_CHARGE, normalized * appear,
               client.f_91073_.m_46467_() + event.getPartialTick());
         CameraColorVfx.renderGravityTunnel(graphics, width, height, normalized, elapsed);
      } else if (NydoScreenVfxMessage.SHINRA_IMPACT.equals(activeProfile) && elapsed < 1.0F) {
         float clock = Math.max(0.0F, 1.0F - elapsed);
         float alpha = Math.max(0.0F, 1.0F - elapsed * 1.10F);
         CameraColorVfx.render(graphics, width, height, CameraColorProfile.SHINRA_IMPACT, alpha * 0.72F,
               client.f_91073_.m_46467_() + event.getPartialTick());
         CameraColorVfx.renderRadialPulse(graphics, width, height, elapsed * 1.66F, 0.15F, clock,
               0.92F, 0.84F, 1.0F);
      }
   }

   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void onRenderGuiPost(RenderGuiEvent.Post event) {
      // The gauge panel is drawn for every charge, fallback or not, at lowest priority so it lands
      // after other HUD overlays; it is skipped while the checked option flag is set.
      if (activeProfile == null || !isCharge(activeProfile)) {
         return;
      }
      Minecraft client = Minecraft.m_91087_();
      if (client.f_91074_ == null || client.f_91073_ == null || client.f_91066_.f_92062_) {
         return;
      }

      Profile profile = PROFILES.get(activeProfile);
      float visualSeconds = profile.stageSeconds + elapsedSeconds();
      // The gauge lags the visual clock by 0.25 seconds. A safe charge 0.5 seconds in shows 0.25
      // seconds, which is 0.078 of the gauge and rounds to 8 percent.
      float seconds = Mth.m_14036_(visualSeconds - 0.25F, 0.0F, 3.2F);
      float normalized = seconds / 3.2F;
      int percent = Mth.m_14045_(Math.round(normalized * 100), 0, 100);
      int stateColor;
      Component state;
      // State labels switch at 0.30 and 1.40 lagged seconds, matching the marks drawn on the bar.
      if (seconds >= 1.40F) {
         stateColor = 0xFFFF4F8D;
         state = Component.m_237115_("hud.quavivel.shinra.annihilation");
      } else if (seconds >= 0.30F) {
         stateColor = 0xFFFFB14A;
         state = Component.m_237115_("hud.quavivel.shinra.hazard");
      } else {
         stateColor = 0xFFBBA8FF;
         state = Component.m_237115_("hud.quavivel.shinra.safe");
      }

      GuiGraphics graphics = event.getGuiGraphics();
      int screenWidth = graphics.m_280182_();
      int screenHeight = graphics.m_280206_();
      // Panel width stays between 116 and 164 pixels. A 130-pixel screen gives 106 before the
      // lower bound raises it to 116.
      int panelWidth = Math.min(164, Math.max(116, screenWidth - 24));
      int panelHeight = 32;
      int panelLeft = (screenWidth - panelWidth) / 2;
      int panelTop = Math.max(8, screenHeight - 72);
      int barLeft = panelLeft + 8;
      int barTop = panelTop + 17;
      int barWidth = panelWidth - 16;
      int fillWidth = Math.round(barWidth * normalized);

      graphics.m_280509_(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, 0xB2070610);
      graphics.m_280509_(panelLeft, panelTop, panelLeft + panelWidth, panelTop + 1, 0xAAC862D6);
      graphics.m_280509_(panelLeft, panelTop + panelHeight - 1, panelLeft + panelWidth, panelTop + panelHeight, 0x66422868);

      graphics.m_280509_(barLeft, barTop, barLeft + barWidth, barTop + 5, 0xCC110E1B);
      if (fillWidth > 0) {
         graphics.m_280509_(barLeft - 1, barTop - 1, barLeft + fillWidth + 1, barTop + 6,
               stateColor & 0x30FFFFFF);
         graphics.m_280509_(barLeft, barTop, barLeft + fillWidth, barTop + 5, stateColor);
         graphics.m_280509_(barLeft, barTop, barLeft + fillWidth, barTop + 1, 0xCCF0E7FF);
      }
      // Marks at the hazard (0.3s) and annihilation (1.4s) thresholds of the 3.2s gauge.
      int zoneTwo = barLeft + Math.round(barWidth * 0.09375F);
      int zoneThree = barLeft + Math.round(barWidth * 0.43750F);
      graphics.m_280509_(zoneTwo, barTop - 1, zoneTwo + 1, barTop + 6, 0x99FFFFFF);
      graphics.m_280509_(zoneThree, barTop - 1, zoneThree + 1, barTop + 6, 0xCCFF6AA5);

      Component title = Component.m_237115_("hud.quavivel.shinra.title");
      Component score = Component.m_237110_("hud.quavivel.shinra.percent", percent);
      graphics.m_280614_(client.f_91062_, title, panelLeft + 8, panelTop + 5, 0xFFD8C8FF, true);
      // The percentage is right-aligned by subtracting its rendered width from the panel's right
      // padding.
      graphics.m_280614_(client.f_91062_, score, panelLeft + panelWidth - 8 - client.f_91062_.m_92852_(score), panelTop + 5, 0xFFFFFFFF, true);
      graphics.m_280614_(client.f_91062_, state, panelLeft + (panelWidth - client.f_91062_.m_92852_(state)) / 2, panelTop + 24, stateColor, true);
   }

   @SubscribeEvent
   public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
      // Fading camera shake for the first second of the impact while the compositor fallback is used.
      if (!compositorFallback || !NydoScreenVfxMessage.SHINRA_IMPACT.equals(activeProfile)) {
         return;
      }
      float elapsed = elapsedSeconds();
      if (elapsed < 0 || elapsed >= 1.0F) {
         return;
      }
      // Strength falls linearly to zero near 0.91 seconds. The three different frequencies keep
      // yaw, pitch and roll shaking out of step.
      float strength = Math.max(0.0F, 1.0F - elapsed * 1.10F);
      event.setYaw(event.getYaw() + (float) Math.sin(elapsed * 150.0F) * 1.35F * strength);
      event.setPitch(event.getPitch() + (float) Math.cos(elapsed * 170.0F) * 1.05F * strength);
      event.setRoll(event.getRoll() + (float) Math.sin(elapsed * 95.0F) * 0.62F * strength);
   }

   /**
    * Adjusts the field of view while a charge builds up and eases it back after the charge is released.
    */
   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void onCameraFov(ViewportEvent.ComputeFov event) {
      // Uses the same 0.25-second lagged seconds as the gauge, so lens and bar agree.
      if (activeProfile != null && isCharge(activeProfile)) {
         Profile profile = PROFILES.get(activeProfile);
         float visualSeconds = profile.stageSeconds + elapsedSeconds();
         float seconds = Mth.m_14036_(visualSeconds - 0.25F, 0.0F, 3.2F);
         event.setFOV(CameraLensVfx.applyPressureFocus(event.getFOV(), seconds));
         return;
      }
      // With no release recorded this is infinity, so the under-0.25 test fails even without the
      // explicit stamp check.
      float releaseSeconds = elapsedReleaseSeconds();
      if (releaseStartNanos != 0 && releaseSeconds < 0.25F) {
         event.setFOV(CameraLensVfx.applyPressureRelease(
               event.getFOV(), releasedChargeSeconds, releaseSeconds));
      }
   }

   private static void captureChargeRelease() {
      Profile profile = PROFILES.get(activeProfile);
      // An activeProfile missing from the map captures zero charged seconds.
      float visualSeconds = profile == null ? 0.0F : profile.stageSeconds + elapsedSeconds();
      releasedChargeSeconds = Mth.m_14036_(visualSeconds - 0.25F, 0.0F, 3.2F);
      releaseStartNanos = System.nanoTime();
   }

   private static void clear(Minecraft client, boolean resetRelease) {
      // The renderer is touched only if it still holds this class's chain, so a chain installed by
      // other code is never shut down here.
      if (ownedChain != null && client.f_91063_.m_109149_() == ownedChain) {
         client.f_91063_.m_109086_();
         if (client.f_91073_ != null) {
            client.f_91063_.m_109106_(client.m_91288_());
         }
      }
      ownedChain = null;
      activeProfile = null;
      stopAtGameTime = 0;
      profileStartNanos = 0;
      compositorFallback = false;
      // Passing false keeps the captured release so the FOV can ease back after the effect itself
      // is gone.
      if (resetRelease) {
         releaseStartNanos = 0;
         releasedChargeSeconds = 0;
      }
   }

   /**
    * 0 seconds before any effect starts keeps time-driven visuals at their initial frame.
    */
   private static float elapsedSeconds() {
      if (profileStartNanos == 0) {
         return 0;
      }
      return Math.max(0.0F, (System.nanoTime() - profileStartNanos) / 1_000_000_000.0F);
   }

   private static float elapsedReleaseSeconds() {
      if (releaseStartNanos == 0) {
         return Float.POSITIVE_INFINITY;
      }
      return Math.max(0.0F, (System.nanoTime() - releaseStartNanos) / 1_000_000_000.0F);
   }

   /**
    * The 0.0001 floor avoids division by zero when both bounds are equal.
    */
   private static float smoothstep(float lower, float upper, float value) {
      float x = Mth.m_14036_((value - lower) / Math.max(0.0001F, upper - lower), 0.0F, 1.0F);
      return x * x * (3.0F - 2.0F * x);
   }

   private static boolean isCharge(ResourceLocation profile) {
      return NydoScreenVfxMessage.SHINRA_CHARGE_SAFE.equals(profile)
            || NydoScreenVfxMessage.SHINRA_CHARGE_HAZARD.equals(profile)
            || NydoScreenVfxMessage.SHINRA_CHARGE_ANNIHILATION.equals(profile);
   }

   private static boolean isShinra(ResourceLocation profile) {
      return isCharge(profile) || NydoScreenVfxMessage.SHINRA_IMPACT.equals(profile);
   }

   /**
    * vanilla is the post shader JSON location handed to the renderer when the effect starts.
    */
   private record Profile(ResourceLocation vanilla, float stageSeconds) {
   }

   private static Profile profile(String name, float stageSeconds) {
      // For example, the name shinra_impact resolves to quavivel:shaders/post/shinra_impact.json.
      return new Profile(new ResourceLocation("quavivel", "shaders/post/" + name + ".json"), stageSeconds);
   }
}
