// Stand-in for software.bernie.geckolib.cache.texture.AnimatableTexture (GeckoLib 4): animated textures (no-op).
package software.bernie.geckolib.cache.texture;

import net.minecraft.resources.ResourceLocation;

public class AnimatableTexture {
    public static void setAndUpdate(ResourceLocation texturePath) {
    }
}
