// Stand-in for net.minecraft.client.KeyboardHandler (Minecraft 1.20.1): keeps the clipboard text in memory.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    /** setClipboard */
    public void m_90911_(String text) {
        this.clipboard = text;
    }

}
