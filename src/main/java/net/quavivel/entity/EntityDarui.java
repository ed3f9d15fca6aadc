/*
 * Defines a hostile ninja mob that spawns holding two jutsu items, one in each of two inventory
 * slots, and fights by casting through them. At spawn it fills the slots, then enables and selects
 * one fixed jutsu on each stack. During combat, nydoAIJutsuUtility scores the two preset jutsu ids
 * by target distance. nydoAICanUseJutsu then checks the target and the matching slot.
 * nydoAITryCastJutsu hands the cast to that slot's item, and hit effects are never applied by this
 * class.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.quavivel.ModConfig;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIBrainNinjaEntity;
import net.quavivel.ai.NYDOAICombatContext;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemRaiton;
import net.quavivel.item.ItemRanton;

public class EntityDarui {
    private EntityDarui() {
    }

    public static final int ENTITYID = 526;
    public static final int ENTITYID_RANGED = 527;

    /**
     * The slot indices are shared by spawn setup, the usability check and casting. Each preset
     * jutsu id maps to exactly one slot, so changing a slot here moves all three together.
     */
    private static final int RAITON_SLOT = 0;
    private static final int RANTON_SLOT = 1;

    /**
     * A configured weight of zero or less blocks spawning before the inherited Mob check runs.
     * Otherwise the result is whatever that check returns.
     */
    public static boolean checkDaruiSpawnRules(EntityType<EntityCustom> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return ModConfig.SPAWN_WEIGHT_DARUI > 0 && Mob.m_217057_(type, level, spawnType, pos, random);
    }

    public static class EntityCustom extends NYDOAIBrainNinjaEntity {
        public EntityCustom(EntityType<? extends EntityCustom> entityType, Level level) {
            super(entityType, level, 140, NYDOAINinjaPresets.DARUI, NYDOAIProfiles.NINJA_STANDARD);
        }

        /**
         * Convenience constructor that uses the registered entity type, so both constructors end
         * in the same super call.
         */
        public EntityCustom(Level level) {
            this(ModEntities.DARUI.get(), level);
        }

        /**
         * Starts from the shared ninja attribute builder and overrides three attribute values on
         * top of it.
         */
        public static AttributeSupplier.Builder createAttributes() {
            return EntityNinjaMob.Base.createAttributes()
                    .m_22268_(Attributes.f_22278_, 10)
                    .m_22268_(Attributes.f_22279_, 0.52)
                    .m_22268_(Attributes.f_22281_, 11);
        }

        /**
         * Both slots must be filled before prepareStacks runs, because it reads the stacks back
         * out of the inventory. The super call comes last and returns its own result.
         */
        @Override
        @Nullable
        public SpawnGroupData m_6518_(ServerLevelAccessor worldIn, DifficultyInstance difficultyIn, MobSpawnType reason, @Nullable SpawnGroupData spawnDataIn, @Nullable CompoundTag dataTag) {
            setItemToInventory(new ItemStack(ModItems.RAITON.get()), RAITON_SLOT);
            setItemToInventory(new ItemStack(ModItems.RANTON.get()), RANTON_SLOT);
            prepareStacks();
            return super.m_6518_(worldIn, difficultyIn, reason, spawnDataIn, dataTag);
        }

        /**
         * Each stack is configured only if its item is an ItemJutsu.Base. A slot holding anything
         * else is left untouched rather than failing.
         */
        private void prepareStacks() {
            ItemStack jutsuStack = getItemFromInventory(RAITON_SLOT);
            if (jutsuStack.m_41720_() instanceof ItemJutsu.Base) {
                ItemJutsu.Base jutsu = (ItemJutsu.Base) jutsuStack.m_41720_();
                jutsu.enableJutsu(jutsuStack, ItemRaiton.GIAN, true);
                jutsu.setCurrentJutsu(jutsuStack, ItemRaiton.GIAN);
            }

            jutsuStack = getItemFromInventory(RANTON_SLOT);
            if (jutsuStack.m_41720_() instanceof ItemJutsu.Base) {
                ItemJutsu.Base jutsu = (ItemJutsu.Base) jutsuStack.m_41720_();
                jutsu.enableJutsu(jutsuStack, ItemRanton.LASERCIRCUS, true);
                jutsu.setCurrentJutsu(jutsuStack, ItemRanton.LASERCIRCUS);
            }
        }

        @Override
        protected boolean isHostileNinja() {
            return true;
        }

        /**
         * Returns false for a null jutsu or target, when the target fails its m_6084_ check, or
         * when this entity's m_20159_ check is true. Only the two Darui preset ids can pass, and
         * each one needs an ItemJutsu.Base in its slot. Any other id is refused.
         */
        @Override
        public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
            if (jutsu == null || target == null || !target.m_6084_() || m_20159_()) {
                return false;
            }
            if (NYDOAINinjaPresets.DARUI_FALSE_DARKNESS_ID.equals(jutsu.id())) {
                return getItemFromInventory(RAITON_SLOT).m_41720_() instanceof ItemJutsu.Base;
            }
            if (NYDOAINinjaPresets.DARUI_LASER_CIRCUS_ID.equals(jutsu.id())) {
                return getItemFromInventory(RANTON_SLOT).m_41720_() instanceof ItemJutsu.Base;
            }
            return false;
        }

        /**
         * Re-runs the usability gate before casting. The item then receives the stack, the fixed
         * jutsu and the descriptor's power, and its own result is returned.
         */
        @Override
        public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
            if (!nydoAICanUseJutsu(jutsu, target)) {
                return false;
            }
            if (NYDOAINinjaPresets.DARUI_FALSE_DARKNESS_ID.equals(jutsu.id())) {
                ItemStack stack = getItemFromInventory(RAITON_SLOT);
                return stack.m_41720_() instanceof ItemJutsu.Base
                        && ((ItemJutsu.Base) stack.m_41720_()).tryCreateJutsuAsNydoNpc(stack, ItemRaiton.GIAN, this, jutsu.power());
            }
            if (NYDOAINinjaPresets.DARUI_LASER_CIRCUS_ID.equals(jutsu.id())) {
                ItemStack stack = getItemFromInventory(RANTON_SLOT);
                return stack.m_41720_() instanceof ItemJutsu.Base
                        && ((ItemJutsu.Base) stack.m_41720_()).tryCreateJutsuAsNydoNpc(stack, ItemRanton.LASERCIRCUS, this, jutsu.power());
            }
            return false;
        }

        /**
         * Always reports that no hit was applied, so hit handling for these casts is left to
         * whatever else processes the action.
         */
        @Override
        public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance actionInstance, NYDOAIActionMarker marker, LivingEntity target) {
            return false;
        }

        /**
         * Scores depend only on distance. At 10, only False Darkness scores (0.2); at 13, both
         * score (0.2 and 0.35); at 20, only Laser Circus scores (0.35). Unknown ids score 0.
         */
        @Override
        public double nydoAIJutsuUtility(NYDOAIJutsuDescriptor jutsu, NYDOAICombatContext<? extends Mob> context) {
            if (NYDOAINinjaPresets.DARUI_FALSE_DARKNESS_ID.equals(jutsu.id())) {
                return context.distance() <= 14.0D ? 0.2D : 0.0D;
            }
            if (NYDOAINinjaPresets.DARUI_LASER_CIRCUS_ID.equals(jutsu.id())) {
                return context.distance() >= 12.0D ? 0.35D : 0.0D;
            }
            return 0.0D;
        }

        /**
         * Adds every other EntityCustom to whatever the superclass already accepts, so the result
         * can only widen, never narrow.
         */
        @Override
        public boolean m_7307_(Entity entityIn) {
            return super.m_7307_(entityIn) || entityIn instanceof EntityCustom;
        }

        @Override
        protected void m_7472_(DamageSource source, int looting, boolean recentlyHitIn) {
            super.m_7472_(source, looting, recentlyHitIn);
            // Chance to drop a Ranton scroll, raised by looting
            if (f_19796_.m_188501_() < (0.12F + (looting * 0.03F))) {
                m_19983_(new ItemStack(ModItems.RANTON.get()));
            }
        }

    }
}
