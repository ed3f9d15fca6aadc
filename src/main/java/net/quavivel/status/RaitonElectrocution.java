/*
 * Keeps an electric-shock status on living entities as five entries in their Forge persistent data
 * and plays it out tick by tick. apply starts or refreshes the status, capping length at MAX_TICKS
 * and stacked intensity at MAX_INTENSITY. The subscribed tick handler counts the status down and
 * runs two countdowns: one replays the visual effect, the other calls discharge. discharge deals
 * jutsu damage scaled by intensity and wetness, jolts the victim's velocity and plays a crackle.
 * When the victim is wet, conduct feeds a weaker status to wet neighbours through apply, so a
 * chain grows outward one discharge at a time.
 */
package net.quavivel.status;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.item.ItemJutsu;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.nydoraiton.NydoRaitonVfx;

/** Keeps lightning control as repeated bodily shocks instead of a one-off hit. */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class RaitonElectrocution {
    /**
     * Every key here is removed by clear, so any new key must be added there as well or it will
     * survive into the next run.
     */
    private static final String NBT_TICKS = "NydoElectrocutedTicks";
    private static final String NBT_INTENSITY = "NydoElectrocutedIntensity";
    private static final String NBT_SOURCE = "NydoElectrocutedSource";
    private static final String NBT_NEXT_DAMAGE = "NydoElectrocutedNextDamage";
    private static final String NBT_NEXT_VFX = "NydoElectrocutedNextVfx";
    /**
     * The countdown fires on the tick after it reaches 0, so discharges land every 11 ticks (ticks
     * 1, 12, 23 and so on).
     */
    private static final int DAMAGE_INTERVAL = 10; // 0.5 sec
    /**
     * Uses the same countdown pattern, so the visual replays every 56 ticks.
     */
    private static final int VFX_INTERVAL = 55;
    private static final int MAX_TICKS = 200; // 10 secs
    private static final float MAX_INTENSITY = 5.0F;
    private static final float DAMAGE_PER_INTENSITY = 0.90F;
    private static final double WET_MULTIPLIER = 1.6D;
    private static final double SPASM_STRENGTH = 0.22D;
    private static final double CONDUCT_RADIUS = 3.5D;

    private RaitonElectrocution() {
    }

    public static void apply(@Nullable LivingEntity victim, @Nullable LivingEntity source, int ticks, float intensity) {
        if (victim == null || victim.m_9236_().m_5776_() || !victim.m_6084_() || ticks <= 0) {
            return;
        }
        CompoundTag data = victim.getPersistentData();
        int current = data.m_128451_(NBT_TICKS);
        // A run whose ticks have reached 0 still keeps its old intensity and source, because the
        // tick handler never clears them; wiping them here stops a fresh shock from stacking on a
        // stale value.
        if (current <= 0) {
            clear(victim);
        }
        // Refreshing extends the run and never shortens it: current 30 with ticks 40 gives 40,
        // current 180 with ticks 60 keeps 180, and ticks 500 is capped at 200.
        data.m_128405_(NBT_TICKS, Math.min(MAX_TICKS, Math.max(current, ticks)));
        // Intensity adds up across calls, for example 4 plus 2 clamps to 5.
        data.m_128350_(NBT_INTENSITY, Mth.m_14036_(data.m_128457_(NBT_INTENSITY) + intensity, 0.0F, MAX_INTENSITY));
        if (source != null) {
            data.m_128362_(NBT_SOURCE, source.m_20148_());
        }
        // A new run resets both countdowns to 0, so the first handled tick both plays the visual
        // and discharges. A refresh keeps the countdowns already running.
        if (current <= 0) {
            data.m_128405_(NBT_NEXT_DAMAGE, 0);
            data.m_128405_(NBT_NEXT_VFX, 0);
            crack(victim, 1.0F);
        }
    }

    /**
     * Checks only the tick count, since intensity and source may linger after a run ends.
     */
    public static boolean isElectrocuted(@Nullable LivingEntity entity) {
        return entity != null && entity.getPersistentData().m_128451_(NBT_TICKS) > 0;
    }

    public static float intensity(@Nullable LivingEntity entity) {
        return entity == null ? 0.0F : entity.getPersistentData().m_128457_(NBT_INTENSITY);
    }

    public static void clear(@Nullable LivingEntity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.m_128473_(NBT_TICKS);
        data.m_128473_(NBT_INTENSITY);
        data.m_128473_(NBT_SOURCE);
        data.m_128473_(NBT_NEXT_DAMAGE);
        data.m_128473_(NBT_NEXT_VFX);
    }

    /**
     * The tick count is decremented before the effects run, so the tick that moves it from 1 to 0
     * can still discharge.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag data = victim.getPersistentData();
        int remaining = data.m_128451_(NBT_TICKS);
        if (remaining <= 0) {
            return;
        }
        // A victim that is no longer alive has every key removed, so nothing carries over.
        if (!victim.m_6084_()) {
            clear(victim);
            return;
        }
        data.m_128405_(NBT_TICKS, remaining - 1);
        boolean wet = victim.m_20070_();
        // Stored intensity is floored at 0.5 for damage, sound and visuals; it is not written
        // back.
        float intensity = Math.max(0.5F, data.m_128457_(NBT_INTENSITY));
        int nextVfx = data.m_128451_(NBT_NEXT_VFX);
        if (nextVfx <= 0) {
            data.m_128405_(NBT_NEXT_VFX, VFX_INTERVAL);
            playVfx(victim, intensity, wet);
        } else {
            data.m_128405_(NBT_NEXT_VFX, nextVfx - 1);
        }
        int nextDamage = data.m_128451_(NBT_NEXT_DAMAGE);
        if (nextDamage > 0) {
            data.m_128405_(NBT_NEXT_DAMAGE, nextDamage - 1);
            return;
        }
        data.m_128405_(NBT_NEXT_DAMAGE, DAMAGE_INTERVAL);
        discharge(victim, data, intensity, wet);
    }

    /**
     * Each discharge deliberately overrides hurt-resistance, but only for this
     * tiny interval immediately before dealing the next nerve-strike.
     */
    private static void discharge(LivingEntity victim, CompoundTag data, float intensity, boolean wet) {
        LivingEntity source = resolveSource(victim, data);
        // Intensity 5 when wet gives 5 × 0.9 × 1.6 = 7.2 damage; intensity 2 when dry gives 1.8.
        // With no living source, the victim itself is passed as the dealer.
        float damage = intensity * DAMAGE_PER_INTENSITY * (float) (wet ? WET_MULTIPLIER : 1.0D);
        Entity dealer = source != null ? source : victim;
        // The value of f_19802_ is saved, zeroed for the hit and then restored minus
        // DAMAGE_INTERVAL, floored at 0: a saved 15 becomes 5 and a saved 8 becomes 0.
        int savedHurtTime = victim.f_19802_;
        victim.f_19802_ = 0;
        victim.m_6469_(ItemJutsu.causeJutsuDamage(dealer, source), damage);
        victim.f_19802_ = Math.max(0, savedHurtTime - DAMAGE_INTERVAL);
        spasm(victim, intensity);
        // The volume is clamped between 0.45 and 1.0: intensity 2 gives 0.65 and intensity 5 gives
        // 0.95.
        crack(victim, Mth.m_14036_(0.45F + intensity * 0.10F, 0.45F, 1.0F));
        if (wet) {
            conduct(victim, source, intensity);
        }
    }

    private static void spasm(LivingEntity victim, float intensity) {
        // At intensity 5 the kick is 0.22 × 1.2 = 0.264. Horizontal jitter is within ±0.132, and
        // the vertical jitter lies between 0 and 0.132, so it is never downward.
        double kick = SPASM_STRENGTH * (0.6D + intensity * 0.12D);
        Vec3 jitter = new Vec3(
                (victim.m_217043_().m_188500_() - 0.5D) * kick,
                victim.m_217043_().m_188500_() * kick * 0.5D,
                (victim.m_217043_().m_188500_() - 0.5D) * kick);
        victim.m_20256_(victim.m_20184_().m_82549_(jitter));
        victim.f_19812_ = true;
        if (victim instanceof Player player) {
            player.f_19864_ = true;
        }
    }

    /**
     * Being wet makes the chain behave like a grounded conductor: strong raiton
     * jumps to other soaked entities standing close by.
     */
    private static void conduct(LivingEntity victim, @Nullable LivingEntity source, float intensity) {
        // Each hop passes on half the intensity, so a chain of 5, 2.5, 1.25 and then 0.625 stops
        // at that last entity, because its value is below 1.
        if (intensity < 1.0F) {
            return;
        }
        for (LivingEntity near : victim.m_9236_().m_6443_(LivingEntity.class,
                victim.m_20191_().m_82400_(CONDUCT_RADIUS),
                e -> e != victim && e != source && e.m_6084_() && e.m_20070_() && !isElectrocuted(e))) {
            apply(near, source, 40, intensity * 0.5F);
        }
    }

    /**
     * The sound is looked up by id on every call; if it is not registered, the method stays silent
     * and does not fail.
     */
    private static void crack(LivingEntity victim, float volume) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:electricity"));
        if (sound != null) {
            victim.m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), sound,
                    SoundSource.HOSTILE, volume, 1.25F + victim.m_217043_().m_188501_() * 0.35F);
        }
    }

    /**
     * The scale is clamped between 0.6 and 1.9: intensity 5 when wet gives 1.89, intensity 5 when
     * dry gives 1.4, and the floor of 0.5 gives 0.14, which rises to 0.6.
     */
    private static void playVfx(LivingEntity victim, float intensity, boolean wet) {
        NydoVfx.play(victim.m_9236_(), NydoRaitonVfx.ELECTROCUTED, victim.m_20191_().m_82399_(),
                new Vec3(0.0D, 1.0D, 0.0D), victim, null,
                Mth.m_14036_(intensity * 0.28F * (wet ? 1.35F : 1.0F), 0.6F, 1.9F), 0, 96.0D);
    }

    @Nullable
    private static LivingEntity resolveSource(LivingEntity victim, CompoundTag data) {
        // The source is only resolved in a ServerLevel. A missing id, an entity that cannot be
        // found or one that is not living all yield null.
        if (!data.m_128403_(NBT_SOURCE) || !(victim.m_9236_() instanceof ServerLevel server)) {
            return null;
        }
        UUID id = data.m_128342_(NBT_SOURCE);
        Entity entity = server.m_8791_(id);
        return entity instanceof LivingEntity living ? living : null;
    }
}
