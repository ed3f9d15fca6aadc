/*
 * Implements a held item offering blood-themed combat moves in two variants chosen by a
 * constructor flag: nine moves paid for with blood from BloodResourceManager, or twelve stronger
 * deathPainting moves with no blood cost. A use goes through m_7203_ to usePrimary, which checks
 * access, the move's cooldown and its blood cost, dispatches on the move index stored in the
 * stack's tag, then charges blood and starts the cooldown. Instant moves hit through fireLine and
 * explodeBlood. Lasting ones add an object to one of seven static lists that onServerTick advances
 * every server tick until the object reports it has finished. While the item is held, m_6883_
 * keeps passive effects and particles running.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(
        modid = "voidscythe",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class BloodManipulationItem extends Item implements LegendaryAbilityItem {

    /**
     * Key in the stack's compound tag that holds the selected move index. Readers go through
     * currentMode, which wraps the value with floorMod, so an index saved by the twelve-move
     * variant still lands in range on the nine-move one: 11 becomes 2, and -1 becomes 8.
     */
    private static final String MODE_TAG = "BloodManipulationMode";

    /**
     * Fixed id for the attack-speed modifier. flowingRedScale looks it up before adding, so a
     * player carries at most one copy, and removeFlowingModifier finds it by the same id to take
     * it off.
     */
    private static final UUID FLOWING_ATTACK_SPEED_ID = UUID.fromString("ec7dfb79-848e-46dd-ac7f-cac063d37e62");

    /**
     * Blood and mist dust come from BloodResourceManager. The three dust options below are local
     * colours, each given as an RGB vector plus a particle scale.
     */
    private static final DustParticleOptions BLOOD = BloodResourceManager.bloodDust();

    private static final DustParticleOptions MIST = BloodResourceManager.bloodMist();

    private static final DustParticleOptions DARK_BLOOD = new DustParticleOptions(
            new Vector3f(0.22F, 0.00F, 0.01F),
            1.15F
    );

    private static final DustParticleOptions BLACK_BLOOD = new DustParticleOptions(
            new Vector3f(0.02F, 0.00F, 0.00F),
            1.25F
    );

    private static final DustParticleOptions DEATH_CRIMSON = new DustParticleOptions(
            new Vector3f(0.48F, 0.00F, 0.015F),
            1.55F
    );

    /**
     * Move table for the normal variant. Each array index is the mode number that the switch in
     * usePrimary maps to a move method, so the order here must match cases 0 to 8. Each entry
     * gives the name, which also serves as the cooldown key and the chat text, then the cooldown
     * in ticks, then the blood cost. For example, Supernova waits 840 ticks and costs 620 blood.
     */
    private static final Move[] NORMAL_MOVES = new Move[]{
            new Move("Piercing Blood", 100, 90),
            new Move("Flowing Red Scale", 480, 180),
            new Move("Blood Whip", 160, 180),
            new Move("Crimson Net", 280, 230),
            new Move("Blood Spears", 320, 260),
            new Move("Supernova", 840, 620),
            new Move("Slicing Exorcism", 440, 300),
            new Move("Blood Domain", 1900, 760),
            new Move("Maximum Output: Supernova", 2400, 920)
    };

    /**
     * Move table for the deathPainting variant. Blood costs are zero because usesBloodResource is
     * false for it, and cooldowns are shorter than in the normal table. Indices 9 to 11 exist only
     * here, so Blood Bomb, Blood Prison and Crimson Catastrophe can only be selected on this
     * variant.
     */
    private static final Move[] DEATH_MOVES = new Move[]{
            new Move("Piercing Blood", 80, 0),
            new Move("Flowing Red Scale", 400, 0),
            new Move("Blood Whip", 140, 0),
            new Move("Crimson Net", 240, 0),
            new Move("Blood Spears", 280, 0),
            new Move("Supernova", 720, 0),
            new Move("Slicing Exorcism", 360, 0),
            new Move("Blood Domain", 1600, 0),
            new Move("Maximum Output: Supernova", 2100, 0),
            new Move("Blood Bomb", 360, 0),
            new Move("Blood Prison", 520, 0),
            new Move("Death Painting: Crimson Catastrophe", 3600, 0)
    };

    /**
     * Active lasting effects of each kind, shared by every item instance and every player. Move
     * methods append to these lists and onServerTick drains them. An entry stays until its tick
     * method returns true.
     */
    private static final List<CrimsonNet> CRIMSON_NETS = new ArrayList<>();

    private static final List<BloodSpearVolley> SPEAR_VOLLEYS = new ArrayList<>();

    private static final List<SlicingExorcism> SLICING_EXORCISMS = new ArrayList<>();

    private static final List<BloodDomain> BLOOD_DOMAINS = new ArrayList<>();

    private static final List<BloodBomb> BLOOD_BOMBS = new ArrayList<>();

    private static final List<BloodPrison> BLOOD_PRISONS = new ArrayList<>();

    private static final List<CrimsonCatastrophe> CRIMSON_CATASTROPHES = new ArrayList<>();

    /**
     * Picks the move table, whether blood is spent, the chat colours and the larger numbers used
     * throughout the moves.
     */
    private final boolean deathPainting;

    public BloodManipulationItem(Properties properties) {
        this(properties, false);
    }

    /**
     * Chains three Properties calls, one of them setting Rarity.EPIC, onto whatever the caller
     * passed before handing the result to Item, so every instance carries those settings.
     */
    public BloodManipulationItem(Properties properties, boolean deathPainting) {
        super(
                properties
                        .m_41487_(1)
                        .m_41486_()
                        .m_41497_(Rarity.EPIC)
        );

        this.deathPainting = deathPainting;
    }

    /**
     * The normal variant alone uses blood. This flag gates the cost check, the charge after a
     * move, the blood percentage in chat and tooltip, and m_142522_.
     */
    public boolean usesBloodResource() {
        return !deathPainting;
    }

    /**
     * Hand-use entry point. It does its work only when level.f_46443_ is false, and only for a
     * ServerPlayer. When m_6144_ is true for the player the use switches the move instead of
     * casting, which matches the tooltip's sneak-use hint. Otherwise it casts through usePrimary
     * and returns m_19096_ on success or m_19100_ on failure.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level,
            Player player,
            InteractionHand hand
    ) {
        ItemStack stack = player.m_21120_(hand);

        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        // Any other Player type, or a player that is not a ServerPlayer, falls through to m_19098_
        // without casting.
        if (player instanceof ServerPlayer serverPlayer) {
            if (!LegendaryAccess.isAllowed(serverPlayer)) {
                LegendaryAccess.denyWithMessage(serverPlayer);
                return InteractionResultHolder.m_19100_(stack);
            }

            if (serverPlayer.m_6144_()) {
                cycleMove(serverPlayer, stack);
                return InteractionResultHolder.m_19090_(stack);
            }

            // usePrimary checks access again. Here that check has already passed, so it only
            // matters when usePrimary is called directly from the ability interface.
            boolean used = usePrimary(serverPlayer, hand, stack);

            return used
                    ? InteractionResultHolder.m_19096_(stack)
                    : InteractionResultHolder.m_19100_(stack);
        }

        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Steps run in a fixed order: access, then cooldown, then blood, then the move, then the
     * charge. Blood is consumed and the cooldown started only when the move method reports
     * success. So a Blood Prison cast with nothing in sight costs nothing and can be retried at
     * once.
     */
    @Override
    public boolean usePrimary(
            ServerPlayer player,
            InteractionHand hand,
            ItemStack stack
    ) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }

        int mode = currentMode(stack);
        Move move = moves()[mode];

        // Cooldowns are keyed by move name on this player and stack, so each move counts down on
        // its own timer.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) {
            return false;
        }

        // In the normal variant, Blood Domain needs 760 blood. With 700 stored, the cast fails
        // silently here and nothing is spent.
        if (usesBloodResource() && BloodResourceManager.blood(stack) < move.bloodCost) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        boolean used;

        // Modes 5 and 8 share supernova, with the maximum flag set only for 8. The normal table
        // has nine entries, so currentMode never gives that variant a value above 8. Cases 9 to 11
        // therefore run only for deathPainting, which the && also requires. The default case
        // yields false.
        used = switch (mode) {
            case 0 -> piercingBlood(level, player);
            case 1 -> flowingRedScale(level, player);
            case 2 -> bloodWhip(level, player);
            case 3 -> crimsonNet(level, player);
            case 4 -> bloodSpears(level, player);
            case 5 -> supernova(level, player, false);
            case 6 -> slicingExorcism(level, player);
            case 7 -> bloodDomain(level, player);
            case 8 -> supernova(level, player, true);
            case 9 -> deathPainting && bloodBomb(level, player);
            case 10 -> deathPainting && bloodPrison(level, player);
            case 11 -> deathPainting && crimsonCatastrophe(level, player);
            default -> false;
        };

        if (used) {
            if (usesBloodResource()) {
                BloodResourceManager.consume(stack, move.bloodCost);
            }

            AbilityCooldowns.start(player, stack, move.name, move.cooldownTicks);

            // The chat line shows the blood percentage after the charge, so it reflects what is
            // left. The deathPainting variant shows only the move name.
            if (usesBloodResource()) {
                player.m_5661_(
                        Component.m_237113_(
                                move.name
                                        + " - Blood "
                                        + BloodResourceManager.percent(stack)
                                        + "%"
                        )
                                .m_130940_(ChatFormatting.DARK_RED),
                        true
                );
            } else {
                player.m_5661_(
                        Component.m_237113_(move.name)
                                .m_130940_(ChatFormatting.DARK_RED),
                        true
                );
            }
        }

        return used;
    }

    /**
     * Secondary use only switches to the next move and reports true once access passes. It never
     * casts a move.
     */
    @Override
    public boolean useSecondary(
            ServerPlayer player,
            InteractionHand hand,
            ItemStack stack
    ) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }

        cycleMove(player, stack);

        return true;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return moves().length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // An index outside the table gives an empty name instead of throwing.
        Move[] moves = moves();

        if (index < 0 || index >= moves.length) {
            return "";
        }

        return moves[index].name;
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    /**
     * Writes the index straight into the tag after a bounds check, so an index chosen here is
     * always in range. An out-of-range request changes nothing and returns false.
     */
    @Override
    public boolean selectAbility(
            ServerPlayer player,
            InteractionHand hand,
            ItemStack stack,
            int index
    ) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }

        Move[] moves = moves();

        if (index < 0 || index >= moves.length) {
            return false;
        }

        stack.m_41784_().m_128405_(MODE_TAG, index);

        player.m_5661_(
                Component.m_237113_(
                        itemActionName()
                                + ": "
                                + moves[index].name
                )
                        .m_130940_(
                                deathPainting
                                        ? ChatFormatting.DARK_RED
                                        : ChatFormatting.RED
                        ),
                true
        );

        return true;
    }

    /**
     * Runs for the entity carrying this stack, and does nothing unless that entity is a
     * ServerPlayer. If the item is not held, the attack-speed bonus is dropped. If it is held by
     * an allowed player, passive effects are refreshed every 10 ticks and particles shown every 3
     * or 6 ticks.
     */
    @Override
    public void m_6883_(
            ItemStack stack,
            Level level,
            Entity entity,
            int slot,
            boolean selected
    ) {
        super.m_6883_(stack, level, entity, slot, selected);

        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        // Held means selected, or m_21206_ returning this very stack object. The == compares
        // references, so an equal copy in another slot does not count.
        boolean held = selected || player.m_21206_() == stack;

        // When not held, the bonus is removed and the method returns early, so carrying the item
        // elsewhere in the inventory gives no passive effects or particles.
        if (!held) {
            removeFlowingModifier(player);
            return;
        }

        // A denied player returns here before the check at the end of the method, so this tick
        // neither applies nor removes anything for them.
        if (!LegendaryAccess.isAllowed(player)) {
            return;
        }

        // Effects are refreshed every 10 ticks of f_19797_ with durations of 45 or 40 ticks,
        // longer than the gap, so they never lapse while the item is held. In the normal variant,
        // regenerate gives 7 blood per refresh, which is 70 blood per 100 ticks.
        if (player.f_19797_ % 10 == 0) {
            if (deathPainting) {
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19605_,
                        45,
                        1,
                        true,
                        false,
                        true
                ));

                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19606_,
                        45,
                        1,
                        true,
                        false,
                        true
                ));

                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19600_,
                        45,
                        0,
                        true,
                        false,
                        true
                ));

                // The deathPainting variant also strips these two effects on every refresh, so
                // they last at most 10 ticks while the item is held.
                player.m_21195_(MobEffects.f_19614_);
                player.m_21195_(MobEffects.f_19612_);
            } else {
                BloodResourceManager.regenerate(player, stack, 7);

                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19605_,
                        40,
                        0,
                        true,
                        false,
                        true
                ));

                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19606_,
                        40,
                        0,
                        true,
                        false,
                        true
                ));
            }
        }

        // Aura particles every 3 ticks for deathPainting and every 6 for the normal variant. They
        // are only spawned when the level is a ServerLevel.
        if (level instanceof ServerLevel serverLevel && player.f_19797_ % (deathPainting ? 3 : 6) == 0) {
            if (deathPainting) {
                serverLevel.m_8767_(
                        DEATH_CRIMSON,
                        player.m_20185_(),
                        player.m_20186_() + 1.0D,
                        player.m_20189_(),
                        8,
                        0.65D,
                        0.85D,
                        0.65D,
                        0.045D
                );

                serverLevel.m_8767_(
                        BLACK_BLOOD,
                        player.m_20185_(),
                        player.m_20186_() + 1.0D,
                        player.m_20189_(),
                        5,
                        0.55D,
                        0.75D,
                        0.55D,
                        0.035D
                );

                serverLevel.m_8767_(
                        ParticleTypes.f_123762_,
                        player.m_20185_(),
                        player.m_20186_() + 1.0D,
                        player.m_20189_(),
                        4,
                        0.50D,
                        0.55D,
                        0.50D,
                        0.020D
                );
            } else {
                serverLevel.m_8767_(
                        BLOOD,
                        player.m_20185_(),
                        player.m_20186_() + 1.0D,
                        player.m_20189_(),
                        4,
                        0.45D,
                        0.65D,
                        0.45D,
                        0.025D
                );
            }
        }

        // The attack-speed bonus lasts only while the player has f_19600_, one of the effects
        // flowingRedScale grants. The deathPainting passive reapplies f_19600_ every 10 ticks, so
        // for that variant the bonus stays as long as the item is held.
        if (!player.m_21023_(MobEffects.f_19600_)) {
            removeFlowingModifier(player);
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /**
     * m_142522_ follows usesBloodResource. m_142158_ maps stored blood onto 0 to 13: 500 blood
     * gives Math.round(6.5) = 7, and 1000 gives 13. m_142159_ picks one of two RGB colours by
     * variant.
     */
    @Override
    public boolean m_142522_(ItemStack stack) {
        return usesBloodResource();
    }

    @Override
    public int m_142158_(ItemStack stack) {
        return Math.round(13.0F * BloodResourceManager.blood(stack) / 1000.0F);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        return deathPainting ? 0x310005 : 0xCC1721;
    }

    /**
     * Tooltip lines, in order: the variant's translation key, then either the blood percentage or
     * the no-cost line, then the current move from currentMode, then the controls hint.
     */
    @Override
    public void m_7373_(
            ItemStack stack,
            Level level,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        tooltip.add(
                Component.m_237115_(
                                deathPainting
                                        ? "item.voidscythe.death_painting_blood_manipulation.tooltip"
                                        : "item.voidscythe.blood_manipulation.tooltip"
                        )
                        .m_130940_(
                                deathPainting
                                        ? ChatFormatting.DARK_RED
                                        : ChatFormatting.RED
                        )
        );

        if (usesBloodResource()) {
            tooltip.add(
                    Component.m_237113_(
                            "Blood: "
                                    + BloodResourceManager.percent(stack)
                                    + "%"
                    )
                    .m_130940_(ChatFormatting.DARK_RED)
            );
        } else {
            tooltip.add(
                    Component.m_237113_("No Blood cost. Cooldowns only.")
                            .m_130940_(ChatFormatting.DARK_RED)
            );
        }

        tooltip.add(
                Component.m_237113_("Move: " + moves()[currentMode(stack)].name)
                        .m_130940_(ChatFormatting.RED)
        );

        tooltip.add(
                Component.m_237113_("Secondary or sneak use: switch move. Left Alt: ability wheel.")
                        .m_130940_(ChatFormatting.DARK_GRAY)
        );
    }

    // Removes the attack-speed bonus once neither hand holds the item, even after it left the
    // inventory.
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Any BloodManipulationItem in either hand, of either variant, keeps the bonus. This check
        // runs only in the END phase.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player
                && !(player.m_21205_().m_41720_() instanceof BloodManipulationItem)
                && !(player.m_21206_().m_41720_() instanceof BloodManipulationItem)) {
            removeFlowingModifier(player);
        }
    }

    /**
     * Advances every lasting effect once per server tick, in the END phase, in a fixed order by
     * kind. Each effect looks up its own level from the stored dimension key, so only the server
     * is passed in.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }

        MinecraftServer server = event.getServer();

        tickList(CRIMSON_NETS, net -> net.tick(server));
        tickList(SPEAR_VOLLEYS, volley -> volley.tick(server));
        tickList(SLICING_EXORCISMS, exorcism -> exorcism.tick(server));
        tickList(BLOOD_DOMAINS, domain -> domain.tick(server));
        tickList(BLOOD_BOMBS, bomb -> bomb.tick(server));
        tickList(BLOOD_PRISONS, prison -> prison.tick(server));
        tickList(CRIMSON_CATASTROPHES, catastrophe -> catastrophe.tick(server));
    }

    // Ticks every entry and drops those that report they are finished.
    private static <T> void tickList(List<T> list, TickAction<T> action) {
        // Removal goes through the iterator so the list can shrink during the loop without a
        // ConcurrentModificationException.
        Iterator<T> iterator = list.iterator();

        while (iterator.hasNext()) {
            if (action.tick(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Instant beam. It starts 1.2 blocks ahead of m_146892_ along the normalized m_20252_ vector
     * and runs through fireLine. The normal settings are range 82, hit radius 0.75, damage 86,
     * knockback 0.75, 2 particles and a thin line. deathPainting uses 104, 1.25, 135, 1.05, 5 and
     * a thick line. The marker and sound are then placed at the point fireLine returns.
     */
    private boolean piercingBlood(ServerLevel level, ServerPlayer player) {
        Vec3 start = player.m_146892_()
                .m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(1.2D));

        Vec3 forward = player.m_20252_(1.0F).m_82541_();

        Vec3 impact = fireLine(
                level,
                player,
                start,
                forward,
                deathPainting ? 104.0D : 82.0D,
                deathPainting ? 1.25D : 0.75D,
                deathPainting ? 135.0F : 86.0F,
                deathPainting ? 1.05D : 0.75D,
                deathPainting ? 5 : 2,
                deathPainting
        );

        // The impact is either the sample point inside the first block with a non-empty collision
        // shape, or the full-range end point.
        level.m_8767_(
                ParticleTypes.f_123813_,
                impact.f_82479_,
                impact.f_82480_,
                impact.f_82481_,
                deathPainting ? 5 : 2,
                0.25D,
                0.25D,
                0.25D,
                0.0D
        );

        if (deathPainting) {
            level.m_8767_(
                    BLACK_BLOOD,
                    impact.f_82479_,
                    impact.f_82480_,
                    impact.f_82481_,
                    28,
                    0.45D,
                    0.35D,
                    0.45D,
                    0.08D
            );
        }

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12520_,
                SoundSource.PLAYERS,
                deathPainting ? 1.25F : 1.0F,
                deathPainting ? 1.45F : 1.85F
        );

        return true;
    }

    /**
     * Grants three effects for 300 ticks, or 500 for deathPainting, and adds +1.25 (or +2.0)
     * attack speed under the fixed id. Recasting refreshes the effects but the lookup stops a
     * second modifier from stacking. The modifier is later removed by m_6883_ or onPlayerTick.
     */
    private boolean flowingRedScale(ServerLevel level, ServerPlayer player) {
        int duration = deathPainting ? 500 : 300;

        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19596_,
                duration,
                deathPainting ? 3 : 2,
                false,
                true,
                true
        ));

        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19600_,
                duration,
                deathPainting ? 2 : 1,
                false,
                true,
                true
        ));

        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19603_,
                duration,
                deathPainting ? 2 : 1,
                false,
                true,
                true
        ));

        // The bonus value is fixed when the modifier is first added. Switching variants while the
        // modifier exists keeps the old amount until it is removed.
        AttributeInstance attackSpeed = player.m_21051_(Attributes.f_22283_);

        if (attackSpeed != null && attackSpeed.m_22111_(FLOWING_ATTACK_SPEED_ID) == null) {
            attackSpeed.m_22118_(
                    new AttributeModifier(
                            FLOWING_ATTACK_SPEED_ID,
                            "Flowing Red Scale",
                            deathPainting ? 2.0D : 1.25D,
                            AttributeModifier.Operation.ADDITION
                    )
            );
        }

        level.m_8767_(
                deathPainting ? DEATH_CRIMSON : BLOOD,
                player.m_20185_(),
                player.m_20186_() + 1.0D,
                player.m_20189_(),
                deathPainting ? 165 : 95,
                0.85D,
                1.10D,
                0.85D,
                0.10D
        );

        if (deathPainting) {
            level.m_8767_(
                    BLACK_BLOOD,
                    player.m_20185_(),
                    player.m_20186_() + 1.0D,
                    player.m_20189_(),
                    80,
                    0.75D,
                    1.00D,
                    0.75D,
                    0.08D
            );

            level.m_8767_(
                    ParticleTypes.f_123762_,
                    player.m_20185_(),
                    player.m_20186_() + 1.0D,
                    player.m_20189_(),
                    60,
                    0.65D,
                    0.80D,
                    0.65D,
                    0.05D
            );
        }

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11739_,
                SoundSource.PLAYERS,
                1.0F,
                deathPainting ? 0.55F : 0.75F
        );

        return true;
    }

    /**
     * Sweeps a sine-shaped chain of points ahead of the player and damages each living target near
     * any point once. It then adds a pull toward the player to that target's motion.
     */
    private boolean bloodWhip(ServerLevel level, ServerPlayer player) {
        Vec3 start = player.m_146892_()
                .m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(0.8D));

        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        DamageSource source = level.m_269111_().m_269075_(player);

        boolean pvp = level.m_7654_().m_129799_();
        List<UUID> hit = new ArrayList<>();
        // The loop bound is inclusive, so there are 23 sample points, or 35 for deathPainting. The
        // last normal point sits 1 + 22 × 0.55 = 13.1 blocks ahead, swinging up to 1.2 blocks
        // sideways. The deathPainting last point is 1 + 34 × 0.65 = 23.1 blocks ahead.
        int points = deathPainting ? 34 : 22;

        for (int i = 0; i <= points; i++) {
            double distance = 1.0D + i * (deathPainting ? 0.65D : 0.55D);
            double wave = Math.sin(i * 0.55D) * (deathPainting ? 1.5D : 1.2D);
            Vec3 right = stableRight(forward);

            Vec3 center = start
                    .m_82549_(forward.m_82490_(distance))
                    .m_82549_(right.m_82490_(wave));

            level.m_8767_(
                    deathPainting ? DEATH_CRIMSON : BLOOD,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    deathPainting ? 8 : 5,
                    0.10D,
                    0.10D,
                    0.10D,
                    0.0D
            );

            if (deathPainting && i % 2 == 0) {
                level.m_8767_(
                        BLACK_BLOOD,
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        2,
                        0.08D,
                        0.08D,
                        0.08D,
                        0.0D
                );
            }

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(deathPainting ? 1.65D : 1.35D),
                    LivingEntity::m_6084_
            )) {
                // The hit list spans all sample points, because boxes of neighbouring points
                // overlap and would otherwise strike the same target several times.
                if (hit.contains(target.m_20148_()) || !canHit(player, target, pvp)) {
                    continue;
                }

                hit.add(target.m_20148_());

                LegendaryTrueDamageEvents.hurt(
                        player,
                        target,
                        source,
                        deathPainting ? 72.0F : 42.0F
                );

                Vec3 pull = player.m_20182_().m_82546_(target.m_20182_());

                // The pull is skipped when the target is almost on top of the player, where
                // normalizing a near-zero vector would give no usable direction.
                if (pull.m_82556_() > 0.01D) {
                    target.m_20256_(
                            target.m_20184_().m_82549_(
                                    pull.m_82541_().m_82490_(deathPainting ? 0.95D : 0.72D)
                            )
                    );

                    target.f_19864_ = true;
                }
            }
        }

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11941_,
                SoundSource.PLAYERS,
                1.2F,
                deathPainting ? 0.48F : 0.65F
        );

        return true;
    }

    /**
     * Places a stationary net 8 blocks ahead, or 10 for deathPainting. The cast-time look vector
     * is stored, so the net keeps its position and facing even if the caster moves or turns.
     */
    private boolean crimsonNet(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.m_146892_()
                .m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(deathPainting ? 10.0D : 8.0D));

        CRIMSON_NETS.add(
                new CrimsonNet(
                        level.m_46472_(),
                        player.m_20148_(),
                        center,
                        player.m_20252_(1.0F).m_82541_(),
                        deathPainting
                )
        );

        level.m_5594_(
                null,
                BlockPos.m_274446_(center),
                SoundEvents.f_12392_,
                SoundSource.PLAYERS,
                deathPainting ? 1.25F : 1.0F,
                deathPainting ? 0.42F : 0.55F
        );

        return true;
    }

    /**
     * Stores only the dimension, the owner and the variant. The volley reads the owner's current
     * look every tick, so the spears follow the player's aim until they fire.
     */
    private boolean bloodSpears(ServerLevel level, ServerPlayer player) {
        SPEAR_VOLLEYS.add(
                new BloodSpearVolley(
                        level.m_46472_(),
                        player.m_20148_(),
                        deathPainting
                )
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11841_,
                SoundSource.PLAYERS,
                1.1F,
                deathPainting ? 0.65F : 0.85F
        );

        return true;
    }

    /**
     * Beam followed by an explosion at its impact point. The thick flag is passed as true in every
     * case, so even normal Supernova steps 1.0 blocks and draws DEATH_CRIMSON. For example, normal
     * maximum output reaches 130 blocks and deals 520 along the line, then 260 within 13 blocks of
     * impact. A target in both areas takes both amounts.
     */
    private boolean supernova(
            ServerLevel level,
            ServerPlayer player,
            boolean maximum
    ) {
        Vec3 start = player.m_146892_()
                .m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(1.5D));

        Vec3 forward = player.m_20252_(1.0F).m_82541_();

        double range = maximum ? 130.0D : 92.0D;
        double radius = maximum ? 5.2D : 2.8D;
        float damage = maximum ? 520.0F : 240.0F;
        double knockback = maximum ? 3.2D : 1.5D;
        int particles = maximum ? 8 : 5;
        double explosionRadius = maximum ? 13.0D : 7.0D;
        float explosionDamage = maximum ? 260.0F : 105.0F;

        // deathPainting replaces all seven values rather than scaling them.
        if (deathPainting) {
            range = maximum ? 150.0D : 115.0D;
            radius = maximum ? 7.0D : 4.2D;
            damage = maximum ? 720.0F : 340.0F;
            knockback = maximum ? 4.0D : 2.2D;
            particles = maximum ? 14 : 9;
            explosionRadius = maximum ? 18.0D : 10.0D;
            explosionDamage = maximum ? 360.0F : 160.0F;
        }

        Vec3 impact = fireLine(
                level,
                player,
                start,
                forward,
                range,
                radius,
                damage,
                knockback,
                particles,
                true
        );

        explodeBlood(
                level,
                player,
                impact,
                explosionRadius,
                explosionDamage,
                deathPainting
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12558_,
                SoundSource.PLAYERS,
                maximum ? 1.7F : 1.25F,
                deathPainting ? 0.34F : maximum ? 0.42F : 0.68F
        );

        return true;
    }

    /**
     * The disc starts 1.5 blocks ahead along the normalized look vector. From then on it travels
     * on its own, independent of where the player looks.
     */
    private boolean slicingExorcism(ServerLevel level, ServerPlayer player) {
        Vec3 forward = player.m_20252_(1.0F).m_82541_();

        Vec3 start = player.m_146892_()
                .m_82549_(forward.m_82490_(1.5D));

        SLICING_EXORCISMS.add(
                new SlicingExorcism(
                        level.m_46472_(),
                        player.m_20148_(),
                        start,
                        forward,
                        deathPainting
                )
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                1.2F,
                deathPainting ? 0.55F : 0.80F
        );

        return true;
    }

    /**
     * The domain is fixed 1 block above the caster's position at cast time and does not follow the
     * player.
     */
    private boolean bloodDomain(ServerLevel level, ServerPlayer player) {
        BLOOD_DOMAINS.add(
                new BloodDomain(
                        level.m_46472_(),
                        player.m_20148_(),
                        player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                        deathPainting
                )
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12563_,
                SoundSource.PLAYERS,
                deathPainting ? 1.45F : 1.2F,
                deathPainting ? 0.42F : 0.55F
        );

        return true;
    }

    /**
     * The start offset scales m_20252_ without normalizing it, while the travel direction is
     * normalized before it is stored.
     */
    private boolean bloodBomb(ServerLevel level, ServerPlayer player) {
        BLOOD_BOMBS.add(
                new BloodBomb(
                        level.m_46472_(),
                        player.m_20148_(),
                        player.m_146892_()
                                .m_82549_(player.m_20252_(1.0F).m_82490_(1.2D)),
                        player.m_20252_(1.0F).m_82541_()
                )
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12473_,
                SoundSource.PLAYERS,
                1.2F,
                0.40F
        );

        return true;
    }

    /**
     * The only move that can fail after the checks. Without a hittable target within 32 blocks
     * along the look line, it returns false, which leaves blood and cooldown untouched. The
     * target's position, raised by 1, is kept as the fallback centre for the prison.
     */
    private boolean bloodPrison(ServerLevel level, ServerPlayer player) {
        LivingEntity target = findLookTarget(level, player, 32.0D, 2.4D);

        if (target == null) {
            return false;
        }

        BLOOD_PRISONS.add(
                new BloodPrison(
                        level.m_46472_(),
                        player.m_20148_(),
                        target.m_20148_(),
                        target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D)
                )
        );

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_12011_,
                SoundSource.PLAYERS,
                1.2F,
                0.35F
        );

        return true;
    }

    /**
     * Anchored at the caster's position at cast time. Every later phase is measured from that
     * point.
     */
    private boolean crimsonCatastrophe(ServerLevel level, ServerPlayer player) {
        CRIMSON_CATASTROPHES.add(
                new CrimsonCatastrophe(
                        level.m_46472_(),
                        player.m_20148_(),
                        player.m_20182_()
                )
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11860_,
                SoundSource.PLAYERS,
                1.25F,
                0.45F
        );

        return true;
    }

    /**
     * Marches from start along forward, which callers pass as a unit vector, in steps of 1.0 when
     * thick and 0.85 otherwise, up to range inclusive. It stops at an unloaded position, or at a
     * block whose m_60812_ shape is not m_83281_. Each living target within radius of a sample is
     * damaged once per call and pushed along forward by knockback. The return value is the
     * blocking sample, or the full-range end point.
     */
    private static Vec3 fireLine(
            ServerLevel level,
            ServerPlayer player,
            Vec3 start,
            Vec3 forward,
            double range,
            double radius,
            float damage,
            double knockback,
            int particles,
            boolean thick
    ) {
        DamageSource source = level.m_269111_().m_269104_(player, player);
        boolean pvp = level.m_7654_().m_129799_();

        List<UUID> hit = new ArrayList<>();
        // The default impact is the full-range end point. If the walk stops at an unloaded
        // position, this value is returned even though the line ended earlier.
        Vec3 impact = start.m_82549_(forward.m_82490_(range));

        // Thin example: with range 82 and step 0.85, the samples fall at 0, 0.85, … 81.6, which is
        // 97 points. Thick example: with range 92 and step 1.0, there are 93 points.
        for (double distance = 0.0D; distance <= range; distance += thick ? 1.0D : 0.85D) {
            Vec3 center = start.m_82549_(forward.m_82490_(distance));
            BlockPos pos = BlockPos.m_274446_(center);

            if (!level.m_46749_(pos)) {
                break;
            }

            if (!level.m_8055_(pos)
                    .m_60812_(level, pos)
                    .m_83281_()) {
                impact = center;
                break;
            }

            level.m_8767_(
                    thick ? DEATH_CRIMSON : BLOOD,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    particles,
                    radius * 0.08D,
                    radius * 0.06D,
                    radius * 0.08D,
                    0.012D
            );

            // Mist is drawn only where the truncated distance is even. With 0.85 steps the integer
            // parts run 0, 0, 1, 2, 3, 4, 5, 5, so mist appears at some samples and not at others.
            if ((int) distance % 2 == 0) {
                level.m_8767_(
                        MIST,
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        Math.max(1, particles / 2),
                        radius * 0.12D,
                        radius * 0.08D,
                        radius * 0.12D,
                        0.020D
                );
            }

            if (thick && (int) distance % 2 == 0) {
                level.m_8767_(
                        BLACK_BLOOD,
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        Math.max(1, particles / 3),
                        radius * 0.10D,
                        radius * 0.07D,
                        radius * 0.10D,
                        0.018D
                );

                level.m_8767_(
                        ParticleTypes.f_123762_,
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        Math.max(1, particles / 4),
                        radius * 0.12D,
                        radius * 0.08D,
                        radius * 0.12D,
                        0.010D
                );
            }

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(radius),
                    LivingEntity::m_6084_
            )) {
                // The hit list lives only inside this call. Separate calls, such as the many lines
                // of one Blood Domain volley, can each strike the same target.
                if (hit.contains(target.m_20148_()) || !canHit(player, target, pvp)) {
                    continue;
                }

                hit.add(target.m_20148_());

                LegendaryTrueDamageEvents.hurt(player, target, source, damage);

                target.m_20256_(
                        target.m_20184_().m_82549_(
                                forward.m_82490_(knockback)
                        )
                );

                target.f_19864_ = true;
            }
        }

        return impact;
    }

    /**
     * Damages every hittable living entity in a box extending radius in each direction. The area
     * is a cube, not a sphere, and the damage does not fall off with distance. Each entity is
     * pushed outward and upward, then particles and m_254849_ with ExplosionInteraction.NONE
     * finish the blast. Its power is the smaller of 9 (or 11 for death) and radius × 0.55. Radius
     * 7 gives 3.85, normal radius 13 gives 7.15, and death radius 19 gives min(11, 10.45) = 10.45.
     */
    private static void explodeBlood(
            ServerLevel level,
            ServerPlayer player,
            Vec3 center,
            double radius,
            float damage,
            boolean death
    ) {
        DamageSource source = level.m_269111_().m_269104_(player, player);
        boolean pvp = level.m_7654_().m_129799_();

        for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                new AABB(center, center).m_82400_(radius),
                LivingEntity::m_6084_
        )) {
            if (!canHit(player, target, pvp)) {
                continue;
            }

            LegendaryTrueDamageEvents.hurt(player, target, source, damage);

            Vec3 away = target.m_20182_().m_82546_(center);

            // Targets almost at the centre get damage but no push, because their direction away
            // from the centre is undefined.
            if (away.m_82556_() > 0.01D) {
                target.m_20256_(
                        target.m_20184_()
                                .m_82549_(away.m_82541_().m_82490_(death ? 2.10D : 1.60D))
                                .m_82520_(0.0D, death ? 0.65D : 0.45D, 0.0D)
                );

                target.f_19864_ = true;
            }
        }

        level.m_8767_(
                death ? DEATH_CRIMSON : BLOOD,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                death ? 420 : 260,
                radius * 0.35D,
                radius * 0.22D,
                radius * 0.35D,
                death ? 0.24D : 0.18D
        );

        level.m_8767_(
                MIST,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                death ? 260 : 180,
                radius * 0.30D,
                radius * 0.20D,
                radius * 0.30D,
                death ? 0.20D : 0.14D
        );

        if (death) {
            level.m_8767_(
                    BLACK_BLOOD,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    220,
                    radius * 0.30D,
                    radius * 0.20D,
                    radius * 0.30D,
                    0.16D
            );

            level.m_8767_(
                    ParticleTypes.f_123762_,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    140,
                    radius * 0.28D,
                    radius * 0.18D,
                    radius * 0.28D,
                    0.10D
            );
        }

        // Three of this particle type appear for blasts wider than 10 blocks, and one otherwise.
        level.m_8767_(
                ParticleTypes.f_123812_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                radius > 10.0D ? 3 : 1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
        );

        level.m_254849_(
                player,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                (float) Math.min(death ? 11.0D : 9.0D, radius * 0.55D),
                Level.ExplosionInteraction.NONE
        );
    }

    /**
     * Returns the hittable living entity nearest to center, or null. The search box is a cube, but
     * starting bestDistance at radius squared means anything in the box's corners beyond radius is
     * rejected. For radius 22, an entity 25 blocks away diagonally is ignored.
     */
    private static LivingEntity firstTarget(
            ServerLevel level,
            ServerPlayer player,
            Vec3 center,
            double radius
    ) {
        LivingEntity best = null;
        double bestDistance = radius * radius;
        boolean pvp = level.m_7654_().m_129799_();

        for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                new AABB(center, center).m_82400_(radius),
                LivingEntity::m_6084_
        )) {
            if (!canHit(player, target, pvp)) {
                continue;
            }

            double distance = target.m_20238_(center);

            if (distance < bestDistance) {
                best = target;
                bestDistance = distance;
            }
        }

        return best;
    }

    /**
     * Walks the look line from 1.5 blocks out in 1-block steps. At each step it searches a box of
     * half-size radius. It returns at the first step that finds any hittable entity, preferring
     * the one nearest the eye point. Targets beyond range from the eye are rejected by the initial
     * bestDistance. Blocks along the way are not checked, so a target behind a wall can still be
     * chosen.
     */
    private static LivingEntity findLookTarget(
            ServerLevel level,
            ServerPlayer player,
            double range,
            double radius
    ) {
        Vec3 start = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();

        LivingEntity best = null;
        double bestDistance = range * range;
        boolean pvp = level.m_7654_().m_129799_();

        for (double distance = 1.5D; distance <= range; distance += 1.0D) {
            Vec3 center = start.m_82549_(forward.m_82490_(distance));

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(radius),
                    LivingEntity::m_6084_
            )) {
                if (!canHit(player, target, pvp)) {
                    continue;
                }

                double score = target.m_20238_(start);

                if (score < bestDistance) {
                    best = target;
                    bestDistance = score;
                }
            }

            if (best != null) {
                return best;
            }
        }

        return null;
    }

    /**
     * Does nothing when the modifier is absent, so callers may invoke it every tick. It is static
     * so the player-tick handler can use it.
     */
    private static void removeFlowingModifier(ServerPlayer player) {
        AttributeInstance attackSpeed = player.m_21051_(Attributes.f_22283_);

        if (attackSpeed != null && attackSpeed.m_22111_(FLOWING_ATTACK_SPEED_ID) != null) {
            attackSpeed.m_22120_(FLOWING_ATTACK_SPEED_ID);
        }
    }

    /**
     * Rejects the caster and anything failing m_6084_. Player targets are allowed only when
     * m_129799_ on the server allows it, while other living entities are always eligible. Every
     * damage path here goes through this check.
     */
    private static boolean canHit(
            ServerPlayer player,
            LivingEntity target,
            boolean pvp
    ) {
        return target != player
                && target.m_6084_()
                && (!(target instanceof Player) || pvp);
    }

    /**
     * Cross product of forward with world up, normalized. When forward is nearly vertical the
     * cross product nearly vanishes (squared length below 0.001), so +X is used: forward (0, -1,
     * 0) yields (1, 0, 0).
     */
    private static Vec3 stableRight(Vec3 forward) {
        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));

        if (right.m_82556_() < 0.001D) {
            return new Vec3(1.0D, 0.0D, 0.0D);
        }

        return right.m_82541_();
    }

    private Move[] moves() {
        return deathPainting ? DEATH_MOVES : NORMAL_MOVES;
    }

    private String itemActionName() {
        return deathPainting ? "Death Painting Blood Manipulation" : "Blood Manipulation";
    }

    /**
     * floorMod keeps the stored value in range for the current table, including negative or stale
     * values written by the other variant.
     */
    private int currentMode(ItemStack stack) {
        return Math.floorMod(
                stack.m_41784_().m_128451_(MODE_TAG),
                moves().length
        );
    }

    private void cycleMove(ServerPlayer player, ItemStack stack) {
        Move[] moves = moves();
        // Wraps to the first move after the last, so a deathPainting item on move 11 goes to move
        // 0.
        int next = (currentMode(stack) + 1) % moves.length;

        stack.m_41784_().m_128405_(MODE_TAG, next);

        player.m_5661_(
                Component.m_237113_(
                                itemActionName()
                                        + ": "
                                        + moves[next].name
                        )
                        .m_130940_(
                                deathPainting
                                        ? ChatFormatting.DARK_RED
                                        : ChatFormatting.RED
                        ),
                true
        );
    }

    /**
     * cooldownTicks feeds AbilityCooldowns.start, and bloodCost is checked and consumed only when
     * usesBloodResource is true.
     */
    private record Move(
            String name,
            int cooldownTicks,
            int bloodCost
    ) {
    }

    /**
     * Return value true means the entry is finished and tickList removes it.
     */
    @FunctionalInterface
    private interface TickAction<T> {
        boolean tick(T value);
    }

    /**
     * Stationary particle net. It redraws a shifting checkerboard every tick, and every 10 ticks
     * it applies f_19597_ and damage to hittable targets in a box around its centre. It ends early
     * if the owner is not a ServerPlayer in the stored dimension, for example after logging out or
     * changing dimension.
     */
    private static final class CrimsonNet {

        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private final Vec3 forward;
        private final boolean death;

        /**
         * Counts this net's ticks from 0 and drives the checkerboard phase, the pulse timing and
         * the lifetime.
         */
        private int age;

        private CrimsonNet(
                ResourceKey<Level> dimension,
                UUID ownerId,
                Vec3 center,
                Vec3 forward,
                boolean death
        ) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.forward = forward;
            this.death = death;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);

            if (level == null
                    || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            Vec3 right = stableRight(forward);
            // up is right × forward, so the grid lies in a plane facing the caster's original look
            // direction.
            Vec3 up = right.m_82537_(forward).m_82541_();

            int width = death ? 5 : 3;
            int height = death ? 3 : 2;

            // The grid spans 7 × 5 points for the normal variant and 11 × 7 for deathPainting,
            // spaced 0.8 blocks apart.
            for (int x = -width; x <= width; x++) {
                for (int y = -height; y <= height; y++) {
                    // Java's % can yield -1 for negative sums such as -7, but the test is != 0, so
                    // it still picks exactly the even-parity cells. Adding age flips the pattern
                    // every tick.
                    if (((x + y + age) % 2) != 0) {
                        continue;
                    }

                    Vec3 pos = center
                            .m_82549_(right.m_82490_(x * 0.80D))
                            .m_82549_(up.m_82490_(y * 0.80D));

                    level.m_8767_(
                            death ? DEATH_CRIMSON : BLOOD,
                            pos.f_82479_,
                            pos.f_82480_,
                            pos.f_82481_,
                            death ? 2 : 1,
                            0.02D,
                            0.02D,
                            0.02D,
                            0.0D
                    );

                    if (death && ((x + y + age) % 4 == 0)) {
                        level.m_8767_(
                                BLACK_BLOOD,
                                pos.f_82479_,
                                pos.f_82480_,
                                pos.f_82481_,
                                1,
                                0.02D,
                                0.02D,
                                0.02D,
                                0.0D
                        );
                    }
                }
            }

            // Pulses happen at ages 0, 10, … 140, which is 15 pulses for a normal net, or 21 up to
            // age 200 for deathPainting. The box reaches 5 blocks across and 3 up from the centre
            // (7 and 4 for deathPainting).
            if (age % 10 == 0) {
                boolean pvp = level.m_7654_().m_129799_();

                for (LivingEntity target : level.m_6443_(
                        LivingEntity.class,
                        new AABB(center, center).m_82377_(
                                death ? 7.0D : 5.0D,
                                death ? 4.0D : 3.0D,
                                death ? 7.0D : 5.0D
                        ),
                        LivingEntity::m_6084_
                )) {
                    if (!canHit(owner, target, pvp)) {
                        continue;
                    }

                    target.m_7292_(new MobEffectInstance(
                            MobEffects.f_19597_,
                            45,
                            death ? 5 : 3,
                            false,
                            true,
                            true
                    ));

                    LegendaryTrueDamageEvents.hurt(
                            owner,
                            target,
                            level.m_269111_().m_269104_(owner, owner),
                            death ? 18.0F : 10.0F
                    );
                }
            }

            age++;

            // Incrementing before the test means the net runs for ages 0 to 140 inclusive, 141
            // ticks, or 201 ticks for deathPainting.
            return age > (death ? 200 : 140);
        }
    }

    /**
     * Holds a formation of spears for 14 ticks, then fires them all and ends. Its position and aim
     * are recomputed every tick from the owner's current eye point and look vector.
     */
    private static final class BloodSpearVolley {

        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final boolean death;

        private int age;

        private BloodSpearVolley(
                ResourceKey<Level> dimension,
                UUID ownerId,
                boolean death
        ) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.death = death;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);

            if (level == null
                    || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            Vec3 forward = owner.m_20252_(1.0F).m_82541_();
            Vec3 right = stableRight(forward);
            Vec3 up = right.m_82537_(forward).m_82541_();

            int count = death ? 16 : 10;

            // Two rows each way: 10 spears in rows of 5, or 16 in rows of 8. For i = 7 with rows
            // of 5, offset = 2 - 2 = 0 and height = 0.45 + 1 × 0.70 = 1.15.
            for (int i = 0; i < count; i++) {
                int rowSize = death ? 8 : 5;

                double offset = i % rowSize - (rowSize - 1) / 2.0D;
                double height = 0.45D + (i / rowSize) * 0.70D;

                // Spears sit 1.5 blocks behind the eye point, so their lines pass through the
                // owner's position. canHit keeps the owner out of the damage.
                Vec3 spear = owner.m_146892_()
                        .m_82546_(forward.m_82490_(1.5D))
                        .m_82549_(right.m_82490_(offset * 0.65D))
                        .m_82549_(up.m_82490_(height));

                level.m_8767_(
                        death ? DEATH_CRIMSON : BLOOD,
                        spear.f_82479_,
                        spear.f_82480_,
                        spear.f_82481_,
                        death ? 8 : 5,
                        0.07D,
                        0.07D,
                        0.07D,
                        0.0D
                );

                if (death) {
                    level.m_8767_(
                            BLACK_BLOOD,
                            spear.f_82479_,
                            spear.f_82480_,
                            spear.f_82481_,
                            2,
                            0.05D,
                            0.05D,
                            0.05D,
                            0.0D
                    );
                }

                // Every spear fires on the same tick, along the shared forward vector. A target in
                // the path of several spears is hit by each, because each fireLine call keeps its
                // own hit list.
                if (age == 14) {
                    fireLine(
                            level,
                            owner,
                            spear,
                            forward,
                            death ? 62.0D : 48.0D,
                            death ? 1.05D : 0.85D,
                            death ? 56.0F : 38.0F,
                            death ? 0.85D : 0.65D,
                            death ? 4 : 2,
                            death
                    );
                }
            }

            // The volley ends on the firing tick without incrementing age, so it lives for 15
            // ticks.
            if (age == 14) {
                level.m_5594_(
                        null,
                        owner.m_20183_(),
                        SoundEvents.f_12520_,
                        SoundSource.PLAYERS,
                        1.2F,
                        death ? 0.90F : 1.20F
                );

                return true;
            }

            age++;

            return false;
        }
    }

    /**
     * A spinning disc that flies along the cast direction and weaves sideways on a sine curve. It
     * damages each target once for the whole flight and bursts when it meets a blocking block or
     * reaches its range. It ends with no burst if it reaches an unloaded position or if the owner
     * is gone.
     */
    private static final class SlicingExorcism {

        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 start;
        private final Vec3 forward;
        private final Vec3 right;
        private final boolean death;
        /**
         * Unlike fireLine's per-call list, this list persists across ticks, so each entity is
         * struck by the moving disc only once per exorcism.
         */
        private final List<UUID> hit = new ArrayList<>();

        private int age;

        private SlicingExorcism(
                ResourceKey<Level> dimension,
                UUID ownerId,
                Vec3 start,
                Vec3 forward,
                boolean death
        ) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.start = start;
            this.forward = forward.m_82541_();
            this.right = stableRight(this.forward);
            this.death = death;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);

            if (level == null
                    || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            // The flight lasts until age × speed reaches range. Normal: 52 / 1.35 ≈ 38.5, so the
            // burst comes on the 39th tick. deathPainting: 68 / 1.55 ≈ 43.9, so it comes on the
            // 44th.
            double speed = death ? 1.55D : 1.35D;
            double range = death ? 68.0D : 52.0D;
            double amplitude = death ? 3.6D : 2.6D;
            double discRadius = death ? 2.05D : 1.55D;
            float damage = death ? 78.0F : 48.0F;

            // At age 4 on the normal variant, the centre is 5.4 blocks forward and sin(1.68) × 2.6
            // ≈ 2.58 blocks to the side.
            Vec3 center = start
                    .m_82549_(forward.m_82490_(age * speed))
                    .m_82549_(right.m_82490_(Math.sin(age * 0.42D) * amplitude));

            // An unloaded position ends the effect without bursting.
            if (!level.m_46749_(BlockPos.m_274446_(center))) {
                return true;
            }

            if (!level.m_8055_(BlockPos.m_274446_(center))
                    .m_60812_(level, BlockPos.m_274446_(center))
                    .m_83281_()) {
                burst(level, owner, center, discRadius);
                return true;
            }

            renderDisc(level, center, discRadius);
            renderTrail(level, center, discRadius);

            boolean pvp = level.m_7654_().m_129799_();

            // The hit box is 0.7 wider than the disc: 2.25 for normal, 2.75 for deathPainting.
            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(discRadius + 0.7D),
                    LivingEntity::m_6084_
            )) {
                if (hit.contains(target.m_20148_()) || !canHit(owner, target, pvp)) {
                    continue;
                }

                hit.add(target.m_20148_());

                LegendaryTrueDamageEvents.hurt(
                        owner,
                        target,
                        level.m_269111_().m_269075_(owner),
                        damage
                );

                Vec3 push = target.m_20182_().m_82546_(center);

                // A target almost at the centre is pushed along the flight direction instead,
                // since its own direction would be undefined.
                if (push.m_82556_() < 0.01D) {
                    push = forward;
                }

                target.m_20256_(
                        target.m_20184_()
                                .m_82549_(push.m_82541_().m_82490_(death ? 0.90D : 0.65D))
                                .m_82520_(0.0D, 0.18D, 0.0D)
                );

                target.f_19864_ = true;
            }

            age++;

            if (age * speed >= range) {
                burst(level, owner, center, discRadius);
                return true;
            }

            return false;
        }

        /**
         * Draws concentric particle rings in a horizontal plane built from forward with its
         * vertical part removed. A straight up or down flight falls back to +Z. Rings have 16 + 7
         * × ring points: 23, 30 and 37, plus 44 for the fourth deathPainting ring. The whole disc
         * rotates with age.
         */
        private void renderDisc(ServerLevel level, Vec3 center, double radius) {
            Vec3 flatForward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);

            if (flatForward.m_82556_() < 0.001D) {
                flatForward = new Vec3(0.0D, 0.0D, 1.0D);
            }

            flatForward = flatForward.m_82541_();

            Vec3 flatRight = stableRight(flatForward);
            double spin = age * (death ? 1.15D : 0.95D);
            int rings = death ? 4 : 3;

            for (int ring = 1; ring <= rings; ring++) {
                double ringRadius = radius * ring / rings;
                int points = 16 + ring * 7;

                for (int i = 0; i < points; i++) {
                    double angle = spin + Math.PI * 2.0D * i / points;

                    Vec3 pos = center
                            .m_82549_(flatRight.m_82490_(Math.cos(angle) * ringRadius))
                            .m_82549_(flatForward.m_82490_(Math.sin(angle) * ringRadius));

                    level.m_8767_(
                            death && ring % 2 == 0 ? DEATH_CRIMSON : BLOOD,
                            pos.f_82479_,
                            pos.f_82480_,
                            pos.f_82481_,
                            death ? 3 : 2,
                            0.025D,
                            0.025D,
                            0.025D,
                            0.0D
                    );

                    // Every third point on the outermost ring gets mist pushed 0.2 blocks outward
                    // along its own radial direction.
                    if (ring == rings && i % 3 == 0) {
                        Vec3 edge = flatRight
                                .m_82490_(Math.cos(angle))
                                .m_82549_(flatForward.m_82490_(Math.sin(angle)))
                                .m_82541_();

                        level.m_8767_(
                                MIST,
                                pos.f_82479_ + edge.f_82479_ * 0.20D,
                                pos.f_82480_ + edge.f_82480_ * 0.20D,
                                pos.f_82481_ + edge.f_82481_ * 0.20D,
                                2,
                                0.06D,
                                0.06D,
                                0.06D,
                                0.04D
                        );
                    }
                }
            }

            if (death) {
                level.m_8767_(
                        BLACK_BLOOD,
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        12,
                        radius * 0.18D,
                        radius * 0.18D,
                        radius * 0.18D,
                        0.012D
                );
            }
        }

        /**
         * Five points trail behind the disc at 0.75-block spacing, wobbling with the sine phase of
         * earlier ages so the trail follows the weave.
         */
        private void renderTrail(ServerLevel level, Vec3 center, double radius) {
            for (int i = 1; i <= 5; i++) {
                Vec3 trail = center
                        .m_82546_(forward.m_82490_(i * 0.75D))
                        .m_82546_(right.m_82490_(Math.sin((age - i) * 0.42D) * 0.18D));

                level.m_8767_(
                        death ? DEATH_CRIMSON : BLOOD,
                        trail.f_82479_,
                        trail.f_82480_,
                        trail.f_82481_,
                        death ? 6 : 4,
                        radius * 0.10D,
                        radius * 0.06D,
                        radius * 0.10D,
                        0.025D
                );

                level.m_8767_(
                        MIST,
                        trail.f_82479_,
                        trail.f_82480_,
                        trail.f_82481_,
                        death ? 4 : 2,
                        radius * 0.12D,
                        radius * 0.07D,
                        radius * 0.12D,
                        0.018D
                );
            }
        }

        /**
         * Particles and sound at the final point, then damage to hittable targets in a box 1.2
         * wider than the disc. This ignores the hit list, so targets already cut by the disc can
         * be hit again here.
         */
        private void burst(
                ServerLevel level,
                ServerPlayer owner,
                Vec3 center,
                double radius
        ) {
            level.m_8767_(
                    death ? DEATH_CRIMSON : BLOOD,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    death ? 260 : 180,
                    radius * 0.55D,
                    radius * 0.38D,
                    radius * 0.55D,
                    0.18D
            );

            level.m_8767_(
                    MIST,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    death ? 150 : 95,
                    radius * 0.50D,
                    radius * 0.32D,
                    radius * 0.50D,
                    0.12D
            );

            if (death) {
                level.m_8767_(
                        BLACK_BLOOD,
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        90,
                        radius * 0.40D,
                        radius * 0.30D,
                        radius * 0.40D,
                        0.10D
                );
            }

            level.m_8767_(
                    ParticleTypes.f_123813_,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    2,
                    0.2D,
                    0.2D,
                    0.2D,
                    0.0D
            );

            level.m_5594_(
                    null,
                    BlockPos.m_274446_(center),
                    SoundEvents.f_11913_,
                    SoundSource.PLAYERS,
                    0.8F,
                    death ? 0.80F : 1.1F
            );

            boolean pvp = level.m_7654_().m_129799_();

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(radius + 1.2D),
                    LivingEntity::m_6084_
            )) {
                if (!canHit(owner, target, pvp)) {
                    continue;
                }

                LegendaryTrueDamageEvents.hurt(
                        owner,
                        target,
                        level.m_269111_().m_269104_(owner, owner),
                        death ? 46.0F : 28.0F
                );
            }
        }
    }

    /**
     * A fixed zone above the cast point. Every tick it draws a particle canopy, and every 5 ticks
     * it rains beams from random points above toward the hittable target nearest the centre. It
     * ends if the owner is gone.
     */
    private static final class BloodDomain {

        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private final boolean death;

        private int age;

        private BloodDomain(
                ResourceKey<Level> dimension,
                UUID ownerId,
                Vec3 center,
                boolean death
        ) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.death = death;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);

            if (level == null
                    || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            level.m_8767_(
                    MIST,
                    center.f_82479_,
                    center.f_82480_ + 4.0D,
                    center.f_82481_,
                    death ? 105 : 60,
                    death ? 22.0D : 16.0D,
                    death ? 7.0D : 5.0D,
                    death ? 22.0D : 16.0D,
                    death ? 0.12D : 0.08D
            );

            level.m_8767_(
                    death ? DEATH_CRIMSON : BLOOD,
                    center.f_82479_,
                    center.f_82480_ + 9.0D,
                    center.f_82481_,
                    death ? 72 : 36,
                    death ? 20.0D : 14.0D,
                    2.0D,
                    death ? 20.0D : 14.0D,
                    0.04D
            );

            if (death) {
                level.m_8767_(
                        BLACK_BLOOD,
                        center.f_82479_,
                        center.f_82480_ + 8.0D,
                        center.f_82481_,
                        38,
                        18.0D,
                        2.0D,
                        18.0D,
                        0.035D
                );
            }

            // Volleys fall at ages 0, 5, … 240. That is 49 volleys of 6 beams for the normal
            // variant, and 65 volleys of 10 up to age 320 for deathPainting.
            if (age % 5 == 0) {
                int projectiles = death ? 10 : 6;

                for (int i = 0; i < projectiles; i++) {
                    // The search is repeated for each beam with the same centre, so it returns the
                    // same nearest target unless one dies partway through the volley.
                    LivingEntity target = firstTarget(
                            level,
                            owner,
                            center,
                            death ? 30.0D : 22.0D
                    );

                    // Each beam starts 9 to 13 blocks above the centre and up to 15 blocks off in
                    // x and z (22 for deathPainting). Each m_188500_ draw is shifted by -0.5 and
                    // scaled by the full width.
                    Vec3 start = center.m_82520_(
                            (owner.m_217043_().m_188500_() - 0.5D) * (death ? 44.0D : 30.0D),
                            9.0D + owner.m_217043_().m_188500_() * 4.0D,
                            (owner.m_217043_().m_188500_() - 0.5D) * (death ? 44.0D : 30.0D)
                    );

                    Vec3 direction;

                    // Without a target the beams fall straight down, so they still strike whatever
                    // stands under their random start points.
                    if (target == null) {
                        direction = new Vec3(0.0D, -1.0D, 0.0D);
                    } else {
                        direction = target.m_146892_()
                                .m_82546_(start)
                                .m_82541_();
                    }

                    fireLine(
                            level,
                            owner,
                            start,
                            direction,
                            death ? 42.0D : 34.0D,
                            death ? 0.95D : 0.70D,
                            death ? 44.0F : 28.0F,
                            death ? 0.55D : 0.35D,
                            death ? 4 : 2,
                            death
                    );
                }
            }

            age++;

            // The zone runs for ages 0 to 240 inclusive, 241 ticks, or 321 for deathPainting.
            return age > (death ? 320 : 240);
        }
    }

    /**
     * A slow projectile that moves 1.25 blocks per tick along its stored direction. It detonates
     * on a blocking block, on a hittable entity within 1.8 blocks, or once its age passes 48. It
     * ends with no blast if it reaches an unloaded position.
     */
    private static final class BloodBomb {

        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 start;
        private final Vec3 forward;

        private int age;

        private BloodBomb(
                ResourceKey<Level> dimension,
                UUID ownerId,
                Vec3 start,
                Vec3 forward
        ) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.start = start;
            this.forward = forward;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);

            if (level == null
                    || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            Vec3 center = start.m_82549_(forward.m_82490_(age * 1.25D));

            if (!level.m_46749_(BlockPos.m_274446_(center))) {
                return true;
            }

            level.m_8767_(
                    DEATH_CRIMSON,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    18,
                    0.45D,
                    0.45D,
                    0.45D,
                    0.02D
            );

            level.m_8767_(
                    BLACK_BLOOD,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    8,
                    0.35D,
                    0.35D,
                    0.35D,
                    0.015D
            );

            boolean hitBlock = !level.m_8055_(BlockPos.m_274446_(center))
                    .m_60812_(level, BlockPos.m_274446_(center))
                    .m_83281_();

            boolean hitEntity = firstTarget(level, owner, center, 1.8D) != null;

            // Detonation happens at the latest when age reaches 49, which is 49 × 1.25 = 61.25
            // blocks from the start.
            if (!hitBlock && !hitEntity && age <= 48) {
                age++;
                return false;
            }

            // The explosion deals 95 within 7 blocks. Eighteen 11-block shards then fly in random
            // directions.
            explodeBlood(level, owner, center, 7.0D, 95.0F, true);

            for (int i = 0; i < 18; i++) {
                // x and z fall in [-1, 1) and y in [-0.2, 1.2), so the shards lean upward. A
                // vector too short to normalize is replaced by straight up.
                Vec3 direction = new Vec3(
                        owner.m_217043_().m_188500_() * 2.0D - 1.0D,
                        owner.m_217043_().m_188500_() * 1.4D - 0.2D,
                        owner.m_217043_().m_188500_() * 2.0D - 1.0D
                );

                if (direction.m_82556_() < 0.01D) {
                    direction = new Vec3(0.0D, 1.0D, 0.0D);
                }

                fireLine(
                        level,
                        owner,
                        center,
                        direction.m_82541_(),
                        11.0D,
                        0.55D,
                        35.0F,
                        0.35D,
                        2,
                        true
                );
            }

            level.m_5594_(
                    null,
                    BlockPos.m_274446_(center),
                    SoundEvents.f_11913_,
                    SoundSource.PLAYERS,
                    1.25F,
                    0.55F
            );

            return true;
        }
    }

    /**
     * Holds one target in place around its live position. Each tick it reapplies short effects and
     * cuts the target's horizontal motion to a tenth. Every 10 ticks it deals direct damage and
     * fires short beams inward. The prison ends with an explosion, either at the target when time
     * runs out or at the cast-time point if the target is lost.
     */
    private static final class BloodPrison {

        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID targetId;
        /**
         * Used only when the target can no longer be found or fails m_6084_. It is never updated,
         * so that blast lands where the target stood when the prison was cast.
         */
        private final Vec3 fallbackCenter;

        private int age;

        private BloodPrison(
                ResourceKey<Level> dimension,
                UUID ownerId,
                UUID targetId,
                Vec3 fallbackCenter
        ) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.targetId = targetId;
            this.fallbackCenter = fallbackCenter;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);

            if (level == null
                    || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            Entity entity = level.m_8791_(targetId);

            if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
                explodeBlood(level, owner, fallbackCenter, 4.5D, 55.0F, true);
                return true;
            }

            Vec3 center = target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);

            // The 12-tick effects are refreshed every tick, so they last exactly as long as the
            // prison plus up to 12 ticks afterwards.
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_,
                    12,
                    10,
                    false,
                    true,
                    true
            ));

            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19613_,
                    12,
                    2,
                    false,
                    true,
                    true
            ));

            // Only x and z are scaled, so the target can still fall or be lifted while held.
            target.m_20256_(
                    target.m_20184_().m_82542_(0.10D, 0.0D, 0.10D)
            );

            target.f_19864_ = true;

            for (int i = 0; i < 24; i++) {
                double angle = (Math.PI * 2.0D * i / 24.0D) + age * 0.08D;

                Vec3 pos = center.m_82520_(
                        Math.cos(angle) * 2.2D,
                        Math.sin(age * 0.12D + i) * 1.25D,
                        Math.sin(angle) * 2.2D
                );

                level.m_8767_(
                        i % 2 == 0 ? DEATH_CRIMSON : BLACK_BLOOD,
                        pos.f_82479_,
                        pos.f_82480_,
                        pos.f_82481_,
                        2,
                        0.04D,
                        0.04D,
                        0.04D,
                        0.0D
                );
            }

            // Pulses at ages 0, 10, … 120 give 13 rounds of 18 damage. Each round adds six beams,
            // 4 blocks long, from random points within 2.5 blocks across and 1.5 vertically, aimed
            // at the centre. These beams can also strike other entities nearby.
            if (age % 10 == 0) {
                LegendaryTrueDamageEvents.hurt(
                        owner,
                        target,
                        level.m_269111_().m_269104_(owner, owner),
                        18.0F
                );

                for (int i = 0; i < 6; i++) {
                    Vec3 start = center.m_82520_(
                            owner.m_217043_().m_188500_() * 5.0D - 2.5D,
                            owner.m_217043_().m_188500_() * 3.0D - 1.5D,
                            owner.m_217043_().m_188500_() * 5.0D - 2.5D
                    );

                    fireLine(
                            level,
                            owner,
                            start,
                            center.m_82546_(start).m_82541_(),
                            4.0D,
                            0.45D,
                            10.0F,
                            0.10D,
                            1,
                            true
                    );
                }
            }

            age++;

            // The last pulse at age 120 is followed immediately by the final blast, 85 damage
            // within 5.5 blocks, so the prison runs 121 ticks.
            if (age > 120) {
                explodeBlood(level, owner, center, 5.5D, 85.0F, true);
                return true;
            }

            return false;
        }
    }

    /**
     * Four phases keyed on age, all measured from the cast point. Ages 0 to 44 gather a cloud 24
     * blocks up, with a swing and sound at age 8. Ages 45 to 114 rain beams. Age 115 brings the
     * final strike. The effect then idles until it is removed after age 135, 136 ticks in all.
     */
    private static final class CrimsonCatastrophe {

        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;

        private int age;

        private CrimsonCatastrophe(
                ResourceKey<Level> dimension,
                UUID ownerId,
                Vec3 center
        ) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);

            if (level == null
                    || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            Vec3 sky = center.m_82520_(0.0D, 24.0D, 0.0D);

            if (age < 45) {
                level.m_8767_(
                        DEATH_CRIMSON,
                        sky.f_82479_,
                        sky.f_82480_,
                        sky.f_82481_,
                        170,
                        26.0D,
                        2.2D,
                        26.0D,
                        0.04D
                );

                level.m_8767_(
                        BLACK_BLOOD,
                        sky.f_82479_,
                        sky.f_82480_,
                        sky.f_82481_,
                        80,
                        24.0D,
                        2.0D,
                        24.0D,
                        0.035D
                );

                // Swings the owner's main hand through m_21011_ once, at age 8 only.
                if (age == 8) {
                    owner.m_21011_(InteractionHand.MAIN_HAND, true);

                    level.m_5594_(
                            null,
                            owner.m_20183_(),
                            SoundEvents.f_12563_,
                            SoundSource.PLAYERS,
                            1.45F,
                            0.35F
                    );
                }
            } else if (age < 115) {
                level.m_8767_(
                        MIST,
                        center.f_82479_,
                        center.f_82480_ + 9.0D,
                        center.f_82481_,
                        110,
                        28.0D,
                        12.0D,
                        28.0D,
                        0.12D
                );

                // Rain falls on ages 48, 52, … 112, which is 17 volleys of 18 beams, or 306 beams.
                // Each starts 25 to 33 blocks up within 28 blocks in x and z and points down with
                // a tilt of at most 0.25 before normalizing.
                if (age % 4 == 0) {
                    for (int i = 0; i < 18; i++) {
                        Vec3 start = center.m_82520_(
                                owner.m_217043_().m_188500_() * 56.0D - 28.0D,
                                25.0D + owner.m_217043_().m_188500_() * 8.0D,
                                owner.m_217043_().m_188500_() * 56.0D - 28.0D
                        );

                        Vec3 direction = new Vec3(
                                owner.m_217043_().m_188500_() * 0.50D - 0.25D,
                                -1.0D,
                                owner.m_217043_().m_188500_() * 0.50D - 0.25D
                        ).m_82541_();

                        fireLine(
                                level,
                                owner,
                                start,
                                direction,
                                44.0D,
                                0.85D,
                                64.0F,
                                0.40D,
                                4,
                                true
                        );
                    }
                }
            } else if (age == 115) {
                // A downward beam from 32 blocks up, 66 long with an 8-block radius and 820
                // damage. It stops at the first blocking block, so it usually ends at the ground.
                // Its knockback points along the beam, which is straight down.
                Vec3 start = center.m_82520_(0.0D, 32.0D, 0.0D);

                fireLine(
                        level,
                        owner,
                        start,
                        new Vec3(0.0D, -1.0D, 0.0D),
                        66.0D,
                        8.0D,
                        820.0F,
                        1.80D,
                        18,
                        true
                );

                // The final blast is centred 1 block above the cast point, not at the beam's
                // impact, and deals 420 within 19 blocks.
                explodeBlood(
                        level,
                        owner,
                        center.m_82520_(0.0D, 1.0D, 0.0D),
                        19.0D,
                        420.0F,
                        true
                );

                level.m_5594_(
                        null,
                        BlockPos.m_274446_(center),
                        SoundEvents.f_11913_,
                        SoundSource.PLAYERS,
                        2.0F,
                        0.38F
                );
            }

            age++;

            // Ages 116 to 135 do nothing. The entry lingers until age passes 135, which gives 136
            // ticks in total.
            return age > 135;
        }
    }
}
