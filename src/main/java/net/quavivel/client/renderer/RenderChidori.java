/*
 * Draws nothing visible for EntityChidori.EC: the texture is empty, there is no shadow and it is
 * never culled. Each render call instead tracks the owner's right hand through
 * AnimatedHandAnchorClient. Non-base variants store the resolved position on the entity, and the
 * owner's own client sends it to the server on even ticks. While the main-hand weapon is held, a
 * lightning arc particle occasionally spawns just ahead of the hand. Nothing but hand resolution
 * and storing happens while Minecraft.m_91104_ is true.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.animation.AnimatedHandAnchorClient;
import net.quavivel.entity.EntityChidori;
import net.quavivel.entity.EntityLightningArc;
import net.quavivel.init.ModEntities;

public class RenderChidori extends EntityRenderer<EntityChidori.EC> {
        public RenderChidori(EntityRendererProvider.Context context) {
                super(context);
                this.f_114477_ = 0.0F;
        }

        // 非表示にならないようにする
        @Override
        public boolean m_5523_(EntityChidori.EC entity, Frustum frustum, double camX, double camY, double camZ) {
                // Returning true keeps render running every frame even when the entity's box is
                // off-screen, so hand tracking and messages do not stop.
                return true;
        }

        @Override
        public void m_7392_(EntityChidori.EC entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
                LivingEntity user = entity.getOwner();
                if (user != null) {
                        // Comparing against the registered CHIDORI type separates the base type,
                        // which neither stores nor sends a hand position.
                        boolean baseChidori = entity.m_6095_() == ModEntities.CHIDORI.get();
                        boolean holdingMainWeapon = entity.isHoldingWeapon(InteractionHand.MAIN_HAND);
                        // Passed to resolve as the position to use in place of an animated hand
                        // anchor.
                        Vec3 fallback = EntityChidori.EC.getOriginalHandPosition(user, partialTicks, holdingMainWeapon, false);
                        Vec3 handPos = AnimatedHandAnchorClient.resolve(user, HumanoidArm.RIGHT, partialTicks, fallback);
                        if (!baseChidori) {
                               entity.setHandPos(handPos);
                        }
// パーティクル生成
                        if (!Minecraft.m_91087_().m_91104_()) {
                                // Only the client whose m_91288_ entity is the owner sends. The
                                // parity check runs per frame, so every frame drawn during an even
                                // tick sends one message.
                                if (!baseChidori && Minecraft.m_91087_().m_91288_() == user && entity.f_19797_ % 2 == 0) {
                                        EntityChidori.EC.HandPositionMessage.sendToServer(entity, handPos);
                                }
                                // Each frame has a 1 percent chance. For an owner looking along +x
                                // with the hand at (0, 1, 0), the arc starts at (0.2, 1, 0) and
                                // moves 0.2 along +x.
                                if (holdingMainWeapon && entity.m_9236_().f_46441_.m_188501_() <= 0.01F) {
                                        Vec3 forward = user.m_20252_(partialTicks).m_82541_();
                                        Vec3 start = handPos.m_82549_(forward.m_82490_(0.2));
                                        Vec3 speed = forward.m_82490_(0.2);
                                        EntityLightningArc.spawnAsParticle(entity.m_9236_(), start.f_82479_, start.f_82480_, start.f_82481_, 0.01, speed.f_82479_, speed.f_82480_, speed.f_82481_);
                                }
                        }
                }
                super.m_7392_(entity, yaw, partialTicks, poseStack, bufferSource, packedLight);
        }

        @Override
        public ResourceLocation m_5478_(EntityChidori.EC entity) {
                // Builds a new location on each call, pointing at an empty texture so nothing
                // shows.
                return new ResourceLocation("quavivel", "textures/misc/empty.png");
        }
}
