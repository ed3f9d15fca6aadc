/*
 * An animation-layer modifier that finds its entity by id in the client level on each transform
 * and hands the value to NYItemHandFixedOffsets.apply, together with the animation id stored at
 * construction.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class NYItemHandFixedOffsetsModifier extends AbstractModifier {
    private final int entityId;
    private final String animationId;

    public NYItemHandFixedOffsetsModifier(int entityId, String animationId) {
        this.entityId = entityId;
        this.animationId = animationId == null ? "" : animationId;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f base = super.get3DTransform(modelName, type, tickDelta, value0);
        Minecraft minecraft = Minecraft.m_91087_();
        // With no level loaded there is no entity to find, so the parent value passes through.
        if (minecraft.f_91073_ == null) {
            return base;
        }

        // If the id resolves to nothing or to a non-player entity, the value is left unchanged.
        if (minecraft.f_91073_.m_6815_(entityId) instanceof AbstractClientPlayer player) {
            return NYItemHandFixedOffsets.apply(player, animationId, modelName, type, base);
        }
        return base;
    }
}
