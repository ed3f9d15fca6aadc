/*
 * Runs the Animal Path ability of a Rinnegan power stack. Holding the key cycles through three
 * animals, and releasing it summons or dismisses the chosen one. Bookkeeping lives in a compound
 * under ANIMAL_PATH_KEY in the stack's tag: one entry per animal key, holding the summon's UUID, a
 * desired flag, its entity id, dimension and last position, plus one manager UUID per stack that
 * is stamped onto summons as they are created, resolved or traced back. The other public methods
 * reconcile those entries with the world, and suspendInactiveRuntime discards summons and entries
 * of Rinnegan stacks outside the active slot.
 */
package net.quavivel.procedure;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.Chakra;
import net.quavivel.Particles;
import net.quavivel.entity.EntityGiantBird;
import net.quavivel.entity.EntityGiantChameleon;
import net.quavivel.entity.EntityGiantDog2h;
import net.quavivel.entity.EntitySummonAnimal;
import net.quavivel.init.ModSounds;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemRinnegan;

public class ProcedureAnimalPath {
    /**
     * ANIMAL_PATH_KEY names the per-stack compound and MANAGER_ID_KEY the manager UUID inside it;
     * the private keys below name fields of that compound or of each animal entry.
     */
    public static final String ANIMAL_PATH_KEY = "AnimalPath";
    public static final String MANAGER_ID_KEY = "ManagerId";
    /**
     * PRESSED_TIME_KEY counts pressed calls (capped at 1200); START_TIME_KEY holds the game time
     * of the first press and is present only during a hold.
     */
    private static final String PRESSED_TIME_KEY = "AnimalPathPressedTime";
    private static final String START_TIME_KEY = "AnimalPathStartTick";
    private static final String LAST_SELECTION_KEY = "LastSelection";
    private static final String UUID_KEY = "Uuid";
    private static final String ENTITY_ID_KEY = "EntityId";
    private static final String DIMENSION_KEY = "Dimension";
    private static final String DESIRED_KEY = "Desired";
    private static final String LAST_X_KEY = "LastX";
    private static final String LAST_Y_KEY = "LastY";
    private static final String LAST_Z_KEY = "LastZ";
    private static final String NO_SPACE_LANG_KEY = "chattext.rinnegan.animal.no_space";

    /**
     * Constant order matches the selection cycle; key names the animal's entry and the
     * LAST_SELECTION_KEY value, langKey is what the player is shown, and factory builds the summon
     * from the player before it is spawned.
     */
    public enum Animal {
        DOG("dog", "entity.giant_dog_2h.name", EntityGiantDog2h.EntityCustom::new),
        CHAMELEON("chameleon", "entity.giant_chameleon.name", EntityGiantChameleon.EntityCustom::new),
        BIRD("bird", "entity.giant_bird.name", EntityGiantBird.EntityCustom::new);

        private final String key;
        private final String langKey;
        private final Function<LivingEntity, EntitySummonAnimal.Base> factory;

        private Animal(String key, String langKey, Function<LivingEntity, EntitySummonAnimal.Base> factory) {
            this.key = key;
            this.langKey = langKey;
            this.factory = factory;
        }

        // Holding the key cycles through the animals, 20 ticks each, repeating every 60 ticks.
        private static Animal byPressedTime(int pressedTime) {
            // floorMod keeps the value in 0..59 even for negative input; e.g. 45 gives BIRD, 65
            // wraps to 5 and gives DOG, and -5 becomes 55, BIRD.
            int cycle = Math.floorMod(pressedTime, 60);
            if (cycle < 20) return DOG;
            if (cycle < 40) return CHAMELEON;
            return BIRD;
        }
    }

    /**
     * Without the flag the call takes the release path: it selects an animal, then summons or
     * dismisses it.
     */
    public static void execute(Player player) {
        execute(player, false);
    }

    public static void execute(Player player, boolean isPressed) {
        // A null player or either of the other two checks ends the call before any stack is read
        // or changed.
        if (player == null || player.m_9236_().m_5776_() || player.m_5833_())
            return;

        DojutsuSlotInventory.StackRef activeRef = DojutsuSlotInventory.getActiveRef(player);
        // The set calls below go through activeRef; they are only reached after the power-stack
        // check has accepted this stack or the f_41583_ fallback.
        ItemStack stack = activeRef != null ? activeRef.get() : ItemStack.f_41583_;
        if (!ItemRinnegan.isRinneganPowerStack(stack))
            return;

        CompoundTag root = stack.m_41784_().m_128469_(ANIMAL_PATH_KEY);
        // The manager id is ensured before either branch, so a first press already creates it in
        // root and the pressed branch stores it back.
        UUID managerId = ensureManagerId(root);
        if (isPressed) {
            long now = currentGameTime(player);
            // First call of a hold records the start time, zeroes the counter and forgets the last
            // announced animal, so the first selection of each hold is always shown.
            if (!root.m_128441_(START_TIME_KEY)) {
                root.m_128356_(START_TIME_KEY, now);
                root.m_128405_(PRESSED_TIME_KEY, 0);
                root.m_128473_(LAST_SELECTION_KEY);
            }
            // Capped at 1200 to match the clamp in heldTicks.
            int pressedTime = Math.min(root.m_128451_(PRESSED_TIME_KEY) + 1, 1200);
            root.m_128405_(PRESSED_TIME_KEY, pressedTime);
            // heldTicks takes the larger of the counter and elapsed game time, so calls that never
            // arrived still advance the cycle; e.g. start 1000, now 1030, counter 12 gives 30,
            // which is CHAMELEON.
            Animal selected = Animal.byPressedTime(heldTicks(player, root));
            String previous = root.m_128461_(LAST_SELECTION_KEY);
            // The name is sent only when the selection changes, so once per 20-tick band rather
            // than on every call.
            if (!selected.key.equals(previous)) {
                root.m_128359_(LAST_SELECTION_KEY, selected.key);
                player.m_5661_(Component.m_237115_(selected.langKey), true);
            }
            // Writes root back and pushes the stack through the ref; nothing is summoned while the
            // key is held.
            stack.m_41784_().m_128365_(ANIMAL_PATH_KEY, root);
            activeRef.set(stack);
            return;
        }

        // Release first drops entries whose summon is confirmed gone, then rereads the compound,
        // because relinkAnimalPath stores its own copy of it.
        relinkAnimalPath(player, stack, activeRef);
        root = stack.m_41784_().m_128469_(ANIMAL_PATH_KEY);
        // Held time is read before the hold state is cleared; with the counter at zero and no
        // start time, heldTicks gives 0, so DOG is chosen.
        int pressedTime = heldTicks(player, root);

        Animal selected = Animal.byPressedTime(pressedTime);
        // Clearing the counter and start time makes the next press begin a new cycle.
        root.m_128405_(PRESSED_TIME_KEY, 0);
        root.m_128473_(START_TIME_KEY);
        root.m_128359_(LAST_SELECTION_KEY, selected.key);
        stack.m_41784_().m_128365_(ANIMAL_PATH_KEY, root);
        player.m_5661_(Component.m_237115_(selected.langKey), true);
        player.m_21011_(InteractionHand.MAIN_HAND, true);

        // If the selected animal's summon resolves, release dismisses it. The entry is cleared and
        // the stack written first, then particles spawn at the summon and m_146870_ is called on
        // it.
        Entity existing = resolveSummon(stack, player, selected, false);
        if (existing instanceof EntitySummonAnimal.Base summon) {
            clearSummon(stack, selected);
            activeRef.set(stack);
            spawnDismissParticles(summon);
            summon.m_146870_();
            return;
        }
        CompoundTag animalPath = stack.m_41784_().m_128469_(ANIMAL_PATH_KEY);
        CompoundTag entry = animalPath.m_128469_(selected.key);
        // No UUID and no desired flag means nothing is tracked for this animal, so a new summon is
        // attempted; any other entry falls through to be cleared below.
        if (!entry.m_128403_(UUID_KEY) && !entry.m_128471_(DESIRED_KEY)) {
            double chakraUsage = ItemRinnegan.getAnimalPathChakraUsage(player);
            Chakra.Pathway pathway = Chakra.pathway(player);
            // Chakra is taken up front; each later failure refunds it by consuming the negative
            // amount with false as the second argument.
            if (!pathway.consume(chakraUsage)) {
                pathway.warningDisplay();
                activeRef.set(stack);
                return;
            }
            EntitySummonAnimal.Base summon = selected.factory.apply(player);
            // The manager id is set before the position checks and before the summon is added to a
            // level.
            summon.setDojutsuManagerId(managerId);
            // Each of the three animal types runs its own space check. On failure the chakra is
            // refunded, the no_space text is sent, and the summon is never passed to the level.
            if (summon instanceof EntityGiantDog2h.EntityCustom dog && !dog.hasValidSummonPosition()) {
                pathway.consume(-chakraUsage, false);
                player.m_5661_(Component.m_237115_(NO_SPACE_LANG_KEY), true);
                activeRef.set(stack);
                return;
            }
            if (summon instanceof EntityGiantChameleon.EntityCustom chameleon && !chameleon.hasValidSummonPosition()) {
                pathway.consume(-chakraUsage, false);
                player.m_5661_(Component.m_237115_(NO_SPACE_LANG_KEY), true);
                activeRef.set(stack);
                return;
            }
            if (summon instanceof EntityGiantBird.EntityCustom bird && !bird.hasValidSummonPosition()) {
                pathway.consume(-chakraUsage, false);
                player.m_5661_(Component.m_237115_(NO_SPACE_LANG_KEY), true);
                activeRef.set(stack);
                return;
            }
            // The sound plays before the add is attempted, so it is heard even when the add fails.
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.KUCHIYOSENOJUTSU.get(), SoundSource.PLAYERS, 2f, 0.8f);
            // Only a successful add records the entry through rememberSummon; a rejected add
            // refunds the chakra and leaves the entry untouched.
            if (player.m_9236_().m_7967_(summon)) {
                spawnSummonParticles(player, summon);
                rememberSummon(stack, selected, summon);
            } else {
                pathway.consume(-chakraUsage, false);
            }
            activeRef.set(stack);
            return;
        }
        // Reached when an entry holds a UUID or desired flag but no live summon resolved, e.g. one
        // whose chunk is not loaded so relinkAnimalPath kept it. The entry is cleared and the
        // dismiss text shown, so the next release summons anew.
        clearSummon(stack, selected);
        activeRef.set(stack);
        player.m_5661_(Component.m_237115_(selected.langKey)
                .m_7220_(Component.m_237113_(": "))
                .m_7220_(Component.m_237115_("chattext.rinnegan.path.dismiss")), true);
    }

    private static long currentGameTime(Player player) {
        // The ServerLevel value is used when available, otherwise the player field f_19797_. The
        // start time and now must come from the same source for the difference in heldTicks to
        // mean anything.
        return player.m_9236_() instanceof ServerLevel serverLevel ? serverLevel.m_46467_() : player.f_19797_;
    }

    private static int heldTicks(Player player, CompoundTag root) {
        // A negative stored count reads as 0.
        int counted = Math.max(0, root.m_128451_(PRESSED_TIME_KEY));
        if (root.m_128441_(START_TIME_KEY)) {
            // Clamped to 0..1200, so a start time ahead of now gives 0 and a long hold stops at
            // 1200; e.g. counter 5 with 2000 elapsed gives 1200, which floorMod maps to 0, DOG.
            long elapsed = currentGameTime(player) - root.m_128454_(START_TIME_KEY);
            long held = Math.max(counted, elapsed);
            return (int) Math.max(0L, Math.min(held, 1200L));
        }
        return counted;
    }

    /**
     * Suspends every other Rinnegan stack, passing -1 as the active slot when none is active, then
     * prunes the active stack's dead entries and writes it back through its ref.
     */
    public static void relink(Player player) {
        if (player == null || player.m_9236_().m_5776_()) return;
        DojutsuSlotInventory.StackRef activeRef = activeRinneganRef(player);
        suspendInactiveRuntime(player, activeRef == null ? -1 : activeRef.slot());
        if (activeRef == null) return;
        ItemStack stack = activeRef.get();
        relinkAnimalPath(player, stack, activeRef);
        activeRef.set(stack);
    }

    /**
     * Runs the same suspension as relink but leaves the active stack untouched.
     */
    public static void validateActiveRinnegan(Player player) {
        if (player == null || player.m_9236_().m_5776_()) return;
        DojutsuSlotInventory.StackRef activeRef = activeRinneganRef(player);
        suspendInactiveRuntime(player, activeRef == null ? -1 : activeRef.slot());
    }

    /**
     * Covers the active stack too: each tagged Rinnegan stack loses its tracked entries and has
     * m_146870_ called on each summon that resolves.
     */
    public static void cleanupRuntime(Player player) {
        if (player == null || player.m_9236_().m_5776_()) return;
        for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player)) {
            ItemStack stack = ref.get();
            if (ItemRinnegan.isRinneganPowerStack(stack) && stack.m_41782_()) {
                suspendStackRuntime(player, ref, stack);
            }
        }
    }

    /**
     * After suspending, the whole compound is removed, manager id included, so ensureManagerId
     * creates a fresh id on next use.
     */
    public static void clearPersistentSummons(Player player) {
        if (player == null || player.m_9236_().m_5776_()) return;
        cleanupRuntime(player);
        for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player)) {
            ItemStack stack = ref.get();
            if (ItemRinnegan.isRinneganPowerStack(stack) && stack.m_41782_() && stack.m_41783_().m_128441_(ANIMAL_PATH_KEY)) {
                stack.m_41784_().m_128473_(ANIMAL_PATH_KEY);
                ref.set(stack);
            }
        }
    }

    /**
     * Only ever removes entries, and a summon that resolves keeps its entry, refreshed by
     * resolveSummon. A UUID entry goes only when knownEntityAbsent confirms it, while an entry
     * with just the desired flag goes at once.
     */
    private static void relinkAnimalPath(Player player, ItemStack stack, DojutsuSlotInventory.StackRef activeRef) {
        if (player == null || player.m_9236_().m_5776_()) return;
        if (!ItemRinnegan.isRinneganPowerStack(stack)) return;

        CompoundTag animalPath = stack.m_41784_().m_128469_(ANIMAL_PATH_KEY);
        ensureManagerId(animalPath);
        boolean changed = false;
        for (Animal animal : Animal.values()) {
            CompoundTag entry = animalPath.m_128469_(animal.key);
            if (!entry.m_128403_(UUID_KEY) && !entry.m_128471_(DESIRED_KEY))
                continue;

            Entity entity = resolveSummon(stack, player, animal, false);
            if (entity instanceof EntitySummonAnimal.Base) continue;
            if (entry.m_128403_(UUID_KEY)) {
                if (knownEntityAbsent(player, entry)) {
                    animalPath.m_128473_(animal.key);
                    changed = true;
                }
            } else if (entry.m_128471_(DESIRED_KEY)) {
                animalPath.m_128473_(animal.key);
                changed = true;
            }
        }
        // The stack is pushed only when something was removed; relink and execute push it again
        // afterwards.
        if (changed) {
            stack.m_41784_().m_128365_(ANIMAL_PATH_KEY, animalPath);
            if (activeRef != null) activeRef.set(stack);
        }
    }

    /**
     * Differs from relinkAnimalPath: there is no Rinnegan check, m_6084_ must also hold for a
     * summon to be kept, and the caller is left to store the stack.
     */
    public static void clearMissingEntity(ItemStack stack, Player player) {
        if (player == null || player.m_9236_().m_5776_() || !stack.m_41782_())
            return;

        for (Animal animal : Animal.values()) {
            // Reread for each animal because clearSummon stores a new copy of the compound.
            CompoundTag animalPath = stack.m_41784_().m_128469_(ANIMAL_PATH_KEY);
            CompoundTag entry = animalPath.m_128469_(animal.key);
            Entity entity = resolveSummon(stack, player, animal, false);
            if (entity instanceof EntitySummonAnimal.Base && entity.m_6084_()) continue;
            if (entry.m_128403_(UUID_KEY) && knownEntityAbsent(player, entry))
                clearSummon(stack, animal);
            else if (!entry.m_128403_(UUID_KEY) && entry.m_128471_(DESIRED_KEY))
                clearSummon(stack, animal);
        }
    }

    /**
     * Looks up the entry's UUID in each server level, limited to the stored dimension when one is
     * stored. A hit must match the UUID, have this player as owner and pass m_6084_; its manager
     * id and runtime fields are then refreshed in the stack. With clearWrongEntity, a found entity
     * failing those checks removes the entry; every call in this class passes false.
     */
    private static Entity resolveSummon(ItemStack stack, Player player, Animal animal, boolean clearWrongEntity) {
        if (!(player.m_9236_() instanceof ServerLevel server) || !stack.m_41782_())
            return null;

        CompoundTag animalPath = stack.m_41784_().m_128469_(ANIMAL_PATH_KEY);
        UUID managerId = ensureManagerId(animalPath);
        CompoundTag entry = animalPath.m_128469_(animal.key);
        if (!entry.m_128403_(UUID_KEY))
            return null;

        UUID uuid = entry.m_128342_(UUID_KEY);
        String dimension = entry.m_128461_(DIMENSION_KEY);
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            if (!dimension.isEmpty() && !dimension.equals(level.m_46472_().m_135782_().toString()))
                continue;
            // Prefer the cached entity id, but only trust it when the UUID still matches.
            int entityId = entry.m_128451_(ENTITY_ID_KEY);
            // An id of 0 or less skips the id lookup, which covers an absent ENTITY_ID_KEY read as
            // 0.
            Entity byId = entityId > 0 ? level.m_6815_(entityId) : null;
            Entity entity = byId != null && uuid.equals(byId.m_20148_()) ? byId : level.m_8791_(uuid);
            if (entity instanceof EntitySummonAnimal.Base summon
                    && uuid.equals(summon.m_20148_()) && player.m_20148_().equals(summon.getOwnerId())
                    && summon.m_6084_()) {
                summon.setDojutsuManagerId(managerId);
                updateRuntimeEntry(entry, summon);
                animalPath.m_128365_(animal.key, entry);
                stack.m_41784_().m_128365_(ANIMAL_PATH_KEY, animalPath);
                return summon;
            }
            if (entity != null && clearWrongEntity) {
                animalPath.m_128473_(animal.key);
                stack.m_41784_().m_128365_(ANIMAL_PATH_KEY, animalPath);
                return null;
            }
        }
        return null;
    }

    /**
     * Writes Type, the desired flag, the UUID and the runtime fields, and stamps the summon with
     * the stack's manager id, the same id execute already set.
     */
    private static void rememberSummon(ItemStack stack, Animal animal, EntitySummonAnimal.Base summon) {
        CompoundTag animalPath = stack.m_41784_().m_128469_(ANIMAL_PATH_KEY);
        summon.setDojutsuManagerId(ensureManagerId(animalPath));
        CompoundTag entry = animalPath.m_128469_(animal.key);
        entry.m_128359_("Type", animal.key);
        entry.m_128379_(DESIRED_KEY, true);
        entry.m_128362_(UUID_KEY, summon.m_20148_());
        updateRuntimeEntry(entry, summon);
        animalPath.m_128365_(animal.key, entry);
        stack.m_41784_().m_128365_(ANIMAL_PATH_KEY, animalPath);
    }

    /**
     * Reports a change only when the entity id or dimension differs; a new position alone is
     * stored but does not count.
     */
    private static boolean updateRuntimeEntry(CompoundTag entry, EntitySummonAnimal.Base summon) {
        boolean changed = entry.m_128451_(ENTITY_ID_KEY) != summon.m_19879_()
                || !summon.m_9236_().m_46472_().m_135782_().toString().equals(entry.m_128461_(DIMENSION_KEY));
        entry.m_128405_(ENTITY_ID_KEY, summon.m_19879_());
        entry.m_128359_(DIMENSION_KEY, summon.m_9236_().m_46472_().m_135782_().toString());
        entry.m_128347_(LAST_X_KEY, summon.m_20185_());
        entry.m_128347_(LAST_Y_KEY, summon.m_20186_());
        entry.m_128347_(LAST_Z_KEY, summon.m_20189_());
        return changed;
    }

    /**
     * True only when the stack tracking this summon sits in the active Rinnegan's slot;
     * findSourceRef also writes the manager id as it searches.
     */
    public static boolean isBoundToActiveRinnegan(Player player, EntitySummonAnimal.Base summon) {
        DojutsuSlotInventory.StackRef source = findSourceRef(player, summon);
        DojutsuSlotInventory.StackRef active = activeRinneganRef(player);
        return source != null && active != null && source.slot() == active.slot();
    }

    /**
     * Owner is looked up by the summon's owner UUID. Only a Player owner with a stack tracking
     * this UUID loses the entry, and the entity itself is not touched here.
     */
    public static void suspendRuntime(EntitySummonAnimal.Base summon) {
        if (summon == null || summon.m_9236_().m_5776_() || summon.getOwnerId() == null)
            return;
        Entity ownerEntity = ProcedureUtils.getEntityFromUUID(summon.m_9236_(), summon.getOwnerId());
        if (!(ownerEntity instanceof Player player)) return;
        DojutsuSlotInventory.StackRef ref = findSourceRef(player, summon);
        if (ref != null) suspendOneSummon(player, ref, summon);
    }

    /**
     * Clears the first entry whose UUID equals the summon's, writes the stack back and stops.
     */
    public static void onSummonRemoved(EntitySummonAnimal.Base summon) {
        if (summon == null || summon.m_9236_().m_5776_() || summon.getOwnerId() == null)
            return;
        Entity ownerEntity = ProcedureUtils.getEntityFromUUID(summon.m_9236_(), summon.getOwnerId());
        if (!(ownerEntity instanceof Player player)) return;
        DojutsuSlotInventory.StackRef ref = findSourceRef(player, summon);
        if (ref == null) return;
        ItemStack stack = ref.get();
        CompoundTag animalPath = stack.m_41784_().m_128469_(ANIMAL_PATH_KEY);
        for (Animal animal : Animal.values()) {
            CompoundTag entry = animalPath.m_128469_(animal.key);
            if (entry.m_128403_(UUID_KEY) && summon.m_20148_().equals(entry.m_128342_(UUID_KEY))) {
                animalPath.m_128473_(animal.key);
                stack.m_41784_().m_128365_(ANIMAL_PATH_KEY, animalPath);
                ref.set(stack);
                return;
            }
        }
    }

    private static void suspendInactiveRuntime(Player player, int activeSlot) {
        for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player)) {
            ItemStack stack = ref.get();
            // The active slot and untagged or non-Rinnegan stacks are skipped.
            if (ref.slot() == activeSlot || !ItemRinnegan.isRinneganPowerStack(stack) || !stack.m_41782_()) continue;
            suspendStackRuntime(player, ref, stack);
        }
    }

    /**
     * Each tracked entry is removed whether or not its summon resolves; a summon that does resolve
     * then has m_146870_ called on it.
     */
    private static void suspendStackRuntime(Player player, DojutsuSlotInventory.StackRef ref, ItemStack stack) {
        CompoundTag animalPath = stack.m_41784_().m_128469_(ANIMAL_PATH_KEY);
        boolean changed = false;
        for (Animal animal : Animal.values()) {
            CompoundTag entry = animalPath.m_128469_(animal.key);
            if (!entry.m_128403_(UUID_KEY) && !entry.m_128471_(DESIRED_KEY)) continue;
            Entity entity = resolveSummon(stack, player, animal, false);
            animalPath.m_128473_(animal.key);
            changed = true;
            if (entity instanceof EntitySummonAnimal.Base summon) summon.m_146870_();
        }
        if (changed) {
            stack.m_41784_().m_128365_(ANIMAL_PATH_KEY, animalPath);
            ref.set(stack);
        }
    }

    /**
     * Removes only the entry matching this summon and leaves the entity to the caller.
     */
    private static void suspendOneSummon(Player player, DojutsuSlotInventory.StackRef ref,
                                         EntitySummonAnimal.Base summon) {
        ItemStack stack = ref.get();
        CompoundTag animalPath = stack.m_41784_().m_128469_(ANIMAL_PATH_KEY);
        for (Animal animal : Animal.values()) {
            CompoundTag entry = animalPath.m_128469_(animal.key);
            if (entry.m_128403_(UUID_KEY) && summon.m_20148_().equals(entry.m_128342_(UUID_KEY))) {
                animalPath.m_128473_(animal.key);
                stack.m_41784_().m_128365_(ANIMAL_PATH_KEY, animalPath);
                ref.set(stack);
                return;
            }
        }
    }

    /**
     * Scans every slot for a Rinnegan stack whose entry holds this summon's UUID. On the first
     * match it ensures the stack's manager id, writes the stack back and stamps that id onto the
     * summon; null when no stack tracks it.
     */
    private static DojutsuSlotInventory.StackRef findSourceRef(Player player, EntitySummonAnimal.Base summon) {
        for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player)) {
            ItemStack stack = ref.get();
            if (!ItemRinnegan.isRinneganPowerStack(stack)) continue;
            CompoundTag animalPath = stack.m_41784_().m_128469_(ANIMAL_PATH_KEY);
            for (Animal animal : Animal.values()) {
                CompoundTag entry = animalPath.m_128469_(animal.key);
                if (entry.m_128403_(UUID_KEY) && summon.m_20148_().equals(entry.m_128342_(UUID_KEY))) {
                    UUID migrated = ensureManagerId(animalPath);
                    stack.m_41784_().m_128365_(ANIMAL_PATH_KEY, animalPath);
                    ref.set(stack);
                    summon.setDojutsuManagerId(migrated);
                    return ref;
                }
            }
        }
        return null;
    }

    private static DojutsuSlotInventory.StackRef activeRinneganRef(Player player) {
        DojutsuSlotInventory.StackRef ref = player == null ? null : DojutsuSlotInventory.getActiveRef(player);
        // Null unless the active slot holds a Rinnegan power stack.
        return ref != null && ItemRinnegan.isRinneganPowerStack(ref.get()) ? ref : null;
    }

    private static UUID ensureManagerId(CompoundTag animalPath) {
        // A random id is created only when none is stored, so all summons from one stack share it
        // until the compound is removed.
        if (!animalPath.m_128403_(MANAGER_ID_KEY))
            animalPath.m_128362_(MANAGER_ID_KEY, UUID.randomUUID());
        return animalPath.m_128342_(MANAGER_ID_KEY);
    }

    // Only reports absence when the last known chunk is loaded and the entity is not in it.
    private static boolean knownEntityAbsent(Player player, CompoundTag entry) {
        // Missing UUID or last X/Z gives false, which keeps the entry; LAST_Y_KEY is not required.
        if (player == null || player.m_20194_() == null || !entry.m_128403_(UUID_KEY)
                || !entry.m_128441_(LAST_X_KEY) || !entry.m_128441_(LAST_Z_KEY))
            return false;
        String dimension = entry.m_128461_(DIMENSION_KEY);
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            // Only the level whose id string equals the stored dimension is checked; with no such
            // level the answer is false.
            if (!dimension.equals(level.m_46472_().m_135782_().toString()))
                continue;
            BlockPos pos = BlockPos.m_274561_(entry.m_128459_(LAST_X_KEY), entry.m_128459_(LAST_Y_KEY), entry.m_128459_(LAST_Z_KEY));
            return level.m_46805_(pos) && level.m_8791_(entry.m_128342_(UUID_KEY)) == null;
        }
        return false;
    }

    /**
     * Does nothing on an untagged stack; otherwise it removes only this animal's entry, keeping
     * the manager id and other entries, and leaves pushing the stack to callers.
     */
    private static void clearSummon(ItemStack stack, Animal animal) {
        if (!stack.m_41782_()) return;
        CompoundTag animalPath = stack.m_41784_().m_128469_(ANIMAL_PATH_KEY);
        animalPath.m_128473_(animal.key);
        stack.m_41784_().m_128365_(ANIMAL_PATH_KEY, animalPath);
    }

    private static void spawnSummonParticles(Player player, EntitySummonAnimal.Base summon) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel))
            return;
        // Seal particle at the summon's feet, raised by 0.015, with the int array passed through
        // to Particles, then 300 f_123812_ particles around the player's mid-height with 4.0, the
        // player's height and 4.0 as offsets.
        Particles.spawnParticle(serverLevel, Particles.Types.SEAL_FORMULA,
                summon.m_20185_(), summon.m_20186_() + 0.015, summon.m_20189_(),
                1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, new int[]{200, 0, 60});
        serverLevel.m_8767_(ParticleTypes.f_123812_,
                player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                300, 4.0, player.m_20206_(), 4.0, 1.0);
    }

    private static void spawnDismissParticles(EntitySummonAnimal.Base summon) {
        if (!(summon.m_9236_() instanceof ServerLevel serverLevel))
            return;
        // Same vanilla burst as on summoning, but 200 particles at the summon's mid-height;
        // skipped outside a ServerLevel.
        serverLevel.m_8767_(ParticleTypes.f_123812_,
                summon.m_20185_(), summon.m_20186_() + summon.m_20206_() * 0.5, summon.m_20189_(),
                200, 4.0, summon.m_20206_(), 4.0, 1.0);
    }

    /**
     * Holds only static members, so the constructor is private.
     */
    private ProcedureAnimalPath() {}
}
