/*
 * Three event handlers stop a mob from targeting or hitting the entity whose UUID matches the
 * owner resolved for it: one blanks a new target, one drops an already-held target on each server
 * tick, and one cancels the attack. All three call isCaster, which tries the vanilla owner
 * getters, then persistent-data tags, then reflected accessor methods, stopping at the first owner
 * found. Reflected methods are searched for once per runtime class and cached in a concurrent map.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Prevents summons and other caster-owned combat pets from turning on their own owner.
 * The owner lookup covers the vanilla owner interfaces, common persistent-data owner tags
 * and common owner accessor methods found by reflection.
 */
public final class SummonCasterIgnore {
    /**
     * Tried in array order, and the first tag the check accepts supplies the owner;
     * TenShadowsSystem writes OwnerUUID.
     */
    private static final String[] OWNER_TAGS = {"BaReZombieOwner", "Owner", "OwnerUUID", "owner", "owner_uuid", "Caster", "CasterUUID", "Summoner", "SummonerUUID", "DojutsuManagerId"};
    /**
     * Zero-argument method names; a result counts if it is an Entity, a UUID or an Optional
     * holding a UUID.
     */
    private static final String[] OWNER_METHODS = {"getOwnerPlayer", "getSummoner", "getOwner", "getOwnerId", "getOwnerUUID", "getSummonerUuid"};
    /**
     * Keyed by runtime class; an empty array is cached for classes with none of the methods, so
     * the search is not repeated.
     */
    private static final Map<Class<?>, Method[]> ACCESSORS = new ConcurrentHashMap<>();

    private SummonCasterIgnore() {}

    @SubscribeEvent public static void targetChange(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewTarget();
        // Replaces the target with null, so the mob keeps no target instead of switching to its
        // owner.
        if (target != null && isCaster(event.getEntity(), target)) event.setNewTarget(null);
    }

    @SubscribeEvent public static void livingTick(LivingEvent.LivingTickEvent event) {
        // Catches targets set without a change event; this check runs for every mob that has a
        // target on every tick, so ownerId runs that often too.
        if (event.getEntity() instanceof Mob mob && !mob.m_9236_().f_46443_ && mob.m_5448_() != null && isCaster(mob, mob.m_5448_())) {
            // Clears both stored references and halts the navigation, so the mob stops moving
            // toward the owner as well as attacking.
            mob.m_6710_(null); mob.m_6703_(null); mob.m_21573_().m_26573_();
        }
    }

    @SubscribeEvent public static void attack(LivingAttackEvent event) {
        // If no source entity exists, or it is not living, the attack proceeds unchanged.
        Entity source = event.getSource().m_7639_();
        if (source instanceof LivingEntity attacker && isCaster(attacker, event.getEntity())) event.setCanceled(true);
    }

    private static boolean isCaster(LivingEntity summon, LivingEntity possibleCaster) {
        // A shikigami in an exorcism trial is allowed to fight its caster.
        if (summon instanceof TenShadowsSummonEntity shikigami && shikigami.isExorcismTrial()) return false;
        UUID owner = ownerId(summon);
        // When no owner is found the result is false, so unowned mobs are never affected.
        return owner != null && owner.equals(possibleCaster.m_20148_());
    }

    private static UUID ownerId(LivingEntity summon) {
        if (summon instanceof TamableAnimal tamable && tamable.m_21805_() != null) return tamable.m_21805_();
        if (summon instanceof OwnableEntity ownable && ownable.m_21805_() != null) return ownable.m_21805_();
        CompoundTag data = summon.getPersistentData();
        // Returns at the first matching tag, so a later tag naming a different owner is ignored.
        for (String tag : OWNER_TAGS) if (data.m_128403_(tag)) return data.m_128342_(tag);
        for (Method accessor : ACCESSORS.computeIfAbsent(summon.getClass(), SummonCasterIgnore::findAccessors)) {
            // A failing reflective call, including one whose method throws, is swallowed and the
            // next accessor is tried; null or other return types also fall through.
            try {
                Object owner = accessor.invoke(summon);
                if (owner instanceof Entity entity) return entity.m_20148_();
                if (owner instanceof UUID uuid) return uuid;
                if (owner instanceof Optional<?> optional && optional.orElse(null) instanceof UUID uuid) return uuid;
            } catch (ReflectiveOperationException ignored) {}
        }
        return null;
    }

    /**
     * For each name, walks from the class up through its superclasses and keeps only the nearest
     * declared zero-argument method, so a subclass override takes the place of its parent's
     * version. setAccessible lets private accessors be invoked, and the result keeps the order of
     * OWNER_METHODS.
     */
    private static Method[] findAccessors(Class<?> type) {
        ArrayList<Method> found = new ArrayList<>();
        for (String name : OWNER_METHODS) {
            for (Class<?> cursor = type; cursor != null; cursor = cursor.getSuperclass()) {
                try { Method method = cursor.getDeclaredMethod(name); method.setAccessible(true); found.add(method); break;
                } catch (NoSuchMethodException ignored) {}
            }
        }
        return found.toArray(Method[]::new);
    }
}
