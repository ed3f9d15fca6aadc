// Stand-in for software.bernie.geckolib.core.object.Color (GeckoLib 4): an ARGB colour.
package software.bernie.geckolib.core.object;

public record Color(int argbInt) {
    /**
     * GeckoLib defines more colour constants and helpers, and only WHITE is here.
     */
    public static final Color WHITE = new Color(0xFFFFFFFF);

    public static Color ofRGBA(int red, int green, int blue, int alpha) {
        return new Color(((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
    }

    public static Color ofRGBA(float red, float green, float blue, float alpha) {
        return ofRGBA((int) (red * 255 + 0.5), (int) (green * 255 + 0.5), (int) (blue * 255 + 0.5), (int) (alpha * 255 + 0.5));
    }

    public int getColor() { return argbInt; }

    public int getAlpha() { return argbInt >>> 24; }

    public int getRed() { return (argbInt >> 16) & 0xFF; }

    public int getGreen() { return (argbInt >> 8) & 0xFF; }

    public int getBlue() { return argbInt & 0xFF; }

    public float getAlphaFloat() { return getAlpha() / 255f; }

    public float getRedFloat() { return getRed() / 255f; }

    public float getGreenFloat() { return getGreen() / 255f; }

    public float getBlueFloat() { return getBlue() / 255f; }
}
