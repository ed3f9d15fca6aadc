/*
 * Turns a weapon id and a move index into a named special move and carries it out for a server
 * player. moves picks the name list, and execute wraps the index into that list and sends it to
 * the routine for the weapon. Those routines build each move from shared helpers: projectile
 * spawns, a forward cone, an area burst and a dash. finish then puts the held item on cooldown,
 * plays a sound and shows the move name. For the devil sword, the list and routine depend on
 * VergilSdtSystem state, so toggling that state changes which moves an index selects.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.entity.SelectedPowerProjectile;
import com.sysalix.voidscythe.v6.vfx.JudgementCutEndVfx;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Array order matters: each name's index is the case number in the matching switch and the slot in
 * the cooldown tables.
 */
public final class DmcExpandedMoves{public static final String TAG="ExpandedDmcMove";public static final String[]REBELLION={"Stinger","Million Stab","High Time","Helm Breaker","Round Trip","Drive","Over Drive","Dance Macabre"},DSD={"Drive","Over Drive","Swords Formation","Stingers","Round Trips","Four Handed","Dance Macabre","Sin Devil Trigger"},SDT={"Sin Stinger","Sin Inferno","Demolition","The Luce","The Ombra","Advent","Judgement"},YAMATO={"Dash Slash","Judgement Cut","Judgement Cut End","Rapid Iaido Combo","Void Slash","Teleport Strike","Where's Your Motivation","It's an Obligation","I Am The Storm That Is Approaching","Vergil, Check Your Balls","Vergil Armor","Mirage Blades"};private DmcExpandedMoves(){}
/**
 * An unknown id yields an empty array, which execute treats as not handled.
 */
public static String[]moves(String id,ServerPlayer player){if(id.equals("yamato_sword"))return YAMATO;if(id.equals("rebellion_sword"))return REBELLION;if(id.equals("devil_sword_dante_sword"))return VergilSdtSystem.isActive(player)&&VergilSdtSystem.isDante(player)?SDT:DSD;return new String[0];}
/**
 * floorMod keeps any index, even a negative one, inside the list: move -1 on Rebellion's eight
 * entries becomes 7, Dance Macabre. Only Yamato index 11, Mirage Blades, acts; any other Yamato
 * index returns false without a cooldown.
 */
public static boolean execute(ServerPlayer p,String id,int move){String[]list=moves(id,p);if(list.length==0)return false;move=Math.floorMod(move,list.length);String name=list[move];if(id.equals("yamato_sword")){if(move!=11)return false;mirageFan(p,6,32);finish(p,name,45);return true;}if(id.equals("rebellion_sword"))rebellion(p,move);else if(VergilSdtSystem.isActive(p)&&VergilSdtSystem.isDante(p))sdt(p,move);else dsd(p,move);finish(p,name,cooldown(id,move));return true;}
/**
 * Case 6 fires three shots for i = -1, 0, 1, each with its motion replaced by the look vector
 * passed through m_82524_ with i*.16 and scaled by 1.35.
 */
private static void rebellion(ServerPlayer p,int m){switch(m){case 0->dash(p,2.7,24);case 1->cone(p,8,8,8);case 2->{cone(p,5,24,1);target(p,7).forEach(e->e.m_20256_(e.m_20184_().m_82520_(0,1.15,0)));}case 3->{p.m_20256_(p.m_20184_().m_82520_(0,-1.8,0));area(p,5,34,true);}case 4->shot(p,7,30);case 5->shot(p,1,34);case 6->{for(int i=-1;i<=1;i++){SelectedPowerProjectile s=shot(p,1,30);Vec3 v=p.m_20154_();s.m_20256_(v.m_82524_(i*.16F).m_82490_(1.35));}}case 7->{dash(p,2,28);area(p,7,44,true);mirageFan(p,4,24);}default->{}}}
/**
 * Case 7 fills the sdt meter to 1000 before toggling, so the toggle always starts from a full
 * meter.
 */
private static void dsd(ServerPlayer p,int m){switch(m){case 0->shot(p,1,42);case 1->{for(int i=-1;i<=1;i++){var s=shot(p,1,38);s.m_20256_(p.m_20154_().m_82524_(i*.2F).m_82490_(1.35));}}case 2->mirageFan(p,4,28);case 3->{for(int i=0;i<7;i++)shot(p,0,24);}case 4->{for(int i=0;i<4;i++)shot(p,7,28);}case 5->{mirageFan(p,8,26);cone(p,9,10,10);}case 6->{mirageFan(p,12,30);dash(p,2.4,34);area(p,8,48,true);}case 7->{p.getPersistentData().m_128350_("voidscythe:vergil_sdt_meter",1000);VergilSdtSystem.toggle(p);}default->{}}}
/**
 * In case 2 the damage is 0.55 times t.m_21233_(), clamped to 70..150: 100 gives 55, raised to 70,
 * and 400 gives 220, cut to 150. Case 5 moves the player 18 blocks along the look vector if nobody
 * is within 40, or else 2 blocks back along it from the target. Case 6 empties the meter.
 */
private static void sdt(ServerPlayer p,int m){switch(m){case 0->{mirageFan(p,10,30);dash(p,4,52);}case 1->{area(p,10,64,true);p.m_284548_().m_8767_(ParticleTypes.f_123744_,p.m_20185_(),p.m_20186_(),p.m_20189_(),180,5,.5,5,.25);}case 2->{LivingEntity t=nearest(p,24);if(t!=null){t.f_19802_=0;t.m_6469_(p.m_269291_().m_269075_(p),Math.min(150,Math.max(70,t.m_21233_()*.55F)));t.m_7292_(new MobEffectInstance(MobEffects.f_19613_,160,4));p.m_284548_().m_8767_(ParticleTypes.f_123812_,t.m_20185_(),t.m_20186_()+1,t.m_20189_(),1,0,0,0,0);}}case 3->{for(int i=0;i<18;i++){var s=shot(p,0,26);Vec3 v=p.m_20154_().m_82520_((p.m_217043_().m_188500_()-.5)*.6,(p.m_217043_().m_188500_()-.5)*.5,(p.m_217043_().m_188500_()-.5)*.6).m_82541_();s.m_20256_(v.m_82490_(2.25));}}case 4->{for(int i=-2;i<=2;i++){var s=shot(p,3,46);s.m_20256_(p.m_20154_().m_82524_(i*.13F).m_82490_(1.7));}}case 5->{LivingEntity t=nearest(p,40);Vec3 pos=t==null?p.m_20182_().m_82549_(p.m_20154_().m_82490_(18)):t.m_20182_().m_82546_(p.m_20154_().m_82490_(2));p.m_6021_(pos.f_82479_,pos.f_82480_,pos.f_82481_);p.m_284548_().m_8767_(ParticleTypes.f_123760_,p.m_20185_(),p.m_20186_()+1,p.m_20189_(),70,.8,1,.8,.2);}case 6->{JudgementCutEndVfx.start(p,20,72);p.getPersistentData().m_128350_("voidscythe:vergil_sdt_meter",0);}default->{}}}
/**
 * Each shot's offset is (i-(count-1)/2)*.08 on x; for count 4 that is -.12, -.04, .04, .12. Its y
 * offset alternates between .08 and -.04. The result is normalized, then scaled to 2.2.
 */
public static void worldCut(ServerPlayer p){shot(p,1,75);}public static void cruelSun(ServerPlayer p,float power){shot(p,2,power);}public static void mirageFan(ServerPlayer p,int count,float damage){for(int i=0;i<count;i++){var s=shot(p,0,damage);Vec3 v=p.m_20154_().m_82520_((i-(count-1)/2D)*.08,(i&1)==0?.08:-.04,0).m_82541_();s.m_20256_(v.m_82490_(2.2));}}
/**
 * The projectile is returned after spawning so callers can overwrite its motion.
 */
private static SelectedPowerProjectile shot(ServerPlayer p,int kind,float damage){var s=new SelectedPowerProjectile(p.m_284548_(),p,kind,damage);p.m_284548_().m_7967_(s);return s;}
/**
 * cone hits only entities whose direction from the eye has a dot product above .55 with the look
 * vector. The zero-length check avoids normalizing a zero vector. Width only spreads the
 * particles. The Rebellion cooldown table indexes m directly, which works because execute has
 * already wrapped it to 0..7. The other table clamps m to 7, giving 220 ticks for Judgement.
 */
private static void dash(ServerPlayer p,double speed,float damage){Vec3 v=p.m_20154_().m_82541_();p.m_20256_(v.m_82490_(speed));p.f_19864_=true;cone(p,8,damage,4);}private static List<LivingEntity>target(ServerPlayer p,double range){Vec3 eye=p.m_146892_(),end=eye.m_82549_(p.m_20154_().m_82490_(range));return p.m_284548_().m_6443_(LivingEntity.class,new AABB(eye,end).m_82400_(2),e->e!=p&&e.m_6084_()&&!p.m_7307_(e));}private static LivingEntity nearest(ServerPlayer p,double range){return p.m_284548_().m_6443_(LivingEntity.class,p.m_20191_().m_82400_(range),e->e!=p&&e.m_6084_()&&!p.m_7307_(e)).stream().min(Comparator.comparingDouble(p::m_20280_)).orElse(null);}private static void cone(ServerPlayer p,double range,float damage,double width){Vec3 look=p.m_20154_().m_82541_();for(LivingEntity e:target(p,range)){Vec3 to=e.m_146892_().m_82546_(p.m_146892_());if(to.m_82556_()>0&&to.m_82541_().m_82526_(look)>.55){e.f_19802_=0;e.m_6469_(p.m_269291_().m_269075_(p),damage);}}p.m_284548_().m_8767_(ParticleTypes.f_123766_,p.m_20185_()+look.f_82479_*3,p.m_20186_()+1,p.m_20189_()+look.f_82481_*3,12,width*.2,.8,width*.2,0);}private static void area(ServerPlayer p,double radius,float damage,boolean launch){for(LivingEntity e:p.m_284548_().m_6443_(LivingEntity.class,p.m_20191_().m_82400_(radius),e->e!=p&&e.m_6084_()&&!p.m_7307_(e))){e.f_19802_=0;e.m_6469_(p.m_269291_().m_269075_(p),damage);if(launch)e.m_20256_(e.m_20184_().m_82520_(0,.8,0));}p.m_284548_().m_8767_(ParticleTypes.f_123766_,p.m_20185_(),p.m_20186_()+1,p.m_20189_(),45,radius*.5,1,radius*.5,0);}private static int cooldown(String id,int m){if(id.equals("rebellion_sword"))return new int[]{24,45,30,35,70,50,80,160}[m];return new int[]{55,90,100,80,75,45,220,10}[Math.min(m,7)];}private static void finish(ServerPlayer p,String n,int c){p.m_36335_().m_41524_(p.m_21205_().m_41720_(),c);p.m_9236_().m_5594_(null,p.m_20183_(),SoundEvents.f_12317_,SoundSource.PLAYERS,1.4F,.75F);p.m_5661_(Component.m_237113_(n),true);}}
