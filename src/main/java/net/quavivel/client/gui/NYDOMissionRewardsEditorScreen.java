/*
 * Edits a list of at most 16 item stacks for a mission reward, seeded from the list passed in. The
 * item id and count fields feed addOrUpdate, which replaces the entry picked with select or else
 * appends a new stack; remove deletes the picked entry and move shifts the ten-row window. Every
 * edit ends in refresh, which relabels the visible rows from scroll. Save hands the stacks to the
 * accepted consumer and returns to parent; back returns without calling it.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class NYDOMissionRewardsEditorScreen extends Screen {
    private static final int W = 620, H = 390, VISIBLE = 10;
    private final Screen parent;
    private final Consumer<List<ItemStack>> accepted;
    private final ArrayList<ItemStack> rewards = new ArrayList<>();
    private final NYDOAdminButton[] rows = new NYDOAdminButton[VISIBLE];
    private EditBox itemId, count;
    /**
     * selected is an index into rewards rather than a row number, and -1 means nothing is picked,
     * so + appends.
     */
    private int selected = -1, scroll;

    public NYDOMissionRewardsEditorScreen(Screen parent, List<ItemStack> rewards,
                                          Consumer<List<ItemStack>> accepted) {
        super(Component.m_237115_("gui.quavivel.nydo_mission.rewards_editor"));
        this.parent = parent;
        this.accepted = accepted;
        // Null stacks and stacks whose m_41619_ is true are dropped, only the first 16 kept, and
        // each passes through m_41777_ before being stored.
        if (rewards != null) rewards.stream().filter(value -> value != null && !value.m_41619_())
                .limit(16).map(ItemStack::m_41777_).forEach(this.rewards::add);
    }

    @Override protected void m_7856_() {
        int x = x(), y = y();
        for (int i = 0; i < VISIBLE; i++) {
            int row = i;
            rows[i] = this.m_142416_(new NYDOAdminButton(x + 18, y + 54 + i * 25, 584, 22,
                    Component.m_237119_(), ignored -> select(row), NYDOAdminButton.Style.CHOICE));
        }
        itemId = field(x + 18, y + 318, 390, "minecraft:diamond", 128);
        count = field(x + 418, y + 318, 70, "1", 3);
        this.m_142416_(new NYDOAdminButton(x + 498, y + 318, 50, 21, Component.m_237113_("+"),
                ignored -> addOrUpdate(), NYDOAdminButton.Style.SUCCESS));
        this.m_142416_(new NYDOAdminButton(x + 552, y + 318, 50, 21, Component.m_237113_("-"),
                ignored -> remove(), NYDOAdminButton.Style.DANGER));
        this.m_142416_(new NYDOAdminButton(x + 18, y + 352, 34, 21, Component.m_237113_("^"),
                ignored -> move(-1), NYDOAdminButton.Style.SECONDARY));
        this.m_142416_(new NYDOAdminButton(x + 58, y + 352, 34, 21, Component.m_237113_("v"),
                ignored -> move(1), NYDOAdminButton.Style.SECONDARY));
        this.m_142416_(new NYDOAdminButton(x + 384, y + 348, 104, 26,
                Component.m_237115_("gui.quavivel.nydo_content.save"), ignored -> accept(),
                NYDOAdminButton.Style.SUCCESS));
        this.m_142416_(new NYDOAdminButton(x + 498, y + 348, 104, 26,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.back"), ignored -> m_7379_(),
                NYDOAdminButton.Style.SECONDARY));
        refresh();
    }

    private EditBox field(int x, int y, int width, String value, int max) {
        EditBox box = new EditBox(this.f_96547_, x, y, width, 21, Component.m_237119_());
        box.m_94199_(max); box.m_94144_(value);
        return this.m_142416_(box);
    }

    private void select(int row) {
        // Row plus scroll gives the list index; that stack's registry id and count are loaded into
        // the fields so + edits it in place.
        int index = scroll + row;
        if (index < 0 || index >= rewards.size()) return;
        selected = index;
        ItemStack stack = rewards.get(index);
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // An item without a registry key leaves the id field empty.
        itemId.m_94144_(id == null ? "" : id.toString());
        count.m_94144_(Integer.toString(stack.m_41613_()));
        refresh();
    }

    private void addOrUpdate() {
        ResourceLocation id = ResourceLocation.m_135820_(itemId.m_94155_().trim());
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        // Nothing changes if parsing yields null, the registry has no item for the id, or a new
        // stack of the item has m_41619_ true.
        if (item == null || new ItemStack(item).m_41619_()) return;
        int amount;
        // Non-numeric counts fall back to 1, then every count is clamped to 1 through 64: "0"
        // becomes 1 and "200" becomes 64.
        try { amount = Integer.parseInt(count.m_94155_().trim()); }
        catch (NumberFormatException exception) { amount = 1; }
        amount = Math.max(1, Math.min(64, amount));
        if (selected >= 0 && selected < rewards.size()) {
            ItemStack old = rewards.get(selected);
            // When m_150930_ holds for the chosen item the old stack is reused through m_41777_,
            // otherwise a new stack of the item is built; only the count is then set.
            ItemStack replacement = old.m_150930_(item) ? old.m_41777_() : new ItemStack(item);
            replacement.m_41764_(amount);
            rewards.set(selected, replacement);
        } else if (rewards.size() < 16) {
            rewards.add(new ItemStack(item, amount));
            selected = -1;
        }
        refresh();
    }

    private void remove() {
        if (selected < 0 || selected >= rewards.size()) return;
        rewards.remove(selected);
        // Selection moves to the entry that followed, or to the new last one; removing the only
        // entry leaves -1, so + appends again.
        selected = Math.min(selected, rewards.size() - 1);
        refresh();
    }

    private void move(int direction) {
        // Scroll stays within 0 through max(0, size - 10); with 12 rewards it ranges from 0 to 2.
        scroll = Math.max(0, Math.min(Math.max(0, rewards.size() - VISIBLE), scroll + direction));
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < VISIBLE; i++) {
            int index = scroll + i;
            NYDOAdminButton row = rows[i];
            row.f_93624_ = index < rewards.size();
            if (!row.f_93624_) continue;
            ItemStack stack = rewards.get(index);
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            // Label is the registry id, or "?" when the item has none, then " x" and the count,
            // for example "minecraft:diamond x3".
            row.m_93666_(Component.m_237113_((id == null ? "?" : id.toString()) + " x" + stack.m_41613_()));
            row.setSelected(index == selected);
        }
    }

    private void accept() {
        // The consumer gets a new unmodifiable list of the stacks mapped through m_41777_, then
        // the screen returns to parent.
        if (accepted != null) accepted.accept(rewards.stream().map(ItemStack::m_41777_).toList());
        m_7379_();
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, 302193187, 1912802066);
        int x = x(), y = y();
        graphics.m_280509_(x, y, x + W, y + H, -202508555);
        graphics.m_280509_(x, y, x + W, y + 34, -15120282);
        graphics.m_280509_(x, y + 34, x + W, y + 37, -12861237);
        graphics.m_280637_(x, y, W, H, -14124146);
        graphics.m_280614_(this.f_96547_, this.f_96539_, x + 16, y + 13, -720897, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_(
                "gui.quavivel.nydo_mission.rewards_help"), x + 18, y + 302, -10718600, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Centred with integer division; a window narrower than 620 gives a negative x.
     */
    private int x() { return (this.f_96543_ - W) / 2; }
    private int y() { return (this.f_96544_ - H) / 2; }
    @Override public void m_7379_() { this.f_96541_.m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }
}
