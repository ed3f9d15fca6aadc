/*
 * Builds and poses a player-shaped shell with nine tail cubes attached to the part that
 * createBodyLayer calls body. prepare must run before posing, because it stores the form and age
 * that m_6973_ reads and decides how many tails show. prepareArmShell instead leaves only
 * f_102811_ and f_102812_ visible for a separate pass. m_6973_ then sways each tail around its
 * built-in angles, with a wider swing for later forms.
 */
package com.sysalix.voidscythe.client.model;

import com.sysalix.voidscythe.item.NarutoFormManager;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;

/** Cloak shell with chakra tails whose count and sway strength depend on Naruto's current form. */
public class NarutoCloakModel extends HumanoidModel<AbstractClientPlayer> {
    /**
     * The constructor also iterates this array's length, and createBodyLayer loops to a literal 9,
     * so the tail count must change in all three places together.
     */
    private final ModelPart[] tails = new ModelPart[9];
    /**
     * Until prepare runs, this stays BASE, which maps to zero visible tails.
     */
    private NarutoFormManager.Form form = NarutoFormManager.Form.BASE;
    /**
     * Set by prepare; m_6973_ animates from this value rather than from its ageInTicks argument.
     */
    private float age;

    public NarutoCloakModel(ModelPart root) {
        super(root);
        for (int i = 0; i < tails.length; i++) {
            tails[i] = this.f_102810_.m_171324_("chakra_tail_" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(0.38f), 0.0f);
        PartDefinition root = mesh.m_171576_();
        // Redefines both arms as cubes 4.68 wide and 12.65 tall, inflated by 0.18, on top of the
        // 0.38-inflated base mesh.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16)
                .m_171488_(-3.34f, -2.28f, -2.34f, 4.68f, 12.65f, 4.68f, new CubeDeformation(0.18f)),
                PartPose.m_171419_(-5.0f, 2.0f, 0.0f));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_()
                .m_171488_(-1.34f, -2.28f, -2.34f, 4.68f, 12.65f, 4.68f, new CubeDeformation(0.18f)).m_171555_(false),
                PartPose.m_171419_(5.0f, 2.0f, 0.0f));

        PartDefinition body = root.m_171597_("body");
        for (int i = 0; i < 9; i++) {
            // Each step away from the centre tail (i = 4) adds 0.36 sideways, 0.19 to the fifth
            // pose value and 0.065 to the sixth. Tail 0 therefore sits at -1.44 and tail 8 at
            // 1.44.
            float spread = (i - 4) * 0.36f;
            float side = (i - 4) * 0.19f;
            float curl = (i - 4) * 0.065f;
            body.m_171599_("chakra_tail_" + i, CubeListBuilder.m_171558_().m_171514_(0, 0)
                            .m_171488_(-0.72f, -0.72f, 0.0f, 1.44f, 1.44f, 11.5f, new CubeDeformation(0.12f)),
                    PartPose.m_171423_(spread, 8.75f, 2.55f, -0.88f, side, curl));
        }
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public void prepare(NarutoFormManager.Form form, float age) {
        this.form = form;
        this.age = age;
        // Makes every part visible, then hides f_102809_ and the two parts that prepareArmShell
        // shows, so this pass never draws those.
        this.m_8009_(true);
        this.f_102809_.f_104207_ = false;
        this.f_102811_.f_104207_ = false;
        this.f_102812_.f_104207_ = false;
        // BASE and any form not listed show no tails. Tails fill from index 0, so NINE_TAILS shows
        // indices 0 to 3.
        int visible = switch (form) {
            case NINE_TAILS -> 4;
            case KCM -> 6;
            case KCM2, SIX_PATHS -> 9;
            default -> 0;
        };
        for (int i = 0; i < tails.length; i++) tails[i].f_104207_ = i < visible;
    }

    /** Limb-only shell pass: hides everything except the two arms. */
    public void prepareArmShell() {
        this.f_102808_.f_104207_ = false;
        this.f_102809_.f_104207_ = false;
        this.f_102810_.f_104207_ = false;
        this.f_102813_.f_104207_ = false;
        this.f_102814_.f_104207_ = false;
        this.f_102811_.f_104207_ = true;
        this.f_102812_.f_104207_ = true;
        // form and age are left untouched, so posing still uses the values from the last prepare
        // call.
        for (ModelPart tail : tails) tail.f_104207_ = false;
    }

    @Override
    public void m_6973_(AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // This depends on enum order: KCM2 and every constant declared after it swing 1.45 times
        // as far, and earlier forms swing 1.05 times.
        float speed = form.ordinal() >= NarutoFormManager.Form.KCM2.ordinal() ? 1.45f : 1.05f;
        for (int i = 0; i < tails.length; i++) {
            ModelPart tail = tails[i];
            float spread = i - 4.0f;
            // The angles centre on the createBodyLayer pose, except that the first uses -0.82
            // instead of -0.88. For tail 0 the other two centre on -0.76 and -0.26.
            tail.f_104203_ = -0.82f + Mth.m_14031_(age * 0.08f + i * 0.7f) * 0.12f * speed;
            tail.f_104204_ = spread * 0.19f + Mth.m_14031_(age * 0.06f + i) * 0.11f * speed;
            tail.f_104205_ = spread * 0.065f + Mth.m_14089_(age * 0.07f + i * 0.5f) * 0.09f * speed;
        }
    }
}
