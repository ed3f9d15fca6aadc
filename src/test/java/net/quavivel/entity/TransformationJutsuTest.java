/*
 * Loads a disguise from a saved tag in which the UUIDs name Steve and a cow. The integer ids in
 * the same tag belong to two unrelated zombies. After a few ticks, Steve must carry the effect
 * while the zombie holding the old user id does not. The zombie holding the old clone id must not
 * have moved, and exactly one cow may stand near Steve. Removing the disguise must leave that
 * zombie alive.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** A disguise loaded from disk whose saved ids now name other entities finds its user by UUID and leaves them alone. */
class TransformationJutsuTest {
    @Test
    void reloadedDisguiseLeavesEntitiesWithItsOldIdsAlone() {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerLevel level = h.level();
        ServerPlayer steve = h.player();
        Cow target = EntityType.f_20557_.m_20615_(level);
        Zombie oldUserId = EntityType.f_20501_.m_20615_(level);
        Zombie oldCloneId = EntityType.f_20501_.m_20615_(level);
        target.m_6034_(7700.0D, 100.0D, 7000.0D);
        oldUserId.m_6034_(7703.0D, 100.0D, 7000.0D);
        oldCloneId.m_6034_(7706.0D, 100.0D, 7000.0D);
        for (var e : new net.minecraft.world.entity.Mob[] {target, oldUserId, oldCloneId}) {
            e.m_20242_(true);
            e.m_21557_(true);
            level.m_7967_(e);
        }
        // The ids point at the wrong entities on purpose: "userId" is oldUserId's id and "cloneId"
        // is oldCloneId's, so any lookup by id would pick those zombies instead of Steve and the
        // clone.
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("userUuid", steve.m_20148_());
        tag.m_128362_("targetUuid", target.m_20148_());
        tag.m_128405_("userId", oldUserId.m_19879_());
        tag.m_128405_("targetId", target.m_19879_());
        tag.m_128405_("cloneId", oldCloneId.m_19879_());
        EntityTransformationJutsu.EC disguise = new EntityTransformationJutsu.EC(level);
        // The tag is read before the disguise is added, as it would be when loaded from disk.
        disguise.m_7378_(tag);
        try {
            assertTrue(level.m_7967_(disguise));
            // Three ticks give the loaded disguise time to find its user and set up its clone
            // before anything is checked.
            for (int i = 0; i < 3; i++) ServerLauncher.tick();
            assertTrue(steve.m_21023_(MobEffects.f_19609_), "the user is found by its UUID");
            assertFalse(oldUserId.m_21023_(MobEffects.f_19609_));
            // Still at the 7706 it was placed at, so the disguise has not taken this zombie over
            // as its clone.
            assertEquals(7706.0D, oldCloneId.m_20185_());
            // The box is Steve's bounds grown by 2 on each side; the real cow stands at its own
            // spot, so the single cow counted is the clone.
            assertEquals(1, level.m_45976_(Cow.class, steve.m_20191_().m_82400_(2.0D)).size(), "one clone of the target");

            disguise.m_146870_();
            ServerLauncher.tick();
            assertFalse(oldCloneId.m_213877_(), "an unrelated mob outlives the disguise");
        } finally {
            disguise.m_146870_();
            target.m_146870_();
            oldUserId.m_146870_();
            oldCloneId.m_146870_();
            // The effect the disguise gave is taken off Steve so that it does not outlast the
            // test.
            steve.m_21195_(MobEffects.f_19609_);
        }
    }
}
