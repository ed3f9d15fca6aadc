/*
 * Draws a player as a demon mesh instead of the normal model while VergilSdtSystem reports that
 * player as active. initialize builds two renderers, a default one and a Dante one, each with its
 * own mesh and texture; until it runs, the handler does nothing. The handler renders through the
 * matching instance and cancels the normal render. The demon model parses an OBJ file on first use
 * and turns each face group with the vanilla body part that group names.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.system.VergilSdtSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="voidscythe", value=Dist.CLIENT)
public final class SdtPlayerRenderer extends PlayerRenderer {
	private static SdtPlayerRenderer instance, danteInstance;
	/**
	 * Guards against the render event that the demon render itself raises for the same player.
	 */
	private static boolean rendering;
	private final ResourceLocation texture;
	private static final ResourceLocation TEXTURE = new ResourceLocation("voidscythe", "textures/entity/sin_devil_trigger.png");
	private static final ResourceLocation MESH = new ResourceLocation("voidscythe", "models/entity/sin_devil_trigger.obj");

	public static void initialize(EntityRendererProvider.Context context) {
		instance = new SdtPlayerRenderer(context, false);
		danteInstance = new SdtPlayerRenderer(context, true);
	}

	private SdtPlayerRenderer(EntityRendererProvider.Context context, boolean dante) {
		super(context, false);
		this.texture = dante ? new ResourceLocation("voidscythe",
				"textures/entity/sin_devil_trigger_dante.png") : TEXTURE;
		// The vanilla player layer still supplies the part angles that animate the mesh.
		this.f_115290_ = new DemonModel(context.m_174023_(ModelLayers.f_171162_),
				dante ? new ResourceLocation("voidscythe", "models/entity/sin_devil_trigger_dante.obj") : MESH);
		// Only the held-item layer is kept, so no other layer is drawn over the mesh.
		this.f_115291_.clear();
		this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
	}

	@Override
	public ResourceLocation m_5478_(AbstractClientPlayer player) {
		return texture;
	}

	@SubscribeEvent(priority=EventPriority.HIGHEST)
	public static void replace(RenderPlayerEvent.Pre event) {
		if (rendering || instance == null || !(event.getEntity() instanceof AbstractClientPlayer player)
				|| !VergilSdtSystem.isActive(player)) return;
		rendering = true;
		try {
			(VergilSdtSystem.isDante(player) ? danteInstance : instance).m_7392_(player, player.m_146908_(),
					event.getPartialTick(), event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
			event.setCanceled(true);
		} finally {
			rendering = false;
		}
	}

	private record Vertex(float x, float y, float z, float u, float v, float nx, float ny, float nz) {
	}

	private record Face(String group, Vertex[] vertices) {
	}

	private static final class DemonModel extends PlayerModel<AbstractClientPlayer> {
		private Map<String, List<Face>> faces;
		private Object resourceManager;
		private final ResourceLocation mesh;

		DemonModel(ModelPart root, ResourceLocation mesh) {
			super(root, false);
			this.mesh = mesh;
		}

		// Parses the OBJ mesh once per resource manager, grouped by object/group name
		private void load() {
			Object manager = Minecraft.m_91087_().m_91098_();
			// The manager is compared by identity, so a different manager object forces a full
			// reparse.
			if (faces != null && resourceManager == manager) return;
			List<float[]> positions = new ArrayList<>(), uvs = new ArrayList<>(), normals = new ArrayList<>();
			List<Face> loaded = new ArrayList<>();
			String group = "body";
			try (BufferedReader reader = Minecraft.m_91087_().m_91098_().m_215597_(mesh)) {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = line.trim().split("\\s+");
					switch (fields[0]) {
						case "o", "g" -> group = fields.length > 1 ? fields[1] : "body";
						// Positions negate x and take 1.5 minus y; for example, (0.2, 1.0, 0.3)
						// becomes (-0.2, 0.5, 0.3). Normals negate x and y, and texture v becomes
						// 1 - v.
						case "v" -> positions.add(new float[] { -Float.parseFloat(fields[1]), 1.5F - Float.parseFloat(fields[2]), Float.parseFloat(fields[3]) });
						case "vt" -> uvs.add(new float[] { Float.parseFloat(fields[1]), 1.0F - Float.parseFloat(fields[2]) });
						case "vn" -> normals.add(new float[] { -Float.parseFloat(fields[1]), -Float.parseFloat(fields[2]), Float.parseFloat(fields[3]) });
						case "f" -> {
							Vertex[] polygon = new Vertex[fields.length - 1];
							for (int i = 1; i < fields.length; i++) {
								String[] indices = fields[i].split("/");
								// Every corner needs a v/vt/vn triple of 1-based indices. A
								// missing part or a bad index throws, and the error is wrapped
								// below.
								float[] p = positions.get(Integer.parseInt(indices[0]) - 1);
								float[] uv = uvs.get(Integer.parseInt(indices[1]) - 1);
								float[] n = normals.get(Integer.parseInt(indices[2]) - 1);
								polygon[i - 1] = new Vertex(p[0], p[1], p[2], uv[0], uv[1], n[0], n[1], n[2]);
							}
							// Fan-triangulate; each triangle becomes a quad with a repeated last vertex
							for (int i = 1; i < polygon.length - 1; i++) loaded.add(new Face(group, new Vertex[] { polygon[0], polygon[i], polygon[i + 1], polygon[i + 1] }));
						}
					}
				}
			} catch (Exception exception) {
				// Any failure aborts the whole load. faces is assigned only after a full parse, so
				// the previous cache, or null, stays in place.
				throw new IllegalStateException("Unable to load original Sin Devil Trigger mesh", exception);
			}
			faces = new LinkedHashMap<>();
			// Groups keep the order in which they first appear in the file.
			for (Face face : loaded) faces.computeIfAbsent(face.group(), key -> new ArrayList<>()).add(face);
			resourceManager = manager;
		}

		@Override
		public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green,
				float blue, float alpha) {
			load();
			for (Map.Entry<String, List<Face>> batch : faces.entrySet()) {
				String group = batch.getKey();
				// Names that match none of the tests below follow the body, with pivot (0, 0.1,
				// 0).
				ModelPart part = f_102810_;
				float px = 0.0F, py = 0.1F, pz = 0.0F;
				// The tests are case-sensitive and run in order, so any name containing Head goes
				// to the head first. For example, RightArmUpper maps to the right arm with pivot
				// (-0.32, -0.32, 0).
				if (group.contains("Head")) {
					part = f_102808_;
					py = -0.4F;
				} else if (group.startsWith("Right") && (group.contains("Arm") || group.contains("Hand"))) {
					part = f_102811_;
					px = -0.32F;
					py = -0.32F;
				} else if (group.startsWith("Left") && (group.contains("Arm") || group.contains("Hand"))) {
					part = f_102812_;
					px = 0.32F;
					py = -0.32F;
				} else if (group.startsWith("Right") && (group.contains("Leg") || group.contains("Foot"))) {
					part = f_102813_;
					px = -0.15F;
					py = 0.45F;
				} else if (group.startsWith("Left") && (group.contains("Leg") || group.contains("Foot"))) {
					part = f_102814_;
					px = 0.15F;
					py = 0.45F;
				}
				pose.m_85836_();
				// This shift comes before the move to the pivot, so the rotation below does not
				// turn it.
				if (f_102817_) pose.m_252880_(0.0F, 0.2F, 0.0F);
				// Rotate the group around its pivot by the matching vanilla part's angles
				pose.m_252880_(px, py, pz);
				// Moving to the pivot, rotating and then moving back turns the group about its
				// pivot; angles that are all zero leave the group in place.
				pose.m_252781_(Axis.f_252403_.m_252961_(part.f_104205_));
				pose.m_252781_(Axis.f_252436_.m_252961_(part.f_104204_));
				pose.m_252781_(Axis.f_252529_.m_252961_(part.f_104203_));
				pose.m_252880_(-px, -py, -pz);
				for (Face face : batch.getValue()) {
					// Normals go through the pose's normal matrix, so they turn with the group.
					// The repeated fourth vertex makes each triangle a collapsed quad.
					for (Vertex v : face.vertices())
						buffer.m_252986_(pose.m_85850_().m_252922_(), v.x(), v.y(), v.z()).m_85950_(red, green, blue, alpha)
								.m_7421_(v.u(), v.v()).m_86008_(overlay).m_85969_(light)
								.m_252939_(pose.m_85850_().m_252943_(), v.nx(), v.ny(), v.nz()).m_5752_();
				}
				pose.m_85849_();
			}
		}
	}
}
