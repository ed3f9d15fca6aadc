// Stand-in for software.bernie.geckolib.cache.object.GeoBone (GeckoLib 4): a baked bone with its live transform.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class GeoBone implements CoreGeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private boolean hidden;
    private boolean childrenHidden;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private float positionX, positionY, positionZ;
    /**
     * Pivots stay at zero because this stub has no pivot setters, unlike GeckoLib's GeoBone.
     */
    private float pivotX, pivotY, pivotZ;
    private float rotX, rotY, rotZ;

    /**
     * Mirror, inflate, dontRender and reset are ignored here, while GeckoLib's bone keeps them.
     */
    public GeoBone(GeoBone parent, String name, Boolean mirror, Double inflate, Boolean dontRender, Boolean reset) {
        this.parent = parent;
        this.name = name;
    }

    @Override public String getName() { return name; }

    @Override public GeoBone getParent() { return parent; }

    @Override public float getRotX() { return rotX; }

    @Override public float getRotY() { return rotY; }

    @Override public float getRotZ() { return rotZ; }

    @Override public float getPosX() { return positionX; }

    @Override public float getPosY() { return positionY; }

    @Override public float getPosZ() { return positionZ; }

    @Override public float getScaleX() { return scaleX; }

    @Override public float getScaleY() { return scaleY; }

    @Override public float getScaleZ() { return scaleZ; }

    @Override public void setRotX(float rotation) { rotX = rotation; }

    @Override public void setRotY(float rotation) { rotY = rotation; }

    @Override public void setRotZ(float rotation) { rotZ = rotation; }

    @Override public void setPosX(float position) { positionX = position; }

    @Override public void setPosY(float position) { positionY = position; }

    @Override public void setPosZ(float position) { positionZ = position; }

    @Override public void setScaleX(float scale) { scaleX = scale; }

    @Override public void setScaleY(float scale) { scaleY = scale; }

    @Override public void setScaleZ(float scale) { scaleZ = scale; }

    public float getPivotX() { return pivotX; }

    public float getPivotY() { return pivotY; }

    public float getPivotZ() { return pivotZ; }

    @Override public boolean isHidden() { return hidden; }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        setChildrenHidden(hidden);
    }

    @Override public void setChildrenHidden(boolean hideChildren) { childrenHidden = hideChildren; }

    @Override public boolean isHidingChildren() { return childrenHidden; }

    @Override public List<GeoBone> getChildBones() { return children; }

    public List<GeoCube> getCubes() { return cubes; }
}
