/*
 * Carries an animation for one entity to the client. The main constructor normalizes its inputs,
 * the buffer constructor reads the fields in the exact order toBytes writes them, and handle feeds
 * the same five values, on the main thread, first to the prediction client state and then to the
 * blade arc trigger.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.client.NYCombatBladeArcTrigger;
import net.quavivel.combat.client.NYCombatPredictionClientState;

public class NYCombatAnimationMessage {
    private final int entityId;
    private final String animation;
    private final int durationTicks;
    private final float speed;
    private final boolean mirror;

    public NYCombatAnimationMessage(int entityId, String animation, int durationTicks, float speed, boolean mirror) {
        this.entityId = entityId;
        // A null name becomes "none" so toBytes always has a string to write.
        this.animation = animation == null ? "none" : animation;
        // Negative durations clamp to zero, e.g. -5 becomes 0.
        this.durationTicks = Math.max(0, durationTicks);
        // Any speed at or below 0.05, including zero and negatives, becomes 1.0; e.g. 0.05 becomes
        // 1.0 while 0.06 is kept.
        this.speed = speed <= 0.05F ? 1.0F : speed;
        this.mirror = mirror;
    }

    /**
     * Field order must stay identical to toBytes; changing one side alone misreads every later
     * field.
     */
    public NYCombatAnimationMessage(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.animation = buf.m_130277_();
        this.durationTicks = buf.m_130242_();
        this.speed = buf.readFloat();
        this.mirror = buf.readBoolean();
    }

    public static void toBytes(NYCombatAnimationMessage message, FriendlyByteBuf buf) {
        buf.writeInt(message.entityId);
        buf.m_130070_(message.animation);
        buf.m_130130_(message.durationTicks);
        buf.writeFloat(message.speed);
        buf.writeBoolean(message.mirror);
    }

    public static void handle(NYCombatAnimationMessage message, Supplier<NetworkEvent.Context> ctx) {
        // The body runs only on the client dist, so the client-state classes are referenced only
        // there.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            NYCombatPredictionClientState.applyAuthoritativeAnimation(message.entityId, message.animation,
                    message.durationTicks, message.speed, message.mirror);
            NYCombatBladeArcTrigger.onAuthoritativeAnimation(message.entityId, message.mirror,
                    message.durationTicks, message.speed);
        }));
        ctx.get().setPacketHandled(true);
    }
}
