/*
 * Defines an item tied to one fixed power, which a server player triggers by using it while
 * HollowficationSystem reports their Hollow mask as active. The use handler checks the logical
 * side, the mask state and the item's cooldown. It then dispatches on the power to a beam, a short
 * or long forward teleport, a defensive buff or a heal. The cooldown starts and the power's title
 * appears only when that action reports success. The mask number read from HollowficationSystem
 * also scales beam damage, picks an on-hit effect and shortens cooldowns.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.v6.system.HollowficationSystem;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class HollowPowerItem extends Item {
    /**
     * Set once in the constructor, so one item instance serves exactly one power and takes its
     * title and cooldown from that enum constant.
     */
    private final Power power;

    public HollowPowerItem(Power power, Properties properties) {
        super(properties);
        this.power = power;
    }

    /**
     * Right-click handler. The client only gets a sided success for its swing; all real work runs
     * on the server. Every refusal (mask inactive, cooldown running, action declined) returns
     * without starting a cooldown, so the player can retry at once.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Returning here keeps the client from predicting teleports, damage or cooldowns that only
        // the server decides.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19098_(stack);

        if (!HollowficationSystem.isActive(serverPlayer)) {
            serverPlayer.m_5661_(Component.m_237113_("Equip your Hollow mask with M first.").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // The cooldown is kept per item, not per stack, so all stacks of this power share one
        // timer.
        if (serverPlayer.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);

        boolean used = switch (power) {
            case CERO -> beam(serverPlayer, 42.0D, 14.0F, true);
            case BALA -> beam(serverPlayer, 28.0D, 7.0F, false);
            case SONIDO -> teleport(serverPlayer, 12.0D, false);
            case GARGANTA -> teleport(serverPlayer, 36.0D, true);
            case HIERRO -> hierro(serverPlayer);
            case REGENERATION -> regenerate(serverPlayer);
        };

        // Only teleport and regenerate can decline, when there is no room to move or nothing to
        // heal; the other actions always report success.
        if (!used) return InteractionResultHolder.m_19100_(stack);

        // Mask 6 shortens every power cooldown by a quarter, down to at least 8 ticks
        int cd = HollowficationSystem.getMask(serverPlayer) == 6 ? Math.max(8, power.cooldown * 3 / 4) : power.cooldown;
        // Integer division rounds down: with mask 6, Cero's 80 becomes 60, and Bala's 16 becomes
        // 12, which is still above the floor of 8.
        serverPlayer.m_36335_().m_41524_(this, cd);
        serverPlayer.m_5661_(Component.m_237113_(power.title).m_130944_(new ChatFormatting[]{ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD}), true);
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Hitscan attack. The ray first stops at the first solid block, then the first living entity
     * found along the shortened segment is hit, so walls block the beam.
     */
    private boolean beam(ServerPlayer player, double range, float baseDamage, boolean black) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 requestedEnd = eye.m_82549_(look.m_82490_(range));

        BlockHitResult blockHit = level.m_45547_(new ClipContext(eye, requestedEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 end = blockHit.m_6662_() == HitResult.Type.MISS ? requestedEnd : blockHit.m_82450_();

        // Sweeping the player's box along the ray and inflating it by 1.25 gives the candidate
        // volume for the entity search; targets outside this box are never tested.
        AABB searchBox = player.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1.25D);
        // Excludes the user, dead entities, spectators and non-living entities such as items or
        // arrows.
        Predicate<Entity> filter = entity -> entity instanceof LivingEntity && entity.m_6084_() && entity != player && !entity.m_5833_();
        EntityHitResult entityHit = ProjectileUtil.m_37304_(level, player, eye, end, searchBox, filter);

        // The particle trail ends at the struck entity when there is one, otherwise at the wall or
        // the full range.
        Vec3 damageEnd = entityHit == null ? end : entityHit.m_82450_();
        if (entityHit != null && entityHit.m_82443_() instanceof LivingEntity living) {
            // Mask 5 boosts beam damage
            float damage = HollowficationSystem.getMask(player) == 5 ? baseDamage * 1.35F : baseDamage;
            living.m_6469_(level.m_269111_().m_269075_(player), damage);
            applyMaskHit(player, living);
        }

        Vector3f color = black ? new Vector3f(0.75F, 0.05F, 0.95F) : new Vector3f(0.95F, 0.85F, 1.0F);
        DustParticleOptions dust = new DustParticleOptions(color, black ? 1.65F : 0.9F);
        double distance = eye.m_82554_(damageEnd);
        // About four particle points per block for Cero and two for Bala, with a minimum of 4. A
        // 10-block Cero beam gives 40 steps, and the inclusive loop draws 41 points.
        int points = Math.max(4, (int) (distance * (black ? 4.0D : 2.0D)));
        for (int i = 0; i <= points; i++) {
            Vec3 point = eye.m_165921_(damageEnd, i / (double) points);
            level.m_8767_(dust, point.f_82479_, point.f_82480_, point.f_82481_, black ? 3 : 1, 0.07D, 0.07D, 0.07D, 0.0D);
        }
        level.m_8767_(black ? ParticleTypes.f_123760_ : ParticleTypes.f_123810_, damageEnd.f_82479_, damageEnd.f_82480_, damageEnd.f_82481_, black ? 35 : 10, 0.45D, 0.45D, 0.45D, 0.15D);
        level.m_5594_(null, player.m_20183_(), black ? SoundEvents.f_215771_ : SoundEvents.f_11928_, SoundSource.PLAYERS, black ? 1.0F : 0.55F, black ? 0.7F : 1.6F);
        return true;
    }

    // Extra on-hit effect depending on the equipped mask
    private void applyMaskHit(ServerPlayer player, LivingEntity target) {
        switch (HollowficationSystem.getMask(player)) {
            case 0 -> target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0));
            case 1 -> target.m_20254_(5);
            case 2 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2));
            case 3 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0));
            case 4 -> target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
            // Passing player minus target pushes the target away from the player horizontally.
            case 7 -> target.m_147240_(1.5D, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
            default -> {
            }
        }
    }

    /**
     * Moves the player along the look direction to the farthest collision-free spot within
     * maxDistance, including vertical travel when looking up or down.
     */
    private boolean teleport(ServerPlayer player, double maxDistance, boolean garganta) {
        ServerLevel level = player.m_284548_();
        Vec3 start = player.m_20182_();
        Vec3 direction = player.m_20154_().m_82541_();
        Vec3 best = start;

        // Step forward until the player's box would collide
        for (double d = 1.0D; d <= maxDistance; d += 0.5D) {
            Vec3 candidate = start.m_82549_(direction.m_82490_(d));
            AABB moved = player.m_20191_().m_82383_(candidate.m_82546_(start));
            if (!level.m_45756_(player, moved)) break;
            best = candidate;
        }

        // The first candidate is exactly 1 block away, so this fails only when even that first
        // step collided and best stayed at start.
        if (best.m_82557_(start) < 1.0D) return false;

        level.m_8767_(garganta ? ParticleTypes.f_123789_ : ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), garganta ? 45 : 18, 0.45D, 0.8D, 0.45D, 0.08D);
        player.m_6021_(best.f_82479_, best.f_82480_, best.f_82481_);
        // Clearing fall distance means teleporting off a height does not carry earlier fall
        // damage.
        player.m_183634_();
        level.m_8767_(garganta ? ParticleTypes.f_123789_ : ParticleTypes.f_123796_, best.f_82479_, best.f_82480_ + 1.0D, best.f_82481_, garganta ? 45 : 18, 0.45D, 0.8D, 0.45D, 0.08D);
        // The position is read after the teleport, so the sound plays at the destination.
        level.m_5594_(null, player.m_20183_(), garganta ? SoundEvents.f_12287_ : SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, garganta ? 0.7F : 1.5F);
        return true;
    }

    /**
     * Applies two status effects for 200 ticks and never fails, so it always consumes the
     * cooldown.
     */
    private boolean hierro(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 2));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 200, 1));
        player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 35, 0.5D, 0.9D, 0.5D, 0.1D);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.45F, 1.5F);
        return true;
    }

    private boolean regenerate(ServerPlayer player) {
        // Declines, keeping the cooldown free, only when health is full and neither of the two
        // removable effects is present.
        if (player.m_21223_() >= player.m_21233_() && !player.m_21023_(MobEffects.f_19614_) && !player.m_21023_(MobEffects.f_19615_)) {
            return false;
        }

        player.m_5634_(12.0F);
        player.m_21195_(MobEffects.f_19614_);
        player.m_21195_(MobEffects.f_19615_);
        player.m_284548_().m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 18, 0.5D, 0.8D, 0.5D, 0.05D);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.7F, 1.2F);
        return true;
    }

    /**
     * Always returning true makes the item render with the enchantment glint.
     */
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Hollow power: " + power.title).m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Only usable while your Hollow mask is equipped.").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Cooldowns are in ticks, the units the cooldown tracker uses; at 20 ticks per second,
     * Regeneration's 360 is 18 seconds.
     */
    public enum Power {
        CERO("Cero", 80),
        BALA("Bala", 16),
        SONIDO("Sonido", 45),
        HIERRO("Hierro", 260),
        REGENERATION("High-Speed Regeneration", 360),
        GARGANTA("Garganta", 180);

        final String title;
        final int cooldown;

        Power(String title, int cooldown) {
            this.title = title;
            this.cooldown = cooldown;
        }
    }
}
