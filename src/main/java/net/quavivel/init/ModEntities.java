/*
 * Gives each entity type the quavivel code uses a static field, and supplies the attribute sets of
 * the living ones. A field either copies a V6Entities RegistryObject, which registers nothing, or
 * calls reg(). reg() hands V6Entities.ENTITIES a supplier wrapping an EntityType.Builder, and the
 * builder is built only when the register later calls that supplier. attributes() reads the reg()
 * fields back with get() and pairs living types with the attribute supplier of their own class or
 * of a shared base class. A new living type therefore needs both a reg() field and its own
 * event.put line.
 */
package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6Entities;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.entity.EntityAcidScattering;
import net.quavivel.entity.EntityAdamantinePrison;
import net.quavivel.entity.EntityBigFireball;
import net.quavivel.entity.EntityBigbang;
import net.quavivel.entity.EntityBiggerMe;
import net.quavivel.entity.EntityBloodDragon;
import net.quavivel.entity.EntityBloodExplode;
import net.quavivel.entity.EntityBloodGenjutsu;
import net.quavivel.entity.EntityBuddha1000;
import net.quavivel.entity.EntityC1;
import net.quavivel.entity.EntityC2;
import net.quavivel.entity.EntityC3;
import net.quavivel.entity.EntityC4;
import net.quavivel.entity.EntityChibakuTenseiBall;
import net.quavivel.entity.EntityChidori;
import net.quavivel.entity.EntityChojuro;
import net.quavivel.entity.EntityClone;
import net.quavivel.entity.EntityCrow;
import net.quavivel.entity.EntityCrystalArmor;
import net.quavivel.entity.EntityCrystalPrison;
import net.quavivel.entity.EntityCrystalRay;
import net.quavivel.entity.EntityCrystalThorns;
import net.quavivel.entity.EntityDarui;
import net.quavivel.entity.EntityDeidara;
import net.quavivel.entity.EntityEarthBlocks;
import net.quavivel.entity.EntityEarthDragon;
import net.quavivel.entity.EntityEarthGolem;
import net.quavivel.entity.EntityEarthSandwich;
import net.quavivel.entity.EntityEarthSpears;
import net.quavivel.entity.EntityEarthWall;
import net.quavivel.entity.EntityEightGates;
import net.quavivel.entity.EntityEightTails;
import net.quavivel.entity.EntityEightTrigrams;
import net.quavivel.entity.EntityElementalMaster;
import net.quavivel.entity.EntityEnma;
import net.quavivel.entity.EntityExplosiveClone;
import net.quavivel.entity.EntityFalseDarkness;
import net.quavivel.entity.EntityFingerBone;
import net.quavivel.entity.EntityFireStream;
import net.quavivel.entity.EntityFiveTails;
import net.quavivel.entity.EntityFlameFormation;
import net.quavivel.entity.EntityFlameSlice;
import net.quavivel.entity.EntityFlyingThunderGodKunai;
import net.quavivel.entity.EntityFlyingThunderGodMark;
import net.quavivel.entity.EntityFourTails;
import net.quavivel.entity.EntityFury;
import net.quavivel.entity.EntityFutonChakraFlow;
import net.quavivel.entity.EntityFutonGreatBreakthrough;
import net.quavivel.entity.EntityFutonVacuum;
import net.quavivel.entity.EntityFuttonMist;
import net.quavivel.entity.EntityGaara;
import net.quavivel.entity.EntityGamabunta;
import net.quavivel.entity.EntityGamarinsho;
import net.quavivel.entity.EntityGedoStatue;
import net.quavivel.entity.EntityGiantBird;
import net.quavivel.entity.EntityGiantChameleon;
import net.quavivel.entity.EntityGiantDog2h;
import net.quavivel.entity.EntityGunbai;
import net.quavivel.entity.EntityGuren;
import net.quavivel.entity.EntityHakkeshoKeiten;
import net.quavivel.entity.EntityHaku;
import net.quavivel.entity.EntityHidan;
import net.quavivel.entity.EntityHidingInAsh;
import net.quavivel.entity.EntityHidingInRock;
import net.quavivel.entity.EntityHiraishin;
import net.quavivel.entity.EntityHydrification;
import net.quavivel.entity.EntityIceDome;
import net.quavivel.entity.EntityIcePrison;
import net.quavivel.entity.EntityIceSpear;
import net.quavivel.entity.EntityIceSpike;
import net.quavivel.entity.EntityIntonRaiha;
import net.quavivel.entity.EntityItachi;
import net.quavivel.entity.EntityJinchurikiClone;
import net.quavivel.entity.EntityJintonBeam;
import net.quavivel.entity.EntityJintonCube;
import net.quavivel.entity.EntityJutsuMaster;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.entity.EntityKakashi;
import net.quavivel.entity.EntityKikaichu;
import net.quavivel.entity.EntityKingOfHell;
import net.quavivel.entity.EntityKirin;
import net.quavivel.entity.EntityKisameHoshigaki;
import net.quavivel.entity.EntityKonan;
import net.quavivel.entity.EntityKunaiExplosive;
import net.quavivel.entity.EntityKunaiShuriken;
import net.quavivel.entity.EntityLaserCircus;
import net.quavivel.entity.EntityLavaChakraMode;
import net.quavivel.entity.EntityLiftedBlock;
import net.quavivel.entity.EntityLightningArc;
import net.quavivel.entity.EntityLightningBeast;
import net.quavivel.entity.EntityLightningPanther;
import net.quavivel.entity.EntityLightningRatTremor;
import net.quavivel.entity.EntityLimboClone;
import net.quavivel.entity.EntityLionfists;
import net.quavivel.entity.EntityManda;
import net.quavivel.entity.EntityMechWalker;
import net.quavivel.entity.EntityMeltingJutsu;
import net.quavivel.entity.EntityMindTransfer;
import net.quavivel.entity.EntityNYDOCustomNpc;
import net.quavivel.entity.EntityNagato;
import net.quavivel.entity.EntityNineTails;
import net.quavivel.entity.EntityNinjaKonoha;
import net.quavivel.entity.EntityNinjaShopkeeper;
import net.quavivel.entity.EntityNydoPhoenixFlower;
import net.quavivel.entity.EntityObito;
import net.quavivel.entity.EntityOneTail;
import net.quavivel.entity.EntityPainAnimal;
import net.quavivel.entity.EntityPainAsura;
import net.quavivel.entity.EntityPainDeva;
import net.quavivel.entity.EntityPainHuman;
import net.quavivel.entity.EntityPainNaraka;
import net.quavivel.entity.EntityPainPreta;
import net.quavivel.entity.EntityPaperBind;
import net.quavivel.entity.EntityPaperTag;
import net.quavivel.entity.EntityPoisonMist;
import net.quavivel.entity.EntityPretaShield;
import net.quavivel.entity.EntityPuppet3rdKazekage;
import net.quavivel.entity.EntityPuppet;
import net.quavivel.entity.EntityPuppetHiruko;
import net.quavivel.entity.EntityPuppetHundred;
import net.quavivel.entity.EntityPuppetKarasu;
import net.quavivel.entity.EntityPuppetScroll;
import net.quavivel.entity.EntityQuicklime;
import net.quavivel.entity.EntityRaitonChakraMode;
import net.quavivel.entity.EntityRaitonWolf;
import net.quavivel.entity.EntityRantonCloud;
import net.quavivel.entity.EntityRantonKoga;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.entity.EntityReplacementClone;
import net.quavivel.entity.EntitySandBind;
import net.quavivel.entity.EntitySandBullet;
import net.quavivel.entity.EntitySandGathering;
import net.quavivel.entity.EntitySandLevitation;
import net.quavivel.entity.EntitySandShield;
import net.quavivel.entity.EntitySasori;
import net.quavivel.entity.EntitySealing;
import net.quavivel.entity.EntitySealingChains;
import net.quavivel.entity.EntitySenninkaClone;
import net.quavivel.entity.EntitySevenTails;
import net.quavivel.entity.EntityShadowImitation;
import net.quavivel.entity.EntitySharinganCrow;
import net.quavivel.entity.EntityShieldBase;
import net.quavivel.entity.EntityShikigami;
import net.quavivel.entity.EntitySitPlatform;
import net.quavivel.entity.EntitySixTails;
import net.quavivel.entity.EntitySlug;
import net.quavivel.entity.EntitySnake8Heads;
import net.quavivel.entity.EntitySnakeSummon;
import net.quavivel.entity.EntitySpecialEffect;
import net.quavivel.entity.EntitySuitonMist;
import net.quavivel.entity.EntitySuitonShark;
import net.quavivel.entity.EntitySusanooClothed;
import net.quavivel.entity.EntitySusanooPerfectSlice;
import net.quavivel.entity.EntitySusanooSkeleton;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.entity.EntitySwampPit;
import net.quavivel.entity.EntitySweep;
import net.quavivel.entity.EntityTailedBeast;
import net.quavivel.entity.EntityTenTails;
import net.quavivel.entity.EntityTenseiBakuGold;
import net.quavivel.entity.EntityTenseiBakuSilver;
import net.quavivel.entity.EntityTenseiganOrbs;
import net.quavivel.entity.EntityTenten;
import net.quavivel.entity.EntityThreeTails;
import net.quavivel.entity.EntityToad;
import net.quavivel.entity.EntityToadFukasaku;
import net.quavivel.entity.EntityToadShima;
import net.quavivel.entity.EntityToadSummon;
import net.quavivel.entity.EntityTransformationJutsu;
import net.quavivel.entity.EntityTruthSeekerBall;
import net.quavivel.entity.EntityTwoTails;
import net.quavivel.entity.EntityUnrivaledStrength;
import net.quavivel.entity.EntityVacuumWave;
import net.quavivel.entity.EntityWaterCanonball;
import net.quavivel.entity.EntityWaterDragon;
import net.quavivel.entity.EntityWaterGun;
import net.quavivel.entity.EntityWaterPrison;
import net.quavivel.entity.EntityWaterShockwave;
import net.quavivel.entity.EntityWaterStream;
import net.quavivel.entity.EntityWhiteZetsu;
import net.quavivel.entity.EntityWindBlade;
import net.quavivel.entity.EntityWoodCutting;
import net.quavivel.entity.EntityWoodGolem;
import net.quavivel.entity.EntityWoodPrison;
import net.quavivel.entity.EntityZabuzaMomochi;
import net.quavivel.item.ItemAdamantineNyoi;
import net.quavivel.item.ItemAshBones;
import net.quavivel.item.ItemAsuraCanon;
import net.quavivel.item.ItemBlackReceiver;
import net.quavivel.item.ItemFumaShuriken;
import net.quavivel.item.ItemJiton;
import net.quavivel.item.ItemKekkeiMora;
import net.quavivel.item.ItemMokuton;
import net.quavivel.item.ItemScrollHiruko;
import net.quavivel.item.ItemScrollKarasu;
import net.quavivel.item.ItemScytheMadara;
import net.quavivel.item.ItemSenbon;
import net.quavivel.item.ItemSenbonArm;
import net.quavivel.item.ItemSenninka;
import net.quavivel.item.ItemShakuton;
import net.quavivel.item.ItemShikotsumyaku;
import net.quavivel.item.ItemSmokeBomb;
import net.quavivel.item.ItemYooton;

/**
 * The fields at the top alias the RegistryObject of the same name in V6Entities, keeping the older
 * quavivel names working for code that refers to them; the ones below them register the quavivel
 * entity types V6Entities lacks.
 */
public final class ModEntities {

   /**
    * Typed like their V6Entities field where a caller passes the value on without a cast; the raw
    * ones are cast by their callers.
    */
   public static final RegistryObject<EntityType<ItemAsuraCanon.EntityMissile>> ASURA_CANON_MISSILE = V6Entities.ASURA_CANON_MISSILE;

    /**
     * This is a plain reference copy: no registration is queued, and get() here and on the
     * V6Entities field yield the same EntityType. The declared type argument must equal that
     * field's, or that field must be raw, since generics don't widen.
     */
    public static final RegistryObject<EntityType<ItemBlackReceiver.EntityArrowCustom>> BLACK_RECEIVER_PROJECTILE =
        V6Entities.BLACK_RECEIVER_PROJECTILE;

    public static final RegistryObject<EntityType<EntityKunaiShuriken>> KUNAI_PROJECTILE =
        V6Entities.KUNAI_PROJECTILE;

    public static final RegistryObject<EntityType<EntityKunaiShuriken>> SHURIKEN_PROJECTILE =
        V6Entities.SHURIKEN_PROJECTILE;

    public static final RegistryObject KUNAI_EXPLOSIVE_PROJECTILE =
        V6Entities.KUNAI_EXPLOSIVE_PROJECTILE;

    /**
     * Both Chibaku fields copy V6Entities entries whose classes are nested in
     * EntityChibakuTenseiBall, so EntityCustom and Satellite remain separate types.
     */
    public static final RegistryObject<EntityType<EntityChibakuTenseiBall.EntityCustom>> CHIBAKU_TENSEI_BALL =
        V6Entities.CHIBAKU_TENSEI_BALL;

    public static final RegistryObject<EntityType<EntityChibakuTenseiBall.Satellite>> CHIBAKU_SATELLITE =
        V6Entities.CHIBAKU_SATELLITE;

    public static final RegistryObject EARTH_BLOCKS =
        V6Entities.EARTH_BLOCKS;

    public static final RegistryObject PRETA_SHIELD =
        V6Entities.PRETA_SHIELD;

  public static final RegistryObject<EntityType<EntityKingOfHell.EntityCustom>> KING_OF_HELL = V6Entities.KING_OF_HELL;

  public static final RegistryObject GIANT_DOG_2H = V6Entities.GIANT_DOG_2H;

    public static final RegistryObject<EntityType<EntityGiantChameleon.EntityCustom>> GIANT_CHAMELEON =
        V6Entities.GIANT_CHAMELEON;

    public static final RegistryObject<EntityType<EntityGiantBird.EntityCustom>> GIANT_BIRD =
        V6Entities.GIANT_BIRD;

  public static final RegistryObject<EntityType<EntityPainDeva.EntityCustom>> PAIN_DEVA = V6Entities.PAIN_DEVA;

  public static final RegistryObject<EntityType<EntityPainAsura.EntityCustom>> PAIN_ASURA = V6Entities.PAIN_ASURA;

  public static final RegistryObject<EntityType<EntityPainAnimal.EntityCustom>> PAIN_ANIMAL = V6Entities.PAIN_ANIMAL;

  public static final RegistryObject<EntityType<EntityPainPreta.EntityCustom>> PAIN_PRETA = V6Entities.PAIN_PRETA;

  public static final RegistryObject<EntityType<EntityPainNaraka.EntityCustom>> PAIN_NARAKA = V6Entities.PAIN_NARAKA;

  public static final RegistryObject<EntityType<EntityPainHuman.EntityCustom>> PAIN_HUMAN = V6Entities.PAIN_HUMAN;

  /**
   * The Susanoo forms and the perfect slice are copies, so their hitboxes, categories and tracking
   * are set where V6Entities registers them, not in this class.
   */
  public static final RegistryObject<EntityType<EntitySusanooSkeleton.EntityCustom>> SUSANOO_SKELETON =
      V6Entities.SUSANOO_SKELETON;

  public static final RegistryObject<EntityType<EntitySusanooClothed.EntityCustom>> SUSANOO_CLOTHED =
      V6Entities.SUSANOO_CLOTHED;

  public static final RegistryObject YASAKA_MAGATAMA =
      V6Entities.YASAKA_MAGATAMA;

  public static final RegistryObject<EntityType<EntitySusanooWinged.EntityCustom>> SUSANOO_WINGED =
      V6Entities.SUSANOO_WINGED;

  public static final RegistryObject<EntityType<EntitySusanooPerfectSlice>> SUSANOO_PERFECT_SLICE =
      V6Entities.SUSANOO_PERFECT_SLICE;

  public static final RegistryObject SHARINGAN_CROW =
      V6Entities.SHARINGAN_CROW;

    public static final RegistryObject<EntityType<EntityRasengan.EC>> RASENGAN =
        V6Entities.RASENGAN;

    public static final RegistryObject RASENSHURIKEN =
        V6Entities.RASENSHURIKEN;

    public static final RegistryObject TAIL_BEAST_BALL =
        V6Entities.TAIL_BEAST_BALL;

    public static final RegistryObject KAGE_BUNSHIN =
        V6Entities.KAGE_BUNSHIN;

    /*
     * Entity types of the quavivel jutsus, summons and ninjas that have no entry in V6Entities.
     * They are queued on the same register (so they share the "voidscythe" namespace) when this
     * class is initialised, which must therefore happen before the registry event fires; init()
     * is there to be called for that during mod construction.
     */
    public static final RegistryObject<EntityType<EntityAcidScattering.EntityAcidParticle>> ACID_PARTICLE = reg("acid_particle", EntityType.Builder.<EntityAcidScattering.EntityAcidParticle>m_20704_(EntityAcidScattering.EntityAcidParticle::new, MobCategory.MISC).m_20699_(0.4F, 0.4F).m_20702_(64).m_20717_(1));
    /**
     * Every reg() line has the same shape: a constructor reference (called with the EntityType and
     * the level), a category, hitbox width then height in blocks, client tracking range in chunks,
     * and update interval 1, so movement is sent every tick. Ranges of 64 and up exceed any normal
     * view distance, so the server's view distance then limits tracking. MISC types count toward
     * no mob spawn cap, while CREATURE and MONSTER types count toward their category's cap.
     */
    public static final RegistryObject<EntityType<EntityAcidScattering.EC>> ACID_SCATTERING = reg("acid_scattering", EntityType.Builder.<EntityAcidScattering.EC>m_20704_(EntityAcidScattering.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityBigbang>> BIGBANG = reg("bigbang", EntityType.Builder.<EntityBigbang>m_20704_(EntityBigbang::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * A CREATURE with a player-sized 0.6 by 1.8 box. attributes() gives it EntityClone._Base's
     * set, the same set C4, EXPLOSIVE_CLONE, GAMARINSHO_PLAYER_DUP and MIND_TRANSFER_SELF get.
     */
    public static final RegistryObject<EntityType<EntityBiggerMe>> BIGGER_ME = reg("bigger_me", EntityType.Builder.<EntityBiggerMe>m_20704_(EntityBiggerMe::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityBloodExplode.EC>> BLOOD_EXPLODE = reg("blood_explode", EntityType.Builder.<EntityBloodExplode.EC>m_20704_(EntityBloodExplode.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * Of C1 to C4, only C3 has a 3-block cube box; it is tracked to 96 and its attributes come
     * from EntityC3.EC.
     */
    public static final RegistryObject<EntityType<EntityC3.EC>> C3 = reg("c3", EntityType.Builder.<EntityC3.EC>m_20704_(EntityC3.EC::new, MobCategory.CREATURE).m_20699_(3.0F, 3.0F).m_20702_(96).m_20717_(1));
    /**
     * Built from EntityC4.EC, yet attributes() gives it EntityClone._Base's set, so its attributes
     * follow that base class. Tracked to 128.
     */
    public static final RegistryObject<EntityType<EntityC4.EC>> C4 = reg("c4", EntityType.Builder.<EntityC4.EC>m_20704_(EntityC4.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(128).m_20717_(1));
    /**
     * CHIDORI and CHIDORI_SPEAR use the same EntityChidori.EC constructor. The factory is passed
     * the EntityType, so an instance can tell which of the two it was made for, and changing that
     * constructor affects both.
     */
    public static final RegistryObject<EntityType<EntityChidori.EC>> CHIDORI = reg("chidori", EntityType.Builder.<EntityChidori.EC>m_20704_(EntityChidori.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityChidori.EC>> CHIDORI_SPEAR = reg("chidori_spear", EntityType.Builder.<EntityChidori.EC>m_20704_(EntityChidori.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * Player-sized but MISC, so it counts toward no spawn cap; it has no line in attributes().
     */
    public static final RegistryObject<EntityType<EntityCrystalArmor.EC>> CRYSTAL_ARMOR = reg("crystal_armor", EntityType.Builder.<EntityCrystalArmor.EC>m_20704_(EntityCrystalArmor.EC::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityCrystalPrison.EC>> CRYSTAL_PRISON = reg("crystal_prison", EntityType.Builder.<EntityCrystalPrison.EC>m_20704_(EntityCrystalPrison.EC::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityCrystalRay.EC>> CRYSTAL_RAY = reg("crystal_ray", EntityType.Builder.<EntityCrystalRay.EC>m_20704_(EntityCrystalRay.EC::new, MobCategory.MISC).m_20699_(2.0F, 4.0F).m_20702_(96).m_20717_(1));
    /**
     * The beam is tracked to 128, further than CRYSTAL_RAY's 96.
     */
    public static final RegistryObject<EntityType<EntityCrystalRay.EntityBeam>> CRYSTAL_RAY_BEAM = reg("crystal_ray_beam", EntityType.Builder.<EntityCrystalRay.EntityBeam>m_20704_(EntityCrystalRay.EntityBeam::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityCrystalThorns.EC>> CRYSTAL_THORNS = reg("crystal_thorns", EntityType.Builder.<EntityCrystalThorns.EC>m_20704_(EntityCrystalThorns.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * The spike's 1 by 2 box is larger than the 0.5 cube of CRYSTAL_THORNS, which is built from
     * the outer class's EC.
     */
    public static final RegistryObject<EntityType<EntityCrystalThorns.EntityCrystalSpike>> CRYSTAL_THORN_SPIKE = reg("crystal_thorn_spike", EntityType.Builder.<EntityCrystalThorns.EntityCrystalSpike>m_20704_(EntityCrystalThorns.EntityCrystalSpike::new, MobCategory.MISC).m_20699_(1.0F, 2.0F).m_20702_(64).m_20717_(1));
    /**
     * A player-sized MONSTER whose attributes come from EntityDeidara.EntityCustom.
     */
    public static final RegistryObject<EntityType<EntityDeidara.EntityCustom>> DEIDARA = reg("deidara", EntityType.Builder.<EntityDeidara.EntityCustom>m_20704_(EntityDeidara.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * The dragon and its spit are separate types: the dragon is a 1.5-block cube tracked to 96,
     * and the spit a 0.5 cube tracked to 64.
     */
    public static final RegistryObject<EntityType<EntityEarthDragon>> EARTH_DRAGON = reg("earth_dragon", EntityType.Builder.<EntityEarthDragon>m_20704_(EntityEarthDragon::new, MobCategory.MISC).m_20699_(1.5F, 1.5F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEarthDragon.EntitySpit>> EARTH_DRAGON_SPIT = reg("earth_dragon_spit", EntityType.Builder.<EntityEarthDragon.EntitySpit>m_20704_(EntityEarthDragon.EntitySpit::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEarthSpears.EC>> EARTH_SPEARS = reg("earth_spears", EntityType.Builder.<EntityEarthSpears.EC>m_20704_(EntityEarthSpears.EC::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEarthWall>> EARTH_WALL = reg("earth_wall", EntityType.Builder.<EntityEarthWall>m_20704_(EntityEarthWall::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    /**
     * The four eight-gates types are nested classes of EntityEightGates with different ranges:
     * Asakujaku is a 0.5 cube at 64, Hirudora and Sekizo are 1-block cubes at 96, and NG dragon is
     * a 1-block cube at 128.
     */
    public static final RegistryObject<EntityType<EntityEightGates.EntityAsakujaku>> EIGHT_GATES_ASAKUJAKU = reg("eight_gates_asakujaku", EntityType.Builder.<EntityEightGates.EntityAsakujaku>m_20704_(EntityEightGates.EntityAsakujaku::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEightGates.EntityHirudora>> EIGHT_GATES_HIRUDORA = reg("eight_gates_hirudora", EntityType.Builder.<EntityEightGates.EntityHirudora>m_20704_(EntityEightGates.EntityHirudora::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEightGates.EntityNGDragon>> EIGHT_GATES_NG_DRAGON = reg("eight_gates_ng_dragon", EntityType.Builder.<EntityEightGates.EntityNGDragon>m_20704_(EntityEightGates.EntityNGDragon::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEightGates.EntitySekizo>> EIGHT_GATES_SEKIZO = reg("eight_gates_sekizo", EntityType.Builder.<EntityEightGates.EntitySekizo>m_20704_(EntityEightGates.EntitySekizo::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(96).m_20717_(1));
    /**
     * At 9 by 16 it shares the widest box here with FOUR_TAILS, and it is tracked to 160, the
     * highest range in this class. Its attributes come from EntityTailedBeast.Base, as do those of
     * FOUR_TAILS, ONE_TAIL, SEVEN_TAILS and SIX_TAILS.
     */
    public static final RegistryObject<EntityType<EntityEightTails.EntityCustom>> EIGHT_TAILS = reg("eight_tails", EntityType.Builder.<EntityEightTails.EntityCustom>m_20704_(EntityEightTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(9.0F, 16.0F).m_20702_(160).m_20717_(1));
    /**
     * 8 blocks wide but only 0.1 tall: a flat area rather than a body-sized box.
     */
    public static final RegistryObject<EntityType<EntityEightTrigrams.EC>> EIGHT_TRIGRAMS = reg("eight_trigrams", EntityType.Builder.<EntityEightTrigrams.EC>m_20704_(EntityEightTrigrams.EC::new, MobCategory.MISC).m_20699_(8.0F, 0.1F).m_20702_(64).m_20717_(1));
    /**
     * The summon is a CREATURE with EntityEnma's attributes; its staff is a separate 0.3 cube MISC
     * type nested in EntityEnma.
     */
    public static final RegistryObject<EntityType<EntityEnma>> ENMA = reg("enma", EntityType.Builder.<EntityEnma>m_20704_(EntityEnma::new, MobCategory.CREATURE).m_20699_(0.7F, 1.9F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEnma.EntityEnmaStaff>> ENMA_STAFF = reg("enma_staff", EntityType.Builder.<EntityEnma.EntityEnmaStaff>m_20704_(EntityEnma.EntityEnmaStaff::new, MobCategory.MISC).m_20699_(0.3F, 0.3F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityExplosiveClone.EC>> EXPLOSIVE_CLONE = reg("explosive_clone", EntityType.Builder.<EntityExplosiveClone.EC>m_20704_(EntityExplosiveClone.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * FIREPARTICLE and FIRESTREAM keep ids without underscores. An id is the type's registry path,
     * so renaming it means entities saved under the old id no longer load as this type.
     */
    public static final RegistryObject<EntityType<EntityFireStream.EntityFireParticle>> FIREPARTICLE = reg("fireparticle", EntityType.Builder.<EntityFireStream.EntityFireParticle>m_20704_(EntityFireStream.EntityFireParticle::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFireStream>> FIRESTREAM = reg("firestream", EntityType.Builder.<EntityFireStream>m_20704_(EntityFireStream::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFlameFormation.EC>> FLAME_FORMATION = reg("flame_formation", EntityType.Builder.<EntityFlameFormation.EC>m_20704_(EntityFlameFormation.EC::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFlameSlice.EC>> FLAME_SLICE = reg("flame_slice", EntityType.Builder.<EntityFlameSlice.EC>m_20704_(EntityFlameSlice.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFlameSlice.EntitySweepParticle>> FLAME_SLICE_PARTICLE = reg("flame_slice_particle", EntityType.Builder.<EntityFlameSlice.EntitySweepParticle>m_20704_(EntityFlameSlice.EntitySweepParticle::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * A 9 by 15 tailed beast tracked to 160, with EntityTailedBeast.Base attributes.
     */
    public static final RegistryObject<EntityType<EntityFourTails.EntityCustom>> FOUR_TAILS = reg("four_tails", EntityType.Builder.<EntityFourTails.EntityCustom>m_20704_(EntityFourTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(9.0F, 15.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFutonGreatBreakthrough.EC>> FUTON_GREAT_BREAKTHROUGH = reg("futon_great_breakthrough", EntityType.Builder.<EntityFutonGreatBreakthrough.EC>m_20704_(EntityFutonGreatBreakthrough.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * The wind particle is its own type, a 0.4 cube, separate from the 0.5 cube
     * FUTON_GREAT_BREAKTHROUGH.
     */
    public static final RegistryObject<EntityType<EntityFutonGreatBreakthrough.EntityWindParticle>> FUTON_GREAT_BREAKTHROUGH_PARTICLE = reg("futon_great_breakthrough_particle", EntityType.Builder.<EntityFutonGreatBreakthrough.EntityWindParticle>m_20704_(EntityFutonGreatBreakthrough.EntityWindParticle::new, MobCategory.MISC).m_20699_(0.4F, 0.4F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFutonVacuum>> FUTON_VACUUM = reg("futon_vacuum", EntityType.Builder.<EntityFutonVacuum>m_20704_(EntityFutonVacuum::new, MobCategory.MISC).m_20699_(0.3F, 0.3F).m_20702_(64).m_20717_(1));
    /**
     * Gamarinsho has three types: the MISC technique, a CREATURE player duplicate with
     * EntityClone._Base attributes, and a toad samurai whose attributes come from
     * EntityToad.EntityCustom rather than EntityGamarinsho.EntityToadSamurai.
     */
    public static final RegistryObject<EntityType<EntityGamarinsho.EC>> GAMARINSHO = reg("gamarinsho", EntityType.Builder.<EntityGamarinsho.EC>m_20704_(EntityGamarinsho.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityGamarinsho.EntityPlayerDup>> GAMARINSHO_PLAYER_DUP = reg("gamarinsho_player_dup", EntityType.Builder.<EntityGamarinsho.EntityPlayerDup>m_20704_(EntityGamarinsho.EntityPlayerDup::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityGamarinsho.EntityToadSamurai>> GAMARINSHO_TOAD = reg("gamarinsho_toad", EntityType.Builder.<EntityGamarinsho.EntityToadSamurai>m_20704_(EntityGamarinsho.EntityToadSamurai::new, MobCategory.CREATURE).m_20699_(0.8F, 0.8F).m_20702_(64).m_20717_(1));
    /**
     * At 8 by 20 it is the tallest box in this class: a CREATURE tracked to 160 with
     * EntityGedoStatue.EntityCustom attributes. PURPLE_DRAGON is built from another class nested
     * in EntityGedoStatue.
     */
    public static final RegistryObject<EntityType<EntityGedoStatue.EntityCustom>> GEDO_STATUE = reg("gedo_statue", EntityType.Builder.<EntityGedoStatue.EntityCustom>m_20704_(EntityGedoStatue.EntityCustom::new, MobCategory.CREATURE).m_20699_(8.0F, 20.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityHidingInRock>> HIDING_IN_ROCK = reg("hiding_in_rock", EntityType.Builder.<EntityHidingInRock>m_20704_(EntityHidingInRock::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * A flat 0.5 by 0.1 box tracked to 128.
     */
    public static final RegistryObject<EntityType<EntityHiraishin.EC>> HIRAISHIN = reg("hiraishin", EntityType.Builder.<EntityHiraishin.EC>m_20704_(EntityHiraishin.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.1F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityIcePrison>> ICE_PRISON = reg("ice_prison", EntityType.Builder.<EntityIcePrison>m_20704_(EntityIcePrison::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityIceSpear.EC>> ICE_SPEAR = reg("ice_spear", EntityType.Builder.<EntityIceSpear.EC>m_20704_(EntityIceSpear.EC::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityIceSpike.EC>> ICE_SPIKE = reg("ice_spike", EntityType.Builder.<EntityIceSpike.EC>m_20704_(EntityIceSpike.EC::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityIntonRaiha>> INTON_RAIHA = reg("inton_raiha", EntityType.Builder.<EntityIntonRaiha>m_20704_(EntityIntonRaiha::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityJintonBeam>> JINTON_BEAM = reg("jinton_beam", EntityType.Builder.<EntityJintonBeam>m_20704_(EntityJintonBeam::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityJintonCube>> JINTON_CUBE = reg("jinton_cube", EntityType.Builder.<EntityJintonCube>m_20704_(EntityJintonCube::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(128).m_20717_(1));
    /**
     * The id katon_fireball is built from EntityBigFireball, so search by class name when
     * following this type.
     */
    public static final RegistryObject<EntityType<EntityBigFireball>> KATON_FIREBALL = reg("katon_fireball", EntityType.Builder.<EntityBigFireball>m_20704_(EntityBigFireball::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(96).m_20717_(1));
    /**
     * The only MISC type tracked to 160; the other registrations here give that range only to
     * CREATURE or MONSTER types.
     */
    public static final RegistryObject<EntityType<EntityKirin.EC>> KIRIN = reg("kirin", EntityType.Builder.<EntityKirin.EC>m_20704_(EntityKirin.EC::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(160).m_20717_(1));
    /**
     * A MONSTER with a 0.6 by 1.9 box and EntityKisameHoshigaki.EntityCustom attributes.
     */
    public static final RegistryObject<EntityType<EntityKisameHoshigaki.EntityCustom>> KISAME_HOSHIGAKI = reg("kisame_hoshigaki", EntityType.Builder.<EntityKisameHoshigaki.EntityCustom>m_20704_(EntityKisameHoshigaki.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.9F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityLaserCircus.EC>> LASER_CIRCUS = reg("laser_circus", EntityType.Builder.<EntityLaserCircus.EC>m_20704_(EntityLaserCircus.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityLaserCircus.EntityRing>> LASER_RING = reg("laser_ring", EntityType.Builder.<EntityLaserCircus.EntityRing>m_20704_(EntityLaserCircus.EntityRing::new, MobCategory.MISC).m_20699_(0.5F, 0.1F).m_20702_(64).m_20717_(1));
    /**
     * 1 block wide and only 0.25 tall.
     */
    public static final RegistryObject<EntityType<EntityLightningRatTremor>> LIGHTNING_RAT_TREMOR = reg("lightning_rat_tremor", EntityType.Builder.<EntityLightningRatTremor>m_20704_(EntityLightningRatTremor::new, MobCategory.MISC).m_20699_(1.0F, 0.25F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityLionfists.EC>> LIONFISTS = reg("lionfists", EntityType.Builder.<EntityLionfists.EC>m_20704_(EntityLionfists.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * A CREATURE with a small 0.6 by 0.5 box but tracked to 160; its attributes come from
     * EntityManda.
     */
    public static final RegistryObject<EntityType<EntityManda>> MANDA = reg("manda", EntityType.Builder.<EntityManda>m_20704_(EntityManda::new, MobCategory.CREATURE).m_20699_(0.6F, 0.5F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityMeltingJutsu.EC>> MELTING_JUTSU = reg("melting_jutsu", EntityType.Builder.<EntityMeltingJutsu.EC>m_20704_(EntityMeltingJutsu.EC::new, MobCategory.MISC).m_20699_(0.8F, 0.8F).m_20702_(64).m_20717_(1));
    /**
     * MIND_TRANSFER is the MISC technique; MIND_TRANSFER_SELF is a separate CREATURE using
     * EntityClone._Base attributes.
     */
    public static final RegistryObject<EntityType<EntityMindTransfer.EC>> MIND_TRANSFER = reg("mind_transfer", EntityType.Builder.<EntityMindTransfer.EC>m_20704_(EntityMindTransfer.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityMindTransfer.EntitySelf>> MIND_TRANSFER_SELF = reg("mind_transfer_self", EntityType.Builder.<EntityMindTransfer.EntitySelf>m_20704_(EntityMindTransfer.EntitySelf::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * A player-sized MONSTER with EntityObito.EntityCustom attributes.
     */
    public static final RegistryObject<EntityType<EntityObito.EntityCustom>> OBITO = reg("obito", EntityType.Builder.<EntityObito.EntityCustom>m_20704_(EntityObito.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * An 8 by 14 tailed beast tracked to 160, with EntityTailedBeast.Base attributes.
     */
    public static final RegistryObject<EntityType<EntityOneTail.EntityCustom>> ONE_TAIL = reg("one_tail", EntityType.Builder.<EntityOneTail.EntityCustom>m_20704_(EntityOneTail.EntityCustom::new, MobCategory.MONSTER).m_20699_(8.0F, 14.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityPaperTag>> PAPER_TAG = reg("paper_tag", EntityType.Builder.<EntityPaperTag>m_20704_(EntityPaperTag::new, MobCategory.MISC).m_20699_(0.3F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * The three puppets in this group differ in size (0.6 by 2.0, 1.2 by 1.6 and 0.6 by 1.8) but
     * all take EntityPuppet.Base attributes. PUPPET_KARASU, further down, uses
     * EntityPuppetKarasu's own.
     */
    public static final RegistryObject<EntityType<EntityPuppet3rdKazekage.EntityCustom>> PUPPET_3RD_KAZEKAGE = reg("puppet_3rd_kazekage", EntityType.Builder.<EntityPuppet3rdKazekage.EntityCustom>m_20704_(EntityPuppet3rdKazekage.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 2.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityPuppetHiruko.EntityCustom>> PUPPET_HIRUKO = reg("puppet_hiruko", EntityType.Builder.<EntityPuppetHiruko.EntityCustom>m_20704_(EntityPuppetHiruko.EntityCustom::new, MobCategory.CREATURE).m_20699_(1.2F, 1.6F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityPuppetHundred.EntityCustom>> PUPPET_HUNDRED = reg("puppet_hundred", EntityType.Builder.<EntityPuppetHundred.EntityCustom>m_20704_(EntityPuppetHundred.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * Nested in EntityGedoStatue and tracked to 128.
     */
    public static final RegistryObject<EntityType<EntityGedoStatue.EntityPurpleDragon>> PURPLE_DRAGON = reg("purple_dragon", EntityType.Builder.<EntityGedoStatue.EntityPurpleDragon>m_20704_(EntityGedoStatue.EntityPurpleDragon::new, MobCategory.MISC).m_20699_(0.8F, 0.8F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityQuicklime.EC>> QUICKLIME = reg("quicklime", EntityType.Builder.<EntityQuicklime.EC>m_20704_(EntityQuicklime.EC::new, MobCategory.MISC).m_20699_(0.4F, 0.4F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityRaitonChakraMode>> RAITON_CHAKRA_MODE = reg("raiton_chakra_mode", EntityType.Builder.<EntityRaitonChakraMode>m_20704_(EntityRaitonChakraMode::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * A CREATURE, 0.8 by 0.9, with attributes from EntityRaitonWolf.EC.
     */
    public static final RegistryObject<EntityType<EntityRaitonWolf.EC>> RAITON_WOLF = reg("raiton_wolf", EntityType.Builder.<EntityRaitonWolf.EC>m_20704_(EntityRaitonWolf.EC::new, MobCategory.CREATURE).m_20699_(0.8F, 0.9F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityRantonCloud>> RANTON_CLOUD = reg("ranton_cloud", EntityType.Builder.<EntityRantonCloud>m_20704_(EntityRantonCloud::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityRantonKoga>> RANTON_KOGA = reg("ranton_koga", EntityType.Builder.<EntityRantonKoga>m_20704_(EntityRantonKoga::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1));
    /**
     * MISC and without attributes, unlike KONAN_REPLACEMENT_CLONE, which is a separate CREATURE
     * type nested in EntityKonan.
     */
    public static final RegistryObject<EntityType<EntityReplacementClone>> REPLACEMENT_CLONE = reg("replacement_clone", EntityType.Builder.<EntityReplacementClone>m_20704_(EntityReplacementClone::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySandBind>> SAND_BIND = reg("sand_bind", EntityType.Builder.<EntitySandBind>m_20704_(EntitySandBind::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySandBullet>> SAND_BULLET = reg("sand_bullet", EntityType.Builder.<EntitySandBullet>m_20704_(EntitySandBullet::new, MobCategory.MISC).m_20699_(0.6F, 0.6F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySandGathering.EC>> SAND_GATHERING = reg("sand_gathering", EntityType.Builder.<EntitySandGathering.EC>m_20704_(EntitySandGathering.EC::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    /**
     * SAND_LEVITATION and SAND_SHIELD are CREATURE types sharing EntityShieldBase's attributes, so
     * changing that set changes both. Levitation is 1.5 wide and 0.5 tall; the shield is a 1-block
     * cube.
     */
    public static final RegistryObject<EntityType<EntitySandLevitation.EC>> SAND_LEVITATION = reg("sand_levitation", EntityType.Builder.<EntitySandLevitation.EC>m_20704_(EntitySandLevitation.EC::new, MobCategory.CREATURE).m_20699_(1.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySandShield.EC>> SAND_SHIELD = reg("sand_shield", EntityType.Builder.<EntitySandShield.EC>m_20704_(EntitySandShield.EC::new, MobCategory.CREATURE).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    /**
     * Sasori and its core are separate MONSTER types, each taking its own class's attributes; the
     * core's box is a 0.4 cube.
     */
    public static final RegistryObject<EntityType<EntitySasori.EntityCustom>> SASORI = reg("sasori", EntityType.Builder.<EntitySasori.EntityCustom>m_20704_(EntitySasori.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySasori.EntityCore>> SASORI_CORE = reg("sasori_core", EntityType.Builder.<EntitySasori.EntityCore>m_20704_(EntitySasori.EntityCore::new, MobCategory.MONSTER).m_20699_(0.4F, 0.4F).m_20702_(64).m_20717_(1));
    /**
     * 0.2 wide and tall, the narrowest box registered in this class.
     */
    public static final RegistryObject<EntityType<EntitySealingChains.EC>> SEALING_CHAINS = reg("sealing_chains", EntityType.Builder.<EntitySealingChains.EC>m_20704_(EntitySealingChains.EC::new, MobCategory.MISC).m_20699_(0.2F, 0.2F).m_20702_(64).m_20717_(1));
    /**
     * An 8 by 10 tailed beast with EntityTailedBeast.Base attributes; SIX_TAILS is 8 by 12 with
     * the same base.
     */
    public static final RegistryObject<EntityType<EntitySevenTails.EntityCustom>> SEVEN_TAILS = reg("seven_tails", EntityType.Builder.<EntitySevenTails.EntityCustom>m_20704_(EntitySevenTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(8.0F, 10.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityShadowImitation.EC>> SHADOW_IMITATION = reg("shadow_imitation", EntityType.Builder.<EntityShadowImitation.EC>m_20704_(EntityShadowImitation.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.1F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySixTails.EntityCustom>> SIX_TAILS = reg("six_tails", EntityType.Builder.<EntitySixTails.EntityCustom>m_20704_(EntitySixTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(8.0F, 12.0F).m_20702_(160).m_20717_(1));
    /**
     * A CREATURE, 0.8 by 0.9, with EntitySlug's attributes.
     */
    public static final RegistryObject<EntityType<EntitySlug>> SLUG = reg("slug", EntityType.Builder.<EntitySlug>m_20704_(EntitySlug::new, MobCategory.CREATURE).m_20699_(0.8F, 0.9F).m_20702_(64).m_20717_(1));
    /**
     * Nested in EntityEightTails and tracked to 128, further than the 64 used for many small types
     * here.
     */
    public static final RegistryObject<EntityType<EntityEightTails.EntitySmallBijudama>> SMALL_BIJUDAMA = reg("small_bijudama", EntityType.Builder.<EntityEightTails.EntitySmallBijudama>m_20704_(EntityEightTails.EntitySmallBijudama::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySpecialEffect>> SPECIAL_EFFECT = reg("special_effect", EntityType.Builder.<EntitySpecialEffect>m_20704_(EntitySpecialEffect::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySuitonMist>> SUITON_MIST = reg("suiton_mist", EntityType.Builder.<EntitySuitonMist>m_20704_(EntitySuitonMist::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySuitonShark.EC>> SUITON_SHARK = reg("suiton_shark", EntityType.Builder.<EntitySuitonShark.EC>m_20704_(EntitySuitonShark.EC::new, MobCategory.MISC).m_20699_(1.0F, 0.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySwampPit>> SWAMP_PIT = reg("swamp_pit", EntityType.Builder.<EntitySwampPit>m_20704_(EntitySwampPit::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    /**
     * Built from EntitySweep.Base as a flat 1 by 0.1 box.
     */
    public static final RegistryObject<EntityType<EntitySweep.Base>> SWEEP = reg("sweep", EntityType.Builder.<EntitySweep.Base>m_20704_(EntitySweep.Base::new, MobCategory.MISC).m_20699_(1.0F, 0.1F).m_20702_(64).m_20717_(1));
    /**
     * Gold is tracked to 128, while TENSEI_BAKU_SILVER, registered further down, uses 64.
     */
    public static final RegistryObject<EntityType<EntityTenseiBakuGold>> TENSEI_BAKU_GOLD = reg("tensei_baku_gold", EntityType.Builder.<EntityTenseiBakuGold>m_20704_(EntityTenseiBakuGold::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityTruthSeekerBall.EntityCustom>> TRUTH_SEEKER_BALL = reg("truth_seeker_ball", EntityType.Builder.<EntityTruthSeekerBall.EntityCustom>m_20704_(EntityTruthSeekerBall.EntityCustom::new, MobCategory.MISC).m_20699_(0.4F, 0.4F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityVacuumWave.EC>> VACUUM_WAVE = reg("vacuum_wave", EntityType.Builder.<EntityVacuumWave.EC>m_20704_(EntityVacuumWave.EC::new, MobCategory.MISC).m_20699_(1.0F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWaterCanonball.EC>> WATER_CANONBALL = reg("water_canonball", EntityType.Builder.<EntityWaterCanonball.EC>m_20704_(EntityWaterCanonball.EC::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    /**
     * Tracked to 96; the other water types in this class use 64.
     */
    public static final RegistryObject<EntityType<EntityWaterDragon.EC>> WATER_DRAGON = reg("water_dragon", EntityType.Builder.<EntityWaterDragon.EC>m_20704_(EntityWaterDragon.EC::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWaterPrison.EC>> WATER_PRISON = reg("water_prison", EntityType.Builder.<EntityWaterPrison.EC>m_20704_(EntityWaterPrison.EC::new, MobCategory.MISC).m_20699_(1.5F, 1.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWaterShockwave>> WATER_SHOCKWAVE = reg("water_shockwave", EntityType.Builder.<EntityWaterShockwave>m_20704_(EntityWaterShockwave::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWaterStream.EC>> WATER_STREAM = reg("water_stream", EntityType.Builder.<EntityWaterStream.EC>m_20704_(EntityWaterStream.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * 2 blocks wide and 0.2 tall, a thin flat box.
     */
    public static final RegistryObject<EntityType<EntityWindBlade.EC>> WIND_BLADE = reg("wind_blade", EntityType.Builder.<EntityWindBlade.EC>m_20704_(EntityWindBlade.EC::new, MobCategory.MISC).m_20699_(2.0F, 0.2F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWoodCutting.EC>> WOOD_CUTTING = reg("wood_cutting", EntityType.Builder.<EntityWoodCutting.EC>m_20704_(EntityWoodCutting.EC::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1));

    // Entity types that the jutsus, summons, ninjas and renderers name and that had no registration yet.
    public static final RegistryObject<EntityType<ItemAdamantineNyoi.EntityExtend>> ADAMANTINE_NYOI_EXTEND = reg("adamantine_nyoi_extend", EntityType.Builder.<ItemAdamantineNyoi.EntityExtend>m_20704_(ItemAdamantineNyoi.EntityExtend::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * A player-sized CREATURE with EntityAdamantinePrison's attributes.
     */
    public static final RegistryObject<EntityType<EntityAdamantinePrison>> ADAMANTINE_PRISON = reg("adamantine_prison", EntityType.Builder.<EntityAdamantinePrison>m_20704_(EntityAdamantinePrison::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<ItemAshBones.EntityArrowCustom>> ASH_BONES_PROJECTILE = reg("ash_bones_projectile", EntityType.Builder.<ItemAshBones.EntityArrowCustom>m_20704_(ItemAshBones.EntityArrowCustom::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityBloodDragon.EC>> BLOOD_DRAGON = reg("blood_dragon", EntityType.Builder.<EntityBloodDragon.EC>m_20704_(EntityBloodDragon.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * Unlike BLOOD_DRAGON, a CREATURE with EntityBloodGenjutsu.EC attributes.
     */
    public static final RegistryObject<EntityType<EntityBloodGenjutsu.EC>> BLOOD_GENJUTSU = reg("blood_genjutsu", EntityType.Builder.<EntityBloodGenjutsu.EC>m_20704_(EntityBloodGenjutsu.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<ItemShikotsumyaku.EntityBrackenDance>> BRACKEN_DANCE = reg("bracken_dance", EntityType.Builder.<ItemShikotsumyaku.EntityBrackenDance>m_20704_(ItemShikotsumyaku.EntityBrackenDance::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * 6 by 10, tracked to 128, with attributes from EntityBuddha1000.EC; the arm is a separate 0.5
     * cube MISC type.
     */
    public static final RegistryObject<EntityType<EntityBuddha1000.EC>> BUDDHA_1000 = reg("buddha_1000", EntityType.Builder.<EntityBuddha1000.EC>m_20704_(EntityBuddha1000.EC::new, MobCategory.CREATURE).m_20699_(6.0F, 10.0F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityBuddha1000.EntityArm>> BUDDHA_ARM = reg("buddha_arm", EntityType.Builder.<EntityBuddha1000.EntityArm>m_20704_(EntityBuddha1000.EntityArm::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * The id bugball is built from EntityKikaichu.EC, while KIKAICHU uses
     * EntityKikaichu.EntityCustom; both are MISC.
     */
    public static final RegistryObject<EntityType<EntityKikaichu.EC>> BUGBALL = reg("bugball", EntityType.Builder.<EntityKikaichu.EC>m_20704_(EntityKikaichu.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * C1 and C2 are player-sized CREATURE types with their own EC attributes.
     */
    public static final RegistryObject<EntityType<EntityC1.EC>> C1 = reg("c1", EntityType.Builder.<EntityC1.EC>m_20704_(EntityC1.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityC2.EC>> C2 = reg("c2", EntityType.Builder.<EntityC2.EC>m_20704_(EntityC2.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityChojuro.EntityCustom>> CHOJURO = reg("chojuro", EntityType.Builder.<EntityChojuro.EntityCustom>m_20704_(EntityChojuro.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * A 0.5 cube CREATURE whose attributes are built inline in attributes() instead of coming from
     * its class.
     */
    public static final RegistryObject<EntityType<EntityCrow.EntityCustom>> CROW = reg("crow", EntityType.Builder.<EntityCrow.EntityCustom>m_20704_(EntityCrow.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityDarui.EntityCustom>> DARUI = reg("darui", EntityType.Builder.<EntityDarui.EntityCustom>m_20704_(EntityDarui.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * The six elemental masters (doton, futon, katon, ninjutsu, raiton and suiton) are nested in
     * EntityElementalMaster, and each takes attributes from its own nested class.
     */
    public static final RegistryObject<EntityType<EntityElementalMaster.DotonMaster>> DOTON_MASTER = reg("doton_master", EntityType.Builder.<EntityElementalMaster.DotonMaster>m_20704_(EntityElementalMaster.DotonMaster::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEarthGolem.EC>> EARTH_GOLEM = reg("earth_golem", EntityType.Builder.<EntityEarthGolem.EC>m_20704_(EntityEarthGolem.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEarthSandwich.EC>> EARTH_SANDWICH = reg("earth_sandwich", EntityType.Builder.<EntityEarthSandwich.EC>m_20704_(EntityEarthSandwich.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * The id eighty_gods is built from ItemKekkeiMora.Entity80Gods.
     */
    public static final RegistryObject<EntityType<ItemKekkeiMora.Entity80Gods>> EIGHTY_GODS = reg("eighty_gods", EntityType.Builder.<ItemKekkeiMora.Entity80Gods>m_20704_(ItemKekkeiMora.Entity80Gods::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFalseDarkness.EC>> FALSE_DARKNESS = reg("false_darkness", EntityType.Builder.<EntityFalseDarkness.EC>m_20704_(EntityFalseDarkness.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFingerBone.EC>> FINGER_BONE = reg("finger_bone", EntityType.Builder.<EntityFingerBone.EC>m_20704_(EntityFingerBone.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * An 8 by 12 tailed beast whose attributes come from EntityFiveTails.EntityCustom, not from
     * EntityTailedBeast.Base.
     */
    public static final RegistryObject<EntityType<EntityFiveTails.EntityCustom>> FIVE_TAILS = reg("five_tails", EntityType.Builder.<EntityFiveTails.EntityCustom>m_20704_(EntityFiveTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(8.0F, 12.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFlyingThunderGodKunai>> FLYING_THUNDER_GOD_KUNAI_PROJECTILE = reg("flying_thunder_god_kunai_projectile", EntityType.Builder.<EntityFlyingThunderGodKunai>m_20704_(EntityFlyingThunderGodKunai::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFlyingThunderGodMark>> FLYING_THUNDER_GOD_MARK = reg("flying_thunder_god_mark", EntityType.Builder.<EntityFlyingThunderGodMark>m_20704_(EntityFlyingThunderGodMark::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<ItemFumaShuriken.EntityFumaProjectile>> FUMA_SHURIKEN_PROJECTILE = reg("fuma_shuriken_projectile", EntityType.Builder.<ItemFumaShuriken.EntityFumaProjectile>m_20704_(ItemFumaShuriken.EntityFumaProjectile::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFury>> FURY = reg("fury", EntityType.Builder.<EntityFury>m_20704_(EntityFury::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFutonChakraFlow>> FUTON_CHAKRA_FLOW = reg("futon_chakra_flow", EntityType.Builder.<EntityFutonChakraFlow>m_20704_(EntityFutonChakraFlow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityElementalMaster.FutonMaster>> FUTON_MASTER = reg("futon_master", EntityType.Builder.<EntityElementalMaster.FutonMaster>m_20704_(EntityElementalMaster.FutonMaster::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityGaara.EntityCustom>> GAARA = reg("gaara", EntityType.Builder.<EntityGaara.EntityCustom>m_20704_(EntityGaara.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * A 6 by 8 CREATURE tracked to 128, with EntityGamabunta's attributes.
     */
    public static final RegistryObject<EntityType<EntityGamabunta>> GAMABUNTA = reg("gamabunta", EntityType.Builder.<EntityGamabunta>m_20704_(EntityGamabunta::new, MobCategory.CREATURE).m_20699_(6.0F, 8.0F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityGunbai>> GUNBAI_PROJECTILE = reg("gunbai_projectile", EntityType.Builder.<EntityGunbai>m_20704_(EntityGunbai::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityGuren.EntityCustom>> GUREN = reg("guren", EntityType.Builder.<EntityGuren.EntityCustom>m_20704_(EntityGuren.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * A CREATURE with EntityHakkeshoKeiten.EC attributes, unlike the MISC technique types.
     */
    public static final RegistryObject<EntityType<EntityHakkeshoKeiten.EC>> HAKKESHO_KEITEN = reg("hakkesho_keiten", EntityType.Builder.<EntityHakkeshoKeiten.EC>m_20704_(EntityHakkeshoKeiten.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * A MONSTER, while GUREN and HIDAN are CREATURE types; each uses its own class's attributes.
     */
    public static final RegistryObject<EntityType<EntityHaku.EntityCustom>> HAKU = reg("haku", EntityType.Builder.<EntityHaku.EntityCustom>m_20704_(EntityHaku.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityHidan.EntityCustom>> HIDAN = reg("hidan", EntityType.Builder.<EntityHidan.EntityCustom>m_20704_(EntityHidan.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityHidingInAsh>> HIDING_IN_ASH = reg("hiding_in_ash", EntityType.Builder.<EntityHidingInAsh>m_20704_(EntityHidingInAsh::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityHydrification.EC>> HYDRIFICATION = reg("hydrification", EntityType.Builder.<EntityHydrification.EC>m_20704_(EntityHydrification.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * A player-sized CREATURE with EntityIceDome.EC attributes, unlike the MISC ICE_PRISON,
     * ICE_SPEAR and ICE_SPIKE.
     */
    public static final RegistryObject<EntityType<EntityIceDome.EC>> ICE_DOME = reg("ice_dome", EntityType.Builder.<EntityIceDome.EC>m_20704_(EntityIceDome.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * ITACHI and ITACHI_MOB_APPEARANCE are both MONSTER types nested in EntityItachi, each with
     * its own attributes.
     */
    public static final RegistryObject<EntityType<EntityItachi.EntityCustom>> ITACHI = reg("itachi", EntityType.Builder.<EntityItachi.EntityCustom>m_20704_(EntityItachi.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityItachi.Entity4MobAppearance>> ITACHI_MOB_APPEARANCE = reg("itachi_mob_appearance", EntityType.Builder.<EntityItachi.Entity4MobAppearance>m_20704_(EntityItachi.Entity4MobAppearance::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityJinchurikiClone.EntityCustom>> JINCHURIKI_CLONE = reg("jinchuriki_clone", EntityType.Builder.<EntityJinchurikiClone.EntityCustom>m_20704_(EntityJinchurikiClone.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * The id jiton_particle is built from ItemJiton.SandParticle.
     */
    public static final RegistryObject<EntityType<ItemJiton.SandParticle>> JITON_PARTICLE = reg("jiton_particle", EntityType.Builder.<ItemJiton.SandParticle>m_20704_(ItemJiton.SandParticle::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityJutsuMaster.EntityCustom>> JUTSU_MASTER = reg("jutsu_master", EntityType.Builder.<EntityJutsuMaster.EntityCustom>m_20704_(EntityJutsuMaster.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityKakashi.EntityCustom>> KAKASHI = reg("kakashi", EntityType.Builder.<EntityKakashi.EntityCustom>m_20704_(EntityKakashi.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityElementalMaster.KatonMaster>> KATON_MASTER = reg("katon_master", EntityType.Builder.<EntityElementalMaster.KatonMaster>m_20704_(EntityElementalMaster.KatonMaster::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityKikaichu.EntityCustom>> KIKAICHU = reg("kikaichu", EntityType.Builder.<EntityKikaichu.EntityCustom>m_20704_(EntityKikaichu.EntityCustom::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * KONAN is a MONSTER; its replacement clone is a CREATURE with its own attributes.
     */
    public static final RegistryObject<EntityType<EntityKonan.EntityCustom>> KONAN = reg("konan", EntityType.Builder.<EntityKonan.EntityCustom>m_20704_(EntityKonan.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityKonan.EntityReplacementClone>> KONAN_REPLACEMENT_CLONE = reg("konan_replacement_clone", EntityType.Builder.<EntityKonan.EntityReplacementClone>m_20704_(EntityKonan.EntityReplacementClone::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityLavaChakraMode.EC>> LAVA_CHAKRA_MODE = reg("lava_chakra_mode", EntityType.Builder.<EntityLavaChakraMode.EC>m_20704_(EntityLavaChakraMode.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityLiftedBlock>> LIFTED_BLOCK = reg("lifted_block", EntityType.Builder.<EntityLiftedBlock>m_20704_(EntityLiftedBlock::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityLightningArc>> LIGHTNING_ARC = reg("lightning_arc", EntityType.Builder.<EntityLightningArc>m_20704_(EntityLightningArc::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * The lightning beast and panther are player-sized CREATURE types with their own EC
     * attributes.
     */
    public static final RegistryObject<EntityType<EntityLightningBeast.EC>> LIGHTNING_BEAST = reg("lightning_beast", EntityType.Builder.<EntityLightningBeast.EC>m_20704_(EntityLightningBeast.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityLightningPanther.EC>> LIGHTNING_PANTHER = reg("lightning_panther", EntityType.Builder.<EntityLightningPanther.EC>m_20704_(EntityLightningPanther.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityLimboClone.EC>> LIMBO_CLONE = reg("limbo_clone", EntityType.Builder.<EntityLimboClone.EC>m_20704_(EntityLimboClone.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<ItemScytheMadara.EntityScytheProjectile>> MADARA_SCYTHE_PROJECTILE = reg("madara_scythe_projectile", EntityType.Builder.<ItemScytheMadara.EntityScytheProjectile>m_20704_(ItemScytheMadara.EntityScytheProjectile::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * The id magmaball is built from ItemYooton.EntityMagmaBall.
     */
    public static final RegistryObject<EntityType<ItemYooton.EntityMagmaBall>> MAGMABALL = reg("magmaball", EntityType.Builder.<ItemYooton.EntityMagmaBall>m_20704_(ItemYooton.EntityMagmaBall::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * A 6 by 10 CREATURE tracked to 128, the same size and range as BUDDHA_1000 and SNAKE_8_HEADS.
     */
    public static final RegistryObject<EntityType<EntityMechWalker.EntityCustom>> MECH_WALKER = reg("mech_walker", EntityType.Builder.<EntityMechWalker.EntityCustom>m_20704_(EntityMechWalker.EntityCustom::new, MobCategory.CREATURE).m_20699_(6.0F, 10.0F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityNagato.EntityCustom>> NAGATO = reg("nagato", EntityType.Builder.<EntityNagato.EntityCustom>m_20704_(EntityNagato.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * 8 by 12, tracked to 160, with EntityNineTails.EntityCustom attributes; the beam is a
     * separate 0.5 cube MISC type.
     */
    public static final RegistryObject<EntityType<EntityNineTails.EntityCustom>> NINE_TAILS = reg("nine_tails", EntityType.Builder.<EntityNineTails.EntityCustom>m_20704_(EntityNineTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(8.0F, 12.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityNineTails.EntityBeam>> NINE_TAILS_BEAM = reg("nine_tails_beam", EntityType.Builder.<EntityNineTails.EntityBeam>m_20704_(EntityNineTails.EntityBeam::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityNinjaKonoha.EntityCustom>> NINJA_KONOHA = reg("ninja_konoha", EntityType.Builder.<EntityNinjaKonoha.EntityCustom>m_20704_(EntityNinjaKonoha.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityElementalMaster.NinjutsuMaster>> NINJUTSU_MASTER = reg("ninjutsu_master", EntityType.Builder.<EntityElementalMaster.NinjutsuMaster>m_20704_(EntityElementalMaster.NinjutsuMaster::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * A player-sized CREATURE with EntityNYDOCustomNpc's attributes.
     */
    public static final RegistryObject<EntityType<EntityNYDOCustomNpc>> NYDO_CUSTOM_NPC = reg("nydo_custom_npc", EntityType.Builder.<EntityNYDOCustomNpc>m_20704_(EntityNYDOCustomNpc::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityNydoPhoenixFlower>> NYDO_PHOENIX_FLOWER = reg("nydo_phoenix_flower", EntityType.Builder.<EntityNydoPhoenixFlower>m_20704_(EntityNydoPhoenixFlower::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * PAPER_ARROW and SHIKIGAMI are both nested in EntityShikigami: the arrow is MISC, and the
     * shikigami is a CREATURE with EC attributes.
     */
    public static final RegistryObject<EntityType<EntityShikigami.EntityPaperArrow>> PAPER_ARROW = reg("paper_arrow", EntityType.Builder.<EntityShikigami.EntityPaperArrow>m_20704_(EntityShikigami.EntityPaperArrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * A CREATURE with EntityPuppetKarasu's own attributes, not the EntityPuppet.Base set the other
     * three puppets get.
     */
    public static final RegistryObject<EntityType<EntityPuppetKarasu>> PUPPET_KARASU = reg("puppet_karasu", EntityType.Builder.<EntityPuppetKarasu>m_20704_(EntityPuppetKarasu::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityElementalMaster.RaitonMaster>> RAITON_MASTER = reg("raiton_master", EntityType.Builder.<EntityElementalMaster.RaitonMaster>m_20704_(EntityElementalMaster.RaitonMaster::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * The id scorch_orb is built from ItemShakuton.EntityScorchBall.
     */
    public static final RegistryObject<EntityType<ItemShakuton.EntityScorchBall>> SCORCH_ORB = reg("scorch_orb", EntityType.Builder.<ItemShakuton.EntityScorchBall>m_20704_(ItemShakuton.EntityScorchBall::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<ItemScrollHiruko.EntityScroll>> SCROLL_HIRUKO_PROJECTILE = reg("scroll_hiruko_projectile", EntityType.Builder.<ItemScrollHiruko.EntityScroll>m_20704_(ItemScrollHiruko.EntityScroll::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<ItemScrollKarasu.EntityScroll>> SCROLL_KARASU_ENTITY = reg("scroll_karasu_entity", EntityType.Builder.<ItemScrollKarasu.EntityScroll>m_20704_(ItemScrollKarasu.EntityScroll::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySealing.EC>> SEALING = reg("sealing", EntityType.Builder.<EntitySealing.EC>m_20704_(EntitySealing.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * SENBON_ARM_PROJECTILE and SENBON_PROJECTILE come from two classes both named
     * EntityArrowCustom, nested in ItemSenbonArm and ItemSenbon, so name the outer class when
     * importing.
     */
    public static final RegistryObject<EntityType<ItemSenbonArm.EntityArrowCustom>> SENBON_ARM_PROJECTILE = reg("senbon_arm_projectile", EntityType.Builder.<ItemSenbonArm.EntityArrowCustom>m_20704_(ItemSenbonArm.EntityArrowCustom::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<ItemSenbon.EntityArrowCustom>> SENBON_PROJECTILE = reg("senbon_projectile", EntityType.Builder.<ItemSenbon.EntityArrowCustom>m_20704_(ItemSenbon.EntityArrowCustom::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<ItemSenninka.EntityMultiCannon>> SENNINKA_CANNON = reg("senninka_cannon", EntityType.Builder.<ItemSenninka.EntityMultiCannon>m_20704_(ItemSenninka.EntityMultiCannon::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * A CREATURE with EntitySenninkaClone's attributes; SENNINKA_CANNON is MISC.
     */
    public static final RegistryObject<EntityType<EntitySenninkaClone>> SENNINKA_CLONE = reg("senninka_clone", EntityType.Builder.<EntitySenninkaClone>m_20704_(EntitySenninkaClone::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityShikigami.EC>> SHIKIGAMI = reg("shikigami", EntityType.Builder.<EntityShikigami.EC>m_20704_(EntityShikigami.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySitPlatform>> SIT_PLATFORM = reg("sit_platform", EntityType.Builder.<EntitySitPlatform>m_20704_(EntitySitPlatform::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<ItemSmokeBomb.EntitySmokeBombProjectile>> SMOKE_BOMB_PROJECTILE = reg("smoke_bomb_projectile", EntityType.Builder.<ItemSmokeBomb.EntitySmokeBombProjectile>m_20704_(ItemSmokeBomb.EntitySmokeBombProjectile::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    /**
     * SNAKE_8_HEAD (EntitySnakeHead, player-sized) and SNAKE_8_HEADS (EC, 6 by 10, tracked to 128)
     * are both CREATURE types with their own attributes.
     */
    public static final RegistryObject<EntityType<EntitySnake8Heads.EntitySnakeHead>> SNAKE_8_HEAD = reg("snake_8_head", EntityType.Builder.<EntitySnake8Heads.EntitySnakeHead>m_20704_(EntitySnake8Heads.EntitySnakeHead::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySnake8Heads.EC>> SNAKE_8_HEADS = reg("snake_8_heads", EntityType.Builder.<EntitySnake8Heads.EC>m_20704_(EntitySnake8Heads.EC::new, MobCategory.CREATURE).m_20699_(6.0F, 10.0F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySnakeSummon>> SNAKE_SUMMON = reg("snake_summon", EntityType.Builder.<EntitySnakeSummon>m_20704_(EntitySnakeSummon::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityElementalMaster.SuitonMaster>> SUITON_MASTER = reg("suiton_master", EntityType.Builder.<EntityElementalMaster.SuitonMaster>m_20704_(EntityElementalMaster.SuitonMaster::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityTenseiganOrbs>> TENSEIGAN_ORBS = reg("tenseigan_orbs", EntityType.Builder.<EntityTenseiganOrbs>m_20704_(EntityTenseiganOrbs::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityTenseiBakuSilver>> TENSEI_BAKU_SILVER = reg("tensei_baku_silver", EntityType.Builder.<EntityTenseiBakuSilver>m_20704_(EntityTenseiBakuSilver::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityTenten.EntityCustom>> TENTEN = reg("tenten", EntityType.Builder.<EntityTenten.EntityCustom>m_20704_(EntityTenten.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * TEN_TAILS and TEN_TAILS_SPLIT share size 8 by 12 and range 160, but they have separate
     * classes and separate attribute sets.
     */
    public static final RegistryObject<EntityType<EntityTenTails.EntityCustom>> TEN_TAILS = reg("ten_tails", EntityType.Builder.<EntityTenTails.EntityCustom>m_20704_(EntityTenTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(8.0F, 12.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityTenTails.EntitySplit>> TEN_TAILS_SPLIT = reg("ten_tails_split", EntityType.Builder.<EntityTenTails.EntitySplit>m_20704_(EntityTenTails.EntitySplit::new, MobCategory.MONSTER).m_20699_(8.0F, 12.0F).m_20702_(160).m_20717_(1));
    /**
     * An 8 by 12 tailed beast with EntityThreeTails.EntityCustom attributes; TWO_TAILS is set up
     * the same way from EntityTwoTails.
     */
    public static final RegistryObject<EntityType<EntityThreeTails.EntityCustom>> THREE_TAILS = reg("three_tails", EntityType.Builder.<EntityThreeTails.EntityCustom>m_20704_(EntityThreeTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(8.0F, 12.0F).m_20702_(160).m_20717_(1));
    /**
     * The three toad types are player-sized CREATURE types, each with its own attributes.
     */
    public static final RegistryObject<EntityType<EntityToadFukasaku.EntityCustom>> TOAD_FUKASAKU = reg("toad_fukasaku", EntityType.Builder.<EntityToadFukasaku.EntityCustom>m_20704_(EntityToadFukasaku.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityToadShima.EntityCustom>> TOAD_SHIMA = reg("toad_shima", EntityType.Builder.<EntityToadShima.EntityCustom>m_20704_(EntityToadShima.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityToadSummon>> TOAD_SUMMON = reg("toad_summon", EntityType.Builder.<EntityToadSummon>m_20704_(EntityToadSummon::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * A player-sized CREATURE with EntityTransformationJutsu.EC attributes.
     */
    public static final RegistryObject<EntityType<EntityTransformationJutsu.EC>> TRANSFORMATION_JUTSU = reg("transformation_jutsu", EntityType.Builder.<EntityTransformationJutsu.EC>m_20704_(EntityTransformationJutsu.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityTwoTails.EntityCustom>> TWO_TAILS = reg("two_tails", EntityType.Builder.<EntityTwoTails.EntityCustom>m_20704_(EntityTwoTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(8.0F, 12.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWhiteZetsu.EntityCustom>> WHITE_ZETSU = reg("white_zetsu", EntityType.Builder.<EntityWhiteZetsu.EntityCustom>m_20704_(EntityWhiteZetsu.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * WOOD_ARM and WOOD_BURIAL share ItemMokuton.WoodSegment's constructor; the factory passes in
     * the EntityType, so an instance can tell the two ids apart.
     */
    public static final RegistryObject<EntityType<ItemMokuton.WoodSegment>> WOOD_ARM = reg("wood_arm", EntityType.Builder.<ItemMokuton.WoodSegment>m_20704_(ItemMokuton.WoodSegment::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<ItemMokuton.WoodSegment>> WOOD_BURIAL = reg("wood_burial", EntityType.Builder.<ItemMokuton.WoodSegment>m_20704_(ItemMokuton.WoodSegment::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWoodGolem.EC>> WOOD_GOLEM = reg("wood_golem", EntityType.Builder.<EntityWoodGolem.EC>m_20704_(EntityWoodGolem.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    /**
     * MISC and without attributes, unlike the CREATURE WOOD_GOLEM.
     */
    public static final RegistryObject<EntityType<EntityWoodPrison.EC>> WOOD_PRISON = reg("wood_prison", EntityType.Builder.<EntityWoodPrison.EC>m_20704_(EntityWoodPrison.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityZabuzaMomochi.EntityCustom>> ZABUZA_MOMOCHI = reg("zabuza_momochi", EntityType.Builder.<EntityZabuzaMomochi.EntityCustom>m_20704_(EntityZabuzaMomochi.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));

    public static final RegistryObject<EntityType<EntityPaperBind>> PAPER_BIND = reg("paper_bind", EntityType.Builder.<EntityPaperBind>m_20704_(EntityPaperBind::new, MobCategory.MISC).m_20699_(0.8F, 2.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWaterGun.EC>> WATER_GUN = reg("water_gun", EntityType.Builder.<EntityWaterGun.EC>m_20704_(EntityWaterGun.EC::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1));
    /**
     * Four merchant types from four nested classes of EntityNinjaShopkeeper; attributes() gives
     * all four the BaseShopkeeper set.
     */
    public static final RegistryObject<EntityType<EntityNinjaShopkeeper.Medical>> MEDICAL_NINJA_MERCHANT = reg("medical_ninja_merchant", EntityType.Builder.<EntityNinjaShopkeeper.Medical>m_20704_(EntityNinjaShopkeeper.Medical::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityNinjaShopkeeper.Clothes>> CLOTHES_NINJA_MERCHANT = reg("clothes_ninja_merchant", EntityType.Builder.<EntityNinjaShopkeeper.Clothes>m_20704_(EntityNinjaShopkeeper.Clothes::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityNinjaShopkeeper.Scroll>> SCROLL_NINJA_MERCHANT = reg("scroll_ninja_merchant", EntityType.Builder.<EntityNinjaShopkeeper.Scroll>m_20704_(EntityNinjaShopkeeper.Scroll::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityNinjaShopkeeper.Rare>> RARE_NINJA_MERCHANT = reg("rare_ninja_merchant", EntityType.Builder.<EntityNinjaShopkeeper.Rare>m_20704_(EntityNinjaShopkeeper.Rare::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));

    public static final RegistryObject<EntityType<EntityFuttonMist>> FUTTON_MIST = reg("futton_mist", EntityType.Builder.<EntityFuttonMist>m_20704_(EntityFuttonMist::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    /**
     * MISC even though player-sized, and without a line in attributes().
     */
    public static final RegistryObject<EntityType<EntityUnrivaledStrength>> UNRIVALED_STRENGTH = reg("unrivaled_strength", EntityType.Builder.<EntityUnrivaledStrength>m_20704_(EntityUnrivaledStrength::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityPoisonMist>> POISON_MIST = reg("poison_mist", EntityType.Builder.<EntityPoisonMist>m_20704_(EntityPoisonMist::new, MobCategory.MISC).m_20699_(0.3F, 0.3F).m_20702_(64).m_20717_(1));
    /**
     * Two ids built from the same EntityPuppetScroll constructor, told apart only by the
     * EntityType each instance receives.
     */
    public static final RegistryObject<EntityType<EntityPuppetScroll>> SCROLL_3RD_KAZEKAGE_PROJECTILE = reg("scroll_3rd_kazekage_projectile", EntityType.Builder.<EntityPuppetScroll>m_20704_(EntityPuppetScroll::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityPuppetScroll>> PUPPET_HUNDRED_SCROLL = reg("puppet_hundred_scroll", EntityType.Builder.<EntityPuppetScroll>m_20704_(EntityPuppetScroll::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));

    /** Queues the registrations above; call during mod construction, before the registry event. */
    public static void init()
    {
    }

    /**
     * Attribute sets of the living types above; to be handed the EntityAttributeCreationEvent on
     * the mod bus, like V6EntitySetup.attributes.
     */
    public static void attributes(EntityAttributeCreationEvent event)
    {
        // The event comes after the entity registry is filled, so each get() finds its type; get()
        // throws for an entry that is not registered. Each put turns a class's attribute builder
        // into the supplier stored for that one type.
        event.put(C3.get(), EntityC3.EC.createAttributes().m_22265_());
        event.put(C4.get(), EntityClone._Base.createAttributes().m_22265_());
        event.put(DEIDARA.get(), EntityDeidara.EntityCustom.createAttributes().m_22265_());
        event.put(BIGGER_ME.get(), EntityClone._Base.createAttributes().m_22265_());
        event.put(EIGHT_TAILS.get(), EntityTailedBeast.Base.createAttributes().m_22265_());
        event.put(ENMA.get(), EntityEnma.createAttributes().m_22265_());
        event.put(EXPLOSIVE_CLONE.get(), EntityClone._Base.createAttributes().m_22265_());
        event.put(FOUR_TAILS.get(), EntityTailedBeast.Base.createAttributes().m_22265_());
        // The toad samurai takes EntityToad.EntityCustom's set, so changes to that class's
        // attributes reach this type too.
        event.put(GAMARINSHO_TOAD.get(), EntityToad.EntityCustom.createAttributes().m_22265_());
        event.put(GAMARINSHO_PLAYER_DUP.get(), EntityClone._Base.createAttributes().m_22265_());
        event.put(GEDO_STATUE.get(), EntityGedoStatue.EntityCustom.createAttributes().m_22265_());
        event.put(KISAME_HOSHIGAKI.get(), EntityKisameHoshigaki.EntityCustom.createAttributes().m_22265_());
        event.put(MIND_TRANSFER_SELF.get(), EntityClone._Base.createAttributes().m_22265_());
        event.put(MANDA.get(), EntityManda.createAttributes().m_22265_());
        event.put(OBITO.get(), EntityObito.EntityCustom.createAttributes().m_22265_());
        event.put(ONE_TAIL.get(), EntityTailedBeast.Base.createAttributes().m_22265_());
        event.put(PUPPET_3RD_KAZEKAGE.get(), EntityPuppet.Base.createAttributes().m_22265_());
        event.put(PUPPET_HIRUKO.get(), EntityPuppet.Base.createAttributes().m_22265_());
        event.put(PUPPET_HUNDRED.get(), EntityPuppet.Base.createAttributes().m_22265_());
        event.put(RAITON_WOLF.get(), EntityRaitonWolf.EC.createAttributes().m_22265_());
        event.put(SAND_LEVITATION.get(), EntityShieldBase.createAttributes().m_22265_());
        event.put(SAND_SHIELD.get(), EntityShieldBase.createAttributes().m_22265_());
        event.put(SASORI.get(), EntitySasori.EntityCustom.createAttributes().m_22265_());
        event.put(SASORI_CORE.get(), EntitySasori.EntityCore.createAttributes().m_22265_());
        event.put(SEVEN_TAILS.get(), EntityTailedBeast.Base.createAttributes().m_22265_());
        event.put(SIX_TAILS.get(), EntityTailedBeast.Base.createAttributes().m_22265_());
        event.put(SLUG.get(), EntitySlug.createAttributes().m_22265_());
        event.put(ADAMANTINE_PRISON.get(), EntityAdamantinePrison.createAttributes().m_22265_());
        event.put(BLOOD_GENJUTSU.get(), EntityBloodGenjutsu.EC.createAttributes().m_22265_());
        // All four merchants share one BaseShopkeeper set; giving one merchant different
        // attributes means changing its line here.
        event.put(MEDICAL_NINJA_MERCHANT.get(), EntityNinjaShopkeeper.BaseShopkeeper.createAttributes().m_22265_());
        event.put(CLOTHES_NINJA_MERCHANT.get(), EntityNinjaShopkeeper.BaseShopkeeper.createAttributes().m_22265_());
        event.put(SCROLL_NINJA_MERCHANT.get(), EntityNinjaShopkeeper.BaseShopkeeper.createAttributes().m_22265_());
        event.put(RARE_NINJA_MERCHANT.get(), EntityNinjaShopkeeper.BaseShopkeeper.createAttributes().m_22265_());
        event.put(BUDDHA_1000.get(), EntityBuddha1000.EC.createAttributes().m_22265_());
        event.put(C1.get(), EntityC1.EC.createAttributes().m_22265_());
        event.put(C2.get(), EntityC2.EC.createAttributes().m_22265_());
        event.put(CHOJURO.get(), EntityChojuro.EntityCustom.createAttributes().m_22265_());
        // The base mob attribute set with max health raised to 6.0, built here rather than taken
        // from EntityCrow.
        event.put(CROW.get(), Mob.m_21552_().m_22268_(Attributes.f_22276_, 6.0D).m_22265_());
        event.put(DARUI.get(), EntityDarui.EntityCustom.createAttributes().m_22265_());
        event.put(DOTON_MASTER.get(), EntityElementalMaster.DotonMaster.createAttributes().m_22265_());
        event.put(EARTH_GOLEM.get(), EntityEarthGolem.EC.createAttributes().m_22265_());
        event.put(FIVE_TAILS.get(), EntityFiveTails.EntityCustom.createAttributes().m_22265_());
        event.put(FUTON_MASTER.get(), EntityElementalMaster.FutonMaster.createAttributes().m_22265_());
        event.put(GAARA.get(), EntityGaara.EntityCustom.createAttributes().m_22265_());
        event.put(GAMABUNTA.get(), EntityGamabunta.createAttributes().m_22265_());
        event.put(GUREN.get(), EntityGuren.EntityCustom.createAttributes().m_22265_());
        event.put(HAKKESHO_KEITEN.get(), EntityHakkeshoKeiten.EC.createAttributes().m_22265_());
        event.put(HAKU.get(), EntityHaku.EntityCustom.createAttributes().m_22265_());
        event.put(HIDAN.get(), EntityHidan.EntityCustom.createAttributes().m_22265_());
        event.put(ICE_DOME.get(), EntityIceDome.EC.createAttributes().m_22265_());
        event.put(ITACHI.get(), EntityItachi.EntityCustom.createAttributes().m_22265_());
        event.put(ITACHI_MOB_APPEARANCE.get(), EntityItachi.Entity4MobAppearance.createAttributes().m_22265_());
        event.put(JINCHURIKI_CLONE.get(), EntityJinchurikiClone.EntityCustom.createAttributes().m_22265_());
        event.put(JUTSU_MASTER.get(), EntityJutsuMaster.EntityCustom.createAttributes().m_22265_());
        event.put(KAKASHI.get(), EntityKakashi.EntityCustom.createAttributes().m_22265_());
        event.put(KATON_MASTER.get(), EntityElementalMaster.KatonMaster.createAttributes().m_22265_());
        event.put(KONAN.get(), EntityKonan.EntityCustom.createAttributes().m_22265_());
        event.put(KONAN_REPLACEMENT_CLONE.get(), EntityKonan.EntityReplacementClone.createAttributes().m_22265_());
        event.put(LIGHTNING_BEAST.get(), EntityLightningBeast.EC.createAttributes().m_22265_());
        event.put(LIGHTNING_PANTHER.get(), EntityLightningPanther.EC.createAttributes().m_22265_());
        event.put(LIMBO_CLONE.get(), EntityLimboClone.EC.createAttributes().m_22265_());
        event.put(MECH_WALKER.get(), EntityMechWalker.EntityCustom.createAttributes().m_22265_());
        event.put(NAGATO.get(), EntityNagato.EntityCustom.createAttributes().m_22265_());
        event.put(NINE_TAILS.get(), EntityNineTails.EntityCustom.createAttributes().m_22265_());
        event.put(NINJA_KONOHA.get(), EntityNinjaKonoha.EntityCustom.createAttributes().m_22265_());
        event.put(NINJUTSU_MASTER.get(), EntityElementalMaster.NinjutsuMaster.createAttributes().m_22265_());
        event.put(NYDO_CUSTOM_NPC.get(), EntityNYDOCustomNpc.createAttributes().m_22265_());
        event.put(PUPPET_KARASU.get(), EntityPuppetKarasu.createAttributes().m_22265_());
        event.put(RAITON_MASTER.get(), EntityElementalMaster.RaitonMaster.createAttributes().m_22265_());
        event.put(SENNINKA_CLONE.get(), EntitySenninkaClone.createAttributes().m_22265_());
        event.put(SHIKIGAMI.get(), EntityShikigami.EC.createAttributes().m_22265_());
        event.put(SNAKE_8_HEAD.get(), EntitySnake8Heads.EntitySnakeHead.createAttributes().m_22265_());
        event.put(SNAKE_8_HEADS.get(), EntitySnake8Heads.EC.createAttributes().m_22265_());
        event.put(SNAKE_SUMMON.get(), EntitySnakeSummon.createAttributes().m_22265_());
        event.put(SUITON_MASTER.get(), EntityElementalMaster.SuitonMaster.createAttributes().m_22265_());
        event.put(TENTEN.get(), EntityTenten.EntityCustom.createAttributes().m_22265_());
        event.put(TEN_TAILS.get(), EntityTenTails.EntityCustom.createAttributes().m_22265_());
        event.put(TEN_TAILS_SPLIT.get(), EntityTenTails.EntitySplit.createAttributes().m_22265_());
        event.put(THREE_TAILS.get(), EntityThreeTails.EntityCustom.createAttributes().m_22265_());
        event.put(TOAD_FUKASAKU.get(), EntityToadFukasaku.EntityCustom.createAttributes().m_22265_());
        event.put(TOAD_SHIMA.get(), EntityToadShima.EntityCustom.createAttributes().m_22265_());
        event.put(TOAD_SUMMON.get(), EntityToadSummon.createAttributes().m_22265_());
        event.put(TRANSFORMATION_JUTSU.get(), EntityTransformationJutsu.EC.createAttributes().m_22265_());
        event.put(TWO_TAILS.get(), EntityTwoTails.EntityCustom.createAttributes().m_22265_());
        event.put(WHITE_ZETSU.get(), EntityWhiteZetsu.EntityCustom.createAttributes().m_22265_());
        event.put(WOOD_GOLEM.get(), EntityWoodGolem.EC.createAttributes().m_22265_());
        event.put(ZABUZA_MOMOCHI.get(), EntityZabuzaMomochi.EntityCustom.createAttributes().m_22265_());
    }

    /**
     * T ties the builder to the returned EntityType<T>, so a field's declared type must match the
     * class its factory builds. The id becomes a registry path, so it may use only lowercase
     * letters, digits, underscore, hyphen, dot and slash. DeferredRegister throws on an id already
     * registered on V6Entities.ENTITIES, and on any register call made after its registry event.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> reg(String id, EntityType.Builder<T> builder)
    {
        // The caller builds the builder eagerly, but build runs only inside this supplier, when
        // the register calls it, and it receives the bare id.
        return V6Entities.ENTITIES.register(id, () -> builder.m_20712_(id));
    }

    /**
     * Private: the class only holds static fields and the two static methods.
     */
    private ModEntities()
    {
    }
}
