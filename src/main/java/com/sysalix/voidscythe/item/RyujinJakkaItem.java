/*
 * Implements a sword item with two forms, each with a fixed list of moves; the selected move's
 * index is stored in the held stack's tag. Using the item runs the selected move and starts a
 * cooldown for that move, while sneaking or the swap action replaces the held stack with the other
 * form's item. Moves draw particles, deal true damage to living entities near points along the
 * look ray, break blocks and queue delayed bursts. The South move spawns tagged skeleton soldiers.
 * Two static lists of pending bursts and live soldiers are shared by every instance and player,
 * and the Forge event handlers at the bottom drain and police them.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.client.renderer.RyujinJakkaItemRenderer;
import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.registry.ModGameRules;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RyujinJakkaItem extends SwordItem implements LegendaryAbilityItem, GeoItem {

    /**
     * Chooses the damage bonus, resource paths, move list, colours and animation loop; transform
     * swaps a stack between the two items registered as RYUJIN_JAKKA and ZANKA_NO_TACHI.
     */
    public enum Form { SHIKAI, BANKAI }

    /**
     * Key for the selected move index in the stack tag; currentMode reads it through floorMod, so
     * a stored value outside the list wraps instead of failing.
     */
    private static final String MODE_TAG = "RyujinJakkaMode";
    /**
     * Persistent-data key holding the owner's UUID on summoned soldiers; the tag's presence is
     * what the join, hurt and targeting checks use to recognise a soldier.
     */
    private static final String SOUTH_OWNER_TAG = "VoidScytheZankaSouthOwner";
    /**
     * Pending one-shot bursts from every player, appended by moves and counted down and removed
     * only by onServerTick; the list is static and plain, so it is shared across all instances.
     */
    private static final List<DelayedFire> DELAYED_FIRE = new ArrayList<>();
    /**
     * Soldiers spawned by the South move, each with its owner and remaining lifetime; onEntityJoin
     * cancels any tagged soldier missing from this list.
     */
    private static final List<ActiveSoldier> ACTIVE_SOLDIERS = new ArrayList<>();

    /**
     * Dust colours as RGB components in 0 to 1 plus a particle scale, shared by every effect
     * below.
     */
    private static final DustParticleOptions FIRE_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.28F, 0.02F), 1.45F);
    private static final DustParticleOptions RED_DUST = new DustParticleOptions(new Vector3f(0.85F, 0.02F, 0.0F), 1.35F);
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.08F), 1.35F);
    private static final DustParticleOptions ASH_DUST = new DustParticleOptions(new Vector3f(0.18F, 0.14F, 0.1F), 1.2F);

    /**
     * The array order is the index stored under MODE_TAG, and cooldowns are in ticks, so 180 is
     * nine seconds at twenty ticks per second. usePrimary dispatches on these exact strings, so a
     * renamed entry also needs its switch case renamed or it silently does nothing.
     */
    private static final Move[] SHIKAI_MOVES = new Move[] {
            new Move("Flame Wave", 180),
            new Move("Flame Pillar", 220),
            new Move("Flame Prison", 300),
            new Move("Goryuten", 360),
            new Move("Flame Burial", 260),
            new Move("Blazing Prison", 480),
            new Move("Flame Dragon", 420),
            new Move("Sea of Flames", 560),
            new Move("Ashen Execution", 300),
            new Move("Bankai: Zanka no Tachi", 80)
    };

    /**
     * Index 0, East, is also checked by the hit handler to add an ash impact on each melee hit
     * while it is selected.
     */
    private static final Move[] BANKAI_MOVES = new Move[] {
            new Move("Zanka no Tachi, East", 420),
            new Move("Zanka no Tachi, West", 360),
            new Move("Zanka no Tachi, South", 620),
            new Move("Zanka no Tachi, North", 900),
            new Move("East: Ash Severance", 720),
            new Move("West: Sun Armor Burst", 520),
            new Move("South: March of the Scorched", 760),
            new Move("North: Heaven-Cleaving Ember", 1100),
            new Move("Funeral Sun", 1200),
            new Move("Ten Trillion Flames", 1800),
            new Move("Revert to Ryujin Jakka", 80)
    };

    /**
     * GeckoLib animation state for this item, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final Form form;
    /**
     * Name of a one-shot animation to play; "empty" means none, and procedurePredicate resets it
     * to "empty" once the clip has stopped.
     */
    public String animationprocedure = "empty";
    /**
     * Static, so one value is shared by every instance of both forms; both animation predicates
     * stay idle until getTransformType has set it.
     */
    public static ItemDisplayContext transformType;
    /**
     * Last animation name the procedure controller saw, used to detect when animationprocedure
     * changes so the controller can be reset.
     */
    private String prevAnim = "empty";

    /**
     * Netherite tier with a damage bonus of 30 in Bankai and 22 in Shikai, and the attack-speed
     * modifier -2.4; the property calls configure the shared item properties.
     */
    public RyujinJakkaItem(Form form) {
        super(Tiers.NETHERITE, form == Form.BANKAI ? 30 : 22, -2.4F,
                new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
        this.form = form;
    }

    public Form form() {
        return form;
    }

    /**
     * Selects the geometry resource by form; the texture and animation paths below follow the same
     * split.
     */
    public String modelPath() {
        return form == Form.BANKAI ? "geo/ryujin_bankai.geo.json" : "geo/ryujin_shikai.geo.json";
    }

    public String texturePath() {
        return form == Form.BANKAI ? "textures/item/bankai_ryujin_texture.png" : "textures/item/shikai_ryujin_texture.png";
    }

    public String animationPath() {
        return form == Form.BANKAI ? "animations/ryujin_bankai.animation.json" : "animations/ryujin_shikai.animation.json";
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (player instanceof ServerPlayer sp) {
            if (player.m_6144_()) {
                // Re-reads the hand here because useSwap has already put the other form's stack
                // into it, and the result must carry that new stack.
                return useSwap(sp, hand, stack) ? InteractionResultHolder.m_19096_(sp.m_21120_(hand)) : InteractionResultHolder.m_19100_(stack);
            }
            return usePrimary(sp, hand, stack) ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        Move move = moves()[currentMode(stack)];
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) return false;

        boolean used = switch (move.name) {
            case "Flame Wave" -> flameWave(player);
            case "Flame Pillar" -> flamePillar(player);
            case "Flame Prison" -> flamePrison(player);
            case "Goryuten" -> goryuten(player);
            case "Flame Burial" -> flameBurial(player);
            case "Blazing Prison" -> blazingPrison(player);
            case "Flame Dragon" -> flameDragon(player);
            case "Sea of Flames" -> seaOfFlames(player);
            case "Ashen Execution" -> ashenExecution(player);
            case "Bankai: Zanka no Tachi" -> transform(player, hand, stack, true);
            case "Zanka no Tachi, East" -> zankaEast(player);
            case "Zanka no Tachi, West" -> zankaWest(player);
            case "Zanka no Tachi, South" -> zankaSouth(player);
            case "Zanka no Tachi, North" -> zankaNorth(player);
            case "East: Ash Severance" -> ashSeverance(player);
            case "West: Sun Armor Burst" -> sunArmorBurst(player);
            case "South: March of the Scorched" -> marchOfTheScorched(player);
            case "North: Heaven-Cleaving Ember" -> heavenCleavingEmber(player);
            case "Funeral Sun" -> funeralSun(player);
            case "Ten Trillion Flames" -> tenTrillionFlames(player);
            case "Revert to Ryujin Jakka" -> transform(player, hand, stack, false);
            // A name with no matching case does nothing and starts no cooldown.
            default -> false;
        };
        if (used) {
            // Reads the hand again because a transform move has swapped the stack, so the cooldown
            // is recorded on the new item. For example, Bankai entry records its 80 ticks against
            // the Zanka no Tachi stack.
            AbilityCooldowns.start(player, player.m_21120_(hand), move.name, move.cooldownTicks);
            player.m_5661_(Component.m_237113_(move.name).m_130940_(form == Form.BANKAI ? ChatFormatting.GOLD : ChatFormatting.RED), true);
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (form == Form.SHIKAI && !player.m_6144_()) return transform(player, hand, stack, true);
        if (form == Form.BANKAI && player.m_6144_()) return transform(player, hand, stack, false);
        int next = (currentMode(stack) + 1) % moves().length;
        // Stores the already-wrapped index, so the tooltip and the next use both see the new move.
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_(displayName() + ": " + moves()[next].name)
                .m_130940_(form == Form.BANKAI ? ChatFormatting.GOLD : ChatFormatting.RED), true);
        return true;
    }

    @Override
    public boolean useSwap(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        return transform(player, hand, stack, form != Form.BANKAI);
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return moves().length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // An index outside the list yields an empty name rather than an exception.
        return index >= 0 && index < moves().length ? moves()[index].name : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        if (index < 0 || index >= moves().length) return false;
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_(displayName() + ": " + moves()[index].name)
                .m_130940_(form == Form.BANKAI ? ChatFormatting.GOLD : ChatFormatting.RED), true);
        return true;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (attacker instanceof ServerPlayer player && !target.m_9236_().f_46443_) {
            float damage = form == Form.BANKAI ? 26.0F : 14.0F;
            LegendaryTrueDamageEvents.hurt(player, target, player.m_269291_().m_269075_(player), damage);
            target.m_20254_(form == Form.BANKAI ? 14 : 8);
            // With East selected in Bankai, each melee hit also triggers the East impact at the
            // target's mid-height for 46 damage, which breaks a 5x5x5 cube of blocks around it.
            if (form == Form.BANKAI && currentMode(stack) == 0) {
                zankaEastImpact(player, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0), 46.0F);
            }
            target.f_19864_ = true;
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        if (!(entity instanceof ServerPlayer player)) return;
        // The offhand test compares object identity, so only this exact stack held in the offhand
        // counts, not an equal copy.
        if (form == Form.BANKAI && (selected || player.m_21206_() == stack)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 80, 0, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 1, true, false, true));
            // Game time modulo 10 makes the aura fire once every ten ticks: particles, 6 true
            // damage and 4 fire to each hittable entity within 4 blocks of the player's bounding
            // box.
            if (level.m_46467_() % 10L == 0L) {
                ServerLevel sl = player.m_284548_();
                sl.m_8767_(GOLD_DUST, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 14, 0.7, 0.9, 0.7, 0.02);
                sl.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 0.8, player.m_20189_(), 12, 0.8, 0.8, 0.8, 0.025);
                for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(4.0), e -> canHit(player, e))) {
                    LegendaryTrueDamageEvents.hurt(player, target, player.m_269291_().m_269549_(), 6.0F);
                    target.m_20254_(4);
                    target.f_19864_ = true;
                }
            }
        }
    }

    /**
     * All three overrides return false, so neither form has durability to lose.
     */
    @Override public boolean isDamageable(ItemStack stack) { return false; }
    @Override public boolean m_41465_() { return false; }
    @Override public boolean m_142522_(ItemStack stack) { return false; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(form == Form.BANKAI ? "item.voidscythe.zanka_no_tachi.tooltip" : "item.voidscythe.ryujin_jakka.tooltip")
                .m_130940_(form == Form.BANKAI ? ChatFormatting.GOLD : ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Move: " + moves()[currentMode(stack)].name).m_130940_(form == Form.BANKAI ? ChatFormatting.YELLOW : ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Primary: use selected flame art. Secondary: switch. Swap/sneak use: transform. Left Alt: wheel.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        super.initializeClient(consumer);
        consumer.accept(new IClientItemExtensions() {
            private final BlockEntityWithoutLevelRenderer renderer = new RyujinJakkaItemRenderer();
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return renderer; }
        });
    }

    /**
     * Despite its name this only stores the context in the static field, and a non-null value
     * enables both animation predicates for every instance.
     */
    public void getTransformType(ItemDisplayContext context) {
        transformType = context;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "procedureController", 0, this::procedurePredicate));
        controllers.add(new AnimationController<>(this, "idleController", 0, this::idlePredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Loops "flame_on" for Bankai or "shira_idle" for Shikai, but only while a display context is
     * known and no one-shot is queued; otherwise it stops.
     */
    private PlayState idlePredicate(AnimationState<RyujinJakkaItem> event) {
        if (transformType != null && "empty".equals(animationprocedure)) {
            event.getController().setAnimation(RawAnimation.begin().thenLoop(form == Form.BANKAI ? "flame_on" : "shira_idle"));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    /**
     * Starts the queued clip when its name differs from prevAnim or the controller has stopped,
     * and resets the controller first on a name change so a new clip starts from the beginning.
     */
    private PlayState procedurePredicate(AnimationState<RyujinJakkaItem> event) {
        if (transformType != null && !"empty".equals(animationprocedure)) {
            if (!animationprocedure.equals(prevAnim) || event.getController().getAnimationState() == AnimationController.State.STOPPED) {
                if (!animationprocedure.equals(prevAnim)) event.getController().forceAnimationReset();
                event.getController().setAnimation(RawAnimation.begin().thenPlay(animationprocedure));
                // If the controller is still STOPPED after setAnimation, the clip is treated as
                // finished, and the request is cleared to "empty" so the idle controller can take
                // over.
                if (event.getController().getAnimationState() == AnimationController.State.STOPPED) {
                    animationprocedure = "empty";
                    event.getController().forceAnimationReset();
                }
            }
        } else if ("empty".equals(animationprocedure)) {
            prevAnim = "empty";
            return PlayState.STOP;
        }
        // Also reached when the display context is null but a clip is queued; prevAnim simply
        // follows the request, and the controller keeps running.
        prevAnim = animationprocedure;
        return PlayState.CONTINUE;
    }

    /**
     * Builds a fresh stack of the other form's item, carries over this stack's tag if it has one,
     * and puts the result into the same hand. It always succeeds, so usePrimary always starts the
     * entry cooldown.
     */
    private boolean transform(ServerPlayer player, InteractionHand hand, ItemStack stack, boolean toBankai) {
        ItemStack toolkit = new ItemStack(toBankai ? ModItems.ZANKA_NO_TACHI.get() : ModItems.RYUJIN_JAKKA.get());
        if (stack.m_41782_()) toolkit.m_41751_(stack.m_41783_().m_6426_());
        // Resets the move index because the carried tag holds the old form's index. Without this,
        // a Shikai blade at index 9 would open in Bankai on index 9, Ten Trillion Flames.
        toolkit.m_41784_().m_128405_(MODE_TAG, 0);
        player.m_21008_(hand, toolkit);

        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), ModSounds.RYUJIN_FIRE.get(), SoundSource.PLAYERS, toBankai ? 1.35F : 0.95F, toBankai ? 0.75F : 1.15F);
        // Four rings rise from 0.2 to 1.25 blocks with radii 1.5, 2.3, 3.1 and 3.9, and the top
        // ring uses 84 points instead of 48.
        for (int ring = 0; ring < 4; ring++) {
            ringParticles(level, player.m_20182_().m_82520_(0.0, 0.2 + ring * 0.35, 0.0), 1.5 + ring * 0.8, ring == 3 ? 84 : 48, toBankai);
        }
        player.m_5661_(Component.m_237113_(toBankai ? "Bankai: Zanka no Tachi" : "Ryujin Jakka")
                .m_130940_(toBankai ? ChatFormatting.GOLD : ChatFormatting.RED), true);
        return true;
    }

    /**
     * Sweeps 28 steps 1.25 blocks apart, reaching 35 blocks, with a widening line of flame across
     * each step. Each step damages a box of half-width width + 1.1 for 22, and every fourth step
     * breaks a 3x3x3 cube.
     */
    private boolean flameWave(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_146892_().m_82520_(0.0, -0.4, 0.0);
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 side = stableRight(look);
        DamageSource source = player.m_269291_().m_269104_(player, player);
        level.m_5594_(null, player.m_20183_(), ModSounds.RYUJIN_FIRE.get(), SoundSource.PLAYERS, 1.0F, 1.05F);
        for (int i = 1; i <= 28; i++) {
            Vec3 center = origin.m_82549_(look.m_82490_(i * 1.25));
            // Width grows by 0.08 per step, from 1.08 at step 1 to 3.24 at step 28.
            double width = 1.0 + i * 0.08;
            // Steps sideways in 0.55 increments from -width; at step 1 (width 1.08) this gives
            // points at -1.08, -0.53, 0.02 and 0.57.
            for (double w = -width; w <= width; w += 0.55) {
                Vec3 p = center.m_82549_(side.m_82490_(w));
                // Every third step draws a denser flame, with count 3 instead of 1.
                flamePoint(level, p, (i % 3 == 0) ? 3 : 1);
            }
            damageAt(level, player, source, center, width + 1.1, 22.0F);
            if (i % 4 == 0) destroyAround(level, player, center, 1);
        }
        return true;
    }

    /**
     * Raises six pillars at random spots within 4.5 blocks of where a 30-block ray lands, each
     * drawn as nine layers up to 4.4 blocks. Each pillar damages separately for 32 and breaks a
     * 3x3x3 cube, so a target between overlapping pillars can be hit more than once.
     */
    private boolean flamePillar(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 target = rayImpact(player, 30.0);
        level.m_5594_(null, BlockPos.m_274446_(target), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.2F, 0.65F);
        for (int i = 0; i < 6; i++) {
            Vec3 p = target.m_82549_(randomOffset(level, 4.5));
            for (int y = 0; y < 9; y++) {
                Vec3 pp = p.m_82520_(0.0, y * 0.55, 0.0);
                level.m_8767_(ParticleTypes.f_123744_, pp.f_82479_, pp.f_82480_, pp.f_82481_, 14, 0.45, 0.08, 0.45, 0.03);
                level.m_8767_(FIRE_DUST, pp.f_82479_, pp.f_82480_, pp.f_82481_, 5, 0.35, 0.06, 0.35, 0.0);
            }
            // The damage point sits 1.8 blocks up, so the 3.4 box reaches from below the ground up
            // into the column.
            damageAt(level, player, player.m_269291_().m_269104_(player, player), p.m_82520_(0.0, 1.8, 0.0), 3.4, 32.0F);
            destroyAround(level, player, p, 1);
        }
        return true;
    }

    /**
     * Queues 17 prison bursts at the ray's landing point, one every 5 ticks from 0 to 80, each
     * with radius 6 and 12 damage. All damage arrives through onServerTick, not at cast time.
     */
    private boolean flamePrison(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 target = rayImpact(player, 24.0);
        level.m_5594_(null, BlockPos.m_274446_(target), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.15F, 0.8F);
        for (int tick = 0; tick <= 80; tick += 5) {
            DELAYED_FIRE.add(new DelayedFire(level.m_46472_(), player.m_20148_(), target, tick, 6.0, 12.0F, FirePattern.PRISON));
        }
        return true;
    }

    /**
     * Fires a 36-step corkscrew 1.25 blocks per step, starting 1.5 blocks ahead of the eyes. Each
     * step damages a 2.4 box for 28, and every fifth step breaks blocks. It ends with an explosion
     * 45 blocks ahead whatever lies in between.
     */
    private boolean goryuten(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_146892_().m_82549_(player.m_20154_().m_82490_(1.5));
        Vec3 look = player.m_20154_().m_82541_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11896_, SoundSource.PLAYERS, 1.1F, 0.8F);
        for (int i = 0; i < 36; i++) {
            Vec3 center = origin.m_82549_(look.m_82490_(i * 1.25));
            // Rotates the spiral by 0.70 radians per step, and the four points per step sit a
            // quarter turn apart on a 1.25 radius.
            double angle = i * 0.70;
            Vec3 right = stableRight(look);
            // Up is perpendicular to both right and look, so the spiral circles the look direction
            // even when the player aims up or down.
            Vec3 up = right.m_82537_(look).m_82541_();
            for (int j = 0; j < 4; j++) {
                double a = angle + j * Math.PI * 0.5;
                Vec3 p = center.m_82549_(right.m_82490_(Math.cos(a) * 1.25)).m_82549_(up.m_82490_(Math.sin(a) * 1.25));
                level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 5, 0.08, 0.08, 0.08, 0.025);
                level.m_8767_(FIRE_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.04, 0.04, 0.04, 0.0);
            }
            damageAt(level, player, player.m_269291_().m_269104_(player, player), center, 2.4, 28.0F);
            if (i % 5 == 0) destroyAround(level, player, center, 1);
        }
        Vec3 end = origin.m_82549_(look.m_82490_(45.0));
        level.m_255391_(player, end.f_82479_, end.f_82480_, end.f_82481_, 3.5F, false, Level.ExplosionInteraction.NONE);
        return true;
    }

    /**
     * Runs four passes of a 24-step ground line starting at foot level. Each pass is offset 0.25
     * blocks forward and 0.12 higher in particles, so a target on the line can take the 26 damage
     * once per pass.
     */
    private boolean flameBurial(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 side = stableRight(look);
        Vec3 origin = player.m_20182_().m_82520_(0.0, 0.15, 0.0);
        level.m_5594_(null, player.m_20183_(), ModSounds.RYUJIN_FIRE.get(), SoundSource.PLAYERS, 1.2F, 0.9F);
        for (int wave = 0; wave < 4; wave++) {
            for (int i = 1; i <= 24; i++) {
                Vec3 center = origin.m_82549_(look.m_82490_(i * 1.15 + wave * 0.25));
                // Spans -1.0 to 1.0 in 0.45 steps, giving five points: -1.0, -0.55, -0.1, 0.35 and
                // 0.8.
                for (double w = -1.0; w <= 1.0; w += 0.45) {
                    Vec3 p = center.m_82549_(side.m_82490_(w));
                    level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_ + 0.15 + wave * 0.12, p.f_82481_, 4, 0.12, 0.08, 0.12, 0.035);
                    level.m_8767_(ASH_DUST, p.f_82479_, p.f_82480_ + 0.08, p.f_82481_, 2, 0.06, 0.04, 0.06, 0.0);
                }
                damageAt(level, player, player.m_269291_().m_269104_(player, player), center.m_82520_(0.0, 0.8, 0.0), 1.9, 26.0F);
                if (i % 5 == 0) destroyAround(level, player, center, 1);
            }
        }
        return true;
    }

    /**
     * Queues 21 prison bursts every 6 ticks from 0 to 120 with radius 7.2. The three at 108, 114
     * and 120 deal 58 damage, and the rest deal 16.
     */
    private boolean blazingPrison(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 target = rayImpact(player, 28.0);
        level.m_5594_(null, BlockPos.m_274446_(target), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.25F, 0.65F);
        for (int tick = 0; tick <= 120; tick += 6) {
            DELAYED_FIRE.add(new DelayedFire(level.m_46472_(), player.m_20148_(), target, tick, 7.2, tick >= 108 ? 58.0F : 16.0F, FirePattern.PRISON));
        }
        return true;
    }

    /**
     * Flies a five-strand helix for up to 42 segments (52.5 blocks). Its radius swings between
     * 0.35 and 1.05, and the last six segments (i 36 to 41) hit wider (3.2) and harder (54).
     */
    private boolean flameDragon(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 origin = player.m_146892_().m_82549_(look.m_82490_(1.6));
        Vec3 right = stableRight(look);
        Vec3 up = right.m_82537_(look).m_82541_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11896_, SoundSource.PLAYERS, 1.25F, 0.7F);
        for (int i = 0; i < 42; i++) {
            Vec3 center = origin.m_82549_(look.m_82490_(i * 1.25));
            double radius = 0.7 + Math.sin(i * 0.22) * 0.35;
            for (int scale = 0; scale < 5; scale++) {
                double angle = i * 0.55 + scale * Math.PI * 2.0 / 5.0;
                Vec3 p = center.m_82549_(right.m_82490_(Math.cos(angle) * radius)).m_82549_(up.m_82490_(Math.sin(angle) * radius));
                level.m_8767_(scale % 2 == 0 ? FIRE_DUST : GOLD_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.08, 0.08, 0.08, 0.02);
                level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 4, 0.1, 0.1, 0.1, 0.035);
            }
            if (i % 3 == 0) level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 4, 0.28, 0.2, 0.28, 0.02);
            damageAt(level, player, player.m_269291_().m_269104_(player, player), center, i > 35 ? 3.2 : 2.4, i > 35 ? 54.0F : 30.0F);
            // Stops at the first segment centre whose block state fails the m_60795_ check,
            // exploding there instead of at the far end.
            if (!level.m_8055_(BlockPos.m_274446_(center)).m_60795_()) {
                level.m_255391_(player, center.f_82479_, center.f_82480_, center.f_82481_, 3.0F, false, Level.ExplosionInteraction.NONE);
                return true;
            }
        }
        Vec3 end = origin.m_82549_(look.m_82490_(52.0));
        level.m_255391_(player, end.f_82479_, end.f_82480_, end.f_82481_, 3.0F, false, Level.ExplosionInteraction.NONE);
        return true;
    }

    /**
     * Queues 105 soldier-pattern bursts in 21 waves 7 ticks apart. Each wave has five random
     * points within 8 blocks of the landing spot, staggered by one tick each, with radius 3.2 and
     * 20 damage.
     */
    private boolean seaOfFlames(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 origin = rayImpact(player, 32.0);
        level.m_5594_(null, BlockPos.m_274446_(origin), ModSounds.RYUJIN_FIRE.get(), SoundSource.PLAYERS, 1.3F, 0.62F);
        for (int tick = 0; tick <= 140; tick += 7) {
            for (int j = 0; j < 5; j++) {
                Vec3 p = origin.m_82549_(randomOffset(level, 8.0));
                DELAYED_FIRE.add(new DelayedFire(level.m_46472_(), player.m_20148_(), p, tick + j, 3.2, 20.0F, FirePattern.SOLDIER));
            }
        }
        return true;
    }

    /**
     * Needs a target on the look ray within 16 blocks; without one it returns false, so no
     * cooldown starts. On success it teleports the player 1.4 blocks past the target and queues a
     * 96-damage burst 12 ticks later.
     */
    private boolean ashenExecution(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        LivingEntity target = findTarget(player, 16.0, 2.5);
        if (target == null) return false;
        // Only the horizontal parts of this point are used, since the teleport takes the target's
        // own Y, and the player's facing is kept.
        Vec3 behind = target.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(1.4));
        player.f_8906_.m_9774_(behind.f_82479_, target.m_20186_(), behind.f_82481_, player.m_146908_(), player.m_146909_());
        Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        level.m_8767_(ASH_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 54, 0.55, 0.6, 0.55, 0.04);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 0.6F);
        DELAYED_FIRE.add(new DelayedFire(level.m_46472_(), player.m_20148_(), center, 12, 3.4, 96.0F, FirePattern.SOLDIER));
        return true;
    }

    /**
     * Lands a 140-damage ash impact where an 18-block ray stops.
     */
    private boolean zankaEast(ServerPlayer player) {
        Vec3 target = rayImpact(player, 18.0);
        zankaEastImpact(player, target, 140.0F);
        return true;
    }

    /**
     * Damages a 3-block box with the m_269075_ player source and breaks a 5x5x5 cube, subject to
     * the same rules as every other block break.
     */
    private void zankaEastImpact(ServerPlayer player, Vec3 center, float damage) {
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.6F);
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ASH_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 52, 0.9, 0.9, 0.9, 0.05);
        damageAt(level, player, player.m_269291_().m_269075_(player), center, 3.0, damage);
        destroyAround(level, player, center, 2);
    }

    /**
     * Grants three effects for 900, 600 and 600 ticks, then queues 23 aura bursts every 10 ticks
     * from 0 to 220. The aura pattern ignores the stored centre and strikes around the owner's
     * position when each burst fires.
     */
    private boolean zankaWest(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), ModSounds.RYUJIN_FIRE.get(), SoundSource.PLAYERS, 1.2F, 0.55F);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 900, 0, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 2, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 1, true, false, true));
        for (int tick = 0; tick <= 220; tick += 10) {
            DELAYED_FIRE.add(new DelayedFire(level.m_46472_(), player.m_20148_(), Vec3.f_82478_, tick, 5.5, 14.0F, FirePattern.AURA));
        }
        return true;
    }

    /**
     * Spawns 12 soldiers in three rows of four ahead of the player. Column offsets are -2.7, -0.9,
     * 0.9 and 2.7, and rows sit 2.5, 4.3 and 6.1 blocks forward.
     */
    private boolean zankaSouth(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.85F, 1.25F);
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 right = stableRight(look);
        for (int i = 0; i < 12; i++) {
            int row = i / 4;
            int col = i % 4;
            double side = (col - 1.5) * 1.8;
            Vec3 pos = center.m_82549_(look.m_82490_(2.5 + row * 1.8)).m_82549_(right.m_82490_(side));
            WitherSkeleton soldier = EntityType.f_20497_.m_20615_(level);
            // A creation that returns null is skipped, so fewer than 12 soldiers may appear.
            if (soldier == null) continue;
            soldier.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), 0.0F);
            soldier.m_6593_(Component.m_237113_("Zanka no Tachi, South"));
            soldier.m_21530_();
            // This owner tag drives the join filter, friendly-fire cancelling and target
            // filtering.
            soldier.getPersistentData().m_128362_(SOUTH_OWNER_TAG, player.m_20148_());
            soldier.m_20254_(800);
            soldier.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 800, 0, true, false, true));
            soldier.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 800, 2, true, false, true));
            soldier.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 800, 1, true, false, true));
            ItemStack sword = new ItemStack(Items.f_42393_);
            ItemStack helmet = new ItemStack(Items.f_42480_);
            sword.m_41784_().m_128379_("Unbreakable", true);
            helmet.m_41784_().m_128379_("Unbreakable", true);
            soldier.m_8061_(EquipmentSlot.MAINHAND, sword);
            soldier.m_8061_(EquipmentSlot.HEAD, helmet);
            // A drop chance of zero keeps the unbreakable gear from dropping when a soldier dies.
            soldier.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
            soldier.m_21409_(EquipmentSlot.HEAD, 0.0F);
            // Registered before m_7967_ because onEntityJoin cancels any tagged soldier not yet in
            // ACTIVE_SOLDIERS; reversing these two lines would cancel every spawn.
            ACTIVE_SOLDIERS.add(new ActiveSoldier(level.m_46472_(), player.m_20148_(), soldier.m_20148_(), 800));
            level.m_7967_(soldier);
            level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 34, 0.45, 0.9, 0.45, 0.05);
            level.m_8767_(RED_DUST, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 24, 0.35, 0.65, 0.35, 0.02);
        }
        return true;
    }

    /**
     * Sweeps a 70-step wall 1.2 blocks per step, ending 84 blocks out with a power-5 explosion.
     * Each step damages a box of half-width width + 1.8 for 180, and every third step breaks a
     * 5x5x5 cube.
     */
    private boolean zankaNorth(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_146892_().m_82520_(0.0, -0.2, 0.0);
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 side = stableRight(look);
        DamageSource source = player.m_269291_().m_269104_(player, player);
        level.m_5594_(null, player.m_20183_(), ModSounds.RYUJIN_FIRE.get(), SoundSource.PLAYERS, 1.45F, 0.45F);
        for (int i = 1; i <= 70; i++) {
            Vec3 center = origin.m_82549_(look.m_82490_(i * 1.2));
            // Half-width grows from 3.025 at step 1 to 4.75 at step 70.
            double width = 3.0 + i * 0.025;
            for (double w = -width; w <= width; w += 0.45) {
                Vec3 base = center.m_82549_(side.m_82490_(w));
                // Each column of the wall has six particle layers, at -1.0, -0.45, 0.10, 0.65,
                // 1.20 and 1.75.
                for (double y = -1.0; y <= 2.2; y += 0.55) {
                    Vec3 p = base.m_82520_(0.0, y, 0.0);
                    level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 4, 0.04, 0.04, 0.04, 0.02);
                    level.m_8767_(GOLD_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
                }
            }
            damageAt(level, player, source, center, width + 1.8, 180.0F);
            if (i % 3 == 0) destroyAround(level, player, center, 2);
        }
        Vec3 end = origin.m_82549_(look.m_82490_(84.0));
        level.m_255391_(player, end.f_82479_, end.f_82480_, end.f_82481_, 5.0F, false, Level.ExplosionInteraction.NONE);
        return true;
    }

    /**
     * Needs a target within 22 blocks and 2 of the ray; without one no cooldown starts. It deals
     * 260 true damage at once and queues a 110-damage burst 14 ticks later.
     */
    private boolean ashSeverance(ServerPlayer player) {
        LivingEntity target = findTarget(player, 22.0, 2.0);
        if (target == null) return false;
        Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.4F, 0.42F);
        level.m_8767_(GOLD_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 16, 0.04, 0.02, 0.04, 0.0);
        LegendaryTrueDamageEvents.hurt(player, target, player.m_269291_().m_269075_(player), 260.0F);
        DELAYED_FIRE.add(new DelayedFire(level.m_46472_(), player.m_20148_(), center, 14, 3.0, 110.0F, FirePattern.SOLDIER));
        return true;
    }

    /**
     * Grants two effects, then hits every entity within 10 blocks of the player's box for 86 and
     * sets fire for 12. It pushes each target outward at 1.45 plus 0.25 upward, added to their
     * current motion.
     */
    private boolean sunArmorBurst(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 360, 0, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 240, 3, true, false, true));
        // Five gold rings with radii 2.5, 4.3, 6.1, 7.9 and 9.7, each with 96 points.
        for (int ring = 0; ring < 5; ring++) ringParticles(level, center, 2.5 + ring * 1.8, 96, true);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(10.0), e -> canHit(player, e))) {
            LegendaryTrueDamageEvents.hurt(player, target, player.m_269291_().m_269549_(), 86.0F);
            Vec3 out = target.m_20182_().m_82546_(player.m_20182_());
            target.m_20256_(target.m_20184_().m_82549_(out.m_82541_().m_82490_(1.45)).m_82520_(0.0, 0.25, 0.0));
            target.m_20254_(12);
            target.f_19864_ = true;
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.1F, 1.8F);
        return true;
    }

    /**
     * Queues 45 bursts in five rows of nine columns starting 3 blocks ahead, each with radius 2.4
     * and 72 damage.
     */
    private boolean marchOfTheScorched(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 right = stableRight(look);
        Vec3 origin = player.m_20182_().m_82549_(look.m_82490_(3.0));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.9F, 1.45F);
        for (int row = 0; row < 5; row++) {
            for (int col = -4; col <= 4; col++) {
                Vec3 p = origin.m_82549_(look.m_82490_(row * 2.4)).m_82549_(right.m_82490_(col * 1.3));
                // The delay is row * 8 + |col|, so the middle of the front row fires first and the
                // wave spreads sideways and forward; row 2, column -3 fires at 19 ticks.
                DELAYED_FIRE.add(new DelayedFire(level.m_46472_(), player.m_20148_(), p, row * 8 + Math.abs(col), 2.4, 72.0F, FirePattern.SOLDIER));
            }
        }
        return true;
    }

    /**
     * Traces a thin 115-step beam reaching 143.75 blocks. Each step damages a 2.2 box for 320
     * using the m_269075_ source, and every other step breaks a 3x3x3 cube; there is no closing
     * explosion.
     */
    private boolean heavenCleavingEmber(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_146892_().m_82520_(0.0, -0.1, 0.0);
        Vec3 look = player.m_20154_().m_82541_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.5F, 0.42F);
        for (int i = 1; i <= 115; i++) {
            Vec3 center = origin.m_82549_(look.m_82490_(i * 1.25));
            level.m_8767_(i % 2 == 0 ? GOLD_DUST : ASH_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.08, 0.03, 0.08, 0.0);
            level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.12, 0.04, 0.12, 0.0);
            damageAt(level, player, player.m_269291_().m_269075_(player), center, 2.2, 320.0F);
            if (i % 2 == 0) destroyAround(level, player, center, 1);
        }
        return true;
    }

    /**
     * Draws a 180-point ring 8 blocks above where a 42-block ray lands, with a wobble of sin(3a) *
     * 0.45. It queues one prison burst back at the landing point after 35 ticks, with radius 9.5
     * and 260 damage.
     */
    private boolean funeralSun(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = rayImpact(player, 42.0).m_82520_(0.0, 8.0, 0.0);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.25F, 0.55F);
        for (int i = 0; i < 180; i++) {
            double a = Math.PI * 2.0 * i / 180.0;
            Vec3 p = center.m_82520_(Math.cos(a) * 2.8, Math.sin(a * 3.0) * 0.45, Math.sin(a) * 2.8);
            level.m_8767_(i % 3 == 0 ? GOLD_DUST : FIRE_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.08, 0.08, 0.08, 0.01);
            if (i % 5 == 0) level.m_8767_(ASH_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
        }
        Vec3 impact = center.m_82520_(0.0, -8.0, 0.0);
        DELAYED_FIRE.add(new DelayedFire(level.m_46472_(), player.m_20148_(), impact, 35, 9.5, 260.0F, FirePattern.PRISON));
        return true;
    }

    /**
     * Draws seven rings with radii up to 2.0 + 6 * 2.2 = 15.2, then runs three other moves
     * directly. Those moves bring their own effects and queued bursts but start no cooldowns of
     * their own. A final prison burst fires after 45 ticks with radius 14 and 360 damage.
     */
    private boolean tenTrillionFlames(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12556_, SoundSource.PLAYERS, 1.35F, 0.52F);
        for (int ring = 0; ring < 7; ring++) ringParticles(level, center, 2.0 + ring * 2.2, 120, true);
        sunArmorBurst(player);
        marchOfTheScorched(player);
        heavenCleavingEmber(player);
        DELAYED_FIRE.add(new DelayedFire(level.m_46472_(), player.m_20148_(), center, 45, 14.0, 360.0F, FirePattern.PRISON));
        return true;
    }

    /**
     * floorMod keeps the index in range for the current form; a stored -1 with ten moves maps to
     * 9.
     */
    private int currentMode(ItemStack stack) {
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), moves().length);
    }

    private Move[] moves() {
        return form == Form.BANKAI ? BANKAI_MOVES : SHIKAI_MOVES;
    }

    private String displayName() {
        return form == Form.BANKAI ? "Zanka no Tachi" : "Ryujin Jakka";
    }

    /**
     * Emits count + 2 flame particles and count dust particles, plus a third particle type on
     * about 35% of calls.
     */
    private static void flamePoint(ServerLevel level, Vec3 p, int count) {
        level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, count + 2, 0.1, 0.1, 0.1, 0.025);
        level.m_8767_(FIRE_DUST, p.f_82479_, p.f_82480_, p.f_82481_, count, 0.05, 0.05, 0.05, 0.0);
        if (level.f_46441_.m_188501_() < 0.35F) level.m_8767_(ParticleTypes.f_123756_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.08, 0.06, 0.08, 0.0);
    }

    /**
     * Spaces the points evenly around a horizontal circle, and every third point also gets a flame
     * particle.
     */
    private static void ringParticles(ServerLevel level, Vec3 center, double radius, int points, boolean gold) {
        for (int i = 0; i < points; i++) {
            double a = (Math.PI * 2.0 * i) / points;
            Vec3 p = center.m_82520_(Math.cos(a) * radius, 0.0, Math.sin(a) * radius);
            level.m_8767_(gold ? GOLD_DUST : FIRE_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
            if (i % 3 == 0) level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.01);
        }
    }

    /**
     * The search region is a cube around the point, not a sphere, so radius 2 reaches about 3.46
     * blocks at its corners. Each hittable entity takes true damage, 8 fire and f_19864_ in one
     * pass.
     */
    private static void damageAt(ServerLevel level, ServerPlayer player, DamageSource source, Vec3 center, double radius, float damage) {
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), e -> canHit(player, e))) {
            LegendaryTrueDamageEvents.hurt(player, target, source, damage);
            target.m_20254_(8);
            target.f_19864_ = true;
        }
    }

    /**
     * Clears a cube of side 2 * radius + 1 (27 blocks at radius 1, 125 at radius 2). Nothing is
     * cleared when radius is zero, the NO_DESTRUCT game rule is set, or WeaponBlockRules refuses
     * the player.
     */
    private static void destroyAround(ServerLevel level, ServerPlayer player, Vec3 center, int radius) {
        if (radius <= 0 || level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT) || !WeaponBlockRules.canBreakBlocks(player)) return;
        BlockPos origin = BlockPos.m_274446_(center);
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -radius, -radius), origin.m_7918_(radius, radius, radius))) {
            BlockState state = level.m_8055_(pos);
            if (!canDestroy(level, pos, state)) continue;
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * Skips blocks failing m_60795_ and any block with negative m_60800_ hardness, plus seven
     * specific blocks listed below.
     */
    private static boolean canDestroy(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F) return false;
        Block block = state.m_60734_();
        return block != Blocks.f_50752_ && block != Blocks.f_50375_ && block != Blocks.f_50272_
                && block != Blocks.f_50448_ && block != Blocks.f_50447_
                && block != Blocks.f_50677_ && block != Blocks.f_50678_;
    }

    /**
     * Casts a ray against block collision shapes only, ignoring fluids and entities. A miss
     * returns the full-distance endpoint, so every caller still gets a point.
     */
    private static Vec3 rayImpact(ServerPlayer player, double distance) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82541_().m_82490_(distance));
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /**
     * Crosses the look vector with world up. When looking almost straight up or down the product
     * is near zero, so +X is used to keep later normalising well defined.
     */
    private static Vec3 stableRight(Vec3 look) {
        Vec3 right = look.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (right.m_82556_() < 0.001) right = new Vec3(1.0, 0.0, 0.0);
        return right.m_82541_();
    }

    /**
     * Picks a uniform angle and a uniform distance in [0, radius); because the distance is
     * uniform, points bunch toward the centre rather than spreading evenly over the disc.
     */
    private static Vec3 randomOffset(ServerLevel level, double radius) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        double dist = level.f_46441_.m_188500_() * radius;
        return new Vec3(Math.cos(angle) * dist, 0.0, Math.sin(angle) * dist);
    }

    /**
     * Scans a box swept along the look ray and projects each candidate's eye position onto the
     * ray. It keeps the nearest one ahead whose off-ray distance is within radius plus the
     * target's width. For example, with distance 16, radius 2.5, a target 10 ahead and 2 off with
     * width 0.6 passes (2 <= 3.1), and the search limit drops to 10.
     */
    private static LivingEntity findTarget(ServerPlayer player, double distance, double radius) {
        ServerLevel level = player.m_284548_();
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        LivingEntity nearest = null;
        double best = distance;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82369_(look.m_82490_(distance)).m_82400_(radius), e -> canHit(player, e))) {
            Vec3 to = target.m_146892_().m_82546_(start);
            double along = to.m_82526_(look);
            if (along <= 0.0 || along >= best) continue;
            Vec3 nearestPoint = look.m_82490_(along);
            if (to.m_82546_(nearestPoint).m_82553_() > radius + target.m_20205_()) continue;
            nearest = target;
            best = along;
        }
        return nearest;
    }

    /**
     * Excludes the caster and anything failing m_6084_; other players are included only when the
     * server's m_129799_ flag is true.
     */
    private static boolean canHit(ServerPlayer player, LivingEntity target) {
        return target != player && target.m_6084_()
                && (!(target instanceof Player) || player.f_8924_.m_129799_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (!DELAYED_FIRE.isEmpty()) {
            Iterator<DelayedFire> it = DELAYED_FIRE.iterator();
            while (it.hasNext()) {
                if (it.next().tick(server)) it.remove();
            }
        }
        if (!ACTIVE_SOLDIERS.isEmpty()) {
            Iterator<ActiveSoldier> it = ACTIVE_SOLDIERS.iterator();
            while (it.hasNext()) {
                if (it.next().tick(server)) it.remove();
            }
        }
    }

    // A soldier that joins a level without a live tracker entry is not added.
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Ignores levels whose f_46443_ flag is set; only the server side filters soldiers.
        if (event.getLevel().f_46443_) return;
        Entity entity = event.getEntity();
        // Catches soldiers whose tracker entry is gone, for example ones loaded back from disk
        // after expiry, while fresh spawns pass because zankaSouth registers them first.
        if (zankaSouthOwner(entity) != null && !isTrackedSoldier(entity.m_20148_())) event.setCanceled(true);
    }

    /**
     * Linear scan over live soldiers, matching by UUID.
     */
    private static boolean isTrackedSoldier(UUID id) {
        for (ActiveSoldier active : ACTIVE_SOLDIERS) {
            if (active.soldierId.equals(id)) return true;
        }
        return false;
    }

    // Summoned soldiers never hurt their owner or each other, and nothing of theirs is hurt by the owner.
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // The attacking entity may be null, for example with environmental damage, and
        // zankaSouthOwner then returns null.
        Entity attacker = event.getSource().m_7639_();
        LivingEntity target = event.getEntity();
        UUID attackerOwner = zankaSouthOwner(attacker);
        UUID targetOwner = zankaSouthOwner(target);

        if (attackerOwner != null) {
            if (target.m_20148_().equals(attackerOwner) || attackerOwner.equals(targetOwner)) {
                event.setCanceled(true);
                return;
            }
        }

        // Covers the owner striking their own soldier; the soldier-on-soldier case was already
        // cancelled by the check above.
        if (targetOwner != null && attacker != null) {
            if (attacker.m_20148_().equals(targetOwner) || targetOwner.equals(attackerOwner)) {
                event.setCanceled(true);
            }
        }
        // A soldier hit that was not cancelled also sets the victim on fire for 6.
        if (attackerOwner != null && !event.isCanceled()) {
            target.m_20254_(6);
        }
    }

    /**
     * A move's display and dispatch name plus its cooldown in ticks.
     */
    private record Move(String name, int cooldownTicks) {}

    /**
     * PRISON stacks five rings, AURA rings around the owner's current position, and SOLDIER shows
     * an ash-and-flame column.
     */
    private enum FirePattern { PRISON, AURA, SOLDIER }

    /**
     * One delayed burst: it waits its tick count, draws its pattern once, deals damage once and is
     * then discarded.
     */
    private static final class DelayedFire {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private int ticksLeft;
        private final double radius;
        private final float damage;
        private final FirePattern pattern;

        private DelayedFire(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, int ticksLeft,
                double radius, float damage, FirePattern pattern) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.ticksLeft = ticksLeft;
            this.radius = radius;
            this.damage = damage;
            this.pattern = pattern;
        }

        /**
         * Decrements before testing, so a delay of 0 or 1 both fire on the next server tick. The
         * burst is dropped without effect if the level is gone, the owner is offline or the owner
         * is in another dimension.
         */
        private boolean tick(MinecraftServer server) {
            ticksLeft--;
            if (ticksLeft > 0) return false;
            ServerLevel level = server.m_129880_(dimension);
            ServerPlayer player = server.m_6846_().m_11259_(ownerId);
            if (level == null || player == null || player.m_9236_() != level) return true;
            Vec3 actualCenter = pattern == FirePattern.AURA ? player.m_20182_().m_82520_(0.0, 0.8, 0.0) : center;
            if (pattern == FirePattern.PRISON) {
                for (int y = 0; y < 5; y++) {
                    ringParticles(level, actualCenter.m_82520_(0.0, y * 0.7, 0.0), radius, 72, false);
                }
            } else if (pattern == FirePattern.SOLDIER) {
                level.m_8767_(ASH_DUST, actualCenter.f_82479_, actualCenter.f_82480_ + 1.0, actualCenter.f_82481_, 22, 0.45, 0.85, 0.45, 0.02);
                level.m_8767_(ParticleTypes.f_123744_, actualCenter.f_82479_, actualCenter.f_82480_ + 1.0, actualCenter.f_82481_, 30, 0.5, 0.9, 0.5, 0.05);
            } else {
                ringParticles(level, actualCenter, radius, 84, true);
            }
            // Damage is attributed to the owner through damageAt, so the usual hit filter applies.
            damageAt(level, player, player.m_269291_().m_269104_(player, player), actualCenter, radius, damage);
            return true;
        }
    }

    /**
     * Tracks one spawned soldier's owner, dimension and remaining lifetime, counted in server
     * ticks.
     */
    private static final class ActiveSoldier {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID soldierId;
        private int ticksLeft;

        private ActiveSoldier(ResourceKey<Level> dimension, UUID ownerId, UUID soldierId, int ticksLeft) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.soldierId = soldierId;
            this.ticksLeft = ticksLeft;
        }

        /**
         * Returns true when the entry should be dropped.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            if (level == null) return true;
            Entity entity = level.m_8791_(soldierId);
            // An unloaded soldier keeps counting down while untracked in the level. A dead soldier
            // just stops being tracked. There is nothing left to dissolve.
            if (entity == null) return ticksLeft-- <= 0;
            // A soldier that died or was replaced by another entity type drops out without the
            // dissolve effect.
            if (!(entity instanceof WitherSkeleton soldier) || !soldier.m_6084_()) return true;
            // Dissolves the soldier if its owner has left or changed dimension, or when the
            // countdown runs out. The post-decrement means a lifetime of 800 lasts 801 checks, and
            // the count only moves while the owner is present.
            if (owner == null || owner.m_9236_() != level || ticksLeft-- <= 0) {
                dissolve(level, soldier);
                return true;
            }
            if (level.m_46467_() % 6L == 0L) {
                level.m_8767_(ParticleTypes.f_123745_, soldier.m_20185_(), soldier.m_20186_() + 1.0, soldier.m_20189_(), 10, 0.28, 0.55, 0.28, 0.025);
                level.m_8767_(RED_DUST, soldier.m_20185_(), soldier.m_20186_() + 1.0, soldier.m_20189_(), 5, 0.25, 0.45, 0.25, 0.0);
            }
            // Re-picks a target every ten ticks and clears it when nothing valid is found, so
            // soldiers do not chase forbidden targets.
            if (level.m_46467_() % 10L == 0L) {
                LivingEntity target = findSoldierTarget(level, owner, soldier);
                if (target != null) soldier.m_6710_(target);
                else soldier.m_6710_(null);
            }
            return false;
        }

        /**
         * Draws ash and flame, then removes the soldier through m_146870_.
         */
        private static void dissolve(ServerLevel level, WitherSkeleton soldier) {
            level.m_8767_(ASH_DUST, soldier.m_20185_(), soldier.m_20186_() + 1.0, soldier.m_20189_(), 36, 0.45, 0.8, 0.45, 0.04);
            level.m_8767_(ParticleTypes.f_123744_, soldier.m_20185_(), soldier.m_20186_() + 1.0, soldier.m_20189_(), 28, 0.4, 0.75, 0.4, 0.05);
            soldier.m_146870_();
        }
    }

    /**
     * Keeps the current target while it is still valid; otherwise it picks the nearest allowed
     * entity by squared distance. The 784 limit (28 squared) rejects corners of the 28-block
     * search box.
     */
    private static LivingEntity findSoldierTarget(ServerLevel level, ServerPlayer owner, Mob soldier) {
        LivingEntity current = soldier.m_5448_();
        if (current != null && current.m_6084_() && canSoldierHit(owner, current)) return current;
        LivingEntity nearest = null;
        double best = 28.0 * 28.0;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, soldier.m_20191_().m_82400_(28.0), e -> canSoldierHit(owner, e))) {
            double dist = soldier.m_20280_(target);
            if (dist < best) {
                best = dist;
                nearest = target;
            }
        }
        return nearest;
    }

    /**
     * Excludes the owner and every soldier of the same owner, and admits players under the same
     * server flag as canHit.
     */
    private static boolean canSoldierHit(ServerPlayer owner, LivingEntity target) {
        return target != owner && target.m_6084_() && !owner.m_20148_().equals(zankaSouthOwner(target))
                && (!(target instanceof Player) || owner.f_8924_.m_129799_());
    }

    /**
     * Returns null for a null entity or an entity without the tag, so callers can test ownership
     * with a single null check.
     */
    private static UUID zankaSouthOwner(Entity entity) {
        if (entity == null || !entity.getPersistentData().m_128403_(SOUTH_OWNER_TAG)) return null;
        return entity.getPersistentData().m_128342_(SOUTH_OWNER_TAG);
    }
}
