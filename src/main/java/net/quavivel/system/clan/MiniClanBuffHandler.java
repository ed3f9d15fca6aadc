/*
 * Gives server-side ninjas stat bonuses while they stand near companions from a pure mini-clan.
 * The check runs at the END phase on every 40th tick. Each pass removes a legacy attack modifier,
 * computes a BuffProfile, and writes four additive modifiers with fixed ids to match it. A zero
 * amount means the modifier is absent. A profile is non-zero only for a pure mini-clan whose clan
 * is not "comun". The player's current clan and join snapshot must both equal it, and at least one
 * matching companion must be in range.
 */
package net.quavivel.system.clan;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.PlayerTracker;

/**
 * Beneficio pasivo de mini-clan: aplica buffs en atributos vanilla al shinobi de un mini-clan
 * puro cuando hay compañeros del mismo clan cerca. Sin aliado cercano no hay buffs.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class MiniClanBuffHandler {

    /**
     * Stored as 32 squared (1024) and compared directly with each companion's distance value.
     */
    private static final double RANGE_SQR = 32.0 * 32.0; // aliado "cerca" = ~mismo escenario
    /**
     * Caps the count used in the scaling formulas, so with 7 companions count is 5.
     */
    private static final int MAX_NEARBY_COUNT = 5;

    /**
     * Fixed ids let apply find and replace the same modifier on each evaluation instead of
     * stacking new ones.
     */
    private static final UUID ATTACK_ID      = UUID.fromString("b1a5c1a4-0000-4000-8000-000000000101");
    private static final UUID SPEED_ID       = UUID.fromString("b1a5c1a4-0000-4000-8000-000000000102");
    private static final UUID ARMOR_ID       = UUID.fromString("b1a5c1a4-0000-4000-8000-000000000103");
    private static final UUID ASPEED_ID      = UUID.fromString("b1a5c1a4-0000-4000-8000-000000000104");

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;
        if (sp.f_19797_ % 40 != 0) return;            // re-evalúa cada 2s; los modifiers persisten

        // limpiar el modificador legado y reflejar el estado actual
        removeOldLegacyModifier(sp);
        // All four apply calls run even for NONE, so the buffs lapse as soon as a condition fails.
        BuffProfile profile = computeProfile(sp);
        apply(sp, Attributes.f_22281_, ATTACK_ID, "quavivel_miniclan_attack", profile.attack);
        apply(sp, Attributes.f_22279_, SPEED_ID, "quavivel_miniclan_speed", profile.speed);
        apply(sp, Attributes.f_22284_, ARMOR_ID, "quavivel_miniclan_armor", profile.armor);
        apply(sp, Attributes.f_22283_, ASPEED_ID, "quavivel_miniclan_attack_speed", profile.attackSpeed);
    }

    private static BuffProfile computeProfile(ServerPlayer sp) {
        if (!PlayerTracker.isNinja(sp)) return BuffProfile.NONE;

        MinecraftServer server = sp.m_20194_();
        if (server == null) return BuffProfile.NONE;

        MiniClan clan = ClanSavedData.get(server).getMiniClanOf(sp.m_20148_());
        if (clan == null) return BuffProfile.NONE;

        String pure = clan.claseSangrePura();
        if (pure == null || pure.isBlank() || "comun".equals(pure)) return BuffProfile.NONE;
        // A member whose current clan differs from the snapshot taken at joining gets nothing,
        // even inside a pure mini-clan.
        if (!pure.equals(ClanData.getClanId(sp))
                || !pure.equals(clan.sangreSnapshot(sp.m_20148_()))) return BuffProfile.NONE;
        int companions = nearbySameClanCompanions(server, sp, clan, pure);
        if (companions < 1) return BuffProfile.NONE;
        int count = Math.min(MAX_NEARBY_COUNT, companions);

        // Each value grows linearly with count up to its cap. For uchiha with 3 companions, attack
        // is min(0.45, 0.33) = 0.33 and attack speed is min(0.06, 0.045) = 0.045. With 5
        // companions, attack reaches 0.55 and is capped at 0.45.
        return switch (pure) {
            case "uchiha" -> new BuffProfile(Math.min(0.45, 0.11 * count), 0.0, 0.0, Math.min(0.06, 0.015 * count));
            case "hyuga"  -> new BuffProfile(Math.min(0.35, 0.08 * count), 0.0, Math.min(0.9, 0.22 * count), Math.min(0.08, 0.02 * count));
            case "hatake" -> new BuffProfile(Math.min(0.40, 0.10 * count), Math.min(0.008, 0.002 * count), 0.0, 0.0);
            case "kaguya" -> new BuffProfile(Math.min(0.50, 0.12 * count), 0.0, Math.min(1.1, 0.27 * count), 0.0);
            case "yotsuki" -> new BuffProfile(Math.min(0.42, 0.10 * count), Math.min(0.008, 0.002 * count), Math.min(0.75, 0.18 * count), 0.0);
            // Any other pure clan gets attack only, at 0.07 per companion, reaching its 0.28 cap
            // at count 4.
            default       -> new BuffProfile(Math.min(0.28, 0.07 * count), 0.0, 0.0, 0.0);
        };
    }

    private static int nearbySameClanCompanions(MinecraftServer server, ServerPlayer sp,
                                                MiniClan clan, String pure) {
        int count = 0;
        for (UUID uuid : clan.miembroIds()) {
            ServerPlayer other = server.m_6846_().m_11259_(uuid);
            // Skips the player itself, members not found online, members in another level, and
            // members whose current clan or snapshot is not the pure clan.
            if (uuid.equals(sp.m_20148_()) || other == null
                    || other.m_9236_() != sp.m_9236_()
                    || !pure.equals(ClanData.getClanId(other))
                    || !pure.equals(clan.sangreSnapshot(uuid))) continue;
            if (other.m_20280_(sp) <= RANGE_SQR) count++;
        }
        return count;
    }

    /** Aplica o quita un AttributeModifier de dicha id con el valor exacto requerido. */
    private static void apply(ServerPlayer sp, Attribute attr, UUID id, String name, double amount) {
        AttributeInstance inst = sp.m_21051_(attr);
        if (inst == null) return;
        AttributeModifier old = inst.m_22111_(id);
        if (old != null) {
            // The tolerance avoids removing and re-adding an unchanged modifier every two seconds.
            if (Math.abs(old.m_22218_() - amount) < 1.0E-6) return; // sin cambios, no tocar
            inst.m_22120_(id);
        }
        // A zero amount leaves the attribute with no modifier under this id.
        if (amount > 0.0) inst.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION));
    }

    /**
     * Runs before the current modifiers are set and removes any attack modifier carrying this
     * separate fixed id.
     */
    private static void removeOldLegacyModifier(ServerPlayer sp) {
        AttributeInstance attr = sp.m_21051_(Attributes.f_22281_);
        if (attr == null) return;
        UUID old = UUID.fromString("b1a5c1a4-0000-4000-8000-000000000001");
        if (attr.m_22111_(old) != null) attr.m_22120_(old);
    }

    /**
     * Holds flat ADDITION amounts, one per attribute. NONE's zeros make apply remove every
     * modifier.
     */
    private record BuffProfile(double attack, double speed, double armor, double attackSpeed) {
        static final BuffProfile NONE = new BuffProfile(0.0, 0.0, 0.0, 0.0);
    }
}
