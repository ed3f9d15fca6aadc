/*
 * Boots the mod. The constructor receives the Forge loading context and initialises game rules. It
 * then hands the entity, item, creative tab and sound deferred registers to the mod event bus, and
 * registers every network message on one shared SimpleChannel. Each message gets its id from a
 * static counter, so the ids follow the order of calls in registerNetworkMessages.
 */
package com.sysalix.voidscythe;

import com.sysalix.voidscythe.network.AbilityKeyPacket;
import com.sysalix.voidscythe.network.AbilitySelectPacket;
import com.sysalix.voidscythe.network.BlackFlashControlPacket;
import com.sysalix.voidscythe.network.CommandSealArmEffectPacket;
import com.sysalix.voidscythe.network.CommandSealContractPromptPacket;
import com.sysalix.voidscythe.network.CommandSealContractResponsePacket;
import com.sysalix.voidscythe.network.CommandSealContractStatusPacket;
import com.sysalix.voidscythe.network.EnkiduBindingEffectPacket;
import com.sysalix.voidscythe.network.LimitlessBlueControlPacket;
import com.sysalix.voidscythe.network.LosLobosQuickShotPacket;
import com.sysalix.voidscythe.network.MagicSealEffectPacket;
import com.sysalix.voidscythe.network.MagicSkyBeamEffectPacket;
import com.sysalix.voidscythe.registry.ModCreativeTabs;
import com.sysalix.voidscythe.registry.ModEntities;
import com.sysalix.voidscythe.registry.ModGameRules;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod(VoidScytheMod.MOD_ID)
public class VoidScytheMod {
    public static final String MOD_ID = "voidscythe";

    /**
     * Both predicates accept a peer only when it reports exactly this version string, so changing
     * it makes peers holding any other value incompatible with this channel.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel NETWORK = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MOD_ID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );
    /**
     * Next message id. It starts at 0 and grows by one per registration, so the twelve messages
     * below take ids 0 through 11.
     */
    private static int packetId = 0;

    public VoidScytheMod(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        // Game rules are set up before the deferred registers are attached and before any packet
        // is registered.
        ModGameRules.init();
        ModEntities.ENTITY_TYPES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        registerNetworkMessages();
    }

    /**
     * Order matters. AbilityKeyPacket gets id 0 and EnkiduBindingEffectPacket gets id 11.
     * Reordering, inserting or removing a line shifts the id of every message after it, and client
     * and server must register in the same order to decode each other's packets.
     */
    private static void registerNetworkMessages() {
        addNetworkMessage(AbilityKeyPacket.class, AbilityKeyPacket::encode, AbilityKeyPacket::decode, AbilityKeyPacket::handle);
        addNetworkMessage(AbilitySelectPacket.class, AbilitySelectPacket::encode, AbilitySelectPacket::decode, AbilitySelectPacket::handle);
        addNetworkMessage(LimitlessBlueControlPacket.class, LimitlessBlueControlPacket::encode, LimitlessBlueControlPacket::decode, LimitlessBlueControlPacket::handle);
        addNetworkMessage(LosLobosQuickShotPacket.class, LosLobosQuickShotPacket::encode, LosLobosQuickShotPacket::decode, LosLobosQuickShotPacket::handle);
        addNetworkMessage(BlackFlashControlPacket.class, BlackFlashControlPacket::encode, BlackFlashControlPacket::decode, BlackFlashControlPacket::handle);
        addNetworkMessage(CommandSealContractPromptPacket.class, CommandSealContractPromptPacket::encode, CommandSealContractPromptPacket::decode, CommandSealContractPromptPacket::handle);
        addNetworkMessage(CommandSealContractResponsePacket.class, CommandSealContractResponsePacket::encode, CommandSealContractResponsePacket::decode, CommandSealContractResponsePacket::handle);
        addNetworkMessage(CommandSealContractStatusPacket.class, CommandSealContractStatusPacket::encode, CommandSealContractStatusPacket::decode, CommandSealContractStatusPacket::handle);
        addNetworkMessage(CommandSealArmEffectPacket.class, CommandSealArmEffectPacket::encode, CommandSealArmEffectPacket::decode, CommandSealArmEffectPacket::handle);
        addNetworkMessage(MagicSealEffectPacket.class, MagicSealEffectPacket::encode, MagicSealEffectPacket::decode, MagicSealEffectPacket::handle);
        addNetworkMessage(MagicSkyBeamEffectPacket.class, MagicSkyBeamEffectPacket::encode, MagicSkyBeamEffectPacket::decode, MagicSkyBeamEffectPacket::handle);
        addNetworkMessage(EnkiduBindingEffectPacket.class, EnkiduBindingEffectPacket::encode, EnkiduBindingEffectPacket::decode, EnkiduBindingEffectPacket::handle);
    }

    private static <T> void addNetworkMessage(
            Class<T> messageType,
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, Supplier<NetworkEvent.Context>> handler
    ) {
        // Post-increment hands the current counter to the channel and then advances it, so no two
        // messages share an id while this is the only caller.
        NETWORK.registerMessage(packetId++, messageType, encoder, decoder, handler);
    }
}
