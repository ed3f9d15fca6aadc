/*
 * Groups three server-to-client HUD messages, for flames visibility, the senjutsu gauge and a
 * warning timer, with static helpers that build and send each one to a single player. The outer
 * class has a private constructor and serves only as a holder. Each nested class pairs a buffer
 * constructor with toBytes in matching field order, and has a handle that queues its own
 * ClientPacketHandlers method on the client main thread. The send helpers do nothing for a null
 * player, so callers need not check first.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.ClientPacketHandlers;
import net.quavivel.item.ItemSenjutsu;

public final class ChakraHudSyncMessage {
   private ChakraHudSyncMessage() {
   }

   /**
    * Wraps the tick count in a WarningMessage, and the value is sent as given with no clamping.
    */
   public static void sendWarning(ServerPlayer player, int ticks) {
      if (player != null) {
         QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new ChakraHudSyncMessage.WarningMessage(ticks));
      }
   }

   public static void sendSageFlames(ServerPlayer player, boolean show) {
      if (player != null) {
         QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new ChakraHudSyncMessage.ShowFlamesMessage(show));
      }
   }

   public static void sendSenjutsuHud(ServerPlayer player, boolean visible, boolean active, boolean gathering, int typeId, float amount, float max) {
      if (player != null) {
         QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new ChakraHudSyncMessage.SenjutsuHudMessage(visible, active, gathering, typeId, amount, max));
      }
   }

   /**
    * Hides the senjutsu HUD by sending visible, active and gathering as false, the type id of
    * ItemSenjutsu.Type.NONE, and an empty gauge of 0 out of 100.
    */
   public static void clearSenjutsuHud(ServerPlayer player) {
      sendSenjutsuHud(player, false, false, false, ItemSenjutsu.Type.NONE.getId(), 0.0F, 100.0F);
   }

   /**
    * Carries one flag that ClientPacketHandlers.handleChakraHudShowFlamesMessage receives on the
    * client.
    */
   public static class ShowFlamesMessage {
      public final boolean show;

      public ShowFlamesMessage(boolean show) {
         this.show = show;
      }

      public ShowFlamesMessage(FriendlyByteBuf buf) {
         this.show = buf.readBoolean();
      }

      public static void toBytes(ChakraHudSyncMessage.ShowFlamesMessage msg, FriendlyByteBuf buf) {
         buf.writeBoolean(msg.show);
      }

      public static void handle(ChakraHudSyncMessage.ShowFlamesMessage msg, Supplier<NetworkEvent.Context> ctx) {
         ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleChakraHudShowFlamesMessage(msg)));
         ctx.get().setPacketHandled(true);
      }
   }

   /**
    * Holds the senjutsu gauge state: three flags, an int type id (clearSenjutsuHud passes
    * ItemSenjutsu.Type.NONE.getId()), and the current amount together with its maximum.
    */
   public static class SenjutsuHudMessage {
      public final boolean visible;
      public final boolean active;
      public final boolean gathering;
      public final int typeId;
      public final float amount;
      public final float max;

      public SenjutsuHudMessage(boolean visible, boolean active, boolean gathering, int typeId, float amount, float max) {
         this.visible = visible;
         this.active = active;
         this.gathering = gathering;
         this.typeId = typeId;
         this.amount = amount;
         this.max = max;
      }

      /**
       * Reads the three booleans, then the int type id, then amount and max as floats; this order
       * must match toBytes below, or every later field shifts.
       */
      public SenjutsuHudMessage(FriendlyByteBuf buf) {
         this.visible = buf.readBoolean();
         this.active = buf.readBoolean();
         this.gathering = buf.readBoolean();
         this.typeId = buf.readInt();
         this.amount = buf.readFloat();
         this.max = buf.readFloat();
      }

      public static void toBytes(ChakraHudSyncMessage.SenjutsuHudMessage msg, FriendlyByteBuf buf) {
         buf.writeBoolean(msg.visible);
         buf.writeBoolean(msg.active);
         buf.writeBoolean(msg.gathering);
         buf.writeInt(msg.typeId);
         buf.writeFloat(msg.amount);
         buf.writeFloat(msg.max);
      }

      public static void handle(ChakraHudSyncMessage.SenjutsuHudMessage msg, Supplier<NetworkEvent.Context> ctx) {
         ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleSenjutsuHudMessage(msg)));
         ctx.get().setPacketHandled(true);
      }
   }

   public static class WarningMessage {
      public final int ticks;

      public WarningMessage(int ticks) {
         this.ticks = ticks;
      }

      /**
       * ticks is read with readInt and written with writeInt in toBytes, and the two must stay
       * paired.
       */
      public WarningMessage(FriendlyByteBuf buf) {
         this.ticks = buf.readInt();
      }

      public static void toBytes(ChakraHudSyncMessage.WarningMessage msg, FriendlyByteBuf buf) {
         buf.writeInt(msg.ticks);
      }

      public static void handle(ChakraHudSyncMessage.WarningMessage msg, Supplier<NetworkEvent.Context> ctx) {
         ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleChakraHudWarningMessage(msg)));
         ctx.get().setPacketHandled(true);
      }
   }
}
