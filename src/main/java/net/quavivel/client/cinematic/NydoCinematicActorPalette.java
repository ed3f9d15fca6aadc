/*
 * Tracks one static shader tint for living-entity rendering. begin looks up the entity's palette,
 * flushes whatever was drawn under the previous state, and sets the colour multiplier for the new
 * palette. finishFrame must run at the end of the frame to flush the last tinted buffer and
 * restore white; otherwise the tint stays on the shader for later draws.
 */
package net.quavivel.client.cinematic;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.client.event.RenderLivingEvent;

/** Applies one GPU color treatment at a time, without leaking it to the world. */
public final class NydoCinematicActorPalette {
    private static NydoCinematicSceneActors.Palette active = NydoCinematicSceneActors.Palette.NATURAL;
    private static MultiBufferSource.BufferSource activeBuffer;

    public static void begin(RenderLivingEvent.Pre<?, ?> event) {
        NydoCinematicSceneActors.Palette palette = NydoCinematicSceneActors.palette(event.getEntity());
        // Entities in a row with the same palette share one batch without a flush.
        if (palette == active) {
            return;
        }
        MultiBufferSource.BufferSource incoming =
            event.getMultiBufferSource() instanceof MultiBufferSource.BufferSource source ? source : null;
        // Flush geometry queued with natural colors before a tint is applied.
        if (active == NydoCinematicSceneActors.Palette.NATURAL
            && palette != NydoCinematicSceneActors.Palette.NATURAL && incoming != null) {
            incoming.m_109911_();
        }
        // Flushes the buffer recorded for the previous tint and restores white before any new
        // colour is set.
        flushAndReset();
        if (palette == NydoCinematicSceneActors.Palette.NATURAL) {
            return;
        }
        active = palette;
        activeBuffer = incoming;
        switch (palette) {
            case EXECUTIONER_BLACK -> RenderSystem.setShaderColor(2.15f, 2.15f, 2.20f, 1.0f);
            case VICTIM_PALE -> RenderSystem.setShaderColor(0.055f, 0.055f, 0.065f, 1.0f);
            // Other palettes are recorded as active but keep the white multiplier.
            default -> {
            }
        }
    }

    public static void finishFrame() {
        flushAndReset();
    }

    private static void flushAndReset() {
        if (activeBuffer != null) {
            activeBuffer.m_109911_();
        }
        activeBuffer = null;
        active = NydoCinematicSceneActors.Palette.NATURAL;
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    private NydoCinematicActorPalette() {
    }
}
