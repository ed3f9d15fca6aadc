/*
 * Holds one node of a part tree that is posed through plain public fields and mirrored into
 * vanilla ModelPart objects. Callers set the position, rotation and visibility fields, then sync
 * copies them down the tree into modelPart, which carries the children, and into selfModelPart,
 * which holds only this node's cubes at a zero pose. translateAndRotateLegacy and renderSelf let a
 * renderer apply this node's transform and draw its own cubes apart from its children.
 * captureBasePose and resetToBasePose snapshot and restore the pose fields.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

class LegacyPart {
    final LegacyBijuModel<?> owner;
    /**
     * The same list instance is handed to both ModelPart constructors, so both parts are built
     * over one shared cube list.
     */
    final List<ModelPart.Cube> field_78804_l = new ArrayList<>();
    final List<LegacyPart> legacyChildren = new ArrayList<>();
    /**
     * Filled with keys child0, child1, ... by func_78792_a; this map instance is the one modelPart
     * is constructed with, while selfModelPart gets an empty map so it draws no children.
     */
    final LinkedHashMap<String, ModelPart> children = new LinkedHashMap<>();
    final ModelPart modelPart;
    final ModelPart selfModelPart;

    public float field_78800_c;
    public float field_78797_d;
    public float field_78798_e;
    public float field_78795_f;
    public float field_78796_g;
    public float field_78808_h;
    public boolean field_78806_j = true;
    private int childIndex;
    private float baseX;
    private float baseY;
    private float baseZ;
    private float baseXRot;
    private float baseYRot;
    private float baseZRot;
    /**
     * Defaults to true, so resetToBasePose before any captureBasePose leaves the part visible; the
     * other base fields default to zero.
     */
    private boolean baseVisible = true;

    LegacyPart(LegacyBijuModel<?> owner) {
        this.owner = owner;
        this.modelPart = new ModelPart(this.field_78804_l, this.children);
        this.selfModelPart = new ModelPart(this.field_78804_l, Collections.emptyMap());
        // Registration comes last, after both ModelParts exist, so the owner receives a fully
        // built part.
        this.owner.registerLegacyPart(this);
    }

    LegacyPart func_78793_a(float x, float y, float z) {
        this.field_78800_c = x;
        this.field_78797_d = y;
        this.field_78798_e = z;
        return this;
    }

    void func_78792_a(LegacyPart part) {
        this.legacyChildren.add(part);
        // The counter only grows, so each child gets a distinct key; adding the same part twice
        // lists it twice in both legacyChildren and children.
        this.children.put("child" + this.childIndex++, part.modelPart);
    }

    /**
     * The scale argument is unused; drawing is delegated to the owner's renderPart with this part.
     */
    void func_78785_a(float scale) {
        this.owner.renderPart(this);
    }

    /**
     * Copies position and rotation only; the visibility flag field_78806_j keeps its current
     * value.
     */
    void func_178686_a(LegacyPart other) {
        this.field_78800_c = other.field_78800_c;
        this.field_78797_d = other.field_78797_d;
        this.field_78798_e = other.field_78798_e;
        this.field_78795_f = other.field_78795_f;
        this.field_78796_g = other.field_78796_g;
        this.field_78808_h = other.field_78808_h;
    }

    void captureBasePose() {
        this.baseX = this.field_78800_c;
        this.baseY = this.field_78797_d;
        this.baseZ = this.field_78798_e;
        this.baseXRot = this.field_78795_f;
        this.baseYRot = this.field_78796_g;
        this.baseZRot = this.field_78808_h;
        this.baseVisible = this.field_78806_j;
    }

    void resetToBasePose() {
        this.field_78800_c = this.baseX;
        this.field_78797_d = this.baseY;
        this.field_78798_e = this.baseZ;
        this.field_78795_f = this.baseXRot;
        this.field_78796_g = this.baseYRot;
        this.field_78808_h = this.baseZRot;
        this.field_78806_j = this.baseVisible;
    }

    /**
     * Needs to run after the pose fields change and before modelPart is drawn. selfModelPart
     * always gets a zero pose, so it draws the cubes wherever the caller's stack already is, as
     * after translateAndRotateLegacy.
     */
    void sync() {
        this.modelPart.m_104227_(this.field_78800_c, this.field_78797_d, this.field_78798_e);
        this.modelPart.m_171327_(this.field_78795_f, this.field_78796_g, this.field_78808_h);
        this.modelPart.f_104207_ = this.field_78806_j;
        this.selfModelPart.m_104227_(0.0F, 0.0F, 0.0F);
        this.selfModelPart.m_171327_(0.0F, 0.0F, 0.0F);
        this.selfModelPart.f_104207_ = this.field_78806_j;

        // Children are synced after their parent, depth first in insertion order.
        for (LegacyPart child : this.legacyChildren) {
            child.sync();
        }
    }

    /**
     * Counts the cubes of this part and every descendant; for example, 2 own cubes plus a child
     * with 3 gives 5.
     */
    int countRenderableCubes() {
        int total = this.field_78804_l.size();

        for (LegacyPart child : this.legacyChildren) {
            total += child.countRenderableCubes();
        }

        return total;
    }

    void translateAndRotateLegacy(PoseStack matrixStack) {
        // Positions are divided by 16, so a field value of 8 moves the stack by 0.5.
        matrixStack.m_252880_(this.field_78800_c / 16.0F, this.field_78797_d / 16.0F, this.field_78798_e / 16.0F);
        // Rotations apply in the order field_78808_h, field_78796_g, field_78795_f, each about its
        // own Axis constant; a zero angle is skipped.
        if (this.field_78808_h != 0.0F) {
            matrixStack.m_252781_(Axis.f_252403_.m_252961_(this.field_78808_h));
        }

        if (this.field_78796_g != 0.0F) {
            matrixStack.m_252781_(Axis.f_252436_.m_252961_(this.field_78796_g));
        }

        if (this.field_78795_f != 0.0F) {
            matrixStack.m_252781_(Axis.f_252529_.m_252961_(this.field_78795_f));
        }
    }

    void renderSelf(PoseStack matrixStack, VertexConsumer builder, int light, int overlay, float red, float green,
            float blue, float alpha) {
        // A part with no cubes draws nothing, not even through selfModelPart.
        if (this.field_78804_l.isEmpty()) {
            return;
        }

        boolean renderedManual = false;

        // LegacyBox cubes draw themselves; as soon as any other cube type is met, the whole
        // selfModelPart is drawn and the method returns.
        for (ModelPart.Cube cube : this.field_78804_l) {
            if (cube instanceof LegacyBox legacyBox) {
                legacyBox.renderLegacy(matrixStack, builder, light, overlay, red, green, blue, alpha);
                renderedManual = true;
            } else {
                this.selfModelPart.m_104306_(matrixStack, builder, light, overlay, red, green, blue, alpha);
                return;
            }
        }

        if (!renderedManual) {
            this.selfModelPart.m_104306_(matrixStack, builder, light, overlay, red, green, blue, alpha);
        }
    }
}
