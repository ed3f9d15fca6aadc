/*
 * Renders each material part of the model in its own pass, with that part's texture. To do this it
 * hides every top-level bone, shows only one material root, and re-renders the whole model.
 * Emissive parts go to SusanooEyeRenderEngine. Other parts get a render type and buffer built from
 * the part's texture and are drawn with fixed light and overlay values and white, opaque colour.
 * The hidden and children-hidden flags of the top-level bones are saved first and put back in a
 * finally block, so later rendering sees them as they were even if a pass throws.
 */
package net.quavivel.client.susanoo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.quavivel.client.model.ModelSasukeSusanoo;
import net.quavivel.entity.EntitySusanooBase;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class SasukeSusanooFaceLayer<T extends EntitySusanooBase & GeoAnimatable>
        extends GeoRenderLayer<T> {
    public SasukeSusanooFaceLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, T entity, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource,
                       VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // Both flags are saved per index so the restore loop can match each root by position,
        // since the same list is read again later.
        List<GeoBone> roots = bakedModel.topLevelBones();
        boolean[] hiddenRoots = new boolean[roots.size()];
        boolean[] hiddenChildren = new boolean[roots.size()];
        for (int i = 0; i < roots.size(); i++) {
            GeoBone root = roots.get(i);
            hiddenRoots[i] = root.isHidden();
            hiddenChildren[i] = root.isHidingChildren();
            // Hiding every root and its children first means reRender only draws the one material
            // root revealed inside the loop.
            root.setHidden(true);
            root.setChildrenHidden(true);
        }
        try {
            for (ModelSasukeSusanoo.MaterialPart part : ModelSasukeSusanoo.materialParts(entity)) {
                GeoBone materialRoot = bakedModel.getBone(part.rootName()).orElse(null);
                // Parts whose root name is not in this baked model are skipped without any
                // drawing.
                if (materialRoot == null) continue;
                materialRoot.setHidden(false);
                materialRoot.setChildrenHidden(false);
                if (part.emissive()) {
                    SusanooEyeRenderEngine.render(getRenderer(), bakedModel, poseStack, bufferSource,
                            entity, materialRoot, part.texture(), partialTick);
                } else {
                    RenderType materialType = RenderType.m_110458_(part.texture());
                    VertexConsumer materialBuffer = bufferSource.m_6299_(materialType);
                    getRenderer().reRender(bakedModel, poseStack, bufferSource, entity, materialType,
                            materialBuffer, partialTick, 15728880, OverlayTexture.f_118083_,
                            1, 1, 1, 1);
                }
                // The root is hidden again before the next part so every pass draws only its own
                // part. A part that is listed twice is simply drawn twice.
                materialRoot.setHidden(true);
                materialRoot.setChildrenHidden(true);
            }
        } finally {
            // This runs even when a render call throws, so a failure mid-loop cannot leave the
            // model partly hidden for the next frame.
            for (int i = 0; i < roots.size(); i++) {
                roots.get(i).setHidden(hiddenRoots[i]);
                roots.get(i).setChildrenHidden(hiddenChildren[i]);
            }
        }
    }
}
