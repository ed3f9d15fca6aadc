package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6Entities;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.entity.EntityAcidScattering;
import net.quavivel.entity.EntityBigFireball;
import net.quavivel.entity.EntityBigbang;
import net.quavivel.entity.EntityBloodExplode;
import net.quavivel.entity.EntityC3;
import net.quavivel.entity.EntityC4;
import net.quavivel.entity.EntityChidori;
import net.quavivel.entity.EntityClone;
import net.quavivel.entity.EntityCrystalArmor;
import net.quavivel.entity.EntityCrystalPrison;
import net.quavivel.entity.EntityCrystalRay;
import net.quavivel.entity.EntityCrystalThorns;
import net.quavivel.entity.EntityDeidara;
import net.quavivel.entity.EntityEarthDragon;
import net.quavivel.entity.EntityEarthSpears;
import net.quavivel.entity.EntityEightGates;
import net.quavivel.entity.EntityEightTails;
import net.quavivel.entity.EntityEightTrigrams;
import net.quavivel.entity.EntityEnma;
import net.quavivel.entity.EntityExplosiveClone;
import net.quavivel.entity.EntityFlameFormation;
import net.quavivel.entity.EntityFlameSlice;
import net.quavivel.entity.EntityFourTails;
import net.quavivel.entity.EntityFutonGreatBreakthrough;
import net.quavivel.entity.EntityGamarinsho;
import net.quavivel.entity.EntityGedoStatue;
import net.quavivel.entity.EntityHiraishin;
import net.quavivel.entity.EntityIceSpear;
import net.quavivel.entity.EntityIceSpike;
import net.quavivel.entity.EntityJintonBeam;
import net.quavivel.entity.EntityJintonCube;
import net.quavivel.entity.EntityKirin;
import net.quavivel.entity.EntityKisameHoshigaki;
import net.quavivel.entity.EntityLaserCircus;
import net.quavivel.entity.EntityLightningRatTremor;
import net.quavivel.entity.EntityLionfists;
import net.quavivel.entity.EntityManda;
import net.quavivel.entity.EntityMeltingJutsu;
import net.quavivel.entity.EntityMindTransfer;
import net.quavivel.entity.EntityObito;
import net.quavivel.entity.EntityOneTail;
import net.quavivel.entity.EntityPuppet;
import net.quavivel.entity.EntityPuppet3rdKazekage;
import net.quavivel.entity.EntityPuppetHiruko;
import net.quavivel.entity.EntityPuppetHundred;
import net.quavivel.entity.EntityQuicklime;
import net.quavivel.entity.EntityRaitonWolf;
import net.quavivel.entity.EntitySandGathering;
import net.quavivel.entity.EntitySandLevitation;
import net.quavivel.entity.EntitySandShield;
import net.quavivel.entity.EntitySasori;
import net.quavivel.entity.EntitySealingChains;
import net.quavivel.entity.EntitySevenTails;
import net.quavivel.entity.EntityShadowImitation;
import net.quavivel.entity.EntityShieldBase;
import net.quavivel.entity.EntitySixTails;
import net.quavivel.entity.EntitySlug;
import net.quavivel.entity.EntitySuitonShark;
import net.quavivel.entity.EntitySweep;
import net.quavivel.entity.EntityTailedBeast;
import net.quavivel.entity.EntityTenseiBakuGold;
import net.quavivel.entity.EntityToad;
import net.quavivel.entity.EntityTruthSeekerBall;
import net.quavivel.entity.EntityVacuumWave;
import net.quavivel.entity.EntityWaterCanonball;
import net.quavivel.entity.EntityWaterDragon;
import net.quavivel.entity.EntityWaterPrison;
import net.quavivel.entity.EntityWaterStream;
import net.quavivel.entity.EntityWindBlade;
import net.quavivel.entity.EntityWoodCutting;

/**
 * The fields at the top alias the RegistryObject of the same name in V6Entities, keeping the older
 * quavivel names working for code that refers to them; the ones below them register the quavivel
 * entity types V6Entities lacks.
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

    /*
     * Entity types of the quavivel jutsus, summons and ninjas that have no entry in V6Entities.
     * They are queued on the same register (so they share the "voidscythe" namespace) when this
     * class is initialised, which must therefore happen before the registry event fires; init()
     * is there to be called for that during mod construction.
     */
    public static final RegistryObject<EntityType<EntityAcidScattering.EntityAcidParticle>> ACID_PARTICLE = reg("acid_particle", EntityType.Builder.<EntityAcidScattering.EntityAcidParticle>m_20704_(EntityAcidScattering.EntityAcidParticle::new, MobCategory.MISC).m_20699_(0.4F, 0.4F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityBigbang>> BIGBANG = reg("bigbang", EntityType.Builder.<EntityBigbang>m_20704_(EntityBigbang::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityBloodExplode.EC>> BLOOD_EXPLODE = reg("blood_explode", EntityType.Builder.<EntityBloodExplode.EC>m_20704_(EntityBloodExplode.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityC3.EC>> C3 = reg("c3", EntityType.Builder.<EntityC3.EC>m_20704_(EntityC3.EC::new, MobCategory.CREATURE).m_20699_(3.0F, 3.0F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<EntityC4.EC>> C4 = reg("c4", EntityType.Builder.<EntityC4.EC>m_20704_(EntityC4.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityChidori.EC>> CHIDORI = reg("chidori", EntityType.Builder.<EntityChidori.EC>m_20704_(EntityChidori.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityChidori.EC>> CHIDORI_SPEAR = reg("chidori_spear", EntityType.Builder.<EntityChidori.EC>m_20704_(EntityChidori.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityCrystalArmor.EC>> CRYSTAL_ARMOR = reg("crystal_armor", EntityType.Builder.<EntityCrystalArmor.EC>m_20704_(EntityCrystalArmor.EC::new, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityCrystalPrison.EC>> CRYSTAL_PRISON = reg("crystal_prison", EntityType.Builder.<EntityCrystalPrison.EC>m_20704_(EntityCrystalPrison.EC::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityCrystalRay.EC>> CRYSTAL_RAY = reg("crystal_ray", EntityType.Builder.<EntityCrystalRay.EC>m_20704_(EntityCrystalRay.EC::new, MobCategory.MISC).m_20699_(2.0F, 4.0F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<EntityCrystalRay.EntityBeam>> CRYSTAL_RAY_BEAM = reg("crystal_ray_beam", EntityType.Builder.<EntityCrystalRay.EntityBeam>m_20704_(EntityCrystalRay.EntityBeam::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityCrystalThorns.EC>> CRYSTAL_THORNS = reg("crystal_thorns", EntityType.Builder.<EntityCrystalThorns.EC>m_20704_(EntityCrystalThorns.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityCrystalThorns.EntityCrystalSpike>> CRYSTAL_THORN_SPIKE = reg("crystal_thorn_spike", EntityType.Builder.<EntityCrystalThorns.EntityCrystalSpike>m_20704_(EntityCrystalThorns.EntityCrystalSpike::new, MobCategory.MISC).m_20699_(1.0F, 2.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityDeidara.EntityCustom>> DEIDARA = reg("deidara", EntityType.Builder.<EntityDeidara.EntityCustom>m_20704_(EntityDeidara.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEarthDragon>> EARTH_DRAGON = reg("earth_dragon", EntityType.Builder.<EntityEarthDragon>m_20704_(EntityEarthDragon::new, MobCategory.MISC).m_20699_(1.5F, 1.5F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEarthSpears.EC>> EARTH_SPEARS = reg("earth_spears", EntityType.Builder.<EntityEarthSpears.EC>m_20704_(EntityEarthSpears.EC::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEightGates.EntityAsakujaku>> EIGHT_GATES_ASAKUJAKU = reg("eight_gates_asakujaku", EntityType.Builder.<EntityEightGates.EntityAsakujaku>m_20704_(EntityEightGates.EntityAsakujaku::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEightGates.EntityHirudora>> EIGHT_GATES_HIRUDORA = reg("eight_gates_hirudora", EntityType.Builder.<EntityEightGates.EntityHirudora>m_20704_(EntityEightGates.EntityHirudora::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEightGates.EntityNGDragon>> EIGHT_GATES_NG_DRAGON = reg("eight_gates_ng_dragon", EntityType.Builder.<EntityEightGates.EntityNGDragon>m_20704_(EntityEightGates.EntityNGDragon::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEightGates.EntitySekizo>> EIGHT_GATES_SEKIZO = reg("eight_gates_sekizo", EntityType.Builder.<EntityEightGates.EntitySekizo>m_20704_(EntityEightGates.EntitySekizo::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEightTails.EntityCustom>> EIGHT_TAILS = reg("eight_tails", EntityType.Builder.<EntityEightTails.EntityCustom>m_20704_(EntityEightTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(9.0F, 16.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEightTrigrams.EC>> EIGHT_TRIGRAMS = reg("eight_trigrams", EntityType.Builder.<EntityEightTrigrams.EC>m_20704_(EntityEightTrigrams.EC::new, MobCategory.MISC).m_20699_(8.0F, 0.1F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEnma>> ENMA = reg("enma", EntityType.Builder.<EntityEnma>m_20704_(EntityEnma::new, MobCategory.CREATURE).m_20699_(0.7F, 1.9F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEnma.EntityEnmaStaff>> ENMA_STAFF = reg("enma_staff", EntityType.Builder.<EntityEnma.EntityEnmaStaff>m_20704_(EntityEnma.EntityEnmaStaff::new, MobCategory.MISC).m_20699_(0.3F, 0.3F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityExplosiveClone.EC>> EXPLOSIVE_CLONE = reg("explosive_clone", EntityType.Builder.<EntityExplosiveClone.EC>m_20704_(EntityExplosiveClone.EC::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFlameFormation.EC>> FLAME_FORMATION = reg("flame_formation", EntityType.Builder.<EntityFlameFormation.EC>m_20704_(EntityFlameFormation.EC::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFlameSlice.EC>> FLAME_SLICE = reg("flame_slice", EntityType.Builder.<EntityFlameSlice.EC>m_20704_(EntityFlameSlice.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFlameSlice.EntitySweepParticle>> FLAME_SLICE_PARTICLE = reg("flame_slice_particle", EntityType.Builder.<EntityFlameSlice.EntitySweepParticle>m_20704_(EntityFlameSlice.EntitySweepParticle::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFourTails.EntityCustom>> FOUR_TAILS = reg("four_tails", EntityType.Builder.<EntityFourTails.EntityCustom>m_20704_(EntityFourTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(9.0F, 15.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityFutonGreatBreakthrough.EntityWindParticle>> FUTON_GREAT_BREAKTHROUGH_PARTICLE = reg("futon_great_breakthrough_particle", EntityType.Builder.<EntityFutonGreatBreakthrough.EntityWindParticle>m_20704_(EntityFutonGreatBreakthrough.EntityWindParticle::new, MobCategory.MISC).m_20699_(0.4F, 0.4F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityGamarinsho.EntityToadSamurai>> GAMARINSHO_TOAD = reg("gamarinsho_toad", EntityType.Builder.<EntityGamarinsho.EntityToadSamurai>m_20704_(EntityGamarinsho.EntityToadSamurai::new, MobCategory.CREATURE).m_20699_(0.8F, 0.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityGedoStatue.EntityCustom>> GEDO_STATUE = reg("gedo_statue", EntityType.Builder.<EntityGedoStatue.EntityCustom>m_20704_(EntityGedoStatue.EntityCustom::new, MobCategory.CREATURE).m_20699_(8.0F, 20.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityHiraishin.EC>> HIRAISHIN = reg("hiraishin", EntityType.Builder.<EntityHiraishin.EC>m_20704_(EntityHiraishin.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.1F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityIceSpear.EC>> ICE_SPEAR = reg("ice_spear", EntityType.Builder.<EntityIceSpear.EC>m_20704_(EntityIceSpear.EC::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityIceSpike.EC>> ICE_SPIKE = reg("ice_spike", EntityType.Builder.<EntityIceSpike.EC>m_20704_(EntityIceSpike.EC::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityJintonBeam>> JINTON_BEAM = reg("jinton_beam", EntityType.Builder.<EntityJintonBeam>m_20704_(EntityJintonBeam::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityJintonCube>> JINTON_CUBE = reg("jinton_cube", EntityType.Builder.<EntityJintonCube>m_20704_(EntityJintonCube::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityBigFireball>> KATON_FIREBALL = reg("katon_fireball", EntityType.Builder.<EntityBigFireball>m_20704_(EntityBigFireball::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<EntityKirin.EC>> KIRIN = reg("kirin", EntityType.Builder.<EntityKirin.EC>m_20704_(EntityKirin.EC::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityKisameHoshigaki.EntityCustom>> KISAME_HOSHIGAKI = reg("kisame_hoshigaki", EntityType.Builder.<EntityKisameHoshigaki.EntityCustom>m_20704_(EntityKisameHoshigaki.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.9F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityLaserCircus.EntityRing>> LASER_RING = reg("laser_ring", EntityType.Builder.<EntityLaserCircus.EntityRing>m_20704_(EntityLaserCircus.EntityRing::new, MobCategory.MISC).m_20699_(0.5F, 0.1F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityLightningRatTremor>> LIGHTNING_RAT_TREMOR = reg("lightning_rat_tremor", EntityType.Builder.<EntityLightningRatTremor>m_20704_(EntityLightningRatTremor::new, MobCategory.MISC).m_20699_(1.0F, 0.25F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityLionfists.EC>> LIONFISTS = reg("lionfists", EntityType.Builder.<EntityLionfists.EC>m_20704_(EntityLionfists.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityManda>> MANDA = reg("manda", EntityType.Builder.<EntityManda>m_20704_(EntityManda::new, MobCategory.CREATURE).m_20699_(0.6F, 0.5F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityMeltingJutsu.EC>> MELTING_JUTSU = reg("melting_jutsu", EntityType.Builder.<EntityMeltingJutsu.EC>m_20704_(EntityMeltingJutsu.EC::new, MobCategory.MISC).m_20699_(0.8F, 0.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityMindTransfer.EC>> MIND_TRANSFER = reg("mind_transfer", EntityType.Builder.<EntityMindTransfer.EC>m_20704_(EntityMindTransfer.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityObito.EntityCustom>> OBITO = reg("obito", EntityType.Builder.<EntityObito.EntityCustom>m_20704_(EntityObito.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityOneTail.EntityCustom>> ONE_TAIL = reg("one_tail", EntityType.Builder.<EntityOneTail.EntityCustom>m_20704_(EntityOneTail.EntityCustom::new, MobCategory.MONSTER).m_20699_(8.0F, 14.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityPuppet3rdKazekage.EntityCustom>> PUPPET_3RD_KAZEKAGE = reg("puppet_3rd_kazekage", EntityType.Builder.<EntityPuppet3rdKazekage.EntityCustom>m_20704_(EntityPuppet3rdKazekage.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 2.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityPuppetHiruko.EntityCustom>> PUPPET_HIRUKO = reg("puppet_hiruko", EntityType.Builder.<EntityPuppetHiruko.EntityCustom>m_20704_(EntityPuppetHiruko.EntityCustom::new, MobCategory.CREATURE).m_20699_(1.2F, 1.6F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityPuppetHundred.EntityCustom>> PUPPET_HUNDRED = reg("puppet_hundred", EntityType.Builder.<EntityPuppetHundred.EntityCustom>m_20704_(EntityPuppetHundred.EntityCustom::new, MobCategory.CREATURE).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityGedoStatue.EntityPurpleDragon>> PURPLE_DRAGON = reg("purple_dragon", EntityType.Builder.<EntityGedoStatue.EntityPurpleDragon>m_20704_(EntityGedoStatue.EntityPurpleDragon::new, MobCategory.MISC).m_20699_(0.8F, 0.8F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityQuicklime.EC>> QUICKLIME = reg("quicklime", EntityType.Builder.<EntityQuicklime.EC>m_20704_(EntityQuicklime.EC::new, MobCategory.MISC).m_20699_(0.4F, 0.4F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityRaitonWolf.EC>> RAITON_WOLF = reg("raiton_wolf", EntityType.Builder.<EntityRaitonWolf.EC>m_20704_(EntityRaitonWolf.EC::new, MobCategory.CREATURE).m_20699_(0.8F, 0.9F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySandGathering.EC>> SAND_GATHERING = reg("sand_gathering", EntityType.Builder.<EntitySandGathering.EC>m_20704_(EntitySandGathering.EC::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySandLevitation.EC>> SAND_LEVITATION = reg("sand_levitation", EntityType.Builder.<EntitySandLevitation.EC>m_20704_(EntitySandLevitation.EC::new, MobCategory.CREATURE).m_20699_(1.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySandShield.EC>> SAND_SHIELD = reg("sand_shield", EntityType.Builder.<EntitySandShield.EC>m_20704_(EntitySandShield.EC::new, MobCategory.CREATURE).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySasori.EntityCustom>> SASORI = reg("sasori", EntityType.Builder.<EntitySasori.EntityCustom>m_20704_(EntitySasori.EntityCustom::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySasori.EntityCore>> SASORI_CORE = reg("sasori_core", EntityType.Builder.<EntitySasori.EntityCore>m_20704_(EntitySasori.EntityCore::new, MobCategory.MONSTER).m_20699_(0.4F, 0.4F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySealingChains.EC>> SEALING_CHAINS = reg("sealing_chains", EntityType.Builder.<EntitySealingChains.EC>m_20704_(EntitySealingChains.EC::new, MobCategory.MISC).m_20699_(0.2F, 0.2F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySevenTails.EntityCustom>> SEVEN_TAILS = reg("seven_tails", EntityType.Builder.<EntitySevenTails.EntityCustom>m_20704_(EntitySevenTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(8.0F, 10.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityShadowImitation.EC>> SHADOW_IMITATION = reg("shadow_imitation", EntityType.Builder.<EntityShadowImitation.EC>m_20704_(EntityShadowImitation.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.1F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySixTails.EntityCustom>> SIX_TAILS = reg("six_tails", EntityType.Builder.<EntitySixTails.EntityCustom>m_20704_(EntitySixTails.EntityCustom::new, MobCategory.MONSTER).m_20699_(8.0F, 12.0F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySlug>> SLUG = reg("slug", EntityType.Builder.<EntitySlug>m_20704_(EntitySlug::new, MobCategory.CREATURE).m_20699_(0.8F, 0.9F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityEightTails.EntitySmallBijudama>> SMALL_BIJUDAMA = reg("small_bijudama", EntityType.Builder.<EntityEightTails.EntitySmallBijudama>m_20704_(EntityEightTails.EntitySmallBijudama::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySuitonShark.EC>> SUITON_SHARK = reg("suiton_shark", EntityType.Builder.<EntitySuitonShark.EC>m_20704_(EntitySuitonShark.EC::new, MobCategory.MISC).m_20699_(1.0F, 0.8F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntitySweep.Base>> SWEEP = reg("sweep", EntityType.Builder.<EntitySweep.Base>m_20704_(EntitySweep.Base::new, MobCategory.MISC).m_20699_(1.0F, 0.1F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityTenseiBakuGold>> TENSEI_BAKU_GOLD = reg("tensei_baku_gold", EntityType.Builder.<EntityTenseiBakuGold>m_20704_(EntityTenseiBakuGold::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityTruthSeekerBall.EntityCustom>> TRUTH_SEEKER_BALL = reg("truth_seeker_ball", EntityType.Builder.<EntityTruthSeekerBall.EntityCustom>m_20704_(EntityTruthSeekerBall.EntityCustom::new, MobCategory.MISC).m_20699_(0.4F, 0.4F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityVacuumWave.EC>> VACUUM_WAVE = reg("vacuum_wave", EntityType.Builder.<EntityVacuumWave.EC>m_20704_(EntityVacuumWave.EC::new, MobCategory.MISC).m_20699_(1.0F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWaterCanonball.EC>> WATER_CANONBALL = reg("water_canonball", EntityType.Builder.<EntityWaterCanonball.EC>m_20704_(EntityWaterCanonball.EC::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWaterDragon.EC>> WATER_DRAGON = reg("water_dragon", EntityType.Builder.<EntityWaterDragon.EC>m_20704_(EntityWaterDragon.EC::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWaterPrison.EC>> WATER_PRISON = reg("water_prison", EntityType.Builder.<EntityWaterPrison.EC>m_20704_(EntityWaterPrison.EC::new, MobCategory.MISC).m_20699_(1.5F, 1.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWaterStream.EC>> WATER_STREAM = reg("water_stream", EntityType.Builder.<EntityWaterStream.EC>m_20704_(EntityWaterStream.EC::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWindBlade.EC>> WIND_BLADE = reg("wind_blade", EntityType.Builder.<EntityWindBlade.EC>m_20704_(EntityWindBlade.EC::new, MobCategory.MISC).m_20699_(2.0F, 0.2F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityWoodCutting.EC>> WOOD_CUTTING = reg("wood_cutting", EntityType.Builder.<EntityWoodCutting.EC>m_20704_(EntityWoodCutting.EC::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(64).m_20717_(1));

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
        event.put(C3.get(), EntityC3.EC.createAttributes().m_22265_());
        event.put(C4.get(), EntityClone._Base.createAttributes().m_22265_());
        event.put(DEIDARA.get(), EntityDeidara.EntityCustom.createAttributes().m_22265_());
        event.put(EIGHT_TAILS.get(), EntityTailedBeast.Base.createAttributes().m_22265_());
        event.put(ENMA.get(), EntityEnma.createAttributes().m_22265_());
        event.put(EXPLOSIVE_CLONE.get(), EntityClone._Base.createAttributes().m_22265_());
        event.put(FOUR_TAILS.get(), EntityTailedBeast.Base.createAttributes().m_22265_());
        event.put(GAMARINSHO_TOAD.get(), EntityToad.EntityCustom.createAttributes().m_22265_());
        event.put(GEDO_STATUE.get(), EntityGedoStatue.EntityCustom.createAttributes().m_22265_());
        event.put(KISAME_HOSHIGAKI.get(), EntityKisameHoshigaki.EntityCustom.createAttributes().m_22265_());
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
    }

    private static <T extends Entity> RegistryObject<EntityType<T>> reg(String id, EntityType.Builder<T> builder)
    {
        return V6Entities.ENTITIES.register(id, () -> builder.m_20712_(id));
    }

    private ModEntities()
    {
    }
}
