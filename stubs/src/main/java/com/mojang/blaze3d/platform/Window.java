// Stand-in for com.mojang.blaze3d.platform.Window (Minecraft 1.20.1): no real window; holds the sizes a fresh 854x480 window starts with.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 2.0;

    /** getWindow: the GLFW handle; 0, there is no window */
    public long m_85439_() {
        return 0L;
    }

    /** getWidth (framebuffer) */
    public int m_85441_() {
        return width;
    }

    /** getHeight (framebuffer) */
    public int m_85442_() {
        return height;
    }

    /** getScreenWidth */
    public int m_85443_() {
        return width;
    }

    /** getScreenHeight */
    public int m_85444_() {
        return height;
    }

    /** getGuiScaledWidth */
    public int m_85445_() {
        int w = (int) (width / guiScale);
        return width / guiScale > w ? w + 1 : w;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        int h = (int) (height / guiScale);
        return height / guiScale > h ? h + 1 : h;
    }

    /** getGuiScale */
    public double m_85449_() {
        return guiScale;
    }
}
