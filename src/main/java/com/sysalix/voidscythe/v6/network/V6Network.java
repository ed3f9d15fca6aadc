/*
 * Creates the mod's one SimpleChannel and registers 133 message types on it, ids 0 through 132
 * with none skipped, pairing each class with a writer, a reader and a handler. The v6 records
 * supply static encode and decode methods, and the QuaviVel types supply toBytes and a constructor
 * that reads the buffer, with one exception at id 93. Client and server must both call register
 * with the same list before any packet is exchanged, because a receiver finds the codec from the
 * id alone. sendChakra is the only send helper here; it pushes a ChakraSyncMessage to one player.
 */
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
import net.quavivel.NinjaDoubleJump;
import net.quavivel.combat.network.NYCombatAnimationMessage;
import net.quavivel.combat.network.NYCombatBlockTrainingMessage;
import net.quavivel.combat.network.NYCombatDashMessage;
import net.quavivel.combat.network.NYCombatGrappleSyncMessage;
import net.quavivel.combat.network.NYCombatGuardMessage;
import net.quavivel.combat.network.NYCombatInputMessage;
import net.quavivel.combat.network.NYCombatIntentAckMessage;
import net.quavivel.combat.network.NYCombatIntentMessage;
import net.quavivel.combat.network.NYCombatLockOnMessage;
import net.quavivel.combat.network.NYCombatLockOnSyncMessage;
import net.quavivel.combat.network.NYCombatProgressionActionMessage;
import net.quavivel.combat.network.NYCombatProgressionSyncMessage;
import net.quavivel.combat.network.NYCombatPunchShakeMessage;
import net.quavivel.combat.network.NYCombatStateSyncMessage;
import net.quavivel.combat.network.NYCombatVisualStateMessage;
import net.quavivel.customnpc.NYDOContentAdminNetwork;
import net.quavivel.customnpc.NYDOCustomNpcNetwork;
import net.quavivel.dialogue.NYDODialogueNetwork;
import net.quavivel.entity.EntityBuddha1000;
import net.quavivel.entity.EntityChidori;
import net.quavivel.entity.EntityLightningArc;
import net.quavivel.entity.EntityPuppetHiruko;
import net.quavivel.entity.EntitySnake8Heads;
import net.quavivel.entity.EntityWoodGolem;
import net.quavivel.item.ItemFlyingThunderGodKunai;
import net.quavivel.item.ItemOnBody;
import net.quavivel.shop.NYDOShopAdminNetwork;
import net.quavivel.network.BijuBondAspectChoiceMessage;
import net.quavivel.network.BijuFinalBondHudMessage;
import net.quavivel.network.BijuTradeHudMessage;
import net.quavivel.network.ByakuganViewSyncMessage;
import net.quavivel.network.DojutsuEyeCalibrationMessage;
import net.quavivel.network.JutsuKeyMessage;
import net.quavivel.network.JutsuPackOpenMessage;
import net.quavivel.network.JutsuPackSyncMessage;
import net.quavivel.network.JutsuPouchSwapMessage;
import net.quavivel.network.JutsuScrollCycleMessage;
import net.quavivel.network.JutsuWheelMessage;
import net.quavivel.network.MsgHandSealInput;
import net.quavivel.network.MsgHandSealUpdate;
import net.quavivel.network.MsgOpenHandSealTraining;
import net.quavivel.network.NinjaCardRequestPacket;
import net.quavivel.network.NinjaCardSyncPacket;
import net.quavivel.network.NinjaMissionActionMessage;
import net.quavivel.network.NinjaShopPurchaseMessage;
import net.quavivel.network.NydoScreenVfxMessage;
import net.quavivel.network.NydoStableSpawnMessage;
import net.quavivel.network.NydoTutorialSyncMessage;
import net.quavivel.network.ParticleActionMessages;
import net.quavivel.network.PlayerAnimationMessage;
import net.quavivel.network.SageModeCalibrationMessage;
import net.quavivel.network.SageModeVisualSyncMessage;
import net.quavivel.network.SenninkaStateSyncMessage;
import net.quavivel.network.SusanooAbilityKeyMessage;
import net.quavivel.network.WalletActionMessage;
import net.quavivel.network.WalletSnapshotMessage;

/**
 * Owns the single channel shared by the v6 packets and the imported QuaviVel packets; each packet's
 * id is its index in register().
 */
public final class V6Network {
    /**
     * Protocol version that both sides report; the two predicates in CHANNEL accept a peer only
     * when its string equals this one exactly. Ids come from registration order, not from this
     * string, so a reordered or extended register() on one side still passes the check while its
     * packets are read with the wrong codec.
     */
    private static final String VERSION = "6-quavivel-messages";
    /**
     * Created when V6Network is first loaded, because it is a static final field. The arguments
     * are the version this side reports, the test a client applies to the server's version, and
     * the test a server applies to the client's.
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
        // Ids 0 and 1 are the v6 records. Neither passes a direction, so the channel lets them
        // travel either way and their handlers narrow it: DojutsuActionMessage acts only when the
        // context has a sending player, and ChakraSyncMessage acts only on a client dist. The id
        // given first is what goes on the wire ahead of the body.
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
        // Ids 2 to 23 pass no direction either, so the channel accepts each of them from client or
        // server. Each ::new must resolve to a constructor taking a single FriendlyByteBuf, and
        // each toBytes is called with the message and the buffer to write into.
        CHANNEL.registerMessage(4, ProcedureSync.MobAppearanceParticle.class,
            ProcedureSync.MobAppearanceParticle::toBytes, ProcedureSync.MobAppearanceParticle::new,
            ProcedureSync.MobAppearanceParticle::handle);
        // Id 5. Ids are positional, so inserting a new type above this line would move this
        // message to 6 and every later one up by one. Appending after 132 leaves every existing id
        // as it is.
        CHANNEL.registerMessage(5, Particles.ParticleRenderer.Message.class,
            Particles.ParticleRenderer.Message::toBytes, Particles.ParticleRenderer.Message::new,
            Particles.ParticleRenderer.Message::handle);
        // Id 6. Nested types are registered by their own class object, so several types from one
        // outer class can hold separate ids, as ProcedureSync does at 2 to 4.
        CHANNEL.registerMessage(6, ProcedureCameraShake.Message.class,
            ProcedureCameraShake.Message::toBytes, ProcedureCameraShake.Message::new,
            ProcedureCameraShake.Message::handle);
        // Ids 7 and 8 sit together, while the slot action type from the same package is registered
        // later at 22. Related types need not be grouped; they only have to keep the same order on
        // both sides.
        CHANNEL.registerMessage(7, DojutsuSlotSyncMessage.class,
            DojutsuSlotSyncMessage::toBytes, DojutsuSlotSyncMessage::new,
            DojutsuSlotSyncMessage::handle);
        CHANNEL.registerMessage(8, DojutsuVisualSyncMessage.class,
            DojutsuVisualSyncMessage::toBytes, DojutsuVisualSyncMessage::new,
            DojutsuVisualSyncMessage::handle);
        CHANNEL.registerMessage(9, NydoCinematicMessage.class,
            NydoCinematicMessage::toBytes, NydoCinematicMessage::new,
            NydoCinematicMessage::handle);
        // Id 10. The constructor reference must match Function<FriendlyByteBuf, MSG>, so a
        // constructor with any other parameter list would not compile here.
        CHANNEL.registerMessage(10, QuavivelVariables.WorldSavedDataSyncMessage.class,
            QuavivelVariables.WorldSavedDataSyncMessage::toBytes, QuavivelVariables.WorldSavedDataSyncMessage::new,
            QuavivelVariables.WorldSavedDataSyncMessage::handle);
        CHANNEL.registerMessage(11, PlayerTracker.BattleXpMessage.class,
            PlayerTracker.BattleXpMessage::toBytes, PlayerTracker.BattleXpMessage::new,
            PlayerTracker.BattleXpMessage::handle);
        // Ids 12, 13 and 14 are nested one level deeper, inside PlayerInput.Hook. Each is still a
        // separate registration with its own id and codec.
        CHANNEL.registerMessage(12, PlayerInput.Hook.MovementPacket.class,
            PlayerInput.Hook.MovementPacket::toBytes, PlayerInput.Hook.MovementPacket::new,
            PlayerInput.Hook.MovementPacket::handle);
        CHANNEL.registerMessage(13, PlayerInput.Hook.MousePacket.class,
            PlayerInput.Hook.MousePacket::toBytes, PlayerInput.Hook.MousePacket::new,
            PlayerInput.Hook.MousePacket::handle);
        CHANNEL.registerMessage(14, PlayerInput.Hook.CopyInput.class,
            PlayerInput.Hook.CopyInput::toBytes, PlayerInput.Hook.CopyInput::new,
            PlayerInput.Hook.CopyInput::handle);
        // Ids 15 and 16 are the two EntitySharinganCrow messages, next to each other in this
        // block.
        CHANNEL.registerMessage(15, EntitySharinganCrow.ControlLookMessage.class,
            EntitySharinganCrow.ControlLookMessage::toBytes, EntitySharinganCrow.ControlLookMessage::new,
            EntitySharinganCrow.ControlLookMessage::handle);
        CHANNEL.registerMessage(16, EntitySharinganCrow.OpenInventoryMessage.class,
            EntitySharinganCrow.OpenInventoryMessage::toBytes, EntitySharinganCrow.OpenInventoryMessage::new,
            EntitySharinganCrow.OpenInventoryMessage::handle);
        // Ids 17 to 19 are the three EntityNinjaMob messages. Their wire numbers follow directly
        // from the order of these lines.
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
        // Id 21, nested in GuiNinjaScroll. It takes no direction, like every entry from 2 to 23.
        CHANNEL.registerMessage(21, GuiNinjaScroll.GUIButtonPressedMessage.class,
            GuiNinjaScroll.GUIButtonPressedMessage::toBytes, GuiNinjaScroll.GUIButtonPressedMessage::new,
            GuiNinjaScroll.GUIButtonPressedMessage::handle);
        CHANNEL.registerMessage(22, DojutsuSlotActionMessage.class,
            DojutsuSlotActionMessage::toBytes, DojutsuSlotActionMessage::new,
            DojutsuSlotActionMessage::handle);
        // Id 23 ends the directionless imported block. The hollow mask pair that follows goes back
        // to encode and decode methods, at ids 24 and 25.
        CHANNEL.registerMessage(23, ItemDoton.NoClipSyncMessage.class,
            ItemDoton.NoClipSyncMessage::toBytes, ItemDoton.NoClipSyncMessage::new,
            ItemDoton.NoClipSyncMessage::handle);

        // ── Hollow mask packets ──
        CHANNEL.registerMessage(24, HollowMaskToggleMessage.class,
            HollowMaskToggleMessage::encode, HollowMaskToggleMessage::decode, HollowMaskToggleMessage::handle);
        // Id 25, with the toggle type at 24 just above. The toggle class is used without an
        // import, so it resolves to this package. Neither passes a direction, so
        // HollowMaskSyncMessage can reach a server too, where its DistExecutor guard stops the
        // client call on a dedicated server.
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
        // Id 29 is server to client only. VergilTransformMessage at 28 has no direction, like
        // AstaTransformMessage at 26, whose handler needs a sending player. Ids 27 and 30,
        // RimuruMimicSyncMessage and BlackFlashImpactMessage, also pass PLAY_TO_CLIENT, so the
        // channel accepts them only when the server sends them.
        CHANNEL.registerMessage(29, VergilSdtSyncMessage.class,
            VergilSdtSyncMessage::encode, VergilSdtSyncMessage::decode, VergilSdtSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // ── Black Flash impact FX ──
        CHANNEL.registerMessage(30, BlackFlashImpactMessage.class,
            BlackFlashImpactMessage::encode, BlackFlashImpactMessage::decode, BlackFlashImpactMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // ── QuaviVel key, HUD and inspect packets ──
        CHANNEL.registerMessage(31, Chakra.ServerMessage.class,
            Chakra.ServerMessage::toBytes, Chakra.ServerMessage::new, Chakra.ServerMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 32. From id 31 on, nearly every entry names a direction. Id 31, Chakra.ServerMessage,
        // is PLAY_TO_CLIENT, and 32 to 42 are PLAY_TO_SERVER, so the channel accepts these only
        // when a client sends them to the server.
        CHANNEL.registerMessage(32, SpecialJutsu1KeyMessage.class,
            SpecialJutsu1KeyMessage::toBytes, SpecialJutsu1KeyMessage::new, SpecialJutsu1KeyMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(33, SpecialJutsu2KeyMessage.class,
            SpecialJutsu2KeyMessage::toBytes, SpecialJutsu2KeyMessage::new, SpecialJutsu2KeyMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Ids 32, 33 and 34 are three separate key types, each with its own id and codec.
        CHANNEL.registerMessage(34, SpecialJutsu3KeyMessage.class,
            SpecialJutsu3KeyMessage::toBytes, SpecialJutsu3KeyMessage::new, SpecialJutsu3KeyMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Ids 35 to 40 are the remaining key and mode types, all PLAY_TO_SERVER.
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
        // Id 41, NYCombatToggleMessage, is the one combat type registered in this block instead of
        // with the combat group at 81 to 95.
        CHANNEL.registerMessage(41, NYCombatToggleMessage.class,
            NYCombatToggleMessage::toBytes, NYCombatToggleMessage::new, NYCombatToggleMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(42, NydoTutorialJutsuPackViewedMessage.class,
            NydoTutorialJutsuPackViewedMessage::toBytes, NydoTutorialJutsuPackViewedMessage::new, NydoTutorialJutsuPackViewedMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Ids 43 and 44 form a pair split across directions. The Request type is PLAY_TO_SERVER
        // and the Response type is PLAY_TO_CLIENT, so each half is accepted only on the side that
        // should receive it.
        CHANNEL.registerMessage(43, InspectMessages.Request.class,
            InspectMessages.Request::toBytes, InspectMessages.Request::new, InspectMessages.Request::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(44, InspectMessages.Response.class,
            InspectMessages.Response::toBytes, InspectMessages.Response::new, InspectMessages.Response::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Ids 45 to 50 are all PLAY_TO_CLIENT. Ids 46 to 48 are three nested types of
        // ChakraHudSyncMessage, each with its own id.
        CHANNEL.registerMessage(45, ProcedureRenderView.Message.class,
            ProcedureRenderView.Message::toBytes, ProcedureRenderView.Message::new, ProcedureRenderView.Message::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(46, ChakraHudSyncMessage.WarningMessage.class,
            ChakraHudSyncMessage.WarningMessage::toBytes, ChakraHudSyncMessage.WarningMessage::new, ChakraHudSyncMessage.WarningMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 47. Moving one of the three nested types in this run would renumber the others after
        // it.
        CHANNEL.registerMessage(47, ChakraHudSyncMessage.ShowFlamesMessage.class,
            ChakraHudSyncMessage.ShowFlamesMessage::toBytes, ChakraHudSyncMessage.ShowFlamesMessage::new, ChakraHudSyncMessage.ShowFlamesMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(48, ChakraHudSyncMessage.SenjutsuHudMessage.class,
            ChakraHudSyncMessage.SenjutsuHudMessage::toBytes, ChakraHudSyncMessage.SenjutsuHudMessage::new, ChakraHudSyncMessage.SenjutsuHudMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Ids 49 and 50 end this block. Among the Biju registrations, 51
        // (BijuBondAspectChoiceMessage) is the only PLAY_TO_SERVER one; 49, 50, 52 and 53 are
        // client-bound.
        CHANNEL.registerMessage(49, BijuDialogueMessage.class,
            BijuDialogueMessage::toBytes, BijuDialogueMessage::new, BijuDialogueMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(50, BijuBondVisualSyncMessage.class,
            BijuBondVisualSyncMessage::toBytes, BijuBondVisualSyncMessage::new, BijuBondVisualSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // ── QuaviVel network-folder packets ──
        CHANNEL.registerMessage(51, BijuBondAspectChoiceMessage.class,
            BijuBondAspectChoiceMessage::toBytes, BijuBondAspectChoiceMessage::new, BijuBondAspectChoiceMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(52, BijuFinalBondHudMessage.class,
            BijuFinalBondHudMessage::toBytes, BijuFinalBondHudMessage::new, BijuFinalBondHudMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(53, BijuTradeHudMessage.class,
            BijuTradeHudMessage::toBytes, BijuTradeHudMessage::new, BijuTradeHudMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 54 is client-bound, while 55, the eye calibration type, goes the other way. In this
        // block the direction changes from entry to entry, so each line has to be read on its own.
        CHANNEL.registerMessage(54, ByakuganViewSyncMessage.class,
            ByakuganViewSyncMessage::toBytes, ByakuganViewSyncMessage::new, ByakuganViewSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(55, DojutsuEyeCalibrationMessage.class,
            DojutsuEyeCalibrationMessage::toBytes, DojutsuEyeCalibrationMessage::new, DojutsuEyeCalibrationMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Ids 56, 57, 59, 60 and 61 are PLAY_TO_SERVER, while 58, JutsuPackSyncMessage, is
        // PLAY_TO_CLIENT.
        CHANNEL.registerMessage(56, JutsuKeyMessage.class,
            JutsuKeyMessage::toBytes, JutsuKeyMessage::new, JutsuKeyMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(57, JutsuPackOpenMessage.class,
            JutsuPackOpenMessage::toBytes, JutsuPackOpenMessage::new, JutsuPackOpenMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(58, JutsuPackSyncMessage.class,
            JutsuPackSyncMessage::toBytes, JutsuPackSyncMessage::new, JutsuPackSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 59. A client can send it, but the server never can, because of the direction given
        // here.
        CHANNEL.registerMessage(59, JutsuPouchSwapMessage.class,
            JutsuPouchSwapMessage::toBytes, JutsuPouchSwapMessage::new, JutsuPouchSwapMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(60, JutsuScrollCycleMessage.class,
            JutsuScrollCycleMessage::toBytes, JutsuScrollCycleMessage::new, JutsuScrollCycleMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(61, JutsuWheelMessage.class,
            JutsuWheelMessage::toBytes, JutsuWheelMessage::new, JutsuWheelMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Ids 62 to 64 are the hand seal types. The input type goes to the server, while 63 and 64
        // are PLAY_TO_CLIENT.
        CHANNEL.registerMessage(62, MsgHandSealInput.class,
            MsgHandSealInput::toBytes, MsgHandSealInput::new, MsgHandSealInput::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(63, MsgHandSealUpdate.class,
            MsgHandSealUpdate::toBytes, MsgHandSealUpdate::new, MsgHandSealUpdate::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(64, MsgOpenHandSealTraining.class,
            MsgOpenHandSealTraining::toBytes, MsgOpenHandSealTraining::new, MsgOpenHandSealTraining::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Ids 65 and 66 pair a PLAY_TO_SERVER request type with a PLAY_TO_CLIENT sync type. Ids 67
        // and 68, the mission action and shop purchase types, are both PLAY_TO_SERVER.
        CHANNEL.registerMessage(65, NinjaCardRequestPacket.class,
            NinjaCardRequestPacket::toBytes, NinjaCardRequestPacket::new, NinjaCardRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(66, NinjaCardSyncPacket.class,
            NinjaCardSyncPacket::toBytes, NinjaCardSyncPacket::new, NinjaCardSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(67, NinjaMissionActionMessage.class,
            NinjaMissionActionMessage::toBytes, NinjaMissionActionMessage::new, NinjaMissionActionMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(68, NinjaShopPurchaseMessage.class,
            NinjaShopPurchaseMessage::toBytes, NinjaShopPurchaseMessage::new, NinjaShopPurchaseMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Ids 69 to 71 are all PLAY_TO_CLIENT. Ids 72 and 73 are two nested types of
        // ParticleActionMessages, both PLAY_TO_SERVER.
        CHANNEL.registerMessage(69, NydoScreenVfxMessage.class,
            NydoScreenVfxMessage::toBytes, NydoScreenVfxMessage::new, NydoScreenVfxMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(70, NydoStableSpawnMessage.class,
            NydoStableSpawnMessage::toBytes, NydoStableSpawnMessage::new, NydoStableSpawnMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(71, NydoTutorialSyncMessage.class,
            NydoTutorialSyncMessage::toBytes, NydoTutorialSyncMessage::new, NydoTutorialSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(72, ParticleActionMessages.BurningAshMessage.class,
            ParticleActionMessages.BurningAshMessage::toBytes, ParticleActionMessages.BurningAshMessage::new, ParticleActionMessages.BurningAshMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(73, ParticleActionMessages.AcidSpitMessage.class,
            ParticleActionMessages.AcidSpitMessage::toBytes, ParticleActionMessages.AcidSpitMessage::new, ParticleActionMessages.AcidSpitMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Id 74 is the only entry from 31 to 80 with no direction, so the channel accepts
        // PlayerAnimationMessage from either side. Any check on which side it arrived at has to
        // happen in its handler.
        CHANNEL.registerMessage(74, PlayerAnimationMessage.class,
            PlayerAnimationMessage::toBytes, PlayerAnimationMessage::new, PlayerAnimationMessage::handle);
        // Ids 75 to 77 are the sage mode group. Calibration is PLAY_TO_SERVER, and the two state
        // and visual sync types are PLAY_TO_CLIENT.
        CHANNEL.registerMessage(75, SageModeCalibrationMessage.class,
            SageModeCalibrationMessage::toBytes, SageModeCalibrationMessage::new, SageModeCalibrationMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(76, SageModeVisualSyncMessage.class,
            SageModeVisualSyncMessage::toBytes, SageModeVisualSyncMessage::new, SageModeVisualSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(77, SenninkaStateSyncMessage.class,
            SenninkaStateSyncMessage::toBytes, SenninkaStateSyncMessage::new, SenninkaStateSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(78, SusanooAbilityKeyMessage.class,
            SusanooAbilityKeyMessage::toBytes, SusanooAbilityKeyMessage::new, SusanooAbilityKeyMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Ids 79 and 80 pair a PLAY_TO_SERVER wallet action with a PLAY_TO_CLIENT snapshot,
        // closing this block. Id 78, the Susanoo ability key, is PLAY_TO_SERVER.
        CHANNEL.registerMessage(79, WalletActionMessage.class,
            WalletActionMessage::toBytes, WalletActionMessage::new, WalletActionMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(80, WalletSnapshotMessage.class,
            WalletSnapshotMessage::toBytes, WalletSnapshotMessage::new, WalletSnapshotMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // ── QuaviVel combat packets ──
        CHANNEL.registerMessage(81, NYCombatAnimationMessage.class,
            NYCombatAnimationMessage::toBytes, NYCombatAnimationMessage::new, NYCombatAnimationMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Ids 82, 83, 85 and 86 are the combat types with no direction, so the channel accepts
        // them both ways. Ids 81, 84 and 87 to 95 each name a direction.
        CHANNEL.registerMessage(82, NYCombatBlockTrainingMessage.class,
            NYCombatBlockTrainingMessage::toBytes, NYCombatBlockTrainingMessage::new, NYCombatBlockTrainingMessage::handle);
        CHANNEL.registerMessage(83, NYCombatDashMessage.class,
            NYCombatDashMessage::toBytes, NYCombatDashMessage::new, NYCombatDashMessage::handle);
        CHANNEL.registerMessage(84, NYCombatGrappleSyncMessage.class,
            NYCombatGrappleSyncMessage::toBytes, NYCombatGrappleSyncMessage::new, NYCombatGrappleSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(85, NYCombatGuardMessage.class,
            NYCombatGuardMessage::toBytes, NYCombatGuardMessage::new, NYCombatGuardMessage::handle);
        CHANNEL.registerMessage(86, NYCombatInputMessage.class,
            NYCombatInputMessage::toBytes, NYCombatInputMessage::new, NYCombatInputMessage::handle);
        // Id 87, NYCombatIntentMessage, is PLAY_TO_SERVER, and NYCombatIntentAckMessage at 88 is
        // PLAY_TO_CLIENT. Ids 89 and 90 split the same way for lock-on, as do 91 and 92 for
        // progression.
        CHANNEL.registerMessage(87, NYCombatIntentMessage.class,
            NYCombatIntentMessage::toBytes, NYCombatIntentMessage::new, NYCombatIntentMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(88, NYCombatIntentAckMessage.class,
            NYCombatIntentAckMessage::toBytes, NYCombatIntentAckMessage::new, NYCombatIntentAckMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(89, NYCombatLockOnMessage.class,
            NYCombatLockOnMessage::toBytes, NYCombatLockOnMessage::new, NYCombatLockOnMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Id 90, the client-bound half of the lock-on pair.
        CHANNEL.registerMessage(90, NYCombatLockOnSyncMessage.class,
            NYCombatLockOnSyncMessage::toBytes, NYCombatLockOnSyncMessage::new, NYCombatLockOnSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(91, NYCombatProgressionActionMessage.class,
            NYCombatProgressionActionMessage::toBytes, NYCombatProgressionActionMessage::new, NYCombatProgressionActionMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(92, NYCombatProgressionSyncMessage.class,
            NYCombatProgressionSyncMessage::toBytes, NYCombatProgressionSyncMessage::new, NYCombatProgressionSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 93 is the one imported type read with a static decode method instead of a
        // constructor, so NYCombatPunchShakeMessage::decode must take a FriendlyByteBuf and return
        // the message. Writing still goes through toBytes.
        CHANNEL.registerMessage(93, NYCombatPunchShakeMessage.class,
            NYCombatPunchShakeMessage::toBytes, NYCombatPunchShakeMessage::decode, NYCombatPunchShakeMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Ids 94 and 95 close the combat block; both are PLAY_TO_CLIENT.
        CHANNEL.registerMessage(94, NYCombatStateSyncMessage.class,
            NYCombatStateSyncMessage::toBytes, NYCombatStateSyncMessage::new, NYCombatStateSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(95, NYCombatVisualStateMessage.class,
            NYCombatVisualStateMessage::toBytes, NYCombatVisualStateMessage::new, NYCombatVisualStateMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // ── QuaviVel dialogue, shop, content and NPC editor packets ──
        CHANNEL.registerMessage(96, NYDODialogueNetwork.OpenMessage.class,
            NYDODialogueNetwork.OpenMessage::toBytes, NYDODialogueNetwork.OpenMessage::new, NYDODialogueNetwork.OpenMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Ids 96 to 98 are the dialogue types. Open and close are PLAY_TO_CLIENT and the choice is
        // PLAY_TO_SERVER, so only the choice may travel from a client.
        CHANNEL.registerMessage(97, NYDODialogueNetwork.ChoiceMessage.class,
            NYDODialogueNetwork.ChoiceMessage::toBytes, NYDODialogueNetwork.ChoiceMessage::new, NYDODialogueNetwork.ChoiceMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(98, NYDODialogueNetwork.CloseMessage.class,
            NYDODialogueNetwork.CloseMessage::toBytes, NYDODialogueNetwork.CloseMessage::new, NYDODialogueNetwork.CloseMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Ids 99 to 102 are the shop admin types and 103 to 107 are the content admin types, with
        // the same layout. Request, save and delete go to the server, the snapshot goes to the
        // client, and the content group adds a client-bound result type at 107.
        CHANNEL.registerMessage(99, NYDOShopAdminNetwork.RequestMessage.class,
            NYDOShopAdminNetwork.RequestMessage::toBytes, NYDOShopAdminNetwork.RequestMessage::new, NYDOShopAdminNetwork.RequestMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(100, NYDOShopAdminNetwork.SnapshotMessage.class,
            NYDOShopAdminNetwork.SnapshotMessage::toBytes, NYDOShopAdminNetwork.SnapshotMessage::new, NYDOShopAdminNetwork.SnapshotMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(101, NYDOShopAdminNetwork.SaveMessage.class,
            NYDOShopAdminNetwork.SaveMessage::toBytes, NYDOShopAdminNetwork.SaveMessage::new, NYDOShopAdminNetwork.SaveMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(102, NYDOShopAdminNetwork.DeleteMessage.class,
            NYDOShopAdminNetwork.DeleteMessage::toBytes, NYDOShopAdminNetwork.DeleteMessage::new, NYDOShopAdminNetwork.DeleteMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Id 103 starts the content admin run, numbered directly after the shop run ends at 102.
        CHANNEL.registerMessage(103, NYDOContentAdminNetwork.RequestMessage.class,
            NYDOContentAdminNetwork.RequestMessage::toBytes, NYDOContentAdminNetwork.RequestMessage::new, NYDOContentAdminNetwork.RequestMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(104, NYDOContentAdminNetwork.SnapshotMessage.class,
            NYDOContentAdminNetwork.SnapshotMessage::toBytes, NYDOContentAdminNetwork.SnapshotMessage::new, NYDOContentAdminNetwork.SnapshotMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(105, NYDOContentAdminNetwork.SaveMessage.class,
            NYDOContentAdminNetwork.SaveMessage::toBytes, NYDOContentAdminNetwork.SaveMessage::new, NYDOContentAdminNetwork.SaveMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(106, NYDOContentAdminNetwork.DeleteMessage.class,
            NYDOContentAdminNetwork.DeleteMessage::toBytes, NYDOContentAdminNetwork.DeleteMessage::new, NYDOContentAdminNetwork.DeleteMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(107, NYDOContentAdminNetwork.ResultMessage.class,
            NYDOContentAdminNetwork.ResultMessage::toBytes, NYDOContentAdminNetwork.ResultMessage::new, NYDOContentAdminNetwork.ResultMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Ids 108 to 121 are the custom NPC types from one outer class. Open cloner, open editor,
        // the three result types and the faction library go to the client. Cloner action, save
        // editor, preset action, clone, delete NPC and the faction request, save and delete go to
        // the server.
        CHANNEL.registerMessage(108, NYDOCustomNpcNetwork.OpenClonerMessage.class,
            NYDOCustomNpcNetwork.OpenClonerMessage::toBytes, NYDOCustomNpcNetwork.OpenClonerMessage::new, NYDOCustomNpcNetwork.OpenClonerMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(109, NYDOCustomNpcNetwork.ClonerActionMessage.class,
            NYDOCustomNpcNetwork.ClonerActionMessage::toBytes, NYDOCustomNpcNetwork.ClonerActionMessage::new, NYDOCustomNpcNetwork.ClonerActionMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(110, NYDOCustomNpcNetwork.OpenEditorMessage.class,
            NYDOCustomNpcNetwork.OpenEditorMessage::toBytes, NYDOCustomNpcNetwork.OpenEditorMessage::new, NYDOCustomNpcNetwork.OpenEditorMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(111, NYDOCustomNpcNetwork.SaveEditorMessage.class,
            NYDOCustomNpcNetwork.SaveEditorMessage::toBytes, NYDOCustomNpcNetwork.SaveEditorMessage::new, NYDOCustomNpcNetwork.SaveEditorMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(112, NYDOCustomNpcNetwork.SaveResultMessage.class,
            NYDOCustomNpcNetwork.SaveResultMessage::toBytes, NYDOCustomNpcNetwork.SaveResultMessage::new, NYDOCustomNpcNetwork.SaveResultMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(113, NYDOCustomNpcNetwork.PresetActionMessage.class,
            NYDOCustomNpcNetwork.PresetActionMessage::toBytes, NYDOCustomNpcNetwork.PresetActionMessage::new, NYDOCustomNpcNetwork.PresetActionMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(114, NYDOCustomNpcNetwork.EditorActionResultMessage.class,
            NYDOCustomNpcNetwork.EditorActionResultMessage::toBytes, NYDOCustomNpcNetwork.EditorActionResultMessage::new, NYDOCustomNpcNetwork.EditorActionResultMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(115, NYDOCustomNpcNetwork.CloneMessage.class,
            NYDOCustomNpcNetwork.CloneMessage::toBytes, NYDOCustomNpcNetwork.CloneMessage::new, NYDOCustomNpcNetwork.CloneMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(116, NYDOCustomNpcNetwork.DeleteNpcMessage.class,
            NYDOCustomNpcNetwork.DeleteNpcMessage::toBytes, NYDOCustomNpcNetwork.DeleteNpcMessage::new, NYDOCustomNpcNetwork.DeleteNpcMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Id 117 is client-bound, opposite to the delete type at 116.
        CHANNEL.registerMessage(117, NYDOCustomNpcNetwork.DeleteNpcResultMessage.class,
            NYDOCustomNpcNetwork.DeleteNpcResultMessage::toBytes, NYDOCustomNpcNetwork.DeleteNpcResultMessage::new, NYDOCustomNpcNetwork.DeleteNpcResultMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(118, NYDOCustomNpcNetwork.FactionLibraryRequestMessage.class,
            NYDOCustomNpcNetwork.FactionLibraryRequestMessage::toBytes, NYDOCustomNpcNetwork.FactionLibraryRequestMessage::new, NYDOCustomNpcNetwork.FactionLibraryRequestMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Id 119 is PLAY_TO_CLIENT, opposite to the request type at 118. Ids 120 and 121 are both
        // PLAY_TO_SERVER.
        CHANNEL.registerMessage(119, NYDOCustomNpcNetwork.FactionLibraryMessage.class,
            NYDOCustomNpcNetwork.FactionLibraryMessage::toBytes, NYDOCustomNpcNetwork.FactionLibraryMessage::new, NYDOCustomNpcNetwork.FactionLibraryMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(120, NYDOCustomNpcNetwork.FactionSaveMessage.class,
            NYDOCustomNpcNetwork.FactionSaveMessage::toBytes, NYDOCustomNpcNetwork.FactionSaveMessage::new, NYDOCustomNpcNetwork.FactionSaveMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Id 121 is the last NPC type. The entity, item and movement block continues from 122 with
        // no gap.
        CHANNEL.registerMessage(121, NYDOCustomNpcNetwork.FactionDeleteMessage.class,
            NYDOCustomNpcNetwork.FactionDeleteMessage::toBytes, NYDOCustomNpcNetwork.FactionDeleteMessage::new, NYDOCustomNpcNetwork.FactionDeleteMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // ── QuaviVel entity, item and movement packets ──
        CHANNEL.registerMessage(122, NinjaDoubleJump.RequestMessage.class,
            NinjaDoubleJump.RequestMessage::toBytes, NinjaDoubleJump.RequestMessage::new, NinjaDoubleJump.RequestMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Ids 122 and 123, the double jump request and learn types, are PLAY_TO_SERVER, and 124 is
        // PLAY_TO_CLIENT.
        CHANNEL.registerMessage(123, NinjaDoubleJump.LearnMessage.class,
            NinjaDoubleJump.LearnMessage::toBytes, NinjaDoubleJump.LearnMessage::new, NinjaDoubleJump.LearnMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(124, NinjaDoubleJump.AcceptedMessage.class,
            NinjaDoubleJump.AcceptedMessage::toBytes, NinjaDoubleJump.AcceptedMessage::new, NinjaDoubleJump.AcceptedMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Ids 125 to 130 are entity messages, all PLAY_TO_SERVER. Three of them are nested two
        // levels deep, under EntityBuddha1000.EC, EntityChidori.EC and EntityWoodGolem.EC.
        CHANNEL.registerMessage(125, EntityLightningArc.SpawnLightningMessage.class,
            EntityLightningArc.SpawnLightningMessage::toBytes, EntityLightningArc.SpawnLightningMessage::new, EntityLightningArc.SpawnLightningMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(126, EntityBuddha1000.EC.WoodBuddhaAttackMessage.class,
            EntityBuddha1000.EC.WoodBuddhaAttackMessage::toBytes, EntityBuddha1000.EC.WoodBuddhaAttackMessage::new, EntityBuddha1000.EC.WoodBuddhaAttackMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(127, EntityChidori.EC.HandPositionMessage.class,
            EntityChidori.EC.HandPositionMessage::toBytes, EntityChidori.EC.HandPositionMessage::new, EntityChidori.EC.HandPositionMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(128, EntitySnake8Heads.SnakeHeadAttackMessage.class,
            EntitySnake8Heads.SnakeHeadAttackMessage::toBytes, EntitySnake8Heads.SnakeHeadAttackMessage::new, EntitySnake8Heads.SnakeHeadAttackMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(129, EntityWoodGolem.EC.ExtendedAttackMessage.class,
            EntityWoodGolem.EC.ExtendedAttackMessage::toBytes, EntityWoodGolem.EC.ExtendedAttackMessage::new, EntityWoodGolem.EC.ExtendedAttackMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(130, EntityPuppetHiruko.TailBlockMessage.class,
            EntityPuppetHiruko.TailBlockMessage::toBytes, EntityPuppetHiruko.TailBlockMessage::new, EntityPuppetHiruko.TailBlockMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Ids 124 and 131 are the only client-bound types in this block.
        CHANNEL.registerMessage(131, ItemOnBody.InventoryTracker.Message.class,
            ItemOnBody.InventoryTracker.Message::toBytes, ItemOnBody.InventoryTracker.Message::new, ItemOnBody.InventoryTracker.Message::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 132 is the highest registered id, so a type appended after this line would take 133
        // and leave every existing id in place.
        CHANNEL.registerMessage(132, ItemFlyingThunderGodKunai.CycleMarkMessage.class,
            ItemFlyingThunderGodKunai.CycleMarkMessage::toBytes, ItemFlyingThunderGodKunai.CycleMarkMessage::new, ItemFlyingThunderGodKunai.CycleMarkMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    // ── Convenience senders ──────────────────────────────────
    public static void sendChakra(ServerPlayer player,
                                   int current, int maximum, boolean visible) {
        // Targets one connection through PacketDistributor.PLAYER, so only this player's client
        // receives the values. The client handler passes current, maximum and visible unchanged to
        // ChakraHud.update.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new ChakraSyncMessage(current, maximum, visible));
    }

    /**
     * The private constructor means V6Network cannot be instantiated from outside; all its members
     * are static.
     */
    private V6Network() {}
}
