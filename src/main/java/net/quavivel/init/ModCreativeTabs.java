/*
 * Registers one creative-mode tab under the "quavivel" namespace and fills it with items, and also
 * copies some of those items into two vanilla tabs. REGISTRY holds the tab as a deferred entry.
 * The tab's display lambda accepts a fixed run of items in source order, then appends one DNA
 * sample stack per registered definition through acceptDnaVariants. Separately, buildVanillaTabs
 * handles each tab-contents event on the mod bus. For this mod's tab it adds the *_MASTER and
 * *_MERCHANT spawn eggs, and for the tabs keyed CreativeModeTabs.f_256839_ and f_256731_ it adds
 * food-like items and spawn eggs, reusing the same two egg helpers so both places get identical
 * egg sets.
 */
package net.quavivel.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.item.ItemDnaSample;
import net.quavivel.progression.dna.DnaRegistry;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModCreativeTabs {

    /**
     * Deferred register for creative tabs in the "quavivel" namespace, so the tab below gets the
     * id quavivel:tabmodtab. Entries only become real registry objects once this register is
     * attached to the mod event bus. Until then, TAB_MOD_TAB.get() has no value, while its key is
     * already known from the name.
     */
    public static final DeferredRegister<CreativeModeTab> REGISTRY =
            DeferredRegister.create(Registries.f_279569_, "quavivel");

    /**
     * The supplier passed to register is not run here; it runs during registration. The icon is
     * also a supplier, so NINJUTSU is only resolved when the icon is first needed, after items
     * exist. The display lambda runs each time the tab's contents are built rather than once.
     * Anything it reads, such as DnaRegistry.all(), therefore reflects the state at build time.
     * The TAB_MOD_TAB key is also what buildVanillaTabs matches to recognise this tab.
     */
    public static final RegistryObject<CreativeModeTab> TAB_MOD_TAB = REGISTRY.register("tabmodtab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.quavivel.tabmodtab"))
                    .m_257737_(() -> new ItemStack(ModItems.NINJUTSU.get()))
                    .withSearchBar()
                    .m_257501_((parameters, output) -> {
                        // Each call passes the item as an ItemLike and adds a default stack of that item.
                        // Stacks that must carry per-instance data go through the ItemStack
                        // overload instead, as acceptDnaVariants does.
                        output.m_246326_(ModItems.NINJUTSU.get());
                        // Entries show up in the tab in the order these accept calls run, so
                        // moving a line here reorders the tab. None of the *_MASTER_SPAWN_EGG or
                        // *_MERCHANT_SPAWN_EGG items appear in this list. They reach this tab only
                        // through buildVanillaTabs, which keeps each of them present once.
                        output.m_246326_(ModItems.SENJUTSU.get());
                        output.m_246326_(ModItems.SIX_PATH_SENJUTSU.get());
                        output.m_246326_(ModItems.SAGE_STAFF.get());
                        output.m_246326_(ModItems.KEKKEI_MORA.get());
                        output.m_246326_(ModItems.ASH_BONES.get());
                        output.m_246326_(ModItems.RICE.get());
                        output.m_246326_(ModItems.SHINOBI_WALLET.get());
                        output.m_246326_(ModItems.JUTSU_POUCH.get());
                        output.m_246326_(ModItems.NYDO_CUSTOM_NPC_SCROLL.get());
                        output.m_246326_(ModItems.NYDO_NPC_CLONER_WAND.get());
                        output.m_246326_(ModItems.KUNAI.get());
                        output.m_246326_(ModItems.KUNAI_HIRAISHIN.get());
                        output.m_246326_(ModItems.KUNAI_EXPLOSIVE.get());
                        output.m_246326_(ModItems.ZABUZA_SWORD.get());
                        output.m_246326_(ModItems.SAMEHADA.get());
                        output.m_246326_(ModItems.CLAW.get());
                        output.m_246326_(ModItems.KUNAI_BLADE.get());
                        output.m_246326_(ModItems.SENBON.get());
                        output.m_246326_(ModItems.POISON_SENBON.get());
                        output.m_246326_(ModItems.SENBON_ARM.get());
                        output.m_246326_(ModItems.SCROLL_HIRUKO.get());
                        output.m_246326_(ModItems.SCROLL_3RD_KAZEKAGE.get());
                        output.m_246326_(ModItems.SHURIKEN.get());
                        output.m_246326_(ModItems.EXPLOSIVE_TAG.get());
                        // NINE_TAILS_CAGE through NINE_TAILS_CAGE_6 and the slab are separate
                        // registered items. Each one needs its own accept call, as nothing here
                        // derives the variants from a base item.
                        output.m_246326_(ModItems.NINE_TAILS_CAGE.get());
                        output.m_246326_(ModItems.NINE_TAILS_CAGE_2.get());
                        output.m_246326_(ModItems.NINE_TAILS_CAGE_3.get());
                        output.m_246326_(ModItems.NINE_TAILS_CAGE_4.get());
                        output.m_246326_(ModItems.NINE_TAILS_CAGE_5.get());
                        output.m_246326_(ModItems.NINE_TAILS_CAGE_6.get());
                        output.m_246326_(ModItems.NINE_TAILS_CAGE_SLAB.get());
                        output.m_246326_(ModItems.WATER_BLOCK.get());
                        output.m_246326_(ModItems.CHOKUTO.get());
                        // The run from KATON through INTON is listed as plain items with no
                        // per-stack data, so each appears as a default stack.
                        output.m_246326_(ModItems.KATON.get());
                        output.m_246326_(ModItems.FUTON.get());
                        output.m_246326_(ModItems.DOTON.get());
                        output.m_246326_(ModItems.RAITON.get());
                        output.m_246326_(ModItems.SUITON.get());
                        output.m_246326_(ModItems.MOKUTON.get());
                        output.m_246326_(ModItems.YOTON.get());
                        output.m_246326_(ModItems.HYOTON.get());
                        output.m_246326_(ModItems.BAKUTON.get());
                        output.m_246326_(ModItems.JINTON.get());
                        output.m_246326_(ModItems.FUTTON.get());
                        output.m_246326_(ModItems.JITON.get());
                        output.m_246326_(ModItems.RANTON.get());
                        output.m_246326_(ModItems.SHAKUTON.get());
                        output.m_246326_(ModItems.SHOTON.get());
                        output.m_246326_(ModItems.KOTON.get());
                        output.m_246326_(ModItems.MEITON.get());
                        output.m_246326_(ModItems.SWIFT_RELEASE.get());
                        output.m_246326_(ModItems.YOOTON.get());
                        output.m_246326_(ModItems.SHIKOTSUMYAKU.get());
                        output.m_246326_(ModItems.INTON.get());
                        // The helmet and MANGEKYO_* entries from here on are plain accept calls
                        // like the rest. Their in-tab grouping comes only from being adjacent in
                        // this list.
                        output.m_246326_(ModItems.SHARINGAN_HELMET.get());
                        output.m_246326_(ModItems.BYAKUGAN_HELMET.get());
                        output.m_246326_(ModItems.RINNEGAN_HELMET.get());
                        output.m_246326_(ModItems.MANGEKYO_SHARINGAN_HELMET.get());
                        output.m_246326_(ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get());
                        output.m_246326_(ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get());
                        output.m_246326_(ModItems.MANGEKYO_NAKA.get());
                        output.m_246326_(ModItems.MANGEKYO_NAORI.get());
                        output.m_246326_(ModItems.MANGEKYO_RAI.get());
                        output.m_246326_(ModItems.MANGEKYO_BARU.get());
                        output.m_246326_(ModItems.MANGEKYO_ITACHI.get());
                        output.m_246326_(ModItems.MANGEKYO_MADARA.get());
                        output.m_246326_(ModItems.MANGEKYO_IZUNA.get());
                        output.m_246326_(ModItems.MANGEKYO_SHISUI.get());
                        output.m_246326_(ModItems.MANGEKYO_INDRA.get());
                        output.m_246326_(ModItems.MANGEKYO_FUGAKU.get());
                        output.m_246326_(ModItems.MANGEKYO_NANASHI.get());
                        output.m_246326_(ModItems.MANGEKYO_MADARA_EMS.get());
                        output.m_246326_(ModItems.IZANAGI_SCROLL.get());
                        output.m_246326_(ModItems.IZANAMI_SCROLL.get());
                        output.m_246326_(ModItems.YATA_MIRROR.get());
                        output.m_246326_(ModItems.SHISUI_DRILL.get());
                        output.m_246326_(ModItems.SUSANOO_CROSSBOW.get());
                        output.m_246326_(ModItems.KRIS_BLADES.get());
                        output.m_246326_(ModItems.MEDICAL_SCROLL.get());
                        output.m_246326_(ModItems.ISHIKEN.get());
                        output.m_246326_(ModItems.GOURD_BODY.get());
                        output.m_246326_(ModItems.STEAM_ARMOR_HELMET.get());
                        output.m_246326_(ModItems.STEAM_ARMOR_BODY.get());
                        output.m_246326_(ModItems.STEAM_ARMOR_LEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_KONOHA_HELMET.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_KONOHA_BODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_KONOHA_LEGS.get());
                        output.m_246326_(ModItems.BIJU_MAP.get());
                        // ONE_TAIL through NINJA_KONOHA eggs are listed again in the f_256731_
                        // branch of buildVanillaTabs. A new egg added here does not reach that tab
                        // unless it is also added there.
                        output.m_246326_(ModItems.ONE_TAIL_SPAWN_EGG.get());
                        output.m_246326_(ModItems.TWO_TAILS_SPAWN_EGG.get());
                        output.m_246326_(ModItems.THREE_TAILS_SPAWN_EGG.get());
                        output.m_246326_(ModItems.FOUR_TAILS_SPAWN_EGG.get());
                        output.m_246326_(ModItems.FIVE_TAILS_SPAWN_EGG.get());
                        output.m_246326_(ModItems.SIX_TAILS_SPAWN_EGG.get());
                        output.m_246326_(ModItems.SEVEN_TAILS_SPAWN_EGG.get());
                        output.m_246326_(ModItems.EIGHT_TAILS_SPAWN_EGG.get());
                        output.m_246326_(ModItems.NINE_TAILS_SPAWN_EGG.get());
                        output.m_246326_(ModItems.NINJA_KONOHA_SPAWN_EGG.get());
                        output.m_246326_(ModItems.WHITE_ZETSU_SPAWN_EGG.get());
                        // TENTEN_SPAWN_EGG is in this tab's list but not in the f_256731_ branch
                        // of buildVanillaTabs. The same holds for the CHOJURO, GUREN, HIDAN and
                        // DARUI eggs further down, so those five eggs appear only in this tab.
                        output.m_246326_(ModItems.TENTEN_SPAWN_EGG.get());
                        output.m_246326_(ModItems.KAKASHI_SPAWN_EGG.get());
                        output.m_246326_(ModItems.GAARA_SPAWN_EGG.get());
                        output.m_246326_(ModItems.HAKU_SPAWN_EGG.get());
                        output.m_246326_(ModItems.ZABUZA_MOMOCHI_SPAWN_EGG.get());
                        output.m_246326_(ModItems.KISAME_HOSHIGAKI_SPAWN_EGG.get());
                        output.m_246326_(ModItems.SASORI_SPAWN_EGG.get());
                        output.m_246326_(ModItems.DEIDARA_SPAWN_EGG.get());
                        output.m_246326_(ModItems.KONAN_SPAWN_EGG.get());
                        output.m_246326_(ModItems.ITACHI_SPAWN_EGG.get());
                        output.m_246326_(ModItems.CROW_SPAWN_EGG.get());
                        output.m_246326_(ModItems.GIANT_DOG_2H_SPAWN_EGG.get());
                        output.m_246326_(ModItems.GIANT_CHAMELEON_SPAWN_EGG.get());
                        output.m_246326_(ModItems.GIANT_BIRD_SPAWN_EGG.get());
                        output.m_246326_(ModItems.PAIN_DEVA_SPAWN_EGG.get());
                        output.m_246326_(ModItems.PAIN_ASURA_SPAWN_EGG.get());
                        output.m_246326_(ModItems.PAIN_ANIMAL_SPAWN_EGG.get());
                        output.m_246326_(ModItems.PAIN_PRETA_SPAWN_EGG.get());
                        output.m_246326_(ModItems.PAIN_NARAKA_SPAWN_EGG.get());
                        output.m_246326_(ModItems.PAIN_HUMAN_SPAWN_EGG.get());
                        output.m_246326_(ModItems.NAGATO_SPAWN_EGG.get());
                        output.m_246326_(ModItems.OBITO_SPAWN_EGG.get());
                        output.m_246326_(ModItems.CHOJURO_SPAWN_EGG.get());
                        output.m_246326_(ModItems.GUREN_SPAWN_EGG.get());
                        output.m_246326_(ModItems.HIDAN_SPAWN_EGG.get());
                        output.m_246326_(ModItems.DARUI_SPAWN_EGG.get());
                        output.m_246326_(ModItems.AKATSUKI_ROBE_HELMET.get());
                        output.m_246326_(ModItems.AKATSUKI_ROBE_BODY.get());
                        // The SCROLL_* entries run in blocks with other items between them. Their
                        // position in the tab follows this list, not any sorting by name.
                        output.m_246326_(ModItems.SCROLL_KARASU.get());
                        output.m_246326_(ModItems.SCROLL_FUTON_CHAKRA_FLOW.get());
                        output.m_246326_(ModItems.SCROLL_HIDING_IN_ROCK.get());
                        output.m_246326_(ModItems.SCROLL_EARTH_WALL.get());
                        output.m_246326_(ModItems.SCROLL_EARTH_SANDWICH.get());
                        output.m_246326_(ModItems.SCROLL_SWAMP_PIT.get());
                        output.m_246326_(ModItems.SCROLL_EARTH_SPEARS.get());
                        output.m_246326_(ModItems.SCROLL_EARTH_GOLEM.get());
                        output.m_246326_(ModItems.SCROLL_RASENSHURIKEN.get());
                        output.m_246326_(ModItems.SCROLL_FUTON_VACUUM.get());
                        output.m_246326_(ModItems.SCROLL_BIG_BLOW.get());
                        output.m_246326_(ModItems.SCROLL_WIND_BLADE.get());
                        output.m_246326_(ModItems.SCROLL_VACUUM_WAVE.get());
                        output.m_246326_(ModItems.SCROLL_CHIDORI.get());
                        output.m_246326_(ModItems.SCROLL_LIGHTNING_CHAKRA_MODE.get());
                        output.m_246326_(ModItems.SCROLL_LIGHTNING_BEAST.get());
                        output.m_246326_(ModItems.SCROLL_FALSE_DARKNESS.get());
                        output.m_246326_(ModItems.SCROLL_KIRIN.get());
                        output.m_246326_(ModItems.SCROLL_LIGHTNING_PANTHER.get());
                        output.m_246326_(ModItems.SCROLL_WATER_STREAM.get());
                        output.m_246326_(ModItems.SCROLL_HIDING_IN_MIST.get());
                        output.m_246326_(ModItems.SCROLL_WATER_DRAGON.get());
                        output.m_246326_(ModItems.SCROLL_WATER_CANNON.get());
                        output.m_246326_(ModItems.SCROLL_WATER_SHOCKWAVE.get());
                        output.m_246326_(ModItems.SCROLL_WATER_PRISON.get());
                        output.m_246326_(ModItems.SCROLL_WATER_SHARK.get());
                        output.m_246326_(ModItems.SCROLL_GREAT_FIREBALL.get());
                        output.m_246326_(ModItems.SCROLL_FIRE_ANNIHILATION.get());
                        output.m_246326_(ModItems.SCROLL_HIDING_IN_ASH.get());
                        output.m_246326_(ModItems.SCROLL_FIRE_STREAM.get());
                        output.m_246326_(ModItems.SCROLL_FLAME_SLICE.get());
                        output.m_246326_(ModItems.SCROLL_FLAME_FORMATION.get());
                        output.m_246326_(ModItems.SCROLL_BODY_REPLACEMENT.get());
                        output.m_246326_(ModItems.SCROLL_KAGE_BUNSHIN.get());
                        output.m_246326_(ModItems.SCROLL_RASENGAN.get());
                        output.m_246326_(ModItems.SCROLL_PUPPET.get());
                        output.m_246326_(ModItems.SCROLL_KIKAICHU_SPHERE.get());
                        output.m_246326_(ModItems.SCROLL_HIDING_IN_CAMOUFLAGE.get());
                        output.m_246326_(ModItems.SCROLL_TRANSFORMATION.get());
                        output.m_246326_(ModItems.SCROLL_HIRAISHIN.get());
                        output.m_246326_(ModItems.SCROLL_GENJUTSU.get());
                        output.m_246326_(ModItems.SCROLL_SHADOW_IMITATION.get());
                        output.m_246326_(ModItems.SCROLL_MIND_TRANSFER.get());
                        output.m_246326_(ModItems.SCROLL_MULTI_SIZE.get());
                        output.m_246326_(ModItems.SCROLL_SEALING_4_SYMBOLS.get());
                        output.m_246326_(ModItems.SCROLL_SEALING_CHAINS.get());
                        // These armor entries come after the scrolls in the tab. Several pieces
                        // have only some of helmet, body and legs listed, and the tab shows
                        // exactly the pieces named here.
                        output.m_246326_(ModItems.ANBU_ROBEBODY.get());
                        output.m_246326_(ModItems.ASURAPATHARMORBODY.get());
                        output.m_246326_(ModItems.BYAKURINNESHARINGANHELMET.get());
                        output.m_246326_(ModItems.CLOTHES_HOKAGEBODY.get());
                        output.m_246326_(ModItems.CLOTHES_HOKAGEHELMET.get());
                        output.m_246326_(ModItems.CLOTHES_KAZEKAGEBODY.get());
                        output.m_246326_(ModItems.CLOTHES_KAZEKAGEHELMET.get());
                        output.m_246326_(ModItems.CLOTHES_MIZUKAGEHELMET.get());
                        output.m_246326_(ModItems.CLOTHES_RAIKAGEHELMET.get());
                        output.m_246326_(ModItems.CLOTHES_TSUCHIKAGEHELMET.get());
                        output.m_246326_(ModItems.MASK_ANBU_1HELMET.get());
                        output.m_246326_(ModItems.MASK_ANBU_2HELMET.get());
                        output.m_246326_(ModItems.MASK_ANBU_3HELMET.get());
                        output.m_246326_(ModItems.MASK_ANBU_4HELMET.get());
                        output.m_246326_(ModItems.MASK_OBITO_1HELMET.get());
                        output.m_246326_(ModItems.MASK_OBITO_WARHELMET.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_AMEHELMET.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_AMELEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_ANBUBODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_ANBULEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_FISHNETSLEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_IWABODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_IWAHELMET.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_IWALEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_JIRAIYABODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_JIRAIYAHELMET.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_JIRAIYALEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_JUMPSUITLEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_KIRIBODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_KIRIHELMET.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_KIRILEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_KUMOBODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_KUMOHELMET.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_KUMOLEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_NARUTO_SBODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_NARUTO_SLEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_OBITO_WARBODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_OTOBODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_OTOHELMET.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_OTOLEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_SAKURA_1BODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_SAKURA_1LEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_SOUNDBODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_SOUNDHELMET.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_SUNABODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_SUNAHELMET.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_SUNALEGS.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_WAR_1BODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_WAR_1HELMET.get());
                        output.m_246326_(ModItems.RINNEGANBODY.get());
                        output.m_246326_(ModItems.RINNEGANLEGS.get());
                        output.m_246326_(ModItems.ROBE_JIRAIYABODY.get());
                        output.m_246326_(ModItems.SAMURAI_ARMORBODY.get());
                        output.m_246326_(ModItems.SAMURAI_ARMORHELMET.get());
                        output.m_246326_(ModItems.SAMURAI_ARMORLEGS.get());
                        output.m_246326_(ModItems.TENSEIGANBODY.get());
                        output.m_246326_(ModItems.TENSEIGANHELMET.get());
                        output.m_246326_(ModItems.TENSEIGANLEGS.get());
                        output.m_246326_(ModItems.UCHIHABODY.get());
                        output.m_246326_(ModItems.UCHIHABOOTS.get());
                        output.m_246326_(ModItems.UCHIHALEGS.get());
                        // CHAKRAFRUIT, CURRYAND_RICE, CURRYOF_LIFE, ICHIRAKU_RAMEN, the two
                        // MILITARY_RATIONS_PILL items, ONIGIRI, SAKE, TEA and WHITEZETSUFLESH are
                        // also added to the f_256839_ tab by buildVanillaTabs, together with RICE
                        // from earlier in this list. That branch uses its own order, so the two
                        // tabs list them differently.
                        output.m_246326_(ModItems.CHAKRAFRUIT.get());
                        output.m_246326_(ModItems.CURRYAND_RICE.get());
                        output.m_246326_(ModItems.CURRYOF_LIFE.get());
                        output.m_246326_(ModItems.ICHIRAKU_RAMEN.get());
                        output.m_246326_(ModItems.MILITARY_RATIONS_PILL.get());
                        output.m_246326_(ModItems.MILITARY_RATIONS_PILL_GOLD.get());
                        output.m_246326_(ModItems.ONIGIRI.get());
                        // The four RYO_* values are distinct items, each added as a default stack.
                        // Any amount they stand for is fixed by the item itself, not by the stack
                        // created here.
                        output.m_246326_(ModItems.RYO_100.get());
                        output.m_246326_(ModItems.RYO_1000.get());
                        output.m_246326_(ModItems.RYO_10000.get());
                        output.m_246326_(ModItems.RYO_1_M.get());
                        output.m_246326_(ModItems.SAKE.get());
                        output.m_246326_(ModItems.TEA.get());
                        output.m_246326_(ModItems.WHITEZETSUFLESH.get());
                        output.m_246326_(ModItems.SUMMONING_CONTRACT.get());
                        output.m_246326_(ModItems.BLOOD.get());
                        output.m_246326_(ModItems.KETSURYUGAN_HELMET.get());
                        output.m_246326_(ModItems.SENNINKA.get());
                        output.m_246326_(ModItems.SENNINKA_BROADAXE.get());
                        output.m_246326_(ModItems.TAIJUTSU.get());
                        output.m_246326_(ModItems.IRYO_JUTSU.get());
                        output.m_246326_(ModItems.EIGHTGATES.get());
                        output.m_246326_(ModItems.SCROLL_64_PALMS.get());
                        output.m_246326_(ModItems.SCROLL_AIR_PALM.get());
                        output.m_246326_(ModItems.SCROLL_BIGBANG.get());
                        output.m_246326_(ModItems.SCROLL_CELLULAR_ACTIVATION.get());
                        output.m_246326_(ModItems.SCROLL_EARTH_DRAGON.get());
                        output.m_246326_(ModItems.SCROLL_ENHANCED_STRENGTH.get());
                        output.m_246326_(ModItems.SCROLL_FURY.get());
                        output.m_246326_(ModItems.SCROLL_HEALING.get());
                        output.m_246326_(ModItems.SCROLL_HYDRIFICATION.get());
                        output.m_246326_(ModItems.SCROLL_KAITEN.get());
                        output.m_246326_(ModItems.SCROLL_LIGHTNING_RAT_TREMOR.get());
                        output.m_246326_(ModItems.SCROLL_MULTI_CLONE.get());
                        output.m_246326_(ModItems.SCROLL_POISON_MIST.get());
                        output.m_246326_(ModItems.SCROLL_RINKAICHU.get());
                        output.m_246326_(ModItems.SCROLL_SANSHOUO.get());
                        output.m_246326_(ModItems.SCROLL_SHIKIGAMI.get());
                        output.m_246326_(ModItems.SCROLL_TWIN_LION_FISTS.get());
                        output.m_246326_(ModItems.SCROLL_WATER_GUN.get());
                        // Weapons such as HIRAMEKAREI, KABUTOWARI, NUIBARI and the two scythes
                        // appear here in several forms (sword, wrapped, axe, hammer, thrown). Each
                        // form is its own item and needs its own accept call.
                        output.m_246326_(ModItems.ANBU_SWORD.get());
                        output.m_246326_(ModItems.CHAKRA_BLADES.get());
                        output.m_246326_(ModItems.CLEAVER.get());
                        output.m_246326_(ModItems.FOLDING_FAN.get());
                        output.m_246326_(ModItems.FUMA_SHURIKEN.get());
                        output.m_246326_(ModItems.GAUNLET.get());
                        output.m_246326_(ModItems.GAUNTLET_THROWN.get());
                        output.m_246326_(ModItems.GUNBAI.get());
                        output.m_246326_(ModItems.HIRAMEKAREI_SWORD.get());
                        output.m_246326_(ModItems.HIRAMEKAREI_WRAPPED.get());
                        output.m_246326_(ModItems.KABUTOWARI.get());
                        output.m_246326_(ModItems.KABUTOWARI_AXE.get());
                        output.m_246326_(ModItems.KABUTOWARI_HAMMER.get());
                        output.m_246326_(ModItems.KAGUTSUCHI_SWORD_RANGED.get());
                        output.m_246326_(ModItems.KAMUI_SHURIKEN.get());
                        output.m_246326_(ModItems.KIBA_BLADES.get());
                        output.m_246326_(ModItems.KUNAI_3PRONG.get());
                        output.m_246326_(ModItems.KUSANAGI_SWORD.get());
                        output.m_246326_(ModItems.NUIBARI_SWORD.get());
                        output.m_246326_(ModItems.NUIBARI_THROWN.get());
                        output.m_246326_(ModItems.POISON_BOMB.get());
                        output.m_246326_(ModItems.SCYTHE_HIDAN.get());
                        output.m_246326_(ModItems.SCYTHE_HIDAN_THROWN.get());
                        output.m_246326_(ModItems.SCYTHE_MADARA.get());
                        output.m_246326_(ModItems.SCYTHE_MADARA_THROWN.get());
                        output.m_246326_(ModItems.SHIBUKI_SWORD.get());
                        output.m_246326_(ModItems.SMOKE_BOMB.get());
                        output.m_246326_(ModItems.SOUND_GAUNLET.get());
                        output.m_246326_(ModItems.SPEAR_RETRACTABLE.get());
                        output.m_246326_(ModItems.TEAM_SCROLL.get());
                        output.m_246326_(ModItems.TENSEIGAN_CHAKRA_MODE.get());
                        output.m_246326_(ModItems.YAGURA_STAFF.get());
                        // These last plain items are appended after the weapon block. Anything
                        // added below this point lands after them but before the DNA samples.
                        output.m_246326_(ModItems.AKATSUKI_ROBE_OLDBODY.get());
                        output.m_246326_(ModItems.MASK_ANBU_5HELMET.get());
                        output.m_246326_(ModItems.MASK_ANBU_6HELMET.get());
                        output.m_246326_(ModItems.MASK_ANBU_7HELMET.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_TAKIHELMET.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_SOUND_OROBODY.get());
                        output.m_246326_(ModItems.NINJA_ARMOR_SOUND_OROHELMET.get());
                        // This is the final fixed entry. The DNA samples from acceptDnaVariants
                        // are appended after it, so they always sit at the end of this lambda's
                        // output.
                        output.m_246326_(ModItems.NINJA_ARMOR_WAR_2BODY.get());
                        // 登録済みの全 DNA について DnaSample をクリエイティブタブに追加する。
                        acceptDnaVariants(output);
                    })
                    .m_257652_());

    /**
     * 忍者講師（JutsuMaster）と各属性講師 6 種のスポーンエッグを追加。
     */
    private static void acceptJutsuMasterEggs(BuildCreativeModeTabContentsEvent event) {
        // event.m_246326_ adds to whichever tab the event is currently building. This helper
        // therefore has no tab of its own and fills TAB_MOD_TAB or the f_256731_ tab depending on
        // which branch of buildVanillaTabs calls it. Reordering these seven lines changes the
        // order in both tabs.
        event.m_246326_(ModItems.JUTSU_MASTER_SPAWN_EGG.get());
        event.m_246326_(ModItems.KATON_MASTER_SPAWN_EGG.get());
        event.m_246326_(ModItems.SUITON_MASTER_SPAWN_EGG.get());
        event.m_246326_(ModItems.DOTON_MASTER_SPAWN_EGG.get());
        event.m_246326_(ModItems.RAITON_MASTER_SPAWN_EGG.get());
        event.m_246326_(ModItems.FUTON_MASTER_SPAWN_EGG.get());
        event.m_246326_(ModItems.NINJUTSU_MASTER_SPAWN_EGG.get());
    }

    /**
     * Uses the ItemStack overload, m_246342_, rather than the item overload, because each sample
     * stack is built with data by ItemDnaSample.create. The only argument that varies per stack is
     * def.id(). The two floats 0.52f and 0.58f and the string "creative" are the same for every
     * sample. Stacks come out in the iteration order of DnaRegistry.all(), one per definition. If
     * that collection is empty the tab gets no samples, and nothing else changes.
     */
    private static void acceptDnaVariants(CreativeModeTab.Output output) {
        // DnaRegistry.all() is read each time the tab contents are built, so definitions must
        // already be registered by then to appear.
        for (DnaRegistry.Definition def : DnaRegistry.all()) {
            output.m_246342_(ItemDnaSample.create(def.id(), 0.52f, 0.58f, "creative"));
        }
    }

    /**
     * 忍具商人系のスポーンエッグ（4 種）を追加。
     */
    private static void acceptShopkeeperEggs(BuildCreativeModeTabContentsEvent event) {
        // Like acceptJutsuMasterEggs, this adds to whatever tab the event is for. It is shared by
        // the TAB_MOD_TAB branch and the f_256731_ branch so that the four merchant eggs stay in
        // step in both.
        event.m_246326_(ModItems.MEDICAL_NINJA_MERCHANT_SPAWN_EGG.get());
        event.m_246326_(ModItems.CLOTHES_NINJA_MERCHANT_SPAWN_EGG.get());
        event.m_246326_(ModItems.SCROLL_NINJA_MERCHANT_SPAWN_EGG.get());
        event.m_246326_(ModItems.RARE_NINJA_MERCHANT_SPAWN_EGG.get());
    }

    /**
     * Runs once per tab-contents event, for every creative tab, not only vanilla ones despite the
     * name. The three if blocks are independent checks of event.getTabKey(). Since a tab has a
     * single key, at most one block adds items for a given event, and a tab matching none of them
     * gets nothing from here. Keys are compared with ==. This relies on ResourceKey instances
     * being shared for equal ids, so the key from getTabKey() and TAB_MOD_TAB.getKey() are the
     * same object.
     */
    @SubscribeEvent
    public static void buildVanillaTabs(BuildCreativeModeTabContentsEvent event) {
        // 自前タブにも忍者講師と忍具商人のスポーンエッグを追加
        if (event.getTabKey() == TAB_MOD_TAB.getKey()) {
            // For this mod's own tab, the event adds only the master and merchant eggs; every
            // other entry of that tab comes from the display lambda on TAB_MOD_TAB. The seven
            // master eggs go in before the four merchant eggs.
            acceptJutsuMasterEggs(event);
            acceptShopkeeperEggs(event);
        }
        // The tab keyed f_256839_ receives eleven items that are all also in TAB_MOD_TAB. An item
        // may be listed in several tabs, so adding them here leaves the mod's own tab unchanged.
        if (event.getTabKey() == CreativeModeTabs.f_256839_) {
            // The order here (RICE, TEA, ONIGIRI, ... WHITEZETSUFLESH) is independent of the order
            // in the display lambda. Changing one list does not change the other.
            event.m_246326_(ModItems.RICE.get());
            event.m_246326_(ModItems.TEA.get());
            event.m_246326_(ModItems.ONIGIRI.get());
            event.m_246326_(ModItems.ICHIRAKU_RAMEN.get());
            event.m_246326_(ModItems.SAKE.get());
            event.m_246326_(ModItems.CURRYOF_LIFE.get());
            event.m_246326_(ModItems.CURRYAND_RICE.get());
            event.m_246326_(ModItems.MILITARY_RATIONS_PILL.get());
            event.m_246326_(ModItems.MILITARY_RATIONS_PILL_GOLD.get());
            event.m_246326_(ModItems.CHAKRAFRUIT.get());
            event.m_246326_(ModItems.WHITEZETSUFLESH.get());
        }
        // The tab keyed f_256731_ gets eggs in three groups. First come the nine tailed-beast eggs
        // and NINJA_KONOHA, then the seven master eggs and four merchant eggs from the shared
        // helpers, then the named-character eggs. That makes 10 + 7 + 4 + 22 = 43 eggs in total.
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            event.m_246326_(ModItems.ONE_TAIL_SPAWN_EGG.get());
            event.m_246326_(ModItems.TWO_TAILS_SPAWN_EGG.get());
            event.m_246326_(ModItems.THREE_TAILS_SPAWN_EGG.get());
            event.m_246326_(ModItems.FOUR_TAILS_SPAWN_EGG.get());
            event.m_246326_(ModItems.FIVE_TAILS_SPAWN_EGG.get());
            event.m_246326_(ModItems.SIX_TAILS_SPAWN_EGG.get());
            event.m_246326_(ModItems.SEVEN_TAILS_SPAWN_EGG.get());
            event.m_246326_(ModItems.EIGHT_TAILS_SPAWN_EGG.get());
            event.m_246326_(ModItems.NINE_TAILS_SPAWN_EGG.get());
            event.m_246326_(ModItems.NINJA_KONOHA_SPAWN_EGG.get());
            // 忍者講師たち
            acceptJutsuMasterEggs(event);
            // 忍具商人（4 種）
            acceptShopkeeperEggs(event);
            // The remaining character eggs follow the same relative order as in the display
            // lambda, from WHITE_ZETSU to OBITO, without the five eggs that are listed only in
            // TAB_MOD_TAB.
            event.m_246326_(ModItems.WHITE_ZETSU_SPAWN_EGG.get());
            event.m_246326_(ModItems.KAKASHI_SPAWN_EGG.get());
            event.m_246326_(ModItems.GAARA_SPAWN_EGG.get());
            event.m_246326_(ModItems.HAKU_SPAWN_EGG.get());
            event.m_246326_(ModItems.ZABUZA_MOMOCHI_SPAWN_EGG.get());
            event.m_246326_(ModItems.KISAME_HOSHIGAKI_SPAWN_EGG.get());
            event.m_246326_(ModItems.SASORI_SPAWN_EGG.get());
            event.m_246326_(ModItems.DEIDARA_SPAWN_EGG.get());
            event.m_246326_(ModItems.KONAN_SPAWN_EGG.get());
            event.m_246326_(ModItems.ITACHI_SPAWN_EGG.get());
            event.m_246326_(ModItems.CROW_SPAWN_EGG.get());
            event.m_246326_(ModItems.GIANT_DOG_2H_SPAWN_EGG.get());
            event.m_246326_(ModItems.GIANT_CHAMELEON_SPAWN_EGG.get());
            event.m_246326_(ModItems.GIANT_BIRD_SPAWN_EGG.get());
            event.m_246326_(ModItems.PAIN_DEVA_SPAWN_EGG.get());
            event.m_246326_(ModItems.PAIN_ASURA_SPAWN_EGG.get());
            event.m_246326_(ModItems.PAIN_ANIMAL_SPAWN_EGG.get());
            event.m_246326_(ModItems.PAIN_PRETA_SPAWN_EGG.get());
            event.m_246326_(ModItems.PAIN_NARAKA_SPAWN_EGG.get());
            event.m_246326_(ModItems.PAIN_HUMAN_SPAWN_EGG.get());
            event.m_246326_(ModItems.NAGATO_SPAWN_EGG.get());
            // OBITO_SPAWN_EGG is the last entry added to the f_256731_ tab by this handler. Eggs
            // appended after it appear after the master and merchant eggs as well.
            event.m_246326_(ModItems.OBITO_SPAWN_EGG.get());
        }
    }
}
