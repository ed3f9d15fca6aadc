/*
 * Wires the V6 expansion into mod loading from one entry point, initialize, which does its work at
 * most once per class load. It registers a common config, hands the mod event bus to each deferred
 * registry and attribute listener, and sets up networking and client-only setup. It then
 * subscribes the gameplay systems to the Forge event bus: static handlers by registering their
 * classes and instance handlers by registering new hook objects. fillCreativeTab is the one
 * listener defined here, adding the V6 items to two creative tabs as they are built.
 */
package com.sysalix.voidscythe.v6;

import com.sysalix.voidscythe.registry.ModCreativeTabs;
import com.sysalix.voidscythe.v6.arena.ArenaConfig;
import com.sysalix.voidscythe.v6.arena.ArenaManager;
import com.sysalix.voidscythe.v6.arena.LegacyDomainAdapters;
import com.sysalix.voidscythe.v6.embedded.gilgamesh.LegendaryTechniqueBridge;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.registry.V6EntitySetup;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.registry.V6LootModifiers;
import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;
import com.sysalix.voidscythe.v6.registry.V6Sounds;
import com.sysalix.voidscythe.v6.system.BloodChainZangetsuSystem;
import com.sysalix.voidscythe.v6.system.BloodsoakedRuinsSystem;
import com.sysalix.voidscythe.v6.system.ChakraSystem;
import com.sysalix.voidscythe.v6.system.DojutsuSystem;
import com.sysalix.voidscythe.v6.system.GreatSageSystem;
import com.sysalix.voidscythe.v6.system.HakaiSystem;
import com.sysalix.voidscythe.v6.system.HollowficationSystem;
import com.sysalix.voidscythe.v6.system.IdleTransfigurationSystem;
import com.sysalix.voidscythe.v6.system.NarutoAdminSystem;
import com.sysalix.voidscythe.v6.system.OrihimePowerSystem;
import com.sysalix.voidscythe.v6.system.PokeBallCompanionSystem;
import com.sysalix.voidscythe.v6.system.PowerEventHandler;
import com.sysalix.voidscythe.v6.system.PowerUseSmokeTest;
import com.sysalix.voidscythe.v6.system.RimuruReleaseSystem;
import com.sysalix.voidscythe.v6.system.SummonCasterIgnore;
import com.sysalix.voidscythe.v6.system.TransformationSystem;
import com.sysalix.voidscythe.v6.system.VergilSdtSystem;
import com.sysalix.voidscythe.v6.vfx.BlackHoleVisuals;
import com.sysalix.voidscythe.v6.vfx.VfxRegistries;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.quavivel.client.QuavivelClient;
import net.quavivel.init.ModEntities;
import net.quavivel.tutorial.NydoTutorialSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class V6Bootstrap {
    public static final String MOD_ID = "voidscythe";
    /**
     * Logs under its own name rather than MOD_ID, so its lines appear under LegendaryWeaponsV6 in
     * the log.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("LegendaryWeaponsV6");
    /**
     * Read and written only inside the synchronized initialize, so concurrent calls see the same
     * value.
     */
    private static boolean initialized;

    private V6Bootstrap() {
    }

    /**
     * Needs the mod event bus, since every deferred register and mod-bus listener below attaches
     * to it; the game-wide Forge bus is taken from MinecraftForge.EVENT_BUS instead.
     */
    public static synchronized void initialize(IEventBus modBus) {
        if (initialized) {
            return;
        }
        // Set before any registration work, so if a later step throws, a repeat call returns early
        // instead of retrying and registering the earlier steps twice.
        initialized = true;

        // Registers ArenaConfig.SPEC as a COMMON config under the file name voidscythe-arenas.toml
        // rather than the default name derived from the mod id.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ArenaConfig.SPEC, "voidscythe-arenas.toml");

        // Each register call attaches a deferred register to the mod bus; these must run before
        // the registry events fire so that their queued entries are included.
        V6Items.register(modBus);
        V6Sounds.register(modBus);
        V6LootModifiers.register(modBus);
        V6Entities.register(modBus);
        // This ModEntities is the one imported from net.quavivel.init, not
        // com.sysalix.voidscythe.registry.ModEntities, and its attributes method is the one added
        // as a listener below.
        ModEntities.init();
        LegendaryTechniqueBridge.register(modBus);
        V6NydoRegistries.register(modBus);
        VfxRegistries.register(modBus);
        // Attributes come from two sources, V6EntitySetup and the quavivel ModEntities, each added
        // as a separate mod-bus listener.
        modBus.addListener(V6EntitySetup::attributes);
        modBus.addListener(ModEntities::attributes);
        V6Network.register();
        modBus.addListener(V6Bootstrap::fillCreativeTab);
        // The nested lambda keeps QuavivelClient from being resolved unless the physical side is
        // the client, so a dedicated server never loads that class.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> QuavivelClient.register(modBus));

        // Passing a Class to the Forge bus subscribes its static @SubscribeEvent methods, so each
        // of these systems handles events without an instance.
        MinecraftForge.EVENT_BUS.register(PowerEventHandler.class);
        MinecraftForge.EVENT_BUS.register(DojutsuSystem.class);
        MinecraftForge.EVENT_BUS.register(ChakraSystem.class);
        MinecraftForge.EVENT_BUS.register(ArenaManager.class);
        MinecraftForge.EVENT_BUS.register(LegacyDomainAdapters.class);
        MinecraftForge.EVENT_BUS.register(BlackHoleVisuals.class);
        MinecraftForge.EVENT_BUS.register(SummonCasterIgnore.class);
        MinecraftForge.EVENT_BUS.register(HakaiSystem.class);
        MinecraftForge.EVENT_BUS.register(TransformationSystem.class);
        MinecraftForge.EVENT_BUS.register(PowerUseSmokeTest.class);
        MinecraftForge.EVENT_BUS.register(OrihimePowerSystem.class);
        MinecraftForge.EVENT_BUS.register(IdleTransfigurationSystem.class);
        MinecraftForge.EVENT_BUS.register(HollowficationSystem.class);
        MinecraftForge.EVENT_BUS.register(BloodsoakedRuinsSystem.class);
        MinecraftForge.EVENT_BUS.register(RimuruReleaseSystem.class);
        MinecraftForge.EVENT_BUS.register(PokeBallCompanionSystem.class);
        MinecraftForge.EVENT_BUS.register(BloodChainZangetsuSystem.class);
        MinecraftForge.EVENT_BUS.register(GreatSageSystem.class);
        MinecraftForge.EVENT_BUS.register(VergilSdtSystem.class);
        MinecraftForge.EVENT_BUS.register(NarutoAdminSystem.class);
        // Passing an object subscribes its instance @SubscribeEvent methods instead, so the
        // tutorial hooks live in this new Hooks object for as long as the bus holds it.
        MinecraftForge.EVENT_BUS.register(new NydoTutorialSystem.Hooks());
        // The ninja part's instance hooks (non-static @SubscribeEvent methods), which nothing else registers.
        MinecraftForge.EVENT_BUS.register(new net.quavivel.PlayerTracker.PlayerHook());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.SageModeVisuals.PlayerHook());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.SenninkaState.RuntimeHook());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.biju.bond.NYDOBijuBond.Hooks());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.customnpc.NYDOCustomNpcPersistenceHooks());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.entity.EntityAdamantinePrison.AdamantinePrisonLivingHook());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.entity.EntityHydrification.EventHook());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.entity.EntityIceDome.EC.IceDomeLivingHook());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.entity.EntityLimboClone.EntityAttackedHook());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.entity.EntityNydoPhoenixFlower.Hooks());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.entity.EntitySnake8Heads.Snake8HeadsPlayerHook());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.entity.EntityTransformationJutsu.EC.LivingEventHook());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.item.DojutsuSlotInventory.PlayerHook());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.item.ItemKoton.Hooks());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.item.ItemMeiton.Hooks());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.item.ItemSwiftRelease.Hooks());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.item.JutsuItemLifecycle());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.item.NinjaProgressionDeathCleaner());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.mission.NYDOMissionsHooks());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.system.PainPathLifecycleHooks());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.world.WorldBijuuMindscape.MindscapeHooks());
        MinecraftForge.EVENT_BUS.register(new net.quavivel.world.WorldKamuiDimension.Hooks());
        // Logged only after every listener is registered, so seeing this line means initialize ran
        // through to the end.
        LOGGER.info("Initializing Legendary Weapons V6 expansion systems");
    }

    /**
     * Runs for every creative tab as it is built and adds the same V6 item list to two of them;
     * all other tabs return unchanged.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        boolean combatTab = event.getTabKey().equals(CreativeModeTabs.f_256797_);
        // VOID_SCYTHE_TAB already fills itself with ModItems.legendaryWeapons(), so for that tab
        // these entries are added on top of that list.
        boolean legendaryTab = event.getTabKey().equals(ModCreativeTabs.VOID_SCYTHE_TAB.getKey());
        if (!combatTab && !legendaryTab) {
            return;
        }

        // Entries are accepted in this order, so this list sets the order in which these items are
        // offered; a new V6 item is not added by this method unless it gets its own accept call
        // here.
        event.accept(V6Items.MAKIMA_CONTRACT);
        event.accept(V6Items.SUNSHINE);
        event.accept(V6Items.GOKU_POWER);
        event.accept(V6Items.GOMU_GOMU_POWERS);
        event.accept(V6Items.STRAW_HAT);
        event.accept(V6Items.DIVINE_AXE_RITA);
        event.accept(V6Items.ALMIGHTY);
        event.accept(V6Items.HAKAI);
        event.accept(V6Items.MASTERED_ULTRA_INSTINCT);
        event.accept(V6Items.ULTRA_EGO);
        event.accept(V6Items.BASE_SHARINGAN);
        event.accept(V6Items.AMATERASU_MANGEKYO);
        event.accept(V6Items.KAMUI_MANGEKYO);
        event.accept(V6Items.ETERNAL_MANGEKYO);
        event.accept(V6Items.RINNEGAN);
        event.accept(V6Items.MANGEKYO_FUSION_SCROLL);
        event.accept(V6Items.MEDICAL_SCROLL);
        event.accept(V6Items.EYE_SCALPEL);
        event.accept(V6Items.AKATSUKI_CLOAK);
        event.accept(V6Items.MENMA_RELEASE);
        event.accept(V6Items.SHUN_SHUN_RIKKA);
        event.accept(V6Items.IDLE_TRANSFIGURATION);
        event.accept(V6Items.MALEVOLENT_LIMITLESS);
        event.accept(V6Items.HOGYOKU);
        event.accept(V6Items.TEN_SHADOWS);
        event.accept(V6Items.BLOODSOAKED_RUINS);
        event.accept(V6Items.RIMURU_RELEASE);
        event.accept(V6Items.POKE_BALL);
        event.accept(V6Items.BLOOD_CHAIN_ZANGETSU);
        event.accept(V6Items.DEVIL_SWORD_VERGIL);
        event.accept(V6Items.ASTA_DEMON_SLAYER);
        event.accept(V6Items.ASTA_DEMON_SLASHER_KATANA);
        event.accept(V6Items.CAR_SPAWN_EGG);
        event.accept(V6Items.SHOPPING_CART_SPAWN_EGG);
        event.accept(V6Items.FORMULA_SPAWN_EGG);
        event.accept(V6Items.F40_SPAWN_EGG);
        event.accept(V6Items.CYBERTRUCK_SPAWN_EGG);
    }
}
