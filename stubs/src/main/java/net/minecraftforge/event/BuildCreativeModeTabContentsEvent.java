// Stand-in for net.minecraftforge.event.BuildCreativeModeTabContentsEvent (Forge 47): fills a creative tab; the
// stacks added are kept in order.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final boolean hasPermissions;
    /**
     * A plain list with no visibility per stack; Forge's event keeps entries with their tab
     * visibility in a hashed linked map.
     */
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, boolean hasPermissions) {
        this.tab = tab;
        this.tabKey = tabKey;
        this.hasPermissions = hasPermissions;
    }

    public CreativeModeTab getTab() { return tab; }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public boolean hasPermissions() { return hasPermissions; }

    public List<ItemStack> getEntries() { return entries; }

    /** accept(ItemStack) */
    public void m_246342_(ItemStack stack) {
        if (stack.m_41619_()) throw new IllegalArgumentException("The stack count must be greater than 0.");
        entries.add(stack);
    }

    public void accept(Supplier<? extends ItemLike> itemSupplier) {
        m_246326_(itemSupplier.get());
    }

    /** accept(ItemLike) */
    public void m_246326_(ItemLike item) {
        m_246342_(new ItemStack(item));
    }
}
