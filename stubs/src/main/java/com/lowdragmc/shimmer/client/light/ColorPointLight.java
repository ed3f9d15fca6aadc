// Stand-in for com.lowdragmc.shimmer.client.light.ColorPointLight (Shimmer): a point light's position, color and radius.
package com.lowdragmc.shimmer.client.light;

import org.joml.Vector3f;

public class ColorPointLight {
    public float r, g, b, a;
    public float x, y, z;
    public float radius;

    protected ColorPointLight(Vector3f pos, int color, float radius) {
        setPos(pos.x(), pos.y(), pos.z());
        a = ((color >> 24) & 0xff) / 255f;
        r = ((color >> 16) & 0xff) / 255f;
        g = ((color >> 8) & 0xff) / 255f;
        b = (color & 0xff) / 255f;
        this.radius = radius;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
