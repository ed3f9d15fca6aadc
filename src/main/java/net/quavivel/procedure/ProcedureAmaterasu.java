package net.quavivel.procedure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Chakra;
import net.quavivel.ModConfig;
import net.quavivel.Particles;
import net.quavivel.init.ModBlocks;
import net.quavivel.init.ModEffects;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDynamicMangekyo;
import net.quavivel.item.ItemMangekyoSharingan;

/**
 * Amaterasu, held: pressing the key (the Mangekyo's chakra cost is paid then) starts the gaze, and
 * while it is held, every {@link #IGNITE_INTERVAL} ticks what the user looks at within
 * {@link #RANGE} blocks is set alight with black flames, for a tenth of the cost each time. A
 * living target gets the Amaterasu flame effect and the direct damage; a block face gets an
 * Amaterasu flame block. Releasing the key, or running out of chakra, ends it.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public class ProcedureAmaterasu {
	public static final double RANGE = 36.0D;
	private static final String ACTIVE_KEY = "AmaterasuGazeActive";
	private static final String COST_KEY = "AmaterasuGazeCost";
	private static final int IGNITE_INTERVAL = 10;
	private static final int FLAME_TICKS = 200;
	private static final float DIRECT_DAMAGE = 8.0F;

	public static void execute(Level world, Player player, boolean pressed) {
		if (player == null || world.m_5776_())
			return;
		CompoundTag data = player.getPersistentData();
		// Releasing clears both keys, so the next press pays the full cost again.
		if (!pressed) {
			data.m_128473_(ACTIVE_KEY);
			data.m_128473_(COST_KEY);
			return;
		}
		// Repeated press events while the gaze is active are ignored and charge nothing.
		if (data.m_128471_(ACTIVE_KEY))
			return;
		double cost = ItemMangekyoSharingan.getAmaterasuChakraUsage(player);
		// Dynamic Mangekyo eyes use the owner's base cost; their own handler checked the eye.
		if (cost == Double.MAX_VALUE && DojutsuSlotInventory.getActiveDojutsu(player).m_41720_() instanceof ItemDynamicMangekyo.Base)
			cost = 100.0D;
		// Double.MAX_VALUE means the gaze is not available, and nothing happens.
		if (cost == Double.MAX_VALUE)
			return;
		// Creative players pay nothing.
		if (!player.m_7500_() && !Chakra.pathway(player).consume(cost)) {
			Chakra.pathway(player).warningDisplay();
			return;
		}
		data.m_128379_(ACTIVE_KEY, true);
		// The press cost is stored so the held drain is a tenth of it. A cost of 100 drains 10
		// every 10 ticks.
		data.m_128347_(COST_KEY, cost);
		ignite(world, player);
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		Player player = event.player;
		// Acts once per tick, at END, on the server, and only while the gaze is active.
		if (event.phase != TickEvent.Phase.END || player.m_9236_().m_5776_() || !player.getPersistentData().m_128471_(ACTIVE_KEY))
			return;
		// Death or spectator mode ends the gaze the same way a release does.
		if (!player.m_6084_() || player.m_5833_()) {
			execute(player.m_9236_(), player, false);
			return;
		}
		// A new ignite happens every 10 ticks, which is twice a second.
		if (player.f_19797_ % IGNITE_INTERVAL != 0)
			return;
		double cost = player.getPersistentData().m_128459_(COST_KEY) * 0.1D;
		if (!player.m_7500_() && !Chakra.pathway(player).consume(cost)) {
			Chakra.pathway(player).warningDisplay();
			execute(player.m_9236_(), player, false);
			return;
		}
		ignite(player.m_9236_(), player);
	}

	private static void ignite(Level world, Player player) {
		HitResult hit = ProcedureUtils.objectEntityLookingAt(player, RANGE, 0.5D);
		// A hit on an entity that is not living does nothing.
		if (hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target) {
			target.m_147207_(new MobEffectInstance(ModEffects.AMATERASU_FLAME.get(), FLAME_TICKS, 0, false, true), player);
			// 200 ticks / 20 = 10 seconds of fire, matching the effect's length.
			target.m_20254_(FLAME_TICKS / 20);
			target.m_6469_(player.m_269291_().m_269075_(player), ModConfig.getAmaterasuDirectDamage(target, DIRECT_DAMAGE));
			Particles.spawnParticle(world, Particles.Types.SMOKE, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(),
					20, target.m_20205_() * 0.4D, target.m_20206_() * 0.4D, target.m_20205_() * 0.4D, 0.0D, 0.05D, 0.0D, new int[] { 0xF0050505, 40, 20 });
		} else if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK
				&& ProcedureUtils.canJutsuModifyTerrain(world) && ModBlocks.AMATERASU_BLOCK.get() instanceof Block block) {
			// The flame goes into the space on the hit face's side, and only if that space is
			// replaceable. The hit block itself is left as it is.
			BlockPos pos = blockHit.m_82425_().m_121945_(blockHit.m_82434_());
			if (world.m_8055_(pos).m_247087_())
				world.m_7731_(pos, block.m_49966_(), 3);
		}
	}
}
