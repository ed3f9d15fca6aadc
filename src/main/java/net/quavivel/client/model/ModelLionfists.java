/*
 * Builds a fixed tree of box-shaped parts in code for EntityLionfists.EC on top of
 * LegacyBijuModel. The constructor creates each LegacyPart, passes three floats to func_78793_a,
 * attaches it under a parent with func_78792_a, sets three angles with setRotationAngle and adds
 * LegacyBox instances to field_78804_l. The tree has three roots, head, neck1 and eyes, and
 * func_78088_a calls func_78785_a(scale) on just those three. The shown code sets angles only in
 * the constructor, so every call to func_78088_a draws the same pose.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.quavivel.entity.EntityLionfists;

/**
 * The type argument ties this model to EntityLionfists.EC. All 57 part fields are final, so Java
 * requires the constructor to assign each one exactly once.
 */
public class ModelLionfists extends LegacyBijuModel<EntityLionfists.EC> {

	/**
	 * Key made of the namespaced id quavivel:lionfists and the layer name main. The definition
	 * paired with it comes from createBodyLayer.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			new ResourceLocation("quavivel", "lionfists"), "main");
	private final LegacyPart head;
	private final LegacyPart neck;
	private final LegacyPart forehead;
	private final LegacyPart bone14;
	private final LegacyPart bone15;
	private final LegacyPart bone16;
	private final LegacyPart nose;
	private final LegacyPart bone3;
	private final LegacyPart bone12;
	private final LegacyPart bone4;
	private final LegacyPart bone13;
	private final LegacyPart bone2;
	private final LegacyPart cheekRight;
	private final LegacyPart bone5;
	private final LegacyPart bone6;
	private final LegacyPart cheekLeft;
	private final LegacyPart bone7;
	private final LegacyPart bone8;
	private final LegacyPart browLeft;
	private final LegacyPart browRight;
	private final LegacyPart jaw;
	private final LegacyPart bone;
	private final LegacyPart leftear2;
	private final LegacyPart rightear2;
	private final LegacyPart maine;
	private final LegacyPart bone9;
	private final LegacyPart bone17;
	private final LegacyPart bone10;
	private final LegacyPart bone19;
	private final LegacyPart bone11;
	private final LegacyPart bone20;
	private final LegacyPart bone22;
	private final LegacyPart bone23;
	private final LegacyPart eyes;
	private final LegacyPart neck1;
	private final LegacyPart maine2;
	private final LegacyPart bone24;
	private final LegacyPart bone25;
	private final LegacyPart bone26;
	private final LegacyPart bone27;
	private final LegacyPart bone28;
	private final LegacyPart bone29;
	private final LegacyPart bone30;
	private final LegacyPart bone31;
	private final LegacyPart bone32;
	private final LegacyPart bone33;
	private final LegacyPart maine3;
	private final LegacyPart bone34;
	private final LegacyPart bone35;
	private final LegacyPart bone36;
	private final LegacyPart bone37;
	private final LegacyPart bone38;
	private final LegacyPart bone39;
	private final LegacyPart bone40;
	private final LegacyPart bone41;
	private final LegacyPart bone42;
	private final LegacyPart bone43;

	/**
	 * Returns LegacyBijuModel.emptyLayer(), so this definition adds no geometry; every part and
	 * box is built in code in the constructor.
	 */
	public static LayerDefinition createBodyLayer() {
		return LegacyBijuModel.emptyLayer();
	}

	/**
	 * Order matters throughout: a parent field must be assigned before any child is passed to its
	 * func_78792_a, or that call hits a null reference. Moving a block above its parent's block
	 * breaks construction.
	 */
	public ModelLionfists(ModelPart root) {
		// Both values are assigned before the first LegacyPart receives this, so any part that
		// reads them from the model sees 64 and not the default.
		this.field_78090_t = 64;
		this.field_78089_u = 64;

		// head is one of the three roots. It is never passed to another part's func_78792_a and
		// gets no setRotationAngle call.
		head = new LegacyPart(this);
		head.func_78793_a(0.0F, 0.0F, 0.0F);
		head.field_78804_l.add(new LegacyBox(head, 12, 12, -4.0F, -4.0F, -8.0F, 8.0F, 8.0F, 4.0F, 0.0F, false));

		// neck is tilted on x only (-0.1309). Its ninth box float, -0.2, is non-zero like those of
		// jaw and the ears, while most boxes use 0.
		neck = new LegacyPart(this);
		neck.func_78793_a(0.0F, -0.25F, -3.5F);
		head.func_78792_a(neck);
		setRotationAngle(neck, -0.1309F, 0.0F, 0.0F);
		neck.field_78804_l.add(new LegacyBox(neck, 0, 32, -4.0F, -4.5F, -2.0F, 8.0F, 9.0F, 6.0F, -0.2F, false));

		// forehead has no box and no angles; it only groups bone14, bone15 and bone16. It uses the
		// same three floats (0, -12, 0) as maine.
		forehead = new LegacyPart(this);
		forehead.func_78793_a(0.0F, -12.0F, 0.0F);
		head.func_78792_a(forehead);

		bone14 = new LegacyPart(this);
		bone14.func_78793_a(0.0F, 8.0F, -8.0F);
		forehead.func_78792_a(bone14);
		setRotationAngle(bone14, 0.3927F, 0.0F, 0.0F);
		bone14.field_78804_l.add(new LegacyBox(bone14, 32, 10, -2.0F, 0.0F, 0.0F, 4.0F, 2.0F, 4.0F, 0.0F, false));

		// bone15 and bone16 are a mirror pair. x position -2 becomes 2, the x angle 0.3491 is
		// kept, and the y and z angles (0.2618, -0.1745) become (-0.2618, 0.1745). Reading the
		// three values as angles about x, y and z, that is how a rotation reflects across x = 0.
		// The box's first float moves from -2 to 0, and the second-declared part sets the final
		// boolean to true. Every left/right pair below follows the same scheme.
		bone15 = new LegacyPart(this);
		bone15.func_78793_a(-2.0F, 8.0F, -8.0F);
		forehead.func_78792_a(bone15);
		setRotationAngle(bone15, 0.3491F, 0.2618F, -0.1745F);
		bone15.field_78804_l.add(new LegacyBox(bone15, 0, 18, -2.0F, 0.0F, 0.0F, 2.0F, 2.0F, 4.0F, 0.0F, false));

		bone16 = new LegacyPart(this);
		bone16.func_78793_a(2.0F, 8.0F, -8.0F);
		forehead.func_78792_a(bone16);
		setRotationAngle(bone16, 0.3491F, -0.2618F, 0.1745F);
		bone16.field_78804_l.add(new LegacyBox(bone16, 0, 18, 0.0F, 0.0F, 0.0F, 2.0F, 2.0F, 4.0F, 0.0F, true));

		// nose nests two levels deep. bone3 and bone4 hang from it and each carries its own child
		// (bone12, bone13); bone2 is a single centred part with no counterpart.
		nose = new LegacyPart(this);
		nose.func_78793_a(0.0F, 0.25F, -7.75F);
		head.func_78792_a(nose);
		nose.field_78804_l.add(new LegacyBox(nose, 16, 24, -1.0F, -1.7F, -4.5F, 2.0F, 1.0F, 1.0F, 0.0F, false));

		bone3 = new LegacyPart(this);
		bone3.func_78793_a(1.25F, 0.25F, -4.0F);
		nose.func_78792_a(bone3);
		setRotationAngle(bone3, 0.1452F, 0.2555F, 0.2256F);
		bone3.field_78804_l.add(new LegacyBox(bone3, 3, 24, -1.5F, -1.5F, 0.0F, 3.0F, 4.0F, 4.0F, 0.0F, false));

		// bone12 and bone13 share position (0, -0.25, 4.75) under their mirrored parents. Only the
		// sign of the y angle, 0.1745, flips between them.
		bone12 = new LegacyPart(this);
		bone12.func_78793_a(0.0F, -0.25F, 4.75F);
		bone3.func_78792_a(bone12);
		setRotationAngle(bone12, 0.3927F, 0.1745F, 0.0F);
		bone12.field_78804_l.add(new LegacyBox(bone12, 8, 4, -1.5F, -1.5F, -0.5F, 3.0F, 3.0F, 1.0F, 0.0F, false));

		bone4 = new LegacyPart(this);
		bone4.func_78793_a(-1.25F, 0.25F, -4.0F);
		nose.func_78792_a(bone4);
		setRotationAngle(bone4, 0.1452F, -0.2555F, -0.2256F);
		bone4.field_78804_l.add(new LegacyBox(bone4, 3, 24, -1.5F, -1.5F, 0.0F, 3.0F, 4.0F, 4.0F, 0.0F, true));

		bone13 = new LegacyPart(this);
		bone13.func_78793_a(0.0F, -0.25F, 4.75F);
		bone4.func_78792_a(bone13);
		setRotationAngle(bone13, 0.3927F, -0.1745F, 0.0F);
		bone13.field_78804_l.add(new LegacyBox(bone13, 8, 4, -1.5F, -1.5F, -0.5F, 3.0F, 3.0F, 1.0F, 0.0F, true));

		// bone2 sits at x 0 and is angled on x only, so no mirrored copy is needed.
		bone2 = new LegacyPart(this);
		bone2.func_78793_a(0.0F, -1.25F, -4.5F);
		nose.func_78792_a(bone2);
		setRotationAngle(bone2, 0.5672F, 0.0F, 0.0F);
		bone2.field_78804_l.add(new LegacyBox(bone2, 16, 0, -1.5F, 0.0F, 0.0F, 3.0F, 2.0F, 5.0F, 0.0F, false));

		// cheekRight has no box of its own and only positions bone5 and bone6. cheekLeft mirrors
		// it at x 3.75, with the inner offset 0.25 flipped to -0.25 on bone8.
		cheekRight = new LegacyPart(this);
		cheekRight.func_78793_a(-3.75F, -1.75F, -8.5F);
		head.func_78792_a(cheekRight);

		bone5 = new LegacyPart(this);
		bone5.func_78793_a(0.0F, 0.0F, 0.0F);
		cheekRight.func_78792_a(bone5);
		setRotationAngle(bone5, 0.3927F, -0.4363F, 0.1309F);
		bone5.field_78804_l.add(new LegacyBox(bone5, 0, 4, 0.0F, 0.0F, 0.0F, 1.0F, 4.0F, 3.0F, 0.0F, false));

		// bone6's box starts at -3 on its second float while bone5's starts at 0. That difference,
		// and bone8's matching -3, must stay paired if either cheek is edited.
		bone6 = new LegacyPart(this);
		bone6.func_78793_a(0.25F, 4.0F, -0.5F);
		cheekRight.func_78792_a(bone6);
		setRotationAngle(bone6, -0.3927F, -0.5672F, 0.0F);
		bone6.field_78804_l.add(new LegacyBox(bone6, 0, 11, 0.0F, -3.0F, 0.0F, 1.0F, 3.0F, 3.0F, 0.0F, false));

		cheekLeft = new LegacyPart(this);
		cheekLeft.func_78793_a(3.75F, -1.75F, -8.5F);
		head.func_78792_a(cheekLeft);

		bone7 = new LegacyPart(this);
		bone7.func_78793_a(0.0F, 0.0F, 0.0F);
		cheekLeft.func_78792_a(bone7);
		setRotationAngle(bone7, 0.3927F, 0.4363F, -0.1309F);
		bone7.field_78804_l.add(new LegacyBox(bone7, 0, 4, -1.0F, 0.0F, 0.0F, 1.0F, 4.0F, 3.0F, 0.0F, true));

		bone8 = new LegacyPart(this);
		bone8.func_78793_a(-0.25F, 4.0F, -0.5F);
		cheekLeft.func_78792_a(bone8);
		setRotationAngle(bone8, -0.3927F, 0.5672F, 0.0F);
		bone8.field_78804_l.add(new LegacyBox(bone8, 0, 11, -1.0F, -3.0F, 0.0F, 1.0F, 3.0F, 3.0F, 0.0F, true));

		// Brows keep the x angle 0.0873 on both sides and flip the y and z signs. The first box
		// float moves from -2 on browLeft to 0 on browRight.
		browLeft = new LegacyPart(this);
		browLeft.func_78793_a(3.5F, -3.35F, -8.0F);
		head.func_78792_a(browLeft);
		setRotationAngle(browLeft, 0.0873F, -0.1745F, -0.0873F);
		browLeft.field_78804_l.add(new LegacyBox(browLeft, 0, 0, -2.0F, -0.5F, 0.0F, 2.0F, 1.0F, 2.0F, 0.0F, false));

		browRight = new LegacyPart(this);
		browRight.func_78793_a(-3.5F, -3.35F, -8.0F);
		head.func_78792_a(browRight);
		setRotationAngle(browRight, 0.0873F, 0.1745F, 0.0873F);
		browRight.field_78804_l.add(new LegacyBox(browRight, 0, 0, 0.0F, -0.5F, 0.0F, 2.0F, 1.0F, 2.0F, 0.0F, true));

		// jaw is the only part with two boxes. Both use -0.2 as the ninth float, and the second
		// has 0 as its fifth size-position float, so it must stay in field_78804_l alongside the
		// first.
		jaw = new LegacyPart(this);
		jaw.func_78793_a(0.0F, 1.5F, -7.75F);
		head.func_78792_a(jaw);
		setRotationAngle(jaw, 0.5236F, 0.0F, 0.0F);
		jaw.field_78804_l.add(new LegacyBox(jaw, 18, 24, -3.0F, -1.0F, -4.0F, 6.0F, 3.0F, 4.0F, -0.2F, false));
		jaw.field_78804_l.add(new LegacyBox(jaw, 36, 0, -3.0F, 1.25F, -3.75F, 6.0F, 0.0F, 3.0F, -0.2F, false));

		// bone is a child of jaw, so it inherits whatever jaw is attached under, here head.
		bone = new LegacyPart(this);
		bone.func_78793_a(0.0F, 1.75F, -3.75F);
		jaw.func_78792_a(bone);
		setRotationAngle(bone, 0.4363F, 0.0F, 0.0F);
		bone.field_78804_l.add(new LegacyBox(bone, 7, 0, -1.5F, 0.0F, 0.0F, 3.0F, 1.0F, 2.0F, 0.0F, false));

		// Both ears use 1.0472 for the x and y angles. Only the y sign flips on rightear2, and
		// both boxes use -0.3 as the ninth float.
		leftear2 = new LegacyPart(this);
		leftear2.func_78793_a(3.25F, -3.25F, -6.75F);
		head.func_78792_a(leftear2);
		setRotationAngle(leftear2, 1.0472F, 1.0472F, 0.0F);
		leftear2.field_78804_l.add(new LegacyBox(leftear2, 32, 0, -1.0F, -2.0F, 0.0F, 1.0F, 4.0F, 4.0F, -0.3F, false));

		rightear2 = new LegacyPart(this);
		rightear2.func_78793_a(-3.25F, -3.25F, -6.75F);
		head.func_78792_a(rightear2);
		setRotationAngle(rightear2, 1.0472F, -1.0472F, 0.0F);
		rightear2.field_78804_l.add(new LegacyBox(rightear2, 32, 0, 0.0F, -2.0F, 0.0F, 1.0F, 4.0F, 4.0F, -0.3F, true));

		// maine groups eight children that all reuse one box definition (0, 48, -4, -4, 0, 8, 8,
		// 8). They differ only in position and angles and form four mirror pairs: bone9/17,
		// bone10/19, bone11/20 and bone22/23.
		maine = new LegacyPart(this);
		maine.func_78793_a(0.0F, -12.0F, 0.0F);
		head.func_78792_a(maine);

		bone9 = new LegacyPart(this);
		bone9.func_78793_a(-1.0F, 13.0F, -4.0F);
		maine.func_78792_a(bone9);
		setRotationAngle(bone9, 1.1345F, 0.2618F, -0.3491F);
		bone9.field_78804_l.add(new LegacyBox(bone9, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone17 = new LegacyPart(this);
		bone17.func_78793_a(1.0F, 13.0F, -4.0F);
		maine.func_78792_a(bone17);
		setRotationAngle(bone17, 1.1345F, -0.2618F, 0.3491F);
		bone17.field_78804_l.add(new LegacyBox(bone17, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		// bone10 and bone19 share position (0, 13, -3.75) exactly, so only the negated y and z
		// angles separate them.
		bone10 = new LegacyPart(this);
		bone10.func_78793_a(0.0F, 13.0F, -3.75F);
		maine.func_78792_a(bone10);
		setRotationAngle(bone10, 0.5236F, -1.0472F, -0.2618F);
		bone10.field_78804_l.add(new LegacyBox(bone10, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone19 = new LegacyPart(this);
		bone19.func_78793_a(0.0F, 13.0F, -3.75F);
		maine.func_78792_a(bone19);
		setRotationAngle(bone19, 0.5236F, 1.0472F, 0.2618F);
		bone19.field_78804_l.add(new LegacyBox(bone19, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		bone11 = new LegacyPart(this);
		bone11.func_78793_a(-1.0F, 14.0F, -5.0F);
		maine.func_78792_a(bone11);
		setRotationAngle(bone11, 0.0873F, -0.7854F, -0.2618F);
		bone11.field_78804_l.add(new LegacyBox(bone11, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone20 = new LegacyPart(this);
		bone20.func_78793_a(1.0F, 14.0F, -5.0F);
		maine.func_78792_a(bone20);
		setRotationAngle(bone20, 0.0873F, 0.7854F, 0.2618F);
		bone20.field_78804_l.add(new LegacyBox(bone20, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		// bone22 and bone23 sit at x 3 and -3 with y 17.5, the lowest of maine's children. The
		// pair flips all of the x position and the y and z angles.
		bone22 = new LegacyPart(this);
		bone22.func_78793_a(3.0F, 17.5F, -4.0F);
		maine.func_78792_a(bone22);
		setRotationAngle(bone22, 0.7766F, -0.9326F, -0.8675F);
		bone22.field_78804_l.add(new LegacyBox(bone22, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone23 = new LegacyPart(this);
		bone23.func_78793_a(-3.0F, 17.5F, -4.0F);
		maine.func_78792_a(bone23);
		setRotationAngle(bone23, 0.7766F, 0.9326F, 0.8675F);
		bone23.field_78804_l.add(new LegacyBox(bone23, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		// eyes and neck1 are created with no parent and zero offsets. They join head as the other
		// roots drawn directly in func_78088_a.
		eyes = new LegacyPart(this);
		eyes.func_78793_a(0.0F, 0.0F, 0.0F);
		eyes.field_78804_l.add(new LegacyBox(eyes, 31, 8, -4.0F, -3.5F, -8.1F, 8.0F, 2.0F, 0.0F, 0.0F, false));

		// neck1 reuses neck's leading 0, 32 and its 8, 9, 6 values, but with 0 as the ninth float
		// and different start coordinates. Because it is a separate root, neck and neck1 are both
		// drawn.
		neck1 = new LegacyPart(this);
		neck1.func_78793_a(0.0F, 0.0F, 0.0F);
		neck1.field_78804_l.add(new LegacyBox(neck1, 0, 32, -4.0F, -4.3F, -0.5F, 8.0F, 9.0F, 6.0F, 0.0F, false));

		// maine2 and maine3 each carry ten children with identical positions. They differ in their
		// own offset ((0, 1.8, -1.4) vs (0, 0.8, 1.6)), their x angle (0.1309 vs 0.2618) and the
		// first child pair's angles.
		maine2 = new LegacyPart(this);
		maine2.func_78793_a(0.0F, 1.8F, -1.4F);
		neck1.func_78792_a(maine2);
		setRotationAngle(maine2, 0.1309F, 0.0F, 0.0F);

		// bone24 and bone25 use (1.1345, ∓0.1745, ∓0.4363), while the matching bone34 and bone35
		// use (1.0472, ∓0.2618, ∓0.2618). This is the only child pair whose angles differ between
		// the two groups.
		bone24 = new LegacyPart(this);
		bone24.func_78793_a(-1.0F, -1.8F, 0.4F);
		maine2.func_78792_a(bone24);
		setRotationAngle(bone24, 1.1345F, -0.1745F, -0.4363F);
		bone24.field_78804_l.add(new LegacyBox(bone24, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone25 = new LegacyPart(this);
		bone25.func_78793_a(1.0F, -1.8F, 0.4F);
		maine2.func_78792_a(bone25);
		setRotationAngle(bone25, 1.1345F, 0.1745F, 0.4363F);
		bone25.field_78804_l.add(new LegacyBox(bone25, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		// bone26/27 and bone28/29 repeat the angle triples of maine's bone10/19 and bone11/20, but
		// at positions relative to maine2.
		bone26 = new LegacyPart(this);
		bone26.func_78793_a(0.0F, -1.8F, 0.4F);
		maine2.func_78792_a(bone26);
		setRotationAngle(bone26, 0.5236F, -1.0472F, -0.2618F);
		bone26.field_78804_l.add(new LegacyBox(bone26, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone27 = new LegacyPart(this);
		bone27.func_78793_a(0.0F, -1.8F, 0.4F);
		maine2.func_78792_a(bone27);
		setRotationAngle(bone27, 0.5236F, 1.0472F, 0.2618F);
		bone27.field_78804_l.add(new LegacyBox(bone27, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		bone28 = new LegacyPart(this);
		bone28.func_78793_a(-1.0F, -0.8F, -0.6F);
		maine2.func_78792_a(bone28);
		setRotationAngle(bone28, 0.0873F, -0.7854F, -0.2618F);
		bone28.field_78804_l.add(new LegacyBox(bone28, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone29 = new LegacyPart(this);
		bone29.func_78793_a(1.0F, -0.8F, -0.6F);
		maine2.func_78792_a(bone29);
		setRotationAngle(bone29, 0.0873F, 0.7854F, 0.2618F);
		bone29.field_78804_l.add(new LegacyBox(bone29, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		// bone30 pairs with bone33, not bone31. Both sit at y 1.2 with angles (-0.1745, ∓0.7854,
		// ∓0.2618), and bone33 carries the true flag.
		bone30 = new LegacyPart(this);
		bone30.func_78793_a(-1.0F, 1.2F, -0.6F);
		maine2.func_78792_a(bone30);
		setRotationAngle(bone30, -0.1745F, -0.7854F, -0.2618F);
		bone30.field_78804_l.add(new LegacyBox(bone30, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		// bone31 and bone32 sit at x 3 and -3 with a zero x angle, and bone32 carries the true
		// flag.
		bone31 = new LegacyPart(this);
		bone31.func_78793_a(3.0F, 3.2F, 0.4F);
		maine2.func_78792_a(bone31);
		setRotationAngle(bone31, 0.0F, -1.0472F, -0.2618F);
		bone31.field_78804_l.add(new LegacyBox(bone31, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone32 = new LegacyPart(this);
		bone32.func_78793_a(-3.0F, 3.2F, 0.4F);
		maine2.func_78792_a(bone32);
		setRotationAngle(bone32, 0.0F, 1.0472F, 0.2618F);
		bone32.field_78804_l.add(new LegacyBox(bone32, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		bone33 = new LegacyPart(this);
		bone33.func_78793_a(1.0F, 1.2F, -0.6F);
		maine2.func_78792_a(bone33);
		setRotationAngle(bone33, -0.1745F, 0.7854F, 0.2618F);
		bone33.field_78804_l.add(new LegacyBox(bone33, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		// maine3 repeats maine2's ten-child layout. A change to one group's child positions must
		// be copied to the other to keep them aligned.
		maine3 = new LegacyPart(this);
		maine3.func_78793_a(0.0F, 0.8F, 1.6F);
		neck1.func_78792_a(maine3);
		setRotationAngle(maine3, 0.2618F, 0.0F, 0.0F);

		bone34 = new LegacyPart(this);
		bone34.func_78793_a(-1.0F, -1.8F, 0.4F);
		maine3.func_78792_a(bone34);
		setRotationAngle(bone34, 1.0472F, -0.2618F, -0.2618F);
		bone34.field_78804_l.add(new LegacyBox(bone34, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone35 = new LegacyPart(this);
		bone35.func_78793_a(1.0F, -1.8F, 0.4F);
		maine3.func_78792_a(bone35);
		setRotationAngle(bone35, 1.0472F, 0.2618F, 0.2618F);
		bone35.field_78804_l.add(new LegacyBox(bone35, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		bone36 = new LegacyPart(this);
		bone36.func_78793_a(0.0F, -1.8F, 0.4F);
		maine3.func_78792_a(bone36);
		setRotationAngle(bone36, 0.5236F, -1.0472F, -0.2618F);
		bone36.field_78804_l.add(new LegacyBox(bone36, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone37 = new LegacyPart(this);
		bone37.func_78793_a(0.0F, -1.8F, 0.4F);
		maine3.func_78792_a(bone37);
		setRotationAngle(bone37, 0.5236F, 1.0472F, 0.2618F);
		bone37.field_78804_l.add(new LegacyBox(bone37, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		bone38 = new LegacyPart(this);
		bone38.func_78793_a(-1.0F, -0.8F, -0.6F);
		maine3.func_78792_a(bone38);
		setRotationAngle(bone38, 0.0873F, -0.7854F, -0.2618F);
		bone38.field_78804_l.add(new LegacyBox(bone38, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone39 = new LegacyPart(this);
		bone39.func_78793_a(1.0F, -0.8F, -0.6F);
		maine3.func_78792_a(bone39);
		setRotationAngle(bone39, 0.0873F, 0.7854F, 0.2618F);
		bone39.field_78804_l.add(new LegacyBox(bone39, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		bone40 = new LegacyPart(this);
		bone40.func_78793_a(-1.0F, 1.2F, -0.6F);
		maine3.func_78792_a(bone40);
		setRotationAngle(bone40, -0.1745F, -0.7854F, -0.2618F);
		bone40.field_78804_l.add(new LegacyBox(bone40, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone41 = new LegacyPart(this);
		bone41.func_78793_a(3.0F, 3.2F, 0.4F);
		maine3.func_78792_a(bone41);
		setRotationAngle(bone41, 0.0F, -1.0472F, -0.2618F);
		bone41.field_78804_l.add(new LegacyBox(bone41, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, false));

		bone42 = new LegacyPart(this);
		bone42.func_78793_a(-3.0F, 3.2F, 0.4F);
		maine3.func_78792_a(bone42);
		setRotationAngle(bone42, 0.0F, 1.0472F, 0.2618F);
		bone42.field_78804_l.add(new LegacyBox(bone42, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));

		// bone43 is the last part built, mirroring bone40 as bone33 mirrors bone30.
		bone43 = new LegacyPart(this);
		bone43.func_78793_a(1.0F, 1.2F, -0.6F);
		maine3.func_78792_a(bone43);
		setRotationAngle(bone43, -0.1745F, 0.7854F, 0.2618F);
		bone43.field_78804_l.add(new LegacyBox(bone43, 0, 48, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 8.0F, 0.0F, true));
	}

	/**
	 * Draws the three root parts and passes only scale on. Children are reached through the parts
	 * they were attached to with func_78792_a.
	 */
	@Override
	public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch, float scale) {
		// Order is head, then neck1, then eyes. Each root is called exactly once per call.
		head.func_78785_a(scale);
		neck1.func_78785_a(scale);
		eyes.func_78785_a(scale);
	}

	/**
	 * Writes the three values straight into field_78795_f, field_78796_g and field_78808_h,
	 * replacing any earlier values. Parts never passed here (head, forehead, nose, both cheeks,
	 * maine, eyes and neck1) keep whatever values LegacyPart starts with.
	 */
	public void setRotationAngle(LegacyPart modelRenderer, float x, float y, float z) {
		modelRenderer.field_78795_f = x;
		modelRenderer.field_78796_g = y;
		modelRenderer.field_78808_h = z;
	}
}
