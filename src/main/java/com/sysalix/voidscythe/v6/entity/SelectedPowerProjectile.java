/*
 * One projectile entity class handles nine power kinds, chosen by a synced integer, and each kind
 * has its own speed, lifetime, visual scale, trail and impact. The spawning constructor places the
 * projectile just ahead of the owner's eyes and launches it along the look vector. Each tick then
 * checks the owner and the projectile's age, lets the server steer or sweep, tests for a hit, and
 * otherwise moves the projectile by its velocity. Kind and power are kept in synced entity data so
 * clients can choose visuals, and they are saved under "Kind" and "Power". The hit set is shared
 * by the wide sweep and direct impacts, so a target already in it is not damaged again by either.
 */
package com.sysalix.voidscythe.v6.entity;

import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.vfx.VfxRegistries;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public final class SelectedPowerProjectile extends Projectile {
    /**
     * These integers are the kind codes stored in KIND; any other value falls into the default
     * branch of every switch below.
     */
    public static final int MIRAGE_BLADE = 0, WORLD_SLASH = 1, CRUEL_SUN = 2, KAMEHAMEHA = 3,
            SPIRIT_BOMB = 4, DRAGON_FIST = 5, RUBBER_FIST = 6, ROUND_TRIP = 7, JUDGEMENT_CAGE = 8;
    /**
     * Both accessors are registered in m_8097_ with defaults of kind 0 (MIRAGE_BLADE) and power
     * 20, then overwritten by the spawning constructor or by loading.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(SelectedPowerProjectile.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(SelectedPowerProjectile.class, EntityDataSerializers.f_135029_);
    private static final DustParticleOptions CYAN = new DustParticleOptions(new Vector3f(.12F, .75F, 1F), 1.25F);
    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1F, .68F, .05F), 1.5F);
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1F, .03F, .02F), 1.2F);
    // Entities already damaged by this projectile
    private final Set<UUID> hit = new HashSet<>();
    public SelectedPowerProjectile(EntityType<? extends SelectedPowerProjectile> t, Level l) { super(t, l); }
    /**
     * The start point is 0.9 blocks along the look vector from 0.2 below eye height, and the
     * velocity is the look vector times speed(k). For example, a KAMEHAMEHA shot looking along +Z
     * starts with velocity (0,0,1.8) per tick, while JUDGEMENT_CAGE gets zero velocity.
     */
    public SelectedPowerProjectile(Level l, LivingEntity o, int k, float p) {this(V6Entities.SELECTED_POWER_PROJECTILE.get(), l);m_5602_(o);f_19804_.m_135381_(KIND,k);f_19804_.m_135381_(POWER,p);Vec3 look=o.m_20154_();m_6034_(o.m_20185_()+look.f_82479_*.9,o.m_20188_()-.2+look.f_82480_*.9,o.m_20189_()+look.f_82481_*.9);m_20256_(look.m_82490_(speed(k)));}
    @Override protected void m_8097_(){f_19804_.m_135372_(KIND,0);f_19804_.m_135372_(POWER,20F);}
    /**
     * JUDGEMENT_CAGE uses its power as its scale, so the default power of 20 gives a scale of 20;
     * trail() spreads particles over scale times 0.18, e.g. 4.5 gives 0.81 for SPIRIT_BOMB.
     */
    public int kind(){return f_19804_.m_135370_(KIND);} public float power(){return f_19804_.m_135370_(POWER);} public float visualScale(){return switch(kind()){case WORLD_SLASH->3.8F;case CRUEL_SUN->2.3F;case KAMEHAMEHA->1.7F;case SPIRIT_BOMB->4.5F;case DRAGON_FIST->2.1F;case JUDGEMENT_CAGE->power();default->.9F;};}
    private static double speed(int k){return switch(k){case MIRAGE_BLADE->2.2;case CRUEL_SUN->.72;case KAMEHAMEHA->1.8;case SPIRIT_BOMB->.48;case WORLD_SLASH->1.35;case ROUND_TRIP->1.15;case JUDGEMENT_CAGE->0;default->1.8;};}
    /**
     * Lifetimes are in ticks and are compared against the tick counter with a strict greater-than,
     * so a WORLD_SLASH is removed on tick 41.
     */
    private int lifetime(){return switch(kind()){case MIRAGE_BLADE->70;case WORLD_SLASH->40;case CRUEL_SUN->100;case SPIRIT_BOMB->100;case ROUND_TRIP->70;case JUDGEMENT_CAGE->110;default->45;};}
    /**
     * The projectile needs a living, alive owner. Only the server discards it, and the client
     * simply stops processing that tick.
     */
    @Override public void m_8119_(){super.m_8119_();LivingEntity owner=m_19749_() instanceof LivingEntity l?l:null;if(owner==null||!owner.m_6084_()||f_19797_>lifetime()){if(!m_9236_().f_46443_)m_146870_();return;}
        // The cage holds still and skips homing, the trail, hit detection and movement entirely.
        if(kind()==JUDGEMENT_CAGE){m_20256_(Vec3.f_82478_);return;}
        if(!m_9236_().f_46443_&&m_9236_() instanceof ServerLevel s){if(kind()==MIRAGE_BLADE)home(s,owner);if(kind()==WORLD_SLASH)damageWide(s,owner);trail(s);}
        // The hit filter ignores the owner, dead entities, entities that are not living, and
        // anything the owner counts as allied.
        HitResult r=ProjectileUtil.m_278158_(this,e->e!=owner&&e instanceof LivingEntity en&&en.m_6084_()&&!owner.m_7307_(e));
        // ROUND_TRIP reverses its velocity instead of being discarded, so it flies back and can
        // hit again; direct damage is still limited by the hit set.
        if(r.m_6662_()!=HitResult.Type.MISS){if(!m_9236_().f_46443_&&m_9236_() instanceof ServerLevel s)impact(s,owner,r);if(kind()!=ROUND_TRIP)m_146870_();else m_20256_(m_20184_().m_82490_(-1));return;}
        // Position is advanced by hand with the current velocity, and no gravity or drag is
        // applied here.
        m_146884_(m_20182_().m_82549_(m_20184_()));}
    // Steers toward the nearest valid target at a fixed speed
    private void home(ServerLevel s,LivingEntity owner){LivingEntity target=s.m_6443_(LivingEntity.class,m_20191_().m_82400_(18),e->e!=owner&&e.m_6084_()&&!owner.m_7307_(e)).stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null);if(target!=null)m_20256_(m_20184_().m_82490_(.82).m_82549_(target.m_146892_().m_82546_(m_20182_()).m_82541_().m_82490_(.48)).m_82541_().m_82490_(2.2));}
    /**
     * The box reaches 3.2 blocks sideways and 2.4 blocks vertically around the projectile. Each
     * target is damaged once through the hit set, and its invulnerability timer is zeroed so the
     * damage lands, then it is pushed 1.15 along the flight direction.
     */
    private void damageWide(ServerLevel s,LivingEntity owner){AABB box=m_20191_().m_82377_(3.2,2.4,3.2);for(LivingEntity e:s.m_6443_(LivingEntity.class,box,en->en!=owner&&en.m_6084_()&&!owner.m_7307_(en)&&!hit.contains(en.m_20148_()))){hit.add(e.m_20148_());e.f_19802_=0;e.m_6469_(owner.m_269291_().m_269333_(owner),power());e.m_20256_(e.m_20184_().m_82549_(m_20184_().m_82541_().m_82490_(1.15)));}}
    /**
     * A new direct target takes full power. The area pass runs only when the radius is above 1.3,
     * so the default 1.2 skips it; at power 20, SPIRIT_BOMB deals 17 to each entity in range and
     * other kinds deal 11. CRUEL_SUN or a burning projectile also sets those entities on fire for
     * 8, and the sound volume is capped at 4.
     */
    private void impact(ServerLevel s,LivingEntity owner,HitResult r){if(r instanceof EntityHitResult ehr&&ehr.m_82443_() instanceof LivingEntity le&&hit.add(le.m_20148_())){le.f_19802_=0;le.m_6469_(owner.m_269291_().m_269333_(owner),power());}double radius=kind()==SPIRIT_BOMB?7.5:kind()==CRUEL_SUN?4.5:kind()==KAMEHAMEHA?2.4:1.2;if(radius>1.3)for(LivingEntity le:s.m_6443_(LivingEntity.class,new AABB(m_20182_(),m_20182_()).m_82400_(radius),e->e!=owner&&e.m_6084_()&&!owner.m_7307_(e))){le.f_19802_=0;le.m_6469_(owner.m_269291_().m_269333_(owner),power()*(kind()==SPIRIT_BOMB?.85F:.55F));if(kind()==CRUEL_SUN||m_6060_())le.m_20254_(8);}s.m_5594_(null,m_20183_(),SoundEvents.f_11913_,SoundSource.PLAYERS,Math.min(4F,(float)radius),kind()==CRUEL_SUN?.65F:.9F);s.m_8767_(ParticleTypes.f_123812_,m_20185_(),m_20186_(),m_20189_(),1,0,0,0,0);}
    /**
     * Particle counts are 18 for WORLD_SLASH, 20 for CRUEL_SUN and SPIRIT_BOMB, 12 for KAMEHAMEHA
     * and 5 otherwise; WORLD_SLASH also adds three widely spread extra particles.
     */
    private void trail(ServerLevel s){ParticleOptions p=switch(kind()){case WORLD_SLASH->VfxRegistries.RED_BLACK.get();case CRUEL_SUN,DRAGON_FIST->ParticleTypes.f_123744_;case SPIRIT_BOMB->GOLD;case RUBBER_FIST->RED;default->CYAN;};int count=kind()==WORLD_SLASH?18:kind()==CRUEL_SUN||kind()==SPIRIT_BOMB?20:kind()==KAMEHAMEHA?12:5;s.m_8767_(p,m_20185_(),m_20186_(),m_20189_(),count,visualScale()*.18,visualScale()*.18,visualScale()*.18,.02);if(kind()==WORLD_SLASH)s.m_8767_(ParticleTypes.f_123766_,m_20185_(),m_20186_(),m_20189_(),3,2.4,1.2,2.4,0);}
    /**
     * The owner is excluded before the parent class's own hit check runs.
     */
    @Override protected boolean m_5603_(Entity e){return e!=m_19749_()&&super.m_5603_(e);}
    @Override protected void m_7380_(CompoundTag t){super.m_7380_(t);t.m_128405_("Kind",kind());t.m_128350_("Power",power());}
    @Override protected void m_7378_(CompoundTag t){super.m_7378_(t);f_19804_.m_135381_(KIND,t.m_128451_("Kind"));f_19804_.m_135381_(POWER,t.m_128457_("Power"));}
    /**
     * Forge's spawning packet is used so clients create this entity type.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
}
