/*
 * Keeps one timed domain per player in the player's persistent NBT and applies its effects on each
 * server-side player tick. startDomain writes the type, the expiry game time and the radius, while
 * callers write the centre keys themselves; tick reads all of them back. tick clears every key
 * once the expiry has passed or the player is no longer alive. While a domain is active, types 1
 * and 3 pull the caster back inside the radius, and types 2 and 3 first freeze the caster and then
 * hit nearby targets every fourth tick. toggleDomainOff ends a running domain of the requested
 * type.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.item.ItemJutsu;

final class ExpansionState {
    static void startDomain(ServerPlayer player, int type, int ticks, double radius) {
        // Expiry is absolute game time, so ticks 1404 started at time 1000 stores 2404.
        CompoundTag tag=player.getPersistentData(); tag.m_128405_("gilgamesh_expansion:domain_type",type); tag.m_128356_("gilgamesh_expansion:domain_until",player.m_284548_().m_46467_()+ticks); tag.m_128347_("gilgamesh_expansion:domain_radius",radius);
    }
    /**
     * Closes only when the stored type matches and its expiry is still ahead; otherwise the tag is
     * left as it was and false tells the caller to start a new domain.
     */
    static boolean toggleDomainOff(ServerPlayer player, int type, String name) { CompoundTag tag=player.getPersistentData(); if(tag.m_128451_("gilgamesh_expansion:domain_type")==type && tag.m_128454_("gilgamesh_expansion:domain_until")>player.m_284548_().m_46467_()) { clearDomain(tag); player.m_5661_(Component.m_237113_(name+" closed."),true); return true; } return false; }
    /**
     * Removes the centre keys too, so after this the expiry reads as 0 and tick returns at once.
     */
    static void clearDomain(CompoundTag t){t.m_128473_("gilgamesh_expansion:domain_until");t.m_128473_("gilgamesh_expansion:domain_type");t.m_128473_("gilgamesh_expansion:domain_x");t.m_128473_("gilgamesh_expansion:domain_y");t.m_128473_("gilgamesh_expansion:domain_z");t.m_128473_("gilgamesh_expansion:domain_radius");}
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        if(event.phase!=TickEvent.Phase.END||!(event.player instanceof ServerPlayer p)) return;
        // A missing expiry key reads as 0, so players without a domain stop here.
        CompoundTag tag=p.getPersistentData(); long now=p.m_284548_().m_46467_(); long until=tag.m_128454_("gilgamesh_expansion:domain_until"); if(until<=0)return;
        if(now>until||!p.m_6084_()){clearDomain(tag);return;}
        // shrine domains hold the caster in place until the last 1200 ticks, then start cutting
        int type=tag.m_128451_("gilgamesh_expansion:domain_type"); boolean canon=type==2||type==3; boolean cast=canon&&(now<until-1200); double r=tag.m_128459_("gilgamesh_expansion:domain_radius"); Vec3 c=new Vec3(tag.m_128459_("gilgamesh_expansion:domain_x"),tag.m_128459_("gilgamesh_expansion:domain_y"),tag.m_128459_("gilgamesh_expansion:domain_z"));
        if(type==1||type==3) confine(p,c,r);
        // Velocity is zeroed and the 10-tick effect is renewed every tick; the message repeats
        // every 20 ticks of the player's tick count.
        if(cast){p.m_20256_(Vec3.f_82478_);p.m_7292_(new MobEffectInstance(MobEffects.f_19606_,10,4,false,false));if(p.f_19797_%20==0)p.m_5661_(Component.m_237113_("Domain Expanding..."),true);}
        else if(canon&&p.f_19797_%4==0) for(LivingEntity t:ExpansionCombat.targets(p,c,r)){float d=12+t.m_21233_()*.005f; if(!(t instanceof Player))d=Math.min(d,28); t.m_6469_(ItemJutsu.causeJutsuDamage(p,p),d); t.f_19802_=0; spawnSlashes(p,t); if(type==3){t.m_7292_(new MobEffectInstance(MobEffects.f_19610_,30,0,false,false));t.m_7292_(new MobEffectInstance(MobEffects.f_19597_,30,4,false,false));}}
    }
    /**
     * Inner limit is max(2, r-1.5), so r 24 gives 22.5. Outside it horizontally, or further than r
     * vertically, the player is moved onto the centre-to-player line at most that far out, y is
     * clamped to r-1 around the centre, and motion and fall distance are reset; within 0.1 of the
     * vertical axis the centre is used.
     */
    private static void confine(ServerPlayer p,Vec3 c,double r){Vec3 flat=new Vec3(p.m_20185_()-c.f_82479_,0,p.m_20189_()-c.f_82481_);double inside=Math.max(2,r-1.5);if(flat.m_82556_()<=inside*inside&&Math.abs(p.m_20186_()-c.f_82480_)<=r)return;Vec3 d=flat.m_82556_()<.01?c:c.m_82549_(flat.m_82541_().m_82490_(Math.min(inside,flat.m_82553_())));double y=Math.max(c.f_82480_-r+1,Math.min(c.f_82480_+r-1,p.m_20186_()));p.m_6021_(d.f_82479_,y,d.f_82481_);p.m_20256_(Vec3.f_82478_);p.f_19789_=0;}
    /**
     * Three slash visuals with random shape values are placed around the target, within its width
     * plus 2 horizontally and between 15% and 95% of its height.
     */
    private static void spawnSlashes(ServerPlayer p,LivingEntity t){for(int i=0;i<3;i++){boolean minor=p.m_217043_().m_188499_();var s=new ShrineSlashEntity(p.m_9236_(),minor,p.m_217043_().m_188503_(minor?7:8),minor?0:(p.m_217043_().m_188503_(3)==0?1:0),2.6f+p.m_217043_().m_188501_()*3.8f,.25f+p.m_217043_().m_188501_()*.8f,p.m_217043_().m_188501_()*360f,5+p.m_217043_().m_188503_(4));s.m_6034_(t.m_20185_()+(p.m_217043_().m_188500_()-.5)*(t.m_20205_()+2),t.m_20186_()+t.m_20206_()*(.15+p.m_217043_().m_188500_()*.8),t.m_20189_()+(p.m_217043_().m_188500_()-.5)*(t.m_20205_()+2));p.m_9236_().m_7967_(s);}}
    private ExpansionState(){}
}
