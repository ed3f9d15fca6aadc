/*
 * Draws extra item models attached to a Susanoo entity. While the entity is power-guarding it
 * draws a guard item, or the Yata mirror for the ITACHI profile. While the power action progress
 * is above zero it draws an action item. The SASUKE profile returns before either is drawn. Each
 * draw moves, rotates and scales the pose from the entity's yaw, width, height and phase, then
 * renders the item with ItemDisplayContext.FIXED. The four item stacks are static and are created
 * once when the class loads, then shared by every entity and frame.
 */
package net.quavivel.client.susanoo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.quavivel.client.renderer.RenderYataMirror;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.init.ModItems;
import net.quavivel.susanoo.SusanooProfiles;

public final class SusanooAbilityRenderHelper {
    private static final ItemStack TOTSUKA =
            new ItemStack(ModItems.TOTSUKA_SWORD.get());
    private static final ItemStack DRILL =
            new ItemStack(ModItems.SHISUI_DRILL.get());
    private static final ItemStack KRIS =
            new ItemStack(ModItems.KRIS_BLADES.get());
    private static final ItemStack CHAKRA_BOW =
            new ItemStack(ModItems.SUSANOO_CROSSBOW.get());

    public static void render(EntitySusanooBase entity, float entityYaw, float partialTick,
                              PoseStack poseStack, MultiBufferSource buffers) {
        // The SASUKE profile gets no guard or action items at all, so none of the branches below
        // apply to it.
        if (entity.getSusanooProfile() == SusanooProfiles.SASUKE) return;
        if (entity.isPowerGuarding())
            renderGuard(entity, entityYaw, partialTick, poseStack, buffers);

        float action = entity.getPowerActionProgress(partialTick);
        // ITACHI draws its action item only while the Sasuke animation action is 103. Every other
        // profile draws it whenever the progress is positive.
        if (action > 0.0F && (entity.getSusanooProfile() != SusanooProfiles.ITACHI
                || entity.getSasukeAnimationAction() == 103))
            renderAction(entity, entityYaw, action, poseStack, buffers);
    }

    private static void renderGuard(EntitySusanooBase entity, float entityYaw, float partialTick,
                                    PoseStack poseStack,
                                    MultiBufferSource buffers) {
        float impact = entity.getPowerImpactGlow(partialTick);
        // A later phase gets a larger guard item. Any phase not listed, such as CLOTHED, falls
        // back to 4.5.
        float scale = switch (entity.getSusanooPhase()) {
            case WINGED -> 10.0F;
            case HUMANOID -> 8.2F;
            case ARMORED -> 6.5F;
            default -> 4.5F;
        };
        // ITACHI uses the mirror, with its own scale table, placement and tint, instead of the
        // item path below.
        if (entity.getSusanooProfile() == SusanooProfiles.ITACHI) {
            renderYata(entity, entityYaw, partialTick, poseStack, buffers, impact);
            return;
        }

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));
        poseStack.m_85837_(0.0D, entity.m_20206_() * 0.52D,
                -(entity.m_20205_() * 0.56D + 0.35D));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
        // Impact adds 0.14 per unit. The tick-driven term is weighted by 0.018. With impact 1 and
        // that term at 0, a WINGED guard is scaled by 10 × 1.14 = 11.4.
        float pulse = 1.0F + impact * 0.14F
                + Mth.m_14031_((entity.f_19797_ + partialTick) * 0.22F) * 0.018F;
        poseStack.m_85841_(scale * pulse, scale * pulse, scale * pulse);
        Minecraft.m_91087_().m_91291_().m_269128_(guardItem(entity),
                ItemDisplayContext.FIXED, 15728880, OverlayTexture.f_118083_,
                poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
    }

    private static void renderYata(EntitySusanooBase entity, float entityYaw, float partialTick,
                                   PoseStack poseStack, MultiBufferSource buffers, float impact) {
        // This table also separates CLOTHED (2.25) from the smaller default, unlike the guard and
        // action tables.
        float scale = switch (entity.getSusanooPhase()) {
            case WINGED -> 4.2F;
            case HUMANOID -> 3.62F;
            case ARMORED -> 3.42F;
            case CLOTHED -> 2.25F;
            default -> 1.55F;
        };
        float pulse = 1.0F + impact * 0.08F
                + Mth.m_14031_((entity.f_19797_ + partialTick) * 0.16F) * 0.012F;
        float guardYaw = entityYaw;
        LivingEntity owner = entity.getOwnerPlayer();
        // When an owner player exists, the mirror faces along a yaw interpolated by partialTick
        // between two of the owner's rotation fields. Otherwise it uses the entity's yaw.
        if (owner != null) guardYaw = Mth.m_14189_(partialTick, owner.f_20886_, owner.f_20885_);
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-guardYaw));
        // The offsets scale with the entity's height and width, so the mirror keeps the same
        // position relative to the body as the phase changes its size.
        poseStack.m_85837_(0.0D, entity.m_20206_() * 0.50D,
                entity.m_20205_() * 0.54D + 0.38D);
        poseStack.m_85841_(scale * pulse, scale * pulse, scale * pulse);

        // The mirror animatable is prepared with this frame's age before renderTinted, so the
        // mirror's animation uses the current time.
        YataMirrorAnimatable.INSTANCE.prepare(entity.f_19797_ + partialTick);
        // The tint moves from the flame colour toward the guard adaptation colour by up to 72% of
        // the impact. With impact 0 it stays close to the flame colour.
        int adaptiveTint = blendColor(entity.getFlameColor(), entity.getPowerGuardAdaptationColor(), impact * 0.72F);
        RenderYataMirror.INSTANCE.renderTinted(poseStack, buffers, adaptiveTint,
                0.76F + impact * 0.16F, impact);
        poseStack.m_85849_();
    }

    /**
     * Splits both packed RGB ints into 8-bit red, green and blue channels by shifting 16, 8 and 0
     * bits and masking with 255. It then combines each pair of channels with the weight t and
     * repacks them. Any bits above the lowest 24 in either input are ignored.
     */
    private static int blendColor(int base, int adaptation, float amount) {
        float t = Mth.m_14036_(amount, 0.0F, 1.0F);
        int red = Mth.m_269140_(t, base >> 16 & 255, adaptation >> 16 & 255);
        int green = Mth.m_269140_(t, base >> 8 & 255, adaptation >> 8 & 255);
        int blue = Mth.m_269140_(t, base & 255, adaptation & 255);
        return red << 16 | green << 8 | blue;
    }

    private static void renderAction(EntitySusanooBase entity, float entityYaw, float progress,
                                     PoseStack poseStack,
                                     MultiBufferSource buffers) {
        float scale = switch (entity.getSusanooPhase()) {
            case WINGED -> 12.0F;
            case HUMANOID -> 9.5F;
            case ARMORED -> 7.5F;
            default -> 5.0F;
        };
        // Both the height factor and the distance below follow lunge. At lunge 0 the item sits at
        // 0.42 × height and 0.20 × width. At lunge 1 these become 0.46 × height and 0.72 × width.
        float lunge = Mth.m_14031_(progress * (float) Math.PI);
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));
        poseStack.m_85837_(entity.m_20205_() * 0.30D,
                entity.m_20206_() * (0.42D + lunge * 0.04D),
                -(entity.m_20205_() * (0.20D + lunge * 0.52D)));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-38.0F));
        poseStack.m_85841_(scale, scale, scale);
        Minecraft.m_91087_().m_91291_().m_269128_(actionItem(entity),
                ItemDisplayContext.FIXED, 15728880, OverlayTexture.f_118083_,
                poseStack, buffers, entity.m_9236_(), entity.m_19879_() + 1);
        poseStack.m_85849_();
    }

    /**
     * SHISUI always gets the drill. The listed profile ids get the kris blades, and every other
     * profile gets the chakra bow. Ids are compared as exact path strings.
     */
    private static ItemStack guardItem(EntitySusanooBase entity) {
        if (entity.getSusanooProfile() == SusanooProfiles.SHISUI) return DRILL;
        String id = entity.getSusanooProfile().id().m_135815_();
        return id.equals("madara") || id.equals("madara_ems") || id.equals("indra")
                || id.equals("nanashi") || id.equals("izuna") ? KRIS : CHAKRA_BOW;
    }

    /**
     * Only the ITACHI and SHISUI profiles get special action items. Every other profile draws the
     * kris blades.
     */
    private static ItemStack actionItem(EntitySusanooBase entity) {
        if (entity.getSusanooProfile() == SusanooProfiles.ITACHI) return TOTSUKA;
        if (entity.getSusanooProfile() == SusanooProfiles.SHISUI) return DRILL;
        return KRIS;
    }

    private SusanooAbilityRenderHelper() {}
}
