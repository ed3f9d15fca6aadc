/*
 * Renders any shopkeeper subtype through RenderBase and picks the texture from the entity's shop
 * type, so one renderer class serves every kind of merchant.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityNinjaShopkeeper;

public class RenderNinjaShopkeeper<T extends EntityNinjaShopkeeper.BaseShopkeeper> extends RenderBase<T> {
    private static final ResourceLocation MEDICAL = new ResourceLocation("quavivel", "textures/entity/merchant/medical_ninja_trader.png");
    private static final ResourceLocation CLOTHES = new ResourceLocation("quavivel", "textures/entity/merchant/neji_hyuga.png");
    private static final ResourceLocation SCROLLS = new ResourceLocation("quavivel", "textures/entity/merchant/indra_uchiha.png");
    private static final ResourceLocation RARE = new ResourceLocation("quavivel", "textures/entity/merchant/shisui_uchiha.png");

    public RenderNinjaShopkeeper(EntityRendererProvider.Context manager) {
        super(manager);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        // FOOD and WEAPONS both map to MEDICAL, so those two shopkeepers look the same. Because
        // this is a switch expression over an enum with no default, adding a shop type without a
        // case here stops compilation.
        return switch (entity.getShopType()) {
            case FOOD -> MEDICAL;
            case CLOTHES -> CLOTHES;
            case SCROLLS -> SCROLLS;
            case RARE -> RARE;
            case WEAPONS -> MEDICAL;
        };
    }
}
