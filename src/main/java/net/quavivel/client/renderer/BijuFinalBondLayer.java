/*
 * Draws a cloak or bond model over any entity whose entry in BijuBondClientState has the final
 * bond active, regardless of what the entity wears. The state is looked up by the entity's
 * m_19879_ id each frame; tail counts outside 1 to 9 or a true m_20145_ skip drawing. A freshly
 * built cloak ItemStack carrying tags derived from the state is passed to the model's preparation,
 * while texture and colour tint are chosen from the tail count and the aspect string. The draw
 * always uses the fixed packed light 0xF000F0 instead of the world light.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.quavivel.client.BijuBondClientState;
import net.quavivel.client.model.ModelBijuCloak;
import net.quavivel.init.ModItems;

public final class BijuFinalBondLayer<T extends LivingEntity> extends RenderLayer<T, PlayerModel<T>> {
    private final ModelBijuCloak<T> model = new ModelBijuCloak<>(ModelBijuCloak.createBodyLayer().m_171564_());

    public BijuFinalBondLayer(RenderLayerParent<T, PlayerModel<T>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        BijuBondClientState.State state = BijuBondClientState.get(player.m_19879_());
        if (!state.finalBondActive() || state.tails() < 1 || state.tails() > 9 || player.m_20145_()) {
            return;
        }
        // A new stack is built on every frame this layer draws; nothing is cached between frames.
        ItemStack visualStack = visualStackFor(state);
        poseStack.m_85836_();
        this.m_117386_().m_102872_(this.model);
        this.model.prepareForFullBodyFade(player, visualStack);
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110470_(textureFor(state)));
        float[] color = aspectTint(state);
        // The four tint values become the red, green, blue and alpha multipliers of the model
        // draw.
        this.model.m_7695_(poseStack, consumer, 0xF000F0, OverlayTexture.f_118083_, color[0], color[1], color[2], color[3]);
        poseStack.m_85849_();
    }

    private static ItemStack visualStackFor(BijuBondClientState.State state) {
        // The stack's tag is filled with fixed level 2 values and 4800 xp, with only the tail
        // count and aspect taken from the state.
        ItemStack stack = new ItemStack(ModItems.BIJU_CLOAK_BODY.get());
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("Tails", state.tails());
        tag.m_128405_("BijuCloakLevel", 2);
        tag.m_128405_("BijuCloakVisualLevel", 2);
        tag.m_128405_("BijuCloakXp", 4800);
        // The unlocked-tails value is kept at one or more even if tails were zero.
        tag.m_128405_("BijuUnlockedTails", Math.max(1, state.tails()));
        tag.m_128379_("NYDOBijuBondDefeatedVisual", true);
        tag.m_128379_("NYDOBijuBondControlledVisual", true);
        tag.m_128359_("NYDOBijuKuramaAspectVisual", state.aspect());
        return stack;
    }

    private static float[] aspectTint(BijuBondClientState.State state) {
        // Only nine tails with the exact lowercase aspect "yin" or "yang" gets a warm tint; every
        // other case draws untinted at 0.96 alpha.
        if (state.tails() == 9 && "yin".equals(state.aspect())) return new float[]{1.0F, 0.92F, 0.68F, 0.96F};
        if (state.tails() == 9 && "yang".equals(state.aspect())) return new float[]{1.0F, 0.76F, 0.40F, 0.98F};
        return new float[]{1.0F, 1.0F, 1.0F, 0.96F};
    }

    private static ResourceLocation textureFor(BijuBondClientState.State state) {
        int tails = state.tails();
        if (tails == 9) {
            // Comparing from the literal side keeps a null aspect safe, and any aspect other than
            // "yang", null included, picks the yin texture.
            if ("yang".equals(state.aspect())) {
                return new ResourceLocation("quavivel", "textures/biju_bond/cloak/bijucloak_kcm2_kurama_yang.png");
            }
            return new ResourceLocation("quavivel", "textures/biju_bond/cloak/bijucloak_kcm2_kurama_yin.png");
        }
        // Tail counts 1 to 8 map to a name, so tails 3 gives textures/biju_bond/baryon/isobu.png
        // under the quavivel namespace.
        String name = switch (tails) {
            case 1 -> "shukaku";
            case 2 -> "matatabi";
            case 3 -> "isobu";
            case 4 -> "songoku";
            case 5 -> "kokuo";
            case 6 -> "saiken";
            case 7 -> "chomei";
            case 8 -> "gyuki";
            default -> "kurama";
        };
        return new ResourceLocation("quavivel", "textures/biju_bond/baryon/" + name + ".png");
    }
}
