/*
 * Starts the client once after the server and exercises the Void Scythe client code against it. It
 * covers entity renderers, player skin layers, key mappings that act on the server, the ability
 * wheel screen, the HUD overlays and a client command. Items reach both sides through hold, and
 * every test's hands are emptied afterwards. Server effects show in captured chat output, so tests
 * that press a key tick the client first and then the server.
 */
package com.sysalix.voidscythe.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;
import com.sysalix.voidscythe.v6.item.TenShadowsItem;
import com.sysalix.voidscythe.registry.ModEntities;
import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.registry.V6Items;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client side of the program, started on the stand-in client after the server start. */
class ClientSideTest {
    /**
     * Handle shared by all tests; it gives the client's game instance, its player and the
     * registered overlays.
     */
    private static ServerLauncher.ClientHandle client;

    @BeforeAll
    static void startClient() {
        client = ServerLauncher.startClient();
    }

    @AfterAll
    static void stopClient() {
        ServerLauncher.stopClient();
    }

    @AfterEach
    void emptyHands() {
        // Emptying the hands after each test keeps an ability item from leaking into the next
        // test's key presses or overlays.
        hold(ItemStack.f_41583_);
    }

    /** Puts the stack in the main hand of the server player and a copy in the client player's (what the sync does). */
    private static ItemStack hold(ItemStack stack) {
        // start() is called again here only to reach the server player.
        ServerPlayer player = ServerLauncher.start().player();
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        client.player().m_21008_(InteractionHand.MAIN_HAND, stack.m_41777_());
        return stack;
    }

    /**
     * The entity types of ModEntities' register and those V6Entities declares. (The ninja types net.quavivel.init adds to
     * the V6 register get theirs in QuavivelClient.register, which V6Bootstrap calls only when the mods are constructed
     * on a client: the -Dforge.dist=CLIENT start, QuavivelClientStartTest.)
     */
    @Test
    void everyVoidScytheEntityTypeHasARendererAfterTheClientStart() throws IllegalAccessException {
        // Starts from the register's entries, then adds each public static RegistryObject field of
        // V6Entities. A type found in both is checked twice, which does not change the result.
        List<RegistryObject<?>> types = new ArrayList<>(ModEntities.ENTITY_TYPES.getEntries());
        for (Field f : V6Entities.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.get(null) instanceof RegistryObject<?> type) types.add(type);
        }
        List<ResourceLocation> missing = types.stream()
                .filter(type -> !client.minecraft().m_91290_().f_114362_.containsKey(type.get()))
                .map(RegistryObject::getId).sorted().collect(Collectors.toList());
        // More than 10 types guards against reflection finding nothing, which would let the empty
        // missing list pass trivially.
        assertTrue(types.size() > 10);
        assertTrue(missing.isEmpty(), "entity types without a renderer: " + missing);
    }

    @Test
    void addLayersPutsTheSealCloakAndWeaponLayersOnEveryPlayerSkin() throws ReflectiveOperationException {
        // The layer list is private, so reflection reads it by field name. Only layer classes are
        // compared, so order and extra layers do not matter.
        Field layers = LivingEntityRenderer.class.getDeclaredField("f_115291_");
        layers.setAccessible(true);
        Map<String, ?> skins = client.minecraft().m_91290_().getSkinMap();
        for (Object renderer : skins.values()) {
            List<Class<?>> types = ((List<?>) layers.get(renderer)).stream().map(Object::getClass).collect(Collectors.toList());
            assertTrue(types.containsAll(List.of(CommandSealArmLayer.class, NarutoCloakLayer.class, CuriosWeaponAttachmentLayer.class)), types.toString());
        }
    }

    @Test
    void primaryAbilityKeyReachesTheServerAndUsesTheHeldItem() {
        // The key must be among the client options' mappings, or the press below would never be
        // read.
        assertTrue(Arrays.asList(client.minecraft().f_91066_.f_92056_).contains(ModKeyMappings.PRIMARY_ABILITY));
        hold(new ItemStack(V6Items.TEN_SHADOWS.get()));
        // The press is set on the mapping; the client tick reads it and sends the request, and the
        // server tick handles it, with output captured across both. The key is released afterwards
        // so later tests start unpressed.
        ModKeyMappings.PRIMARY_ABILITY.m_7249_(true);
        List<String> out = ServerLauncher.captureOutput(() -> {
            ServerLauncher.clientTick();
            ServerLauncher.tick();
        });
        ModKeyMappings.PRIMARY_ABILITY.m_7249_(false);
        // the untamed trial shikigami the technique summons is removed, so it does not hunt Steve in later tests
        ServerPlayer player = ServerLauncher.start().player();
        // Removes every summon entity within 64 blocks of the player's box.
        player.m_9236_().m_45976_(TenShadowsSummonEntity.class, player.m_20191_().m_82400_(64.0D)).forEach(Entity::m_146870_);
        // Ten Shadows' first technique, Divine Dog: White, must be tamed before it can be commanded
        assertTrue(out.contains("[Steve] Divine Dog: White is untamed. Exorcise it to command it."), out.toString());
    }

    @Test
    void abilityWheelKeyOpensTheWheelAndAClickSelectsOnTheServer() {
        ItemStack serverStack = hold(new ItemStack(V6Items.TEN_SHADOWS.get()));
        TenShadowsItem item = (TenShadowsItem) serverStack.m_41720_();
        ModKeyMappings.ABILITY_WHEEL.m_7249_(true);
        ServerLauncher.clientTick();
        ModKeyMappings.ABILITY_WHEEL.m_7249_(false);
        Minecraft mc = client.minecraft();
        AbilityWheelScreen wheel = assertInstanceOf(AbilityWheelScreen.class, mc.f_91080_);

        // the entry right of the centre is the third power (slots run clockwise from the top)
        int y = wheel.f_96544_ / 2 + 4;
        List<String> out = ServerLauncher.captureOutput(() -> {
            // Clicks sweep from the right edge toward the centre one pixel at a time and stop once
            // a click closes the screen, so the entry's exact radius need not be known.
            for (int x = wheel.f_96543_ - 1; x > wheel.f_96543_ / 2 && mc.f_91080_ != null; x--) wheel.m_6375_(x, y, 0);
            ServerLauncher.tick();
        });
        assertNull(mc.f_91080_);
        // Index 2 is the third power; the server stack must record it and the chat must name it.
        assertEquals(2, item.getSelectedAbilityIndex(serverStack));
        assertTrue(out.contains("[Steve] Ten Shadows: " + item.getAbilityName(serverStack, 2)), out.toString());
    }

    @Test
    void overlaysAreRegisteredAndRenderWithAnAbilityItemHeld() {
        assertNotNull(client.overlays().get(new ResourceLocation("voidscythe", "selected_ability")));
        hold(new ItemStack(V6Items.TEN_SHADOWS.get()));
        Minecraft mc = client.minecraft();
        // Each registered overlay renders once at full window size with partial tick 0; the test
        // passes if none throws.
        GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        for (IGuiOverlay overlay : client.overlays().values()) {
            overlay.render(new ForgeGui(), graphics, 0.0F, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
        }
    }

    @Test
    void voidSlotDebugClientCommandSelectsASlotAndRejectsAnUnknownOne() {
        // The slot name left maps to wm_slot_7, while an unknown name such as head yields an error
        // line.
        assertEquals(List.of("[Steve] voidslotdebug slot = wm_slot_7"),
                ServerLauncher.runClientCommand("/voidslotdebug slot left"));
        assertEquals(List.of("[Steve] Unknown slot: head"), ServerLauncher.runClientCommand("/voidslotdebug slot head"));
    }
}
