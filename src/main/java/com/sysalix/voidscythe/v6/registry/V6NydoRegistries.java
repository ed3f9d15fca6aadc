/*
 * Declares the deferred registers for blocks, block entity types, mob effects, sound events and
 * menu types, all keyed under the voidscythe namespace and filled with classes from the quavivel
 * packages. Each static field is set when the class initialises and holds a RegistryObject that
 * resolves only after Forge fires its registry events. register(IEventBus) attaches these five
 * registers, plus six owned by quavivel init classes, to one bus. That call is what makes any of
 * these entries reach the game, and get() on a field must not run before it.
 */
package com.sysalix.voidscythe.v6.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.block.BlockAmaterasuBlock;
import net.quavivel.block.BlockExplosiveTag;
import net.quavivel.block.BlockKamuiBlock;
import net.quavivel.block.BlockLightSource;
import net.quavivel.block.BlockMud;
import net.quavivel.block.BlockNineTailsCage2;
import net.quavivel.block.BlockNineTailsCage3;
import net.quavivel.block.BlockNineTailsCage4;
import net.quavivel.block.BlockNineTailsCage5;
import net.quavivel.block.BlockNineTailsCage6;
import net.quavivel.block.BlockNineTailsCage;
import net.quavivel.block.BlockNineTailsCageSlab;
import net.quavivel.block.BlockPortalBlock;
import net.quavivel.block.BlockSteelShield;
import net.quavivel.block.BlockWaterBlock;
import net.quavivel.block.BlockWaterStill;
import net.quavivel.gui.GuiJutsuPouch;
import net.quavivel.gui.GuiMedicalScroll;
import net.quavivel.gui.GuiNinjaShop;
import net.quavivel.gui.GuiShinobiWallet;
import net.quavivel.gui.JutsuPackMenu;
import net.quavivel.gui.SharinganCrowMenu;
import net.quavivel.init.ModAttributes;
import net.quavivel.init.ModCreativeTabs;
import net.quavivel.init.ModFluidTypes;
import net.quavivel.init.ModFluids;
import net.quavivel.init.ModFluids;
import net.quavivel.init.ModLootModifiers;
import net.quavivel.init.ModParticleTypes;
import net.quavivel.potion.ChakraEnhancedStrengthEffect;
import net.quavivel.potion.ChakraRegenerationEffect;
import net.quavivel.potion.CorrosionEffect;
import net.quavivel.potion.FeatherFallingEffect;
import net.quavivel.potion.FlightEffect;
import net.quavivel.potion.HeavinessEffect;
import net.quavivel.potion.ParalysisEffect;
import net.quavivel.potion.PotionAmaterasuFlame;
import net.quavivel.potion.ReachEffect;

/**
 * Static initialisers run top to bottom, so each DeferredRegister field must stay above the
 * entries that register into it. The first call to register(IEventBus) loads the class, which runs
 * every entry's register call before any register is attached to the bus.
 */
public final class V6NydoRegistries {
    /**
     * Private, so the class is used only through its static fields and register(IEventBus).
     */
    private V6NydoRegistries() {}

    /**
     * Every block below gets a voidscythe:<id> key, whatever package its class comes from. Saved
     * worlds refer to blocks by key, so changing the namespace or an id string changes which entry
     * old data points at.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "voidscythe");

    /**
     * A constructor reference is passed as the supplier, so the block object is created only when
     * Forge fires the block registry event, not when this field is initialised.
     */
    public static final RegistryObject<Block> AMATERASU_BLOCK =
            BLOCKS.register("amaterasublock", BlockAmaterasuBlock.BlockCustom::new);

    /**
     * This and AMATERASU_BLOCK take their class as a nested BlockCustom inside a wrapper class,
     * the pattern most entries below follow.
     */
    public static final RegistryObject<Block> KAMUI_BLOCK =
            BLOCKS.register("kamuiblock", BlockKamuiBlock.BlockCustom::new);

    /*
     * The quavivel blocks the ninja content places or checks for; like the two above, they register
     * under "voidscythe". BLOOD is the block of the quavivel:blood fluid (ModFluids), so it is a
     * LiquidBlock over that fluid.
     */
    public static final RegistryObject<LiquidBlock> BLOOD =
            BLOCKS.register("blood", () -> new LiquidBlock(ModFluids.BLOOD, BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(100.0F, 100.0F).m_222994_()));
    /**
     * LIGHT_SOURCE, like AMATERASU_BLOCK and PORTAL_BLOCK, is the single block that a block entity
     * type below is built for, so its get() is called inside that builder.
     */
    public static final RegistryObject<Block> LIGHT_SOURCE = BLOCKS.register("light_source", BlockLightSource.BlockCustom::new);
    public static final RegistryObject<Block> MUD = BLOCKS.register("mud", BlockMud.BlockCustom::new);
    /**
     * The cage pieces are seven separate blocks, each from its own quavivel class. The first uses
     * the bare nine_tails_cage id, the next five add _2 to _6, and the slab has its own id.
     */
    public static final RegistryObject<Block> NINE_TAILS_CAGE = BLOCKS.register("nine_tails_cage", BlockNineTailsCage.BlockCustom::new);
    public static final RegistryObject<Block> NINE_TAILS_CAGE_2 = BLOCKS.register("nine_tails_cage_2", BlockNineTailsCage2.BlockCustom::new);
    public static final RegistryObject<Block> NINE_TAILS_CAGE_3 = BLOCKS.register("nine_tails_cage_3", BlockNineTailsCage3.BlockCustom::new);
    public static final RegistryObject<Block> NINE_TAILS_CAGE_4 = BLOCKS.register("nine_tails_cage_4", BlockNineTailsCage4.BlockCustom::new);
    public static final RegistryObject<Block> NINE_TAILS_CAGE_5 = BLOCKS.register("nine_tails_cage_5", BlockNineTailsCage5.BlockCustom::new);
    public static final RegistryObject<Block> NINE_TAILS_CAGE_6 = BLOCKS.register("nine_tails_cage_6", BlockNineTailsCage6.BlockCustom::new);
    public static final RegistryObject<Block> NINE_TAILS_CAGE_SLAB = BLOCKS.register("nine_tails_cage_slab", BlockNineTailsCageSlab.BlockCustom::new);
    /**
     * PORTAL_BLOCK_ENTITY below reuses the path portal_block, and LIGHT_SOURCE shares its path
     * with its block entity type the same way. There is no clash because the block and
     * block-entity registries keep separate keys.
     */
    public static final RegistryObject<Block> PORTAL_BLOCK = BLOCKS.register("portal_block", BlockPortalBlock.BlockCustom::new);
    public static final RegistryObject<Block> STEEL_SHIELD_BLOCK = BLOCKS.register("steel_shield_block", BlockSteelShield.BlockCustom::new);
    /**
     * WATER_STILL and WATER_BLOCK are ordinary blocks from their own classes, unlike BLOOD, which
     * is built here as a LiquidBlock.
     */
    public static final RegistryObject<Block> WATER_STILL = BLOCKS.register("water_still", BlockWaterStill.BlockCustom::new);
    public static final RegistryObject<Block> WATER_BLOCK = BLOCKS.register("water_block", BlockWaterBlock.BlockCustom::new);
    /**
     * This constructor reference points at BlockExplosiveTag itself, not a nested BlockCustom, so
     * that class must have a no-argument constructor to fit the supplier.
     */
    public static final RegistryObject<Block> EXPLOSIVE_TAG = BLOCKS.register("explosive_tag", BlockExplosiveTag::new);

    /**
     * Forge fires the block registry event before the block-entity-type one, so the block
     * RegistryObjects are filled by the time the suppliers below run. Calling get() on them
     * outside a supplier, at class initialisation, would fail because nothing is registered yet.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "voidscythe");

    /**
     * The builder receives the entity constructor and the one block the type is built for. The
     * registry path tileentityamaterasublock differs from the block's amaterasublock, so a lookup
     * by id must use this one.
     */
    public static final RegistryObject<BlockEntityType<BlockAmaterasuBlock.AmaterasuBlockEntity>> AMATERASU_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("tileentityamaterasublock", () ->
                    BlockEntityType.Builder.m_155273_(
                            BlockAmaterasuBlock.AmaterasuBlockEntity::new,
                            AMATERASU_BLOCK.get()).m_58966_(null));

    /**
     * Built the same way as AMATERASU_BLOCK_ENTITY, for LIGHT_SOURCE only, under the same path
     * light_source as the block.
     */
    public static final RegistryObject<BlockEntityType<BlockLightSource.LightSourceBlockEntity>> LIGHT_SOURCE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("light_source", () ->
                    BlockEntityType.Builder.m_155273_(BlockLightSource.LightSourceBlockEntity::new, LIGHT_SOURCE.get()).m_58966_(null));

    /**
     * Bound to PORTAL_BLOCK only; its entity class is the nested TileEntityCustom.
     */
    public static final RegistryObject<BlockEntityType<BlockPortalBlock.TileEntityCustom>> PORTAL_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("portal_block", () ->
                    BlockEntityType.Builder.m_155273_(BlockPortalBlock.TileEntityCustom::new, PORTAL_BLOCK.get()).m_58966_(null));

    /**
     * Effects register under voidscythe even though their classes come from net.quavivel.potion. A
     * lookup by key must therefore use a key such as voidscythe:paralysis, not a quavivel one.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "voidscythe");

    /**
     * Each supplier is a constructor reference, so each effect object is created once, during the
     * effect registry event, and every MobEffectInstance of it refers to that one object.
     */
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
    public static final RegistryObject<MobEffect> CORROSION =
            EFFECTS.register("corrosion", CorrosionEffect::new);
    public static final RegistryObject<MobEffect> FEATHER_FALLING =
            EFFECTS.register("feather_falling", FeatherFallingEffect::new);
    public static final RegistryObject<MobEffect> REACH =
            EFFECTS.register("reach", ReachEffect::new);

    /**
     * Holds the sound events for the ninja content. V6Sounds keeps a second register of the same
     * kind and namespace for its own ids.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "voidscythe");

    /**
     * The registry key is voidscythe:<id>, but the sound event it builds points at quavivel:<id>.
     * Sound definitions for these ids have to be looked up under quavivel, not voidscythe.
     */
    private static RegistryObject<SoundEvent> sound(String id) {
        // The ResourceLocation is built inside the supplier, so it is created only when the sound
        // registry event runs. An id with characters that ResourceLocation rejects would fail
        // then, not at class load.
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation("quavivel", id)));
    }

    /**
     * The id strings must stay exactly as written, because each one is both the registry path and
     * the sound path under quavivel.
     */
    public static final RegistryObject<SoundEvent> ACTIVATE_FINISH = sound("activate_finish");
    /**
     * Each line adds one entry. Because the field initialisers run in order, the register receives
     * the sounds in the order written here.
     */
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
    /**
     * activate_1 to activate_4 are four distinct events, separate from ACTIVATE_FINISH above.
     */
    public static final RegistryObject<SoundEvent> ACTIVATE_1 = sound("activate_1");
    public static final RegistryObject<SoundEvent> ACTIVATE_2 = sound("activate_2");
    public static final RegistryObject<SoundEvent> ACTIVATE_3 = sound("activate_3");
    public static final RegistryObject<SoundEvent> ACTIVATE_4 = sound("activate_4");
    public static final RegistryObject<SoundEvent> BIJUU_MINDSCAPE_MUSIC = sound("bijuu_mindscape_music");
    public static final RegistryObject<SoundEvent> BIJU_BOND_DESPAWN = sound("biju_bond_despawn");
    public static final RegistryObject<SoundEvent> BIJU_BOND_INNER_PRESSURE = sound("biju_bond_inner_pressure");
    public static final RegistryObject<SoundEvent> BIJU_BOND_LAUGHTER = sound("biju_bond_laughter");
    public static final RegistryObject<SoundEvent> BIJU_BOND_SPAWN = sound("biju_bond_spawn");
    public static final RegistryObject<SoundEvent> BIJU_FIRST_MODE = sound("biju_first_mode");
    public static final RegistryObject<SoundEvent> BONECRACK = sound("bonecrack");
    public static final RegistryObject<SoundEvent> BULLET = sound("bullet");
    public static final RegistryObject<SoundEvent> BULLET_IMPACT = sound("bullet_impact");
    public static final RegistryObject<SoundEvent> BYAKUGAN = sound("byakugan");
    public static final RegistryObject<SoundEvent> CHAINS = sound("chains");
    public static final RegistryObject<SoundEvent> CHARGING_CHAKRA = sound("charging_chakra");
    public static final RegistryObject<SoundEvent> CHIDORI = sound("chidori");
    public static final RegistryObject<SoundEvent> CINEMATIC_SHARINGAN_REVEAL = sound("cinematic_sharingan_reveal");
    public static final RegistryObject<SoundEvent> CROW_CALL = sound("crow_call");
    public static final RegistryObject<SoundEvent> DRAGON_ROAR = sound("dragon_roar");
    public static final RegistryObject<SoundEvent> ELECTRICITY = sound("electricity");
    public static final RegistryObject<SoundEvent> FLAMETHROW = sound("flamethrow");
    public static final RegistryObject<SoundEvent> FLYING_THUNDER_GOD = sound("flying_thunder_god");
    public static final RegistryObject<SoundEvent> GRILL_OPEN = sound("grill_open");
    public static final RegistryObject<SoundEvent> GROUNDSHOCK = sound("groundshock");
    public static final RegistryObject<SoundEvent> GUNBAIWIND = sound("gunbaiwind");
    public static final RegistryObject<SoundEvent> GUTTURAL = sound("guttural");
    public static final RegistryObject<SoundEvent> HAKKEKUSHO = sound("hakkekusho");
    public static final RegistryObject<SoundEvent> HAKKEROKUJUUYONSHOU = sound("hakkerokujuuyonshou");
    public static final RegistryObject<SoundEvent> HAKKESHOKAITEN = sound("hakkeshokaiten");
    public static final RegistryObject<SoundEvent> HEARTBEAT = sound("heartbeat");
    public static final RegistryObject<SoundEvent> HIDAN = sound("hidan");
    public static final RegistryObject<SoundEvent> HIGHPITCH = sound("highpitch");
    public static final RegistryObject<SoundEvent> ICE_FORMATION = sound("ice_formation");
    public static final RegistryObject<SoundEvent> ICE_SHOOT_SMALL = sound("ice_shoot_small");
    public static final RegistryObject<SoundEvent> ISOBU_HURT = sound("isobu_hurt");
    public static final RegistryObject<SoundEvent> ISOBU_ROAR = sound("isobu_roar");
    public static final RegistryObject<SoundEvent> JUTSU = sound("jutsu");
    public static final RegistryObject<SoundEvent> KAGEBUNSHIN = sound("kagebunshin");
    public static final RegistryObject<SoundEvent> KATSU = sound("katsu");
    public static final RegistryObject<SoundEvent> KCM_ACTIVATE = sound("kcm_activate");
    public static final RegistryObject<SoundEvent> KURAMA_GROWL = sound("kurama_growl");
    public static final RegistryObject<SoundEvent> KYUUBI_DEATH = sound("kyuubi_death");
    public static final RegistryObject<SoundEvent> KYUUBI_HOWL = sound("kyuubi_howl");
    public static final RegistryObject<SoundEvent> LASER_SHORT = sound("laser_short");
    public static final RegistryObject<SoundEvent> LOOP_KCM_CLOAK = sound("loop_kcm_cloak");
    public static final RegistryObject<SoundEvent> MAINMENU_AMBIENT = sound("mainmenu_ambient");
    public static final RegistryObject<SoundEvent> MAINMENU_HOVER = sound("mainmenu_hover");
    public static final RegistryObject<SoundEvent> MAKYOHYOSHO = sound("makyohyosho");
    public static final RegistryObject<SoundEvent> MANIACAL_LAUGHTER = sound("maniacal_laughter");
    public static final RegistryObject<SoundEvent> MATATABI_ROAR1 = sound("matatabi_roar1");
    public static final RegistryObject<SoundEvent> MATATABI_ROAR2 = sound("matatabi_roar2");
    public static final RegistryObject<SoundEvent> MOVEMENT = sound("movement");
    public static final RegistryObject<SoundEvent> PAPERFLIP = sound("paperflip");
    public static final RegistryObject<SoundEvent> SENBON = sound("senbon");
    public static final RegistryObject<SoundEvent> SENBON_IMPACT = sound("senbon_impact");
    public static final RegistryObject<SoundEvent> SHARINGANSFX = sound("sharingansfx");
    public static final RegistryObject<SoundEvent> SHINSUSENJU = sound("shinsusenju");
    public static final RegistryObject<SoundEvent> SKILL_PURCHASE = sound("skill_purchase");
    public static final RegistryObject<SoundEvent> SWOOSH = sound("swoosh");
    public static final RegistryObject<SoundEvent> TENGAISHINSEI = sound("tengaishinsei");
    public static final RegistryObject<SoundEvent> THROWPUNCH = sound("throwpunch");
    public static final RegistryObject<SoundEvent> WATERBLAST = sound("waterblast");
    public static final RegistryObject<SoundEvent> WIND = sound("wind");
    public static final RegistryObject<SoundEvent> WINDECHO = sound("windecho");
    public static final RegistryObject<SoundEvent> WOODSPAWN = sound("woodspawn");
    public static final RegistryObject<SoundEvent> WOOD_CLICK = sound("wood_click");

    /**
     * Two menu styles are mixed here: the plain MenuType for menus that need nothing beyond the
     * window id and inventory, and IForgeMenuType for the rest.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "voidscythe");

    /**
     * The plain MenuType constructor receives the menu's constructor reference and the
     * feature-flag set f_244332_. The client rebuilds this menu without any extra buffer, so
     * SharinganCrowMenu needs a constructor taking just the window id and inventory.
     */
    public static final RegistryObject<MenuType<SharinganCrowMenu>> SHARINGAN_CROW_MENU =
            MENUS.register("sharingan_crow", () -> new MenuType<>(SharinganCrowMenu::new, FeatureFlags.f_244332_));

    /**
     * Same construction as SHARINGAN_CROW_MENU; the menu class is the nested Menu of
     * GuiMedicalScroll.
     */
    public static final RegistryObject<MenuType<GuiMedicalScroll.Menu>> MEDICAL_SCROLL_MENU =
            MENUS.register("medical_scroll", () -> new MenuType<>(GuiMedicalScroll.Menu::new, FeatureFlags.f_244332_));

    /*
     * These four menus are opened with extra data (a slot, a shop or a wallet), so their client
     * side is built from the buffer the server sends, through IForgeMenuType.create.
     */
    public static final RegistryObject<MenuType<GuiJutsuPouch.Menu>> JUTSU_POUCH_MENU =
            MENUS.register("jutsu_pouch", () -> IForgeMenuType.create(GuiJutsuPouch.Menu::new));

    /**
     * As with JUTSU_POUCH_MENU, the constructor reference must fit the three-argument factory that
     * IForgeMenuType.create expects, so the menu class needs a constructor that also takes the
     * buffer.
     */
    public static final RegistryObject<MenuType<GuiShinobiWallet.Menu>> SHINOBI_WALLET_MENU =
            MENUS.register("shinobi_wallet", () -> IForgeMenuType.create(GuiShinobiWallet.Menu::new));

    public static final RegistryObject<MenuType<GuiNinjaShop.Menu>> NINJA_SHOP_MENU =
            MENUS.register("ninja_shop", () -> IForgeMenuType.create(GuiNinjaShop.Menu::new));

    /**
     * JutsuPackMenu is a top-level class rather than a nested Menu, but it is created through the
     * same buffer-reading factory.
     */
    public static final RegistryObject<MenuType<JutsuPackMenu>> JUTSU_PACK_MENU =
            MENUS.register("jutsu_pack", () -> IForgeMenuType.create(JutsuPackMenu::new));

    /**
     * Must be called with the mod event bus before the registration events fire. A
     * DeferredRegister hands its entries to Forge only from a bus it has been attached to, so a
     * register left out here stays empty in game.
     */
    public static void register(IEventBus bus) {
        // The five registers declared in this class are attached first. Attach order on the bus
        // does not set the order of registration, which Forge fixes per registry type.
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
        EFFECTS.register(bus);
        SOUNDS.register(bus);
        MENUS.register(bus);
        // The quavivel init registers are attached here as well. ModFluids must be among them
        // because BLOOD's LiquidBlock is built over ModFluids.BLOOD, which stays unfilled unless
        // its register is attached.
        ModFluidTypes.REGISTRY.register(bus);
        ModFluids.REGISTRY.register(bus);
        ModParticleTypes.REGISTRY.register(bus);
        ModCreativeTabs.REGISTRY.register(bus);
        ModAttributes.REGISTRY.register(bus);
        ModLootModifiers.REGISTRY.register(bus);
    }
}
