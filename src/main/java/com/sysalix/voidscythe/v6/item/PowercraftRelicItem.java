/*
 * One item class serves two move sets, chosen by the Kind given at construction: GOKU with seven
 * moves and LUFFY with six. m_7203_ returns early when lv.f_46443_ is set, fails for a
 * non-ServerPlayer or a player LegendaryAccess rejects, and then cycles or fires depending on
 * p.m_6144_(). usePrimary checks an item-wide cooldown, dispatches the selected index to goku or
 * luffy, and only on success starts a cooldown from cd and shows the move name. All per-stack
 * state lives in the stack's tag: the selected index, the Goku ki pool and form counter, the hair
 * flag and the Luffy gear flag.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.entity.SelectedPowerProjectile;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PowercraftRelicItem extends Item implements LegendaryAbilityItem {
    public enum Kind {GOKU, LUFFY}
    /**
     * SELECTED holds the move index, KI the remaining ki, FORM the Goku form counter (written as 0
     * to 2) and GEAR whether Gear Second is on.
     */
    private static final String SELECTED = "SelectedMove", KI = "GokuKi", FORM = "GokuForm", GEAR = "LuffyGearTwo";
    /**
     * Positions matter because goku, luffy and cd switch on them. For example, index 4 is Spirit
     * Bomb for GOKU and Conqueror's Haki for LUFFY.
     */
    private static final String[] GOKU = {"Transform","Kamehameha","Instant Transmission","Dragon Fist","Spirit Bomb","Toggle Hair","Charge Ki"};
    private static final String[] LUFFY = {"Gear Second","Gum-Gum Gatling","Gum-Gum Rocket","Red Hawk","Conqueror's Haki","Gum-Gum Pistol"};
    /**
     * Fixed for each item instance. moves(), cd, the dispatch in usePrimary and the message colour
     * all branch on it.
     */
    private final Kind kind;
    public PowercraftRelicItem(Kind kind, Properties p) { super(p); this.kind = kind; }
    private String[] moves() { return kind == Kind.GOKU ? GOKU : LUFFY; }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level lv, Player u, InteractionHand h) {
        ItemStack s = u.m_21120_(h); if (lv.f_46443_) return InteractionResultHolder.m_19092_(s, true);
        if (!(u instanceof ServerPlayer p) || !LegendaryAccess.isAllowed(p)) return InteractionResultHolder.m_19100_(s);
        boolean done = p.m_6144_() ? useSecondary(p, h, s) : usePrimary(p, h, s);
        return done ? InteractionResultHolder.m_19090_(s) : InteractionResultHolder.m_19100_(s);
    }
    @Override public boolean usePrimary(ServerPlayer p, InteractionHand h, ItemStack s) {
        // The cooldown is keyed by this item rather than by move, so while any move is cooling
        // down, every move on the item is blocked.
        if (p.m_36335_().m_41519_(this)) return false; int i = getSelectedAbilityIndex(s);
        boolean ok = kind == Kind.GOKU ? goku(p,s,i) : luffy(p,s,i);
        // The cooldown and the message only follow a successful move, so a Goku move refused for
        // lack of ki costs nothing and starts no cooldown.
        if (ok) { p.m_36335_().m_41524_(this, cd(i)); p.m_5661_(Component.m_237113_(moves()[i]).m_130940_(kind==Kind.GOKU?ChatFormatting.GOLD:ChatFormatting.RED), true); }
        return ok;
    }
    /**
     * Wraps through selectAbility: GOKU goes from 6 to 0, and LUFFY from 5 to 0.
     */
    @Override public boolean useSecondary(ServerPlayer p, InteractionHand h, ItemStack s) { return selectAbility(p,h,s,getSelectedAbilityIndex(s)+1); }
    @Override public int getAbilityCount(ItemStack s) { return moves().length; }
    @Override public String getAbilityName(ItemStack s, int i) { return moves()[Math.floorMod(i,moves().length)]; }
    @Override public int getSelectedAbilityIndex(ItemStack s) { return Math.floorMod(s.m_41784_().m_128451_(SELECTED), moves().length); }
    @Override public boolean selectAbility(ServerPlayer p, InteractionHand h, ItemStack s, int i) { int v=Math.floorMod(i,moves().length); s.m_41784_().m_128405_(SELECTED,v); p.m_5661_(Component.m_237113_(moves()[v]),true); return true; }
    @Override public boolean m_5812_(ItemStack s) { return true; }

    /**
     * Cooldowns follow the same order as the move arrays. GOKU Spirit Bomb (4) gives 120 and LUFFY
     * Gum-Gum Rocket (2) gives 25. The only caller passes the already wrapped selected index.
     */
    private int cd(int i) { return kind==Kind.GOKU ? new int[]{20,30,45,80,120,5,4}[i] : new int[]{20,30,25,45,120,20}[i]; }
    // Ki lives on the stack and counts as full (1000) until first written.
    private boolean spend(ItemStack s, int c) { int ki = s.m_41784_().m_128441_(KI)? s.m_41783_().m_128451_(KI):1000; if(ki<c)return false; s.m_41783_().m_128405_(KI,ki-c); return true; }
    /**
     * Case 0 steps FORM 0, 1, 2, 0 and uses the other particle only at 2. Case 1 costs 10 ki and
     * passes 42 + FORM*16 to spawn, so form 2 gives 74. Case 2 costs 40 and casts a block ray 32
     * units along p.m_20154_(). On a miss the target is the ray end; otherwise it is the hit point
     * pulled back 1.2 units. Case 3 costs 300, case 4 costs 450, and case 5 flips RenderHair. Case
     * 6 adds 125 ki capped at 1000, so 950 becomes 1000. Each costed case calls spend, which
     * changes nothing when ki is short.
     */
    private boolean goku(ServerPlayer p, ItemStack s, int i) { ServerLevel l=p.m_284548_(); switch(i){ case 0: int f=(s.m_41784_().m_128451_(FORM)+1)%3; s.m_41783_().m_128405_(FORM,f); l.m_8767_(f==2?ParticleTypes.f_123810_:ParticleTypes.f_123744_,p.m_20185_(),p.m_20186_()+1,p.m_20189_(),90,1,1.2,1,.12); return true; case 1: if(!spend(s,10))return false; spawn(p,3,42+s.m_41783_().m_128451_(FORM)*16); return true; case 2: if(!spend(s,40))return false; Vec3 a=p.m_146892_(), b=a.m_82549_(p.m_20154_().m_82490_(32)); HitResult hr=l.m_45547_(new ClipContext(a,b,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p)); Vec3 t=hr.m_6662_()==HitResult.Type.MISS?b:hr.m_82450_().m_82546_(p.m_20154_().m_82490_(1.2)); l.m_8767_(ParticleTypes.f_123760_,p.m_20185_(),p.m_20186_()+1,p.m_20189_(),45,.4,.8,.4,.2); p.m_6021_(t.f_82479_,t.f_82480_,t.f_82481_); l.m_8767_(ParticleTypes.f_123760_,p.m_20185_(),p.m_20186_()+1,p.m_20189_(),45,.4,.8,.4,.2); return true; case 3: if(!spend(s,300))return false; spawn(p,5,80); p.m_20256_(p.m_20154_().m_82490_(1.4).m_82520_(0,.15,0)); p.f_19864_=true; return true; case 4: if(!spend(s,450))return false; spawn(p,4,140); return true; case 5: boolean show=!s.m_41784_().m_128471_("RenderHair"); s.m_41783_().m_128379_("RenderHair",show); p.m_5661_(Component.m_237113_("Goku hair: "+(show?"shown":"hidden")),true); return true; case 6: int k=Math.min(1000,(s.m_41784_().m_128441_(KI)?s.m_41783_().m_128451_(KI):1000)+125); s.m_41783_().m_128405_(KI,k); l.m_8767_(ParticleTypes.f_123745_,p.m_20185_(),p.m_20186_()+1,p.m_20189_(),35,.7,1,.7,.1); p.m_5661_(Component.m_237113_("Ki "+k+" / 1000"),true); return true; } return false; }
    /**
     * Gear Second sets m to 1.45. Gatling fires 8 projectiles with a small random spread, each
     * with value 12*m, which is 17.4 in gear. Rocket scales the push 2.5 in gear and 1.9
     * otherwise. Red Hawk passes 34*m and then calls m_20254_(8). Haki searches radius 26 in gear
     * and 20 otherwise, applies two effects to entities other than p that pass m_6084_ and fail
     * p.m_7307_, and hurts only non-players by 8*m. Its 180 particles form rings at nine radii,
     * from 0 to 8/9 of rad. No Luffy case spends ki, and every case returns true.
     */
    private boolean luffy(ServerPlayer p, ItemStack s, int i) { ServerLevel l=p.m_284548_(); boolean g=s.m_41784_().m_128471_(GEAR); float m=g?1.45f:1f; switch(i){ case 0: s.m_41783_().m_128379_(GEAR,!g); l.m_8767_(ParticleTypes.f_123777_,p.m_20185_(),p.m_20186_()+1,p.m_20189_(),55,.5,.9,.5,.08); return true; case 1: for(int n=0;n<8;n++){ SelectedPowerProjectile bb=new SelectedPowerProjectile(l,p,6,12*m); var v=p.m_20154_().m_82520_((l.f_46441_.m_188500_()-.5)*.14,(l.f_46441_.m_188500_()-.5)*.12,(l.f_46441_.m_188500_()-.5)*.14).m_82541_(); bb.m_20256_(v.m_82490_(2)); l.m_7967_(bb);} return true; case 2: Vec3 v=p.m_20154_(); p.m_20256_(v.m_82490_(g?2.5:1.9).m_82520_(0,.2,0)); p.f_19864_=true; l.m_8767_(ParticleTypes.f_123796_,p.m_20185_(),p.m_20186_()+1,p.m_20189_(),20,.3,.4,.3,.15); return true; case 3: SelectedPowerProjectile r=spawn(p,6,34*m); r.m_20254_(8); return true; case 4: double rad=g?26:20; for(LivingEntity e:l.m_6443_(LivingEntity.class,p.m_20191_().m_82400_(rad),e->e!=p&&e.m_6084_()&&!p.m_7307_(e))) { e.m_7292_(new MobEffectInstance(MobEffects.f_19597_,120,4)); e.m_7292_(new MobEffectInstance(MobEffects.f_19613_,160,2)); if(!(e instanceof Player)) e.m_6469_(p.m_269291_().m_269075_(p),8*m);} for(int n=0;n<180;n++){ double a=Math.PI*2*n/180, rr=rad*(n%9)/9; l.m_8767_(ParticleTypes.f_123789_,p.m_20185_()+Math.cos(a)*rr,p.m_20186_()+.25,p.m_20189_()+Math.sin(a)*rr,1,0,0,0,0);} return true; case 5: spawn(p,6,24*m); return true; } return false; }
    /**
     * Spawns the projectile, plays the sound and returns the projectile, so that Red Hawk can
     * adjust it after it is added.
     */
    private static SelectedPowerProjectile spawn(ServerPlayer p, int k, float d) { SelectedPowerProjectile bb=new SelectedPowerProjectile(p.m_284548_(),p,k,d); p.m_284548_().m_7967_(bb); p.m_9236_().m_5594_(null,p.m_20183_(),SoundEvents.f_12317_,SoundSource.PLAYERS,1.5f,.9f); return bb;}
    /**
     * The move line uses getAbilityName on the wrapped index, matching what usePrimary would fire.
     */
    @Override public void m_7373_(ItemStack s, Level l, List<Component> t, TooltipFlag f){ t.add(Component.m_237113_(kind==Kind.GOKU?"Powercraft Goku moves in one Legendary item.":"The fruit vanishes in-hand; only its rubber powers remain.").m_130940_(ChatFormatting.GRAY)); t.add(Component.m_237113_("Move: "+getAbilityName(s,getSelectedAbilityIndex(s))).m_130940_(ChatFormatting.AQUA)); t.add(Component.m_237113_("Right-click: use | Sneak right-click / wheel: select").m_130940_(ChatFormatting.DARK_GRAY)); }
}
