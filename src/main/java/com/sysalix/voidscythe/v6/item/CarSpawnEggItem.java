package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.v6.entity.LegendaryCarEntity;
import com.sysalix.voidscythe.v6.registry.V6Entities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Places a LegendaryCarEntity of this egg's variant on the clicked face, facing the way the player
 * looks. The plain car egg (variant 0) paints its car a random color; the others are untinted.
 */
public final class CarSpawnEggItem extends Item {
    private final int variant;

    public CarSpawnEggItem(int variant, Properties properties) {
        super(properties);
        this.variant = variant;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // The client reports success for the swing without spawning anything; the car is made only
        // on the server.
        if (!(context.m_43725_() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        LegendaryCarEntity car = V6Entities.LEGENDARY_CAR.get().m_20615_(level);
        // Entity creation can return null, and then nothing is placed or used up.
        if (car == null) return InteractionResult.FAIL;
        // The car goes in the block next to the clicked face, centered in x and z, on that block's
        // floor.
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        Player player = context.m_43723_();
        car.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                player == null ? 0.0F : player.m_146908_(), 0.0F);
        car.setVariant(this.variant);
        // The random value is 0 to 0xFFFFFF, any RGB color, and never the negative untinted value.
        if (this.variant == 0) car.setColor(level.f_46441_.m_188503_(0x1000000));
        level.m_7967_(car);
        // Creative players keep the egg.
        if (player == null || !player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
