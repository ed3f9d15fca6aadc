// Stand-in for software.bernie.geckolib.core.animatable.model.CoreGeoBone (GeckoLib 4): a bone's transform.
package software.bernie.geckolib.core.animatable.model;

import java.util.List;

/**
 * GeckoLib's interface also declares pivot, snapshot and change-marking members, and this stub has
 * none of them.
 */
public interface CoreGeoBone {
    String getName();

    CoreGeoBone getParent();

    float getRotX();

    float getRotY();

    float getRotZ();

    float getPosX();

    float getPosY();

    float getPosZ();

    float getScaleX();

    float getScaleY();

    float getScaleZ();

    void setRotX(float rotation);

    void setRotY(float rotation);

    void setRotZ(float rotation);

    void setPosX(float position);

    void setPosY(float position);

    void setPosZ(float position);

    void setScaleX(float scale);

    void setScaleY(float scale);

    void setScaleZ(float scale);

    boolean isHidden();

    void setHidden(boolean hidden);

    void setChildrenHidden(boolean hideChildren);

    boolean isHidingChildren();

    List<? extends CoreGeoBone> getChildBones();

    default void updateRotation(float xRot, float yRot, float zRot) {
        setRotX(xRot);
        setRotY(yRot);
        setRotZ(zRot);
    }

    default void updatePosition(float posX, float posY, float posZ) {
        setPosX(posX);
        setPosY(posY);
        setPosZ(posZ);
    }

    default void updateScale(float scaleX, float scaleY, float scaleZ) {
        setScaleX(scaleX);
        setScaleY(scaleY);
        setScaleZ(scaleZ);
    }
}
