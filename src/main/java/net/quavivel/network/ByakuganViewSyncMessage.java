/*
 * Syncs a Byakugan activation flag and a field-of-view value from the server to one player's
 * client. sendTo builds and sends the message. toBytes writes the boolean and then the float, and
 * the buffer constructor reads them in that order. handle queues
 * ClientPacketHandlers.handleByakuganViewSyncMessage on the client.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.ClientPacketHandlers;

public class ByakuganViewSyncMessage {
   public final boolean activated;
   public final float fov;

   public ByakuganViewSyncMessage(boolean activated, float fov) {
      this.activated = activated;
      this.fov = fov;
   }

   /**
    * The decoded fields are set directly rather than through the other constructor, and fov is
    * stored as received, with no clamping.
    */
   public ByakuganViewSyncMessage(FriendlyByteBuf buf) {
      this.activated = buf.readBoolean();
      this.fov = buf.readFloat();
   }

   public static void toBytes(ByakuganViewSyncMessage msg, FriendlyByteBuf buf) {
      buf.writeBoolean(msg.activated);
      buf.writeFloat(msg.fov);
   }

   public static void handle(ByakuganViewSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
      ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleByakuganViewSyncMessage(msg)));
      ctx.get().setPacketHandled(true);
   }

   /**
    * Sends only when the entity is a ServerPlayer; for any other entity, including a client-side
    * player, nothing is sent.
    */
   public static void sendTo(Entity entity, boolean activated, float fov) {
      if (entity instanceof ServerPlayer sp) {
         QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> sp), new ByakuganViewSyncMessage(activated, fov));
      }
   }
}
