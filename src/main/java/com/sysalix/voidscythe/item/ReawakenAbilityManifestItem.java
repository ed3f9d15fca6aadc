/*
 * Single-stack, damageable item that fires one of four abilities chosen by its ManifestType: a
 * beam that also carves blocks, a stronger beam that adds an explosion and an area blast at its
 * far end, three parallel short beams, or a 12-block forward blink. On use, the server checks
 * LegendaryAccess and then a cooldown keyed by the stack and the type's name. It then runs the
 * ability, starts the type's cooldown and spends one durability point. Beam hits come from
 * lineTargets, which prefilters living entities by a padded box and then keeps those inside a
 * cylinder around the ray. Every damage amount passes through boostDamage.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.registry.ModGameRules;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ReawakenAbilityManifestItem extends Item {
    /**
     * Arguments are RGB components in the 0..1 range followed by particle scale; each colour is
     * built once and shared by every instance.
     */
    private static final DustParticleOptions RED = dust(1.0F, 0.05F, 0.02F, 1.25F);
    private static final DustParticleOptions BLUE = dust(0.25F, 0.65F, 1.0F, 1.2F);
    private static final DustParticleOptions PURPLE = dust(0.55F, 0.12F, 1.0F, 1.25F);
    private static final DustParticleOptions WHITE = dust(0.9F, 0.95F, 1.0F, 1.1F);

    /**
     * Fixes this item's durability (read at construction), cooldown length, tooltip key and which
     * ability branch runs.
     */
    private final ManifestType type;

    public ReawakenAbilityManifestItem(ManifestType type) {
        super(new Properties().m_41487_(1).m_41503_(type.durability).m_41497_(Rarity.RARE));
        this.type = type;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Returns before any access, cooldown or effect work when this flag is set, so none of the
        // ability logic runs in that case.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19098_(stack);
        // A denied player gets a message, and neither the cooldown nor durability is touched.
        if (!LegendaryAccess.isAllowed(serverPlayer)) {
            LegendaryAccess.denyWithMessage(serverPlayer);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Checked before the switch, so a blocked use neither costs durability nor restarts the
        // timer.
        if (AbilityCooldowns.isOnCooldown(serverPlayer, stack, type.name())) {
            return InteractionResultHolder.m_19100_(stack);
        }
        switch (type) {
            // CERO: 32-block ray with a 1.7 hit radius and 16 damage, which boostDamage raises to
            // 26. GRAN_REY_CERO: 42 blocks, 2.8 radius, 34 raised to 44.
            case CERO -> cero(serverPlayer, 32.0D, 1.7D, 16.0F, RED, false);
            case GRAN_REY_CERO -> cero(serverPlayer, 42.0D, 2.8D, 34.0F, PURPLE, true);
            case BALA -> bala(serverPlayer);
            case SONIDO -> sonido(serverPlayer);
        }
        // Runs only after the ability, so every branch that got this far pays the cooldown, even a
        // sonido whose teleport was blocked.
        AbilityCooldowns.start(serverPlayer, stack, type.name(), type.cooldownTicks);
        stack.m_41622_(1, serverPlayer, user -> user.m_21190_(hand));
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Text comes from the type's translation key, so each manifest type shows its own line.
        tooltip.add(Component.m_237115_(type.tooltipKey).m_130940_(ChatFormatting.GRAY));
    }

    private void cero(ServerPlayer player, double range, double radius, float damage, DustParticleOptions particle, boolean purple) {
        ServerLevel level = player.m_284548_();
        Vec3 start = player.m_146892_();
        Vec3 direction = player.m_20252_(1.0F).m_82541_();
        Vec3 end = start.m_82549_(direction.m_82490_(range));
        // Hits are collected once before any damage, so deaths or knockback during the loop do not
        // change who is hit.
        List<LivingEntity> hits = lineTargets(level, player, start, direction, range, radius);
        for (LivingEntity target : hits) {
            target.m_6469_(level.m_269111_().m_269104_(player, player), boostDamage(damage));
            // The purple variant applies a different effect for 140 ticks at amplifier 1; the red
            // one applies its effect for 80 ticks at amplifier 0.
            target.m_7292_(new MobEffectInstance(purple ? MobEffects.f_19613_ : MobEffects.f_19619_, purple ? 140 : 80, purple ? 1 : 0));
            target.f_19864_ = true;
        }
        // Samples the ray every 0.8 blocks starting 1 block out: for range 32 that gives progress
        // 1.0, 1.8, … 31.4, which is 40 points.
        for (double progress = 1.0D; progress <= range; progress += 0.8D) {
            Vec3 point = start.m_82549_(direction.m_82490_(progress));
            // Spread scales with the beam radius: at 1.7 it is 0.374 sideways and 0.17 vertically.
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 3, radius * 0.22D, radius * 0.10D, radius * 0.22D, 0.02D);
            level.m_8767_(purple ? ParticleTypes.f_175830_ : ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_, 1, radius * 0.12D, 0.06D, radius * 0.12D, 0.01D);
        }
        // Block carving reaches less far than the damage ray, 18 of 32 or 28 of 42 blocks, and
        // cubes of side 3 or 5 around each step.
        breakBlocks(level, player, start, direction, purple ? 28.0D : 18.0D, purple ? 2 : 1);
        if (purple) {
            // The blast centres on the full-range endpoint whether or not anything was hit there.
            shock(level, player, end, 5.5D, 12.0F, PURPLE);
            // With ExplosionInteraction.NONE the explosion leaves blocks alone, so terrain damage
            // comes only from breakBlocks.
            level.m_254849_(player, end.f_82479_, end.f_82480_, end.f_82481_, 2.3F, Level.ExplosionInteraction.NONE);
        }
        // The purple variant is louder and lower in pitch.
        level.m_5594_(null, player.m_20183_(), ModSounds.BLEACH_CERO.get(), SoundSource.PLAYERS, purple ? 1.35F : 1.1F, purple ? 0.75F : 0.95F);
    }

    private void bala(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 start = player.m_146892_();
        Vec3 direction = player.m_20252_(1.0F).m_82541_();
        // Rotates the look direction 90° in the horizontal plane, so the three beams sit side by
        // side whatever the pitch.
        Vec3 right = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_).m_82541_();
        for (int i = -1; i <= 1; i++) {
            Vec3 origin = start.m_82549_(right.m_82490_(i * 0.35D));
            Vec3 end = origin.m_82549_(direction.m_82490_(24.0D));
            // Beams are 0.35 apart, while the hit test allows 0.9 plus entity width, so one target
            // can fall in several beams and be damaged once per beam, at 17 each.
            for (LivingEntity target : lineTargets(level, player, origin, direction, 24.0D, 0.9D)) {
                target.m_6469_(level.m_269111_().m_269104_(player, player), boostDamage(7.0F));
                // Pushes along the horizontal look direction scaled by 0.30, with a fixed 0.05
                // upward part.
                target.m_5997_(direction.f_82479_ * 0.30D, 0.05D, direction.f_82481_ * 0.30D);
            }
            // 18 segments over 24 blocks give 19 particles about 1.33 blocks apart.
            drawLine(level, origin, end, RED, 18);
        }
    }

    private void sonido(ServerPlayer player) {
        Vec3 start = player.m_20182_();
        Vec3 end = start.m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(12.0D));
        // Only the player's box shifted to the destination is tested, not the space between. If
        // the test fails the player stays put, but particles and sound still play.
        if (player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(end.m_82546_(start)))) {
            player.m_6021_(end.f_82479_, end.f_82480_, end.f_82481_);
        }
        player.m_284548_().m_8767_(ParticleTypes.f_123789_, start.f_82479_, start.f_82480_ + 1.0D, start.f_82481_, 24, 0.4D, 0.6D, 0.4D, 0.06D);
        // Read after the possible move, so this burst marks the arrival point. When the move was
        // refused it overlaps the first burst.
        player.m_284548_().m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 24, 0.4D, 0.6D, 0.4D, 0.06D);
        player.m_284548_().m_5594_(null, player.m_20183_(), ModSounds.BLEACH_SONIDO.get(), SoundSource.PLAYERS, 0.9F, 1.0F);
    }

    private static void shock(ServerLevel level, ServerPlayer player, Vec3 center, double radius, float damage, DustParticleOptions particle) {
        // The region is a cube, not a sphere, so corners reach about 1.73 times the radius; the
        // caster and dead entities are excluded.
        List<LivingEntity> entities = level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), e -> e != player && e.m_6084_());
        for (LivingEntity target : entities) {
            // Players are skipped unless the server's f_8924_.m_129799_() check passes; the same
            // rule applies in lineTargets.
            if (target instanceof Player && !player.f_8924_.m_129799_()) continue;
            target.m_6469_(level.m_269111_().m_269104_(player, player), boostDamage(damage));
        }
        level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, 48, radius * 0.35D, radius * 0.20D, radius * 0.35D, 0.04D);
    }

    private static List<LivingEntity> lineTargets(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 direction, double range, double radius) {
        // Coarse prefilter around the whole ray; the extra 2 blocks leave room for the
        // entity-width allowance in the exact test below.
        AABB box = new AABB(start, start.m_82549_(direction.m_82490_(range))).m_82400_(radius + 2.0D);
        return level.m_6443_(LivingEntity.class, box, entity -> {
            if (entity == player || !entity.m_6084_()) return false;
            if (entity instanceof Player && !player.f_8924_.m_129799_()) return false;
            // Takes the body centre (position plus half height) relative to the ray start.
            Vec3 local = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D).m_82546_(start);
            // Distance along the ray by dot product, which is correct only because every caller
            // passes a normalized direction.
            double along = local.m_82526_(direction);
            if (along < 0.0D || along > range) return false;
            // Example: direction (1,0,0), radius 1.7, local (10, 1.0, 0.5), width 0.6. Along is 10
            // and the perpendicular distance is about 1.12, which is within 2.3, so it is a hit.
            return local.m_82546_(direction.m_82490_(along)).m_82553_() <= radius + entity.m_20205_();
        });
    }

    private static void breakBlocks(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 direction, double range, int horizontalRadius) {
        // The NO_DESTRUCT game rule turns off all carving while the rest of the ability still
        // runs.
        if (level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT)) return;
        // One cube per block of ray: range 18 with radius 1 checks 18 × 27 = 486 positions.
        // Overlapping cubes revisit cleared spots, which the air check then skips.
        for (double progress = 1.0D; progress <= range; progress++) {
            BlockPos center = BlockPos.m_274446_(start.m_82549_(direction.m_82490_(progress)));
            for (int x = -horizontalRadius; x <= horizontalRadius; x++) {
                for (int y = -horizontalRadius; y <= horizontalRadius; y++) {
                    for (int z = -horizontalRadius; z <= horizontalRadius; z++) {
                        BlockPos pos = center.m_7918_(x, y, z);
                        BlockState state = level.m_8055_(pos);
                        if (state.m_60795_()) continue;
                        if (state.m_60734_() == Blocks.f_50752_) continue;
                        // Negative hardness marks blocks that cannot be broken by hand, so they
                        // are left in place.
                        if (state.m_60800_(level, pos) < 0.0F) continue;
                        // The false argument means broken blocks drop nothing.
                        level.m_46953_(pos, false, player);
                    }
                }
            }
        }
    }

    private static void drawLine(ServerLevel level, Vec3 start, Vec3 end, DustParticleOptions particle, int points) {
        // Draws points + 1 particles including both ends; points must be positive, since with 0
        // the fraction is 0/0.
        for (int i = 0; i <= points; i++) {
            Vec3 pos = start.m_165921_(end, i / (double) points);
            level.m_8767_(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    private static DustParticleOptions dust(float red, float green, float blue, float size) {
        return new DustParticleOptions(new Vector3f(red, green, blue), size);
    }
    /**
     * Flat +10 on every damage value here: 16→26, 34→44, 12→22, 7→17.
     */
    private static float boostDamage(float damage) {
        return damage + 10.0F;
    }

    /**
     * Arguments are durability, cooldown in ticks and tooltip translation key; for example BALA
     * has 384 uses and a 45-tick cooldown.
     */
    public enum ManifestType {
        CERO(320, 90, "item.voidscythe.cero_manifest.tooltip"),
        GRAN_REY_CERO(260, 180, "item.voidscythe.gran_rey_cero_manifest.tooltip"),
        BALA(384, 45, "item.voidscythe.bala_manifest.tooltip"),
        SONIDO(512, 55, "item.voidscythe.sonido_manifest.tooltip");

        private final int durability;
        private final int cooldownTicks;
        private final String tooltipKey;

        ManifestType(int durability, int cooldownTicks, String tooltipKey) {
            this.durability = durability;
            this.cooldownTicks = cooldownTicks;
            this.tooltipKey = tooltipKey;
        }
    }
}
