// Stand-in for net.minecraft.client.resources.model.ModelManager (Minecraft 1.20.1 with Forge): no models are baked here, so every lookup gives the missing model.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final BakedModel missingModel = new BakedModel() { };


    /** Forge: getModel */
    public BakedModel getModel(ResourceLocation location) {
        return missingModel;
    }
}
