// Stand-in for net.minecraft.client.Camera (Minecraft 1.20.1): the camera position, angles and entity; nothing moves it here.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private boolean initialized;
    private Entity entity;
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** getXRot */
    public float m_90589_() {
        return xRot;
    }

    /** getYRot */
    public float m_90590_() {
        return yRot;
    }

    /** getEntity */
    public Entity m_90592_() {
        return entity;
    }

    /** isInitialized */
    public boolean m_90593_() {
        return initialized;
    }

    /** isDetached */
    public boolean m_90594_() {
        return detached;
    }

    /** rotation */
    public Quaternionf m_253121_() {
        return rotation;
    }
}
