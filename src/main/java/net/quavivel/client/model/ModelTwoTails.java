package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Two Tails (Matatabi). Besides the body it has a shell of flames around head, body and tails;
 * the flames are drawn only while setFlamedVisible(true) is in force, and then alone, so the
 * flame layer can draw them with its own texture over the body pass. Built from LegacyPart boxes
 * in the constructor, so its layer is empty.
 */
public class ModelTwoTails<T extends Entity> extends LegacyTailedBeastModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "two_tails"), "main");
    private final LegacyPart flames;
    private boolean flamedVisible;

    public ModelTwoTails() {
        super(2);
        // Flames hang from the body so they follow it; inflated boxes wrap the body and a
        // crest over the back.
        this.flames = new LegacyPart(this);
        this.field_78148_b.func_78792_a(this.flames);
        // Inflated by 1.5 on every side, this 12x10x18 box draws as 15x13x21 and wraps the body.
        // The crest below it spans y -12 to -6, so it sits on top of that box.
        this.flames.field_78804_l.add(new LegacyBox(this.flames, 0, 16, -6.0F, -6.0F, -9.0F, 12.0F, 10.0F, 18.0F, 1.5F, false));
        this.flames.field_78804_l.add(new LegacyBox(this.flames, 0, 44, -3.0F, -12.0F, -8.0F, 6.0F, 6.0F, 16.0F, 0.0F, false));
    }

    public static LayerDefinition createBodyLayer() {
        return LegacyBijuModel.emptyLayer();
    }

    /**
     * The flag stays set across frames. Only another call changes it, so a flame pass must be
     * followed by setFlamedVisible(false) before the next body pass.
     */
    public void setFlamedVisible(boolean visible) {
        this.flamedVisible = visible;
    }

    /** Hides the parts that would block the view of a rider in first person. */
    public void setHideMountedFirstPersonParts(boolean hide) {
        setHideHead(hide);
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        // Both branches set the flames' flag. A flame pass therefore never leaves the shell
        // switched on for the body pass, and the body pass never leaves it off for the flame pass.
        if (this.flamedVisible) {
            // Flame pass: only the shell. The body's own boxes are skipped by drawing the flame
            // part under the body's pose without the body itself.
            this.field_78148_b.field_78806_j = true;
            // The push is paired with the pop below, before the early return, so the caller's pose
            // stack comes back balanced.
            this.currentPoseStack.m_85836_();
            this.field_78148_b.sync();
            this.field_78148_b.translateAndRotateLegacy(this.currentPoseStack);
            this.flames.field_78806_j = true;
            this.flames.sync();
            this.flames.renderSelf(this.currentPoseStack, this.currentBuffer, this.currentPackedLight, this.currentPackedOverlay,
                    this.currentRed, this.currentGreen, this.currentBlue, this.currentAlpha);
            this.currentPoseStack.m_85849_();
            return;
        }
        this.flames.field_78806_j = false;
        super.func_78088_a(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
    }
}
