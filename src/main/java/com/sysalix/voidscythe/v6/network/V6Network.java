package com.sysalix.voidscythe.v6.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.quavivel.Chakra;
import net.quavivel.combat.network.NYCombatToggleMessage;
import net.quavivel.network.HydrificationKeyMessage;
import net.quavivel.network.InspectMessages;
import net.quavivel.network.JutsuBarSelectMessage;
import net.quavivel.network.JutsuHeldUseCancelMessage;
import net.quavivel.network.KageBunshinModeMessage;
import net.quavivel.network.NydoTutorialJutsuPackViewedMessage;
import net.quavivel.network.PowerIncreaseKeyMessage;
import net.quavivel.network.SpecialJutsu1KeyMessage;
import net.quavivel.network.SpecialJutsu2KeyMessage;
import net.quavivel.network.SpecialJutsu3KeyMessage;
import net.quavivel.network.SusanooModeToggleMessage;
import net.quavivel.Particles;
import net.quavivel.PlayerInput;
import net.quavivel.PlayerTracker;
import net.quavivel.cinematic.NydoCinematicMessage;
import net.quavivel.core.QuavivelVariables;
import net.quavivel.entity.EntityNinjaMob;
import net.quavivel.entity.EntitySharinganCrow;
import net.quavivel.gui.GuiNinjaScroll;
import net.quavivel.item.ItemDoton;
import net.quavivel.network.BijuBondVisualSyncMessage;
import net.quavivel.network.BijuDialogueMessage;
import net.quavivel.network.ChakraHudSyncMessage;
import net.quavivel.network.DojutsuSlotActionMessage;
import net.quavivel.network.DojutsuSlotSyncMessage;
import net.quavivel.network.DojutsuVisualSyncMessage;
import net.quavivel.procedure.ProcedureCameraShake;
import net.quavivel.procedure.ProcedureRenderView;
import net.quavivel.procedure.ProcedureSync;
import net.quavivel.vfx.NydoVfxTriggerMessage;

/**
 * Owns the single channel shared by the v6 packets and the imported QuaviVel packets; each packet's
 * id is its index in register().
 */
public final class V6Network {
    /**
     * Both sides must hold the exact same string, or the connection is refused; changing any id or
     * wire format below needs a new value here.
     */
    private static final String VERSION = "6-quavivel-messages";
    /**
     * The same check is used for client and server, so a peer without this channel or with another
     * version cannot connect.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("voidscythe", "dojutsu"),
        () -> VERSION,
        VERSION::equals,
        VERSION::equals
    );

    /**
     * Registers all packet types in the combined channel.
     */
    public static void register() {
        // ── v6 dojutsu packets ──
        CHANNEL.registerMessage(0, DojutsuActionMessage.class,
            DojutsuActionMessage::encode, DojutsuActionMessage::decode, DojutsuActionMessage::handle);
        // Ids must be unique and the same on both sides, because a packet is routed by its id
        // alone; moving or removing one changes which handler a peer reaches.
        CHANNEL.registerMessage(1, ChakraSyncMessage.class,
            ChakraSyncMessage::encode, ChakraSyncMessage::decode, ChakraSyncMessage::handle);

        // ── Imported QuaviVel packets ──
        CHANNEL.registerMessage(2, ProcedureSync.EntityNBTTag.class,
            ProcedureSync.EntityNBTTag::toBytes, ProcedureSync.EntityNBTTag::new,
            ProcedureSync.EntityNBTTag::handle);
        // The QuaviVel packets are built from the buffer through their constructors and written
        // with toBytes, not the encode and decode pair.
        CHANNEL.registerMessage(3, ProcedureSync.SetGlowing.class,
            ProcedureSync.SetGlowing::toBytes, ProcedureSync.SetGlowing::new,
            ProcedureSync.SetGlowing::handle);
        CHANNEL.registerMessage(4, ProcedureSync.MobAppearanceParticle.class,
            ProcedureSync.MobAppearanceParticle::toBytes, ProcedureSync.MobAppearanceParticle::new,
            ProcedureSync.MobAppearanceParticle::handle);
        CHANNEL.registerMessage(5, Particles.ParticleRenderer.Message.class,
            Particles.ParticleRenderer.Message::toBytes, Particles.ParticleRenderer.Message::new,
            Particles.ParticleRenderer.Message::handle);
        CHANNEL.registerMessage(6, ProcedureCameraShake.Message.class,
            ProcedureCameraShake.Message::toBytes, ProcedureCameraShake.Message::new,
            ProcedureCameraShake.Message::handle);
        CHANNEL.registerMessage(7, DojutsuSlotSyncMessage.class,
            DojutsuSlotSyncMessage::toBytes, DojutsuSlotSyncMessage::new,
            DojutsuSlotSyncMessage::handle);
        CHANNEL.registerMessage(8, DojutsuVisualSyncMessage.class,
            DojutsuVisualSyncMessage::toBytes, DojutsuVisualSyncMessage::new,
            DojutsuVisualSyncMessage::handle);
        CHANNEL.registerMessage(9, NydoCinematicMessage.class,
            NydoCinematicMessage::toBytes, NydoCinematicMessage::new,
            NydoCinematicMessage::handle);
        CHANNEL.registerMessage(10, QuavivelVariables.WorldSavedDataSyncMessage.class,
            QuavivelVariables.WorldSavedDataSyncMessage::toBytes, QuavivelVariables.WorldSavedDataSyncMessage::new,
            QuavivelVariables.WorldSavedDataSyncMessage::handle);
        CHANNEL.registerMessage(11, PlayerTracker.BattleXpMessage.class,
            PlayerTracker.BattleXpMessage::toBytes, PlayerTracker.BattleXpMessage::new,
            PlayerTracker.BattleXpMessage::handle);
        CHANNEL.registerMessage(12, PlayerInput.Hook.MovementPacket.class,
            PlayerInput.Hook.MovementPacket::toBytes, PlayerInput.Hook.MovementPacket::new,
            PlayerInput.Hook.MovementPacket::handle);
        CHANNEL.registerMessage(13, PlayerInput.Hook.MousePacket.class,
            PlayerInput.Hook.MousePacket::toBytes, PlayerInput.Hook.MousePacket::new,
            PlayerInput.Hook.MousePacket::handle);
        CHANNEL.registerMessage(14, PlayerInput.Hook.CopyInput.class,
            PlayerInput.Hook.CopyInput::toBytes, PlayerInput.Hook.CopyInput::new,
            PlayerInput.Hook.CopyInput::handle);
        CHANNEL.registerMessage(15, EntitySharinganCrow.ControlLookMessage.class,
            EntitySharinganCrow.ControlLookMessage::toBytes, EntitySharinganCrow.ControlLookMessage::new,
            EntitySharinganCrow.ControlLookMessage::handle);
        CHANNEL.registerMessage(16, EntitySharinganCrow.OpenInventoryMessage.class,
            EntitySharinganCrow.OpenInventoryMessage::toBytes, EntitySharinganCrow.OpenInventoryMessage::new,
            EntitySharinganCrow.OpenInventoryMessage::handle);
        CHANNEL.registerMessage(17, EntityNinjaMob.ChakraMessage.class,
            EntityNinjaMob.ChakraMessage::toBytes, EntityNinjaMob.ChakraMessage::new,
            EntityNinjaMob.ChakraMessage::handle);
        CHANNEL.registerMessage(18, EntityNinjaMob.InventoryMessage.class,
            EntityNinjaMob.InventoryMessage::toBytes, EntityNinjaMob.InventoryMessage::new,
            EntityNinjaMob.InventoryMessage::handle);
        CHANNEL.registerMessage(19, EntityNinjaMob.StandStillMessage.class,
            EntityNinjaMob.StandStillMessage::toBytes, EntityNinjaMob.StandStillMessage::new,
            EntityNinjaMob.StandStillMessage::handle);
        CHANNEL.registerMessage(20, NydoVfxTriggerMessage.class,
            NydoVfxTriggerMessage::toBytes, NydoVfxTriggerMessage::new,
            NydoVfxTriggerMessage::handle);
        CHANNEL.registerMessage(21, GuiNinjaScroll.GUIButtonPressedMessage.class,
            GuiNinjaScroll.GUIButtonPressedMessage::toBytes, GuiNinjaScroll.GUIButtonPressedMessage::new,
            GuiNinjaScroll.GUIButtonPressedMessage::handle);
        CHANNEL.registerMessage(22, DojutsuSlotActionMessage.class,
            DojutsuSlotActionMessage::toBytes, DojutsuSlotActionMessage::new,
            DojutsuSlotActionMessage::handle);
        CHANNEL.registerMessage(23, ItemDoton.NoClipSyncMessage.class,
            ItemDoton.NoClipSyncMessage::toBytes, ItemDoton.NoClipSyncMessage::new,
            ItemDoton.NoClipSyncMessage::handle);

        // ── Hollow mask packets ──
        CHANNEL.registerMessage(24, HollowMaskToggleMessage.class,
            HollowMaskToggleMessage::encode, HollowMaskToggleMessage::decode, HollowMaskToggleMessage::handle);
        // Hollow mask sync, server to client; it carries an entity id, so any tracked entity can
        // be updated, not only the local player.
        CHANNEL.registerMessage(25, HollowMaskSyncMessage.class,
            HollowMaskSyncMessage::encode, HollowMaskSyncMessage::decode, HollowMaskSyncMessage::handle);

        // ── Asta ──
        CHANNEL.registerMessage(26, AstaTransformMessage.class,
            AstaTransformMessage::encode, AstaTransformMessage::decode, AstaTransformMessage::handle);

        // ── Rimuru mimic ──
        CHANNEL.registerMessage(27, RimuruMimicSyncMessage.class,
            RimuruMimicSyncMessage::encode, RimuruMimicSyncMessage::decode, RimuruMimicSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // ── Vergil / Devil Trigger ──
        CHANNEL.registerMessage(28, VergilTransformMessage.class,
            VergilTransformMessage::encode, VergilTransformMessage::decode, VergilTransformMessage::handle);
        // Restricted to server-to-client, so a client that sends it is rejected; messages
        // registered without a direction can travel both ways.
        CHANNEL.registerMessage(29, VergilSdtSyncMessage.class,
            VergilSdtSyncMessage::encode, VergilSdtSyncMessage::decode, VergilSdtSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // ── Black Flash impact FX ──
        CHANNEL.registerMessage(30, BlackFlashImpactMessage.class,
            BlackFlashImpactMessage::encode, BlackFlashImpactMessage::decode, BlackFlashImpactMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // ── QuaviVel key, HUD and inspect packets ──
        CHANNEL.registerMessage(31, Chakra.ServerMessage.class,
            Chakra.ServerMessage::toBytes, Chakra.ServerMessage::new, Chakra.ServerMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(32, SpecialJutsu1KeyMessage.class,
            SpecialJutsu1KeyMessage::toBytes, SpecialJutsu1KeyMessage::new, SpecialJutsu1KeyMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(33, SpecialJutsu2KeyMessage.class,
            SpecialJutsu2KeyMessage::toBytes, SpecialJutsu2KeyMessage::new, SpecialJutsu2KeyMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(34, SpecialJutsu3KeyMessage.class,
            SpecialJutsu3KeyMessage::toBytes, SpecialJutsu3KeyMessage::new, SpecialJutsu3KeyMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(35, PowerIncreaseKeyMessage.class,
            PowerIncreaseKeyMessage::toBytes, PowerIncreaseKeyMessage::new, PowerIncreaseKeyMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(36, HydrificationKeyMessage.class,
            HydrificationKeyMessage::toBytes, HydrificationKeyMessage::new, HydrificationKeyMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(37, JutsuBarSelectMessage.class,
            JutsuBarSelectMessage::toBytes, JutsuBarSelectMessage::new, JutsuBarSelectMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(38, JutsuHeldUseCancelMessage.class,
            JutsuHeldUseCancelMessage::toBytes, JutsuHeldUseCancelMessage::new, JutsuHeldUseCancelMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(39, KageBunshinModeMessage.class,
            KageBunshinModeMessage::toBytes, KageBunshinModeMessage::new, KageBunshinModeMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(40, SusanooModeToggleMessage.class,
            SusanooModeToggleMessage::toBytes, SusanooModeToggleMessage::new, SusanooModeToggleMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(41, NYCombatToggleMessage.class,
            NYCombatToggleMessage::toBytes, NYCombatToggleMessage::new, NYCombatToggleMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(42, NydoTutorialJutsuPackViewedMessage.class,
            NydoTutorialJutsuPackViewedMessage::toBytes, NydoTutorialJutsuPackViewedMessage::new, NydoTutorialJutsuPackViewedMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(43, InspectMessages.Request.class,
            InspectMessages.Request::toBytes, InspectMessages.Request::new, InspectMessages.Request::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(44, InspectMessages.Response.class,
            InspectMessages.Response::toBytes, InspectMessages.Response::new, InspectMessages.Response::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(45, ProcedureRenderView.Message.class,
            ProcedureRenderView.Message::toBytes, ProcedureRenderView.Message::new, ProcedureRenderView.Message::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(46, ChakraHudSyncMessage.WarningMessage.class,
            ChakraHudSyncMessage.WarningMessage::toBytes, ChakraHudSyncMessage.WarningMessage::new, ChakraHudSyncMessage.WarningMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(47, ChakraHudSyncMessage.ShowFlamesMessage.class,
            ChakraHudSyncMessage.ShowFlamesMessage::toBytes, ChakraHudSyncMessage.ShowFlamesMessage::new, ChakraHudSyncMessage.ShowFlamesMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(48, ChakraHudSyncMessage.SenjutsuHudMessage.class,
            ChakraHudSyncMessage.SenjutsuHudMessage::toBytes, ChakraHudSyncMessage.SenjutsuHudMessage::new, ChakraHudSyncMessage.SenjutsuHudMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(49, BijuDialogueMessage.class,
            BijuDialogueMessage::toBytes, BijuDialogueMessage::new, BijuDialogueMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(50, BijuBondVisualSyncMessage.class,
            BijuBondVisualSyncMessage::toBytes, BijuBondVisualSyncMessage::new, BijuBondVisualSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    // ── Convenience senders ──────────────────────────────────
    public static void sendChakra(ServerPlayer player,
                                   int current, int maximum, boolean visible) {
        // Reaches only this one player; other players are not told of their chakra.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new ChakraSyncMessage(current, maximum, visible));
    }

    private V6Network() {}
}
