package net.quavivel.client;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.SageModeVisuals;
import net.quavivel.SenninkaState;
import net.quavivel.client.vision.NydoOcularBlindness;
import net.quavivel.entity.EntitySenninkaClone;
import net.quavivel.gui.overlay.HandSealScreen;
import net.quavivel.gui.overlay.OverlayByakuganView;
import net.quavivel.gui.overlay.OverlayChakraDisplay;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemOnBody;
import net.quavivel.item.JutsuScrollInventory;
import net.quavivel.network.ByakuganViewSyncMessage;
import net.quavivel.network.ChakraHudSyncMessage;
import net.quavivel.network.DojutsuSlotSyncMessage;
import net.quavivel.network.DojutsuVisualSyncMessage;
import net.quavivel.network.JutsuPackSyncMessage;
import net.quavivel.network.MsgHandSealUpdate;
import net.quavivel.network.MsgOpenHandSealTraining;
import net.quavivel.network.NinjaCardSyncPacket;
import net.quavivel.network.SageModeVisualSyncMessage;
import net.quavivel.network.SenninkaStateSyncMessage;
import net.quavivel.network.WalletSnapshotMessage;

/**
 * Client-side packet handler logic for QuaviVel networking.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPacketHandlers {

    private ClientPacketHandlers() {
    }

    /**
     * Chakra.ServerMessage — server sends the chakra snapshot to the client.
     */
    public static void handleChakraServerMessage(Chakra.ServerMessage message) {
        // Nothing is applied before the local player exists.
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        // ignore messages addressed to another player
        if (message.playerId != null
                && message.playerId.getMostSignificantBits() != 0
                && message.playerId.getLeastSignificantBits() != 0) {
            if (!message.playerId.equals(player.m_20148_())) return;
        }
        Chakra.applyClientSync(player, message.amount, message.max, message.sequence, message.hudGuardTicks);
    }

    /**
     * PlayerTracker.BattleXpMessage — server pushes XP + unlock state to client.
     */
    public static void handleBattleXpMessage(PlayerTracker.BattleXpMessage message) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            player.getPersistentData().m_128347_("battle_experience", message.xp);
            player.getPersistentData().m_128379_("ninja_powers_unlocked", message.unlocked);
        }
    }

    /**
     * ByakuganViewSyncMessage — passes the byakugan activation state and FOV to the overlay.
     */
    public static void handleByakuganViewSyncMessage(ByakuganViewSyncMessage message) {
        OverlayByakuganView.handleCustomDataClient(message.activated, message.fov);
    }

    /**
     * ChakraHudSyncMessage.WarningMessage — sets the chakra HUD warning time.
     */
    public static void handleChakraHudWarningMessage(ChakraHudSyncMessage.WarningMessage message) {
        OverlayChakraDisplay.warningTime = message.ticks;
    }

    /**
     * ChakraHudSyncMessage.ShowFlamesMessage — shows or hides the sage bar.
     */
    public static void handleChakraHudShowFlamesMessage(ChakraHudSyncMessage.ShowFlamesMessage message) {
        OverlayChakraDisplay.showSageBar = message.show;
    }

    /**
     * ChakraHudSyncMessage.SenjutsuHudMessage — full Senjutsu HUD snapshot over the network.
     */
    public static void handleSenjutsuHudMessage(ChakraHudSyncMessage.SenjutsuHudMessage message) {
        OverlayChakraDisplay.senjutsuHudVisible = message.visible;
        OverlayChakraDisplay.senjutsuHudActive = message.active;
        OverlayChakraDisplay.senjutsuHudGathering = message.gathering;
        OverlayChakraDisplay.senjutsuHudType = message.typeId;
        OverlayChakraDisplay.senjutsuHudAmount = Math.max(0.0F, message.amount);
        // The max is kept at least 1 so bar fill ratios never divide by zero.
        OverlayChakraDisplay.senjutsuHudMax = Math.max(1.0F, message.max);
        Player player = Minecraft.m_91087_().f_91074_;
        OverlayChakraDisplay.senjutsuHudLastClientTick = player != null ? player.f_19797_ : 0;
        // When the HUD is hidden, the sage bar is hidden too, and the client-side senjutsu HUD
        // state is reset after the fields above are written.
        OverlayChakraDisplay.showSageBar = message.visible;
        if (!message.visible) {
            OverlayChakraDisplay.resetClientSenjutsuHud();
        }
    }

    /**
     * MsgOpenHandSealTraining — server asks the client to show the hand-seal GUI.
     * Unknown seal ordinals fall back to the first seal.
     */
    public static void handleOpenHandSealTrainingMessage(MsgOpenHandSealTraining message) {
        HandSealScreen.Seal[] sequence = new HandSealScreen.Seal[message.sealOrdinals.length];
        HandSealScreen.Seal[] all = HandSealScreen.Seal.values();
        for (int index = 0; index < message.sealOrdinals.length; index++) {
            int ordinal = message.sealOrdinals[index];
            // Out-of-range ordinals become the first seal, so the sequence length always matches
            // the message.
            sequence[index] = (ordinal >= 0 && ordinal < all.length) ? all[ordinal] : all[0];
        }
        Minecraft.m_91087_().m_91152_(new HandSealScreen(
                message.jutsuName,
                sequence,
                message.memorizeSeconds,
                message.lives
        ));
    }

    /**
     * MsgHandSealUpdate — incremental server-driven updates forwarded to the active HandSealScreen.
     */
    public static void handleHandSealUpdateMessage(MsgHandSealUpdate message) {
        HandSealScreen screen = HandSealScreen.current();
        if (screen == null) return;
        // Type codes: 0 memorize phase, 1 replicate phase, 2 current index, 3 lives, 4 close the
        // screen, 5 finish sound; unknown codes are ignored. Updates are dropped when no hand-seal
        // screen is open.
        switch (message.type) {
            case 0 ->
                    screen.applyPhase(HandSealScreen.Phase.MEMORIZE, message.value);
            case 1 ->
                    screen.applyPhase(HandSealScreen.Phase.REPLICATE, message.value);
            case 2 ->
                    screen.applyCurrentIndex(message.value);
            case 3 ->
                    screen.applyLives(message.value);
            case 4 ->
                    Minecraft.m_91087_().m_91152_(null);
            case 5 ->
                    screen.playFinishSound();
            default -> { }
        }
    }

    /**
     * DojutsuSlotSyncMessage — replaces local DojutsuSlotInventory cache with the server-pushed snapshot.
     */
    public static void handleDojutsuSlotSyncMessage(DojutsuSlotSyncMessage message) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            DojutsuSlotInventory.replaceData(player, message.data);
            // The slot contents changed, so refresh the eye snapshot used by the ocular blindness system.
            NydoOcularBlindness.refreshEyeSnapshot(player);
        }
    }

    /**
     * JutsuPackSyncMessage — replaces local JutsuScrollInventory cache with the server-pushed snapshot.
     */
    public static void handleJutsuPackSyncMessage(JutsuPackSyncMessage message) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            JutsuScrollInventory.replaceData(player, message.data);
        }
    }

    /**
     * DojutsuVisualSyncMessage — caches an entity's equipped eye items for rendering.
     */
    public static void handleDojutsuVisualSyncMessage(DojutsuVisualSyncMessage message) {
        DojutsuVisualCache.update(message.entityId, message.left, message.right, message.activeEye);
    }

    /**
     * SageModeVisualSyncMessage — applies a player's Sage Mode visual state on the client.
     */
    public static void handleSageModeVisualSyncMessage(SageModeVisualSyncMessage message) {
        net.minecraft.client.multiplayer.ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        Entity entity = level.m_6815_(message.entityId);
        if (entity instanceof Player player) {
            SageModeVisuals.replaceData(player, message.data);
        }
    }

    /**
     * SenninkaStateSyncMessage — applies Senninka state to a player or a Senninka clone on the client.
     */
    public static void handleSenninkaStateSyncMessage(SenninkaStateSyncMessage message) {
        net.minecraft.client.multiplayer.ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        Entity entity = level.m_6815_(message.entityId);
        if (entity instanceof Player player) {
            SenninkaState.replaceClientData(player, message.data);
            return;
        }
        // Senninka clones carry their state directly in persistentData, not through SenninkaState.
        if (entity instanceof EntitySenninkaClone clone) {
            // Null or empty data removes the clone's state; otherwise a copy is stored.
            if (message.data == null || message.data.m_128456_()) {
                clone.getPersistentData().m_128473_("QuavivelSenninkaState");
            } else {
                clone.getPersistentData().m_128365_("QuavivelSenninkaState", message.data.m_6426_());
            }
        }
    }

    /**
     * WalletSnapshotMessage — passes the wallet snapshot to the client wallet state.
     */
    public static void handleWalletSnapshotMessage(WalletSnapshotMessage message) {
        WalletClientState.apply(message);
    }

    /**
     * NinjaCardSyncPacket — caches the player's card data client-side.
     */
    public static void handleNinjaCardSyncPacket(NinjaCardSyncPacket message) {
        NinjaCardClientState.apply(message.data);
    }

    /**
     * ItemOnBody.InventoryTracker.Message — server pushes the selected slot and items of another player.
     */
    public static void handleItemOnBodyInventoryMessage(ItemOnBody.InventoryTracker.Message message) {
        net.minecraft.client.multiplayer.ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        Entity entity = level.m_6815_(message.id);
        // Only remote players are updated, so the local inventory is never overwritten.
        if (entity instanceof RemotePlayer other) {
            Inventory inventory = other.m_150109_();
            // When the selected slot moves off 0, slot 0 is first set from the map entry for 0, or
            // emptied, before the selection changes.
            if (inventory.f_35977_ == 0 && message.cur != 0) {
                ItemStack selectedStack = message.map.get(0);
                inventory.m_6836_(0, selectedStack != null ? selectedStack : ItemStack.f_41583_);
            }
            inventory.f_35977_ = message.cur;
            // Map entries then overwrite their slots, which can set slot 0 a second time.
            for (Map.Entry<Integer, ItemStack> entry : message.map.entrySet()) {
                inventory.m_6836_(entry.getKey(), entry.getValue());
            }
        }
    }
}
