/*
 * A box cuboid built from texel offsets and sizes that owns its own six textured faces and draws
 * them itself. The constructor inflates the extents, swaps the X bounds when mirrored, and builds
 * the faces using the usual box-unwrap texture layout. renderLegacy scales positions by 1/16,
 * divides UVs by the owning model's texture size, and takes each normal from the face's direction.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumSet;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

class LegacyBox extends ModelPart.Cube {
    private static final float MODEL_SCALE = 1.0F / 16.0F;
    private final float texWidth;
    private final float texHeight;
    private final float x0;
    private final float y0;
    private final float z0;
    private final float x1;
    private final float y1;
    private final float z1;
    private final float dx;
    private final float dy;
    private final float dz;

    LegacyBox(LegacyPart part, int texU, int texV, float x, float y, float z, float dx, float dy, float dz, float inflate, boolean mirror) {
        // Passes the extents and texture size to the parent cube as well.
        super(texU, texV, x, y, z, dx, dy, dz, inflate, inflate, inflate, mirror, part.owner.field_78090_t, part.owner.field_78089_u, EnumSet.allOf(Direction.class));
        this.texWidth = (float) part.owner.field_78090_t;
        this.texHeight = (float) part.owner.field_78089_u;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.mirror = mirror;

        float minX = x - inflate;
        float minY = y - inflate;
        float minZ = z - inflate;
        float maxX = x + dx + inflate;
        float maxY = y + dy + inflate;
        float maxZ = z + dz + inflate;
        // Mirroring swaps the X bounds, so the corners and faces built below are reflected across
        // X.
        if (mirror) {
            float temp = maxX;
            maxX = minX;
            minX = temp;
        }
        this.x0 = minX;
        this.y0 = minY;
        this.z0 = minZ;
        this.x1 = maxX;
        this.y1 = maxY;
        this.z1 = maxZ;
        this.buildUv(texU, texV);
    }

    /**
     * Field initializers run before the constructor body, so this array already exists when the
     * constructor calls buildUv.
     */
    private final Face[] faces = new Face[6];
    private final boolean mirror;

    /**
     * Lays out the standard box unwrap from the texel origin. With dx 4, dy 6 and dz 2 at (0, 0),
     * u runs 0, 2, 6, 10, 8, 12 and v runs 0, 2, 8. The top face then spans u 6..10 with its v
     * range flipped.
     */
    private void buildUv(int texU, int texV) {
        float u0 = texU;
        float u1 = texU + this.dz;
        float u2 = texU + this.dz + this.dx;
        float u3 = texU + this.dz + this.dx + this.dx;
        float u4 = texU + this.dz + this.dx + this.dz;
        float u5 = texU + this.dz + this.dx + this.dz + this.dx;
        float v0 = texV;
        float v1 = texV + this.dz;
        float v2 = texV + this.dz + this.dy;

        Position corner0 = new Position(this.x0, this.y0, this.z0);
        Position corner1 = new Position(this.x1, this.y0, this.z0);
        Position corner2 = new Position(this.x1, this.y1, this.z0);
        Position corner3 = new Position(this.x0, this.y1, this.z0);
        Position corner4 = new Position(this.x0, this.y0, this.z1);
        Position corner5 = new Position(this.x1, this.y0, this.z1);
        Position corner6 = new Position(this.x1, this.y1, this.z1);
        Position corner7 = new Position(this.x0, this.y1, this.z1);

        this.faces[0] = quad(Direction.EAST, u2, v1, u4, v2, corner5, corner1, corner2, corner6);
        this.faces[1] = quad(Direction.WEST, u0, v1, u1, v2, corner0, corner4, corner7, corner3);
        this.faces[2] = quad(Direction.DOWN, u1, v0, u2, v1, corner5, corner4, corner0, corner1);
        this.faces[3] = quad(Direction.UP, u2, v1, u3, v0, corner2, corner3, corner7, corner6);
        this.faces[4] = quad(Direction.NORTH, u1, v1, u2, v2, corner1, corner0, corner3, corner2);
        this.faces[5] = quad(Direction.SOUTH, u4, v1, u5, v2, corner4, corner5, corner6, corner7);
    }

    /**
     * Positions are scaled by 1/16 and UVs are divided by the owner's texture size at draw time.
     */
    void renderLegacy(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f positionMatrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();

        for (Face face : this.faces) {
            if (face == null) {
                continue;
            }
            // Normals come from the face direction, not the vertices; mirrored faces flip X to
            // match the swapped extents.
            float nx = this.mirror ? -(float) face.direction.m_122429_() : (float) face.direction.m_122429_();
            float ny = (float) face.direction.m_122430_();
            float nz = (float) face.direction.m_122431_();
            for (Vertex vertex : face.vertices) {
                buffer.m_252986_(positionMatrix, vertex.x * MODEL_SCALE, vertex.y * MODEL_SCALE, vertex.z * MODEL_SCALE)
                        .m_85950_(red, green, blue, alpha)
                        .m_7421_(vertex.u / this.texWidth, vertex.v / this.texHeight)
                        .m_86008_(packedOverlay)
                        .m_85969_(packedLight)
                        .m_252939_(normalMatrix, nx, ny, nz)
                        .m_5752_();
            }
        }
    }

    /**
     * The first vertex takes (uMax, vMin) and the rest go round the face. On mirrored boxes the
     * vertex order is reversed, restoring the winding that the X swap inverted.
     */
    private Face quad(Direction direction, float uMin, float vMin, float uMax, float vMax,
                      Position p0, Position p1, Position p2, Position p3) {
        Vertex[] vertices = new Vertex[] {
                v(p0.x, p0.y, p0.z, uMax, vMin),
                v(p1.x, p1.y, p1.z, uMin, vMin),
                v(p2.x, p2.y, p2.z, uMin, vMax),
                v(p3.x, p3.y, p3.z, uMax, vMax)
        };
        if (this.mirror) {
            int j = vertices.length - 1;
            for (int i = 0; i < j; i++, j--) {
                Vertex tmp = vertices[i];
                vertices[i] = vertices[j];
                vertices[j] = tmp;
            }
        }
        return new Face(direction, vertices);
    }

    private static Vertex v(float x, float y, float z, float u, float v) {
        return new Vertex(x, y, z, u, v);
    }

    private record Position(float x, float y, float z) {
    }

    private record Vertex(float x, float y, float z, float u, float v) {
    }

    private record Face(Direction direction, Vertex[] vertices) {
    }
}
