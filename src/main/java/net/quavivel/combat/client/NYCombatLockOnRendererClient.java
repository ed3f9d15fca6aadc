/*
 * Draws a lock-on marker around the current lock-on target each time a living entity finishes
 * rendering on the client. The event handler checks NYCombatClientState's target id, the local
 * player, the level and the enabled flag, filters the entity and its distance, then builds one age
 * value and passes it to both drawing helpers. renderBodyLock draws two counter-rotating rings and
 * four vertical brackets as line geometry, and renderLockIcon draws a textured quad above the head
 * twice, once as a solid pass and once as a glow pass. Each helper pushes and pops the event's
 * pose stack, so the entity's transform is left as it was found.
 */
package net.quavivel.combat.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.client.gui.QuavivelGuiScale;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NYCombatLockOnRendererClient {
   private static final ResourceLocation LOCK_ICON = new ResourceLocation("quavivel", "textures/gui/nycombat_lock_on.png");
   private static final int FULL_BRIGHT = 15728880;
   private static final double MAX_RENDER_RANGE = 26.0D;
   /**
    * Angle constants for the ring and bracket maths: TWO_PI spans one full ring and HALF_PI spaces
    * the four brackets a quarter turn apart.
    */
   private static final float PI = (float)Math.PI;
   private static final float HALF_PI = PI * 0.5F;
   private static final float TWO_PI = PI * 2.0F;

   private NYCombatLockOnRendererClient() {
   }

   /**
    * Fires after every living entity render, but only the entity whose id equals the lock-on
    * target gets past the filters, so the marker is drawn with that entity's own pose.
    */
   @SubscribeEvent
   public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
      int targetId = NYCombatClientState.getLockOnTargetId();
      // A negative id means no target is locked, so nothing else is checked.
      if (targetId < 0) {
         return;
      } else {
         Minecraft mc = Minecraft.m_91087_();
         // Both the player and the level must exist and the feature must be enabled before any
         // entity is inspected.
         if (mc.f_91074_ != null && mc.f_91073_ != null && NYCombatClientState.isEnabled()) {
            LivingEntity entity = event.getEntity();
            // The local player is never marked, even if its id matches; the other three checks on
            // the entity and the player must all pass as well.
            if (entity != mc.f_91074_ && entity.m_19879_() == targetId && entity.m_6084_() && !entity.m_213877_() && !entity.m_20177_(mc.f_91074_)) {
               // 676 is 26 × 26, the square of MAX_RENDER_RANGE; entities above this figure are
               // skipped.
               if (mc.f_91074_.m_20280_(entity) > 676.0D) {
                  return;
               } else {
                  // Adding the fractional part to the tick count lets the animation phases move
                  // between ticks, and both helpers get the same age so the rings and icon stay in
                  // step.
                  float age = (float)entity.f_19797_ + mc.m_91296_();
                  renderBodyLock(event.getPoseStack(), event.getMultiBufferSource(), entity, age);
                  renderLockIcon(event.getPoseStack(), event.getMultiBufferSource(), entity, age);
               }
            } else {
               return;
            }
         } else {
            return;
         }
      }
   }

   private static void renderLockIcon(PoseStack pose, MultiBufferSource buffers, LivingEntity entity, float age) {
      float bob = Mth.m_14031_(age * 0.18F) * 0.035F;
      float pulse = 1.0F + Mth.m_14031_(age * 0.22F) * 0.055F;
      Minecraft mc = Minecraft.m_91087_();
      float scale = QuavivelGuiScale.combatCursorScale(mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_(), mc.m_91268_().m_85449_());
      // For an entity width of 0.6, 0.6 × 0.28 = 0.168, which the bounds 0.22 and 0.40 bring up to
      // 0.22 before the pulse and the screen-based cursor scale multiply it.
      float size = Mth.m_14036_(entity.m_20205_() * 0.28F, 0.22F, 0.40F) * pulse * scale;
      pose.m_85836_();
      // Lifts the icon to the entity's height plus 0.46, with the small bob added on top.
      pose.m_85837_(0.0D, (double)entity.m_20206_() + 0.46D + (double)bob, 0.0D);
      pose.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
      pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
      pose.m_85841_(size, size, size);
      // The matrix is taken after every transform, so both passes share exactly the same placement
      // and size.
      Matrix4f matrix = pose.m_85850_().m_252922_();
      VertexConsumer body = buffers.m_6299_(RenderType.m_234338_(LOCK_ICON));
      // Solid pass at alpha 230 first, then the glow pass at alpha 78 with slightly darker green
      // and blue over the same quad.
      emitIconQuad(body, matrix, 255, 40, 48, 230);
      VertexConsumer glow = buffers.m_6299_(RenderType.m_110488_(LOCK_ICON));
      emitIconQuad(glow, matrix, 255, 30, 38, 78);
      pose.m_85849_();
   }

   private static void renderBodyLock(PoseStack pose, MultiBufferSource buffers, LivingEntity entity, float age) {
      VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
      // For a width of 0.6, 0.6 × 0.74 = 0.444 lies inside 0.42 to 1.05 and is used as is.
      float radius = Mth.m_14036_(entity.m_20205_() * 0.74F, 0.42F, 1.05F);
      float alphaPulse = Mth.m_14031_(age * 0.30F) * 0.5F + 0.5F;
      // With alphaPulse at 0.5 the alpha is 140 + 35 = 175; the inner ring then gets max(88, 141)
      // = 141 and the brackets max(96, 149) = 149, the floors keeping both visible at low pulse.
      int alpha = 140 + Math.round(alphaPulse * 70.0F);
      pose.m_85836_();
      renderRing(lines, pose.m_85850_(), radius, 0.08F, age * 0.045F, 255, 28, 38, alpha);
      // The upper ring sits at 58% of the entity's height with 82% of the radius and turns the
      // opposite way because its rotation uses negative age.
      renderRing(lines, pose.m_85850_(), radius * 0.82F, entity.m_20206_() * 0.58F, -age * 0.035F, 255, 38, 48, Math.max(88, alpha - 34));
      renderVerticalBrackets(lines, pose.m_85850_(), radius * 0.98F, entity.m_20206_(), age * 0.03F, 255, 34, 44, Math.max(96, alpha - 26));
      pose.m_85849_();
   }

   /**
    * Builds a closed ring from 56 chords; chord i runs from fraction i/56 to (i+1)/56 of a full
    * turn past the rotation offset, so the last chord ends back at the first point.
    */
   private static void renderRing(VertexConsumer consumer, PoseStack.Pose pose, float radius, float y, float rotation, int r, int g, int b, int a) {
      int segments = 56;

      for(int i = 0; i < segments; ++i) {
         float a0 = rotation + (float)i / (float)segments * TWO_PI;
         float a1 = rotation + (float)(i + 1) / (float)segments * TWO_PI;
         emitLine(consumer, pose, Mth.m_14089_(a0) * radius, y, Mth.m_14031_(a0) * radius, Mth.m_14089_(a1) * radius, y, Mth.m_14031_(a1) * radius, r, g, b, a);
      }

   }

   /**
    * For a height of 1.8, bottom = max(0.12, 0.324) = 0.324 and top = max(0.604, 1.404) = 1.404;
    * the floors keep a bracket at least 0.28 long on very short entities. The four brackets sit at
    * 45, 135, 225 and 315 degrees plus the rotation.
    */
   private static void renderVerticalBrackets(VertexConsumer consumer, PoseStack.Pose pose, float radius, float height, float rotation, int r, int g, int b, int a) {
      float bottom = Math.max(0.12F, height * 0.18F);
      float top = Math.max(bottom + 0.28F, height * 0.78F);

      for(int i = 0; i < 4; ++i) {
         float angle = rotation + (float)i * HALF_PI + PI * 0.25F;
         float x = Mth.m_14089_(angle) * radius;
         float z = Mth.m_14031_(angle) * radius;
         emitLine(consumer, pose, x, bottom, z, x, top, z, r, g, b, a);
      }

   }

   /**
    * Corners span -0.5 to 0.5, so the pose scale equals the quad's edge length; v is 1 at the
    * lower edge and 0 at the upper so the texture is not flipped.
    */
   private static void emitIconQuad(VertexConsumer consumer, Matrix4f matrix, int r, int g, int b, int a) {
      vertexIcon(consumer, matrix, -0.5F, -0.5F, 0.0F, 0.0F, 1.0F, r, g, b, a);
      vertexIcon(consumer, matrix, 0.5F, -0.5F, 0.0F, 1.0F, 1.0F, r, g, b, a);
      vertexIcon(consumer, matrix, 0.5F, 0.5F, 0.0F, 1.0F, 0.0F, r, g, b, a);
      vertexIcon(consumer, matrix, -0.5F, 0.5F, 0.0F, 0.0F, 0.0F, r, g, b, a);
   }

   /**
    * Writes position, colour, texture coordinates, overlay, the FULL_BRIGHT light value and a
    * fixed upward normal for one icon vertex.
    */
   private static void vertexIcon(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float u, float v, int r, int g, int b, int a) {
      consumer.m_252986_(matrix, x, y, z).m_6122_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
   }

   /**
    * The segment's unit direction is written as the normal of both ends; callers always pass a
    * nonzero length, since ring radii are at least 0.42 × 0.82 and bracket lines at least 0.28
    * long.
    */
   private static void emitLine(VertexConsumer consumer, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1, float z1, int r, int g, int b, int a) {
      Matrix4f matrix = pose.m_252922_();
      Matrix3f normal = pose.m_252943_();
      float dx = x1 - x0;
      float dy = y1 - y0;
      float dz = z1 - z0;
      float len = (float)Math.sqrt((double)(dx * dx + dy * dy + dz * dz));
      dx /= len;
      dy /= len;
      dz /= len;
      consumer.m_252986_(matrix, x0, y0, z0).m_6122_(r, g, b, a).m_252939_(normal, dx, dy, dz).m_5752_();
      consumer.m_252986_(matrix, x1, y1, z1).m_6122_(r, g, b, a).m_252939_(normal, dx, dy, dz).m_5752_();
   }
}
