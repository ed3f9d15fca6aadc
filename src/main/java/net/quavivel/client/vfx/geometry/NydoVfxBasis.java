/*
 * Mutable holder for a right vector (r*) and an up vector (u*).
 */
package net.quavivel.client.vfx.geometry;

public final class NydoVfxBasis {
    public float rx;
    public float ry;
    public float rz;
    public float ux;
    public float uy;
    public float uz;
}
