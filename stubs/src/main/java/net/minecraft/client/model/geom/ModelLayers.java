// Stand-in for net.minecraft.client.model.geom.ModelLayers (Minecraft 1.20.1): the vanilla layer ids the mod names.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Only six of vanilla's layer ids are declared here; vanilla's other layer constants are absent
 * from this stub.
 */
public class ModelLayers {
    /** BAT */
    public static final ModelLayerLocation f_171127_ = new ModelLayerLocation(new ResourceLocation("minecraft", "bat"), "main");
    /** PLAYER */
    public static final ModelLayerLocation f_171162_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "main");
    /** PLAYER_INNER_ARMOR */
    public static final ModelLayerLocation f_171164_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "inner_armor");
    /** PLAYER_OUTER_ARMOR */
    public static final ModelLayerLocation f_171165_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "outer_armor");
    /** PLAYER_SLIM */
    public static final ModelLayerLocation f_171166_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player_slim"), "main");
    /** ZOMBIE */
    public static final ModelLayerLocation f_171223_ = new ModelLayerLocation(new ResourceLocation("minecraft", "zombie"), "main");
}
