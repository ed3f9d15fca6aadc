/*
 * Spawns shadow summons around a player, records which variants each player has mastered, and
 * removes a player's summons with a particle burst. Mastery is one bit per variant ordinal in a
 * long, held in a nested compound in the player's persistent data. spawn reads that bit to choose
 * between a tamed summon and one in an exorcism trial, while completeExorcism sets the bit, awards
 * advancements and converts trial summons in place. owned scans a box around the player, so find,
 * dismiss and the rabbit limit ignore summons beyond that box.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Summoning, dismissal and exorcism progress for Ten Shadows shikigami. */
public final class TenShadowsSystem {
    /**
     * Dust colour and scale for the first burst in shadowRise.
     */
    private static final DustParticleOptions SHADOW = new DustParticleOptions(new Vector3f(0.08F, 0.01F, 0.16F), 1.45F);
    private static final String PLAYER_PERSISTED = "PlayerPersisted";
    private static final String EXORCISED_MASK = "voidscythe:ten_shadows_exorcised";

    private TenShadowsSystem() {}

    public static boolean summon(ServerPlayer owner, TenShadowsSummonEntity.Variant variant) {
        // Rabbits skip the one-per-variant check and spawn as a group.
        if (variant == TenShadowsSummonEntity.Variant.RABBIT_ESCAPE) return summonRabbits(owner);
        // Allows one summon per non-rabbit variant within the search box; a repeat call only sends
        // a message and returns false.
        if (find(owner, variant) != null) { owner.m_5661_(Component.m_237113_(variant.displayName + " is already summoned."), true); return false; }
        // 2.3 blocks ahead of the player on the horizontal plane, with no height offset.
        Vec3 position = position(owner, 2.3D, 0.0D);
        return spawn(owner, variant, position);
    }

    private static boolean summonRabbits(ServerPlayer owner) {
        // Refuses at 8 or more rabbits; otherwise a full ring of 10 spawns, so with 7 already
        // present the count reaches 17.
        if (owned(owner).stream().filter(entity -> entity.variant() == TenShadowsSummonEntity.Variant.RABBIT_ESCAPE).count() >= 8L) return false;
        boolean any = false;
        // Ring of ten rabbits around the caster.
        for (int i = 0; i < 10; ++i) {
            // Angles step by 36 degrees from 0, where i = 0 sits 2.4 blocks along +x; each point
            // is raised 0.15.
            double angle = Math.PI * 2.0D * i / 10.0D;
            Vec3 offset = owner.m_20182_().m_82520_(Math.cos(angle) * 2.4D, 0.15D, Math.sin(angle) * 2.4D);
            // True if at least one spawn succeeded; failed spawns are ignored.
            any |= spawn(owner, TenShadowsSummonEntity.Variant.RABBIT_ESCAPE, offset);
        }
        return any;
    }

    private static boolean spawn(ServerPlayer owner, TenShadowsSummonEntity.Variant variant, Vec3 position) {
        TenShadowsSummonEntity entity = new TenShadowsSummonEntity(owner.m_284548_());
        entity.setVariant(variant);
        entity.m_21816_(owner.m_20148_());
        // Exorcised shikigami spawn tamed; any other starts an exorcism trial.
        boolean exorcised = isExorcised(owner, variant);
        entity.m_7105_(exorcised);
        entity.setExorcismTrial(!exorcised);
        entity.setSummonedOwner(owner);
        entity.beginSummoning();
        // Faces the owner's yaw with pitch 0.
        entity.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, owner.m_146908_(), 0.0F);
        // Also written as persistent data, which SummonCasterIgnore's owner tag list reads.
        entity.getPersistentData().m_128362_("OwnerUUID", owner.m_20148_());
        entity.getPersistentData().m_128359_("ShikigamiType", variant.name().toLowerCase(Locale.ROOT));
        // If the level rejects the entity, there are no particles and no message, and the caller
        // gets false.
        if (!owner.m_284548_().m_7967_(entity)) return false;
        // Mahoraga gets a wider burst radius of 3.5; every other variant uses 1.8.
        shadowRise(owner.m_284548_(), position, variant == TenShadowsSummonEntity.Variant.MAHORAGA ? 3.5D : 1.8D);
        if (!exorcised) owner.m_5661_(Component.m_237113_(variant.displayName + " is untamed. Exorcise it to command it.").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
        return true;
    }

    /** Mastery progression is per-player and per-variant, one bit per variant. */
    public static boolean isExorcised(ServerPlayer player, TenShadowsSummonEntity.Variant variant) {
        CompoundTag persisted = player.getPersistentData().m_128469_(PLAYER_PERSISTED);
        // A missing compound or key reads as 0, so no variant starts mastered; ordinal n tests bit
        // n, for example ordinal 3 tests the value 8.
        return (persisted.m_128454_(EXORCISED_MASK) & (1L << variant.ordinal())) != 0L;
    }

    public static void completeExorcism(ServerPlayer player, TenShadowsSummonEntity.Variant variant) {
        // A repeat completion awards nothing, sends no message and converts no summons.
        if (isExorcised(player, variant)) return;
        CompoundTag persisted = player.getPersistentData().m_128469_(PLAYER_PERSISTED);
        long mask = persisted.m_128454_(EXORCISED_MASK) | (1L << variant.ordinal());
        persisted.m_128356_(EXORCISED_MASK, mask);
        // Writes the compound back because the lookup above can return a new, unattached compound
        // when the key is absent, and edits to it would otherwise be lost.
        player.getPersistentData().m_128365_(PLAYER_PERSISTED, persisted);
        // Advancements that are not found are skipped by award.
        award(player, "ten_shadows_exorcism/root");
        award(player, "ten_shadows_exorcism/" + variant.name().toLowerCase(Locale.ROOT));
        player.m_5661_(Component.m_237113_(variant.displayName + " has been exorcised and now recognizes you as its master.").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), false);
        // Summons of this variant still in their trial are converted in place.
        for (TenShadowsSummonEntity summon : owned(player)) {
            if (summon.variant() == variant && summon.isExorcismTrial()) summon.finishExorcismTrial();
        }
    }

    private static void award(ServerPlayer player, String path) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("voidscythe", path));
        if (advancement != null) player.m_8960_().m_135988_(advancement, "exorcised");
    }

    public static boolean dismiss(ServerPlayer owner) {
        List<TenShadowsSummonEntity> entities = owned(owner);
        if (entities.isEmpty()) return false;
        for (TenShadowsSummonEntity entity : entities) {
            // Burst radius follows the entity's width, with a floor of 1.
            shadowRise(owner.m_284548_(), entity.m_20182_(), Math.max(1.0F, entity.m_20205_()));
            entity.m_146870_();
        }
        return true;
    }

    public static List<TenShadowsSummonEntity> owned(ServerPlayer owner) {
        // Box is the player's bounds grown 160 blocks on every side; only entities passing
        // isSummonedBy are kept.
        return owner.m_284548_().m_6443_(TenShadowsSummonEntity.class, owner.m_20191_().m_82400_(160.0D), entity -> entity.isSummonedBy(owner));
    }

    private static TenShadowsSummonEntity find(ServerPlayer owner, TenShadowsSummonEntity.Variant variant) {
        // Returns the first match in the order the level query gives, or null.
        return owned(owner).stream().filter(entity -> entity.variant() == variant).findFirst().orElse(null);
    }

    private static Vec3 position(ServerPlayer owner, double distance, double yOffset) {
        // Look vector with y zeroed; looking almost straight up or down leaves it near zero
        // length.
        Vec3 forward = owner.m_20154_().m_82542_(1, 0, 1);
        // Below a squared length of 1e-6, falls back to a direction built from yaw alone.
        if (forward.m_82556_() < 1.0E-6D) forward = Vec3.m_82498_(0.0F, owner.m_146908_()).m_82542_(1, 0, 1);
        // Normalised before scaling, so the distance is exact whatever the pitch.
        return owner.m_20182_().m_82549_(forward.m_82541_().m_82490_(distance)).m_82520_(0, yOffset, 0);
    }

    private static void shadowRise(ServerLevel level, Vec3 center, double radius) {
        // Spread scales with radius: at 1.8 the dust spreads 0.72 horizontally and the second
        // burst 0.54.
        level.m_8767_(SHADOW, center.f_82479_, center.f_82480_ + 0.25D, center.f_82481_, 55, radius * 0.4D, 0.35D, radius * 0.4D, 0.05D);
        level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_ + 0.2D, center.f_82481_, 24, radius * 0.3D, 0.25D, radius * 0.3D, 0.03D);
    }
}
