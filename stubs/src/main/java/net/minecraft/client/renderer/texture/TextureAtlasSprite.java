// Stand-in for net.minecraft.client.renderer.texture.TextureAtlasSprite (Minecraft 1.20.1): a sprite's place on its atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    /**
     * Takes the UV bounds directly; the game's derives them from the sprite's position and the
     * atlas size.
     */
    public TextureAtlasSprite(float u0, float u1, float v0, float v1) {
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** getU0 */
    public float m_118409_() {
        return u0;
    }

    /** getU1 */
    public float m_118410_() {
        return u1;
    }

    /** getV0 */
    public float m_118411_() {
        return v0;
    }

    /** getV1 */
    public float m_118412_() {
        return v1;
    }
}
