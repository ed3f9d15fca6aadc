/*
 * Keeps a single-item pouch whose nine slots are stored as a list of compound tags on the pouch
 * stack's own NBT, each tagged with its slot byte. Using the pouch on the server opens a menu
 * keyed by the inventory slot holding it. The static helpers read, rewrite and filter those slots
 * through one rule, isAllowedInPouch, and also find a pouch elsewhere in a player's main
 * inventory.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.gui.GuiJutsuPouch;

public class ItemJutsuPouch extends Item implements ItemOnBody.Interface
{
	public static final int SLOT_COUNT = 9;
	private static final String TAG_ITEMS = "JutsuPouchItems";
	private static final String TAG_SLOT = "Slot";
	/**
	 * In the player inventory, 36 main slots and 4 armour slots come first, so index 40 is the
	 * offhand.
	 */
	private static final int OFFHAND_SLOT = 40;
	
	public ItemJutsuPouch()
	{
		super(new Item.Properties().m_41487_(1).setNoRepair());
	}
	
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
	{
		ItemStack stack = player.m_21120_(hand);
		// The menu opens only on the server. The slot index is written to the buffer so the
		// client-side menu can find the same stack.
		if(!level.m_5776_() && player instanceof ServerPlayer sp)
		{
			int invSlot = inventorySlotForHand(sp, hand);
			NetworkHooks.openScreen(sp, new SimpleMenuProvider(
					(id, inv, p) -> new GuiJutsuPouch.Menu(id, inv, invSlot),
					Component.m_237115_("item.quavivel.jutsu_pouch")),
					buf -> buf.m_130130_(invSlot));
		}
		// Succeeds on both sides and holds the stack unchanged. The pouch's contents live in its
		// tag, not in the result.
		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}
	
	private static int inventorySlotForHand(Player player, InteractionHand hand)
	{
		return hand == InteractionHand.MAIN_HAND ? player.m_150109_().f_35977_ : OFFHAND_SLOT;
	}
	
	@Override
	public ItemOnBody.BodyPart showOnBody()
	{
		return ItemOnBody.BodyPart.RIGHT_LEG;
	}
	
	@Override
	public Vec3 getOffset()
	{
		return new Vec3(0.165, -0.61, 0.045);
	}
	
	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
	{
		super.m_7373_(stack, level, tooltip, flag);
		tooltip.add(Component.m_237115_("tooltip.quavivel.jutsu_pouch.desc"));
		tooltip.add(Component.m_237115_("tooltip.quavivel.jutsu_pouch.filter"));
	}

	public static ItemStack getStack(ItemStack pouchStack, int slot)
	{
		if(!isSlot(slot) || !(pouchStack.m_41720_() instanceof ItemJutsuPouch) || !pouchStack.m_41782_())
		{
			return ItemStack.f_41583_;
		}
		// Type 10 asks for a list of compound tags, so entries of any other type are not returned.
		ListTag list = pouchStack.m_41783_().m_128437_(TAG_ITEMS, 10);
		for(int i = 0; i < list.size(); i++)
		{
			CompoundTag entry = list.m_128728_(i);
			// With duplicate entries for one slot, the first match wins.
			if(entry.m_128445_(TAG_SLOT) == slot)
			{
				ItemStack stored = ItemStack.m_41712_(entry);
				// Filtering on read means an entry that no longer passes the rule reads as empty,
				// although its tag stays until the next setStack.
				return isAllowedInPouch(stored) ? stored : ItemStack.f_41583_;
			}
		}
		return ItemStack.f_41583_;
	}

	public static void setStack(ItemStack pouchStack, int slot, ItemStack stack)
	{
		if(!isSlot(slot) || !(pouchStack.m_41720_() instanceof ItemJutsuPouch))
		{
			return;
		}
		ItemStack toStore = sanitizeForPouch(stack);
		// The list is rebuilt rather than edited in place. Every old entry for this slot, any
		// out-of-range entry and any disallowed item are dropped. For example, entries in slots 0
		// and 3 with setStack(pouch, 3, empty) leave only slot 0.
		ListTag oldList = pouchStack.m_41782_() ? pouchStack.m_41783_().m_128437_(TAG_ITEMS, 10) : new ListTag();
		ListTag newList = new ListTag();
		for(int i = 0; i < oldList.size(); i++)
		{
			CompoundTag entry = oldList.m_128728_(i);
			// slot byte is read as unsigned
			int entrySlot = entry.m_128445_(TAG_SLOT) & 255;
			if(entrySlot == slot || !isSlot(entrySlot))
			{
				continue;
			}
			ItemStack stored = ItemStack.m_41712_(entry);
			if(isAllowedInPouch(stored))
			{
				CompoundTag saved = new CompoundTag();
				stored.m_41739_(saved);
				saved.m_128344_(TAG_SLOT, (byte)entrySlot);
				newList.add(saved);
			}
		}
		// An empty or rejected stack just clears the slot, because sanitizeForPouch turns rejected
		// input into empty.
		if(!toStore.m_41619_())
		{
			CompoundTag saved = new CompoundTag();
			toStore.m_41739_(saved);
			saved.m_128344_(TAG_SLOT, (byte)slot);
			newList.add(saved);
		}
		pouchStack.m_41784_().m_128365_(TAG_ITEMS, newList);
	}

	public static boolean isAllowedInPouch(ItemStack stack)
	{
		// Empty counts as allowed so that clearing a slot passes the same check.
		if(stack.m_41619_())
		{
			return true;
		}
		Item item = stack.m_41720_();
		if(item instanceof ItemJutsuPouch || item instanceof ItemDojutsu.Base)
		{
			return false;
		}
		// Only unstackable single items pass, which is why sanitizeForPouch can force the count to
		// one.
		if(stack.m_41613_() != 1 || stack.m_41741_() > 1)
		{
			return false;
		}
		if(item instanceof ItemJutsu.Base)
		{
			return true;
		}
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
		// Other items must be registered under the quavivel namespace with a scroll-style path,
		// e.g. quavivel:scroll_fire or quavivel:water_scroll.
		if(id == null || !"quavivel".equals(id.m_135827_()))
		{
			return false;
		}
		String path = id.m_135815_();
		return path.startsWith("scroll_") || path.endsWith("_scroll") || path.equals("medical_scroll");
	}

	public static ItemStack sanitizeForPouch(ItemStack stack)
	{
		if(!isAllowedInPouch(stack))
		{
			return ItemStack.f_41583_;
		}
		// Copies the stack so that setting its count never changes the caller's stack.
		ItemStack out = stack.m_41777_();
		out.m_41764_(1);
		return out;
	}

	public static boolean hasAnyContent(ItemStack pouchStack)
	{
		for(int i = 0; i < SLOT_COUNT; i++)
		{
			if(!getStack(pouchStack, i).m_41619_())
			{
				return true;
			}
		}
		return false;
	}

	public static ItemStack findActivePouch(Player player)
	{
		int slot = findActivePouchSlot(player);
		return slot >= 0 ? player.m_150109_().m_8020_(slot) : ItemStack.f_41583_;
	}

	public static int findActivePouchSlot(Player player)
	{
		if(player == null)
		{
			return -1;
		}
		Inventory inv = player.m_150109_();
		// Only the 36 main and hotbar slots are scanned, so armour and the offhand are never
		// searched. The lowest matching index wins.
		int total = Math.min(36, inv.m_6643_());
		for(int i = 0; i < total; i++)
		{
			// the currently selected hotbar slot is not considered
			if(i == inv.f_35977_)
			{
				continue;
			}
			ItemStack s = inv.m_8020_(i);
			if(s.m_41720_() instanceof ItemJutsuPouch)
			{
				return i;
			}
		}
		return -1;
	}

	public static boolean isSlot(int slot)
	{
		return slot >= 0 && slot < SLOT_COUNT;
	}
}
