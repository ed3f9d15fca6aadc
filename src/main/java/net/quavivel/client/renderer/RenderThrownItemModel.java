/*
 * Renders a thrown entity by drawing an item model in its place. Each render call pushes the pose,
 * turns it by the entity yaw and a fixed 90 degrees, and shrinks it. It then picks an item from
 * the suppliers, using the alternate for a poisoned senbon, and draws it through the item
 * renderer. Finally it pops the pose and calls the base render.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Supplier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemSenbon;

public class RenderThrownItemModel<T extends Entity> extends EntityRenderer<T> {
    private final ItemRenderer itemRenderer;
    /**
     * Suppliers are read only inside render, so the items are fetched each frame rather than when
     * the renderer is built.
     */
    private final Supplier<? extends Item> item;
    private final Supplier<? extends Item> alternateItem;

    public RenderThrownItemModel(EntityRendererProvider.Context context, Supplier<? extends Item> item) {
        // With one supplier the alternate is the same item, so the poisoned branch draws the same
        // model.
        this(context, item, item);
    }

    public RenderThrownItemModel(EntityRendererProvider.Context context, Supplier<? extends Item> item, Supplier<? extends Item> alternateItem) {
        super(context);
        this.itemRenderer = context.m_174025_();
        this.item = item;
        this.alternateItem = alternateItem;
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Turn the item model to the entity's yaw and lay it along its flight direction.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        poseStack.m_85841_(0.75F, 0.75F, 0.75F);

        Item itemToRender = this.item.get();
        // Only a poisoned ItemSenbon.EntityArrowCustom switches to the alternate item; every other
        // entity keeps the main item.
        if (entity instanceof ItemSenbon.EntityArrowCustom senbon && senbon.isPoisoned()) {
            itemToRender = this.alternateItem.get();
        }

        // A new one-item stack is built on every call and drawn in the GROUND display context with
        // the entity's light and no overlay. The entity's level and id are passed as the last two
        // arguments.
        itemRenderer.m_269128_(new ItemStack(itemToRender), ItemDisplayContext.GROUND,
                packedLight, OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        // Returns the atlas constant TextureAtlas.f_118259_, since this renderer has no texture
        // file of its own.
        return TextureAtlas.f_118259_;
    }
}
