/*
 * Draws dojutsu eyes on ninja NPC heads. For a NYDONpcDojutsuHost with visuals enabled, it fetches
 * a visual stack per eye, syncs iris visibility in DojutsuEyeRenderEngine for both eyes, and then
 * renders each one. Every other entity, and hosts with visuals off, only get markIrisesHidden.
 * Each eye is drawn in the head's space as a base, an overlay and an optional pulsing iris.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.quavivel.client.model.ModelNinja;
import net.quavivel.entity.EntityNinjaMob;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemSharingan;
import net.quavivel.npc.NYDONpcDojutsuHost;

public final class NYDONpcDojutsuEyesLayer<T extends EntityNinjaMob.Base> extends RenderLayer<T, ModelNinja<T>> {
   public NYDONpcDojutsuEyesLayer(RenderLayerParent<T, ModelNinja<T>> renderer) {
      super(renderer);
   }

   @Override
   public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T living,
          float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
      // A non-host entity and a host with visuals disabled take the same path, so the iris state
      // is updated even when nothing is drawn.
      if (!(living instanceof NYDONpcDojutsuHost host) || !host.nydoNpcDojutsuVisualEnabled()) {
         DojutsuEyeRenderEngine.markIrisesHidden(living, ageInTicks);
         return;
      }
      ItemStack rightDojutsu = host.nydoNpcVisualDojutsu(DojutsuSlotInventory.Eye.RIGHT);
      ItemStack leftDojutsu = host.nydoNpcVisualDojutsu(DojutsuSlotInventory.Eye.LEFT);
      // Both eyes are synced before either is drawn, so the right eye's render already sees the
      // left eye's updated state.
      DojutsuEyeRenderEngine.syncIrisVisibility(living, rightDojutsu, DojutsuSlotInventory.Eye.RIGHT, ageInTicks);
      DojutsuEyeRenderEngine.syncIrisVisibility(living, leftDojutsu, DojutsuSlotInventory.Eye.LEFT, ageInTicks);
      this.renderEye(poseStack, buffers, living, rightDojutsu, DojutsuSlotInventory.Eye.RIGHT, packedLight, ageInTicks);
      this.renderEye(poseStack, buffers, living, leftDojutsu, DojutsuSlotInventory.Eye.LEFT, packedLight, ageInTicks);
   }

   private void renderEye(PoseStack poseStack, MultiBufferSource buffers, T living, ItemStack stack,
          DojutsuSlotInventory.Eye eye, int packedLight, float ageInTicks) {
      // These checks and the texture null check come before the push, so a skipped eye leaves the
      // pose stack untouched.
      if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemDojutsu.Base)) return;
      ResourceLocation texture = DojutsuEyeRenderEngine.resolveAtlasTexture(living, stack);
      if (texture == null) return;
      poseStack.m_85836_();
      this.m_117386_().f_102808_.m_104299_(poseStack);
      DojutsuEyeRenderEngine.applyEyeCalibration(poseStack, stack);
      // The three passes get depth values -4.18, -4.215 and -4.245, stepping 0.035 then 0.03, so
      // no two layers share the same value.
      DojutsuEyeRenderEngine.renderEyeBase(poseStack, buffers, stack, texture, eye, packedLight, -4.18F);
      DojutsuEyeRenderEngine.renderEyeOverlay(poseStack, buffers, stack, texture, eye, packedLight, -4.215F);
      if (NYDONpcDojutsuEyesLayer.shouldRenderHighlight(stack)) {
         // The iris alpha comes from EyeGlow.pulseAlpha with ageInTicks and 200, so it changes
         // from frame to frame.
         DojutsuEyeRenderEngine.renderIris(poseStack, buffers, living, stack, texture, eye, EyeGlow.pulseAlpha(ageInTicks, 200), ageInTicks, -4.245F, true);
      }
      poseStack.m_85849_();
   }

   /** 失明的写轮眼不渲染高光 */
   private static boolean shouldRenderHighlight(ItemStack stack) {
      if (stack.m_41720_() instanceof ItemSharingan.Base) {
         return !ItemSharingan.isBlinded(stack);
      }
      // Any dojutsu that is not a Sharingan always gets the highlight.
      return true;
   }
}
