/*
 * Draws custom client-side effects: a burst of randomly oriented fading ray pyramids, the local
 * player's arm posed around the Omnitrix dial animations, GeckoLib bone trees as textured quads,
 * and a filled box. The GeckoLib path runs renderGeoBone into renderCubesOfBone, renderCube and
 * createVerticesOfQuad, and renderChildBones calls back into renderGeoBone, so each bone's matrix
 * wraps all of its descendants. The only shared state is the HALF_SQRT_3 constant. Callers own the
 * PoseStack and buffers, and every method here that calls m_85836_ matches it with m_85849_ before
 * returning.
 */
package callaria.ben10.client.util;

import callaria.ben10.common.capabilities.Omnitrix;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.util.RenderUtils;

/**
 * Only static helpers and a constant; nothing is stored between calls.
 */
public class RenderUtil {
    /**
     * Sine of 60 degrees, about 0.866; with the -0.5 and 1.0 factors below it places three base
     * corners 120 degrees apart on a circle of radius shapeDef2.
     */
    private static final float HALF_SQRT_3 = (float) (Math.sqrt(3) / (double) 2);

    /**
     * Each ray is a three-sided pyramid whose apex sits at the origin and whose base sits
     * shapeDef1 out along local y; the ray count and the fade both come from one progress ratio.
     */
    public static void renderDragonRays(float partialTicks, float totalTime, float player_transformed, float transformProgressMax, float visionUIProgressMax, float shapeGrowthProgressMax, float shapeGrowthFactor, double x, double y, double z, int red, int green, int blue, MultiBufferSource buffer, PoseStack matrixStack) {
        // Elapsed time over transformProgressMax; for example 18 elapsed ticks with
        // transformProgressMax 20 gives 0.9.
        float shapeGrowthProgress = (partialTicks + totalTime + player_transformed) / transformProgressMax;
        // Stays 0 until progress passes 0.8, then ramps linearly to 1 at progress 1.0 and is
        // clamped there; progress 0.9 gives (0.9 - 0.8) / 0.2 = 0.5.
        float visionProgress = Math.min(shapeGrowthProgress > 0.8F ? (shapeGrowthProgress - 0.8F) / 0.2F : 0.0F, 1.0F);

        // A fixed seed yields the same random sequence every frame, so rays keep their directions
        // and lengths between frames instead of flickering.
        RandomSource rand = RandomSource.m_216335_(432L);
        VertexConsumer vertexBuilder = buffer.m_6299_(RenderType.m_110502_());
        matrixStack.m_85836_();
        matrixStack.m_85837_(x, y, z);

        // The ray count grows faster than linearly: progress 1 gives (1 + 1) / 2 * 60 = 60 rays;
        // progress 0.5 gives 22.5, so i runs 0 to 22 for 23 rays.
        for (int i = 0; i < (shapeGrowthProgress + shapeGrowthProgress * shapeGrowthProgress) / 2.0F * 60.0F; i++) {
            // The rotations are never reset inside the loop, so each ray's orientation stacks on
            // top of all earlier rays' rotations; the single m_85836_ and m_85849_ pair around the
            // loop undoes them all at once.
            matrixStack.m_252781_(Axis.f_252529_.m_252977_(rand.m_188501_() * 360.0F));
            matrixStack.m_252781_(Axis.f_252436_.m_252977_(rand.m_188501_() * 360.0F));
            matrixStack.m_252781_(Axis.f_252403_.m_252977_(rand.m_188501_() * 360.0F));
            matrixStack.m_252781_(Axis.f_252529_.m_252977_(rand.m_188501_() * 360.0F));
            matrixStack.m_252781_(Axis.f_252436_.m_252977_(rand.m_188501_() * 360.0F));
            // Only this last rotation carries a term that depends on progress, so the whole burst
            // turns slowly as progress rises while the random part stays fixed.
            matrixStack.m_252781_(Axis.f_252403_.m_252977_(rand.m_188501_() * 360.0F + shapeGrowthProgress * visionUIProgressMax * 90.0F));
            // Ray length is 5 to 25 units plus up to 10 more as visionProgress grows, scaled down
            // by shapeGrowthProgressMax; shapeDef2 is the base radius, 1 to 3 plus up to 2, over
            // shapeGrowthFactor.
            float shapeDef1 = (rand.m_188501_() * 20.0F + 5.0F + visionProgress * 10.0F) / shapeGrowthProgressMax;
            float shapeDef2 = (rand.m_188501_() * 2.0F + 1.0F + visionProgress * 2.0F) / shapeGrowthFactor;

            // The matrix is read after this iteration's rotations, so all nine vertices of the ray
            // share one orientation.
            Matrix4f matrix4f = matrixStack.m_85850_().m_252922_();
            // Only the apex fades; at visionProgress 0.5 this gives (int) 127.5 = 127, and the
            // base corners are always drawn with alpha 0.
            int alpha = (int) (255.0F * (1.0F - visionProgress));
            // Three triangles (apex, 2, 3), (apex, 3, 4) and (apex, 4, 2) form the pyramid's
            // sides; the apex is emitted again for each triangle because every triangle needs its
            // own three vertices.
            vertex01(vertexBuilder, matrix4f, alpha, red, green, blue);
            vertex2(vertexBuilder, matrix4f, shapeDef1, shapeDef2, red, green, blue);
            vertex3(vertexBuilder, matrix4f, shapeDef1, shapeDef2, red, green, blue);
            vertex01(vertexBuilder, matrix4f, alpha, red, green, blue);
            vertex3(vertexBuilder, matrix4f, shapeDef1, shapeDef2, red, green, blue);
            vertex4(vertexBuilder, matrix4f, shapeDef1, shapeDef2, red, green, blue);
            vertex01(vertexBuilder, matrix4f, alpha, red, green, blue);
            vertex4(vertexBuilder, matrix4f, shapeDef1, shapeDef2, red, green, blue);
            vertex2(vertexBuilder, matrix4f, shapeDef1, shapeDef2, red, green, blue);
        }

        matrixStack.m_85849_();
    }


    /**
     * The shared apex at the local origin, and the only vertex whose alpha is not zero.
     */
    private static void vertex01(VertexConsumer vertexConsumer, Matrix4f matrix4f, int alpha, int red, int green, int blue) {
        vertexConsumer.m_252986_(matrix4f, 0.0F, 0.0F, 0.0F).m_6122_(red, green, blue, alpha).m_5752_();
    }

    /**
     * Base corner at x = -0.866 * shapeDef2, z = -0.5 * shapeDef2.
     */
    private static void vertex2(VertexConsumer vertexConsumer, Matrix4f matrix4f, float shapeDef1, float shapeDef2, int red, int green, int blue) {
        vertexConsumer.m_252986_(matrix4f, -HALF_SQRT_3 * shapeDef2, shapeDef1, -0.5F * shapeDef2).m_6122_(red, green, blue, 0).m_5752_();
    }

    /**
     * Base corner mirrored to positive x.
     */
    private static void vertex3(VertexConsumer vertexConsumer, Matrix4f matrix4f, float shapeDef1, float shapeDef2, int red, int green, int blue) {
        vertexConsumer.m_252986_(matrix4f, HALF_SQRT_3 * shapeDef2, shapeDef1, -0.5F * shapeDef2).m_6122_(red, green, blue, 0).m_5752_();
    }

    /**
     * Base corner on the positive z axis, which closes the triangle with the two corners above.
     */
    private static void vertex4(VertexConsumer vertexConsumer, Matrix4f matrix4f, float shapeDef1, float shapeDef2, int red, int green, int blue) {
        vertexConsumer.m_252986_(matrix4f, 0.0F, shapeDef1, 1.0F * shapeDef2).m_6122_(red, green, blue, 0).m_5752_();
    }

    /**
     * The whole arm pose sits inside one outer m_85836_ and m_85849_ pair, and each branch below
     * adds its own inner pair, so nothing leaks into the caller's PoseStack.
     */
    public static void renderArm(PoseStack poseStack, MultiBufferSource bufferIn, int combinedLightIn, HumanoidArm humanoidArm, int slamProgress, boolean slamming, ItemStack heldItem, Omnitrix player2) {
        poseStack.m_85836_();
        if (humanoidArm == HumanoidArm.LEFT) {
            poseStack.m_85837_(-0.7, -0.25, -0.2);
        } else {
            poseStack.m_85837_(0, -0.5, 0.1);
        }

        // The renderer for the local player is fetched from the game's entity render dispatcher,
        // and its model is changed directly below.
        PlayerRenderer playerrenderer = (PlayerRenderer) Minecraft.m_91087_().m_91290_().m_114382_(Minecraft.m_91087_().f_91074_);

        ((PlayerModel) playerrenderer.m_7200_()).f_102812_.f_104203_ = 0.0F;
        ((PlayerModel) playerrenderer.m_7200_()).f_102812_.f_104204_ = 0.0F;
        ((PlayerModel) playerrenderer.m_7200_()).f_102812_.f_104205_ = 0.0F;
        ((PlayerModel) playerrenderer.m_7200_()).f_102811_.f_104203_ = 0.0F;
        ((PlayerModel) playerrenderer.m_7200_()).f_102811_.f_104204_ = 0.0F;
        ((PlayerModel) playerrenderer.m_7200_()).f_102811_.f_104205_ = 0.0F;
        // A fixed 120, 180 and 90 degree base rotation used by both arms before each branch adds
        // its own turns.
        poseStack.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(120)));
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180)));
        poseStack.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(90)));

        // The right arm follows the Omnitrix core controller, which needs player2 to be non-null
        // on this path.
        if (humanoidArm == HumanoidArm.RIGHT) {
            poseStack.m_85836_();
            AnimationController controller = player2.getCoreController();
            poseStack.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(-40)));
            // The null check must come first, because the name lookup dereferences the current
            // animation; the tilt applies only while the dial animation is RUNNING.
            if (controller.getCurrentAnimation() != null && controller.getCurrentAnimation().animation().name().equals("animation.omnitrix.rotatedial.next") && player2.getCoreController().getAnimationState() == AnimationController.State.RUNNING) {
                // rotationZYX takes the Z angle first, so this tilts -10 degrees about Z and -5
                // about X; the prev branch mirrors the Z tilt to +10.
                poseStack.m_252781_(new Quaternionf().rotationZYX((float) -Math.toRadians(10), (float) 0, (float) -Math.toRadians(5)));
            } else if (controller.getCurrentAnimation() != null && controller.getCurrentAnimation().animation().name().equals("animation.omnitrix.rotatedial.prev") && player2.getCoreController().getAnimationState() == AnimationController.State.RUNNING) {
                poseStack.m_252781_(new Quaternionf().rotationZYX((float) Math.toRadians(10), 0, (float) -Math.toRadians(5)));
            } else {
                // The rest pose; while slamming the extra X angle is slamProgress - 60 degrees, so
                // slamProgress 30 gives -30, and otherwise it is -5.
                poseStack.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(198)));
                poseStack.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(slamming ? slamProgress - 60 : -5)));
            }
            // The arm drops 0.2 only when not slamming, so the slam swing pivots from the
            // unlowered position.
            poseStack.m_85837_(0, slamming ? 0 : -0.2, 0);
            playerrenderer.m_117770_(poseStack, bufferIn, combinedLightIn, Minecraft.m_91087_().f_91074_);
            poseStack.m_85849_();
        } else {
            // The left arm also carries heldItem; its transforms stay in this inner pair so the
            // item placement cannot affect the caller.
            poseStack.m_85836_();
            poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(90)));
            poseStack.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(-33)));
            poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180)));
            poseStack.m_85837_(0, 0.1, 0);
            // Players whose model reports slim shift 0.05 along x to make up for the narrower arm.
            if (RenderUtil.haveSmallArms(Minecraft.m_91087_().f_91074_)) {
                poseStack.m_85837_(0.05, 0, 0);
            }
            // These two Y turns add to 225 degrees in total.
            poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(45)));
            poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180)));
            playerrenderer.m_117813_(poseStack, bufferIn, combinedLightIn, Minecraft.m_91087_().f_91074_);
            // Moves from the arm to where the item sits and flips it 180 degrees about X before
            // drawing.
            poseStack.m_85837_(0.25, 0.5, 0.0);
            poseStack.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(180)));
            (Minecraft.m_91087_()).m_91291_().m_269128_(heldItem, ItemDisplayContext.NONE, combinedLightIn, OverlayTexture.f_118083_, poseStack, bufferIn, Minecraft.m_91087_().f_91073_, 0);
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
    }

    /**
     * Each bone's transform is applied inside its own m_85836_ and m_85849_ pair, so children
     * inherit it through the recursion while sibling bones do not.
     */
    public static void renderGeoBone(PoseStack poseStack, GeoAnimatable animatable, GeoBone bone, RenderType buffer, MultiBufferSource bufferSource, VertexConsumer vertices, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();

        RenderUtils.prepMatrixForBone(poseStack, bone);
        renderCubesOfBone(poseStack, bone, vertices, packedLight, packedOverlay, red, green, blue, alpha);
        renderChildBones(poseStack, animatable, bone, buffer, bufferSource, vertices, partialTick, packedLight, packedOverlay, red, green, blue, alpha);

        poseStack.m_85849_();
    }

    public static void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // A hidden bone skips only its own cubes; renderGeoBone still calls renderChildBones, so
        // its children draw unless the bone also hides children.
        if (bone.isHidden())
            return;

        for (GeoCube cube : bone.getCubes()) {
            // Each cube gets its own pair because renderCube rotates the matrix about the cube's
            // pivot, and without the pair that rotation would stack onto the next cube.
            poseStack.m_85836_();

            renderCube(poseStack, cube, buffer, packedLight, packedOverlay, red, green, blue, alpha);

            poseStack.m_85849_();
        }
    }

    public static void renderChildBones(PoseStack poseStack, GeoAnimatable animatable, GeoBone bone, RenderType buffer, MultiBufferSource bufferSource, VertexConsumer vertices, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        if (bone.isHidingChildren())
            return;

        for (GeoBone childBone : bone.getChildBones()) {
            renderGeoBone(poseStack, animatable, childBone, buffer, bufferSource, vertices, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    public static void renderCube(PoseStack poseStack, GeoCube cube, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Translating to the pivot, rotating, then translating back turns the cube about its pivot
        // rather than about the bone origin.
        RenderUtils.translateToPivotPoint(poseStack, cube);
        RenderUtils.rotateMatrixAroundCube(poseStack, cube);
        RenderUtils.translateAwayFromPivotPoint(poseStack, cube);

        // The 3x3 matrix transforms normals and the 4x4 matrix transforms positions; both are read
        // after the pivot rotation so they match.
        Matrix3f normalisedPoseState = poseStack.m_85850_().m_252943_();
        Matrix4f poseState = poseStack.m_85850_().m_252922_();

        for (GeoQuad quad : cube.quads()) {
            // Null quads are skipped, so a cube can leave faces undrawn.
            if (quad == null) {
                continue;
            }
            // The stored normal is copied first because JOML's transform writes its result into
            // the vector passed in, which would otherwise change the cube data for later frames.
            Vector3f normal = normalisedPoseState.transform(new Vector3f(quad.normal()));

            // GeckoLib may adjust the transformed normal for this cube before it is shared by
            // every vertex of the quad.
            RenderUtils.fixInvertedFlatCube(cube, normal);
            createVerticesOfQuad(quad, poseState, normal, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    public static void createVerticesOfQuad(GeoQuad quad, Matrix4f poseState, Vector3f normal, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        for (GeoVertex vertex : quad.vertices()) {
            Vector3f position = vertex.position();
            // w = 1 makes the matrix's translation apply to the position; a fresh vector is used
            // because the transform overwrites it in place.
            Vector4f vector4f = poseState.transform(new Vector4f(position.x(), position.y(), position.z(), 1.0F));
            // Position, colour, texture coordinates, overlay, light and the quad's shared normal
            // all go to the consumer in a single call per vertex.
            buffer.m_5954_(vector4f.x(), vector4f.y(), vector4f.z(), red, green, blue, alpha, vertex.texU(), vertex.texV(), packedOverlay, packedLight, normal.x(), normal.y(), normal.z());
        }
    }

    /**
     * Players that are not AbstractClientPlayer instances always count as not slim; the comparison
     * ignores case.
     */
    @OnlyIn(Dist.CLIENT)
    public static boolean haveSmallArms(Player entity) {
        if (entity instanceof AbstractClientPlayer) {
            return ((AbstractClientPlayer) entity).m_108564_().equalsIgnoreCase("slim");
        } else {
            return false;
        }
    }

    /**
     * Emits 24 vertices with no normals or texture coordinates, in six groups of four coplanar
     * corners: the first two groups each share one y field, the next two one z field, the last two
     * one x field, so they form faces only when the builder takes vertices four at a time.
     */
    public static void renderFilledBox(PoseStack matrixStack, VertexConsumer builder, AABB box, float red, float green, float blue, float alpha, int combinedLightIn) {
        Matrix4f pose = matrixStack.m_85850_().m_252922_();
        builder.m_252986_(pose, (float) box.f_82288_, (float) box.f_82292_, (float) box.f_82290_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82288_, (float) box.f_82292_, (float) box.f_82293_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82291_, (float) box.f_82292_, (float) box.f_82293_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82291_, (float) box.f_82292_, (float) box.f_82290_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82288_, (float) box.f_82289_, (float) box.f_82290_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82291_, (float) box.f_82289_, (float) box.f_82290_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82291_, (float) box.f_82289_, (float) box.f_82293_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82288_, (float) box.f_82289_, (float) box.f_82293_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82288_, (float) box.f_82289_, (float) box.f_82290_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82288_, (float) box.f_82292_, (float) box.f_82290_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82291_, (float) box.f_82292_, (float) box.f_82290_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82291_, (float) box.f_82289_, (float) box.f_82290_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82288_, (float) box.f_82289_, (float) box.f_82293_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82291_, (float) box.f_82289_, (float) box.f_82293_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82291_, (float) box.f_82292_, (float) box.f_82293_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82288_, (float) box.f_82292_, (float) box.f_82293_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82291_, (float) box.f_82289_, (float) box.f_82290_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82291_, (float) box.f_82292_, (float) box.f_82290_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82291_, (float) box.f_82292_, (float) box.f_82293_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82291_, (float) box.f_82289_, (float) box.f_82293_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82288_, (float) box.f_82289_, (float) box.f_82290_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82288_, (float) box.f_82289_, (float) box.f_82293_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82288_, (float) box.f_82292_, (float) box.f_82293_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
        builder.m_252986_(pose, (float) box.f_82288_, (float) box.f_82292_, (float) box.f_82290_).m_85950_(red, green, blue, alpha).m_85969_(combinedLightIn).m_5752_();
    }
}
