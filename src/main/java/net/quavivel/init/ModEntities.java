package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6Entities;

import net.minecraftforge.registries.RegistryObject;

/**
 * Holds no registrations of its own; every field aliases the RegistryObject of the same name in
 * V6Entities, keeping the older quavivel names working for code that refers to them.
 */
public final class ModEntities {

   /**
    * The raw RegistryObject type drops the entity type parameter, so callers must cast the value
    * they get.
    */
   public static final RegistryObject ASURA_CANON_MISSILE = V6Entities.ASURA_CANON_MISSILE;

    public static final RegistryObject BLACK_RECEIVER_PROJECTILE =
        V6Entities.BLACK_RECEIVER_PROJECTILE;

    public static final RegistryObject KUNAI_PROJECTILE =
        V6Entities.KUNAI_PROJECTILE;

    public static final RegistryObject SHURIKEN_PROJECTILE =
        V6Entities.SHURIKEN_PROJECTILE;

    public static final RegistryObject KUNAI_EXPLOSIVE_PROJECTILE =
        V6Entities.KUNAI_EXPLOSIVE_PROJECTILE;

    public static final RegistryObject CHIBAKU_TENSEI_BALL =
        V6Entities.CHIBAKU_TENSEI_BALL;

    public static final RegistryObject CHIBAKU_SATELLITE =
        V6Entities.CHIBAKU_SATELLITE;

    public static final RegistryObject EARTH_BLOCKS =
        V6Entities.EARTH_BLOCKS;

    public static final RegistryObject PRETA_SHIELD =
        V6Entities.PRETA_SHIELD;

  public static final RegistryObject KING_OF_HELL = V6Entities.KING_OF_HELL;

  public static final RegistryObject GIANT_DOG_2H = V6Entities.GIANT_DOG_2H;

    public static final RegistryObject GIANT_CHAMELEON =
        V6Entities.GIANT_CHAMELEON;

    public static final RegistryObject GIANT_BIRD =
        V6Entities.GIANT_BIRD;

  public static final RegistryObject PAIN_DEVA = V6Entities.PAIN_DEVA;

  public static final RegistryObject PAIN_ASURA = V6Entities.PAIN_ASURA;

  public static final RegistryObject PAIN_ANIMAL = V6Entities.PAIN_ANIMAL;

  public static final RegistryObject PAIN_PRETA = V6Entities.PAIN_PRETA;

  public static final RegistryObject PAIN_NARAKA = V6Entities.PAIN_NARAKA;

  public static final RegistryObject PAIN_HUMAN = V6Entities.PAIN_HUMAN;

  public static final RegistryObject SUSANOO_SKELETON =
      V6Entities.SUSANOO_SKELETON;

  public static final RegistryObject SUSANOO_CLOTHED =
      V6Entities.SUSANOO_CLOTHED;

  public static final RegistryObject YASAKA_MAGATAMA =
      V6Entities.YASAKA_MAGATAMA;

  public static final RegistryObject SUSANOO_WINGED =
      V6Entities.SUSANOO_WINGED;

  public static final RegistryObject SUSANOO_PERFECT_SLICE =
      V6Entities.SUSANOO_PERFECT_SLICE;

  public static final RegistryObject SHARINGAN_CROW =
      V6Entities.SHARINGAN_CROW;

    public static final RegistryObject RASENGAN =
        V6Entities.RASENGAN;

    public static final RegistryObject RASENSHURIKEN =
        V6Entities.RASENSHURIKEN;

    public static final RegistryObject TAIL_BEAST_BALL =
        V6Entities.TAIL_BEAST_BALL;

    public static final RegistryObject KAGE_BUNSHIN =
        V6Entities.KAGE_BUNSHIN;

    private ModEntities()
    {
    }
}
