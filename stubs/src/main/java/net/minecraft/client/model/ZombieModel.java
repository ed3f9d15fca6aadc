// Stand-in for net.minecraft.client.model.ZombieModel (Minecraft 1.20.1): the zombie's humanoid model; nothing is drawn.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.Zombie;

/**
 * Arms swing as a plain biped; vanilla holds them raised.
 */
public class ZombieModel<T extends Zombie> extends HumanoidModel<T> {
    public ZombieModel(ModelPart root) {
        super(root);
    }
}
