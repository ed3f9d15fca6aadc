package com.solrilor.symbiote.event;

import com.solrilor.symbiote.config.SymbioteConfig;
import com.solrilor.symbiote.entity.InfectedZombieEntity;
import com.solrilor.symbiote.entity.NavigatorEntity;
import com.solrilor.symbiote.entity.WildHost;
import com.solrilor.symbiote.tracker.SymbioteStrain;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Infection roller at spawn + reapplication when a host joins a level.
 *
 * <p>Two responsibilities:
 *
 * <ul>
 *   <li><b>Roll on spawn:</b> for every eligible {@link Mob} finalising its
 *       spawn in a {@link ServerLevel}, with a per-mille chance of
 *       {@link SymbioteConfig#WILD_HOST_SPAWN_CHANCE} attach a {@link WildHost}
 *       with a random strain.</li>
 *
 *   <li><b>Reapply on join:</b> when a mob with an existing {@code WildHost}
 *       attachment joins a level, call {@link WildHost#reapply} so the stat
 *       boost is restored.</li>
 * </ul>
 *
 * <p>Filters exclude babies, bosses (Wither/Ender Dragon/Warden), aquatic +
 * flying entities, and special classes (Navigator, InfectedZombie).</p>
 */
@Mod.EventBusSubscriber(modid = "symbiote")
public final class WildHostSpawnListener {
    private WildHostSpawnListener() {}

    /** Roll for infection at spawn time. Never refuse the spawn. */
    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!WildHost.enabled()) return;
        Mob mob = event.getEntity();
        // Spawning outside a server level never rolls, so infection stays server-only.
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;
        if (!eligible(mob)) return;

        // Config is per-mille: a value of 25 gives 0.025, a 2.5% chance per eligible spawn.
        double chance = SymbioteConfig.WILD_HOST_SPAWN_CHANCE.get() / 1000.0;
        // A chance of 0 always returns here; 1000 or more infects every eligible mob.
        if (mob.m_217043_().m_188500_() >= chance) return;

        // Pick a strain uniformly at random.
        SymbioteStrain[] all = SymbioteStrain.values();
        // The mob's own random source is used, so every strain constant is equally likely.
        SymbioteStrain pick = all[mob.m_217043_().m_188503_(all.length)];

        WildHost.infect(mob, pick, level.m_46467_());
    }

    /** Reapply when an infected mob joins a level so the attribute boost is restored. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Client-side joins are ignored; the attachment is reapplied on the server only.
        if (event.getLevel().f_46443_) return;
        if (!WildHost.enabled()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Reapply runs on every join, including chunk reloads, for mobs already infected.
        if (WildHost.isInfected(mob)) {
            WildHost.reapply(mob);
        }
    }

    private static boolean eligible(Mob mob) {
        // An already infected mob is never rolled again, so one mob cannot be infected twice.
        if (WildHost.isInfected(mob)) return false;
        // Babies are never infected.
        if (mob.m_6162_()) return false;
        // Bosses are excluded.
        if (mob instanceof WitherBoss || mob instanceof EnderDragon || mob instanceof Warden) return false;
        // Aquatic and airborne checks use both class and behaviour, so a mob counts if either
        // matches.
        if (isAquatic(mob) || isAirborne(mob)) return false;
        if (mob instanceof NavigatorEntity) return false;
        if (mob instanceof InfectedZombieEntity) return false;
        // Only mobs carrying this attribute are eligible.
        if (mob.m_21051_(Attributes.f_22276_) == null) return false;
        return true;
    }

    public static boolean isAquatic(Mob mob) {
        // Either a water-animal class or the aquatic mob type is enough.
        return mob instanceof WaterAnimal || mob.m_6336_() == MobType.f_21644_;
    }

    public static boolean isAirborne(Mob mob) {
        return mob instanceof FlyingAnimal
            || mob instanceof FlyingMob
            || mob instanceof AmbientCreature
            || mob.m_21573_() instanceof FlyingPathNavigation;
    }
}
