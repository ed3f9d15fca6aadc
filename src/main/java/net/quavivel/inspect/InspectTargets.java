/*
 * Decides which entities may be inspected and which display category and accent they get. A Player
 * passes as soon as it clears the m_6084_ and m_5833_ checks. Any other entity must be a Mob whose
 * registry path contains none of the marker substrings. The marker result is memoized per
 * EntityType in a concurrent map, so the registry lookup and the substring scan run once per type.
 */
package net.quavivel.inspect;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public final class InspectTargets {

    /**
     * Display category of a target. translationKey appends the lowercase id; for example, BOSS
     * gives hud.quavivel.inspect.type.boss.
     */
    public enum Kind {
        PLAYER("player"),
        BOSS("boss"),
        NINJA("ninja"),
        CREATURE("creature");

        private final String id;

        Kind(String id) {
            this.id = id;
        }

        public String translationKey() {
            return "hud.quavivel.inspect.type." + id;
        }
    }

    /** Цвета в формате ARGB. */
    private static final int ACCENT_PLAYER = 0xFF8FD5FF;
    private static final int ACCENT_BOSS = 0xFFE0674F;
    private static final int ACCENT_NINJA = 0xFFE7C877;
    private static final int ACCENT_CREATURE = 0xFFB9C3CA;

    /**
     * Keyed by type, so all entities of one type share a single answer. Nothing in this class
     * removes entries, so a change to TECHNIQUE_MARKERS only applies to types that have not been
     * looked up yet.
     */
    private static final Map<EntityType<?>, Boolean> TECHNIQUE_CACHE = new ConcurrentHashMap<>();

    // Подстроки пути типа сущности, по которым она считается служебной. В нижнем регистре.
    private static final Set<String> TECHNIQUE_MARKERS = Set.of(
            "susano",
            "chibaku",
            "genjutsu",
            "rasengan",
            "chidori",
            "shuriken",
            "kunai",
            "fireball",
            "firestream",
            "flame",
            "wave",
            "ball",
            "barrier",
            "shield",
            "wall",
            "clone_render",
            "marker",
            "anchor",
            "hitbox",
            "projectile",
            "beam",
            "orb",
            "seal",
            "portal",
            "vortex",
            "explosion",
            "smoke",
            "puppet_part",
            "tail",
            "cloak");

    private InspectTargets() {
    }

    public static boolean isInspectable(Entity entity) {
        // Rejects non-living entities first, then those failing m_6084_ or flagged by m_5833_.
        // Players never reach the marker check.
        if (!(entity instanceof LivingEntity) || !entity.m_6084_() || entity.m_5833_()) return false;
        if (entity instanceof Player) return true;
        if (!(entity instanceof Mob)) return false;
        return !isTechniqueEntity(entity);
    }

    /** Служебная сущность техники; тип без ключа в реестре тоже считается таковой. */
    public static boolean isTechniqueEntity(Entity entity) {
        // computeIfAbsent on ConcurrentHashMap computes at most once per key, even when threads
        // race.
        return TECHNIQUE_CACHE.computeIfAbsent(entity.m_6095_(), InspectTargets::computeIsTechnique);
    }

    private static boolean computeIsTechnique(EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // A type with no registry key counts as a technique, so it is never inspectable.
        if (id == null) return true;
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        for (String marker : TECHNIQUE_MARKERS) {
            // The check is a substring match, not a whole-word match. Any path containing ball,
            // for example, is excluded.
            if (path.contains(marker)) return true;
        }
        return false;
    }

    public static Kind kindOf(LivingEntity entity) {
        if (entity instanceof Player) return Kind.PLAYER;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Only the quavivel namespace counts as a mod entity. Other namespaces get CREATURE
        // whatever their health.
        boolean modEntity = id != null && "quavivel".equals(id.m_135827_());
        if (modEntity && isBossLike(entity)) return Kind.BOSS;
        return modEntity ? Kind.NINJA : Kind.CREATURE;
    }

    private static boolean isBossLike(LivingEntity entity) {
        // Uses the maximum health that Ketsuryugan also divides by. A quavivel mob with 150 gets
        // BOSS; one with 149.5 gets NINJA.
        return entity.m_21233_() >= 150.0F;
    }

    public static int accentFor(Kind kind) {
        // The switch expression covers every Kind, so adding a constant without a case here fails
        // to compile.
        return switch (kind) {
            case PLAYER -> ACCENT_PLAYER;
            case BOSS -> ACCENT_BOSS;
            case NINJA -> ACCENT_NINJA;
            case CREATURE -> ACCENT_CREATURE;
        };
    }
}
