/*
 * Defines a netherite sword with two forms, each offering three moves. The selected move is a
 * counter in the stack's tag. Sneak-use cycles the move. Plain use on the server checks the
 * cooldown and spends the move's exact chakra cost, then casts the move at targets in a cone ahead
 * of the player. swap replaces the held stack with the other form and copies the tag and damage,
 * so the chosen move and wear carry over.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.system.ChakraSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class AstaDemonSlayerItem extends SwordItem {
    public enum Form { DEMON_SLAYER, DEMON_SLASHER_KATANA }
    private final Form form; private static final String MOVE="AstaMove";
    /**
     * MOVES and COSTS are both indexed as [form.ordinal()][move] and must keep the same 2-by-3
     * shape.
     */
    private static final String[][] MOVES={{"Anti-Magic Negation","Black Divider","Mana Slash"},{"Demon-Dweller Reflection","Mana Slash: Black Crescent","Mana Zone: Dark Cloaked Dimension Slash: Equinox"}};
    private static final int[][] COSTS={{8,22,30},{12,26,58}};
    /**
     * The greatsword gets a damage bonus of 9 and a speed modifier of -3; the katana gets 6 and
     * -2.
     */
    public AstaDemonSlayerItem(Form f, Item.Properties p){super(Tiers.NETHERITE,f==Form.DEMON_SLAYER?9:6,f==Form.DEMON_SLAYER?-3F:-2F,p);form=f;}
    /**
     * floorMod keeps the index in 0..2 however large or negative the stored counter gets, e.g. 4
     * gives 1 and -1 gives 2.
     */
    private int move(ItemStack s){return Math.floorMod(s.m_41784_().m_128451_(MOVE),3);} public Form form(){return form;}
    /**
     * Nothing happens if the hand does not hold this item. The action-bar message names the form
     * being switched to.
     */
    public static void swap(ServerPlayer player, InteractionHand hand){ItemStack old=player.m_21120_(hand); if(!(old.m_41720_() instanceof AstaDemonSlayerItem asta))return; ItemStack next=new ItemStack(asta.form==Form.DEMON_SLAYER?V6Items.ASTA_DEMON_SLASHER_KATANA.get():V6Items.ASTA_DEMON_SLAYER.get()); if(old.m_41782_())next.m_41751_(old.m_41783_().m_6426_()); next.m_41721_(old.m_41773_()); player.m_21008_(hand,next); player.m_5661_(Component.m_237113_(asta.form==Form.DEMON_SLAYER?"Demon-Slasher Katana":"Demon-Slayer Greatsword").m_130940_(ChatFormatting.DARK_PURPLE),true);}
    /**
     * The client returns success at once. On the server, sneaking bumps the counter and shows the
     * new move without casting. Otherwise the cast is refused while the item is cooling down or if
     * the exact cost cannot be spent; after a cast the cooldown is 100 ticks for the third move
     * and 45 for the others.
     */
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand){ItemStack stack=user.m_21120_(hand); if(level.f_46443_) return InteractionResultHolder.m_19092_(stack,true); if(!(user instanceof ServerPlayer player))return InteractionResultHolder.m_19098_(stack); if(player.m_6144_()){stack.m_41784_().m_128405_(MOVE,move(stack)+1);player.m_5661_(Component.m_237113_(MOVES[form.ordinal()][move(stack)]).m_130940_(ChatFormatting.DARK_PURPLE),true);return InteractionResultHolder.m_19090_(stack);} int m=move(stack); if(player.m_36335_().m_41519_(this)||!ChakraSystem.spendExact(player,COSTS[form.ordinal()][m]))return InteractionResultHolder.m_19100_(stack); cast(player,m); player.m_36335_().m_41524_(this,m==2?100:45); return InteractionResultHolder.m_19090_(stack);}
    /**
     * Only the greatsword's first move removes foreign projectiles within 8 blocks, clears effects
     * on targets within 5 blocks in the front half-space and deals 12. Every other move slashes:
     * 18 reach and 38 damage for the katana's third move, 12 and 26 for the greatsword's third,
     * and 8 and 20 otherwise. It draws particles every half block, e.g. 16 points for reach 8.
     */
    private void cast(ServerPlayer p,int m){ServerLevel l=p.m_284548_();Vec3 d=p.m_20154_().m_82541_(); if(form==Form.DEMON_SLAYER&&m==0){l.m_6443_(Projectile.class,p.m_20191_().m_82400_(8),x->x.m_19749_()!=p).forEach(Projectile::m_146870_);targets(p,5,0).forEach(e->{e.m_21219_();e.m_6469_(p.m_269291_().m_269425_(),12);});l.m_8767_(ParticleTypes.f_123789_,p.m_20185_(),p.m_20186_()+1,p.m_20189_(),70,3,2,3,.08);} else{boolean special=form==Form.DEMON_SLASHER_KATANA&&m==2;double reach=special?18:m==2?12:8;float damage=special?38:m==2?26:20;for(LivingEntity e:targets(p,reach,.15)){e.m_21195_(MobEffects.f_19606_);e.m_6469_(p.m_269291_().m_269075_(p),damage);e.m_147240_(m==2?1.6:.8,p.m_20185_()-e.m_20185_(),p.m_20189_()-e.m_20189_());}for(int i=1;i<=(int)(reach*2);i++){Vec3 pos=p.m_146892_().m_82549_(d.m_82490_(i*.5));l.m_8767_(i%3==0?ParticleTypes.f_123766_:new DustParticleOptions(new Vector3f(.04F,.01F,.08F),1.5F),pos.f_82479_,pos.f_82480_,pos.f_82481_,m==2?5:2,.35,.35,.35,.02);}}p.m_5661_(Component.m_237113_(MOVES[form.ordinal()][m]).m_130944_(ChatFormatting.DARK_PURPLE,ChatFormatting.BOLD),true);}
    // Living entities in a cone in front of the player's eyes
    private List<LivingEntity> targets(ServerPlayer p,double r,double dot){Vec3 e=p.m_146892_(),d=p.m_20154_().m_82541_();return p.m_9236_().m_6443_(LivingEntity.class,new AABB(e,e.m_82549_(d.m_82490_(r))).m_82400_(r*.45),x->x!=p&&x.m_6084_()&&x.m_146892_().m_82546_(e).m_82541_().m_82526_(d)>=dot);}
    /**
     * Each melee hit removes two effects from the target before the normal sword hit logic runs.
     */
    @Override public boolean m_7579_(ItemStack stack,LivingEntity target,LivingEntity attacker){target.m_21195_(MobEffects.f_19606_);target.m_21195_(MobEffects.f_19617_);return super.m_7579_(stack,target,attacker);}
    /**
     * While the katana is held, the holder's effect is renewed every inventory tick for 12 ticks
     * at amplifier 1, with particles and icon hidden.
     */
    @Override public void m_6883_(ItemStack s,Level l,Entity e,int i,boolean held){if(held&&form==Form.DEMON_SLASHER_KATANA&&e instanceof LivingEntity le&&!l.f_46443_)le.m_7292_(new MobEffectInstance(MobEffects.f_19596_,12,1,false,false));}
    /**
     * The tooltip reads the stack's current move, so it updates after sneak-use cycles it.
     */
    @Override public void m_7373_(ItemStack s,Level l,List<Component> t,TooltipFlag f){t.add(Component.m_237113_(form==Form.DEMON_SLAYER?"Anti-magic greatsword":"Fast anti-magic katana").m_130940_(ChatFormatting.DARK_PURPLE));t.add(Component.m_237113_("Move: "+MOVES[form.ordinal()][move(s)]).m_130940_(ChatFormatting.GRAY));t.add(Component.m_237113_("Right-click: cast | Sneak + right-click: change move | R: transform").m_130940_(ChatFormatting.DARK_GRAY));}
}
