/*
 * Edits an NPC inventory configuration in a tabbed window that has three tabs: equipment slots
 * with drop chances, eight dojutsu storage slots with eye assignment and activation policy, and a
 * paged list of extra drops. Each edit replaces the held config with the value returned by its
 * with, add, update or remove method, then calls rebuild. Rebuild clears the widgets and runs the
 * init override again, so button labels follow the current config. Item picks open
 * NYDOCustomNpcItemBrowserScreen, whose selection callback writes into config and rebuilds before
 * this screen is shown again. The finished config reaches the caller only through the done
 * consumer on Apply; Back leaves it uncalled.
 */
package net.quavivel.client.gui;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.quavivel.customnpc.NYDOCustomNpcDropEntry;
import net.quavivel.customnpc.NYDOCustomNpcInventoryConfig;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.npc.NYDONpcDojutsuActivationMode;
import net.quavivel.npc.NYDONpcDojutsuLoadout;
import net.quavivel.npc.NYDONpcDojutsuPolicy;

/**
 * Inventory editor with separate equipment, dojutsu and drop tabs.
 */
public final class NYDOCustomNpcInventoryScreen extends Screen {
    /**
     * Fixed window size in pixels; left and top centre it, and every widget position is an offset
     * from that corner.
     */
    private static final int WIDTH = 760;
    private static final int HEIGHT = 470;

    private final Screen parent;
    private final Consumer<NYDOCustomNpcInventoryConfig> done;
    /**
     * Working config that every edit replaces; a null config passed in becomes the empty config.
     */
    private NYDOCustomNpcInventoryConfig config;
    /**
     * Kept across rebuild, so the init override knows which tab's widgets to create.
     */
    private Tab tab = Tab.EQUIPMENT;
    /**
     * Index of the first extra drop shown on the drops tab, which lists seven rows per page.
     */
    private int dropOffset;

    private enum Tab { EQUIPMENT, DOJUTSU, DROPS }

    public NYDOCustomNpcInventoryScreen(Screen parent, NYDOCustomNpcInventoryConfig config,
                                        Consumer<NYDOCustomNpcInventoryConfig> done) {
        super(Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.title"));
        this.parent = parent;
        this.config = config == null ? NYDOCustomNpcInventoryConfig.empty() : config;
        this.done = done;
    }

    /**
     * Builds the three tab buttons 158 pixels apart (DROPS starts at x+334), then only the active
     * tab's widgets, then Apply and Back. Rebuild runs it again after every change.
     */
    @Override
    protected void m_7856_() {
        int x = left();
        int y = top();
        int tabWidth = 150;
        for (int i = 0; i < Tab.values().length; i++) {
            Tab t = Tab.values()[i];
            NYDOAdminButton tabButton = add(x + 18 + i * (tabWidth + 8), y + 52, tabWidth, 28,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.tab." + t.name().toLowerCase()),
                button -> { tab = t; rebuild(); }, NYDOAdminButton.Style.TAB);
            tabButton.setSelected(tab == t);
        }

        switch (tab) {
            case EQUIPMENT -> initEquipment(x, y);
            case DOJUTSU -> initDojutsu(x, y);
            case DROPS -> initDrops(x, y);
        }

        // Apply hands config to done before leaving; Back goes through the close override, which
        // leaves done uncalled.
        add(x + WIDTH - 246, y + HEIGHT - 38, 108, 26, Component.m_237115_(
                "gui.quavivel.nydo_custom_npc.inventory.apply"), button -> applyAndClose(), NYDOAdminButton.Style.SUCCESS);
        add(x + WIDTH - 126, y + HEIGHT - 38, 108, 26, Component.m_237115_(
                "gui.quavivel.nydo_custom_npc.back"), button -> m_7379_(), NYDOAdminButton.Style.DANGER);
    }

    private void initEquipment(int x, int y) {
        List<EquipmentSlot> slots = NYDOCustomNpcInventoryConfig.EDITABLE_SLOTS;
        for (int i = 0; i < slots.size(); i++) {
            EquipmentSlot slot = slots.get(i);
            // Rows are 46 pixels apart. Clicking the percentage button raises that slot's chance
            // by 5% and the minus button lowers it; Clear empties the slot and sets its chance to
            // zero.
            int rowY = y + 98 + i * 46;
            add(x + 128, rowY, 360, 30, itemLabel(slot), button -> browseEquipment(slot), NYDOAdminButton.Style.SECONDARY);
            add(x + 502, rowY, 34, 30, Component.m_237113_("−"), button -> changeEquipmentChance(slot, -0.05F), NYDOAdminButton.Style.SECONDARY);
            add(x + 540, rowY, 96, 30, chanceLabel(config.equipmentDropChance(slot)), button -> changeEquipmentChance(slot, 0.05F), NYDOAdminButton.Style.CHOICE);
            add(x + 642, rowY, 92, 30, Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.clear"), button -> clearEquipment(slot), NYDOAdminButton.Style.DANGER);
        }
    }

    private void initDojutsu(int x, int y) {
        NYDONpcDojutsuLoadout dojutsu = config.dojutsu();
        // Storage slots are numbered 1 to 8 and laid out two per row. For example, slot 5 gives
        // column 0 and row 2, so its button sits at x+24, y+174.
        for (int slot = 1; slot <= 8; slot++) {
            int storageSlot = slot;
            int column = (slot - 1) % 2;
            int row = (slot - 1) / 2;
            add(x + 24 + column * 350, y + 98 + row * 38, 334, 30,
                dojutsuSlotLabel(storageSlot, dojutsu.stack(storageSlot)),
                button -> browseDojutsuSlot(storageSlot), NYDOAdminButton.Style.SECONDARY);
        }

        // Each eye button shows the storage slot number that eye uses; 0 is the value cycleEyeSlot
        // always accepts.
        add(x + 24, y + 260, 220, 30, eyeSlotLabel(DojutsuSlotInventory.Eye.LEFT),
            button -> cycleEyeSlot(DojutsuSlotInventory.Eye.LEFT), NYDOAdminButton.Style.CHOICE);
        add(x + 252, y + 260, 220, 30, eyeSlotLabel(DojutsuSlotInventory.Eye.RIGHT),
            button -> cycleEyeSlot(DojutsuSlotInventory.Eye.RIGHT), NYDOAdminButton.Style.CHOICE);
        add(x + 480, y + 260, 254, 30, activeEyeLabel(), button -> toggleActiveEye(),
            NYDOAdminButton.Style.PRIMARY);

        add(x + 24, y + 310, 300, 30, activationModeLabel(), button -> cycleActivationMode(),
            NYDOAdminButton.Style.CHOICE);
        // Clicking the threshold or delay button raises it. The smaller buttons below lower them
        // by 5% and by 20 ticks, which the delay label shows as one second.
        add(x + 334, y + 310, 190, 30, healthThresholdLabel(), button -> changeThreshold(0.05F),
            NYDOAdminButton.Style.SECONDARY);
        add(x + 534, y + 310, 200, 30, deactivationDelayLabel(), button -> changeDeactivateDelay(20),
            NYDOAdminButton.Style.SECONDARY);
        add(x + 24, y + 348, 145, 24, Component.m_237113_("− 5%"), button -> changeThreshold(-0.05F),
            NYDOAdminButton.Style.SECONDARY);
        add(x + 179, y + 348, 145, 24, Component.m_237113_("− 1s"), button -> changeDeactivateDelay(-20),
            NYDOAdminButton.Style.SECONDARY);
    }

    private void initDrops(int x, int y) {
        List<NYDOCustomNpcDropEntry> drops = config.extraDrops();
        // The loop stops at the end of the list, so the last page may have fewer than seven rows.
        // Each lambda captures its absolute index: with dropOffset 7, the third row edits drop 9.
        for (int row = 0; row < 7; row++) {
            int index = dropOffset + row;
            if (index >= drops.size()) break;
            NYDOCustomNpcDropEntry entry = drops.get(index);
            int rowY = y + 98 + row * 40;
            add(x + 24, rowY, 320, 30, stackLabel(entry.stack()), button -> browseDrop(index), NYDOAdminButton.Style.SECONDARY);
            add(x + 352, rowY, 40, 30, Component.m_237113_("−"), button -> changeDropCount(index, -1), NYDOAdminButton.Style.SECONDARY);
            add(x + 396, rowY, 72, 30, Component.m_237113_("x" + entry.stack().m_41613_()), button -> changeDropCount(index, 1), NYDOAdminButton.Style.CHOICE);
            add(x + 476, rowY, 40, 30, Component.m_237113_("−%"), button -> changeDropChance(index, -0.05F), NYDOAdminButton.Style.SECONDARY);
            add(x + 520, rowY, 104, 30, chanceLabel(entry.chance()), button -> changeDropChance(index, 0.05F), NYDOAdminButton.Style.CHOICE);
            add(x + 632, rowY, 102, 30, Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.remove"), button -> removeDrop(index), NYDOAdminButton.Style.DANGER);
        }
        // Add, page up and page down are shown even when there are no drops.
        add(x + 24, y + 382, 180, 26, Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.add_drop"), button -> browseNewDrop(), NYDOAdminButton.Style.SUCCESS);
        add(x + 214, y + 382, 80, 26, Component.m_237113_("▲"), button -> moveDropPage(-7), NYDOAdminButton.Style.SECONDARY);
        add(x + 302, y + 382, 80, 26, Component.m_237113_("▼"), button -> moveDropPage(7), NYDOAdminButton.Style.SECONDARY);
    }

    /**
     * Any pick is accepted, including the empty stack from the browser's normal-eye button, which
     * clears the slot.
     */
    private void browseEquipment(EquipmentSlot slot) {
        f_96541_.m_91152_(new NYDOCustomNpcItemBrowserScreen(this,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.pick_equipment"),
            stack -> true,
            stack -> {
                config = config.withEquipment(slot, stack);
                rebuild();
            }));
    }

    /**
     * The browser lists only ItemDojutsu.Base items. The filter also admits empty stacks, so an
     * empty pick clears the storage slot.
     */
    private void browseDojutsuSlot(int slot) {
        f_96541_.m_91152_(new NYDOCustomNpcItemBrowserScreen(this,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.pick_dojutsu"),
            stack -> stack.m_41619_() || stack.m_41720_() instanceof ItemDojutsu.Base,
            stack -> {
                config = config.withDojutsu(config.dojutsu().withStorageSlot(slot, stack));
                rebuild();
            }));
    }

    /**
     * Replaces only the stack of an existing entry. An empty pick, or an index no longer in the
     * list, leaves config unchanged but still rebuilds.
     */
    private void browseDrop(int index) {
        f_96541_.m_91152_(new NYDOCustomNpcItemBrowserScreen(this,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.pick_drop"),
            stack -> true,
            stack -> {
                List<NYDOCustomNpcDropEntry> drops = config.extraDrops();
                if (index < drops.size() && !stack.m_41619_()) {
                    config = config.updateDrop(index, drops.get(index).withStack(stack));
                }
                rebuild();
            }));
    }

    private void browseNewDrop() {
        // Once 16 extra drops exist, the browser is not opened.
        if (config.extraDrops().size() >= 16) return;
        f_96541_.m_91152_(new NYDOCustomNpcItemBrowserScreen(this,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.pick_drop"),
            stack -> !stack.m_41619_(),
            stack -> {
                config = config.addDrop(stack);
                // Jumps to the last page so the new drop is in view; with 10 drops the offset
                // becomes 3, which shows drops 3 to 9.
                dropOffset = Math.max(0, config.extraDrops().size() - 7);
                rebuild();
            }));
    }

    private void changeEquipmentChance(EquipmentSlot slot, float delta) {
        // The delta is added as is; any bounds on the chance come from withEquipmentDropChance.
        config = config.withEquipmentDropChance(slot, config.equipmentDropChance(slot) + delta);
        rebuild();
    }

    private void clearEquipment(EquipmentSlot slot) {
        config = config.withEquipment(slot, ItemStack.f_41583_).withEquipmentDropChance(slot, 0.0F);
        rebuild();
    }

    /**
     * Moves the eye to the next usable slot in 0 to 8, wrapping around. From 3, with 4 and 5 empty
     * and 6 filled, it lands on 6; from 8 it goes to 0. Nine steps cover a full lap, which
     * includes 0, so the loop always ends on 0 or on a filled slot.
     */
    private void cycleEyeSlot(DojutsuSlotInventory.Eye eye) {
        NYDONpcDojutsuLoadout dojutsu = config.dojutsu();
        int current = eye == DojutsuSlotInventory.Eye.LEFT ? dojutsu.leftSlot() : dojutsu.rightSlot();
        int next = current;
        for (int step = 0; step < 9; step++) {
            next = (next + 1) % 9;
            // Slot zero is always selectable; empty non-zero slots are skipped.
            if (next == 0 || !dojutsu.stack(next).m_41619_()) break;
        }
        config = config.withDojutsu(dojutsu.withEyeSlot(eye, next));
        rebuild();
    }

    private void toggleActiveEye() {
        NYDONpcDojutsuLoadout dojutsu = config.dojutsu();
        // Each press switches the active eye to the opposite one.
        config = config.withDojutsu(dojutsu.withActiveEye(dojutsu.activeEye().opposite()));
        rebuild();
    }

    /**
     * Steps to the next mode in declaration order, wrapping from the last mode back to the first,
     * and keeps the threshold and delay unchanged.
     */
    private void cycleActivationMode() {
        NYDONpcDojutsuPolicy policy = config.dojutsuPolicy();
        NYDONpcDojutsuActivationMode[] modes = NYDONpcDojutsuActivationMode.values();
        config = config.withDojutsuPolicy(new NYDONpcDojutsuPolicy(
            modes[(policy.activationMode().ordinal() + 1) % modes.length],
            policy.healthThreshold(), policy.deactivateDelayTicks()));
        rebuild();
    }

    private void changeThreshold(float delta) {
        NYDONpcDojutsuPolicy policy = config.dojutsuPolicy();
        // The raw sum is passed to the NYDONpcDojutsuPolicy constructor; no bounds are applied
        // here.
        config = config.withDojutsuPolicy(new NYDONpcDojutsuPolicy(
            policy.activationMode(), policy.healthThreshold() + delta, policy.deactivateDelayTicks()));
        rebuild();
    }

    private void changeDeactivateDelay(int delta) {
        NYDONpcDojutsuPolicy policy = config.dojutsuPolicy();
        // The delay is in ticks and changes by the raw delta passed in; no bounds are applied
        // here.
        config = config.withDojutsuPolicy(new NYDONpcDojutsuPolicy(
            policy.activationMode(), policy.healthThreshold(), policy.deactivateDelayTicks() + delta));
        rebuild();
    }

    private void changeDropCount(int index, int delta) {
        List<NYDOCustomNpcDropEntry> drops = config.extraDrops();
        if (index >= drops.size()) return;
        NYDOCustomNpcDropEntry entry = drops.get(index);
        ItemStack stack = entry.stack();
        // The count stays between 1 and max(1, m_41741_()), so pressing minus at 1 leaves it at 1.
        // The entry's own stack is changed with m_41764_ and then written back through updateDrop.
        stack.m_41764_(Mth.m_14045_(stack.m_41613_() + delta, 1, Math.max(1, stack.m_41741_())));
        config = config.updateDrop(index, entry.withStack(stack));
        rebuild();
    }

    private void changeDropChance(int index, float delta) {
        List<NYDOCustomNpcDropEntry> drops = config.extraDrops();
        if (index >= drops.size()) return;
        config = config.updateDrop(index, drops.get(index).withChance(drops.get(index).chance() + delta));
        rebuild();
    }

    private void removeDrop(int index) {
        // dropOffset is left as is; initDrops skips any index past the end of the list.
        config = config.removeDrop(index);
        rebuild();
    }

    private void moveDropPage(int delta) {
        // Keeps the offset between 0 and size minus 7. With 5 drops only offset 0 exists; with 20
        // drops paging down goes 0, 7, 13.
        dropOffset = Mth.m_14045_(dropOffset + delta, 0, Math.max(0, config.extraDrops().size() - 7));
        rebuild();
    }

    /**
     * Joins the translated slot name, ": " and the stack label into one component.
     */
    private Component itemLabel(EquipmentSlot slot) {
        return Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.slot." + slot.m_20751_())
            .m_130946_(": ")
            .m_7220_(stackLabel(config.equipment(slot)));
    }

    private Component stackLabel(ItemStack stack) {
        // Empty stacks show the translated empty key instead of an item name.
        return stack.m_41619_()
            ? Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.empty")
            : stack.m_41786_().m_6881_();
    }

    private Component dojutsuSlotLabel(int slot, ItemStack stack) {
        return Component.m_237110_("gui.quavivel.nydo_custom_npc.inventory.slot_label", slot, stackLabel(stack));
    }

    private Component eyeSlotLabel(DojutsuSlotInventory.Eye eye) {
        NYDONpcDojutsuLoadout dojutsu = config.dojutsu();
        int slot = eye == DojutsuSlotInventory.Eye.LEFT ? dojutsu.leftSlot() : dojutsu.rightSlot();
        return Component.m_237110_("gui.quavivel.nydo_custom_npc.inventory.eye_slot_label",
            Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.eye." + eye.name().toLowerCase()), slot);
    }

    private Component activeEyeLabel() {
        return Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.active_eye").m_130946_(": ")
            .m_7220_(Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.eye."
                + config.dojutsu().activeEye().name().toLowerCase()));
    }

    private Component activationModeLabel() {
        return Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.activation").m_130946_(": ")
            .m_7220_(Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.activation."
                + config.dojutsuPolicy().activationMode().name().toLowerCase()));
    }

    private Component healthThresholdLabel() {
        // Shows the threshold as a whole percent: 0.35 becomes 35.
        return Component.m_237110_("gui.quavivel.nydo_custom_npc.inventory.health_threshold",
            Math.round(config.dojutsuPolicy().healthThreshold() * 100.0F));
    }

    private Component deactivationDelayLabel() {
        // Converts ticks to seconds at 20 per second: 30 ticks shows as 1.5.
        return Component.m_237110_("gui.quavivel.nydo_custom_npc.inventory.deactivate_delay",
            config.dojutsuPolicy().deactivateDelayTicks() / 20.0F);
    }

    private static Component chanceLabel(float chance) {
        // Rounds to a whole percent: 0.05 becomes "5%".
        return Component.m_237113_(Math.round(chance * 100.0F) + "%");
    }

    private NYDOAdminButton add(int x, int y, int w, int h, Component text, Button.OnPress action,
                                NYDOAdminButton.Style style) {
        // Registers the button with the screen and returns it, so callers can set state such as
        // the selected tab.
        NYDOAdminButton button = new NYDOAdminButton(x, y, w, h, text, action, style);
        m_142416_(button);
        return button;
    }

    private void rebuild() {
        // Clearing first keeps each rebuild from adding a second set of widgets on top of the old
        // ones.
        m_169413_();
        m_7856_();
    }

    private void applyAndClose() {
        // done runs first; the parent is shown only if f_96541_ is set.
        done.accept(config);
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7379_() {
        // Returns to the parent without calling done, so edits made here are dropped.
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the backdrop and window, then the equipment icons, then the widgets through super,
        // and last the dojutsu hint text.
        NYDOAdminGuiTheme.drawBackdrop(graphics, f_96543_, f_96544_);
        int x = left();
        int y = top();
        NYDOAdminGuiTheme.drawWindow(graphics, x, y, WIDTH, HEIGHT, f_96539_, f_96547_);

        if (tab == Tab.EQUIPMENT) {
            for (int i = 0; i < NYDOCustomNpcInventoryConfig.EDITABLE_SLOTS.size(); i++) {
                EquipmentSlot slot = NYDOCustomNpcInventoryConfig.EDITABLE_SLOTS.get(i);
                // Icons sit at x+104, left of each row's label button, 7 pixels below the row's
                // top so they line up with it.
                graphics.m_280480_(config.equipment(slot), x + 104, y + 105 + i * 46);
            }
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        if (tab == Tab.DOJUTSU) {
            graphics.m_280614_(f_96547_, Component.m_237115_(
                "gui.quavivel.nydo_custom_npc.inventory.slot_zero_hint"), x + 24, y + 86, 0xFF586A73, false);
        }
    }

    private int left() {
        return f_96543_ / 2 - WIDTH / 2;
    }

    private int top() {
        // The top edge is never placed above 8 pixels; the left edge has no such floor.
        return Math.max(8, f_96544_ / 2 - HEIGHT / 2);
    }
}
