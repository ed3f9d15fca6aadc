/*
 * Defines six master NPCs that share one base class and differ only in the Style they return. Each
 * Style bundles an element key, a texture name, three armor items and a signature item. When a
 * master is spawned through the spawn-parameter override, the base class equips the armor and puts
 * the signature item in inventory slot 0. Right-clicking a master on the server starts a hand-seal
 * training session for that style's element through HandSealTrainingManager. If no seal can be
 * picked, the player gets a chat message instead, and all seal lookups go through HandSealRegistry
 * by element key.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.ai.NYDOAIBrainNinjaEntity;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;

public final class EntityElementalMaster {

    private EntityElementalMaster() {}

    /**
     * Each constant maps one element to its key, texture name and gear; KATON and NINJUTSU use the
     * same three armor items and differ only in key, texture and signature item.
     */
    public enum Style {
        KATON("katon", "ninja_konoha", ModItems.NINJA_ARMOR_KONOHA_HELMET, ModItems.NINJA_ARMOR_KONOHA_BODY,
                ModItems.NINJA_ARMOR_KONOHA_LEGS, ModItems.GUNBAI),
        SUITON("suiton", "ninja_kiri", ModItems.NINJA_ARMOR_KIRIHELMET, ModItems.NINJA_ARMOR_KIRIBODY,
                ModItems.NINJA_ARMOR_KIRILEGS, ModItems.YAGURA_STAFF),
        DOTON("doton", "ninja_iwa", ModItems.NINJA_ARMOR_IWAHELMET, ModItems.NINJA_ARMOR_IWABODY,
                ModItems.NINJA_ARMOR_IWALEGS, ModItems.EARTH_SCROLL),
        RAITON("raiton", "ninja_kumo", ModItems.NINJA_ARMOR_KUMOHELMET, ModItems.NINJA_ARMOR_KUMOBODY,
                ModItems.NINJA_ARMOR_KUMOLEGS, ModItems.SUPER_VIBRATO_LIGHTNING_RELEASE_SWORDS),
        FUTON("futon", "ninja_suna", ModItems.NINJA_ARMOR_SUNAHELMET, ModItems.NINJA_ARMOR_SUNABODY,
                ModItems.NINJA_ARMOR_SUNALEGS, ModItems.FOLDING_FAN),
        NINJUTSU("ninjutsu", "ninja_generic", ModItems.NINJA_ARMOR_KONOHA_HELMET, ModItems.NINJA_ARMOR_KONOHA_BODY,
                ModItems.NINJA_ARMOR_KONOHA_LEGS, ModItems.NINJUTSU);

        /**
         * Used as the HandSealRegistry lookup key and as the suffix of the hsts.element
         * translation key, so changing it changes both which seals a master offers and which name
         * the chat shows.
         */
        private final String elementKey;
        private final String textureName;
        /**
         * These RegistryObjects are resolved with get() only when a master is equipped, so the
         * items must already be registered at that point.
         */
        private final RegistryObject<Item> helmet;
        private final RegistryObject<Item> body;
        private final RegistryObject<Item> legs;
        /**
         * Not worn: createBodyItem turns it into the stack placed in inventory slot 0.
         */
        private final RegistryObject<Item> bodyItem;

        Style(String elementKey, String textureName, RegistryObject<Item> helmet, RegistryObject<Item> body,
              RegistryObject<Item> legs, RegistryObject<Item> bodyItem) {
            this.elementKey = elementKey;
            this.textureName = textureName;
            this.helmet = helmet;
            this.body = body;
            this.legs = legs;
            this.bodyItem = bodyItem;
        }

        public String textureName() {
            return textureName;
        }

        public String elementKey() {
            return elementKey;
        }
    }

    /**
     * Holds all shared behavior, and subclasses supply only getStyle(). Gear, seal lookups and
     * chat names are all derived from it on each call, so it must keep returning the same
     * constant.
     */
    public static abstract class Base extends NYDOAIBrainNinjaEntity {
        protected Base(EntityType<? extends Base> type, Level level) {
            // Passes a fixed 80 together with the ELEMENTAL_MASTER preset and the NINJA_SERVICE
            // profile, so every style gets the same AI setup.
            super(type, level, 80, NYDOAINinjaPresets.ELEMENTAL_MASTER, NYDOAIProfiles.NINJA_SERVICE);
        }

        public abstract Style getStyle();

        @Override
        protected void m_8099_() {
            super.m_8099_();
        }

        @Nullable
        @Override
        public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                      MobSpawnType spawnType, @Nullable SpawnGroupData spawnData,
                                      @Nullable CompoundTag compound) {
            // Gear is applied before the parent call, so the parent's spawn logic runs with the
            // armor and signature item already in place; its return value is passed back
            // unchanged.
            applyVisualLoadout();
            return super.m_6518_(level, difficulty, spawnType, spawnData, compound);
        }

        private void applyVisualLoadout() {
            Style style = getStyle();
            m_8061_(EquipmentSlot.HEAD, new ItemStack(style.helmet.get()));
            m_8061_(EquipmentSlot.CHEST, new ItemStack(style.body.get()));
            m_8061_(EquipmentSlot.LEGS, new ItemStack(style.legs.get()));
            // 属性ごとの専用アイテムをインベントリ先頭に持たせる
            setItemToInventory(createBodyItem(style), 0);
            // Calls m_21409_ with 0.0F for every EquipmentSlot value, including slots this method
            // left empty.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                m_21409_(slot, 0.0F);
            }
        }

        private ItemStack createBodyItem(Style style) {
            ItemStack stack = new ItemStack(style.bodyItem.get());
            // Only FUTON gets the CustomRenderedModel flag, written as true into the tag that
            // m_41784_ returns for the stack.
            if (style == Style.FUTON) {
                // 扇子はカスタムモデルで描画する
                stack.m_41784_().m_128379_("CustomRenderedModel", true);
            }
            return stack;
        }

        public String getElementKey() {
            return getStyle().elementKey();
        }

        @Override
        protected InteractionResult m_6071_(Player player, InteractionHand hand) {
            // Client-side calls and interactors that are not a ServerPlayer return at once, before
            // any registry or session lookup.
            if (m_9236_().m_5776_() || !(player instanceof ServerPlayer sp)) {
                return InteractionResult.m_19078_(m_9236_().m_5776_());
            }
            // A player who already has a session is refused with false, so a second click cannot
            // start an overlapping session.
            if (net.quavivel.system.HandSealTrainingManager.hasSession(sp)) {
                return InteractionResult.m_19078_(false);
            }
            String element = getElementKey();
            net.quavivel.system.HandSealRegistry.Entry entry =
                    net.quavivel.system.HandSealRegistry.pickNextForPlayer(sp, element);
            // A null entry covers two cases. If a next seal exists but the player's ninja XP is
            // too low, need_ninja_xp reports its name, rank, required XP and current XP. Anything
            // else falls through to no_more_element, including a null peek or a next seal that is
            // learnable.
            if (entry == null) {
                // 修行選択不可の可能性。未取得だがXP不足なら具体的なメッセージを出す
                var locked = net.quavivel.system.HandSealRegistry.peekNextProgressionForPlayer(sp, element);
                if (locked != null && !net.quavivel.system.HandSealRegistry.canLearnByNinjaXp(sp, locked)) {
                    sp.m_5661_(Component.m_237110_("chattext.hsts.need_ninja_xp",
                            locked.displayName, String.valueOf(locked.rank),
                            (int) net.quavivel.system.HandSealRegistry.requiredNinjaXpForRank(locked.rank),
                            (int) net.quavivel.system.HandSealRegistry.getNinjaXp(sp)), false);
                } else {
                    sp.m_5661_(Component.m_237110_("chattext.hsts.no_more_element", getElementDisplayName()), false);
                }
            } else {
                // This is the only path that starts training, always with the entry picked for
                // this master's element.
                net.quavivel.system.HandSealTrainingManager.startSession(sp, entry);
            }
            // Same result as the early client or non-ServerPlayer exit; every path except the
            // active-session refusal ends here.
            return InteractionResult.m_19078_(m_9236_().m_5776_());
        }

        private Component getElementDisplayName() {
            // Builds a translation key from the element key, for example hsts.element.katon for
            // KatonMaster.
            return Component.m_237115_("hsts.element." + getElementKey());
        }

        @Override
        public net.minecraft.world.entity.MobType m_6336_() {
            return net.minecraft.world.entity.MobType.f_21640_;
        }

        @Override
        public boolean m_6785_(double distanceToClosestPlayer) {
            // Returns false whatever distanceToClosestPlayer holds.
            return false;
        }

        @Override
        public boolean m_6094_() {
            return false;
        }

        @Override
        protected net.minecraft.sounds.SoundEvent m_7515_() {
            return net.minecraft.sounds.SoundEvents.f_12503_;
        }

        @Override
        protected net.minecraft.sounds.SoundEvent m_7975_(net.minecraft.world.damagesource.DamageSource source) {
            return net.minecraft.sounds.SoundEvents.f_12506_;
        }

        public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
            // Starts from the Mob.m_21552_ builder and sets five attributes to 1.0, 0.28, 50.0,
            // 6.0 and 32.0; Base owns this method, so every style gets the same values.
            return Mob.m_21552_()
                    .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22278_, 1.0)
                    .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.28)
                    .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, 50.0)
                    .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, 6.0)
                    .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22277_, 32.0);
        }
    }

    /**
     * Returns Style.KATON. The Level-only constructor resolves KATON_MASTER through ModEntities,
     * so that entity type must be registered before it is used.
     */
    public static class KatonMaster extends Base {
        public KatonMaster(EntityType<? extends KatonMaster> type, Level level) {
            super(type, level);
        }

        public KatonMaster(Level level) {
            this(ModEntities.KATON_MASTER.get(), level);
        }

        @Override
        public Style getStyle() {
            return Style.KATON;
        }
    }

    /**
     * Returns Style.SUITON, with the same two-constructor pattern resolving SUITON_MASTER.
     */
    public static class SuitonMaster extends Base {
        public SuitonMaster(EntityType<? extends SuitonMaster> type, Level level) {
            super(type, level);
        }

        public SuitonMaster(Level level) {
            this(ModEntities.SUITON_MASTER.get(), level);
        }

        @Override
        public Style getStyle() {
            return Style.SUITON;
        }
    }

    /**
     * Returns Style.DOTON, with the same two-constructor pattern resolving DOTON_MASTER.
     */
    public static class DotonMaster extends Base {
        public DotonMaster(EntityType<? extends DotonMaster> type, Level level) {
            super(type, level);
        }

        public DotonMaster(Level level) {
            this(ModEntities.DOTON_MASTER.get(), level);
        }

        @Override
        public Style getStyle() {
            return Style.DOTON;
        }
    }

    /**
     * Returns Style.RAITON, with the same two-constructor pattern resolving RAITON_MASTER.
     */
    public static class RaitonMaster extends Base {
        public RaitonMaster(EntityType<? extends RaitonMaster> type, Level level) {
            super(type, level);
        }

        public RaitonMaster(Level level) {
            this(ModEntities.RAITON_MASTER.get(), level);
        }

        @Override
        public Style getStyle() {
            return Style.RAITON;
        }
    }

    /**
     * Returns Style.FUTON, the only style whose signature item receives the CustomRenderedModel
     * flag.
     */
    public static class FutonMaster extends Base {
        public FutonMaster(EntityType<? extends FutonMaster> type, Level level) {
            super(type, level);
        }

        public FutonMaster(Level level) {
            this(ModEntities.FUTON_MASTER.get(), level);
        }

        @Override
        public Style getStyle() {
            return Style.FUTON;
        }
    }

    /**
     * Returns Style.NINJUTSU. Its armor matches KATON's, so in play only its signature item,
     * texture and element key tell the two apart.
     */
    public static class NinjutsuMaster extends Base {
        public NinjutsuMaster(EntityType<? extends NinjutsuMaster> type, Level level) {
            super(type, level);
        }

        public NinjutsuMaster(Level level) {
            this(ModEntities.NINJUTSU_MASTER.get(), level);
        }

        @Override
        public Style getStyle() {
            return Style.NINJUTSU;
        }
    }
}
