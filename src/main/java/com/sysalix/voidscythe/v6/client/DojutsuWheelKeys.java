package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.network.V6Network;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.client.DojutsuWheelState;
import net.quavivel.network.DojutsuSlotActionMessage;

/**
 * Keybind for opening/closing the Dojutsu wheel and slot selection.
 *
 * Default key: Tab. Hold Tab to open the wheel and move the mouse to hover an item.
 * Click LEFT/RIGHT while the wheel is OPEN to either set a dojutsu into a
 * slot or clear it back to the normal eye.
 * Release Tab to select the hovered dojutsu into the active eye slot.
 */
public final class DojutsuWheelKeys {
    private static final String CATEGORY = "key.categories.voidscythe.dojutsu";

    public static final KeyMapping WHEEL = new KeyMapping(
            "key.voidscythe.dojutsu_wheel",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_TAB,
            CATEGORY
    );

    private static boolean wasDown;

    private DojutsuWheelKeys() {
    }

    public static final class Registration {
        private Registration() {
        }
    }

    /**
     * Highest priority and receiving cancelled events lets the wheel claim clicks before other
     * handlers, even ones already cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void mouse(InputEvent.MouseButton.Pre event) {
        // Only consume mouse input while the wheel/slot selector is open.
        if (!DojutsuWheelState.isOpen()) {
            return;
        }

        int button = event.getButton();
        // Buttons other than left and right pass through untouched even while the wheel is open.
        if (button != InputConstants.MOUSE_BUTTON_LEFT && button != InputConstants.MOUSE_BUTTON_RIGHT) {
            return;
        }

        // Prevent mining, combat, inventory interaction, or other mouse actions while the
        // slot wheel is open. Mouse button 0 selects LEFT, mouse button 1 selects RIGHT.
        event.setCanceled(true);

        // Both press and release are cancelled, but only the press sends an action, so each click
        // acts once.
        if (event.getAction() != InputConstants.PRESS) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // An open screen or missing player closes the wheel instead of acting on the click.
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            DojutsuWheelState.close();
            return;
        }

        // A click used for paging is consumed without touching any slot.
        if (DojutsuWheelState.handlePageClick(mc)) {
            return;
        }

        // Hover is recomputed here so the click matches the current mouse position, not last
        // tick's.
        DojutsuWheelState.computeHovered(mc);
        DojutsuWheelState.Entry entry = DojutsuWheelState.getHoveredEntry();
        if (entry == null) {
            return;
        }

        boolean right = button == InputConstants.MOUSE_BUTTON_RIGHT;
        DojutsuSlotActionMessage.Action action;
        // The normal-eye entry clears the chosen slot; any other entry sets it.
        if (entry.normalEye()) {
            action = right ? DojutsuSlotActionMessage.Action.CLEAR_RIGHT_SLOT : DojutsuSlotActionMessage.Action.CLEAR_LEFT_SLOT;
        } else {
            action = right ? DojutsuSlotActionMessage.Action.SET_RIGHT_SLOT : DojutsuSlotActionMessage.Action.SET_LEFT_SLOT;
        }
        V6Network.CHANNEL.sendToServer(new DojutsuSlotActionMessage(action, entry.storageSlot()));
        DojutsuWheelState.setFeedback(entry.normalEye()
                ? Component.m_237115_("chattext.quavivel.dojutsu_slot.normal_eye")
                : Component.m_237113_((right ? "RIGHT: " : "LEFT: ") + entry.name().getString()));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        boolean down = WHEEL.m_90857_();
        // wasDown is still updated here so a key held through a screen does not count as a fresh
        // press after it closes.
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            if (DojutsuWheelState.isOpen()) {
                DojutsuWheelState.close();
            }
            wasDown = down;
            return;
        }

        // Opens only on the tick the key goes down, not while it stays held.
        if (down && !wasDown && DojutsuWheelState.canOpen(mc)) {
            DojutsuWheelState.open();
        }

        if (DojutsuWheelState.isOpen()) {
            DojutsuWheelState.computeHovered(mc);
            // Releases these two key mappings every tick while the wheel is open so their held
            // state does not carry through.
            mc.f_91066_.f_92096_.m_7249_(false);
            mc.f_91066_.f_92095_.m_7249_(false);

            // Releasing the key commits the hovered entry; the normal eye is never sent as a
            // selection, but the wheel still closes.
            if (!down) {
                DojutsuWheelState.Entry entry = DojutsuWheelState.getHoveredEntry();
                if (entry != null && !entry.normalEye()) {
                    V6Network.CHANNEL.sendToServer(new DojutsuSlotActionMessage(
                            DojutsuSlotActionMessage.Action.SELECT_SLOT_FOR_ACTIVE_EYE,
                            entry.storageSlot()));
                }
                DojutsuWheelState.close();
            }
        }

        wasDown = down;
    }
}
