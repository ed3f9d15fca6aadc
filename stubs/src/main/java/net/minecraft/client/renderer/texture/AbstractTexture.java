// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture (Minecraft 1.20.1): a texture with an id and filter flags; no GL texture behind it.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    private static int nextId = 1;
    protected int f_117950_ = -1;
    protected boolean f_117951_;
    protected boolean f_117952_;

    /** setFilter */
    public void m_117960_(boolean blur, boolean mipmap) {
        this.f_117951_ = blur;
        this.f_117952_ = mipmap;
    }

    /** getId: a texture id, handed out on first use */
    public int m_117963_() {
        synchronized (AbstractTexture.class) {
            if (f_117950_ == -1) {
                // A counter id, not one generated by OpenGL.
                f_117950_ = nextId++;
            }
        }
        return f_117950_;
    }

    /** bind */
    public void m_117966_() {
    }
}
