// Stand-in for software.bernie.geckolib.cache.texture.AnimatableTexture (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.cache.texture;

public class AnimatableTexture {
}
