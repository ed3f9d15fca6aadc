/*
 * Amaterasu fire as a placeable block with a server-side lifetime. BlockCustom defines the block:
 * every living entity inside it is set alight and given the flame effect, and on the server it
 * hands out a ticker for its block entity. AmaterasuBlockEntity counts ticks in age and replaces
 * itself with air once the configured duration is reached. It stores age in NBT, so a reloaded
 * chunk resumes the countdown instead of restarting it.
 */
package net.quavivel.block;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.quavivel.ModConfig;
import net.quavivel.init.ModEffects;
import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

/**
 * Amaterasu's black flames as a block: no collision, lit, no drops, water does not put it out.
 * Anything standing in it catches the Amaterasu flame effect; its block entity counts the ticks
 * and the flame dies after ModConfig.AMATERASU_BLOCK_DURATION.
 */
public class BlockAmaterasuBlock {
    private BlockAmaterasuBlock() {
    }

    public static class BlockCustom extends Block implements EntityBlock {
        public BlockCustom() {
            // Light level is 15 for every state, and a piston push destroys the flame rather than
            // moving it.
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60953_(state -> 15)
                    .m_60910_()
                    .m_60955_()
                    .m_60966_()
                    .m_60918_(SoundType.f_56745_)
                    .m_278166_(PushReaction.DESTROY));
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // An empty collision shape lets entities walk into the block, which is what lets the
            // entity-inside hook fire.
            return Shapes.m_83144_();
        }

        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return Collections.emptyList();
        }

        @Override
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
            // Runs on the server only, and ignores items, projectiles and any other entity that is
            // not living.
            if (level.m_5776_() || !(entity instanceof LivingEntity living))
                return;
            MobEffect flame = ModEffects.AMATERASU_FLAME.get();
            // The effect is added only when absent, so standing in the flame does not keep
            // resetting its 200 ticks (10 seconds); once it runs out, a later tick inside adds it
            // again.
            if (!living.m_21023_(flame))
                living.m_7292_(new MobEffectInstance(flame, 200, 0, false, true));
            // Unlike the effect, burning is reset to 8 seconds on every tick spent inside.
            living.m_20254_(8);
        }

        @Nullable
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new AmaterasuBlockEntity(pos, state);
        }

        @Nullable
        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // There is no ticker on the client and none for any other block entity type, so age
            // advances only on the server.
            if (level.m_5776_() || type != V6NydoRegistries.AMATERASU_BLOCK_ENTITY.get())
                return null;
            return (tickerLevel, pos, tickerState, blockEntity) -> {
                if (blockEntity instanceof AmaterasuBlockEntity flame)
                    flame.tick();
            };
        }
    }

    public static class AmaterasuBlockEntity extends BlockEntity {
        /**
         * Ticks lived so far, saved under "Age".
         */
        private int age;

        public AmaterasuBlockEntity(BlockPos pos, BlockState state) {
            super(V6NydoRegistries.AMATERASU_BLOCK_ENTITY.get(), pos, state);
        }

        private void tick() {
            if (this.f_58857_ == null || this.f_58857_.m_5776_())
                return;
            // With a duration of 100, the hundredth tick makes age 100 and swaps in air with flag
            // 3, which notifies neighbours and clients; earlier ticks only mark the entity dirty
            // so the new age gets saved.
            if (++this.age >= ModConfig.AMATERASU_BLOCK_DURATION)
                this.f_58857_.m_7731_(this.f_58858_, Blocks.f_50016_.m_49966_(), 3);
            else
                this.m_6596_();
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128405_("Age", this.age);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // A missing "Age" tag reads as 0, so the flame gets its full lifetime.
            this.age = tag.m_128451_("Age");
        }
    }
}
