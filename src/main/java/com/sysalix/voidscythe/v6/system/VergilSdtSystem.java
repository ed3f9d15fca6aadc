/*
 * Tracks a per-player Sin Devil Trigger meter and toggles an empowered state that swaps the held
 * sword for an awakened form. Damage and kill events fill the meter through addMeter. Once the
 * meter is full, toggle swaps the weapon, sets the active flags and clears harmful effects. While
 * active, the END-phase tick drains the meter and reapplies buffs until deactivate restores every
 * owned awakened item and removes the injected sheath. The meter and flags live in the player's
 * persistent data, and sync pushes that state to clients after each change.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.network.VergilSdtSyncMessage;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public final class VergilSdtSystem {
  /**
   * These three keys are stored in the player's persistent data, while SOURCE_TAG, OWNER_TAG and
   * SHEATH_TAG below are written to item stack tags.
   */
  public static final String METER_TAG = "voidscythe:vergil_sdt_meter";
  public static final String ACTIVE_TAG = "voidscythe:vergil_sdt_active";
  public static final String DANTE_TAG = "voidscythe:sdt_dante";

  private static final String SOURCE_TAG = "voidscythe:sdt_source_weapon";
  private static final String OWNER_TAG = "voidscythe:sdt_owner";
  private static final String SHEATH_TAG = "voidscythe:vergil_injected_sheath";
  public static final float MAX_METER = 1000F;

  /**
   * Dust colour for Vergil's activation burst; ORANGE is used instead when the Dante branch is
   * taken.
   */
  private static final DustParticleOptions BLUE =
      new DustParticleOptions(new Vector3f(0.05F, 0.72F, 1.0F), 1.35F);

  private static final DustParticleOptions ORANGE =
      new DustParticleOptions(new Vector3f(1.0F, 0.30F, 0.02F), 1.35F);

  private VergilSdtSystem() {}

  private static Item item(String n) {
    return ForgeRegistries.ITEMS.getValue(new ResourceLocation("voidscythe", n));
  }

  private static boolean matches(ItemStack s, String n) {
    return s.m_150930_(item(n));
  }

  public static boolean isYamato(ItemStack s) {
    return matches(s, "yamato_sword");
  }

  public static boolean isDevilSword(ItemStack s) {
    return matches(s, "devil_sword_vergil");
  }

  public static boolean isDanteWeapon(ItemStack s) {
    return matches(s, "rebellion_sword") || matches(s, "devil_sword_dante_sword");
  }

  public static boolean isVergilWeapon(ItemStack s) {
    return isYamato(s) || isDevilSword(s);
  }

  public static boolean isSdtWeapon(ItemStack s) {
    return isVergilWeapon(s) || isDanteWeapon(s);
  }

  public static boolean isActive(Entity e) {
    return e.getPersistentData().m_128471_(ACTIVE_TAG);
  }

  public static boolean isDante(Entity e) {
    return e.getPersistentData().m_128471_(DANTE_TAG);
  }

  /**
   * Clamps whatever is stored to the range 0..MAX_METER, so an absent or corrupted value still
   * reads as a valid meter.
   */
  public static float meter(Entity e) {
    return Math.max(0F, Math.min(MAX_METER, e.getPersistentData().m_128457_(METER_TAG)));
  }

  private static void sound(ServerPlayer p, String n, float v) {
    p.m_9236_()
        .m_5594_(
            null,
            p.m_20183_(),
            SoundEvent.m_262824_(new ResourceLocation("voidscythe", n)),
            SoundSource.PLAYERS,
            v,
            1F);
  }

  /**
   * Gain is ignored while active and for zero, negative, NaN or infinite amounts. From a meter of
   * 980, adding 50 caps at 1000. The ready notice fires only on the call that crosses the cap,
   * because old must be below MAX_METER.
   */
  public static void addMeter(ServerPlayer p, float amount) {
    if (isActive(p) || amount <= 0F || !Float.isFinite(amount)) return;
    float old = meter(p);
    float n = Math.min(MAX_METER, old + amount);
    p.getPersistentData().m_128350_(METER_TAG, n);
    if (old < MAX_METER && n >= MAX_METER) {
      p.m_5661_(
          Component.m_237113_("Sin Devil Trigger ready — press V with Yamato or a Dante sword")
              .m_130940_(ChatFormatting.GOLD),
          true);
      sound(p, "sdt_ready", 1.4F);
    }
    sync(p);
  }

  /**
   * A second press while active ends the trigger manually. Otherwise activation needs an SDT
   * weapon in the main hand and a full meter; with 640 stored, the player only sees a 640 / 1000
   * progress line.
   */
  public static void toggle(ServerPlayer p) {
    if (!p.m_6084_() || p.m_5833_()) return;
    if (isActive(p)) {
      deactivate(p, true);
      return;
    }

    ItemStack held = p.m_21205_();
    if (!isSdtWeapon(held)) return;
    if (meter(p) < MAX_METER) {
      p.m_5661_(
          Component.m_237113_(
                  "Sin Devil Trigger: "
                      + Math.round(meter(p))
                      + " / "
                      + Math.round(MAX_METER)
                      + " — charge by dealing damage and defeating enemies")
              .m_130940_(ChatFormatting.GRAY),
          true);
      return;
    }

    // A Dante weapon maps to devil_sword_dante_sword and a Vergil weapon maps to
    // devil_sword_vergil. If the held item is already that target, it is left as is and gets no
    // source or owner tag.
    boolean dante = isDanteWeapon(held);
    String target = dante ? "devil_sword_dante_sword" : "devil_sword_vergil";

    // Swap the held weapon for its awakened form, remembering what it was and who owns it
    if (!matches(held, target)) {
      ItemStack n = copyAs(held, item(target));
      n.m_41784_()
          .m_128359_(
              SOURCE_TAG,
              ForgeRegistries.ITEMS.getKey(held.m_41720_()).toString());
      n.m_41784_().m_128362_(OWNER_TAG, p.m_20148_());
      p.m_21008_(InteractionHand.MAIN_HAND, n);
    }

    // The flags are written after the swap so that the per-tick logic sees the new weapon in the
    // same state.
    p.getPersistentData().m_128379_(DANTE_TAG, dante);
    p.getPersistentData().m_128379_(ACTIVE_TAG, true);

    if (dante) p.m_21205_().m_41784_().m_128379_("DanteSdtMoves", true);

    if (!dante) ensureSheath(p);

    // The effect collection is snapshotted because removing effects while iterating the live
    // collection would modify it mid-loop.
    for (MobEffectInstance effect : List.copyOf(p.m_21220_())) {
      if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL)
        p.m_21195_(effect.m_19544_());
    }

    sound(p, "sdt_enter", 2.0F);

    p.m_284548_()
        .m_8767_(ParticleTypes.f_123747_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 3, 1, 1.1, 1, 0);

    p.m_284548_()
        .m_8767_(
            dante ? ORANGE : BLUE,
            p.m_20185_(),
            p.m_20186_() + 1,
            p.m_20189_(),
            130,
            1.4,
            1.5,
            1.4,
            0.12);

    p.m_5661_(
        Component.m_237113_((dante ? "DANTE" : "VERGIL") + " — SIN DEVIL TRIGGER")
            .m_130944_(
                dante
                    ? new ChatFormatting[] {ChatFormatting.GOLD, ChatFormatting.BOLD}
                    : new ChatFormatting[] {ChatFormatting.AQUA, ChatFormatting.BOLD}),
        false);

    sync(p);
  }

  /**
   * Keeps the count and a copy of the tag, and clamps damage to the new item's maximum. For
   * example, a stack with 300 damage copied onto an item whose maximum is 250 gets 250.
   */
  private static ItemStack copyAs(ItemStack old, Item item) {
    ItemStack n = new ItemStack(item, old.m_41613_());
    if (old.m_41782_()) n.m_41751_(old.m_41783_().m_6426_());
    n.m_41721_(Math.min(old.m_41773_(), n.m_41776_()));
    return n;
  }

  // Turns an awakened weapon owned by this player back into its source item
  private static ItemStack restored(Player p, ItemStack s) {
    if (!s.m_41782_()
        || !s.m_41783_().m_128441_(SOURCE_TAG)
        || !s.m_41783_().m_128403_(OWNER_TAG)
        || !s.m_41783_().m_128342_(OWNER_TAG).equals(p.m_20148_())) return s;

    ResourceLocation id =
        ResourceLocation.m_135820_(s.m_41783_().m_128461_(SOURCE_TAG));
    if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) return s;
    ItemStack original = copyAs(s, ForgeRegistries.ITEMS.getValue(id));
    original.m_41783_().m_128473_(SOURCE_TAG);
    original.m_41783_().m_128473_(OWNER_TAG);
    return original;
  }

  /**
   * Applies restored to every inventory slot and to the stack in f_36096_. The second pass empties
   * any slot holding an injected sheath, so both swaps are undone even if items were moved between
   * slots.
   */
  private static void restoreInventory(Player p) {
    for (int i = 0; i < p.m_150109_().m_6643_(); i++)
      p.m_150109_().m_6836_(i, restored(p, p.m_150109_().m_8020_(i)));
    p.f_36096_.m_142503_(restored(p, p.f_36096_.m_142621_()));
    for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
      ItemStack s = p.m_150109_().m_8020_(i);
      if (s.m_41782_() && s.m_41783_().m_128471_(SHEATH_TAG))
        p.m_150109_().m_6836_(i, ItemStack.f_41583_);
    }
  }

  /**
   * The active flag is cleared first. DanteSdtMoves is then stripped from every tagged stack
   * before restoring, because copyAs carries the whole tag over and would otherwise keep the flag
   * on the returned weapon.
   */
  private static void deactivate(ServerPlayer p, boolean manual) {
    p.getPersistentData().m_128379_(ACTIVE_TAG, false);
    for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
      ItemStack s = p.m_150109_().m_8020_(i);
      if (s.m_41782_()) s.m_41783_().m_128473_("DanteSdtMoves");
    }

    restoreInventory(p);

    sound(p, "sdt_exit", 1.5F);

    // Only automatic depletion posts a message; manual exits, deaths and logouts stay silent.
    if (!manual)
      p.m_5661_(
          Component.m_237113_("Sin Devil Trigger depleted").m_130940_(ChatFormatting.GRAY), true);

    sync(p);
  }

  /**
   * Adds a tagged sheath only when the off hand is empty, so it never overwrites an item there.
   */
  private static void ensureSheath(Player p) {
    if (!p.m_21206_().m_41619_()) return;
    ItemStack s = new ItemStack(item("devil_sword_vergil_sheath"));
    s.m_41784_().m_128379_(SHEATH_TAG, true);
    p.m_21008_(InteractionHand.OFF_HAND, s);
  }

  @SubscribeEvent
  public static void damage(LivingDamageEvent e) {
    if (!(e.getSource().m_7639_() instanceof ServerPlayer p) || e.getEntity() == p) return;
    if (isSdtWeapon(p.m_21205_()))
      addMeter(p, Math.max(3F, e.getAmount() * 5F));
  }

  @SubscribeEvent
  public static void death(LivingDeathEvent e) {
    // A dying player leaves the trigger first, so the awakened item is restored before anything
    // else happens to the inventory.
    if (e.getEntity() instanceof ServerPlayer dying && isActive(dying)) deactivate(dying, true);
    if (!(e.getSource().m_7639_() instanceof ServerPlayer p) || e.getEntity() == p) return;
    // Each kill made with an SDT weapon in the main hand adds a flat 85.
    if (isSdtWeapon(p.m_21205_())) addMeter(p, 85F);
  }

  @SubscribeEvent
  public static void tick(TickEvent.PlayerTickEvent e) {
    if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
    if (isActive(p)) {
      float n = Math.max(0F, meter(p) - 0.42F);
      p.getPersistentData().m_128350_(METER_TAG, n);

      // Each buff is reapplied every tick with a 12-tick duration, so all of them lapse within 12
      // ticks after the trigger ends.
      p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 12, 2, false, false));
      p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 12, 2, false, false));
      p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12, 1, false, false));
      p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 12, 0, false, false));
      p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 12, 1, false, false));

      // The sheath is re-added if the off hand was emptied during Vergil's trigger.
      if (!isDante(p) && isDevilSword(p.m_21205_())) ensureSheath(p);
      if (n <= 0F) deactivate(p, false);
    } else if (p.f_19797_ % 20 == 0) {
      // Periodically clean up awakened weapons and sheaths left over while inactive
      restoreInventory(p);
    }

    // Clients are resynced every 5 ticks, regardless of state, to carry the draining meter.
    if (p.f_19797_ % 5 == 0) sync(p);
  }

  @SubscribeEvent
  public static void clone(PlayerEvent.Clone e) {
    e.getEntity().getPersistentData().m_128350_(METER_TAG, meter(e.getOriginal()));
    e.getEntity().getPersistentData().m_128379_(ACTIVE_TAG, false);
  }

  @SubscribeEvent
  public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
    if (e.getEntity() instanceof ServerPlayer p && isActive(p)) deactivate(p, true);
  }

  @SubscribeEvent
  public static void login(PlayerEvent.PlayerLoggedInEvent e) {
    if (e.getEntity() instanceof ServerPlayer p) {
      p.getPersistentData().m_128379_(ACTIVE_TAG, false);
      restoreInventory(p);
      sync(p);
    }
  }

  @SubscribeEvent
  public static void tracking(PlayerEvent.StartTracking e) {
    if (e.getEntity() instanceof ServerPlayer watcher
        && e.getTarget() instanceof ServerPlayer target)
      V6Network.CHANNEL.send(
          PacketDistributor.PLAYER.with(() -> watcher),
          new VergilSdtSyncMessage(
              target.m_19879_(), meter(target), isActive(target), isDante(target)));
  }

  /**
   * Sends the state to the player and to everyone tracking them.
   */
  private static void sync(ServerPlayer p) {
    V6Network.CHANNEL.send(
        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
        new VergilSdtSyncMessage(p.m_19879_(), meter(p), isActive(p), isDante(p)));
  }
}
