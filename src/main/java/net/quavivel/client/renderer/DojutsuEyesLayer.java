/*
 * Draws dojutsu eye visuals on a player's head: layered eye quads for each eye, a glowing forehead
 * mark, or a full-bright horned chakra-mode head in their place. The render method picks the
 * player that supplies the visuals (a cinematic actor's source player, if there is one) and reads
 * both eye stacks from a DojutsuVisualCache snapshot, falling back to a Tenseigan worn in the head
 * slot. It then syncs iris visibility through DojutsuEyeRenderEngine. Next it either draws the
 * chakra-mode head and stops, or draws each eye half and each forehead mark. During two genjutsu
 * cinematics, a Sharingan caster's animated iris crossfades into a separately rotated iris quad
 * timed by the cinematic's elapsed time.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.quavivel.PlayerTracker;
import net.quavivel.client.DojutsuVisualCache;
import net.quavivel.client.cinematic.NydoCinematicActorRenderer;
import net.quavivel.client.cinematic.NydoCinematicDefinition;
import net.quavivel.client.cinematic.NydoCinematicDirector;
import net.quavivel.client.cinematic.NydoCinematicSceneActors;
import net.quavivel.entity.EntityHakkeshoKeiten;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemByakugan;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.item.ItemSharingan;
import net.quavivel.item.ItemTenseigan;

public class DojutsuEyesLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Texture bound for both draw passes of the chakra-mode head model.
     */
    private static final ResourceLocation TENSEIGAN_MODE_TEXTURE =
        new ResourceLocation("quavivel", "textures/tenseiganhelmet.png");
    /**
     * These two ids are compared with the running cinematic definition's id; only these scenes
     * enable the rotating iris.
     */
    private static final ResourceLocation SHARINGAN_LEFT_CINEMATIC =
        new ResourceLocation("quavivel", "genjutsu/sharingan_left");
    private static final ResourceLocation SHISUI_CINEMATIC =
        new ResourceLocation("quavivel", "genjutsu/shisui");

    /**
     * Null until the first chakra-mode render; getTenseiganModeModel builds it then and reuses it
     * afterwards.
     */
    private TenseiganModeHeadModel<AbstractClientPlayer> tenseiganModeModel;

    public DojutsuEyesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                        AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (player.m_5833_()) return;

        AbstractClientPlayer visualSource = player;
        // A staged cinematic actor takes its eye stacks from the source player it represents,
        // while player itself is still used for chakra mode, highlight checks and textures.
        Entity cinematicSource = NydoCinematicSceneActors.sourceOf(player);
        if (cinematicSource instanceof AbstractClientPlayer sourcePlayer) {
            visualSource = sourcePlayer;
        }

        DojutsuVisualCache.Snapshot snapshot = DojutsuVisualCache.get(visualSource);
        // Recorded before the fallback replaces snapshot, so a head-slot Tenseigan fallback can
        // never trigger chakra mode.
        boolean nativeEyeSnapshot = !snapshot.isEmpty();
        if (snapshot.isEmpty()) {
            // Irises are marked hidden as soon as the cache has nothing; if the fallback is also
            // empty, nothing at all is drawn.
            DojutsuEyeRenderEngine.markIrisesHidden(visualSource, ageInTicks);
            snapshot = getFallbackPhysicalTenseiganSnapshot(visualSource);
            if (snapshot.isEmpty()) return;
        }

        ItemStack right = snapshot.eye(DojutsuSlotInventory.Eye.RIGHT);
        ItemStack left = snapshot.eye(DojutsuSlotInventory.Eye.LEFT);

        // Iris visibility is synced before the chakra-mode check, so it stays current even on
        // frames where the eye halves are skipped.
        DojutsuEyeRenderEngine.syncIrisVisibility(visualSource, right, DojutsuSlotInventory.Eye.RIGHT, ageInTicks);
        DojutsuEyeRenderEngine.syncIrisVisibility(visualSource, left, DojutsuSlotInventory.Eye.LEFT, ageInTicks);

        ItemStack modeTenseigan = nativeEyeSnapshot
            ? getUsableTenseiganForChakraMode(player, right, left)
            : ItemStack.f_41583_;
        if (!modeTenseigan.m_41619_()) {
            renderTenseiganChakraModeHead(poseStack, bufferSource, player, modeTenseigan);
            return;
        }

        // With base 200, glowAlpha swings between 200 and 255; one value is shared by both halves
        // and both marks so they pulse together.
        int glowAlpha = EyeGlow.pulseAlpha(ageInTicks, 200);

        // Right eye is drawn before left; each call returns early on an empty or non-dojutsu
        // stack.
        renderHalf(poseStack, bufferSource, packedLight, player, visualSource, right,
            DojutsuSlotInventory.Eye.RIGHT, glowAlpha, ageInTicks, partialTick);
        renderHalf(poseStack, bufferSource, packedLight, player, visualSource, left,
            DojutsuSlotInventory.Eye.LEFT, glowAlpha, ageInTicks, partialTick);
        renderForeheadMark(poseStack, bufferSource, packedLight, player, right, glowAlpha);
        renderForeheadMark(poseStack, bufferSource, packedLight, player, left, glowAlpha);
    }

    /**
     * With no Tenseigan on the head, both eyes are empty stacks, which the caller's isEmpty check
     * turns into an early return.
     */
    private DojutsuVisualCache.Snapshot getFallbackPhysicalTenseiganSnapshot(AbstractClientPlayer player) {
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        // A Tenseigan worn in the head slot stands in for both eyes.
        return head.m_41720_() instanceof ItemTenseigan.Base
            ? new DojutsuVisualCache.Snapshot(head, head, DojutsuSlotInventory.Eye.RIGHT)
            : new DojutsuVisualCache.Snapshot(ItemStack.f_41583_, ItemStack.f_41583_, DojutsuSlotInventory.Eye.RIGHT);
    }

    /**
     * The head slot is checked first, then right, then left; the first usable eye stack wins, and
     * the empty stack means no chakra mode.
     */
    private ItemStack getUsableTenseiganForChakraMode(AbstractClientPlayer player,
                                                      ItemStack right, ItemStack left) {
        // Only while the chakra-mode item is held in the main hand and not on cooldown.
        // A usable Tenseigan in the head slot leaves the mode head to other rendering.
        if (!player.m_21205_().m_150930_(ModItems.TENSEIGAN_CHAKRA_MODE.get())
            || player.m_36335_().m_41519_(ModItems.TENSEIGAN_CHAKRA_MODE.get())) {
            return ItemStack.f_41583_;
        }

        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        if (ItemTenseigan.canUseChakraMode(head, player)) return ItemStack.f_41583_;
        if (ItemTenseigan.canUseChakraMode(right, player)) return right;
        if (ItemTenseigan.canUseChakraMode(left, player)) return left;
        return ItemStack.f_41583_;
    }

    /**
     * Both draw passes use full brightness (15728880) and the no-overlay value, so the mode head
     * ignores world light.
     */
    private void renderTenseiganChakraModeHead(PoseStack poseStack, MultiBufferSource bufferSource,
                                               AbstractClientPlayer player, ItemStack tenseiganStack) {
        // The player model is handed the mode model through m_102872_ before the mode parts are
        // configured.
        TenseiganModeHeadModel<AbstractClientPlayer> model = getTenseiganModeModel();
        PlayerModel<AbstractClientPlayer> playerModel = m_117386_();
        playerModel.m_102872_(model);
        model.prepareTenseiganMode(tenseiganStack);

        // One consumer serves both the main model pass and the separate middle-horn pass.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(TENSEIGAN_MODE_TEXTURE));
        model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
            1.0f, 1.0f, 1.0f, 1.0f);

        // The middle horn is drawn separately, positioned by the hat part.
        model.renderMiddleHorn(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
            1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Builds the ModelHelmetSnug body layer once per layer instance and wraps its root part.
     */
    private TenseiganModeHeadModel<AbstractClientPlayer> getTenseiganModeModel() {
        if (tenseiganModeModel == null) {
            ModelPart root = ItemDojutsu.ClientModel.ModelHelmetSnug.createBodyLayer().m_171564_();
            tenseiganModeModel = new TenseiganModeHeadModel<>(root);
        }

        return tenseiganModeModel;
    }

    private static class TenseiganModeHeadModel<T extends AbstractClientPlayer>
            extends ItemDojutsu.ClientModel.ModelHelmetSnug<T> {

        private TenseiganModeHeadModel(ModelPart root) {
            super(root);
        }

        /**
         * Calibration is applied with an empty stack. Flags keep the head and highlight and hide
         * the headwear and forehead, and prepareForSlot(HEAD) runs before the face and horns are
         * forced on.
         */
        private void prepareTenseiganMode(ItemStack stack) {
            applyEyeCalibration(ItemStack.f_41583_);
            headHide = false;
            headwearHide = true;
            highlightHide = false;
            foreheadHide = true;
            prepareForSlot(EquipmentSlot.HEAD);

            // Force the face and all three horns visible after prepareForSlot.
            baseFace.f_104207_ = true;
            onface.f_104207_ = true;
            hornRight.f_104207_ = true;
            hornLeft.f_104207_ = true;
            hornMiddle.f_104207_ = true;
        }

        private void renderMiddleHorn(PoseStack poseStack, VertexConsumer consumer,
                                      int packedLight, int packedOverlay,
                                      float red, float green, float blue, float alpha) {
            // The pose is pushed so the transform from f_102809_ applies only to this horn and not
            // to later draws.
            if (!hornMiddle.f_104207_) return;

            poseStack.m_85836_();
            f_102809_.m_104299_(poseStack);
            hornMiddle.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
            poseStack.m_85849_();
        }
    }

    private void renderHalf(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                            AbstractClientPlayer player, AbstractClientPlayer visualSource,
                            ItemStack stack, DojutsuSlotInventory.Eye eye, int glowAlpha,
                            float ageInTicks, float partialTick) {
        // Null, empty or non-ItemDojutsu.Base stacks draw nothing.
        if (stack == null || stack.m_41619_()) return;
        if (!(stack.m_41720_() instanceof ItemDojutsu.Base)) {
            return;
        }

        ResourceLocation texture = DojutsuEyeRenderEngine.resolveAtlasTexture(player, stack);
        // Checked before the push, so an early return never leaves the pose stack unbalanced.
        if (texture == null) return;

        // The head part's transform comes first and the per-stack calibration after it; the pop at
        // the end of this method pairs with this push.
        poseStack.m_85836_();
        m_117386_().f_102808_.m_104299_(poseStack);
        DojutsuEyeRenderEngine.applyEyeCalibration(poseStack, stack);

        // Layers go base, overlay, iris, each slightly further in front of the face.
        DojutsuEyeRenderEngine.renderEyeBase(poseStack, bufferSource, stack, texture, eye,
            packedLight, -4.18f);
        // Depths step from -4.18 to -4.215, then -4.245 for the iris and -4.285 for the rotated
        // iris; larger negative z sits further out.
        DojutsuEyeRenderEngine.renderEyeOverlay(poseStack, bufferSource, stack, texture, eye,
            packedLight, -4.215f);

        if (shouldRenderHighlight(player, stack)) {
            CinematicIrisSpin irisSpin = cinematicIrisSpin(player, stack, partialTick);
            // Visibility at or below 0.002 counts as no cinematic spin, and the regular animated
            // iris is drawn.
            if (irisSpin.visibility <= 0.002f) {
                DojutsuEyeRenderEngine.renderIris(poseStack, bufferSource, visualSource, stack, texture,
                    eye, glowAlpha, ageInTicks, -4.245f, true);
            } else {
                // Crossfade example: glowAlpha 230 and visibility 0.5 give a static alpha of 115,
                // while the rotated iris gets round(255*0.5) = 128. At visibility 1 the static
                // alpha is 0 and it is skipped.
                int staticIrisAlpha = Math.round(glowAlpha * (1.0f - irisSpin.visibility));
                if (staticIrisAlpha > 0) {
                    DojutsuEyeRenderEngine.renderStaticIris(poseStack, bufferSource, texture, eye,
                        staticIrisAlpha, -4.245f);
                }
                // Only a separate iris quad is rotated, not the whole eye.
                renderRotatingSeparatedIris(poseStack, bufferSource, texture, eye, irisSpin);
            }
        }

        poseStack.m_85849_();
    }

    /** Pure visual timing for the Sharingan/Shisui genjutsu iris animation. */
    private static CinematicIrisSpin cinematicIrisSpin(AbstractClientPlayer player, ItemStack stack, float partialTick) {
        // Non-Sharingan stacks and blinded Sharingans never spin.
        if (!(stack.m_41720_() instanceof ItemSharingan.Base) || ItemSharingan.isBlinded(stack)) {
            return CinematicIrisSpin.NONE;
        }
        NydoCinematicDirector director = NydoCinematicDirector.get();
        NydoCinematicDefinition definition = director.definition();
        AbstractClientPlayer caster = director.resolveActor(NydoCinematicDefinition.ActorRole.CASTER)
            instanceof AbstractClientPlayer value ? value : null;
        // caster may be null when the resolved actor is not a client player; the player matches if
        // it is the caster or a proxy of it.
        boolean presentedCaster = caster == player || NydoCinematicSceneActors.isProxyOf(player, caster);
        boolean supportedScene = definition != null
            && (SHARINGAN_LEFT_CINEMATIC.equals(definition.id)
                || SHISUI_CINEMATIC.equals(definition.id));
        if (!supportedScene || !presentedCaster) return CinematicIrisSpin.NONE;
        // The spin applies only while a staged actor is being rendered or when the player is
        // itself a proxy.
        if (!NydoCinematicActorRenderer.isRenderingStagedActor()
            && !NydoCinematicSceneActors.isProxy(player)) {
            return CinematicIrisSpin.NONE;
        }

        float time = (float) director.elapsed(partialTick);
        boolean shisui = SHISUI_CINEMATIC.equals(definition.id);
        // Example in the Sharingan scene at time 16: smoothstep(14,18,16) = 0.5, and the fade-out
        // term is 1 - 0 = 1, so visibility is 0.5.
        float visibility = shisui
            // Two separate visible windows in the Shisui scene.
            ? Math.max(
                smoothstep(2.0f, 7.0f, time) * (1.0f - smoothstep(45.0f, 56.0f, time)),
                smoothstep(326.0f, 332.0f, time) * (1.0f - smoothstep(354.0f, 360.0f, time)))
            : smoothstep(14.0f, 18.0f, time) * (1.0f - smoothstep(55.0f, 61.0f, time));
        if (visibility <= 0.002f) return CinematicIrisSpin.NONE;
        double angle;
        if (shisui) {
            // Each visible window eases through four full turns.
            angle = time < 100.0f
                ? (smoothstep(2.0f, 42.0f, time) * Math.PI * 8.0)
                : (smoothstep(326.0f, 352.0f, time) * Math.PI * 8.0);
        } else {
            // Eases through five full turns (10π) between times 14 and 55, then holds at 10π while
            // fading out from 55 to 61.
            angle = smoothstep(14.0f, 55.0f, time) * Math.PI * 10.0;
        }
        return new CinematicIrisSpin(visibility, angle);
    }

    private static void renderRotatingSeparatedIris(PoseStack poseStack, MultiBufferSource bufferSource,
                                                    ResourceLocation texture,
                                                    DojutsuSlotInventory.Eye eye,
                                                    CinematicIrisSpin spin) {
        // Visibility maps linearly onto 0 to 255; for example, 1.0 gives 255 and 0.2 gives 51.
        int alpha = Math.round(255.0f * spin.visibility);
        DojutsuEyeRenderEngine.renderRotatedIris(poseStack, bufferSource, texture, eye,
            spin.angle, alpha, -4.285f);
    }

    private record CinematicIrisSpin(float visibility, double angle) {
        /**
         * NONE has zero visibility, so renderHalf's 0.002 check takes the normal iris path.
         */
        private static final CinematicIrisSpin NONE = new CinematicIrisSpin(0.0f, 0.0);
    }

    /**
     * Clamps the position between the edges to [0,1] and applies 3t² - 2t³. The span is floored at
     * 0.0001 so equal edges cannot divide by zero. Example: smoothstep(14,18,15) gives t = 0.25
     * and 0.0625 * 2.5 = 0.15625.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float normalized = Math.max(0.0f, Math.min(1.0f, (value - edge0) / Math.max(0.0001f, edge1 - edge0)));
        return normalized * normalized * (3.0f - 2.0f * normalized);
    }

    /**
     * Called once per eye, so when both eyes qualify the mark is drawn twice at the same spot.
     */
    private void renderForeheadMark(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                    AbstractClientPlayer player, ItemStack stack, int glowAlpha) {
        if (stack == null || stack.m_41619_()) return;
        if (!shouldRenderForeheadMark(player, stack)) return;

        ResourceLocation texture = DojutsuEyeRenderEngine.resolveAtlasTexture(player, stack);
        if (texture == null) return;

        poseStack.m_85836_();
        m_117386_().f_102808_.m_104299_(poseStack);

        // Glowing mark on the forehead, set slightly in front of the face.
        EyeGlow.glowQuad(poseStack, bufferSource, texture,
            -1.94f, 2.06f, -6.62f, -2.62f, -4.225f,
            0.0f, 4.0f, 0.0f, 4.0f, 64.0f, 16.0f, glowAlpha);

        poseStack.m_85849_();
    }

    private static boolean shouldRenderHighlight(AbstractClientPlayer player, ItemStack stack) {
        // A Byakugan is highlighted only with the persistent "byakugan_activated" flag set or when
        // m_20202_() is an EntityHakkeshoKeiten.EC.
        if (stack.m_41720_() instanceof ItemByakugan.Base) {
            return player.getPersistentData().m_128471_("byakugan_activated")
                || player.m_20202_() instanceof EntityHakkeshoKeiten.EC;
        }
        if (stack.m_41720_() instanceof ItemSharingan.Base) {
            // A blinded Sharingan gets no highlight.
            return !ItemSharingan.isBlinded(stack);
        }
        // Any other dojutsu is always highlighted.
        return true;
    }

    private static boolean shouldRenderForeheadMark(AbstractClientPlayer player, ItemStack stack) {
        // Either activation check may match, and a ninja level of at least 180 is also required.
        boolean activated = ItemRinnegan.isRinnesharinganActivated(stack)
            || ItemByakugan.isRinnesharinganActivated(stack);
        return activated && PlayerTracker.getNinjaLevel(player) >= 180.0;
    }
}
