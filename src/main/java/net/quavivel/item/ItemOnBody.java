package net.quavivel.item;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.sysalix.voidscythe.v6.network.V6Network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.ClientPacketHandlers;

/**
 * Items a ninja carries visibly: kept in the inventory, they are drawn on a part of the body
 * (a kunai holster on the leg, a scroll on the back) and may lay a skin layer over the player.
 */
public class ItemOnBody {
	private ItemOnBody() {
	}

	public enum BodyPart {
		NONE, HEAD, TORSO, LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG
	}

	public interface Interface {
		/**
		 * Where the item is carried; on the back unless the item says otherwise.
		 */
		default BodyPart showOnBody() {
			return BodyPart.TORSO;
		}

		/**
		 * The per-stack methods fall back to the stackless ones, so an item may override either
		 * form.
		 */
		default BodyPart showOnBody(ItemStack stack) {
			return this.showOnBody();
		}

		default boolean showSkinLayer() {
			return false;
		}

		@Nullable
		default ResourceLocation getSkinLayerTexture(ItemStack stack) {
			return null;
		}

		/** Offset of the carried item from its body part, the same for every stack. */
		default Vec3 getOffset() {
			return Vec3.f_82478_;
		}

		default Vec3 getOnBodyOffset(ItemStack stack) {
			return this.getOffset();
		}

		default Vec3 getOnBodyRotation(ItemStack stack) {
			return Vec3.f_82478_;
		}

		default float getOnBodyScale(ItemStack stack) {
			return 1.0F;
		}

		default ItemDisplayContext getOnBodyDisplayContext(ItemStack stack) {
			return ItemDisplayContext.FIXED;
		}
	}

	/**
	 * Lets other players see what a player carries on its body: the selected slot and the stacks
	 * of the carried on-body items, by slot, sent to the players tracking it whenever they change.
	 */
	@Mod.EventBusSubscriber(modid = "voidscythe")
	public static class InventoryTracker {
		/**
		 * Weak keys let a player's last sent snapshot drop out once nothing else holds the player;
		 * there is no explicit removal.
		 */
		private static final Map<Player, Message> SENT = new WeakHashMap<>();

		private InventoryTracker() {
		}

		@SubscribeEvent
		public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
			if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
				return;
			Message msg = snapshot(player);
			// Stores the new snapshot and returns the previous one for the comparison. Nothing
			// stored yet means the snapshot is always sent.
			Message last = SENT.put(player, msg);
			// Sends only when the selected slot, the set of slots, or any stack in a slot differs.
			// A slot that stops qualifying changes the key set.
			if (last == null || last.cur != msg.cur || !last.map.keySet().equals(msg.map.keySet())
					|| msg.map.entrySet().stream().anyMatch(e -> !ItemStack.m_41728_(e.getValue(), last.map.get(e.getKey()))))
				V6Network.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> player), msg);
		}

		public static Message snapshot(Player player) {
			Inventory inventory = player.m_150109_();
			Map<Integer, ItemStack> map = new HashMap<>();
			for (int slot = 0; slot < inventory.m_6643_(); slot++) {
				ItemStack stack = inventory.m_8020_(slot);
				// Slot 0 and the selected slot are always included, even when empty or not an
				// on-body item.
				if (stack.m_41720_() instanceof Interface || slot == inventory.f_35977_ || slot == 0)
					map.put(slot, stack.m_41777_());
			}
			return new Message(player.m_19879_(), inventory.f_35977_, map);
		}

		public static class Message {
			public final int id;
			public final int cur;
			public final Map<Integer, ItemStack> map;

			public Message(int id, int cur, Map<Integer, ItemStack> map) {
				this.id = id;
				this.cur = cur;
				this.map = map;
			}

			/**
			 * Reads in the same order toBytes writes: id, selected slot, entry count, then
			 * slot/stack pairs.
			 */
			public Message(FriendlyByteBuf buf) {
				this.id = buf.readInt();
				this.cur = buf.readInt();
				this.map = new HashMap<>();
				int size = buf.readInt();
				for (int i = 0; i < size; i++)
					this.map.put(buf.readInt(), buf.m_130267_());
			}

			public static void toBytes(Message msg, FriendlyByteBuf buf) {
				buf.writeInt(msg.id);
				buf.writeInt(msg.cur);
				buf.writeInt(msg.map.size());
				for (Map.Entry<Integer, ItemStack> entry : msg.map.entrySet()) {
					buf.writeInt(entry.getKey());
					buf.m_130055_(entry.getValue());
				}
			}

			/**
			 * The work is queued on the main thread and runs only on the client.
			 */
			public static void handle(Message msg, Supplier<NetworkEvent.Context> ctx) {
				ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
						() -> () -> ClientPacketHandlers.handleItemOnBodyInventoryMessage(msg)));
				ctx.get().setPacketHandled(true);
			}
		}
	}
}
