/*
 * Draws SelectedPowerProjectile entities as flat textured squares whose texture depends on the
 * entity's kind(). m_7392_ branches on that kind. Kind 1 only runs the superclass call. Kind 8
 * draws eight rotated, flattened copies through quad. Every other kind draws one square inside its
 * own pose scope and then runs the superclass call. Every square takes its texture from m_5478_,
 * which maps the kind to one of seven fixed ResourceLocations, and vertex writes the per-corner
 * data they all share.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.entity.SelectedPowerProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class SelectedPowerProjectileRenderer extends EntityRenderer<SelectedPowerProjectile> {
    /**
     * Texture paths in the voidscythe namespace. m_5478_ is their only reader, and ENERGY is its
     * fallback for any kind it does not list.
     */
    private static final ResourceLocation MIRAGE = new ResourceLocation("voidscythe", "textures/entity/mirage_blade.png");
    private static final ResourceLocation SUN = new ResourceLocation("voidscythe", "textures/entity/cruel_sun.png");
    private static final ResourceLocation ENERGY = new ResourceLocation("voidscythe", "textures/entity/energy_orb.png");
    private static final ResourceLocation KAME = new ResourceLocation("voidscythe", "textures/entity/kamehameha_beam.png");
    private static final ResourceLocation SPIRIT = new ResourceLocation("voidscythe", "textures/entity/spirit_bomb.png");
    private static final ResourceLocation DRAGON = new ResourceLocation("voidscythe", "textures/entity/ryuken_dragon.png");
    private static final ResourceLocation JUDGEMENT = new ResourceLocation("voidscythe", "textures/entity/judgement_cut.png");

    public SelectedPowerProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(SelectedPowerProjectile entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // Kind 1 draws no square of its own, so nothing from vertex or quad is emitted for it.
        if (entity.kind() == 1) {
            super.m_7392_(entity, yaw, partialTicks, pose, buffer, packedLight);
            return;
        }
        if (entity.kind() == 8) {
            // Each of the eight copies uses the kind-8 texture. The first angle is i * 47 plus
            // f_19797_ * 1.8, so with f_19797_ = 10 copy 0 sits at 18 and copy 1 at 65. The second
            // angle runs from -62 for i = 0 to 57 for i = 7.
            for (int i = 0; i < 8; i++) {
                // Each copy has its own m_85836_/m_85849_ pair, so one copy's transforms do not
                // carry into the next.
                pose.m_85836_();
                pose.m_252781_(Axis.f_252436_.m_252977_(i * 47.0f + entity.f_19797_ * 1.8f));
                pose.m_252781_(Axis.f_252403_.m_252977_(-62.0f + i * 17.0f));
                // visualScale is passed as the first and third factor and a fixed 0.12 as the
                // middle one, so the copies differ from the general path along that axis.
                pose.m_85841_(entity.visualScale(), 0.12f, entity.visualScale());
                quad(entity, pose, buffer);
                pose.m_85849_();
            }
            // Kind 8 returns without the superclass call that the general path makes.
            return;
        }
        pose.m_85836_();
        float scale = entity.visualScale();
        pose.m_85841_(scale, scale, scale);
        // The f_114476_ rotation is applied before the fixed 180-degree one, and both sit inside
        // the pair, so they are undone before the superclass call.
        pose.m_252781_(this.f_114476_.m_253208_());
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f));
        VertexConsumer vertices = buffer.m_6299_(RenderType.m_234338_(m_5478_(entity)));
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();
        // The four corners span -0.5 to 0.5 on x and y, a unit square centred on the origin. v is
        // 1 at y = -0.5 and 0 at y = 0.5, so the texture's top row lands on the +y edge.
        vertex(vertices, matrix, normal, -0.5f, -0.5f, 0.0f, 1.0f);
        vertex(vertices, matrix, normal, 0.5f, -0.5f, 1.0f, 1.0f);
        vertex(vertices, matrix, normal, 0.5f, 0.5f, 1.0f, 0.0f);
        vertex(vertices, matrix, normal, -0.5f, 0.5f, 0.0f, 0.0f);
        pose.m_85849_();
        // This call runs after m_85849_, so it sees the pose as passed in, without the scale or
        // the rotations.
        super.m_7392_(entity, yaw, partialTicks, pose, buffer, packedLight);
    }

    /**
     * Uses the same four corners as the general path, but under the caller's current pose. The
     * caller owns the surrounding m_85836_/m_85849_ pair.
     */
    private void quad(SelectedPowerProjectile entity, PoseStack pose, MultiBufferSource buffer) {
        VertexConsumer vertices = buffer.m_6299_(RenderType.m_234338_(m_5478_(entity)));
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();
        vertex(vertices, matrix, normal, -0.5f, -0.5f, 0.0f, 1.0f);
        vertex(vertices, matrix, normal, 0.5f, -0.5f, 1.0f, 1.0f);
        vertex(vertices, matrix, normal, 0.5f, 0.5f, 1.0f, 0.0f);
        vertex(vertices, matrix, normal, -0.5f, 0.5f, 0.0f, 0.0f);
    }

    /**
     * Every vertex gets white at full opacity, a fixed overlay, the fixed packed light 15728880, z
     * = 0 and the normal (0, 1, 0) through the normal matrix. The packedLight argument of m_7392_
     * never reaches these squares.
     */
    private static void vertex(VertexConsumer vertices, Matrix4f matrix, Matrix3f normal, float x, float y, float u, float v) {
        vertices.m_252986_(matrix, x, y, 0.0f).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, 0.0f, 1.0f, 0.0f).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(SelectedPowerProjectile entity) {
        // Kinds 0 and 7 share MIRAGE. Kind 1, kind 6 and any negative or larger value fall through
        // to ENERGY.
        ResourceLocation resourceLocation;
        switch (entity.kind()) {
            case 0: 
            case 7: {
                resourceLocation = MIRAGE;
                break;
            }
            case 2: {
                resourceLocation = SUN;
                break;
            }
            case 3: {
                resourceLocation = KAME;
                break;
            }
            case 4: {
                resourceLocation = SPIRIT;
                break;
            }
            case 5: {
                resourceLocation = DRAGON;
                break;
            }
            case 8: {
                resourceLocation = JUDGEMENT;
                break;
            }
            default: {
                resourceLocation = ENERGY;
            }
        }
        return resourceLocation;
    }
}
