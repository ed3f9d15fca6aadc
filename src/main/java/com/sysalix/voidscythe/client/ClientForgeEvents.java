/*
 * Client-side Forge bus handlers that turn key presses, attack clicks and mouse scrolling into
 * packets sent to the server, and that register a client debug command. At the end of each tick it
 * advances music playback, reports changes in a held key, sends one packet per queued ability key
 * press, and opens the ability wheel. The holdingMaximumBlue flag is shared state: the tick loop
 * sets it on a primary press, the tick loop clears it with a release packet, and the scroll
 * handler reads it to send wheel input to the server. Attack clicks made while holding Los Lobos
 * in gun form become quick-shot packets instead of vanilla attacks.
 */
package com.sysalix.voidscythe.client;

import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.client.music.FavoriteMusicPlaybackManager;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.item.LosLobosItem;
import com.sysalix.voidscythe.item.SixEyesLimitlessItem;
import com.sysalix.voidscythe.network.AbilityKeyPacket;
import com.sysalix.voidscythe.network.BlackFlashControlPacket;
import com.sysalix.voidscythe.network.LimitlessBlueControlPacket;
import com.sysalix.voidscythe.network.LosLobosQuickShotPacket;
import com.sysalix.voidscythe.registry.ModItems;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class ClientForgeEvents {

    /**
     * True from the tick a primary press arrives with ability index 5 selected on a
     * SixEyesLimitless item until the tick the primary key is seen released. While it is true,
     * mouse scrolling is sent to the server instead of reaching the game.
     */
    private static boolean holdingMaximumBlue;
    /**
     * Last held state sent by syncBlackFlashControlKey, so a packet goes out only on a change and
     * not every tick. It starts false, so a key already held on the first tick counts as a change.
     */
    private static boolean lastSprintKeyDown;

    private ClientForgeEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each step below runs once per tick and not twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        FavoriteMusicPlaybackManager.tick();
        // This packet is sent before any ability packet of the same tick, so it reaches the server
        // in that order.
        syncBlackFlashControlKey();
        // Each of these loops runs once per queued press of its key, so several presses buffered
        // within one tick each send their own packet.
        while (ModKeyMappings.PRIMARY_ABILITY.m_90859_()) {
            VoidScytheMod.NETWORK.sendToServer(AbilityKeyPacket.primary());
            // The selection is read from the client's current stack after the press packet is
            // queued. The hold starts only if either hand has index 5 selected.
            if (isMaximumBlueSelected()) {
                holdingMaximumBlue = true;
            }
        }
        // Release is found by polling the held state each tick. If the key is pressed and released
        // within one tick, both happen in this call and the release packet follows the press
        // packet at once.
        if (holdingMaximumBlue && !ModKeyMappings.PRIMARY_ABILITY.m_90857_()) {
            VoidScytheMod.NETWORK.sendToServer(LimitlessBlueControlPacket.release());
            holdingMaximumBlue = false;
        }
        while (ModKeyMappings.SECONDARY_ABILITY.m_90859_()) {
            VoidScytheMod.NETWORK.sendToServer(AbilityKeyPacket.secondary());
        }
        while (ModKeyMappings.SWAP_ABILITY.m_90859_()) {
            VoidScytheMod.NETWORK.sendToServer(AbilityKeyPacket.swap());
        }
        // openAbilityWheel returns early once a screen is open, so queued presses after the one
        // that opens the wheel do nothing.
        while (ModKeyMappings.ABILITY_WHEEL.m_90859_()) {
            openAbilityWheel();
        }
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        // Only attack triggers are intercepted. Use and pick-block triggers pass through
        // unchanged.
        if (!event.isAttack()) {
            return;
        }
        // Only the gun form counts (form value below 0.5). Los Lobos in any other form falls
        // through to the normal attack.
        if (!hasLosLobosGunEquipped()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // With no local player or with a screen open, the event is left untouched.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }

        VoidScytheMod.NETWORK.sendToServer(new LosLobosQuickShotPacket());
        // Turning off the swing and cancelling the event stop the vanilla attack, so the click
        // only sends the quick-shot packet.
        event.setSwingHand(false);
        event.setCanceled(true);
    }

    private static void syncLosLobosAttackClick() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) return;
        if (!hasLosLobosEquipped()) return;

        while (minecraft.f_91066_.f_92096_.m_90859_()) {
            VoidScytheMod.NETWORK.sendToServer(new LosLobosQuickShotPacket());
        }
    }

    private static void syncBlackFlashControlKey() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;

        // The key's held state is polled rather than its queued clicks, because the server needs
        // both edges: true on press and false on release.
        boolean down = minecraft.f_91066_.f_92091_.m_90857_();
        if (down != lastSprintKeyDown) {
            lastSprintKeyDown = down;
            VoidScytheMod.NETWORK.sendToServer(new BlackFlashControlPacket(down));
        }
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // Scrolling reaches the game normally unless the hold flag is set.
        if (!holdingMaximumBlue) {
            return;
        }
        // The raw scroll delta is forwarded, and cancelling stops the game from also using it, for
        // example to change the hotbar slot.
        VoidScytheMod.NETWORK.sendToServer(LimitlessBlueControlPacket.scroll(event.getScrollDelta()));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // The client-only command tree works as follows. slot takes one word. translate, rotate
        // and pivot each take an axis word and any double. scale takes a double that the argument
        // type limits to 0.05 through 5.0, so the parser rejects out-of-range values before
        // setDebugScale runs. save takes no arguments. Each branch returns the int from the layer
        // method as the command result.
        event.getDispatcher().register(
                Commands.m_82127_("voidslotdebug")
                        .then(Commands.m_82127_("slot")
                                .then(Commands.m_82129_("slot", StringArgumentType.word())
                                        .executes(context -> CuriosWeaponAttachmentLayer.selectDebugSlot(
                                                StringArgumentType.getString(context, "slot")
                                        ))))
                        .then(Commands.m_82127_("translate")
                                .then(Commands.m_82129_("axis", StringArgumentType.word())
                                        .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg())
                                                .executes(context -> CuriosWeaponAttachmentLayer.adjustDebug(
                                                        "translate",
                                                        StringArgumentType.getString(context, "axis"),
                                                        DoubleArgumentType.getDouble(context, "value")
                                                )))))
                        .then(Commands.m_82127_("rotate")
                                .then(Commands.m_82129_("axis", StringArgumentType.word())
                                        .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg())
                                                .executes(context -> CuriosWeaponAttachmentLayer.adjustDebug(
                                                        "rotate",
                                                        StringArgumentType.getString(context, "axis"),
                                                        DoubleArgumentType.getDouble(context, "value")
                                                )))))
                        .then(Commands.m_82127_("pivot")
                                .then(Commands.m_82129_("axis", StringArgumentType.word())
                                        .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg())
                                                .executes(context -> CuriosWeaponAttachmentLayer.adjustDebug(
                                                        "pivot",
                                                        StringArgumentType.getString(context, "axis"),
                                                        DoubleArgumentType.getDouble(context, "value")
                                                )))))
                        .then(Commands.m_82127_("scale")
                                .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.05D, 5.0D))
                                        .executes(context -> CuriosWeaponAttachmentLayer.setDebugScale(
                                                DoubleArgumentType.getDouble(context, "value")
                                        ))))
                        .then(Commands.m_82127_("save")
                                .executes(context -> CuriosWeaponAttachmentLayer.saveDebug()))
        );
    }

    /**
     * Checks the main hand, then the off hand. Returns true if either holds a SixEyesLimitless
     * stack whose selected ability index is 5, and false with no local player.
     */
    private static boolean isMaximumBlueSelected() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return false;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = minecraft.f_91074_.m_21120_(hand);
            if (stack.m_41720_() instanceof SixEyesLimitlessItem item && item.getSelectedAbilityIndex(stack) == 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches Los Lobos in either hand, whatever its form. Returns false with no local player.
     */
    private static boolean hasLosLobosEquipped() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null
                && (minecraft.f_91074_.m_21205_().m_150930_(ModItems.LOS_LOBOS.get())
                || minecraft.f_91074_.m_21206_().m_150930_(ModItems.LOS_LOBOS.get()));
    }

    /**
     * Counts a hand only when it holds Los Lobos with a form value below 0.5. A stack in another
     * form in one hand does not stop a gun-form stack in the other hand from matching.
     */
    private static boolean hasLosLobosGunEquipped() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return false;
        ItemStack main = minecraft.f_91074_.m_21205_();
        ItemStack off = minecraft.f_91074_.m_21206_();
        return (main.m_150930_(ModItems.LOS_LOBOS.get()) && LosLobosItem.visualForm(main) < 0.5F)
                || (off.m_150930_(ModItems.LOS_LOBOS.get()) && LosLobosItem.visualForm(off) < 0.5F);
    }

    /**
     * Opens the wheel only when no screen is open and a hand holds a LegendaryAbilityItem with
     * more than one ability. With zero or one ability, the press is ignored. The main hand is
     * checked before the off hand, and the first match opens the screen.
     */
    private static void openAbilityWheel() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = minecraft.f_91074_.m_21120_(hand);
            if (stack.m_41720_() instanceof LegendaryAbilityItem abilityItem && abilityItem.getAbilityCount(stack) > 1) {
                minecraft.m_91152_(new AbilityWheelScreen());
                return;
            }
        }
    }
}
