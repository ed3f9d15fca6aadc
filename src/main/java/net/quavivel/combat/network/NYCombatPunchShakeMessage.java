/*
 * Carries the camera-shake parameters for one melee hit from server to client. sendImpact works
 * out a profile, style code, grip code, guard outcome, side, strength, bearing and variation from
 * the attack. It sends one message to the attacker and a mirrored one to the target, each only
 * when that entity is a ServerPlayer. The constructor normalizes every field, toBytes and decode
 * move the fields in a fixed compact layout, and handle passes them to
 * NydoCameraShakePunch.impulse on the client.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.camera.NydoCameraShakePunch;
import net.quavivel.combat.action.CombatAuthoredActionTags;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.camera.NydoArmedCameraProfiles;
import net.quavivel.combat.camera.NydoImpactBearing;
import net.quavivel.combat.camera.NydoTaijutsuCameraProfiles;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.network.QuavivelNetwork;

/**
 * Profile codes 0 to 5 and outcome codes 0 to 2 are separate numberings that reuse the same
 * integers, so LIGHT and LANDED are both 0; each is sent in its own byte.
 */
public final class NYCombatPunchShakeMessage {
    public static final int LIGHT = 0;
    public static final int KICK = 1;
    public static final int DASH = 2;
    public static final int HEAVY = 3;
    public static final int UPPERCUT = 4;
    public static final int GROUND = 5;
    public static final int LANDED = 0;
    public static final int BLOCKED = 1;
    public static final int GUARD_BREAK = 2;

    private final int profile;
    private final int style;
    private final int grip;
    private final int outcome;
    private final float side;
    private final float strength;
    private final boolean receivingHit;
    private final byte bearing;
    private final byte variation;

    public NYCombatPunchShakeMessage(
            int profile,
            int style,
            int grip,
            int outcome,
            float side,
            float strength,
            boolean receivingHit,
            byte bearing,
            byte variation) {
        // Each int is passed to m_14045_ with fixed bounds: profile LIGHT to GROUND, style 0 to 8,
        // outcome LANDED to GUARD_BREAK, and grip 0 to 3. These bounds keep style inside the four
        // bits and grip inside the two bits that toBytes packs them into.
        this.profile = Mth.m_14045_(profile, LIGHT, GROUND);
        this.style = Mth.m_14045_(style, 0, 8);
        this.outcome = Mth.m_14045_(outcome, LANDED, GUARD_BREAK);
        // Only the sign of side survives: any negative value becomes -1 and zero or positive
        // becomes 1, matching the single boolean written for it.
        this.side = side < 0.0F ? -1.0F : 1.0F;
        // The 0.65 to 1.35 bounds are wider than the 0.78 to 1.28 range sendImpact computes, so
        // values from sendImpact pass through as given.
        this.strength = Mth.m_14036_(strength, 0.65F, 1.35F);
        this.receivingHit = receivingHit;
        this.grip = Mth.m_14045_(grip, 0, 3);
        this.bearing = bearing;
        this.variation = variation;
    }

    public static NYCombatPunchShakeMessage decode(FriendlyByteBuf buffer) {
        int profile = buffer.readUnsignedByte();
        // Style is in the low four bits and grip in bits 4 and 5, so a packed value of 37 (0x25)
        // decodes to style 5 and grip 2.
        int packed = buffer.readUnsignedByte();
        int outcome = buffer.readUnsignedByte();
        float side = buffer.readBoolean() ? -1.0F : 1.0F;
        float strength = buffer.readFloat();
        boolean receiving = buffer.readBoolean();
        byte bearing = buffer.readByte();
        byte variation = buffer.readByte();
        return new NYCombatPunchShakeMessage(
                profile,
                packed & 0x0F,
                packed >> 4 & 0x03,
                outcome,
                side,
                strength,
                receiving,
                bearing,
                variation);
    }

    /**
     * The write order here must match the read order in decode field for field, or every later
     * field is misread.
     */
    public static void toBytes(NYCombatPunchShakeMessage message, FriendlyByteBuf buffer) {
        buffer.writeByte(message.profile);
        // Example: style 5 and grip 2 give 5 | (2 << 4) = 37.
        buffer.writeByte((message.style & 0x0F) | ((message.grip & 0x03) << 4));
        buffer.writeByte(message.outcome);
        buffer.writeBoolean(message.side < 0.0F);
        buffer.writeFloat(message.strength);
        buffer.writeBoolean(message.receivingHit);
        buffer.writeByte(message.bearing);
        buffer.writeByte(message.variation);
    }

    public static void handle(NYCombatPunchShakeMessage message, Supplier<NetworkEvent.Context> context) {
        // enqueueWork defers the call to the receiving side's main thread, and DistExecutor runs
        // the client-only camera call only on the client distribution. The variation byte is
        // masked with 0xFF so it arrives as 0 to 255 rather than a signed value.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                NydoCameraShakePunch.impulse(
                        message.profile,
                        message.style,
                        message.grip,
                        message.outcome,
                        message.side,
                        message.strength,
                        message.receivingHit,
                        NydoImpactBearing.decode(message.bearing),
                        message.variation & 0xFF)));
        context.get().setPacketHandled(true);
    }

    /**
     * Uses "basic_taijutsu" as the style and a default GuardResult in place of real guard data.
     */
    public static void sendImpact(LivingEntity attacker, LivingEntity target, CombatAttack attack) {
        sendImpact(
                attacker,
                target,
                attack,
                "basic_taijutsu",
                new GuardResult(false, false, 1.0F, 1.0F));
    }

    public static void sendImpact(
            LivingEntity attacker,
            LivingEntity target,
            CombatAttack attack,
            String taijutsuStyle,
            GuardResult guard) {
        // Returns without sending anything when any argument is null or when the attacker's level
        // reports m_5776_() as true.
        if (attacker == null
                || target == null
                || attack == null
                || guard == null
                || attacker.m_9236_().m_5776_()) {
            return;
        }
        int profile = resolveProfile(attack);
        int style = NydoTaijutsuCameraProfiles.code(taijutsuStyle);
        int grip = NydoArmedCameraProfiles.code(attacker.m_21205_());
        // A broken guard takes priority over a blocked one; anything else counts as LANDED.
        int outcome = guard.broken() ? GUARD_BREAK : guard.blocked() ? BLOCKED : LANDED;
        float side = resolveSide(attack);
        // Example: damage 6, knockback 0.5, not heavy gives 0.78 + 0.132 + 0.08 = 0.992. A heavy
        // hit with damage 10 and knockback 1 gives exactly 1.28.
        float strength = Mth.m_14036_(
                0.78F
                        + attack.damage() * 0.022F
                        + attack.knockback() * 0.16F
                        + (attack.heavy() ? 0.12F : 0.0F),
                0.78F,
                1.28F);
        // The sum is cast to a byte, so it wraps. Example: ids 10 and 20 with f_19797_ 5 give 655,
        // stored as -113, which handle turns back into 143. Both recipients get the same value.
        byte variation = (byte) (attacker.m_19879_() * 31 + target.m_19879_() * 17 + attacker.f_19797_);

        // The attacker's copy has receivingHit false and a bearing computed from attacker toward
        // target.
        if (attacker instanceof ServerPlayer player) {
            send(player, new NYCombatPunchShakeMessage(
                    profile,
                    style,
                    grip,
                    outcome,
                    side,
                    strength,
                    false,
                    NydoImpactBearing.encode(NydoImpactBearing.of(attacker, target)),
                    variation));
        }
        // The target's copy mirrors side, sets receivingHit, and computes the bearing from target
        // toward attacker. It is skipped when the target's m_20148_() equals the attacker's, so
        // that entity gets only the attacker copy.
        if (target instanceof ServerPlayer player
                && !player.m_20148_().equals(attacker.m_20148_())) {
            send(player, new NYCombatPunchShakeMessage(
                    profile,
                    style,
                    grip,
                    outcome,
                    -side,
                    strength,
                    true,
                    NydoImpactBearing.encode(NydoImpactBearing.of(target, attacker)),
                    variation));
        }
    }

    private static void send(ServerPlayer player, NYCombatPunchShakeMessage message) {
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * The checks run in priority order, and the first match wins. A vertical knockback of 0.55 or
     * more gives UPPERCUT even for a GROUND impact, and a heavy kick gives HEAVY, not KICK.
     */
    private static int resolveProfile(CombatAttack attack) {
        if (attack.verticalKnockback() >= 0.55F) {
            return UPPERCUT;
        }
        if (attack.impactType() == CombatImpactType.GROUND) {
            return GROUND;
        }
        if (attack.heavy() || attack.impactType() == CombatImpactType.BLUNT) {
            return HEAVY;
        }
        if (attack.impactType() == CombatImpactType.DASH) {
            return DASH;
        }
        if (attack.impactType() == CombatImpactType.KICK) {
            return KICK;
        }
        return LIGHT;
    }

    private static float resolveSide(CombatAttack attack) {
        return CombatAuthoredActionTags.feedbackSide(attack.id());
    }
}
