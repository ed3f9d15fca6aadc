/*
 * Draws a fixed triangle mesh that is loaded once from a JSON resource and shared by every
 * instance through static state. On the first render, mesh() reads the resource and checks its
 * vertex and triangle counts against the expected constants. It then flattens the data into arrays
 * and caches them. render() walks the index array and emits each triangle through vertex(), which
 * converts the positions and normals into model space. If loading fails, the failure is remembered
 * and every later render draws nothing.
 */
package net.quavivel.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.Quavivel;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class KirinNydoMesh {
    public static final ResourceLocation MESH = new ResourceLocation(
            "quavivel", "models/entity/kirin/kirin_nydo_mesh.json");
    /**
     * Both counts must match the JSON exactly or loading fails. Each triangle adds three entries
     * to the index array.
     */
    public static final int EXPECTED_VERTICES = 3596;
    public static final int EXPECTED_TRIANGLES = 1798;

    /**
     * Read without the lock on the fast path, so the field is volatile. Once it is set, mesh()
     * returns it without touching the lock.
     */
    private static volatile MeshData cached;
    /**
     * Once set it stays set, so a broken resource is not parsed again and is not reported again.
     */
    private static volatile boolean failed;

    /**
     * Colour and light apply to every vertex alike, and the overlay is fixed in vertex(). When the
     * mesh is unavailable the method returns before emitting anything.
     */
    public void render(PoseStack poseStack, VertexConsumer consumer, int light, float red, float green, float blue, float alpha) {
        MeshData data = mesh();
        if (data == null) {
            return;
        }
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // Each triangle is emitted as a quad whose last vertex repeats the third one.
        for (int index = 0; index < data.indices.length; index += 3) {
            vertex(consumer, pose, normal, data, data.indices[index], light, red, green, blue, alpha);
            vertex(consumer, pose, normal, data, data.indices[index + 1], light, red, green, blue, alpha);
            vertex(consumer, pose, normal, data, data.indices[index + 2], light, red, green, blue, alpha);
            vertex(consumer, pose, normal, data, data.indices[index + 2], light, red, green, blue, alpha);
        }
    }

    /**
     * The vertex number indexes three floats for position and normal but two for UV. Positions are
     * divided by 16 and Y is negated on both position and normal, so pos (8, 16, 0) becomes (0.5,
     * -1, 0).
     */
    private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, MeshData data,
                               int vertex, int light, float red, float green, float blue, float alpha) {
        int spatial = vertex * 3;
        int uv = vertex * 2;
        consumer.m_252986_(
                        pose,
                        data.positions[spatial] / 16.0F,
                        -data.positions[spatial + 1] / 16.0F,
                        data.positions[spatial + 2] / 16.0F)
                .m_85950_(red, green, blue, alpha)
                .m_7421_(data.uvs[uv], data.uvs[uv + 1])
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(
                        normal,
                        data.normals[spatial],
                        -data.normals[spatial + 1],
                        data.normals[spatial + 2])
                .m_5752_();
    }

    /**
     * Double-checked load: the unlocked read handles the common cached case, and the second check
     * inside the lock stops a second thread from parsing again. After a failure the method returns
     * null, the cache never having been set.
     */
    private static MeshData mesh() {
        MeshData result = cached;
        if (result != null || failed) {
            return result;
        }
        synchronized (KirinNydoMesh.class) {
            if (cached != null || failed) {
                return cached;
            }
            try (InputStream stream = Minecraft.m_91087_().m_91098_().m_215593_(MESH).m_215507_();
                 InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                // Expects a top-level "mesh" array and uses only its first entry.
                JsonObject mesh = JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonArray("mesh").get(0).getAsJsonObject();
                JsonArray vertices = mesh.getAsJsonArray("vertices");
                JsonArray triangles = mesh.getAsJsonArray("indices");
                if (vertices.size() != EXPECTED_VERTICES || triangles.size() != EXPECTED_TRIANGLES) {
                    throw new IllegalStateException("Kirin mesh contract changed: "
                            + vertices.size() + " vertices / " + triangles.size() + " triangles");
                }
                float[] positions = new float[vertices.size() * 3];
                float[] normals = new float[vertices.size() * 3];
                float[] uvs = new float[vertices.size() * 2];
                for (int index = 0; index < vertices.size(); index++) {
                    JsonObject vertex = vertices.get(index).getAsJsonObject();
                    read(vertex.getAsJsonArray("pos"), positions, index * 3, 3);
                    read(vertex.getAsJsonArray("normal"), normals, index * 3, 3);
                    read(vertex.getAsJsonArray("uvcoord"), uvs, index * 2, 2);
                }
                // Each "indices" entry is an array whose first three numbers are flattened into
                // consecutive slots.
                int[] indices = new int[triangles.size() * 3];
                for (int index = 0; index < triangles.size(); index++) {
                    JsonArray triangle = triangles.get(index).getAsJsonArray();
                    for (int point = 0; point < 3; point++) {
                        indices[index * 3 + point] = triangle.get(point).getAsInt();
                    }
                }
                cached = new MeshData(positions, normals, uvs, indices);
            } catch (Exception exception) {
                failed = true;
                Quavivel.LOGGER.error("Unable to load the NYDO Kirin mesh {}", MESH, exception);
            }
            return cached;
        }
    }

    /**
     * Copies the first count elements of source into target starting at offset. It throws if
     * source holds fewer than count elements.
     */
    private static void read(JsonArray source, float[] target, int offset, int count) {
        for (int index = 0; index < count; index++) {
            target[offset + index] = source.get(index).getAsFloat();
        }
    }

    /**
     * Flat arrays: positions and normals store x, y, z per vertex, uvs stores u, v, and indices
     * stores three vertex numbers per triangle.
     */
    private record MeshData(float[] positions, float[] normals, float[] uvs, int[] indices) {
    }
}
