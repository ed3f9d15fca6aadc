/*
 * Mutable holder for two u bounds and two v bounds.
 */
package net.quavivel.client.vfx.geometry;

public final class NydoVfxUv {
    public float u0;
    public float u1;
    public float v0;
    public float v1;
}
