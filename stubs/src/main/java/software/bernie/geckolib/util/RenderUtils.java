// Stand-in for software.bernie.geckolib.util.RenderUtils (GeckoLib 4): pose-stack helpers for bones and cubes.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Vector3f;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

public final class RenderUtils {
    private RenderUtils() {
    }

    public static void translateToPivotPoint(PoseStack poseStack, GeoCube cube) {
        poseStack.m_85837_(cube.pivot().f_82479_ / 16f, cube.pivot().f_82480_ / 16f, cube.pivot().f_82481_ / 16f);
    }

    public static void translateAwayFromPivotPoint(PoseStack poseStack, GeoCube cube) {
        poseStack.m_85837_(-cube.pivot().f_82479_ / 16f, -cube.pivot().f_82480_ / 16f, -cube.pivot().f_82481_ / 16f);
    }

    public static void rotateMatrixAroundCube(PoseStack poseStack, GeoCube cube) {
        poseStack.m_252781_(new org.joml.Quaternionf().rotationZYX((float) cube.rotation().f_82481_, (float) cube.rotation().f_82480_, (float) cube.rotation().f_82479_));
    }

    public static void prepMatrixForBone(PoseStack poseStack, GeoBone bone) {
        poseStack.m_85837_(bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        poseStack.m_85837_(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
        poseStack.m_252781_(new org.joml.Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        poseStack.m_85841_(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        poseStack.m_85837_(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }

    /** Flat cubes whose normal points inward get it flipped. */
    public static void fixInvertedFlatCube(GeoCube cube, Vector3f normal) {
        if (normal.x() < 0 && (cube.size().f_82480_ == 0 || cube.size().f_82481_ == 0)) normal.mul(-1, 1, 1);
        if (normal.y() < 0 && (cube.size().f_82479_ == 0 || cube.size().f_82481_ == 0)) normal.mul(1, -1, 1);
        if (normal.z() < 0 && (cube.size().f_82479_ == 0 || cube.size().f_82480_ == 0)) normal.mul(1, 1, -1);
    }

    /** A new pose stack holding a copy of the top pose. */
    public static PoseStack copyPoseStack(PoseStack poseStack) {
        PoseStack newStack = new PoseStack();
        newStack.m_85850_().m_252922_().set(poseStack.m_85850_().m_252922_());
        newStack.m_85850_().m_252943_().set(poseStack.m_85850_().m_252943_());
        return newStack;
    }
}
