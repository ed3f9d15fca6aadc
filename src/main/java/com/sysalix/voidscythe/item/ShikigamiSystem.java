package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Ten Shadows half of the King of Curses: shikigami summoned from the caster's shadow, the
 * Mahoraga ritual, reverse cursed technique output and the shadow item store. Summons are plain
 * mobs bound to their caster and tracked here per caster, newest last; they hunt whatever their
 * caster last struck and are removed on dismissal or when they drift out of reach. Like the King
 * of Curses queues, the tracking is server-wide and not saved.
 */
@Mod.EventBusSubscriber(
        modid = "voidscythe",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class ShikigamiSystem {
    private static final String SHADOW_STORAGE_TAG = "VoidScytheShadowStorage";
    private static final int SHADOW_STORAGE_SLOTS = 9;
    /** Shikigami further than this from their caster, or in another dimension, return to the shadow. */
    private static final double LEASH_RANGE = 64.0D;
    private static final int MAHORAGA_RITUAL_TICKS = 60;

    private static final Map<UUID, Deque<Summon>> SUMMONS = new HashMap<>();
    private static final List<Ritual> RITUALS = new ArrayList<>();

    private ShikigamiSystem() {
    }

    /** A pressurised water jet along the view line; every living thing on the line is hit once. */
    public static boolean piercingWater(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        double range = 36.0D;
        double width = 0.9D;
        boolean pvp = level.m_7654_().m_129799_();
        for (int i = 1; i <= (int) range; i++) {
            Vec3 point = eye.m_82549_(forward.m_82490_(i));
            level.m_8767_(ParticleTypes.f_123769_,
                    point.f_82479_, point.f_82480_, point.f_82481_, 6, 0.12D, 0.12D, 0.12D, 0.02D);
        }
        AABB sweep = player.m_20191_().m_82369_(forward.m_82490_(range)).m_82400_(width + 1.0D);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, sweep, LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) {
                continue;
            }
            Vec3 offset = target.m_20191_().m_82399_().m_82546_(eye);
            double along = offset.m_82526_(forward);
            if (along <= 0.0D || along > range) {
                continue;
            }
            // Distance from the jet's axis, widened by the target's own width.
            double off = offset.m_82546_(forward.m_82490_(along)).m_82553_();
            if (off > width + target.m_20205_() * 0.5D) {
                continue;
            }
            LegendaryTrueDamageEvents.hurt(player, target, level.m_269111_().m_269075_(player), 30.0F);
            target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(0.8D)));
            target.f_19864_ = true;
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 1.3F, 1.6F);
        return true;
    }

    /** Two Divine Dogs, white and black. Fails while both are already out. */
    public static boolean summonDivineDogs(ServerLevel level, ServerPlayer player) {
        if (count(player, Kind.DIVINE_DOG) >= 2) {
            player.m_5661_(Component.m_237113_("The Divine Dogs are already summoned")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        boolean any = false;
        for (String colour : new String[]{"White", "Black"}) {
            if (count(player, Kind.DIVINE_DOG) >= 2) {
                break;
            }
            any |= summon(level, player, Kind.DIVINE_DOG, "Divine Dog: " + colour) != null;
        }
        return any;
    }

    /**
     * The two dogs merge into Divine Dog: Totality. Any dogs still out are absorbed into it; only one
     * Totality may exist at a time.
     */
    public static boolean summonDivineDogTotality(ServerLevel level, ServerPlayer player) {
        if (count(player, Kind.TOTALITY) > 0) {
            return false;
        }
        dismissKind(level.m_7654_(), player, Kind.DIVINE_DOG);
        return summon(level, player, Kind.TOTALITY, "Divine Dog: Totality") != null;
    }

    /**
     * "With this treasure I summon": the ritual takes three seconds, during which the caster is
     * rooted; Mahoraga then appears in front of the caster. Only one ritual or Mahoraga at a time.
     */
    public static boolean startMahoragaRitual(ServerLevel level, ServerPlayer player) {
        if (count(player, Kind.MAHORAGA) > 0) {
            return false;
        }
        for (Ritual ritual : RITUALS) {
            if (ritual.ownerId.equals(player.m_20148_())) {
                return false;
            }
        }
        RITUALS.add(new Ritual(level.m_46472_(), player.m_20148_(), MAHORAGA_RITUAL_TICKS));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, MAHORAGA_RITUAL_TICKS, 4, false, false, true));
        player.m_5661_(Component.m_237113_("With this treasure I summon...")
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.0F, 0.5F);
        return true;
    }

    /** Merged Beast Agito, a composite of several shikigami. Only one at a time. */
    public static boolean summonAgito(ServerLevel level, ServerPlayer player) {
        if (count(player, Kind.AGITO) > 0) {
            return false;
        }
        return summon(level, player, Kind.AGITO, "Merged Beast Agito") != null;
    }

    /**
     * Reverse cursed technique output: heals the caster and every living shikigami of the caster
     * within 16 blocks, and lifts the caster's harmful effects. Fails when nothing needs it.
     */
    public static boolean rctOutput(ServerLevel level, ServerPlayer player) {
        boolean used = false;
        if (player.m_21223_() < player.m_21233_()) {
            player.m_5634_(24.0F);
            used = true;
        }
        for (MobEffectInstance effect : new ArrayList<>(player.m_21220_())) {
            if (!effect.m_19544_().m_19486_()) {
                player.m_21195_(effect.m_19544_());
                used = true;
            }
        }
        for (Mob mob : living(level.m_7654_(), player)) {
            if (mob.m_9236_() == level && mob.m_20280_(player) <= 16.0D * 16.0D && mob.m_21223_() < mob.m_21233_()) {
                mob.m_5634_(mob.m_21233_() * 0.5F);
                used = true;
            }
        }
        if (used) {
            level.m_8767_(ParticleTypes.f_123750_,
                    player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 24, 0.5D, 0.8D, 0.5D, 0.02D);
        }
        return used;
    }

    /**
     * The Giant Nue dives through the target area: lightning falls on up to four enemies within 24
     * blocks in front of the caster, each also taking the Nue's electric damage.
     */
    public static boolean summonGiantNue(ServerLevel level, ServerPlayer player) {
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        AABB area = player.m_20191_().m_82369_(forward.m_82490_(24.0D)).m_82400_(6.0D);
        boolean pvp = level.m_7654_().m_129799_();
        int struck = 0;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            if (struck >= 4) {
                break;
            }
            // Targets behind the caster and the caster's own shikigami are passed over.
            if (!canHit(player, target, pvp) || isShikigamiOf(target, player)
                    || target.m_20182_().m_82546_(player.m_20182_()).m_82526_(forward) <= 0.0D) {
                continue;
            }
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt != null) {
                bolt.m_20874_(true);
                bolt.m_7678_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 0.0F, 0.0F);
                level.m_7967_(bolt);
            }
            LegendaryTrueDamageEvents.hurt(player, target, level.m_269111_().m_269075_(player), 36.0F);
            struck++;
        }
        if (struck == 0) {
            return false;
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.4F, 1.2F);
        return true;
    }

    /**
     * Sinks the held item into the caster's shadow, or, with an empty main hand, draws the last
     * stored item back out. Nine slots; fails when full, or empty and nothing is held.
     */
    public static boolean shadowStorage(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        ListTag stored = data.m_128437_(SHADOW_STORAGE_TAG, 10);
        ItemStack held = player.m_21205_();
        if (!held.m_41619_()) {
            if (stored.size() >= SHADOW_STORAGE_SLOTS) {
                player.m_5661_(Component.m_237113_("The shadow is full").m_130940_(ChatFormatting.GRAY), true);
                return false;
            }
            stored.add(held.m_41739_(new CompoundTag()));
            data.m_128365_(SHADOW_STORAGE_TAG, stored);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_5661_(Component.m_237113_("Stored in shadow: " + held.m_41786_().getString()
                    + " (" + stored.size() + "/" + SHADOW_STORAGE_SLOTS + ")").m_130940_(ChatFormatting.DARK_GRAY), true);
            return true;
        }
        if (stored.isEmpty()) {
            return false;
        }
        ItemStack drawn = ItemStack.m_41712_(stored.m_128728_(stored.size() - 1));
        stored.remove(stored.size() - 1);
        data.m_128365_(SHADOW_STORAGE_TAG, stored);
        player.m_21008_(InteractionHand.MAIN_HAND, drawn);
        player.m_5661_(Component.m_237113_("Drawn from shadow: " + drawn.m_41786_().getString())
                .m_130940_(ChatFormatting.DARK_GRAY), true);
        return true;
    }

    /**
     * Returns shikigami to the shadow: all of them (and any ritual in progress) when sneaking,
     * otherwise the newest one. Fails when there is nothing to dismiss.
     */
    public static boolean dismiss(ServerLevel level, ServerPlayer player, boolean all) {
        MinecraftServer server = level.m_7654_();
        boolean any = false;
        if (all) {
            any = RITUALS.removeIf(ritual -> ritual.ownerId.equals(player.m_20148_()));
        }
        Deque<Summon> owned = SUMMONS.get(player.m_20148_());
        while (owned != null && !owned.isEmpty()) {
            Summon summon = owned.pollLast();
            Entity entity = summon.resolve(server);
            if (entity != null) {
                vanish(entity);
                any = true;
                if (!all) {
                    break;
                }
            }
        }
        if (owned != null && owned.isEmpty()) {
            SUMMONS.remove(player.m_20148_());
        }
        return any;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        MinecraftServer server = event.getServer();
        tickRituals(server);
        tickSummons(server);
    }

    private static void tickRituals(MinecraftServer server) {
        Iterator<Ritual> iterator = RITUALS.iterator();
        while (iterator.hasNext()) {
            Ritual ritual = iterator.next();
            ServerLevel level = server.m_129880_(ritual.dimension);
            ServerPlayer owner = server.m_6846_().m_11259_(ritual.ownerId);
            // A caster who left or changed dimension abandons the ritual.
            if (level == null || owner == null || owner.m_9236_() != level || !owner.m_6084_()) {
                iterator.remove();
                continue;
            }
            if (--ritual.remaining > 0) {
                level.m_8767_(ParticleTypes.f_123762_,
                        owner.m_20185_(), owner.m_20186_() + 0.2D, owner.m_20189_(), 6, 1.2D, 0.1D, 1.2D, 0.01D);
                continue;
            }
            iterator.remove();
            if (summon(level, owner, Kind.MAHORAGA, "Eight-Handled Sword Divergent Sila Divine General Mahoraga") != null) {
                owner.m_5661_(Component.m_237113_("Mahoraga")
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
            }
        }
    }

    private static void tickSummons(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Deque<Summon>>> owners = SUMMONS.entrySet().iterator();
        while (owners.hasNext()) {
            Map.Entry<UUID, Deque<Summon>> entry = owners.next();
            ServerPlayer owner = server.m_6846_().m_11259_(entry.getKey());
            Iterator<Summon> summons = entry.getValue().iterator();
            while (summons.hasNext()) {
                Entity entity = summons.next().resolve(server);
                if (!(entity instanceof Mob mob) || !mob.m_6084_()) {
                    summons.remove();
                    continue;
                }
                // Out of the caster's reach the shikigami returns to the shadow.
                if (owner == null || owner.m_9236_() != mob.m_9236_() || mob.m_20280_(owner) > LEASH_RANGE * LEASH_RANGE) {
                    vanish(mob);
                    summons.remove();
                    continue;
                }
                LivingEntity prey = owner.m_21214_();
                if (prey != null && prey.m_6084_() && prey != mob && !isShikigamiOf(prey, owner)
                        && prey.m_9236_() == mob.m_9236_()) {
                    mob.m_6710_(prey);
                }
            }
            if (entry.getValue().isEmpty()) {
                owners.remove();
            }
        }
    }

    private static Mob summon(ServerLevel level, ServerPlayer player, Kind kind, String name) {
        Mob mob = kind.type().m_20615_(level);
        if (mob == null) {
            return null;
        }
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 at = player.m_20182_().m_82549_(new Vec3(forward.f_82479_, 0.0D, forward.f_82481_).m_82490_(kind.distance));
        mob.m_7678_(at.f_82479_, player.m_20186_(), at.f_82481_, player.m_146908_(), 0.0F);
        mob.m_6593_(Component.m_237113_(name).m_130940_(ChatFormatting.DARK_GRAY));
        if (mob instanceof TamableAnimal tame) {
            tame.m_21828_(player);
            tame.m_21816_(player.m_20148_());
        }
        AttributeInstance health = mob.m_21051_(Attributes.f_22276_);
        if (health != null) {
            health.m_22100_(kind.health);
        }
        AttributeInstance attack = mob.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            attack.m_22100_(kind.attack);
        }
        mob.m_21153_((float) kind.health);
        if (!level.m_7967_(mob)) {
            return null;
        }
        SUMMONS.computeIfAbsent(player.m_20148_(), id -> new ArrayDeque<>())
                .addLast(new Summon(level.m_46472_(), mob.m_20148_(), kind));
        level.m_8767_(ParticleTypes.f_123762_,
                mob.m_20185_(), mob.m_20186_() + 0.5D, mob.m_20189_(), 30, 0.6D, 0.6D, 0.6D, 0.02D);
        return mob;
    }

    private static void dismissKind(MinecraftServer server, ServerPlayer player, Kind kind) {
        Deque<Summon> owned = SUMMONS.get(player.m_20148_());
        if (owned == null) {
            return;
        }
        owned.removeIf(summon -> {
            if (summon.kind != kind) {
                return false;
            }
            Entity entity = summon.resolve(server);
            if (entity != null) {
                vanish(entity);
            }
            return true;
        });
    }

    private static int count(ServerPlayer player, Kind kind) {
        int n = 0;
        MinecraftServer server = player.m_20194_();
        for (Summon summon : SUMMONS.getOrDefault(player.m_20148_(), new ArrayDeque<>())) {
            Entity entity = summon.kind == kind && server != null ? summon.resolve(server) : null;
            if (entity != null && entity.m_6084_()) {
                n++;
            }
        }
        return n;
    }

    private static List<Mob> living(MinecraftServer server, ServerPlayer player) {
        List<Mob> mobs = new ArrayList<>();
        for (Summon summon : SUMMONS.getOrDefault(player.m_20148_(), new ArrayDeque<>())) {
            if (summon.resolve(server) instanceof Mob mob && mob.m_6084_()) {
                mobs.add(mob);
            }
        }
        return mobs;
    }

    private static boolean isShikigamiOf(LivingEntity entity, Player owner) {
        for (Summon summon : SUMMONS.getOrDefault(owner.m_20148_(), new ArrayDeque<>())) {
            if (summon.entityId.equals(entity.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    private static boolean canHit(ServerPlayer player, LivingEntity target, boolean pvp) {
        return target != player && target.m_6084_() && (!(target instanceof Player) || pvp);
    }

    private static void vanish(Entity entity) {
        if (entity.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123762_,
                    entity.m_20185_(), entity.m_20186_() + 0.5D, entity.m_20189_(), 20, 0.5D, 0.5D, 0.5D, 0.02D);
        }
        entity.m_146870_();
    }

    /** Each shikigami, with the mob it takes form as, its health, attack and summon distance. */
    private enum Kind {
        DIVINE_DOG(40.0D, 10.0D, 2.0D),
        TOTALITY(120.0D, 22.0D, 2.5D),
        MAHORAGA(600.0D, 40.0D, 4.0D),
        AGITO(300.0D, 30.0D, 3.5D);

        private final double health;
        private final double attack;
        private final double distance;

        Kind(double health, double attack, double distance) {
            this.health = health;
            this.attack = attack;
            this.distance = distance;
        }

        private EntityType<? extends Mob> type() {
            return switch (this) {
                case DIVINE_DOG, TOTALITY -> EntityType.f_20499_;
                case MAHORAGA -> EntityType.f_217015_;
                case AGITO -> EntityType.f_20518_;
            };
        }
    }

    private record Summon(ResourceKey<Level> dimension, UUID entityId, Kind kind) {
        private Entity resolve(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            return level == null ? null : level.m_8791_(entityId);
        }
    }

    private static final class Ritual {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private int remaining;

        private Ritual(ResourceKey<Level> dimension, UUID ownerId, int remaining) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.remaining = remaining;
        }
    }
}
