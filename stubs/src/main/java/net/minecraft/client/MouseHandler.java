// Stand-in for net.minecraft.client.MouseHandler (Minecraft 1.20.1): cursor position and grab state, no real mouse.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean grabbed;

    /** xpos */
    public double m_91589_() {
        return xpos;
    }

    /** ypos */
    public double m_91594_() {
        return ypos;
    }

    /** grabMouse */
    public void m_91601_() {
        // Only a flag here.
        grabbed = true;
    }

    /** releaseMouse */
    public void m_91602_() {
        grabbed = false;
    }
}
