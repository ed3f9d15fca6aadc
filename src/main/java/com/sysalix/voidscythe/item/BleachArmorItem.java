/*
 * Defines a GeckoLib-animated armor item whose model, texture, animation file and idle animation
 * come from an asset key, which asset() resolves at construction; modelPath(), texturePath() and
 * animationPath() expose the results. Client rendering is set up only on the client side, through
 * a class loaded by reflection. Two animation controllers share the public animationprocedure
 * string. While it holds "empty" the idle controller loops the idle animation; once another name
 * is written into it, the procedure controller plays that name once and then resets it to "empty".
 * When level.f_46443_ is false, a full set of one of three ReawakenArmorMaterials grants periodic
 * effects.
 */
package com.sysalix.voidscythe.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BleachArmorItem extends ArmorItem implements GeoItem {
    /**
     * Per-item GeckoLib cache built from this item and handed back unchanged by
     * getAnimatableInstanceCache().
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final String modelPath;
    private final String texturePath;
    private final String legTexturePath;
    private final String animationPath;
    private final String idleAnimation;
    /**
     * Name of a one-shot animation to play, or the sentinel "empty" for none. Code outside the
     * class writes it, and procedurePredicate clears it back to "empty" when the animation stops.
     * It lives on the item object, so all stacks of this item share it.
     */
    public String animationprocedure = "empty";
    /**
     * Last procedure name the procedure controller started; a mismatch with animationprocedure is
     * how a new request is detected.
     */
    String prevAnim = "empty";

    public BleachArmorItem(ArmorMaterial material, Type type, Properties properties, String assetKey) {
        // The asset lookup runs inside the this(...) argument because a constructor call must come
        // first, so the paths are ready before the fields are assigned.
        this(material, type, properties, asset(assetKey, type));
    }

    private BleachArmorItem(ArmorMaterial material, Type type, Properties properties, AssetPaths assets) {
        super(material, type, properties);
        this.modelPath = assets.modelPath;
        this.texturePath = assets.texturePath;
        this.legTexturePath = assets.legTexturePath;
        this.animationPath = assets.animationPath;
        this.idleAnimation = assets.idleAnimation;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The nested supplier means initializeClientOnly runs only on the client distribution; on
        // a dedicated server nothing is registered.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> this.initializeClientOnly(consumer));
    }

    // Loaded reflectively so the client-only renderer class is never touched on a dedicated server.
    private void initializeClientOnly(Consumer<IClientItemExtensions> consumer) {
        try {
            Class<?> type = Class.forName("com.sysalix.voidscythe.client.BleachArmorClientExtensions");
            // Invoking with a null target works only if initialize(Consumer) is static; a missing
            // class or method surfaces as the IllegalStateException below.
            type.getMethod("initialize", Consumer.class).invoke(null, consumer);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to initialize Bleach armor renderer", exception);
        }
    }

    public boolean m_41465_() {
        return false;
    }

    /**
     * Reports every stack of this item as not damageable, whatever the stack holds.
     */
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // The slot and type arguments are ignored, and the texture depends only on whether this
        // item is leggings. The "voidscythe:" prefix makes it a namespaced path, e.g.
        // "voidscythe:textures/armor/vergil_layer2.png" for Vergil leggings.
        return "voidscythe:" + this.texturePath();
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public void onArmorTick(ItemStack stack, Level level, Player player) {
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // Acts only when level.f_46443_ is false, the holder is a Player, and player.f_19797_ is a
        // multiple of 20. Each effect lasts 45, more than twice that 20-step gap, and is applied
        // as ambient with particles hidden and the icon shown.
        if (!level.f_46443_ && entity instanceof Player player && player.f_19797_ % 20 == 0) {
            // The branches are exclusive and checked in this order, so at most one set's effects
            // apply per call. Each set has its own effects and amplifiers, e.g. SPEED_VIZARD
            // applies f_19596_ at amplifier 2 where DANGAI uses 1.
            if (hasFullSet(player, ReawakenArmorMaterials.SPEED_VIZARD)) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 45, 2, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 45, 1, true, false, true));
            } else if (hasFullSet(player, ReawakenArmorMaterials.DANGAI)) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 45, 1, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 45, 1, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45, 0, true, false, true));
            } else if (hasFullSet(player, ReawakenArmorMaterials.MUGETSU)) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 45, 2, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45, 1, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 45, 0, true, false, true));
            }
        }
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Both controllers use a 5-tick transition; the first drives the looping idle animation,
        // the second the one-shot procedure animation, and they coordinate only through
        // animationprocedure.
        controllers.add(new AnimationController[]{new AnimationController(this, "controller", 5, this::idlePredicate)});
        controllers.add(new AnimationController[]{new AnimationController(this, "procedureController", 5, this::procedurePredicate)});
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    public String modelPath() {
        return this.modelPath;
    }

    public String texturePath() {
        // Only leggings get the separate leg texture; for sets built with the four-argument
        // AssetPaths constructor both fields hold the same path.
        return this.m_266204_() == Type.LEGGINGS ? this.legTexturePath : this.texturePath;
    }

    public String animationPath() {
        return this.animationPath;
    }

    private PlayState idlePredicate(AnimationState<BleachArmorItem> state) {
        // A null or blank idle name, as the "hyorinmaru_bankai_helmet" key produces, keeps this
        // controller stopped.
        if (this.idleAnimation != null && !this.idleAnimation.isBlank()) {
            // Stepping aside while a procedure animation is requested lets the procedure
            // controller play without the idle loop competing.
            if (!"empty".equals(this.animationprocedure)) {
                return PlayState.STOP;
            } else {
                state.getController().setAnimation(RawAnimation.begin().thenLoop(this.idleAnimation));
                Entity entity = state.getData(DataTickets.ENTITY);
                if (entity instanceof ArmorStand) {
                    return PlayState.CONTINUE;
                }

                return PlayState.CONTINUE;
            }
        } else {
            return PlayState.STOP;
        }
    }

    private PlayState procedurePredicate(AnimationState<BleachArmorItem> state) {
        // Enters when a procedure is requested and either its name differs from prevAnim (a new
        // request) or the controller has stopped (the current play finished).
        if (!"empty".equals(this.animationprocedure) && (!this.animationprocedure.equals(this.prevAnim) || state.getController().getAnimationState() == AnimationController.State.STOPPED)) {
            // A new name forces a reset, so the animation starts from its beginning even if the
            // controller was mid-play. Recording the name makes later calls treat it as already
            // started.
            if (!this.animationprocedure.equals(this.prevAnim)) {
                state.getController().forceAnimationReset();
                this.prevAnim = this.animationprocedure;
            }

            state.getController().setAnimation(RawAnimation.begin().thenPlay(this.animationprocedure));
            // Once the one-shot play has run out, the controller reports STOPPED; clearing
            // animationprocedure lets the idle controller resume. Trace: set "slash" -> reset and
            // play; later calls reach the last branch while it plays; when it ends this clears to
            // "empty", and the next call sets prevAnim to "empty" and stops.
            if (state.getController().getAnimationState() == AnimationController.State.STOPPED) {
                this.animationprocedure = "empty";
                state.getController().forceAnimationReset();
            }

            Entity entity = state.getData(DataTickets.ENTITY);
            if (entity instanceof ArmorStand) {
                return PlayState.CONTINUE;
            }

            return PlayState.CONTINUE;
        } else if ("empty".equals(this.animationprocedure)) {
            this.prevAnim = "empty";
            return PlayState.STOP;
        } else {
            // Reached while the requested animation is still playing under the same name, so it
            // keeps running.
            this.prevAnim = this.animationprocedure;
            return PlayState.CONTINUE;
        }
    }

    private static boolean hasFullSet(Player player, ArmorMaterial material) {
        // Returns false at the first stack from player.m_6168_() that is not an ArmorItem or whose
        // m_40401_() differs from material; an empty collection yields true.
        for(ItemStack armor : player.m_6168_()) {
            if (!(armor.m_41720_() instanceof ArmorItem armorItem) || armorItem.m_40401_() != material) {
                return false;
            }
        }

        return true;
    }

    private static AssetPaths asset(String key, Type type) {
        AssetPaths paths;
        // A switch on a String throws NullPointerException for a null key. Unlisted keys fall to
        // the default, which builds paths from the key: "foo" gives "geo/foo.geo.json",
        // "textures/item/foo_texture.png", "animations/foo.animation.json" and idle "idle".
        switch (key) {
            case "bankai_ichigo" -> paths = new AssetPaths("geo/bankai_zangetsu_set.geo.json", "textures/item/bankai_zangetsu_set_texture.png", "animations/bankai_zangetsu_set.animation.json", "idle");
            case "shinigami" -> paths = new AssetPaths("geo/n_shinigami_set.geo.json", "textures/item/n_shinigami_set_texture.png", "animations/n_shinigami_set.animation.json", "idle");
            // Gilgamesh and Vergil use the five-argument form, giving leggings their own layer-2
            // texture.
            case "gilgamesh" -> paths = new AssetPaths("geo/gilgamesh_armor.geo.json", "textures/armor/gilgamesh_layer1.png", "textures/armor/gilgamesh_layer2.png", "animations/legendary_armor.animation.json", "idle");
            case "los_lobos_outfit" -> paths = new AssetPaths("geo/los_lobos_outfit.geo.json", "textures/item/los_lobos_outfit.png", "animations/los_lobos_outfit.animation.json", "idle");
            case "vergil" -> paths = new AssetPaths("geo/vergil_armor.geo.json", "textures/armor/vergil_layer1.png", "textures/armor/vergil_layer2.png", "animations/legendary_armor.animation.json", "idle");
            case "mugetsu" -> paths = new AssetPaths("geo/mugetsu_armor.geo.json", "textures/item/mugetsu_armor_texture.png", "animations/mugetsu_armor.animation.json", "noza_idle");
            case "hyorinmaru_hollow_mask" -> paths = new AssetPaths("geo/hollow_vizard_mask.geo.json", "textures/item/hollow_vizard_mask_texture.png", "animations/legendary_armor.animation.json", "idle");
            case "speed_vizard" -> paths = new AssetPaths("geo/visored_speed_set.geo.json", "textures/item/visored_speed_set_texture.png", "animations/visored_speed_set.animation.json", "idle");
            case "dangai" -> paths = new AssetPaths("geo/dangai_zangetsu_set.geo.json", "textures/item/dangai_zangetsu_set_texture.png", "animations/dangai_zangetsu_set.animation.json", "idle");
            case "hyorinmaru_bankai" -> {
                // This key maps each armor piece to its own assets; a helmet or any other type
                // falls back to the hollow mask assets.
                switch (type) {
                    case CHESTPLATE -> paths = new AssetPaths("geo/hyorinmaru_bankai_chest.geo.json", "textures/item/hyorinmaru_bankai_chest.png", "animations/hyorinmaru_bankai_chest.animation.json", "idle");
                    case LEGGINGS -> paths = new AssetPaths("geo/hyorinmaru_bankai_pants.geo.json", "textures/item/hyorinmaru_bankai_pants.png", "animations/hyorinmaru_bankai_pants.animation.json", "idle");
                    case BOOTS -> paths = new AssetPaths("geo/hyorinmaru_bankai_boots.geo.json", "textures/item/hyorinmaru_bankai_boots.png", "animations/hyorinmaru_bankai_boots.animation.json", "idle");
                    default -> paths = new AssetPaths("geo/hollow_vizard_mask.geo.json", "textures/item/hollow_vizard_mask_texture.png", "animations/legendary_armor.animation.json", "idle");
                }
            }
            // A null idle name here makes idlePredicate stop its controller for this item.
            case "hyorinmaru_bankai_helmet" -> paths = new AssetPaths("geo/hyorinmaru_bankai_helmet.geo.json", "textures/item/hyorinmaru_bankai_helmet.png", "animations/hyorinmaru_bankai_helmet.animation.json", null);
            default -> paths = new AssetPaths("geo/" + key + ".geo.json", "textures/item/" + key + "_texture.png", "animations/" + key + ".animation.json", "idle");
        }

        return paths;
    }

    private static record AssetPaths(String modelPath, String texturePath, String legTexturePath, String animationPath, String idleAnimation) {
        /**
         * Shorter form for single-texture sets: the leg texture repeats the main texture.
         */
        private AssetPaths(String modelPath, String texturePath, String animationPath, String idleAnimation) {
            this(modelPath, texturePath, texturePath, animationPath, idleAnimation);
        }
    }
}
