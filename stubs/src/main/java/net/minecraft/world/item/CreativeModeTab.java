// Stand-in for net.minecraft.world.item.CreativeModeTab (Minecraft 1.20.1, with Forge's builder): a creative tab with
// its title, icon and the items its generator lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final boolean hasSearchBar;
    private final List<ItemStack> displayItems = new ArrayList<>();

    CreativeModeTab(Builder b) {
        this.displayName = b.displayName;
        this.iconGenerator = b.iconGenerator;
        this.displayItemsGenerator = b.displayItemsGenerator;
        this.hasSearchBar = b.hasSearchBar;
    }

    public static Builder builder() { return new Builder(); }

    /** The items listed by the last build. */
    public List<ItemStack> m_260957_() { return displayItems; }
    /** Lists the tab's items through its generator into the given output (and keeps them). */
    public void buildContents(ItemDisplayParameters parameters, Output extra) {
        displayItems.clear();
        // Stacks of any count and repeated stacks are simply added here, whereas vanilla throws
        // when a stack's count is not 1 or the same stack is listed twice. Forge's tab-contents
        // event is not posted either.
        displayItemsGenerator.m_257865_(parameters, stack -> { displayItems.add(stack); extra.m_246342_(stack); });
    }

    public record ItemDisplayParameters(boolean hasPermissions) { }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void m_246342_(ItemStack stack);

        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); }
    }

    public static class Builder {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> { };
        private boolean hasSearchBar;

        public Builder m_257941_(Component title) { displayName = title; return this; }
        public Builder m_257737_(Supplier<ItemStack> icon) { iconGenerator = icon; return this; }
        public Builder m_257501_(DisplayItemsGenerator generator) { displayItemsGenerator = generator; return this; }
        public Builder withSearchBar() { hasSearchBar = true; return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }
}
