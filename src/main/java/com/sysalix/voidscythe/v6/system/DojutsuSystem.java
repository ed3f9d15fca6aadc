/*
 * Runs the server-side dojutsu abilities. Key presses are routed by the kind of eye worn, and
 * there are entry points for the native Kamui, Amaterasu and Susanoo, plus Forge event handlers.
 * Nearly all state lives in persistent NBT on the player or the affected entity: tick-based
 * cooldowns, the Kamui phase counters, the Bansho target and hold, the Chibaku core and the
 * Susanoo mastery. The ability methods write that state, and playerTick advances it once per
 * server tick. Most abilities check their cooldown, spend chakra through ChakraSystem, act, then
 * overwrite the cooldown. livingTick drives the Amaterasu burn, petDeath awakens a base Sharingan,
 * and chestLoot adds that Sharingan to chest loot.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.item.DojutsuItem;
import com.sysalix.voidscythe.v6.mixin.ProcedureSusanooInvoker;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.core.QuavivelVariables;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.entity.EntitySusanooClothed;
import net.quavivel.entity.EntitySusanooSkeleton;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemDoton;
import net.quavivel.procedure.ProcedureAmaterasuExtinguishEntities;
import net.quavivel.procedure.ProcedureSync;
import net.quavivel.procedure.ProcedureUtils;

import org.joml.Vector3f;

/**
 * Static-only holder; the private constructor at the end keeps it from being instantiated.
 */
public final class DojutsuSystem {
    /**
     * Loot table paths checked by chestLoot, and only under the "minecraft" namespace; a table
     * whose path is not listed here gets no Sharingan pool.
     */
    private static final Set<String> OVERWORLD_CHEST_LOOT = new HashSet<>(List.of(
            "chests/abandoned_mineshaft", "chests/ancient_city", "chests/ancient_city_ice_box",
            "chests/buried_treasure", "chests/desert_pyramid", "chests/igloo_chest", "chests/jungle_temple",
            "chests/jungle_temple_dispenser", "chests/pillager_outpost", "chests/shipwreck_map",
            "chests/shipwreck_supply", "chests/shipwreck_treasure", "chests/simple_dungeon",
            "chests/spawn_bonus_chest", "chests/stronghold_corridor", "chests/stronghold_crossing",
            "chests/stronghold_library", "chests/underwater_ruin_big", "chests/underwater_ruin_small",
            "chests/village/village_armorer", "chests/village/village_butcher", "chests/village/village_cartographer",
            "chests/village/village_desert_house", "chests/village/village_fisher", "chests/village/village_fletcher",
            "chests/village/village_mason", "chests/village/village_plains_house", "chests/village/village_savanna_house",
            "chests/village/village_shepherd", "chests/village/village_snowy_house", "chests/village/village_taiga_house",
            "chests/village/village_tannery", "chests/village/village_temple", "chests/village/village_toolsmith",
            "chests/village/village_weaponsmith", "chests/woodland_mansion"));
    /**
     * Ticks left in the toggled Kamui phase; 0 or absent means the toggle is inactive.
     */
    private static final String PHASE = "V6KamuiPhase";
    /**
     * True while the hold-to-phase Kamui is running; set by holdNativeKamuiPhase and cleared only
     * by stopNativeKamui.
     */
    private static final String NATIVE_KAMUI_HELD = "V6NativeKamuiHeld";
    /**
     * Ticks the hold-to-phase Kamui has run so far; playerTick uses it for the chakra drain and
     * the forced release, and stopNativeKamui uses it for the cooldown.
     */
    private static final String NATIVE_KAMUI_TICKS = "V6NativeKamuiTicks";
    /**
     * Grows by one per tick while riding a Susanoo, stops at the last mastery gate, and sets both
     * which Susanoo forms may be reached and their stats.
     */
    private static final String SUSANOO_MASTERY = "V6SusanooMastery";

    /**
     * Entry point that receives key presses and releases. The active dojutsu slot is preferred,
     * and the helmet is used only when that slot is empty. Eyes handled by NydoParityActions get
     * both edges of the key, while every other eye reacts to presses only and ignores releases.
     */
    public static void activate(ServerPlayer player, int key, boolean pressed) {
        ItemStack eye = DojutsuSlotInventory.getActiveDojutsu(player);
        if (eye.m_41619_()) eye = player.m_6844_(EquipmentSlot.HEAD);
        if (NydoParityActions.handles(eye)) {
            NydoParityActions.activate(player, eye, key, pressed);
        } else if (pressed) {
            activate(player, key);
        }
    }

    /**
     * Mastery needed for each upgrade stage, indexed by the stage chosen in upgradeNativeSusanoo:
     * full skeleton, armored torso, complete, perfect. The last entry also caps the mastery
     * counter in playerTick.
     */
    private static final int[] SUSANOO_MASTERY_GATES = {
            5_000, 10_000, 20_000, 40_000};
    private static final int SUSANOO_MANIFEST_COST = 35;
    private static final int SUSANOO_UPGRADE_COST = 20;
    /**
     * The *_CD keys hold remaining cooldown ticks in the player's persistent data, decremented in
     * playerTick and read by onCooldown.
     */
    private static final String AMATERASU_CD = "V6AmaterasuCooldown";
    private static final String KAMUI_CD = "V6KamuiCooldown";
    private static final String SHINRA_CD = "V6ShinraCooldown";
    private static final String BANSHO_CD = "V6BanshoCooldown";
    private static final String CHIBAKU_CD = "V6ChibakuCooldown";
    /**
     * Burn ticks stored on the victim, not the caster; livingTick counts this down.
     */
    private static final String AMATERASU_BURN = "V6AmaterasuBurn";
    private static final String BANSHO_TARGET = "V6BanshoTarget";
    private static final String BANSHO_HOLD = "V6BanshoHold";
    /**
     * Remaining Chibaku ticks; the core position is stored beside it as three doubles.
     */
    private static final String CHIBAKU = "V6Chibaku";
    /**
     * Index into PATH_NAMES stored on the Rinnegan helmet's tag, so the chosen path stays with the
     * item.
     */
    private static final String RINNEGAN_PATH = "V6RinneganPath";
    private static final String PATH_CD = "V6RinneganPathCooldown";
    private static final String[] PATH_NAMES = {"Deva", "Asura", "Animal", "Preta", "Naraka"};
    private static final int AMATERASU_COST = 30;
    private static final int KAMUI_PHASE_COST = 20;
    private static final int KAMUI_RANGE_COST = 40;
    private static final int SHINRA_COST = 35;
    private static final int BANSHO_COST = 20;
    private static final int CHIBAKU_COST = 100;
    /**
     * Key for the dimension that longKamui sends targets to; if the server has no such level,
     * longKamui falls back to other behaviour.
     */
    private static final ResourceKey<Level> KAMUI = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("voidscythe", "kamui_dimension"));

    /**
     * Works only from the helmet slot. Key 3 cycles the Rinnegan path and does nothing for other
     * eyes. For ETERNAL and RINNEGAN, any key other than 0 or 1 takes the last branch (for example
     * key 2 runs longKamui or the path power), while KAMUI and AMATERASU ignore it.
     */
    public static void activate(ServerPlayer player, int key) {
        if (!(player.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof DojutsuItem eye)) return;
        if (key == 3) {
            if (eye.kind() == DojutsuItem.Kind.RINNEGAN) cycleRinneganPath(player);
            return;
        }
        switch (eye.kind()) {
            case KAMUI -> {
                if (key == 0) phase(player);
                else if (key == 1) longKamui(player);
            }
            case AMATERASU -> {
                if (key == 0) amaterasu(player);
            }
            case ETERNAL -> {
                if (key == 0) amaterasu(player);
                else if (key == 1) phase(player);
                else longKamui(player);
            }
            case RINNEGAN -> {
                if (key == 0) shinraTensei(player);
                else if (key == 1) banshoTenin(player);
                else rinneganPathPower(player);
            }
            default -> {}
        }
    }

    /**
     * Wraps around: a stored 4 (Naraka) gives (4+1)%5 = 0 (Deva). A missing tag reads as 0, so the
     * first press selects Asura.
     */
    private static void cycleRinneganPath(ServerPlayer player) {
        ItemStack rinnegan = player.m_6844_(EquipmentSlot.HEAD);
        int path = (rinnegan.m_41784_().m_128451_(RINNEGAN_PATH) + 1) % PATH_NAMES.length;
        rinnegan.m_41784_().m_128405_(RINNEGAN_PATH, path);
        player.m_5661_(Component.m_237113_("Rinnegan Path: " + PATH_NAMES[path]), true);
    }

    /**
     * Index 0 (Deva) and any out-of-range value fall to the default branch, so Deva's power is
     * Chibaku Tensei.
     */
    private static void rinneganPathPower(ServerPlayer player) {
        int path = player.m_6844_(EquipmentSlot.HEAD).m_41784_().m_128451_(RINNEGAN_PATH);
        switch (path) {
            case 1 -> asuraCannon(player);
            case 2 -> animalPath(player);
            case 3 -> pretaPath(player);
            case 4 -> narakaPath(player);
            default -> chibakuTensei(player);
        }
    }

    /**
     * Uses the nearest entity on the 70-block line of sight, or a point 45 blocks ahead when
     * nothing is hit. The power-4 explosion uses interaction NONE, so blocks are left intact.
     */
    private static void asuraCannon(ServerPlayer player) {
        if (onCooldown(player, PATH_CD) || !ChakraSystem.spend(player, 55)) return;
        Entity target = targetEntity(player, 70.0);
        Vec3 hit = target == null ? player.m_146892_().m_82549_(player.m_20154_().m_82490_(45.0)) : target.m_20182_();
        player.m_284548_().m_254849_(player, hit.f_82479_, hit.f_82480_, hit.f_82481_, 4.0F, Level.ExplosionInteraction.NONE);
        player.m_284548_().m_8767_(ParticleTypes.f_123744_, hit.f_82479_, hit.f_82480_, hit.f_82481_, 80, 1.0, 1.0, 1.0, 0.12);
        cooldown(player, PATH_CD, 200);
    }

    /**
     * All path powers share PATH_CD, so using one path locks out the others. Here three wolves
     * spawn 1.5 blocks in front of the player at x offsets of -1.5, 0 and +1.5, each tamed to the
     * caster.
     */
    private static void animalPath(ServerPlayer player) {
        if (onCooldown(player, PATH_CD) || !ChakraSystem.spend(player, 60)) return;
        for (int i = 0; i < 3; i++) {
            var wolf = EntityType.f_20499_.m_20615_(player.m_284548_());
            if (wolf == null) continue;
            wolf.m_7678_(player.m_20185_() + (i - 1) * 1.5, player.m_20186_(), player.m_20189_() + 1.5, player.m_146908_(), 0.0F);
            wolf.m_21828_(player);
            wolf.m_6593_(Component.m_237113_("Animal Path Summon"));
            player.m_284548_().m_7967_(wolf);
        }
        cooldown(player, PATH_CD, 600);
    }

    /**
     * Deletes every projectile within 12 blocks of the player's bounding box. Chakra is refunded
     * at 20 per projectile plus 10: with three projectiles the player spends 15 and regains 70.
     */
    private static void pretaPath(ServerPlayer player) {
        if (onCooldown(player, PATH_CD) || !ChakraSystem.spend(player, 15)) return;
        int absorbed = 0;
        for (Entity entity : player.m_284548_().m_6249_(player, player.m_20191_().m_82400_(12.0),
                e -> e instanceof Projectile)) {
            entity.m_146870_();
            absorbed++;
        }
        ChakraSystem.restore(player, absorbed * 20 + 10);
        particles(player.m_284548_(), player.m_146892_(), new Vector3f(0.45F, 0.25F, 0.65F), 90);
        cooldown(player, PATH_CD, 80);
    }

    /**
     * Heals to full health and clears all active effects; the longest path cooldown at 1200 ticks.
     */
    private static void narakaPath(ServerPlayer player) {
        if (onCooldown(player, PATH_CD) || !ChakraSystem.spend(player, 80)) return;
        player.m_21153_(player.m_21233_());
        player.m_21219_();
        player.m_5661_(Component.m_237113_("Naraka Path restored your body."), true);
        cooldown(player, PATH_CD, 1200);
    }

    /**
     * A toggle. Turning it on costs chakra and arms a 600-tick counter, while turning it off costs
     * nothing and starts the 400-tick cooldown. Invulnerability stays on after release for players
     * who have creative-mode build ability.
     */
    private static void phase(ServerPlayer player) {
        boolean active = player.getPersistentData().m_128451_(PHASE) > 0;
        if (!active && onCooldown(player, KAMUI_CD)) return;
        if (!active && !ChakraSystem.spend(player, KAMUI_PHASE_COST)) return;
        player.getPersistentData().m_128405_(PHASE, active ? 0 : 600);
        player.m_20331_(!active || player.m_150110_().f_35934_);
        player.f_19794_ = !active;
        player.m_20242_(!active);
        syncNoClip(player, !active);
        player.m_5661_(Component.m_237113_(active ? "Kamui phasing released." : "Kamui: intangible."), true);
        if (active) cooldown(player, KAMUI_CD, 400);
    }

    /**
     * Hold-to-phase variant: a release always goes to stopNativeKamui, and repeated press events
     * while already held are ignored. No chakra is taken up front; playerTick drains it while
     * held.
     */
    public static void holdNativeKamuiPhase(ServerPlayer player, boolean pressed) {
        if (!pressed) {
            stopNativeKamui(player, false);
            return;
        }
        if (player.getPersistentData().m_128471_(NATIVE_KAMUI_HELD)) return;
        if (onCooldown(player, KAMUI_CD)) return;
        // Clears any toggled phase so the two Kamui modes never count down together.
        player.getPersistentData().m_128473_(PHASE);
        player.getPersistentData().m_128379_(NATIVE_KAMUI_HELD, true);
        player.getPersistentData().m_128405_(NATIVE_KAMUI_TICKS, 0);
        player.f_19794_ = true;
        player.m_20242_(true);
        player.m_20331_(true);
        syncNoClip(player, true);
        player.m_5661_(Component.m_237113_("Kamui: intangible while Z is held."), true);
    }

    /**
     * Hits the nearest entity within 36 blocks. A living target gets the flame effect and a
     * 1200-tick burn, both owned by the caster, plus fire and 8 damage. Flames are then placed
     * whether or not anything was hit.
     */
    public static void castNativeAmaterasu(ServerPlayer player) {
        if (onCooldown(player, AMATERASU_CD) || !ChakraSystem.spend(player, AMATERASU_COST)) return;
        Entity target = targetEntity(player, 36.0);
        LivingEntity living = target instanceof LivingEntity hitLiving ? hitLiving : null;
        if (living != null) {
            living.m_147207_(new MobEffectInstance(V6NydoRegistries.AMATERASU_FLAME.get(), 1200, 0,
                    false, true, true), player);
            living.getPersistentData().m_128405_(AMATERASU_BURN, 1200);
            living.getPersistentData().m_128362_("V6AmaterasuBurnOwner", player.m_20148_());
            living.m_20254_(60);
            living.m_6469_(player.m_269291_().m_269104_(player, player), 8.0F);
        }
        // Block-only ray cast up to 36 blocks, used when there is no living target.
        BlockHitResult blockHit = (BlockHitResult) player.m_19907_(36.0, 1.0F, false);
        // Impact point priority: the living target's block, else the block on the struck face's
        // side of the hit block, else the point 18 blocks along the look direction.
        BlockPos impact = living != null ? living.m_20183_()
                : blockHit.m_6662_() == HitResult.Type.BLOCK ? blockHit.m_82425_().m_121945_(blockHit.m_82434_())
                : BlockPos.m_274446_(player.m_146892_().m_82549_(player.m_20154_().m_82490_(18.0)));
        int placed = 0;
        // Plus-shaped patch of flames around the impact, raised one block where the spot is solid
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Skips the four diagonal cells, leaving the centre and its four orthogonal
                // neighbours (five cells).
                if (Math.abs(dx) + Math.abs(dz) > 1) continue;
                BlockPos flamePos = impact.m_7918_(dx, 0, dz);
                // If the cell is not replaceable, it moves up one block and tries once more;
                // placed counts only successful block sets.
                if (!player.m_284548_().m_8055_(flamePos).m_247087_()) flamePos = flamePos.m_7494_();
                if (player.m_284548_().m_8055_(flamePos).m_247087_() && player.m_284548_().m_7731_(flamePos,
                        V6NydoRegistries.AMATERASU_BLOCK.get().m_49966_(), 3)) placed++;
            }
        }
        particles(player.m_284548_(), Vec3.m_82512_(impact), new Vector3f(0.01F, 0.01F, 0.01F), 120);
        player.m_5661_(Component.m_237113_(living != null ? "Amaterasu: target consumed by black flames."
                : placed > 0 ? "Amaterasu: black flames manifested." : "Amaterasu found no valid surface."), true);
        cooldown(player, AMATERASU_CD, 300);
    }

    /**
     * Centers on the block looked at within 50 blocks, or on the player's own position. It then
     * strips the flame effect, fire and burn tags from every living entity inside a box reaching
     * 15 blocks past that block, the caster included if in range.
     */
    public static void extinguishNativeAmaterasu(ServerPlayer player) {
        HitResult hit = player.m_19907_(50.0, 1.0F, false);
        BlockPos center = hit.m_6662_() == HitResult.Type.BLOCK ? ((BlockHitResult) hit).m_82425_()
                : player.m_20183_();
        ProcedureAmaterasuExtinguishEntities.execute(player.m_284548_(), center);
        for (Entity entity : player.m_284548_().m_6249_(player, new AABB(center).m_82400_(15.0),
                Entity::m_6084_)) {
            if (entity instanceof LivingEntity living) {
                living.m_21195_(V6NydoRegistries.AMATERASU_FLAME.get());
                living.m_20095_();
                living.getPersistentData().m_128473_(AMATERASU_BURN);
                living.getPersistentData().m_128473_("V6AmaterasuBurnOwner");
            }
        }
        player.m_5661_(Component.m_237113_("Amaterasu extinguished."), true);
    }

    /**
     * While riding a Susanoo, this releases it: dismount, discard and clear the sync tags.
     * Otherwise it summons one. An older Susanoo still found by the stored entity id (0 means
     * none) is discarded first, so only one stays linked to the player.
     */
    public static void toggleNativeSusanoo(ServerPlayer player, ItemStack sourceEye) {
        if (player.m_20202_() instanceof EntitySusanooBase existing) {
            player.m_8127_();
            existing.m_146870_();
            ProcedureSync.EntityNBTTag.removeAndSync(player, "susanoo_activated", "susanoo_ticks",
                    "summonedSusanooID");
            player.m_5661_(Component.m_237113_("Susanoo released."), true);
            return;
        }
        int staleId = player.getPersistentData().m_128451_("summonedSusanooID");
        Entity stale = staleId == 0 ? null : player.m_9236_().m_6815_(staleId);
        if (stale instanceof EntitySusanooBase) stale.m_146870_();
        ProcedureSync.EntityNBTTag.removeAndSync(player, "susanoo_activated", "susanoo_ticks",
                "summonedSusanooID");
        // Charged only after cleanup, so a player who cannot pay still gets the stale Susanoo
        // removed.
        if (!ChakraSystem.spend(player, SUSANOO_MANIFEST_COST)) return;
        EntitySusanooSkeleton.EntityCustom susanoo = new EntitySusanooSkeleton.EntityCustom(player);
        susanoo.setSharinganSource(sourceEye, player);
        applySusanooMasteryStats(player, susanoo);
        susanoo.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        if (player.m_284548_().m_7967_(susanoo)) {
            CompoundTag state = new CompoundTag();
            state.m_128379_("susanoo_activated", true);
            // The stored cooldown is an absolute world tick, 2400 ticks after the current global
            // tick.
            state.m_128347_("susanoo_cd", QuavivelVariables.world_tick + 2400.0D);
            state.m_128405_("summonedSusanooID", susanoo.m_19879_());
            ProcedureSync.EntityNBTTag.setAndSync(player, state);
            // Forced mount, so the player rides the new Susanoo at once.
            player.m_7998_(susanoo, true);
            player.m_5661_(Component.m_237113_("Susanoo manifested."), true);
        } else {
            player.m_8127_();
            susanoo.m_146870_();
            // If the entity could not be added to the level, the manifest cost is refunded in
            // full.
            ChakraSystem.restore(player, SUSANOO_MANIFEST_COST);
            player.m_5661_(Component.m_237113_("Susanoo could not manifest here."), true);
        }
    }

    /**
     * Steps the ridden Susanoo one form up. Each form picks a stage index into
     * SUSANOO_MASTERY_GATES: partial skeleton goes to full skeleton (0), full skeleton to armored
     * torso (1), torso to complete (2), and complete to perfect (3, Eternal only). Any other
     * Susanoo type is treated as final.
     */
    public static void upgradeNativeSusanoo(ServerPlayer player, ItemStack sourceEye) {
        if (!(player.m_20202_() instanceof EntitySusanooBase current)) return;
        EntitySusanooBase replacement;
        int stage;
        String formName;
        if (current instanceof EntitySusanooSkeleton.EntityCustom skeleton) {
            if (!skeleton.isFullBody()) {
                stage = 0;
                replacement = new EntitySusanooSkeleton.EntityCustom(player, true);
                formName = "Full Skeleton";
            } else {
                stage = 1;
                replacement = new EntitySusanooClothed.EntityCustom(player, false);
                formName = "Armored Torso";
            }
        } else if (current instanceof EntitySusanooClothed.EntityCustom clothed) {
            if (!clothed.hasLegs()) {
                stage = 2;
                replacement = new EntitySusanooClothed.EntityCustom(player, true);
                formName = "Complete Susanoo";
            } else {
                stage = 3;
                if (!sourceEye.m_150930_(ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get())) {
                    player.m_5661_(Component.m_237113_(
                            "Perfect Susanoo requires the Eternal Mangekyo Sharingan."), true);
                    return;
                }
                replacement = new EntitySusanooWinged.EntityCustom(player);
                formName = "Perfect Susanoo";
            }
        } else {
            player.m_5661_(Component.m_237113_("Susanoo is already at its final form."), true);
            return;
        }
        // Checked after the Eternal check, so without the Eternal Mangekyo stage 3 reports that
        // requirement and never the mastery. On any refusal the unused replacement is discarded
        // and the player is kept mounted on the current form.
        int mastery = player.getPersistentData().m_128451_(SUSANOO_MASTERY);
        int required = SUSANOO_MASTERY_GATES[stage];
        if (mastery < required) {
            replacement.m_146870_();
            player.m_7998_(current, true);
            player.m_5661_(Component.m_237113_(
                    "Susanoo mastery " + mastery + "/" + required + " required for " + formName + "."), true);
            return;
        }
        if (!ChakraSystem.spend(player, SUSANOO_UPGRADE_COST)) {
            replacement.m_146870_();
            player.m_7998_(current, true);
            return;
        }
        replacement.setSharinganSource(sourceEye, player);
        applySusanooMasteryStats(player, replacement);
        // The swap of current for replacement is handed to ProcedureSusanooInvoker; chakra has
        // already been taken at this point.
        ProcedureSusanooInvoker.voidscythe$changeEntity(player, current, replacement);
        player.m_5661_(Component.m_237113_(formName + " manifested. Susanoo mastery: "
                + mastery + "."), true);
    }

    /**
     * Mastery is floored at 2000, so health is at least sqrt(2000) ≈ 44.7 and at most sqrt(40000)
     * = 200. Attack is 0.003 × min(mastery, cap). The skeleton's cap of 10000 gives up to 30, the
     * torso without legs 20000 gives up to 60, and the complete or winged forms 40000 give up to
     * 120. At the floor, attack is 6.
     */
    private static void applySusanooMasteryStats(ServerPlayer player, EntitySusanooBase susanoo) {
        double mastery = Math.max(2_000.0D, player.getPersistentData().m_128451_(SUSANOO_MASTERY));
        double maxHealth = Math.sqrt(mastery);
        AttributeInstance vanillaHealth = susanoo.m_21051_(Attributes.f_22276_);
        if (vanillaHealth != null) vanillaHealth.m_22100_(maxHealth);
        AttributeInstance nydoHealth = susanoo.m_21051_(ProcedureUtils.MAXHEALTH);
        if (nydoHealth != null) nydoHealth.m_22100_(maxHealth);
        double damageCap = 10_000.0D;
        if (susanoo instanceof EntitySusanooClothed.EntityCustom clothed) {
            damageCap = clothed.hasLegs() ? 40_000.0D : 20_000.0D;
        } else if (susanoo instanceof EntitySusanooWinged.EntityCustom) {
            damageCap = 40_000.0D;
        }
        AttributeInstance attack = susanoo.m_21051_(Attributes.f_22281_);
        if (attack != null) attack.m_22100_(Math.min(mastery, damageCap) * 0.003D);
        // Health is set after the max-health attributes so it is not clamped to the old maximum.
        susanoo.m_21153_((float) maxHealth);
    }

    /**
     * Keeps the persistent noClipFlag and the owning client in step; the packet goes only to this
     * player and carries the entity id and a 0/1 byte.
     */
    private static void syncNoClip(ServerPlayer player, boolean active) {
        if (active) player.getPersistentData().m_128344_("noClipFlag", (byte) 1);
        else player.getPersistentData().m_128473_("noClipFlag");
        V6Network.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ItemDoton.NoClipSyncMessage(player.m_19879_(), (byte) (active ? 1 : 0)));
    }

    /**
     * Does nothing unless the hold mode is active, so stray key releases are harmless.
     */
    private static void stopNativeKamui(ServerPlayer player, boolean exhausted) {
        if (!player.getPersistentData().m_128471_(NATIVE_KAMUI_HELD)) return;
        int usedTicks = player.getPersistentData().m_128451_(NATIVE_KAMUI_TICKS);
        player.getPersistentData().m_128473_(NATIVE_KAMUI_HELD);
        player.getPersistentData().m_128473_(NATIVE_KAMUI_TICKS);
        player.f_19794_ = false;
        player.m_20242_(false);
        player.m_20331_(player.m_150110_().f_35934_);
        syncNoClip(player, false);
        // Lift the player out of any blocks they were phased into
        if (!player.m_9236_().m_45786_(player)) {
            AABB box = player.m_20191_();
            for (int up = 1; up <= 12; up++) {
                if (player.m_9236_().m_45756_(player, box.m_82386_(0.0, up, 0.0))) {
                    player.m_6021_(player.m_20185_(), player.m_20186_() + up, player.m_20189_());
                    break;
                }
            }
        }
        // Short holds carry no cooldown. From 400 ticks the cooldown is usedTicks − 380: a
        // 450-tick hold gives 70 ticks, and the 600-tick forced release gives 220.
        if (usedTicks >= 400) cooldown(player, KAMUI_CD, Math.min(400, usedTicks - 380));
        player.m_5661_(Component.m_237113_(exhausted
                ? "Kamui released: chakra exhausted." : "Kamui phasing released."), true);
    }

    /**
     * The cooldown is checked before targeting, but chakra is spent only once a target within 100
     * blocks is found, so a miss costs nothing.
     */
    private static void longKamui(ServerPlayer player) {
        if (onCooldown(player, KAMUI_CD)) return;
        Entity target = targetEntity(player, 100.0);
        if (target == null) {
            player.m_5661_(Component.m_237113_("Kamui found no target."), true);
            return;
        }
        if (!ChakraSystem.spend(player, KAMUI_RANGE_COST)) return;
        ServerLevel dimension = player.f_8924_.m_129880_(KAMUI);
        if (dimension != null) {
            Entity moved = target.m_5489_(dimension);
            if (moved != null) moved.m_6021_(0.5, 80.0, 0.5);
        } else if (target instanceof Projectile || target instanceof ItemEntity) {
            target.m_146870_();
        } else {
            target.m_6021_(target.m_20185_(), Math.max(-60.0, target.m_20186_() - 96.0), target.m_20189_());
        }
        particles(player.m_284548_(), target.m_20182_(), new Vector3f(0.35F, 0.05F, 0.45F), 90);
        cooldown(player, KAMUI_CD, 60);
    }

    /**
     * Helmet version of Amaterasu: it needs a living target within 30 blocks and applies no flame
     * effect. It sets a 10000-tick burn and 500 seconds of fire, so it lasts far longer than the
     * native 1200-tick cast.
     */
    private static void amaterasu(ServerPlayer player) {
        if (onCooldown(player, AMATERASU_CD)) return;
        Entity target = targetEntity(player, 30.0);
        if (!(target instanceof LivingEntity living)) {
            player.m_5661_(Component.m_237113_("Amaterasu requires a living target."), true);
            return;
        }
        if (!ChakraSystem.spend(player, AMATERASU_COST)) return;
        living.getPersistentData().m_128405_(AMATERASU_BURN, 10_000);
        living.getPersistentData().m_128362_("V6AmaterasuBurnOwner", player.m_20148_());
        living.m_20254_(500);
        living.m_6469_(player.m_269291_().m_269104_(player, player), 8.0F);
        particles(player.m_284548_(), living.m_146892_(), new Vector3f(0.01F, 0.01F, 0.01F), 120);
        cooldown(player, AMATERASU_CD, 300);
    }

    /**
     * Pushes every non-item entity within 18 blocks directly away at speed 3.8 with 0.65 lift, and
     * deals 10 player-attack damage to living ones.
     */
    private static void shinraTensei(ServerPlayer player) {
        if (onCooldown(player, SHINRA_CD)) return;
        if (!ChakraSystem.spend(player, SHINRA_COST)) return;
        for (Entity entity : player.m_284548_().m_6249_(player, player.m_20191_().m_82400_(18.0),
                candidate -> !(candidate instanceof ItemEntity))) {
            Vec3 away = entity.m_20182_().m_82546_(player.m_20182_());
            // An entity on the player's exact position (distance under 0.1) has no direction to
            // push along, so it is pushed straight up instead.
            if (away.m_82556_() < 0.01) away = new Vec3(0.0, 1.0, 0.0);
            entity.m_20256_(away.m_82541_().m_82490_(3.8).m_82520_(0.0, 0.65, 0.0));
            // Marks the velocity change to be sent to clients; the same pattern is used wherever
            // this class sets an entity's motion.
            entity.f_19864_ = true;
            if (entity instanceof LivingEntity living) {
                living.m_6469_(player.m_269291_().m_269075_(player), 10.0F);
            }
        }
        particles(player.m_284548_(), player.m_20182_().m_82520_(0.0, 1.0, 0.0),
                new Vector3f(0.5F, 0.35F, 0.65F), 150);
        cooldown(player, SHINRA_CD, 400);
    }

    /**
     * Only records the target's UUID and a 100-tick hold; playerTick performs the pull. The
     * cooldown equals the hold, so a new cast is possible when the old pull ends.
     */
    private static void banshoTenin(ServerPlayer player) {
        if (onCooldown(player, BANSHO_CD)) return;
        Entity target = targetEntity(player, 50.0);
        if (target == null) return;
        if (!ChakraSystem.spend(player, BANSHO_COST)) return;
        player.getPersistentData().m_128362_(BANSHO_TARGET, target.m_20148_());
        player.getPersistentData().m_128405_(BANSHO_HOLD, 100);
        cooldown(player, BANSHO_CD, 100);
    }

    /**
     * The core sits 22 blocks along the look direction. Its stored Y is 10 blocks higher, so the
     * particles here appear at the unraised point while the pull in playerTick uses the raised
     * one.
     */
    private static void chibakuTensei(ServerPlayer player) {
        if (onCooldown(player, CHIBAKU_CD)) return;
        if (!ChakraSystem.spend(player, CHIBAKU_COST)) return;
        Vec3 core = player.m_146892_().m_82549_(player.m_20154_().m_82490_(22.0));
        player.getPersistentData().m_128405_(CHIBAKU, 300);
        player.getPersistentData().m_128347_("V6ChibakuX", core.f_82479_);
        player.getPersistentData().m_128347_("V6ChibakuY", core.f_82480_ + 10.0);
        player.getPersistentData().m_128347_("V6ChibakuZ", core.f_82481_);
        particles(player.m_284548_(), core, new Vector3f(0.12F, 0.08F, 0.18F), 180);
        cooldown(player, CHIBAKU_CD, 6000);
    }

    /**
     * Runs for server players only. The START phase just reasserts no-clip, no-gravity, zero fall
     * distance and airborne state for either Kamui mode. Everything else runs at END: cooldowns,
     * mastery, Kamui, Bansho and Chibaku.
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof ServerPlayer player)) return;
        if (event.phase == TickEvent.Phase.START) {
            if (player.getPersistentData().m_128471_(NATIVE_KAMUI_HELD)
                    || player.getPersistentData().m_128451_(PHASE) > 0) {
                player.f_19794_ = true;
                player.m_20242_(true);
                player.f_19789_ = 0.0F;
                player.m_6853_(false);
            }
            return;
        }
        tickDown(player, AMATERASU_CD);
        tickDown(player, KAMUI_CD);
        tickDown(player, SHINRA_CD);
        tickDown(player, BANSHO_CD);
        tickDown(player, CHIBAKU_CD);
        tickDown(player, PATH_CD);
        // Mastery grows only while the activated tag is set and the player is actually riding a
        // Susanoo, stopping at 40000.
        if (player.getPersistentData().m_128471_("susanoo_activated")
                && player.m_20202_() instanceof EntitySusanooBase) {
            int mastery = player.getPersistentData().m_128451_(SUSANOO_MASTERY);
            if (mastery < SUSANOO_MASTERY_GATES[SUSANOO_MASTERY_GATES.length - 1]) {
                player.getPersistentData().m_128405_(SUSANOO_MASTERY, mastery + 1);
            }
        }

        // Taking off the dojutsu ends the hold at once. Otherwise the counter rises and flags are
        // reapplied every tick, while the client sync runs only every 10 ticks.
        if (player.getPersistentData().m_128471_(NATIVE_KAMUI_HELD)) {
            if (!ChakraSystem.isWearingDojutsu(player)) {
                stopNativeKamui(player, false);
            } else {
                int heldTicks = player.getPersistentData().m_128451_(NATIVE_KAMUI_TICKS) + 1;
                player.getPersistentData().m_128405_(NATIVE_KAMUI_TICKS, heldTicks);
                player.f_19794_ = true;
                player.m_20242_(true);
                player.f_19789_ = 0.0F;
                player.m_6853_(false);
                player.m_20331_(true);
                if (heldTicks % 10 == 0) syncNoClip(player, true);
                // Drains chakra every 10 ticks; forced release after 600 ticks
                if ((heldTicks % 10 == 0 && !ChakraSystem.spendExact(player, 1.0))
                        || heldTicks >= 600) stopNativeKamui(player, heldTicks < 600);
            }
        }

        // Toggled phase: removing the dojutsu cancels it with the 400-tick cooldown. Otherwise it
        // counts down, and on the tick it reads 1 it is stored as 0 and the player is released in
        // that same tick.
        int phase = player.getPersistentData().m_128451_(PHASE);
        if (phase > 0 && !ChakraSystem.isWearingDojutsu(player)) {
            player.getPersistentData().m_128405_(PHASE, 0);
            player.m_20331_(player.m_150110_().f_35934_);
            player.f_19794_ = false;
            player.m_20242_(false);
            syncNoClip(player, false);
            cooldown(player, KAMUI_CD, 400);
            phase = 0;
        }
        if (phase > 0) {
            player.getPersistentData().m_128405_(PHASE, phase - 1);
            player.m_20331_(true);
            player.f_19794_ = true;
            player.m_20242_(true);
            player.f_19789_ = 0.0F;
            player.m_6853_(false);
            if (phase == 1) {
                player.m_20331_(player.m_150110_().f_35934_);
                player.f_19794_ = false;
                player.m_20242_(false);
                syncNoClip(player, false);
                cooldown(player, KAMUI_CD, 400);
            }
        }
        // While the hold lasts, the target's velocity is set to 0.35 × (anchor − target) plus the
        // player's own velocity, with the anchor 2.25 blocks in front of the eyes. A target not
        // found in the player's current level is skipped, but the hold still counts down; the UUID
        // is dropped at the final tick.
        int hold = player.getPersistentData().m_128451_(BANSHO_HOLD);
        if (hold > 0 && player.getPersistentData().m_128403_(BANSHO_TARGET)) {
            Entity target = player.m_284548_().m_8791_(player.getPersistentData().m_128342_(BANSHO_TARGET));
            if (target != null) {
                Vec3 anchor = player.m_146892_().m_82549_(player.m_20154_().m_82490_(2.25));
                Vec3 pull = anchor.m_82546_(target.m_20182_());
                target.m_20256_(pull.m_82490_(0.35).m_82549_(player.m_20184_()));
                target.f_19864_ = true;
            }
            player.getPersistentData().m_128405_(BANSHO_HOLD, hold - 1);
            if (hold == 1) player.getPersistentData().m_128473_(BANSHO_TARGET);
        }
        // Affects every entity except the caster inside a box reaching 28 blocks from the core.
        // Entities farther than about 1.41 blocks (squared distance above 2) get half their
        // velocity plus 0.32 toward the core; nearer ones keep their motion.
        int chibaku = player.getPersistentData().m_128451_(CHIBAKU);
        if (chibaku > 0) {
            player.getPersistentData().m_128405_(CHIBAKU, chibaku - 1);
            Vec3 core = new Vec3(player.getPersistentData().m_128459_("V6ChibakuX"),
                    player.getPersistentData().m_128459_("V6ChibakuY"),
                    player.getPersistentData().m_128459_("V6ChibakuZ"));
            AABB area = new AABB(core, core).m_82400_(28.0);
            for (Entity entity : player.m_284548_().m_45933_(player, area)) {
                Vec3 pull = core.m_82546_(entity.m_20182_());
                if (pull.m_82556_() > 2.0)
                    entity.m_20256_(entity.m_20184_().m_82490_(0.5).m_82549_(pull.m_82541_().m_82490_(0.32)));
                entity.f_19864_ = true;
            }
            // Smoke-style particles only on every fifth remaining tick, to limit packet volume
            // over the 300-tick effect.
            if (chibaku % 5 == 0) {
                player.m_284548_().m_8767_(ParticleTypes.f_123789_, core.f_82479_, core.f_82480_, core.f_82481_, 25,
                        2.0, 2.0, 2.0, 0.04);
            }
        }
    }

    /**
     * Applies to any living entity carrying a burn count, and does nothing on the client. Each
     * tick it decrements the count and re-ignites for 2 seconds. Every 10 ticks of the entity's
     * age it deals 2 damage and shows particles, so 1200 burn ticks deal about 240 damage if
     * nothing intervenes.
     */
    @SubscribeEvent
    public static void livingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        int burn = living.getPersistentData().m_128451_(AMATERASU_BURN);
        if (burn <= 0 || living.m_9236_().f_46443_) return;
        living.getPersistentData().m_128405_(AMATERASU_BURN, burn - 1);
        living.m_20254_(2);
        if (living.f_19797_ % 10 == 0) {
            living.m_6469_(living.m_269291_().m_269425_(), 2.0F);
            if (living.m_9236_() instanceof ServerLevel level) {
                particles(level, living.m_146892_(), new Vector3f(0.01F, 0.01F, 0.01F), 20);
            }
        }
    }

    /**
     * Fires on any tamed animal's death whose owner is online, including the wolves from
     * animalPath, since those are tamed to the caster. The first awakenable base Sharingan found
     * is replaced in place with a random Amaterasu or Kamui Mangekyo.
     */
    @SubscribeEvent
    public static void petDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof TamableAnimal pet)
                || pet.m_21805_() == null || !(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(pet.m_21805_());
        if (owner == null) return;
        SharinganRef baseRef = findBaseSharingan(owner);
        if (baseRef == null) return;
        ItemStack base = baseRef.get();
        ItemStack awakened = new ItemStack(owner.m_217043_().m_188499_()
                ? V6Items.AMATERASU_MANGEKYO.get() : V6Items.KAMUI_MANGEKYO.get());
        // The base stack's tag is copied across so its data carries over; the owner is set only if
        // the copied data had none.
        if (base.m_41782_()) awakened.m_41751_(base.m_41783_().m_6426_());
        if (awakened.m_41720_() instanceof ItemDojutsu.Base dojutsu && dojutsu.getOwnerId(awakened) == null) {
            dojutsu.setOwner(awakened, owner);
        }
        baseRef.set(awakened);
        // Sent to chat rather than the action bar (false), unlike the other messages in this
        // class.
        owner.m_5661_(Component.m_237113_("Grief twists your Sharingan into Mangekyo."), false);
        particles(owner.m_284548_(), owner.m_146892_(), new Vector3f(0.8F, 0.0F, 0.0F), 120);
    }

    /**
     * Adds one roll per chest: weight 1 for the base Sharingan against 39 for nothing, a 1-in-40
     * chance per matching chest.
     */
    @SubscribeEvent
    public static void chestLoot(LootTableLoadEvent event) {
        ResourceLocation id = event.getName();
        if (!"minecraft".equals(id.m_135827_()) || !OVERWORLD_CHEST_LOOT.contains(id.m_135815_())) return;
        event.getTable().addPool(LootPool.m_79043_().name("voidscythe_sharingan")
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79076_(LootItem.m_79579_(V6Items.BASE_SHARINGAN.get()).m_79707_(1))
                .m_79076_(EmptyLootItem.m_79533_().m_79707_(39)).m_79082_());
    }

    /**
     * Search order: the active dojutsu slot, then the other dojutsu slots (skipping the active
     * one), then every slot of the player's inventory container. It returns a reference that reads
     * and writes that exact slot, or null if nothing qualifies.
     */
    private static SharinganRef findBaseSharingan(ServerPlayer player) {
        DojutsuSlotInventory.StackRef active = DojutsuSlotInventory.getActiveRef(player);
        if (isAwakenableBase(active == null ? ItemStack.f_41583_ : active.get(), player)) {
            return new SharinganRef(active::get, active::set);
        }
        for (var ref : DojutsuSlotInventory.allRefs(player)) {
            if ((active == null || ref.slot() != active.slot()) && isAwakenableBase(ref.get(), player)) {
                return new SharinganRef(ref::get, ref::set);
            }
        }
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            // Copied into an effectively final local so the lambdas keep pointing at this slot
            // after the loop moves on.
            int inventorySlot = slot;
            if (isAwakenableBase(player.m_150109_().m_8020_(slot), player)) {
                return new SharinganRef(() -> player.m_150109_().m_8020_(inventorySlot),
                        stack -> player.m_150109_().m_6836_(inventorySlot, stack));
            }
        }
        return null;
    }

    /**
     * Only the base Sharingan qualifies. An owned copy qualifies only for its owner, while unowned
     * copies, or stacks whose item is not an ItemDojutsu.Base, qualify for anyone.
     */
    private static boolean isAwakenableBase(ItemStack stack, ServerPlayer player) {
        if (!stack.m_150930_(V6Items.BASE_SHARINGAN.get())) return false;
        if (stack.m_41720_() instanceof ItemDojutsu.Base dojutsu) {
            UUID owner = dojutsu.getOwnerId(stack);
            return owner == null || owner.equals(player.m_20148_());
        }
        return true;
    }

    /**
     * A slot-agnostic handle, so petDeath can replace the stack without knowing whether it came
     * from a dojutsu slot or the plain inventory.
     */
    private record SharinganRef(Supplier<ItemStack> getter,
                                Consumer<ItemStack> setter) {
        ItemStack get() {
            return getter.get();
        }

        void set(ItemStack stack) {
            setter.accept(stack);
        }
    }

    /**
     * Gathers living entities in the player's box stretched along the look vector by range and
     * padded by 2. It keeps those whose box, grown by 0.65, is crossed by the eye-to-end segment,
     * and returns the one nearest the player, or null.
     */
    private static Entity targetEntity(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        AABB search = player.m_20191_().m_82369_(player.m_20154_().m_82490_(range)).m_82400_(2.0);
        List<Entity> entities = player.m_9236_().m_6249_(player, search, Entity::m_6084_);
        return entities.stream()
                .filter(e -> e.m_20191_().m_82400_(0.65).m_82371_(eye, end).isPresent())
                .min(Comparator.comparingDouble(e -> e.m_20280_(player)))
                .orElse(null);
    }

    /**
     * Also reports the remaining time, rounded up to whole seconds: 21 ticks shows 2s and 20 ticks
     * shows 1s.
     */
    private static boolean onCooldown(ServerPlayer player, String key) {
        int ticks = player.getPersistentData().m_128451_(key);
        if (ticks <= 0) return false;
        player.m_5661_(Component.m_237113_("Dojutsu cooldown: " + ((ticks + 19) / 20) + "s"), true);
        return true;
    }

    /**
     * Overwrites any remaining time rather than adding to it.
     */
    private static void cooldown(ServerPlayer player, String key, int ticks) {
        player.getPersistentData().m_128405_(key, ticks);
    }

    /**
     * Counts down by one per call and never goes below zero; absent keys stay absent.
     */
    private static void tickDown(ServerPlayer player, String key) {
        int value = player.getPersistentData().m_128451_(key);
        if (value > 0) player.getPersistentData().m_128405_(key, value - 1);
    }

    /**
     * Dark dust at scale 1.4, spread 0.8 on each axis, shared by all the coloured bursts here.
     */
    private static void particles(ServerLevel level, Vec3 at, Vector3f color, int count) {
        level.m_8767_(new DustParticleOptions(color, 1.4F), at.f_82479_, at.f_82480_, at.f_82481_, count, 0.8, 0.8, 0.8, 0.03);
    }

    private DojutsuSystem() {
    }
}
