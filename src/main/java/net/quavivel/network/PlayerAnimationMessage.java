/*
 * Animation message that travels in both directions. A client sends an animation name with entity
 * id -1, and the server resends it with the sender's entity id to the sender and everyone tracking
 * them. Receiving clients play it as a one-shot when the duration is positive, and otherwise as an
 * ongoing synced animation.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.NarutoPlayerAnimatorClient;

public class PlayerAnimationMessage {

    private final int entityId;
    private final String animation;
    private final int durationTicks;

    /**
     * Client-side constructors leave the entity id at -1, since the server fills in the sender.
     */
    public PlayerAnimationMessage(String animation) {
        this(-1, animation, 0);
    }

    public PlayerAnimationMessage(String animation, int durationTicks) {
        this(-1, animation, durationTicks);
    }

    /**
     * For server code that already knows which entity should animate.
     */
    public static PlayerAnimationMessage forEntity(int entityId, String animation, int durationTicks) {
        return new PlayerAnimationMessage(entityId, animation, durationTicks);
    }

    private PlayerAnimationMessage(int entityId, String animation, int durationTicks) {
        this.entityId = entityId;
        this.animation = animation == null ? "none" : animation;
        // A null animation becomes "none", and a negative duration becomes 0, which selects the
        // ongoing path.
        this.durationTicks = Math.max(0, durationTicks);
    }

    /**
     * The entity id is a plain int, so -1 survives the round trip; the decoded duration is not
     * clamped again.
     */
    public PlayerAnimationMessage(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.animation = buf.m_130277_();
        this.durationTicks = buf.m_130242_();
    }

    public static void toBytes(PlayerAnimationMessage message, FriendlyByteBuf buf) {
        buf.writeInt(message.entityId);
        buf.m_130070_(message.animation);
        buf.m_130130_(message.durationTicks);
    }

    public static void handle(PlayerAnimationMessage message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // The same handler serves both sides, and the reception side decides which branch
            // runs.
            if (context.getDirection().getReceptionSide().isServer()) {
                ServerPlayer sender = context.getSender();
                if (sender != null) {
                    // A new message is built instead of forwarding this one, so the entity id a
                    // client sent is never used.
                    QuavivelNetwork.PACKET_HANDLER.send(
                            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sender),
                            new PlayerAnimationMessage(sender.m_19879_(), message.animation, message.durationTicks));
                }
            } else {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                    // For example, a duration of 20 plays a one-shot for 20 ticks, while 0 applies
                    // the animation as an ongoing state.
                    if (message.durationTicks > 0)
                        NarutoPlayerAnimatorClient.applySyncedOneShot(message.entityId, message.animation, message.durationTicks);
                    else
                        NarutoPlayerAnimatorClient.applySyncedAnimation(message.entityId, message.animation);
                });
            }
        });
        context.setPacketHandled(true);
    }
}
