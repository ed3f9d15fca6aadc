/*
 * Manages two-player master/servant contracts on the server with three static maps: confirmed
 * contracts by master, a reverse servant-to-master index, and pending offers by servant.
 * requestContract stores an offer and sends a prompt packet to the servant. answer consumes the
 * offer and, on acceptance, fills both indexes, calls CommandSealsItem.refillHeldOrInventory and
 * pushes status packets. Each END server tick counts pending offers down, and every 20 ticks
 * tickContracts renews buffs or dissolves contracts whose members are gone. Death, logout,
 * endContract and severByRuleBreaker also end contracts through removeContract, which keeps both
 * indexes in step.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.network.CommandSealContractPromptPacket;
import com.sysalix.voidscythe.network.CommandSealContractStatusPacket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommandSealContractManager {
    /**
     * Maps a master UUID to its contract. Together with MASTER_BY_SERVANT it holds each player to
     * at most one role in one contract, because requestContract and answer both refuse when either
     * player appears in either map.
     */
    private static final Map<UUID, Contract> BY_MASTER = new HashMap<>();
    private static final Map<UUID, UUID> MASTER_BY_SERVANT = new HashMap<>();
    /**
     * Holds at most one open offer per servant; a newer request to the same servant overwrites the
     * older one.
     */
    private static final Map<UUID, PendingContract> PENDING_BY_SERVANT = new HashMap<>();
    /**
     * Distance limit for the buffs; tickContracts compares it squared, so 64 becomes 4096.
     */
    private static final int RANGE = 64;
    /**
     * Offer lifetime in server ticks, counted down once per tick by tickPending.
     */
    private static final int PENDING_TICKS = 600;

    private CommandSealContractManager() {
    }

    /**
     * Rejects self-contracts and any pair where either player already holds either role. Pending
     * offers are not checked here, so one master can have offers open with several servants at
     * once. answer rechecks, so only the first acceptance forms a contract.
     */
    public static boolean requestContract(ServerPlayer master, ServerPlayer servant) {
        if (master == servant || BY_MASTER.containsKey(master.m_20148_()) || MASTER_BY_SERVANT.containsKey(servant.m_20148_())
                || MASTER_BY_SERVANT.containsKey(master.m_20148_()) || BY_MASTER.containsKey(servant.m_20148_())) {
            master.m_5661_(Component.m_237113_("A contract already binds one of you.")
                    .m_130940_(ChatFormatting.RED), true);
            return false;
        }
        PENDING_BY_SERVANT.put(servant.m_20148_(), new PendingContract(master.m_20148_(), PENDING_TICKS));
        VoidScytheMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> servant),
                new CommandSealContractPromptPacket(master.m_20148_(), master.m_36316_().getName()));
        master.m_5661_(Component.m_237113_("Contract offer sent to " + servant.m_36316_().getName() + ".")
                .m_130940_(ChatFormatting.RED), true);
        return true;
    }

    /**
     * The offer is removed before any check, so every answer consumes it, including one that names
     * a different master. The bind check is repeated below because other contracts may have formed
     * while the offer was open for up to 600 ticks.
     */
    public static void answer(ServerPlayer servant, UUID masterId, boolean accepted) {
        PendingContract pending = PENDING_BY_SERVANT.remove(servant.m_20148_());
        if (pending == null || !pending.masterId.equals(masterId)) {
            return;
        }
        ServerPlayer master = servant.m_20194_().m_6846_().m_11259_(masterId);
        // The master must be online and both players must pass m_6084_; otherwise only the servant
        // is told that the offer expired.
        if (master == null || !master.m_6084_() || !servant.m_6084_()) {
            servant.m_5661_(Component.m_237113_("The contract offer expired.").m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!accepted) {
            master.m_5661_(Component.m_237113_(servant.m_36316_().getName() + " refused the Servant Contract.")
                    .m_130940_(ChatFormatting.GRAY), true);
            servant.m_5661_(Component.m_237113_("Servant Contract refused.").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        if (BY_MASTER.containsKey(master.m_20148_()) || MASTER_BY_SERVANT.containsKey(master.m_20148_())
                || BY_MASTER.containsKey(servant.m_20148_()) || MASTER_BY_SERVANT.containsKey(servant.m_20148_())) {
            servant.m_5661_(Component.m_237113_("A contract already binds one of you.")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Both indexes are written together, and removeContract relies on them agreeing.
        Contract contract = new Contract(master.m_20148_(), servant.m_20148_());
        BY_MASTER.put(master.m_20148_(), contract);
        MASTER_BY_SERVANT.put(servant.m_20148_(), master.m_20148_());
        CommandSealsItem.refillHeldOrInventory(master);
        sendStatus(master, "Servant", servant.m_36316_().getName());
        sendStatus(servant, "Serving", master.m_36316_().getName());
        master.m_5661_(Component.m_237113_("Servant Contract formed: " + servant.m_36316_().getName())
                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), false);
        servant.m_5661_(Component.m_237113_("You are now contracted to " + master.m_36316_().getName() + ".")
                .m_130940_(ChatFormatting.GOLD), false);
    }

    /**
     * Returns a servant only while the contract exists and the servant is online and passes
     * m_6084_. isMaster, by contrast, is true as soon as the contract exists.
     */
    public static Optional<ServerPlayer> servant(ServerPlayer master) {
        Contract contract = BY_MASTER.get(master.m_20148_());
        if (contract == null) {
            return Optional.empty();
        }
        ServerPlayer servant = master.m_20194_().m_6846_().m_11259_(contract.servantId);
        return servant == null || !servant.m_6084_() ? Optional.empty() : Optional.of(servant);
    }

    public static boolean hasServant(ServerPlayer master) {
        return servant(master).isPresent();
    }

    public static boolean isMaster(ServerPlayer player) {
        return BY_MASTER.containsKey(player.m_20148_());
    }

    public static boolean isServant(ServerPlayer player) {
        return MASTER_BY_SERVANT.containsKey(player.m_20148_());
    }

    /**
     * Takes the servant side. The master is looked up before removeContract runs, because the
     * contract holds the only link. Removal is silent, so the messages below replace the generic
     * notice. Returns false when the player serves nobody.
     */
    public static boolean severByRuleBreaker(ServerPlayer servant, float masterDamage) {
        UUID masterId = MASTER_BY_SERVANT.get(servant.m_20148_());
        if (masterId == null) {
            servant.m_5661_(Component.m_237113_("Rule Breaker found no Servant Contract.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        MinecraftServer server = servant.m_20194_();
        ServerPlayer master = server.m_6846_().m_11259_(masterId);
        removeContract(server, masterId, false);
        servant.m_5661_(Component.m_237113_("Rule Breaker severed your Servant Contract.")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
        // Applied after removeContract, which strips this same effect type, so this new instance
        // stays in place.
        servant.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1, true, true, true));
        if (master != null && master.m_6084_()) {
            // The damage is clamped to 10..20: 5 becomes 10, 14 stays 14, and 25 becomes 20. A
            // master who is offline or fails m_6084_ receives none of this.
            master.m_6469_(master.m_269291_().m_269425_(), Math.max(10.0F, Math.min(20.0F, masterDamage)));
            master.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1, true, true, true));
            master.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1, true, true, true));
            master.m_5661_(Component.m_237113_("Rule Breaker severed your Servant Contract.")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), false);
        }
        return true;
    }

    /**
     * Works from either role: a master uses its own id, and a servant resolves its master through
     * the reverse index. A player in neither map gets a message and false.
     */
    public static boolean endContract(ServerPlayer player) {
        UUID masterId = player.m_20148_();
        if (!BY_MASTER.containsKey(masterId)) {
            masterId = MASTER_BY_SERVANT.get(player.m_20148_());
        }
        if (masterId == null || !BY_MASTER.containsKey(masterId)) {
            player.m_5661_(Component.m_237113_("No Servant Contract is active.").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        removeContract(player.m_20194_(), masterId, true);
        return true;
    }

    /**
     * Applies whenever a contract exists, even while the servant is offline until the next
     * contract tick removes it. The product is truncated with a floor of 20: 100 gives 88, 50
     * gives 44, and 20 gives 17, which is raised to 20.
     */
    public static int cooldownScale(ServerPlayer player, int cooldownTicks) {
        return isMaster(player) ? Math.max(20, (int) (cooldownTicks * 0.88F)) : cooldownTicks;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        // Pending offers age every tick, but contract upkeep runs only when m_129921_ is a
        // multiple of 20, so once per 20 ticks.
        tickPending();
        if (event.getServer().m_129921_() % 20 != 0) {
            return;
        }
        tickContracts(event.getServer());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The dying player may hold either role. A master uses its own id; otherwise the reverse
        // index gives the master, or null when the player is unbound.
        UUID masterId = BY_MASTER.containsKey(player.m_20148_()) ? player.m_20148_() : MASTER_BY_SERVANT.get(player.m_20148_());
        if (masterId != null) {
            removeContract(player.m_20194_(), masterId, true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Drops offers in which the leaving player is either the servant or the master, then ends
        // any contract without messages.
        PENDING_BY_SERVANT.remove(player.m_20148_());
        PENDING_BY_SERVANT.entrySet().removeIf(entry -> entry.getValue().masterId.equals(player.m_20148_()));
        UUID masterId = BY_MASTER.containsKey(player.m_20148_()) ? player.m_20148_() : MASTER_BY_SERVANT.get(player.m_20148_());
        if (masterId != null) {
            removeContract(player.m_20194_(), masterId, false);
        }
    }

    /**
     * Decrements and then removes at zero, so an offer stored with 600 ticks disappears on the
     * 600th END tick after it was made.
     */
    private static void tickPending() {
        Iterator<Map.Entry<UUID, PendingContract>> iterator = PENDING_BY_SERVANT.entrySet().iterator();
        while (iterator.hasNext()) {
            PendingContract pending = iterator.next().getValue();
            pending.ticks--;
            if (pending.ticks <= 0) {
                iterator.remove();
            }
        }
    }

    private static void tickContracts(MinecraftServer server) {
        // Iterates over a copy because removeContract removes from BY_MASTER inside the loop,
        // which would break iteration over the live values view.
        for (Contract contract : BY_MASTER.values().toArray(Contract[]::new)) {
            ServerPlayer master = server.m_6846_().m_11259_(contract.masterId);
            ServerPlayer servant = server.m_6846_().m_11259_(contract.servantId);
            // A missing member, or one failing m_6084_, dissolves the contract without messages.
            if (master == null || servant == null || !master.m_6084_() || !servant.m_6084_()) {
                removeContract(server, contract.masterId, false);
                continue;
            }
            // Compares squared distance against 64 squared; out of range or across dimensions,
            // buffs are not renewed and lapse once the short effects run out.
            if (master.m_9236_().m_46472_() != servant.m_9236_().m_46472_() || master.m_20280_(servant) > RANGE * RANGE) {
                master.m_5661_(Component.m_237113_("Servant Contract: out of range").m_130940_(ChatFormatting.DARK_RED), true);
                servant.m_5661_(Component.m_237113_("Servant Contract: out of range").m_130940_(ChatFormatting.DARK_RED), true);
                continue;
            }
            // 45-tick effects renewed every 20 ticks keep the buffs continuous with overlap while
            // the contract holds; regeneration runs out its 50 ticks before renewal so it can heal.
            if (!master.m_21023_(MobEffects.f_19605_)) {
                master.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 50, 0, true, false, true));
            }
            servant.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 45, 1, true, false, true));
            servant.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 45, 1, true, false, true));
            servant.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45, 1, true, false, true));
            if (!servant.m_21023_(MobEffects.f_19605_)) {
                servant.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 50, 0, true, false, true));
            }
            // Status packets are re-sent every 20 ticks while both players are in range, so each
            // client keeps receiving the current pairing.
            sendStatus(master, "Servant", servant.m_36316_().getName());
            sendStatus(servant, "Serving", master.m_36316_().getName());
        }
    }

    /**
     * Does nothing when no contract exists for the id, so repeated calls from death, logout and
     * the tick have no further effect. Map entries are removed first; buffs and status are cleared
     * only for members who are still online.
     */
    private static void removeContract(MinecraftServer server, UUID masterId, boolean notify) {
        Contract contract = BY_MASTER.remove(masterId);
        if (contract == null) {
            return;
        }
        MASTER_BY_SERVANT.remove(contract.servantId);
        ServerPlayer master = server.m_6846_().m_11259_(contract.masterId);
        ServerPlayer servant = server.m_6846_().m_11259_(contract.servantId);
        if (master != null) {
            clearContractBuffs(master);
            clearStatus(master);
            if (notify) {
                master.m_5661_(Component.m_237113_("Servant Contract ended.").m_130940_(ChatFormatting.GRAY), false);
            }
        }
        if (servant != null) {
            clearContractBuffs(servant);
            clearStatus(servant);
            if (notify) {
                servant.m_5661_(Component.m_237113_("Servant Contract ended.").m_130940_(ChatFormatting.GRAY), false);
            }
        }
    }

    /**
     * Sends the label and name pair to that one player only.
     */
    private static void sendStatus(ServerPlayer player, String label, String name) {
        VoidScytheMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> player), new CommandSealContractStatusPacket(label, name));
    }

    /**
     * Sends a status packet with an empty label and name when the contract ends.
     */
    private static void clearStatus(ServerPlayer player) {
        VoidScytheMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> player), new CommandSealContractStatusPacket("", ""));
    }

    /**
     * Removes all four effect types outright, whatever granted them, not only the instances the
     * contract applied.
     */
    private static void clearContractBuffs(ServerPlayer player) {
        player.m_21195_(MobEffects.f_19600_);
        player.m_21195_(MobEffects.f_19596_);
        player.m_21195_(MobEffects.f_19606_);
        player.m_21195_(MobEffects.f_19605_);
    }

    /**
     * Draws a beam through CommandSealsItem.drawManaBeam from one block above the master's
     * position to one block above the servant's, with the given colour value.
     */
    public static void magicLink(ServerLevel level, ServerPlayer master, ServerPlayer servant) {
        CommandSealsItem.drawManaBeam(level, master.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                servant.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 0x4AA8FF);
    }

    private record Contract(UUID masterId, UUID servantId) {
    }

    /**
     * Keeps a mutable tick counter, unlike the Contract record, because tickPending decrements it
     * in place.
     */
    private static final class PendingContract {
        private final UUID masterId;
        private int ticks;

        private PendingContract(UUID masterId, int ticks) {
            this.masterId = masterId;
            this.ticks = ticks;
        }
    }
}
