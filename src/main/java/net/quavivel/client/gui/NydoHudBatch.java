/*
 * Groups HUD overlay rendering so each layer runs inside one m_286007_ call on its GuiGraphics,
 * with runtime failures logged rather than thrown. A static field records which GuiGraphics is
 * mid-batch, so nested draw calls on the same object run directly instead of opening another
 * batch; wrap applies this to any overlay.
 */
package net.quavivel.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.Quavivel;

public final class NydoHudBatch {
    /**
     * Set for the length of an outer draw call and restored in a finally block, so a throwing
     * m_286007_ still clears it.
     */
    private static GuiGraphics batching;

    public static IGuiOverlay wrap(IGuiOverlay overlay) {
        return (gui, graphics, partialTick, screenWidth, screenHeight) ->
                draw(graphics, () -> overlay.render(gui, graphics, partialTick, screenWidth, screenHeight));
    }

    public static void draw(GuiGraphics graphics, Runnable content) {
        // Null graphics or content does nothing.
        if (graphics == null || content == null) return;
        // Reentrant safety: nested HUD renderers can share one batch.
        if (batching == graphics) {
            content.run();
            return;
        }

        GuiGraphics previous = batching;
        batching = graphics;
        try {
            // Run the content inside one managed draw; a failing layer is logged instead of thrown.
            graphics.m_286007_(() -> {
                try {
                    content.run();
                } catch (RuntimeException exception) {
                    Quavivel.LOGGER.error("A NYDO HUD layer failed while batching", exception);
                }
            });
        } finally {
            batching = previous;
        }
    }

    /**
     * Lets other renderers check whether they already run inside a batch for this graphics object.
     */
    public static boolean isBatching(GuiGraphics graphics) {
        return graphics != null && batching == graphics;
    }

    private NydoHudBatch() {
    }
}
