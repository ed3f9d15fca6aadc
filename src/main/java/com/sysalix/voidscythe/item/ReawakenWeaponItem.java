/*
 * Turns each Style into a sword item whose right-click runs one of that style's named moves, with
 * sneaking or the secondary and swap entry points changing which move is selected. The selected
 * move index lives in an integer on the stack under MODE_TAG, and currentMode wraps it into range
 * before anything reads it. usePrimary checks access and cooldown, stores the move name in a
 * ThreadLocal for the duration of the call, and runs the move's lambda. Most moves end in finish,
 * transform or fireGetsugaMove, which read that ThreadLocal name to start a cooldown under it.
 * Some moves replace the held stack with another registered form or put armor pieces on the
 * player, and the Cross of Scaffold styles step through a three-item chain instead of cycling
 * moves.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.registry.ModGameRules;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

public class ReawakenWeaponItem extends SwordItem implements LegendaryAbilityItem {
    /**
     * Tag key for the selected move index on the stack; the stored int may be out of range or
     * negative, so reads go through currentMode rather than using it directly.
     */
    private static final String MODE_TAG = "ReawakenSourceMode";
    // Name of the move currently being executed, used as the cooldown key.
    private static final ThreadLocal<String> ACTIVE_ABILITY = new ThreadLocal<>();

    /**
     * Supplies the stats, the move list, the colors and the Cross of Scaffold switching rules for
     * this item.
     */
    private final Style style;

    /**
     * Adds 10 to the style's damage before passing it on; for MURCIELAGO that is 6 + 10 = 16 with
     * speed -2.3F, and the properties take the style's durability and rarity.
     */
    public ReawakenWeaponItem(Style style) {
        super(Tiers.NETHERITE, style.attackDamage + 10, style.attackSpeed,
                new Item.Properties().m_41487_(1).m_41503_(style.durability).m_41497_(style.rarity).m_41486_());
        this.style = style;
    }

    /**
     * Dispatches a use with the level, player and hand: nothing runs when level.f_46443_ is set, a
     * true m_6144_ switches form or move, and otherwise the selected move runs.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // With m_6144_ true a Cross of Scaffold always steps backwards (direction -1), so this
            // path can only go from III to II to I; stepping forwards needs useSecondary or
            // useSwap.
            if (serverPlayer.m_6144_()) {
                if (style.isCrossScaffold()) {
                    switchCrossScaffold(serverPlayer, hand, stack, -1);
                    // Reads the stack again from the hand because switchCrossScaffold may have put
                    // a new stack there.
                    return InteractionResultHolder.m_19090_(serverPlayer.m_21120_(hand));
                }
                cycleMode(serverPlayer, stack);
                return InteractionResultHolder.m_19090_(stack);
            }
            // The result type depends on whether the move reports it was used, so a move that
            // declines or is on cooldown returns m_19100_ rather than m_19096_.
            return usePrimary(serverPlayer, hand, stack) ? InteractionResultHolder.m_19096_(stack)
                    : InteractionResultHolder.m_19100_(stack);
        }
        // Reached only when the player is not a ServerPlayer.
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Checks run in a fixed order: access, then an empty move list (which returns false without a
     * message), then the cooldown of the selected move's name, and only then is the ThreadLocal
     * set.
     */
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        if (style.moves.length == 0) {
            return false;
        }
        // currentMode keeps the index within the array, so this lookup cannot overrun once the
        // empty case has returned.
        Move move = style.moves[currentMode(stack)];
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
            return false;
        }

        ACTIVE_ABILITY.set(move.name);
        try {
            boolean used = move.use(player, hand, stack, this);
            if (used) {
                // The move name appears on the action bar only when the move reports success, so
                // armor moves refused by ModItems.armorsEnabled or Getsuga moves that did not fire
                // show nothing.
                player.m_5661_(Component.m_237113_(move.name).m_130940_(style.color), true);
            }
            return used;
        } finally {
            ACTIVE_ABILITY.remove();
        }
    }

    /**
     * For Cross of Scaffold items the direction follows m_6144_: true goes back one step, false
     * goes forward; other styles cycle to the next move and report success even when the list is
     * empty.
     */
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (style.isCrossScaffold()) {
            return switchCrossScaffold(player, hand, stack, player.m_6144_() ? -1 : 1);
        }
        cycleMode(player, stack);
        return true;
    }

    /**
     * Same behavior as useSecondary for every style; the Cross of Scaffold branch here leads to
     * the same switch that useSecondary would make.
     */
    public boolean useSwap(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (style.isCrossScaffold()) {
            return switchCrossScaffold(player, hand, stack, player.m_6144_() ? -1 : 1);
        }
        return useSecondary(player, hand, stack);
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return style.moves.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // Out-of-range indexes, including any index for a style with no moves, give an empty name
        // rather than throwing.
        return index >= 0 && index < style.moves.length ? style.moves[index].name : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        if (index < 0 || index >= style.moves.length) {
            return false;
        }
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_(style.displayName + ": " + style.moves[index].name)
                .m_130940_(style.color), true);
        return true;
    }

    public boolean m_41465_() {
        return false;
    }

    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    /**
     * Adds the translated tooltip line, and only for styles with moves also the current move name
     * and the switching hint.
     */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(style.tooltipKey).m_130940_(ChatFormatting.GRAY));
        if (style.moves.length > 0) {
            tooltip.add(Component.m_237113_("Move: " + style.moves[currentMode(stack)].name).m_130940_(style.color));
            tooltip.add(Component.m_237113_("Secondary/R or sneak use: switch source move")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * floorMod keeps the result in 0 to length-1 even for negative or oversized stored values:
     * with 4 moves a stored 7 gives 3 and a stored -1 gives 3.
     */
    private int currentMode(ItemStack stack) {
        if (style.moves.length == 0) {
            return 0;
        }
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), style.moves.length);
    }

    /**
     * Wraps around after the last move: with 4 moves and index 3 selected, next is (3 + 1) % 4 =
     * 0.
     */
    private void cycleMode(ServerPlayer player, ItemStack stack) {
        if (style.moves.length == 0) {
            player.m_5661_(Component.m_237113_("No standalone source moves").m_130940_(ChatFormatting.DARK_GRAY), true);
            return;
        }
        int next = (currentMode(stack) + 1) % style.moves.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_(style.displayName + ": " + style.moves[next].name).m_130940_(style.color), true);
    }

    /**
     * Starts the cooldown under the name of the move now running and reports success, so moves can
     * end with "return finish(...)".
     */
    private static boolean finish(ServerPlayer player, ReawakenWeaponItem item, int cooldown) {
        AbilityCooldowns.start(player, item, activeAbilityName(), cooldown);
        return true;
    }

    private static String activeAbilityName() {
        String abilityName = ACTIVE_ABILITY.get();
        return abilityName == null ? "ability" : abilityName;
    }

    /**
     * Replaces the held stack with a new stack of the target item, carrying over the old stack's
     * data when present and then setting MODE_TAG to 0, so the new form opens on its first move
     * whatever was selected before.
     */
    private static boolean transform(ServerPlayer player, InteractionHand hand, ItemStack stack,
            ReawakenWeaponItem item, RegistryObject<Item> target) {
        ItemStack transformed = new ItemStack(target.get());
        if (stack.m_41782_()) {
            transformed.m_41751_(stack.m_41783_().m_6426_());
        }
        transformed.m_41784_().m_128405_(MODE_TAG, 0);
        player.m_21008_(hand, transformed);
        player.m_284548_().m_8767_(ParticleTypes.f_123789_, player.m_20185_(),
                player.m_20186_() + 1.0, player.m_20189_(), 20, 0.35, 0.65, 0.35, 0.08);
        // The 60-tick cooldown is recorded against the item passed in (the form being left), under
        // the name of the transform move.
        AbilityCooldowns.start(player, item, activeAbilityName(), 60);
        return true;
    }

    /**
     * Works like transform but starts no cooldown; when crossScaffoldTarget returns null at either
     * end of the chain the stack stays and only the current name is shown, still reporting
     * success.
     */
    private boolean switchCrossScaffold(ServerPlayer player, InteractionHand hand, ItemStack stack, int direction) {
        RegistryObject<Item> target = style.crossScaffoldTarget(direction);
        if (target == null) {
            player.m_5661_(Component.m_237113_(style.displayName).m_130940_(style.color), true);
            return true;
        }
        ItemStack transformed = new ItemStack(target.get());
        if (stack.m_41782_()) {
            transformed.m_41751_(stack.m_41783_().m_6426_());
        }
        transformed.m_41784_().m_128405_(MODE_TAG, 0);
        player.m_21008_(hand, transformed);
        // The message uses the new item's style when the replacement is a ReawakenWeaponItem,
        // falling back to this item's style otherwise.
        ReawakenWeaponItem newItem = transformed.m_41720_() instanceof ReawakenWeaponItem weapon ? weapon : this;
        player.m_5661_(Component.m_237113_(newItem.style.displayName).m_130940_(newItem.style.color), true);
        player.m_284548_().m_8767_(ParticleTypes.f_123808_, player.m_20185_(),
                player.m_20186_() + 1.0, player.m_20189_(), 18, 0.4, 0.65, 0.4, 0.05);
        return true;
    }

    /**
     * Returns false without a cooldown when armors are disabled; otherwise fills all four
     * equipment slots with the slime set, applies a 240-tick effect and starts a 300-tick
     * cooldown.
     */
    private static boolean equipSlimeArmor(ServerPlayer player, ReawakenWeaponItem item) {
        if (!ModItems.armorsEnabled()) {
            return false;
        }
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.SLIME_SWORD_HELMET.get()));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.SLIME_SWORD_CHESTPLATE.get()));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.SLIME_SWORD_LEGGINGS.get()));
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.SLIME_SWORD_BOOTS.get()));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 240, 0, true, false, true));
        ringParticles(player, player.m_20182_(), 3.5, 0.6F, 0.0F, 1.0F);
        return finish(player, item, 300);
    }

    /**
     * A null piece puts the ItemStack.f_41583_ constant in that slot instead of a new stack; the
     * Bankai form passes null for the head.
     */
    private static boolean equipArmorForm(ServerPlayer player, ReawakenWeaponItem item,
            RegistryObject<Item> head, RegistryObject<Item> chest, RegistryObject<Item> legs,
            RegistryObject<Item> feet, int cooldown) {
        if (!ModItems.armorsEnabled()) {
            return false;
        }
        player.m_8061_(EquipmentSlot.HEAD, head == null ? ItemStack.f_41583_ : new ItemStack(head.get()));
        player.m_8061_(EquipmentSlot.CHEST, chest == null ? ItemStack.f_41583_ : new ItemStack(chest.get()));
        player.m_8061_(EquipmentSlot.LEGS, legs == null ? ItemStack.f_41583_ : new ItemStack(legs.get()));
        player.m_8061_(EquipmentSlot.FEET, feet == null ? ItemStack.f_41583_ : new ItemStack(feet.get()));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 0, true, false, true));
        player.m_284548_().m_8767_(ParticleTypes.f_123789_, player.m_20185_(),
                player.m_20186_() + 1.0, player.m_20189_(), 36, 0.45, 0.8, 0.45, 0.08);
        return finish(player, item, cooldown);
    }

    private static boolean equipBankaiArmor(ServerPlayer player, ReawakenWeaponItem item) {
        return equipArmorForm(player, item, null, ModItems.BANKAI_ICHIGO_CHESTPLATE,
                ModItems.SHINIGAMI_PANTS, ModItems.SHINIGAMI_SANDALS, 240);
    }

    private static boolean equipDangaiArmor(ServerPlayer player, ReawakenWeaponItem item) {
        return equipArmorForm(player, item, ModItems.DANGAI_HELMET, ModItems.DANGAI_CHESTPLATE,
                ModItems.DANGAI_LEGGINGS, ModItems.DANGAI_BOOTS, 300);
    }

    private static boolean equipMugetsuArmor(ServerPlayer player, ReawakenWeaponItem item) {
        return equipArmorForm(player, item, ModItems.MUGETSU_HELMET, ModItems.MUGETSU_CHESTPLATE,
                ModItems.MUGETSU_LEGGINGS, ModItems.MUGETSU_BOOTS, 420);
    }

    /**
     * The player moves only when m_45756_ accepts the player's box shifted to the destination; the
     * corridor hits still land when the move is refused.
     */
    private static boolean dashSlash(ServerPlayer player, ReawakenWeaponItem item, double distance,
            float damage, int cooldown) {
        Vec3 start = player.m_20182_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 destination = start.m_82549_(look.m_82490_(distance));
        if (player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(destination.m_82546_(start)))) {
            player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        }

        // The hit box spans start to destination and is widened by 2.3 sideways and 1.5
        // vertically: a dash of 8 along +x covers from 2.3 behind the start to 10.3 ahead.
        AABB corridor = new AABB(start, destination).m_82377_(2.3, 1.5, 2.3);
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, corridor,
                entity -> canHit(player, entity))) {
            target.m_6469_(player.m_269291_().m_269075_(player), boostDamage(damage));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 0));
            // Knockback follows the horizontal look direction at half strength with a fixed 0.14
            // upward part.
            target.m_5997_(look.f_82479_ * 0.5, 0.14, look.f_82481_ * 0.5);
        }
        beamParticles(player, destination, 0.65F, 0.08F, 1.0F);
        return finish(player, item, cooldown);
    }

    private static boolean sweepingStrike(ServerPlayer player, ReawakenWeaponItem item, double radius,
            float damage, float red, float green, float blue, int cooldown, TargetEffect effect) {
        AABB area = player.m_20191_().m_82377_(radius, 1.5, radius);
        Vec3 look = player.m_20154_().m_82541_();
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, area,
                entity -> canHit(player, entity))) {
            Vec3 offset = target.m_20182_().m_82546_(player.m_20182_());
            // Skip targets that are clearly behind the player.
            if (offset.m_82556_() > 0.001 && offset.m_82541_().m_82526_(look) < -0.2) {
                continue;
            }
            // Damage, the style's extra effect and knockback are applied to each remaining target
            // in that order.
            target.m_6469_(player.m_269291_().m_269075_(player), boostDamage(damage));
            effect.apply(target);
            target.m_5997_(look.f_82479_ * 0.45, 0.18, look.f_82481_ * 0.45);
        }
        ringParticles(player, player.m_20182_(), radius, red, green, blue);
        return finish(player, item, cooldown);
    }

    /**
     * Cooldown and beam particles happen whether or not a target was found; on a miss the beam
     * ends where the ray meets a block or at full range.
     */
    private static boolean targetedStrike(ServerPlayer player, ReawakenWeaponItem item, double range,
            float damage, float red, float green, float blue, int cooldown, TargetEffect effect) {
        LivingEntity target = findTarget(player, range, 2.5);
        Vec3 impact = target == null ? rayImpact(player, range) : target.m_20182_();
        if (target != null) {
            // Uses a different damage source factory from dashSlash and sweepingStrike, passing
            // the player as both arguments.
            target.m_6469_(player.m_269291_().m_269104_(player, player), boostDamage(damage));
            effect.apply(target);
        }
        beamParticles(player, impact, red, green, blue);
        return finish(player, item, cooldown);
    }

    /**
     * Fixed numbers: range 16, damage 9 + 10 = 19, a 120-tick effect at amplifier 1, and a
     * 180-tick cooldown; the mark is toggled only on a hit.
     */
    private static boolean bookOfEndStrike(ServerPlayer player, ReawakenWeaponItem item) {
        LivingEntity target = findTarget(player, 16.0, 2.5);
        Vec3 impact = target == null ? rayImpact(player, 16.0) : target.m_20182_();
        if (target != null) {
            target.m_6469_(player.m_269291_().m_269104_(player, player), boostDamage(9.0F));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1));
            BookOfEndMarks.toggle(player, target);
        }
        beamParticles(player, impact, 0.9F, 0.9F, 0.9F);
        return finish(player, item, 180);
    }

    /**
     * Picks the variant from the radius: Pantera's Gran Rey Cero passes radius 2 and gets
     * GRAN_REY, while Base Cero with radius 1 gets RED.
     */
    private static boolean cero(ServerPlayer player, ReawakenWeaponItem item, double range,
            float damage, int radius, int cooldown) {
        return cero(player, item, range, damage, radius, cooldown,
                radius >= 2 ? CeroVariantSystem.Variant.GRAN_REY : CeroVariantSystem.Variant.RED);
    }

    private static boolean cero(ServerPlayer player, ReawakenWeaponItem item, double range,
            float damage, int radius, int cooldown, CeroVariantSystem.Variant variant) {
        CeroVariantSystem.fire(player, range, damage, radius, variant);
        return finish(player, item, cooldown);
    }

    /**
     * The fireball starts two blocks ahead of the player horizontally and at eye height plus the
     * look's vertical part, so it does not spawn inside the player.
     */
    private static boolean fireball(ServerPlayer player, ReawakenWeaponItem item, int cooldown) {
        Vec3 look = player.m_20154_().m_82541_();
        LargeFireball fireball = new LargeFireball(player.m_284548_(), player, look.f_82479_, look.f_82480_, look.f_82481_, 2);
        fireball.m_6034_(player.m_20185_() + look.f_82479_ * 2.0, player.m_20188_() + look.f_82480_, player.m_20189_() + look.f_82481_ * 2.0);
        player.m_284548_().m_7967_(fireball);
        return finish(player, item, cooldown);
    }

    /**
     * Spawns entity type f_20465_ at the block containing the ray impact, up to 32 blocks away
     * along the look direction.
     */
    private static boolean lightning(ServerPlayer player, ReawakenWeaponItem item) {
        Vec3 impact = rayImpact(player, 32.0);
        EntityType.f_20465_.m_262496_(player.m_284548_(), BlockPos.m_274446_(impact), MobSpawnType.TRIGGERED);
        return finish(player, item, 160);
    }

    /**
     * Places three zombies two blocks out at angles 0, 2π/3 and 4π/3; for count 1 that is cos =
     * -0.5 and sin ≈ 0.866, an offset of (-1, 1.73).
     */
    private static boolean zombieSummon(ServerPlayer player, ReawakenWeaponItem item) {
        // One target lookup is shared by all three zombies; with no target found they are spawned
        // without one.
        LivingEntity target = findTarget(player, 20.0, 4.0);
        for (int count = 0; count < 3; count++) {
            Zombie zombie = EntityType.f_20501_.m_20615_(player.m_284548_());
            // A zombie that m_20615_ fails to create is skipped, but the 600-tick cooldown still
            // starts after the loop.
            if (zombie == null) {
                continue;
            }
            double angle = Math.PI * 2.0 * count / 3.0;
            zombie.m_7678_(player.m_20185_() + Math.cos(angle) * 2.0, player.m_20186_(),
                    player.m_20189_() + Math.sin(angle) * 2.0, player.m_146908_(), 0.0F);
            zombie.m_6593_(Component.m_237113_("Zombie Schrift"));
            zombie.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 1800, 0));
            zombie.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 1800, 1));
            if (target != null) {
                zombie.m_6710_(target);
            }
            player.m_284548_().m_7967_(zombie);
        }
        return finish(player, item, 600);
    }

    /**
     * Both effects last 220 ticks at amplifier 1; the second is optional and skipped when null.
     */
    private static boolean statusSelf(ServerPlayer player, ReawakenWeaponItem item, MobEffect first, MobEffect second, int cooldown) {
        player.m_7292_(new MobEffectInstance(first, 220, 1));
        if (second != null) {
            player.m_7292_(new MobEffectInstance(second, 220, 1));
        }
        ringParticles(player, player.m_20182_(), 3.5, 0.8F, 0.8F, 0.8F);
        return finish(player, item, cooldown);
    }

    /**
     * Returns the candidate with the smallest m_20280_ among living entities that canHit accepts
     * and whose eye position projects between 0 and range along the look direction, or null when
     * none qualifies.
     */
    private static LivingEntity findTarget(ServerPlayer player, double range, double radius) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        // The search box is the player's box swept by look * range and grown by radius on every
        // side, so sideways reach is set by radius rather than by a cone.
        AABB area = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(radius);
        LivingEntity nearest = null;
        // Starting best at range * range means a candidate must have m_20280_ below that bound to
        // be chosen.
        double best = range * range;
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, area,
                entity -> canHit(player, entity))) {
            Vec3 toTarget = target.m_146892_().m_82546_(start);
            double along = toTarget.m_82526_(look);
            if (along < 0.0 || along > range) {
                continue;
            }
            double distance = player.m_20280_(target);
            if (distance < best) {
                best = distance;
                nearest = target;
            }
        }
        return nearest;
    }

    /**
     * Casts from the eyes against block collision shapes with fluids ignored, returning the far
     * end point when nothing is hit.
     */
    private static Vec3 rayImpact(ServerPlayer player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82541_().m_82490_(range));
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /**
     * Unlike rayImpact, ignores blocks: returns the eye position of the findTarget result with
     * radius 2.8, or the point range blocks ahead of the eyes.
     */
    private static Vec3 forwardImpact(ServerPlayer player, double range) {
        LivingEntity target = findTarget(player, range, 2.8);
        return target == null
                ? player.m_146892_().m_82549_(player.m_20154_().m_82541_().m_82490_(range))
                : target.m_146892_();
    }

    private static void beamParticles(ServerPlayer player, Vec3 target, float red, float green, float blue) {
        Vec3 from = player.m_146892_();
        ServerLevel level = player.m_284548_();
        for (int index = 0; index < 24; index++) {
            // Dividing by 23 with 24 steps puts the first particle at the eyes and the last
            // exactly at the target.
            Vec3 step = from.m_165921_(target, index / 23.0F);
            level.m_8767_(new DustParticleOptions(new Vector3f(red, green, blue), 1.15F),
                    step.f_82479_, step.f_82480_, step.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Places 28 particles evenly on a horizontal circle 0.8 above the center, one every 2π/28
     * radians.
     */
    private static void ringParticles(ServerPlayer player, Vec3 center, double radius, float red, float green, float blue) {
        ServerLevel level = player.m_284548_();
        for (int index = 0; index < 28; index++) {
            double angle = Math.PI * 2.0 * index / 28.0;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(new DustParticleOptions(new Vector3f(red, green, blue), 1.0F),
                    x, center.f_82480_ + 0.8, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Returns early when the NO_DESTRUCT game rule is on; otherwise samples 25 points from from to
     * to (step/24, both ends included) and visits a cube of side 2 * radius + 1 around each.
     */
    private static void breakBlocks(ServerPlayer player, Vec3 from, Vec3 to, int radius) {
        ServerLevel level = player.m_284548_();
        if (level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT)) {
            return;
        }
        for (int step = 0; step <= 24; step++) {
            Vec3 point = from.m_165921_(to, step / 24.0);
            BlockPos base = BlockPos.m_274446_(point);
            // Neighbouring cubes overlap, so positions can be visited more than once; with radius
            // 1 that is 27 positions per point and 675 checks in all.
            for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-radius, -radius, -radius),
                    base.m_7918_(radius, radius, radius))) {
                BlockState state = level.m_8055_(pos);
                // Skips positions where m_60795_ is true, the block Blocks.f_50752_, and states
                // whose m_60800_ value is negative.
                if (!state.m_60795_() && state.m_60734_() != Blocks.f_50752_
                        && state.m_60800_(level, pos) >= 0.0F) {
                    level.m_46953_(pos, false, player);
                }
            }
        }
    }

    /**
     * Excludes the user and entities for which m_6084_ is false; other players are hit only when
     * the server's m_129799_ check is true.
     */
    private static boolean canHit(ServerPlayer player, LivingEntity target) {
        return target != player && target.m_6084_()
                && (!(target instanceof Player) || player.f_8924_.m_129799_());
    }

    /**
     * Unlike finish, starts the cooldown only when the ability reports it fired, so a refused
     * Getsuga can be tried again at once.
     */
    private static boolean fireGetsugaMove(ServerPlayer player, ReawakenWeaponItem item, int cooldown,
            GetsugaAbility ability) {
        boolean used = ability.fire(player.m_284548_(), player);
        if (used) {
            AbilityCooldowns.start(player, item, activeAbilityName(), cooldown);
        }
        return used;
    }

    /**
     * Every damage value in the move table passes through here, so the 14.0F of a Green Cero
     * becomes 24.0F.
     */
    private static float boostDamage(float damage) {
        return damage + 10.0F;
    }

    /**
     * Move body given the player, hand, held stack and the item whose style owns the move; its
     * boolean decides the use result and whether the move name is shown.
     */
    @FunctionalInterface private interface MoveAction { boolean use(ServerPlayer player, InteractionHand hand, ItemStack stack, ReawakenWeaponItem item); }
    /**
     * Extra effect run on each target after the damage is applied.
     */
    @FunctionalInterface private interface TargetEffect { void apply(LivingEntity target); }
    /**
     * Matches the LegendaryAbilities fire and start methods referenced below; the result gates the
     * cooldown in fireGetsugaMove.
     */
    @FunctionalInterface private interface GetsugaAbility { boolean fire(ServerLevel level, ServerPlayer player); }

    /**
     * Pairs a display name, which also serves as the cooldown key, with its action.
     */
    public record Move(String name, MoveAction action) {
        boolean use(ServerPlayer player, InteractionHand hand, ItemStack stack, ReawakenWeaponItem item) {
            return action.use(player, hand, stack, item);
        }
    }

    /**
     * Each constant gives its name, base damage (before the +10 in the item constructor), attack
     * speed, durability, color and tooltip key, followed by its moves in selection order.
     */
    public enum Style {
        /**
         * Murcielago and Lanza del Relampago swap into each other through their transform moves,
         * each landing on the other's first move.
         */
        MURCIELAGO("Murcielago", 6, -2.3F, 1450, ChatFormatting.DARK_GREEN, "item.voidscythe.murcielago.tooltip",
                move("Green Cero", (p, h, s, i) -> cero(p, i, 32.0, 14.0F, 1, 240,
                        CeroVariantSystem.Variant.GREEN)),
                move("Ascend to Lanza", (p, h, s, i) -> transform(p, h, s, i, ModItems.LANZA_DEL_RELAMPAGO)),
                move("White Slashes", (p, h, s, i) -> sweepingStrike(p, i, 5.5, 10.0F,
                        1.0F, 1.0F, 1.0F, 180, target -> {})),
                move("Cero Oscuras", (p, h, s, i) -> cero(p, i, 42.0, 28.0F, 3, 320,
                        CeroVariantSystem.Variant.OSCURAS))),
        LANZA_DEL_RELAMPAGO("Lanza del Relampago", 7, -2.3F, 1450, ChatFormatting.GREEN,
                "item.voidscythe.lanza_del_relampago.tooltip",
                move("Green Cero", (p, h, s, i) -> cero(p, i, 34.0, 16.0F, 1, 240,
                        CeroVariantSystem.Variant.GREEN)),
                move("Cero Oscuras", (p, h, s, i) -> cero(p, i, 42.0, 28.0F, 3, 320,
                        CeroVariantSystem.Variant.OSCURAS)),
                move("Thrown Lanza", (p, h, s, i) -> cero(p, i, 46.0, 34.0F, 3, 360,
                        CeroVariantSystem.Variant.OSCURAS)),
                move("Revert to Murcielago", (p, h, s, i) -> transform(p, h, s, i, ModItems.MURCIELAGO))),
        /**
         * The three atomic moves start their cooldowns (1500, 541 and 581 ticks) only when the
         * LegendaryAbilities call reports it started.
         */
        SLIME_SWORD("Slime Sword", 7, -2.1F, 1900, ChatFormatting.GREEN,
                "item.voidscythe.slime_sword.tooltip",
                move("Purple Dash Slash", (p, h, s, i) -> dashSlash(p, i, 8.0, 12.0F, 150)),
                move("Violet Cut Field", (p, h, s, i) -> sweepingStrike(p, i, 7.5, 13.0F,
                        0.58F, 0.04F, 0.95F, 250, target -> target.m_7292_(
                        new MobEffectInstance(MobEffects.f_19597_, 90, 1)))),
                move("Shadow Iaido Chain", (p, h, s, i) -> targetedStrike(p, i, 13.0,
                        24.0F, 0.62F, 0.02F, 0.95F, 270,
                        target -> target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 0)))),
                move("Void Slime Sever", (p, h, s, i) -> targetedStrike(p, i, 30.0, 17.0F,
                        0.55F, 0.1F, 0.95F, 320, target -> {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1));
                })),
                move("Shadow Armor Manifest", (p, h, s, i) -> equipSlimeArmor(p, i)),
                move("I Am Atomic", (p, h, s, i) -> {
                    boolean started = LegendaryAbilities.startIAmAtomic(p.m_284548_(), p);
                    if (started) {
                        AbilityCooldowns.start(p, i, activeAbilityName(), 1500);
                    }
                    return started;
                }),
                move("I Am The All Range Atomic", (p, h, s, i) -> {
                    boolean started = LegendaryAbilities.startAllRangeAtomic(p.m_284548_(), p, false);
                    if (started) {
                        AbilityCooldowns.start(p, i, activeAbilityName(), 541);
                    }
                    return started;
                }),
                move("I Am Atomic (Fakeout)", (p, h, s, i) -> {
                    boolean started = LegendaryAbilities.startAtomicFakeout(p.m_284548_(), p, false);
                    if (started) {
                        AbilityCooldowns.start(p, i, activeAbilityName(), 581);
                    }
                    return started;
                })),
        /**
         * Lunar Blade's plain Cero uses the four-argument overload with radius 1, so it fires the
         * RED variant.
         */
        LUNAR_BLADE("Lunar Blade", 5, -2.0F, 1200, ChatFormatting.BLUE,
                "item.voidscythe.lunar_blade.tooltip",
                move("Lunar Pressure", (p, h, s, i) -> sweepingStrike(p, i, 5.5, 7.0F,
                        0.2F, 0.2F, 0.8F, 180, target -> {})),
                move("Getsuga Tensho", (p, h, s, i) -> fireGetsugaMove(p, i, 250,
                        LegendaryAbilities::fireLunarGetsuga)),
                move("Getsuga Jujitsu", (p, h, s, i) -> fireGetsugaMove(p, i, 360,
                        LegendaryAbilities::fireLunarGetsugaJujitsu)),
                move("Cero", (p, h, s, i) -> cero(p, i, 32.0, 16.0F, 1, 230))),
        REI_GREATSWORD("Rei Greatsword", 8, -2.8F, 1800, ChatFormatting.LIGHT_PURPLE,
                "item.voidscythe.rei_greatsword.tooltip",
                move("Reiatsu Shockwave", (p, h, s, i) -> sweepingStrike(p, i, 6.5, 16.0F,
                        0.8F, 0.2F, 1.0F, 280, target -> {}))),
        /**
         * Inverted Zangetsu Shikai ascends to Inverted Tensa Zangetsu, whose last move reverts it;
         * each swap resets the selection to the first move.
         */
        INVERTED_ZANGETSU_SHIKAI("Inverted Zangetsu Shikai", 6, -2.2F, 1350,
                ChatFormatting.DARK_GRAY, "item.voidscythe.inverted_zangetsu_shikai.tooltip",
                move("Gran Rey Cero", (p, h, s, i) -> cero(p, i, 40.0, 31.0F, 2, 420)),
                move("Base Cero", (p, h, s, i) -> cero(p, i, 32.0, 16.0F, 1, 220)),
                move("Getsuga Jujitsu", (p, h, s, i) -> fireGetsugaMove(p, i, 420,
                        LegendaryAbilities::fireInvertedZangetsuGetsugaJujitsu)),
                move("Getsuga Tensho", (p, h, s, i) -> fireGetsugaMove(p, i, 330,
                        LegendaryAbilities::fireInvertedZangetsuGetsuga)),
                move("Gran Rey Slash", (p, h, s, i) -> sweepingStrike(p, i, 8.0, 18.0F,
                        0.12F, 0.38F, 1.0F, 330, target -> {})),
                move("Ascend to Inverted Tensa", (p, h, s, i) -> transform(p, h, s, i, ModItems.INVERTED_TENSA_ZANGETSU))),
        /**
         * The three form moves depend on ModItems.armorsEnabled and report failure, with no
         * cooldown, when armors are off.
         */
        INVERTED_TENSA_ZANGETSU("Inverted Tensa Zangetsu", 8, -2.1F, 1900,
                ChatFormatting.DARK_RED, "item.voidscythe.inverted_tensa_zangetsu.tooltip",
                move("Getsuga Tensho", (p, h, s, i) -> fireGetsugaMove(p, i, 340,
                        LegendaryAbilities::fireInvertedTensaGetsuga)),
                move("Getsuga Jujitsu", (p, h, s, i) -> fireGetsugaMove(p, i, 460,
                        LegendaryAbilities::fireInvertedTensaGetsugaJujitsu)),
                move("Gran Rey Cero", (p, h, s, i) -> cero(p, i, 48.0, 36.0F, 3, 420)),
                move("Gran Rey Slash", (p, h, s, i) -> sweepingStrike(p, i, 9.0, 24.0F,
                        0.12F, 0.38F, 1.0F, 340, target -> {})),
                move("Maximum Output: Getsuga Tensho", (p, h, s, i) -> fireGetsugaMove(p, i,
                        600, LegendaryAbilities::startMaximumOutputGetsuga)),
                move("Final Getsuga Tensho", (p, h, s, i) -> fireGetsugaMove(p, i, 900,
                        LegendaryAbilities::startFinalGetsuga)),
                move("Bankai Form", (p, h, s, i) -> equipBankaiArmor(p, i)),
                move("Dangai Form", (p, h, s, i) -> equipDangaiArmor(p, i)),
                move("Mugetsu Form", (p, h, s, i) -> equipMugetsuArmor(p, i)),
                move("Revert to Inverted Zangetsu", (p, h, s, i) -> transform(p, h, s, i, ModItems.INVERTED_ZANGETSU_SHIKAI))),
        /**
         * Damage 11 meets the constructor's threshold of 9, so this style gets Rarity.EPIC.
         */
        DANGAI_TENSA_ZANGETSU("Dangai Tensa Zangetsu", 11, -2.0F, 2600,
                ChatFormatting.DARK_GRAY, "item.voidscythe.dangai_tensa_zangetsu.tooltip",
                move("Normal Getsuga Tensho", (p, h, s, i) -> fireGetsugaMove(p, i, 300,
                        LegendaryAbilities::fireInvertedZangetsuGetsuga)),
                move("Bankai Getsuga Tensho", (p, h, s, i) -> fireGetsugaMove(p, i, 340,
                        LegendaryAbilities::fireInvertedTensaGetsuga)),
                move("Maximum Output: Getsuga Tensho", (p, h, s, i) -> fireGetsugaMove(p, i,
                        600, LegendaryAbilities::startMaximumOutputGetsuga)),
                move("Final Getsuga Tensho", (p, h, s, i) -> fireGetsugaMove(p, i, 900,
                        LegendaryAbilities::startFinalGetsuga)),
                move("Equip Dangai Armor", (p, h, s, i) -> equipDangaiArmor(p, i)),
                move("Equip Mugetsu Armor", (p, h, s, i) -> equipMugetsuArmor(p, i))),
        /**
         * In the Hado moves, the && skips finish when the start call returns false, so no cooldown
         * begins and the move reports failure.
         */
        KYOKA_SUIGETSU("Kyoka Suigetsu", 5, -2.1F, 1400, ChatFormatting.DARK_PURPLE,
                "item.voidscythe.kyoka_suigetsu.tooltip",
                move("Hypnosis Sever", (p, h, s, i) -> sweepingStrike(p, i, 7.0, 4.0F,
                        0.45F, 0.75F, 1.0F, 300, target -> {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 120, 0));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 180, 0));
                })),
                move("Hado #90: Kurohitsugi", (p, h, s, i) -> {
                    boolean started = LegendaryAbilities.startKyokaKurohitsugi(p.m_284548_(), p);
                    return started && finish(p, i, 420);
                }),
                move("Maximum Hado #90: Kurohitsugi", (p, h, s, i) -> {
                    boolean started = LegendaryAbilities.startKyokaMaximumKurohitsugi(p.m_284548_(), p);
                    return started && finish(p, i, 900);
                }),
                move("Hado #91: Senju Taiho", (p, h, s, i) -> {
                    boolean started = LegendaryAbilities.startKyokaSenjuTaiho(p.m_284548_(), p);
                    return started && finish(p, i, 700);
                }),
                move("Hado #99", (p, h, s, i) -> {
                    boolean started = LegendaryAbilities.startKyokaHado99(p.m_284548_(), p);
                    return started && finish(p, i, 620);
                }),
                move("Silent Step Execution", (p, h, s, i) -> dashSlash(p, i, 10.0, 9.0F, 220))),
        PANTERA("Pantera", 6, -1.9F, 1350, ChatFormatting.YELLOW,
                "item.voidscythe.pantera.tooltip",
                move("Claw Pressure", (p, h, s, i) -> sweepingStrike(p, i, 5.5, 10.0F,
                        0.35F, 0.85F, 1.0F, 180, target -> target.m_7292_(
                        new MobEffectInstance(MobEffects.f_19613_, 80, 0)))),
                move("Base Cero", (p, h, s, i) -> cero(p, i, 32.0, 16.0F, 1, 240)),
                move("Gran Rey Cero", (p, h, s, i) -> cero(p, i, 38.0, 28.0F, 2, 360))),
        TIBURON("Tiburon", 6, -2.2F, 1350, ChatFormatting.AQUA,
                "item.voidscythe.tiburon.tooltip",
                move("Water Pressure", (p, h, s, i) -> targetedStrike(p, i, 28.0, 12.0F,
                        0.2F, 0.65F, 1.0F, 220,
                        target -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1))))),
        BOOK_OF_END("Book of the End", 4, -1.8F, 950, ChatFormatting.WHITE,
                "item.voidscythe.book_of_end.tooltip",
                move("Fullbring Strike", (p, h, s, i) -> bookOfEndStrike(p, i))),
        /**
         * The three Cross of Scaffold constants form the chain that isCrossScaffold and
         * crossScaffoldTarget use, so their use and switch inputs change form rather than cycling
         * moves.
         */
        CROSS_OF_SCAFFOLD("Cross of Scaffold", 5, -1.9F, 1050, ChatFormatting.GREEN,
                "item.voidscythe.cross_of_scaffold.tooltip",
                move("Cross Slash", (p, h, s, i) -> fireGetsugaMove(p, i, 80,
                        LegendaryAbilities::fireCrossScaffoldSlash))),
        CROSS_OF_SCAFFOLD_2("Cross of Scaffold II", 6, -1.9F, 1200, ChatFormatting.GREEN,
                "item.voidscythe.cross_of_scaffold_2.tooltip",
                move("Cross Getsuga", (p, h, s, i) -> fireGetsugaMove(p, i, 240,
                        (level, player) -> LegendaryAbilities.fireCrossScaffoldGetsuga(level, player, false)))),
        CROSS_OF_SCAFFOLD_3("Cross of Scaffold III", 7, -2.0F, 1350, ChatFormatting.DARK_GREEN,
                "item.voidscythe.cross_of_scaffold_3.tooltip",
                move("Cross Getsuga III", (p, h, s, i) -> fireGetsugaMove(p, i, 340,
                        (level, player) -> LegendaryAbilities.fireCrossScaffoldGetsuga(level, player, true)))),
        /**
         * The damage is picked each time the move runs: 36.0F when the player's
         * m_217043_().m_188501_() value is below 0.25, else 10.0F, giving 46 or 20 after
         * boostDamage.
         */
        JACKPOT_KNUCKLE("Jackpot Knuckle", 5, -1.5F, 950, ChatFormatting.GOLD,
                "item.voidscythe.jackpot_knuckle.tooltip",
                move("Jackpot Punch", (p, h, s, i) -> sweepingStrike(p, i, 4.0,
                        p.m_217043_().m_188501_() < 0.25F ? 36.0F : 10.0F,
                        1.0F, 0.8F, 0.1F, 180, target -> {}))),
        LUPIN_CLAW("Lupin Claw", 5, -1.8F, 950, ChatFormatting.GRAY,
                "item.voidscythe.lupin_claw.tooltip",
                move("Claw Dash", (p, h, s, i) -> dashSlash(p, i, 8.0, 10.0F, 160))),
        LUPIN_RIFLE("Lupin Rifle", 6, -2.0F, 1150, ChatFormatting.GRAY,
                "item.voidscythe.lupin_rifle.tooltip",
                move("Focused Rifle Shot", (p, h, s, i) -> targetedStrike(p, i, 42.0,
                        16.0F, 1.0F, 0.9F, 0.3F, 180, target -> {}))),
        WUKONG_STAFF("Wukong Staff", 6, -2.0F, 1200, ChatFormatting.BLUE,
                "item.voidscythe.wukong_staff.tooltip",
                move("Azure Dragon", (p, h, s, i) -> targetedStrike(p, i, 24.0, 14.0F,
                        0.2F, 0.8F, 1.0F, 230,
                        target -> target.m_5997_(0.0, 0.45, 0.0)))),
        WUKONG_STAFF_2("Wukong Staff II", 7, -2.0F, 1400, ChatFormatting.BLUE,
                "item.voidscythe.wukong_staff_2.tooltip",
                move("Azure Dragon", (p, h, s, i) -> targetedStrike(p, i, 26.0, 16.0F,
                        0.2F, 0.8F, 1.0F, 240,
                        target -> target.m_5997_(0.0, 0.5, 0.0)))),
        WUKONG_STAFF_3("Wukong Staff III", 8, -2.1F, 1600, ChatFormatting.DARK_BLUE,
                "item.voidscythe.wukong_staff_3.tooltip",
                move("Azure Dragon", (p, h, s, i) -> targetedStrike(p, i, 28.0, 18.0F,
                        0.2F, 0.8F, 1.0F, 250,
                        target -> target.m_5997_(0.0, 0.55, 0.0)))),
        BRAZO_RIGHT_ARM("Brazo Right Arm", 7, -2.1F, 1150, ChatFormatting.GOLD,
                "item.voidscythe.brazo_right_arm.tooltip",
                move("Brazo Slam", (p, h, s, i) -> sweepingStrike(p, i, 4.5, 13.0F,
                        1.0F, 0.55F, 0.1F, 220,
                        target -> target.m_5997_(0.0, 0.35, 0.0)))),
        BRAZO_RIGHT_ARM_2("Brazo Right Arm II", 8, -2.1F, 1300, ChatFormatting.GOLD,
                "item.voidscythe.brazo_right_arm_2.tooltip",
                move("Brazo Slam", (p, h, s, i) -> sweepingStrike(p, i, 5.0, 15.0F,
                        1.0F, 0.55F, 0.1F, 230,
                        target -> target.m_5997_(0.0, 0.35, 0.0)))),
        BRAZO_RIGHT_ARM_3("Brazo Right Arm III", 9, -2.2F, 1500, ChatFormatting.GOLD,
                "item.voidscythe.brazo_right_arm_3.tooltip",
                move("Brazo Slam", (p, h, s, i) -> sweepingStrike(p, i, 5.5, 17.0F,
                        1.0F, 0.55F, 0.1F, 240,
                        target -> target.m_5997_(0.0, 0.35, 0.0)))),
        /**
         * Rarity becomes EPIC here both through the name check and because damage 12 is at least
         * 9.
         */
        VENUZDONOA("Venuzdonoa", 12, -3.2F, 2800, ChatFormatting.DARK_RED,
                "item.voidscythe.venuzdonoa.tooltip",
                move("Anos Giant Fireball", (p, h, s, i) -> fireball(p, i, 280)),
                move("Ingal", (p, h, s, i) -> statusSelf(p, i, MobEffects.f_19605_,
                        MobEffects.f_19606_, 420))),
        THUNDER_SCHRIFT("The Thunder", 3, -2.0F, 900, ChatFormatting.YELLOW,
                "item.voidscythe.thunder_schrift.tooltip",
                move("Lightning", (p, h, s, i) -> lightning(p, i))),
        HEAT_SCHRIFT("The Heat", 3, -2.0F, 900, ChatFormatting.RED,
                "item.voidscythe.heat_schrift.tooltip",
                move("Ring Of Fire", (p, h, s, i) -> sweepingStrike(p, i, 6.0, 9.0F,
                        1.0F, 0.25F, 0.0F, 180, target -> target.m_20254_(6))),
                move("Fireball Volley", (p, h, s, i) -> fireball(p, i, 220))),
        IRON_SCHRIFT("The Iron", 3, -2.0F, 900, ChatFormatting.GRAY,
                "item.voidscythe.iron_schrift.tooltip",
                move("Iron Guard", (p, h, s, i) -> statusSelf(p, i, MobEffects.f_19606_,
                        MobEffects.f_19617_, 220))),
        FEAR_SCHRIFT("The Fear", 3, -2.0F, 900, ChatFormatting.DARK_PURPLE,
                "item.voidscythe.fear_schrift.tooltip",
                move("Fear Gaze", (p, h, s, i) -> sweepingStrike(p, i, 8.0, 6.0F, 0.1F,
                        0.0F, 0.12F, 260, target -> {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 120, 0));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1));
                }))),
        BALANCE_SCHRIFT("The Balance", 3, -2.0F, 900, ChatFormatting.GOLD,
                "item.voidscythe.balance_schrift.tooltip",
                move("Balanced Shockwave", (p, h, s, i) -> sweepingStrike(p, i, 6.0,
                        14.0F, 1.0F, 0.78F, 0.2F, 220, target -> {}))),
        COMPULSORY_SCHRIFT("The Compulsory", 3, -2.0F, 900, ChatFormatting.LIGHT_PURPLE,
                "item.voidscythe.compulsory_schrift.tooltip",
                move("Control Wave", (p, h, s, i) -> sweepingStrike(p, i, 7.0, 8.0F,
                        0.55F, 0.1F, 1.0F, 240, target -> target.m_7292_(
                        new MobEffectInstance(MobEffects.f_19597_, 100, 2))))),
        GLUTTON_SCHRIFT("The Glutton", 3, -2.0F, 900, ChatFormatting.DARK_RED,
                "item.voidscythe.glutton_schrift.tooltip",
                move("Devour", (p, h, s, i) -> sweepingStrike(p, i, 6.5, 13.0F,
                        0.75F, 0.0F, 0.0F, 220,
                        target -> target.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 140, 1))))),
        /**
         * The effect is applied to the user before the dash, so it is given even if the dash is
         * blocked.
         */
        OVERKILL_SCHRIFT("The Overkill", 3, -2.0F, 900, ChatFormatting.RED,
                "item.voidscythe.overkill_schrift.tooltip",
                move("Overkill Rush", (p, h, s, i) -> {
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 180, 2));
                    return dashSlash(p, i, 10.0, 16.0F, 220);
                })),
        QUESTION_SCHRIFT("The Question", 3, -2.0F, 900, ChatFormatting.WHITE,
                "item.voidscythe.question_schrift.tooltip",
                move("Confusing Strike", (p, h, s, i) -> targetedStrike(p, i, 20.0, 10.0F,
                        0.9F, 0.9F, 1.0F, 200, target -> target.m_7292_(
                        new MobEffectInstance(MobEffects.f_19604_, 140, 1))))),
        THE_X_AXIS("The X-Axis", 5, -2.0F, 1200, ChatFormatting.GOLD,
                "item.voidscythe.the_x_axis.tooltip",
                move("Piercing Line", (p, h, s, i) -> targetedStrike(p, i, 56.0, 18.0F,
                        1.0F, 0.95F, 0.3F, 260, target -> {}))),
        X_AXIS_GUN("X-Axis Gun", 4, -2.1F, 900, ChatFormatting.GOLD,
                "item.voidscythe.x_axis_gun.tooltip",
                move("X-Axis Shot", (p, h, s, i) -> targetedStrike(p, i, 46.0, 19.0F,
                        1.0F, 0.95F, 0.3F, 160, target -> {}))),
        /**
         * No moves are passed, so the moves array is empty: right-click returns false, cycling
         * only shows a message, and the tooltip omits the move lines.
         */
        VISIONARY_SCHRIFT("Visionary Schrift", 3, -2.0F, 900, ChatFormatting.LIGHT_PURPLE,
                "item.voidscythe.visionary_schrift.tooltip"),
        ZOMBIE_SCHRIFT("Zombie Schrift", 3, -2.0F, 900, ChatFormatting.DARK_GREEN,
                "item.voidscythe.zombie_schrift.tooltip",
                move("Summon Undead Allies", (p, h, s, i) -> zombieSummon(p, i))),
        /**
         * Also has no moves, so it behaves like VISIONARY_SCHRIFT.
         */
        SHUNKO_GLOVES("Shunko Gloves", 3, -1.7F, 900, ChatFormatting.AQUA,
                "item.voidscythe.shunko_gloves.tooltip"),
        LEGACY_QUINCY_CROSS("Legacy Quincy Cross", 2, -1.9F, 800, ChatFormatting.AQUA,
                "item.voidscythe.legacy_quincy_cross.tooltip",
                move("Reishi Arrow", (p, h, s, i) -> targetedStrike(p, i, 32.0, 11.0F,
                        0.65F, 0.95F, 1.0F, 160, target -> {})));

        private final String displayName;
        private final int attackDamage;
        private final float attackSpeed;
        private final int durability;
        private final ChatFormatting color;
        private final String tooltipKey;
        /**
         * Holds the varargs array as passed; its length sets the cycle modulus, the range accepted
         * by selectAbility and the ability count.
         */
        private final Move[] moves;
        private final Rarity rarity;

        /**
         * Identifies the three styles whose switching inputs move along the scaffold chain instead
         * of cycling moves.
         */
        private boolean isCrossScaffold() {
            return this == CROSS_OF_SCAFFOLD || this == CROSS_OF_SCAFFOLD_2 || this == CROSS_OF_SCAFFOLD_3;
        }

        private RegistryObject<Item> crossScaffoldTarget(int direction) {
            if (direction > 0) {
                return switch (this) {
                    case CROSS_OF_SCAFFOLD -> ModItems.CROSS_OF_SCAFFOLD_2;
                    case CROSS_OF_SCAFFOLD_2 -> ModItems.CROSS_OF_SCAFFOLD_3;
                    default -> null;
                };
            }
            return switch (this) {
                case CROSS_OF_SCAFFOLD_2 -> ModItems.CROSS_OF_SCAFFOLD;
                case CROSS_OF_SCAFFOLD_3 -> ModItems.CROSS_OF_SCAFFOLD_2;
                default -> null;
            };
        }

        Style(String displayName, int attackDamage, float attackSpeed, int durability,
                ChatFormatting color, String tooltipKey, Move... moves) {
            this.displayName = displayName;
            this.attackDamage = attackDamage;
            this.attackSpeed = attackSpeed;
            this.durability = durability;
            this.color = color;
            this.tooltipKey = tooltipKey;
            this.moves = moves;
            // Rarity is EPIC when the base damage is 9 or more or the name is "Venuzdonoa", and
            // RARE otherwise; BRAZO_RIGHT_ARM_3 with damage 9 is EPIC while BRAZO_RIGHT_ARM_2 with
            // 8 is RARE.
            this.rarity = attackDamage >= 9 || "Venuzdonoa".equals(displayName) ? Rarity.EPIC : Rarity.RARE;
        }

        /**
         * Shorthand used by the constants above so each move entry reads as a name followed by its
         * lambda.
         */
        private static Move move(String name, MoveAction action) {
            return new Move(name, action);
        }
    }
}
