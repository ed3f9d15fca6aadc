/*
 * Defines the taijutsu jutsu item and four techniques that depend on the Byakugan. Each technique
 * is a JutsuEnum that pairs an index, a name key, a rank letter, two numbers and a callback.
 * RangedItem adds an active-owned-Byakugan requirement to the base activation check. castJutsuNow
 * runs that check, then calls the technique's createJutsu callback, and adds one XP only when the
 * callback succeeds. The static helpers find the first taijutsu stack in the jutsu pouch and write
 * it back through its StackRef, so an edited copy only persists after saveTaijutsuStack. Each
 * callback checks the Byakugan again, so calling one directly still does nothing without it.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.entity.EntityEightTrigrams;
import net.quavivel.entity.EntityHakkeshoKeiten;
import net.quavivel.entity.EntityLionfists;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemJutsu.Base;
import net.quavivel.item.ItemJutsu.IJutsuCallback;
import net.quavivel.item.ItemJutsu.JutsuEnum;
import net.quavivel.procedure.ProcedureHakkeKusho;
import net.quavivel.procedure.ProcedureUtils;

public class ItemTaijutsu
{
	/**
	 * Indices 0 to 3 follow declaration order, and RangedItem's constructor passes all four to the
	 * base class in that same order.
	 */
	public static final JutsuEnum HAKKEKUSHO = new JutsuEnum(0, "tooltip.byakugan.vacuumpalm", 'S', 200, 5.5D, new HakkeKushoJutsu());
	public static final JutsuEnum TWIN_LIONS = new JutsuEnum(1, "lionfists", 'S', 200, 50.0D, new EntityLionfists.EC.Jutsu());
	public static final JutsuEnum ROKUJUYONSHO = new JutsuEnum(2, "eighttrigrams", 'S', 300, 100.0D, new RokujuuyonshoJutsu());
	public static final JutsuEnum KAITEN = new JutsuEnum(3, "hakkeshokeiten", 'S', 400, 5.0D, new KaitenJutsu());

    public static boolean hasActiveByakugan(Player player) {
        return ItemByakugan.hasActiveOwnedByakuganInAnyEye(player);
    }

    /**
     * Returns the ItemStack.f_41583_ constant instead of null when no pouch entry is found, so
     * callers need no null handling.
     */
    public static ItemStack findTaijutsuStack(Player player) {
        JutsuPouchInventory.StackRef ref = findTaijutsuRef(player);
        return ref == null ? ItemStack.f_41583_ : ref.get();
    }

    @Nullable
    public static JutsuPouchInventory.StackRef findTaijutsuRef(Player player) {
        // A null player yields null, which findTaijutsuStack and saveTaijutsuStack both treat as
        // having no stack.
        if (player == null) {
            return null;
        }
        return JutsuPouchInventory.findFirst(player, ModItems.TAIJUTSU.get());
    }

    /**
     * Puts the stack into the first taijutsu pouch entry, then saves it; set must run before save
     * so the stored data holds the new stack. With no pouch entry, the call does nothing.
     */
    public static void saveTaijutsuStack(Player player, ItemStack stack) {
        JutsuPouchInventory.StackRef ref = findTaijutsuRef(player);
        if (ref != null) {
            ref.set(stack);
            ref.save();
        }
    }

    public static class RangedItem extends Base
    {
    	public RangedItem()
    	{
    		super(JutsuEnum.Type.TAIJUTSU, HAKKEKUSHO, TWIN_LIONS, ROKUJUYONSHO, KAITEN);
    	}

        /**
         * A non-SUCCESS base result is returned unchanged, and so is SUCCESS when the player's
         * m_150110_().f_35937_ flag is set, which skips the Byakugan requirement. Otherwise a
         * player without an active owned Byakugan gets FAIL. The notice is sent only when the
         * level's m_5776_() is false.
         */
        @Override
        public InteractionResult canActivateJutsu(ItemStack itemStackIn, JutsuEnum jutsuIn, Player player) {
            InteractionResult result = super.canActivateJutsu(itemStackIn, jutsuIn, player);
            if (result != InteractionResult.SUCCESS || player.m_150110_().f_35937_) {
                return result;
            }

            if (!ItemTaijutsu.hasActiveByakugan(player)) {
                if (!player.m_9236_().m_5776_()) {
                    player.m_5661_(Component.m_237115_("chattext.taijutsu.requires_active_byakugan"), true);
                }
                return InteractionResult.FAIL;
            }
            return InteractionResult.SUCCESS;
        }

        /**
         * Non-player casters skip the activation check and earn no XP. For players the check runs
         * first, and one XP is added only when createJutsu returns true. A refused cast therefore
         * gains nothing, and neither does a Kaiten cast that only stops the running Kaiten, since
         * that returns false.
         */
        public boolean castJutsuNow(ItemStack stack, LivingEntity entity, JutsuEnum jutsu, float statBonus) {
            if (!(entity instanceof Player player)) {
                return jutsu.jutsu.createJutsu(stack, entity, statBonus);
            }
            if (canActivateJutsu(stack, jutsu, player) != InteractionResult.SUCCESS) {
                return false;
            }
            if (jutsu.jutsu.createJutsu(stack, player, statBonus)) {
                addJutsuXpExternal(stack, jutsu, 1);
                return true;
            }
            return false;
        }

    	/**
    	 * Adds one line per registered jutsu: Learned or Locked from isJutsuEnabled, current over
    	 * required XP, and the chakra cost passed through formatChakra.
    	 */
    	@Override
    	public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> list, TooltipFlag flag)
    	{
    		super.m_7373_(stack, world, list, flag);
            list.add(Component.m_237115_("tooltip.taijutsu.requires_byakugan").m_130940_(ChatFormatting.AQUA));
            list.add(Component.m_237115_("tooltip.taijutsu.active_byakugan").m_130940_(ChatFormatting.GRAY));
            for (JutsuEnum jutsu : getJutsuList()) {
                boolean learned = isJutsuEnabled(stack, jutsu);
                int xp = getJutsuXpExternal(stack, jutsu);
                int required = getJutsuRequiredXpExternal(stack, jutsu);
                list.add(Component.m_237113_(learned ? "Learned: " : "Locked: ")
                        .m_130940_(learned ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                        .m_7220_(jutsu.getName())
                        .m_7220_(Component.m_237113_(" XP " + xp + "/" + required).m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(" Chakra " + formatChakra(jutsu.chakraUsage)).m_130940_(ChatFormatting.DARK_AQUA)));
            }
    	}

        /**
         * Whole numbers print without a fraction: 50.0 gives "50", while 5.5 stays "5.5". The
         * check casts to long, so values outside the long range fall through to Double.toString.
         */
        private static String formatChakra(double value) {
            return value == (long) value ? Long.toString((long) value) : Double.toString(value);
        }
    }

    private static class HakkeKushoJutsu implements IJutsuCallback
    {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float strength)
        {
            // Plays the sound at the caster's position and hands the charged strength and the
            // stack to ProcedureHakkeKusho.executeCharged. Non-players and players without an
            // active Byakugan get false.
            if (entity instanceof Player player && hasActiveByakugan(player)) {
                player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.HAKKEKUSHO.get(), SoundSource.PLAYERS, 1, 1);
                ProcedureHakkeKusho.executeCharged(player, strength, stack);

                return true;
            }
            return false;
        }

        @Override
        public float getPowerupDelay()
        {
            return 10f;
        }

        @Override
        public float getMaxPower(){
            return 200f;
        }

        /**
         * The cost is computed per caster by ItemByakugan.getKushoChakraUsage, not read from the
         * enum.
         */
        public double getChakraUsage(JutsuEnum jutsuIn, LivingEntity livingIn) {
            return ItemByakugan.getKushoChakraUsage(livingIn);
        }

        // Shows the active Byakugan veins while the jutsu is being used.
        @Override
        public void onUsingTick(ItemStack stack, LivingEntity entity, float strength)
        {
            if (entity instanceof Player p) {
                ItemByakugan.showActiveByakuganVeins(p, 2);
            }
        }
    }

    private static class RokujuuyonshoJutsu implements IJutsuCallback
    {
        /**
         * Base cooldown in ticks, before the ninja-level modifier scales it.
         */
        private static final long COOLDOWN_TICKS = 1200;

        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float strength)
        {
            // Applies a 240-tick effect at amplifier 3 and spawns an EntityEightTrigrams bound to
            // the player. It then stores a cooldown for ROKUJUYONSHO on the casting stack, but
            // only when that stack's item is an ItemJutsu.Base.
            if (entity instanceof Player player && hasActiveByakugan(player)) {
                // Already active: don't start another one.
                if(EntityEightTrigrams.EC.isActivated(player)){
                    return false;
                }

                player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.HAKKEROKUJUUYONSHOU.get(), SoundSource.NEUTRAL, 1,1);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 240, 3, false, false));

                player.m_9236_().m_7967_(new EntityEightTrigrams.EC(player));

                if (stack.m_41720_() instanceof Base jutsu) {
                    // The stored cooldown is an absolute level time from m_46467_. With a time of
                    // 5000 and a modifier of 0.5 it is 5000 + 600 = 5600. The long cast truncates
                    // any fraction of the scaled ticks.
                    long cd = player.m_9236_().m_46467_() + (long) (ProcedureUtils.getCDModifier(PlayerTracker.getNinjaLevel(player))*COOLDOWN_TICKS);
                    jutsu.setJutsuCooldown(stack, ROKUJUYONSHO, cd);
                }

                return true;
            }
            return false;
        }

        public double getChakraUsage(JutsuEnum jutsuIn, LivingEntity livingIn) {
            return ItemByakugan.getRokujuyonshoChakraUsage(livingIn);
        }
    }

    private static class KaitenJutsu implements IJutsuCallback
    {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float strength)
        {
            // Works as a toggle. Casting while a Kaiten belonging to the player exists stops it
            // and returns false, so no XP is awarded for the stop. A new cast needs at least
            // getKaitenChakraUsage in the chakra pathway, or the warning is shown. This branch
            // only reads the amount and draws no chakra itself.
            if (entity instanceof Player player && hasActiveByakugan(player)) {
                net.quavivel.entity.EntityHakkeshoKeiten.EC activeKaiten = getActiveKaiten(player);
                if (activeKaiten != null) {
                    activeKaiten.stopKaiten();
                    return false;
                }

                if (Chakra.pathway(player).getAmount() < ItemByakugan.getKaitenChakraUsage(player)) {
                    Chakra.pathway(player).warningDisplay();
                    return false;
                }

                player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.HAKKESHOKAITEN.get(), SoundSource.NEUTRAL, 1, 1);
                player.m_9236_().m_7967_(new net.quavivel.entity.EntityHakkeshoKeiten.EC(player, stack));
                return true;
            }
            return false;
        }

        @Override
        public boolean isActivated(LivingEntity livingIn) {
            return livingIn instanceof Player player && getActiveKaiten(player) != null;
        }

        @Override
        public void deactivate(LivingEntity livingIn) {
            if (livingIn instanceof Player player) {
                net.quavivel.entity.EntityHakkeshoKeiten.EC activeKaiten = getActiveKaiten(player);
                if (activeKaiten != null) {
                    activeKaiten.stopKaiten();
                }
            }
        }

        public double getChakraUsage(JutsuEnum jutsuIn, LivingEntity livingIn) {
            return ItemByakugan.getKaitenChakraUsage(livingIn);
        }

        @Override
        public void onUsingTick(ItemStack stack, LivingEntity entity, float strength) {
            // While use continues, creates a new Kaiten whenever none is found, so one that ended
            // during the hold starts again. Because isActivated is checked first, the stop branch
            // in createJutsu is never reached from here.
            if (entity instanceof Player player && !isActivated(player)) {
                createJutsu(stack, player, strength);
            }
        }

        /**
         * First checks whether player.m_20202_() is a Kaiten entity. Otherwise it searches the box
         * from m_20191_().m_82400_(8.0D) for a Kaiten whose summoner equals the player and returns
         * the first match, or null.
         */
        private static net.quavivel.entity.EntityHakkeshoKeiten.EC getActiveKaiten(Player player) {
            if (player.m_20202_() instanceof net.quavivel.entity.EntityHakkeshoKeiten.EC kaiten) {
                return kaiten;
            }
            return player.m_9236_()
                    .m_6443_(net.quavivel.entity.EntityHakkeshoKeiten.EC.class, player.m_20191_().m_82400_(8.0D), kaiten -> player.equals(kaiten.getSummoner()))
                    .stream()
                    .findFirst()
                    .orElse(null);
        }
    }

    private ItemTaijutsu () {}
}
