// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft 1.20.1): the client's copy of a level; entities are put in under the ids the server gave them.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() {
        return allEntities();
    }

    /** players */
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e instanceof AbstractClientPlayer p) {
                out.add(p);
            }
        }
        return out;
    }

    /** addFreshEntity: the client level takes no fresh entities; they come from the server or through putNonPlayerEntity. */
    @Override
    public boolean m_7967_(Entity entity) {
        return false;
    }

    /** putNonPlayerEntity */
    public void m_104627_(int id, Entity entity) {
        addEntity(id, entity);
    }

    /** addPlayer */
    public void m_104630_(int id, AbstractClientPlayer player) {
        addEntity(id, player);
    }

    private void addEntity(int id, Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return;
        }
        m_171642_(id, Entity.RemovalReason.DISCARDED);
        entity.m_20234_(id);
        entities.put(id, entity);
    }

    /** removeEntity */
    public void m_171642_(int id, Entity.RemovalReason reason) {
        Entity entity = entities.remove(id);
        if (entity != null) {
            entity.m_142687_(reason);
        }
    }
}
