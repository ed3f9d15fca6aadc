package callaria.ben10.common.capabilities;

import callaria.ben10.common.aliens.Alien;
import callaria.ben10.common.aliens.Transformation;
import callaria.ben10.common.items.OmnitrixItem;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animation.AnimationController;

/**
 * State of one Omnitrix, kept on the wrist item stack. The key opens the dial (activate), scrolling
 * picks an alien, a click slams the watch and the slam ends in the transformation. Untransforming,
 * or running out of time, turns the player back; a timeout also needs a recharge before the dial
 * opens again.
 */
public class Omnitrix implements INBTSerializable<CompoundTag> {
    /**
     * Ticks the dial takes to open; a click only slams once it is fully open.
     */
    public static final int ACTIVATION_TICKS = 9;
    /**
     * 1.5 seconds at 20 ticks per second pass from the click to the transformation.
     */
    public static final int SLAMMING_TICKS = 30;
    /**
     * Ticks of the transformation beams; the player can move again once they are done.
     */
    public static final int TRANSFORMATION_PROGRESS_TICKS = 25;
    /**
     * How long a transformation lasts, 10 minutes, and how long before the end the timeout shows.
     */
    public static final int TRANSFORMATION_TIME = 12000;
    /**
     * The last 10 seconds show the timeout texture.
     */
    public static final int TIMEOUT_WARNING_TICKS = 200;
    /**
     * After a timeout, one minute passes before the dial opens again.
     */
    public static final int RECHARGE_TICKS = 1200;

    private final ItemStack stack;
    /**
     * Filled lazily from the item's set on first use. It is not saved in NBT, so it is rebuilt
     * after a load.
     */
    private List<Alien> aliens;
    /**
     * Index into aliens; scroll keeps it in range with floorMod.
     */
    private int selectedIndex = 0;
    private boolean activated = false;
    private int activationTicks = 0;
    private boolean slamming = false;
    private int slammingTicks = 0;
    private Alien currentAlien;
    private Transformation currentTransformation;
    private int transformationProgressTicks = 0;
    private int transformationTicksLeft = 0;
    private int rechargeTicks = 0;

    public Omnitrix(ItemStack stack) {
        this.stack = stack;
    }

    private OmnitrixItem getItem() {
        // The stack must hold an OmnitrixItem; any other item throws ClassCastException.
        return (OmnitrixItem) stack.m_41720_();
    }

    private List<Alien> getAliens() {
        if (aliens == null)
            aliens = getItem().getInitialSet().getAliens();
        return aliens;
    }

    private Alien getSelectedAlien() {
        // Null when the set is empty. slam checks for that, so transform never gets a null alien.
        return getAliens().isEmpty() ? null : getAliens().get(selectedIndex);
    }

    public boolean isActivated() {
        return activated;
    }

    public int getActivationTicks() {
        return activationTicks;
    }

    public boolean isSlamming() {
        return slamming;
    }

    public int getSlammingTicks() {
        return slammingTicks;
    }

    public int getTransformationProgressTicks() {
        return transformationProgressTicks;
    }

    public Alien getCurrentAlien() {
        return currentAlien;
    }

    public Transformation getCurrentTransformation() {
        return currentTransformation;
    }

    private boolean isRecharging() {
        return rechargeTicks > 0;
    }

    public boolean isTimingOut() {
        // Only while transformed: true from 200 ticks left down to the end.
        return currentAlien != null && transformationTicksLeft <= TIMEOUT_WARNING_TICKS;
    }

    /**
     * The dial turns only while it is fully open and not being slammed.
     */
    public boolean canScroll() {
        // Fully open means activationTicks has reached 9. Scrolling and slamming are ignored while
        // the dial is still opening or closing.
        return activated && activationTicks == ACTIVATION_TICKS && !slamming;
    }

    public AnimationController getCoreController() {
        return getItem().getAnimatableInstanceCache().getManagerForId(GeoItem.getId(stack)).getAnimationControllers().get("Core");
    }

    /**
     * Opens the dial, or closes it if open. Nothing happens while transformed, slamming or
     * recharging.
     */
    public void activate(Player player) {
        if (currentAlien != null || slamming || isRecharging())
            return;
        // tick then moves activationTicks one step per tick toward the new state.
        activated = !activated;
        if (activated)
            playSound(player, getItem().getActivationSound());
        // The animation is only triggered on the server, so this does nothing on the client.
        triggerAnim(player, "Core", activated ? "omnitrix.activate" : "omnitrix.deactivate");
    }

    /**
     * Turns the dial one alien forward (positive) or back, wrapping at both ends.
     */
    public void scroll(Player player, int direction) {
        if (!canScroll() || getAliens().isEmpty())
            return;
        // floorMod wraps both ways. With 3 aliens, going back from 0 gives 2 and going forward
        // from 2 gives 0. Any positive direction counts as one step.
        selectedIndex = Math.floorMod(selectedIndex + (direction > 0 ? 1 : -1), getAliens().size());
        playSound(player, getItem().getDialRotationSound());
        triggerAnim(player, "Dial", direction > 0 ? "omnitrix.increaseIndex" : "omnitrix.decreaseIndex");
    }

    public void slam(Player player) {
        // Starts the countdown; tick calls transform once slammingTicks reaches 30.
        if (canScroll() && getSelectedAlien() != null) {
            slamming = true;
            slammingTicks = 0;
        }
    }

    private void transform(Player player) {
        slamming = false;
        slammingTicks = 0;
        activated = false;
        // This is never null, because slam only starts with a selected alien.
        currentAlien = getSelectedAlien();
        // Every slam makes a fresh transformation, so no state carries over from the last one.
        currentTransformation = currentAlien.createTransformation(this);
        transformationProgressTicks = 0;
        transformationTicksLeft = TRANSFORMATION_TIME;
        currentTransformation.applyAttributes(player);
        player.m_6210_();
        playSound(player, getItem().getTransformSound());
    }

    public void untransform(Player player) {
        // Turning back by hand sets no recharge, unlike a timeout.
        if (currentAlien == null)
            return;
        revert(player);
        playSound(player, getItem().getUntransformSound());
    }

    private void revert(Player player) {
        // The transformation's own untransform runs first, while it is still current.
        // transformationProgressTicks is left as it is, so the beams can wind down in tick.
        currentTransformation.untransform(player);
        currentAlien = null;
        currentTransformation = null;
        transformationTicksLeft = 0;
        player.m_6210_();
    }

    /**
     * Runs once per tick in this order: dial, slam, transformation, recharge. A slam that finishes
     * this tick is already counted in the same tick, leaving 11999 ticks and a progress of 1.
     */
    public void tick(Player player) {
        // The dial opens while activated and winds back down once it is not
        if (activated && activationTicks < ACTIVATION_TICKS)
            activationTicks++;
        else if (!activated && activationTicks > 0)
            activationTicks--;

        // slammingTicks is incremented first, so the 30th tick after the slam transforms.
        if (slamming && ++slammingTicks >= SLAMMING_TICKS)
            transform(player);

        // The beams run up to TRANSFORMATION_PROGRESS_TICKS into an alien and back down to 0 when
        // turning back
        if (currentAlien != null) {
            if (transformationProgressTicks < TRANSFORMATION_PROGRESS_TICKS)
                transformationProgressTicks++;
            currentTransformation.tick(player);
            // Counted down before the check, so the player turns back 12000 ticks after
            // transforming. rechargeTicks is set after revert, and activate then stays locked for
            // 1200 ticks.
            if (--transformationTicksLeft <= 0) {
                revert(player);
                rechargeTicks = RECHARGE_TICKS;
                playSound(player, getItem().getTimeoutSound());
            }
        } else if (transformationProgressTicks > 0) {
            transformationProgressTicks--;
        }

        // The sound plays only on the tick the recharge reaches 0.
        if (rechargeTicks > 0 && --rechargeTicks == 0)
            playSound(player, getItem().getRechargedSound());
    }

    private void playSound(Player player, SoundEvent sound) {
        // Played only on the server with no player excluded, so every nearby player hears it, the
        // wearer included.
        if (!player.m_9236_().f_46443_)
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private void triggerAnim(Player player, String controller, String animation) {
        // Assigning the stack's id needs a ServerLevel, so the client skips this step.
        if (player.m_9236_() instanceof ServerLevel)
            getItem().triggerAnim(player, GeoItem.getOrAssignId(stack, (ServerLevel) player.m_9236_()), controller, animation);
    }

    @Override
    public CompoundTag serializeNBT() {
        // Every field except aliens is saved, and the keys must match deserializeNBT.
        CompoundTag tag = new CompoundTag();

        tag.m_128405_("selectedIndex", selectedIndex);
        tag.m_128379_("activated", activated);
        tag.m_128405_("activationTicks", activationTicks);
        tag.m_128379_("slamming", slamming);
        tag.m_128405_("slammingTicks", slammingTicks);
        tag.m_128405_("transformationProgressTicks", transformationProgressTicks);
        tag.m_128405_("transformationTicksLeft", transformationTicksLeft);
        tag.m_128405_("rechargeTicks", rechargeTicks);
        if (currentAlien != null) {
            // The alien is saved by its registry name, and its transformation under a key of its
            // own.
            tag.m_128359_("currentAlien", currentAlien.getRegistryName().toString());
            tag.m_128365_("transformation", currentTransformation.serializeNBT());
        }

        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // Missing keys read as 0 or false, which is the state of a new Omnitrix.
        selectedIndex = nbt.m_128451_("selectedIndex");
        activated = nbt.m_128471_("activated");
        activationTicks = nbt.m_128451_("activationTicks");
        slamming = nbt.m_128471_("slamming");
        slammingTicks = nbt.m_128451_("slammingTicks");
        transformationProgressTicks = nbt.m_128451_("transformationProgressTicks");
        transformationTicksLeft = nbt.m_128451_("transformationTicksLeft");
        rechargeTicks = nbt.m_128451_("rechargeTicks");

        Alien alien = nbt.m_128441_("currentAlien") ? Alien.REGISTRY.get().getValue(new ResourceLocation(nbt.m_128461_("currentAlien"))) : null;
        // The same alien keeps its transformation object, so its animation state survives a sync.
        if (alien == null) {
            currentTransformation = null;
        } else if (alien != currentAlien) {
            // A different alien gets a fresh transformation before its saved state is read in.
            currentTransformation = alien.createTransformation(this);
        }
        currentAlien = alien;
        // A missing "transformation" tag reads as empty, so a subclass gets its defaults.
        if (currentTransformation != null)
            currentTransformation.deserializeNBT(nbt.m_128469_("transformation"));
    }
}
