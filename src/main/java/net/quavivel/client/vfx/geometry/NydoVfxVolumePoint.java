/*
 * Mutable point with x, y and z coordinates plus a tongue value.
 */
package net.quavivel.client.vfx.geometry;

public final class NydoVfxVolumePoint {
    public double x;
    public double y;
    public double z;
    public double tongue;
}
