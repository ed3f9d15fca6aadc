package com.sysalix.voidscythe.v6.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.block.BlockAmaterasuBlock;
import net.quavivel.block.BlockKamuiBlock;
import net.quavivel.gui.GuiMedicalScroll;
import net.quavivel.gui.SharinganCrowMenu;
import net.quavivel.potion.ChakraEnhancedStrengthEffect;
import net.quavivel.potion.ChakraRegenerationEffect;
import net.quavivel.potion.FlightEffect;
import net.quavivel.potion.HeavinessEffect;
import net.quavivel.potion.ParalysisEffect;
import net.quavivel.potion.PotionAmaterasuFlame;

public final class V6NydoRegistries {
    private V6NydoRegistries() {}

    /**
     * Every entry below registers under the "voidscythe" namespace, so the block ids are
     * voidscythe:amaterasublock and voidscythe:kamuiblock, whatever package the block classes come
     * from.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "voidscythe");

    public static final RegistryObject<Block> AMATERASU_BLOCK =
            BLOCKS.register("amaterasublock", BlockAmaterasuBlock.BlockCustom::new);

    public static final RegistryObject<Block> KAMUI_BLOCK =
            BLOCKS.register("kamuiblock", BlockKamuiBlock.BlockCustom::new);

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "voidscythe");

    /**
     * The builder lambda calls AMATERASU_BLOCK.get(), so this supplier only works once BLOCKS has
     * filled in the block. That is why register() hands BLOCKS to the bus before BLOCK_ENTITIES.
     */
    public static final RegistryObject<BlockEntityType<BlockAmaterasuBlock.AmaterasuBlockEntity>> AMATERASU_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("tileentityamaterasublock", () ->
                    BlockEntityType.Builder.m_155273_(
                            BlockAmaterasuBlock.AmaterasuBlockEntity::new,
                            AMATERASU_BLOCK.get()).m_58966_(null));

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "voidscythe");

    public static final RegistryObject<MobEffect> AMATERASU_FLAME =
            EFFECTS.register("amaterasuflame", PotionAmaterasuFlame::new);
    public static final RegistryObject<MobEffect> FLIGHT =
            EFFECTS.register("flight", FlightEffect::new);
    public static final RegistryObject<MobEffect> PARALYSIS =
            EFFECTS.register("paralysis", ParalysisEffect::new);
    public static final RegistryObject<MobEffect> HEAVINESS =
            EFFECTS.register("heaviness", HeavinessEffect::new);
    public static final RegistryObject<MobEffect> CHAKRA_ENHANCED_STRENGTH =
            EFFECTS.register("chakra_enhanced_strength", ChakraEnhancedStrengthEffect::new);
    public static final RegistryObject<MobEffect> CHAKRA_REGENERATION =
            EFFECTS.register("chakra_regeneration", ChakraRegenerationEffect::new);

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "voidscythe");

    /**
     * The registry key is voidscythe:<id>, but the sound event it builds points at quavivel:<id>.
     * Sound definitions for these ids have to be looked up under quavivel, not voidscythe.
     */
    private static RegistryObject<SoundEvent> sound(String id) {
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation("quavivel", id)));
    }

    /**
     * The id strings must stay exactly as written, because each one is both the registry path and
     * the sound path under quavivel.
     */
    public static final RegistryObject<SoundEvent> ACTIVATE_FINISH = sound("activate_finish");
    public static final RegistryObject<SoundEvent> BANSHOTENIN = sound("banshotenin");
    public static final RegistryObject<SoundEvent> BIJUDAMA = sound("bijudama");
    public static final RegistryObject<SoundEvent> CHIBAKUTENSEI = sound("chibakutensei");
    public static final RegistryObject<SoundEvent> DINGDING = sound("dingding");
    public static final RegistryObject<SoundEvent> EXPLOSION = sound("explosion");
    public static final RegistryObject<SoundEvent> GENJUTSU = sound("genjutsu");
    public static final RegistryObject<SoundEvent> HAND_SHOOT = sound("hand_shoot");
    public static final RegistryObject<SoundEvent> KAMUISFX = sound("kamuisfx");
    public static final RegistryObject<SoundEvent> KOH_SPAWN = sound("koh_spawn");
    public static final RegistryObject<SoundEvent> KUCHIYOSENOJUTSU = sound("kuchiyosenojutsu");
    public static final RegistryObject<SoundEvent> MAGATAMA_SPIN = sound("magatama_spin");
    public static final RegistryObject<SoundEvent> MANGEKYOU_ACTIVATE = sound("mangekyou_activate");
    public static final RegistryObject<SoundEvent> KAMUI_MS_TYPE2 = sound("kamui_ms_type2");
    public static final RegistryObject<SoundEvent> NAGIHARAI = sound("nagiharai");
    public static final RegistryObject<SoundEvent> POOF = sound("poof");
    public static final RegistryObject<SoundEvent> ROCKS = sound("rocks");
    public static final RegistryObject<SoundEvent> SHINRATENSEI = sound("shinratensei");
    public static final RegistryObject<SoundEvent> SUSANOO_GUARD_IMPACT = sound("susanoo_guard_impact");
    public static final RegistryObject<SoundEvent> TING = sound("ting");

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "voidscythe");

    /**
     * Both menu types are built with the same flag set from FeatureFlags. Their ids are
     * voidscythe:sharingan_crow and voidscythe:medical_scroll.
     */
    public static final RegistryObject<MenuType<SharinganCrowMenu>> SHARINGAN_CROW_MENU =
            MENUS.register("sharingan_crow", () -> new MenuType<>(SharinganCrowMenu::new, FeatureFlags.f_244332_));

    public static final RegistryObject<MenuType<GuiMedicalScroll.Menu>> MEDICAL_SCROLL_MENU =
            MENUS.register("medical_scroll", () -> new MenuType<>(GuiMedicalScroll.Menu::new, FeatureFlags.f_244332_));

    /**
     * This must run during mod construction, before the registry events fire. Every RegistryObject
     * above stays empty until its DeferredRegister has been attached to the bus.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
        EFFECTS.register(bus);
        SOUNDS.register(bus);
        MENUS.register(bus);
    }
}
