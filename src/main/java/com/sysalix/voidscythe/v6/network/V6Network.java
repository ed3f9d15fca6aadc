package com.sysalix.voidscythe.v6.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.quavivel.Particles;
import net.quavivel.PlayerInput;
import net.quavivel.PlayerTracker;
import net.quavivel.cinematic.NydoCinematicMessage;
import net.quavivel.core.QuavivelVariables;
import net.quavivel.entity.EntityNinjaMob;
import net.quavivel.entity.EntitySharinganCrow;
import net.quavivel.gui.GuiNinjaScroll;
import net.quavivel.item.ItemDoton;
import net.quavivel.network.DojutsuSlotActionMessage;
import net.quavivel.network.DojutsuSlotSyncMessage;
import net.quavivel.network.DojutsuVisualSyncMessage;
import net.quavivel.procedure.ProcedureCameraShake;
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
    private static final String VERSION = "6-blackflash-impact";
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
