/*
 * Runs techniques that combine shrine and limitless effects, some with a delayed second stage.
 * redDismantle and hollowSupernova queue work in two static lists, and the server tick handler
 * counts each entry down and fires it at zero. Fired entries look up the player by UUID and the
 * level by dimension key and skip their effect when either is missing. malevolentVoid toggles a
 * type-3 domain through ExpansionState and spawns its visual entities.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Particles;

@Mod.EventBusSubscriber(modid="voidscythe")
final class HybridTechniques {
    /**
     * Entries hold UUIDs and dimension keys rather than entity references; each entry is removed
     * once its delay runs out, whether or not it fired.
     */
    private static final List<DelayedRedImpact> RED_IMPACTS=new ArrayList<>();
    private static final List<DelayedFuga> DELAYED_FUGA=new ArrayList<>();
    /**
     * Aims with a 34-block raycast, falling back to a point 30 blocks ahead on a miss. Delay is
     * distance/1.1 with a floor of 6, so 22 blocks gives 20 ticks and 3 blocks gives 6; always
     * returns true.
     */
    static boolean redDismantle(ServerPlayer p,float charge){CanonicalReleaseTechniques.shrine(p,Math.max(2,charge),0);Vec3 start=p.m_146892_();Vec3 dir=p.m_20154_().m_82541_();HitResult hit=p.m_19907_(34,1,false);Vec3 point=hit.m_6662_()==HitResult.Type.MISS?start.m_82549_(dir.m_82490_(30)):hit.m_82450_();RED_IMPACTS.add(new DelayedRedImpact(p.m_20148_(),p.m_284548_().m_46472_(),point,Math.max(6,(int)(start.m_82554_(point)/1.1))));return true;}
    /**
     * Returns false with no effect when no target is found. The target is launched toward a point
     * 2.1 blocks ahead of the caster on the horizontal facing, and 28 particles trace the path at
     * fractions 0 through 1.
     */
    static boolean blueCleave(ServerPlayer p){LivingEntity t=ExpansionCombat.lookedAt(p,26,1.8);if(t==null)return false;Vec3 side=p.m_20182_().m_82549_(p.m_20154_().m_82542_(1,0,1).m_82541_().m_82490_(2.1)).m_82520_(0,.1,0);Vec3 vel=side.m_82546_(t.m_20182_());t.m_20256_(vel.m_82490_(.34).m_82520_(0,.18,0));t.f_19864_=true;for(int i=0;i<28;i++){double a=i/27.0;Vec3 q=t.m_20182_().m_165921_(side,a);Particles.spawnParticle(p.m_9236_(),Particles.Types.SMOKE,q.f_82479_,q.f_82480_+t.m_20206_()*.5,q.f_82481_,1,.05,.05,.05,0,0,0,new int[]{0xff66aaff,20,14,240});}
        // The teleport comes after the trail so the particles start from the old position; the
        // cleared hurt-cooldown lets the following shrine hit land.
        t.m_6021_(side.f_82479_,side.f_82480_,side.f_82481_);t.f_19802_=0;return CanonicalReleaseTechniques.shrine(p,1,1);}
    /**
     * Spawns the variant-2 orb at once and queues divine flames 44 server ticks later.
     */
    static boolean hollowSupernova(ServerPlayer p){LimitlessOrbEntity orb=LimitlessOrbEntity.create(p.m_9236_(),p,2);p.m_9236_().m_7967_(orb);DELAYED_FUGA.add(new DelayedFuga(p.m_20148_(),p.m_284548_().m_46472_(),44));p.m_5661_(Component.m_237113_("Hollow Supernova: Cosmic Inferno"),true);return true;}
    /**
     * A second cast while active only closes it. Otherwise old visuals are removed, a 1404-tick,
     * radius-24 domain starts, and its centre is fixed at the caster's feet.
     */
    static boolean malevolentVoid(ServerPlayer p){if(ExpansionState.toggleDomainOff(p,3,"Malevolent Void")){discardDomains(p);return true;}discardDomains(p);Vec3 c=p.m_20182_();ExpansionState.startDomain(p,3,1404,24);CompoundTag tag=p.getPersistentData();tag.m_128347_("gilgamesh_expansion:domain_x",c.f_82479_);tag.m_128347_("gilgamesh_expansion:domain_y",c.f_82480_);tag.m_128347_("gilgamesh_expansion:domain_z",c.f_82481_);p.m_9236_().m_7967_(new UnlimitedVoidEntity(p.m_9236_(),p));p.m_9236_().m_7967_(new MalevolentShrineEntity(p.m_9236_(),p));p.m_284548_().m_5594_(null,p.m_20183_(),GilgameshExpansionSounds.SHRINE_DOMAIN_EXPANSION.get(),SoundSource.PLAYERS,2.4f,.82f);p.m_5661_(Component.m_237113_("Domain Expansion: Malevolent Void"),true);return true;}
    /**
     * Searches 192 blocks around the caster's box and removes only entities owned by this caster.
     */
    private static void discardDomains(ServerPlayer owner){for(UnlimitedVoidEntity void_:owner.m_284548_().m_6443_(UnlimitedVoidEntity.class,owner.m_20191_().m_82400_(192),e->e.ownedBy(owner)))void_.m_146870_();for(MalevolentShrineEntity shrine:owner.m_284548_().m_6443_(MalevolentShrineEntity.class,owner.m_20191_().m_82400_(192),e->e.owner()==owner))shrine.m_146870_();}
    /**
     * Three impacts land at offsets s of -1, 0 and 1: x shifts 1.4 per step, and the outer two
     * rise 0.35 and shift 0.65 in z along world axes, not the caster's facing.
     */
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event){if(event.phase!=TickEvent.Phase.END)return;Iterator<DelayedRedImpact> i=RED_IMPACTS.iterator();while(i.hasNext()){DelayedRedImpact r=i.next();if(--r.delay<=0){ServerLevel l=event.getServer().m_129880_(r.dimension);ServerPlayer p=event.getServer().m_6846_().m_11259_(r.owner);if(l!=null&&p!=null)for(int s=-1;s<=1;s++)LimitlessOrbEntity.spawnRedImpact(l,p,r.point.m_82520_(s*1.4,.35*Math.abs(s),s==0?0:.65));i.remove();}}
        // Unlike red impacts, also requires the owner alive; flames are added to the level before
        // power, anchor and launch are applied.
        Iterator<DelayedFuga> f=DELAYED_FUGA.iterator();while(f.hasNext()){DelayedFuga e=f.next();if(--e.delay<=0){ServerLevel l=event.getServer().m_129880_(e.dimension);ServerPlayer p=event.getServer().m_6846_().m_11259_(e.owner);if(l!=null&&p!=null&&p.m_6084_()){DivineFlamesEntity flames=new DivineFlamesEntity(l,p);l.m_7967_(flames);flames.setPower(10);flames.anchor();flames.launch();l.m_5594_(null,p.m_20183_(),GilgameshExpansionSounds.SHRINE_DIVINE_FLAMES_CAST.get(),SoundSource.PLAYERS,2.2f,.72f);}f.remove();}}}
    /**
     * delay counts down once per server tick end.
     */
    private HybridTechniques(){} private static final class DelayedFuga { final UUID owner; final ResourceKey<Level> dimension; int delay; DelayedFuga(UUID o,ResourceKey<Level> d,int t){owner=o;dimension=d;delay=t;} }
    private static final class DelayedRedImpact { final UUID owner; final ResourceKey<Level> dimension; final Vec3 point; int delay; DelayedRedImpact(UUID o,ResourceKey<Level> d,Vec3 p,int t){owner=o;dimension=d;point=p;delay=t;} }
}
