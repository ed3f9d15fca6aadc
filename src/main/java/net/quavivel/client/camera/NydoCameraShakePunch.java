/*
 * Turns combat impacts, dodges, blade swings and the local player's own movement into extra camera
 * yaw, pitch, roll, position offset and field of view on the client. Impact entry points feed
 * separate effect objects: impact dynamics, hitstop, trauma, aim push and blade arc. Client tick
 * ends advance the tick-driven parts and locomotion, and the viewport events and applyPosition
 * read one combined, clamped sample each frame. A static revision counter, bumped on every state
 * change, and the partial-tick bits key a cached sample, so the angle, FOV and position hooks of
 * one frame share a single computation. All state is static and cleared by reset.
 */
package net.quavivel.client.camera;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.ModClientConfig;
import net.quavivel.client.cinematic.NydoCinematicDirector;
import net.quavivel.combat.camera.NydoArmedCameraProfiles;
import net.quavivel.combat.camera.NydoImpactBearing;
import net.quavivel.combat.camera.NydoImpactVariation;
import net.quavivel.combat.camera.NydoTaijutsuCameraProfiles;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.mixin.CameraAccessor;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NydoCameraShakePunch {
    /**
     * Base per-axis kicks for each impact kind. The id is the numeric code that impulse callers
     * pass in. fovKick is negative in every profile, and GROUND is the only one with a positive
     * pitchKick.
     */
    public enum Profile {
        LIGHT(0,0.34F,-0.08F,0.16F,0.035F,0.004F,0.028F,-0.45F),
        KICK(1,0.46F,-0.14F,0.24F,0.048F,0.008F,0.036F,-0.65F),
        DASH(2,0.55F,-0.18F,0.30F,0.058F,0.010F,0.050F,-0.85F),
        HEAVY(3,0.72F,-0.26F,0.40F,0.072F,-0.008F,0.062F,-1.15F),
        UPPERCUT(4,0.62F,-0.46F,0.34F,0.060F,0.030F,0.048F,-1.00F),
        GROUND(5,0.66F,0.34F,0.36F,0.065F,-0.032F,0.056F,-1.00F);
        private final int id; private final float yawKick, pitchKick, rollKick, lateralKick, verticalKick, depthKick, fovKick;
        Profile(int id,float yawKick,float pitchKick,float rollKick,float lateralKick,float verticalKick,float depthKick,float fovKick){this.id=id;this.yawKick=yawKick;this.pitchKick=pitchKick;this.rollKick=rollKick;this.lateralKick=lateralKick;this.verticalKick=verticalKick;this.depthKick=depthKick;this.fovKick=fovKick;}
        /**
         * An unknown id falls back to LIGHT instead of failing, for example id 9 yields LIGHT.
         */
        private static Profile byId(int id){for(Profile profile:values())if(profile.id==id)return profile;return LIGHT;}
    }

    private static final NydoCameraShakePunchDynamics DYNAMICS = new NydoCameraShakePunchDynamics();
    private static final NydoCombatCameraDynamics LOCOMOTION = new NydoCombatCameraDynamics();
    private static final NydoCameraHitstop HITSTOP = new NydoCameraHitstop();
    private static final NydoCameraBladeArc BLADE = new NydoCameraBladeArc();
    private static final NydoCameraTrauma TRAUMA = new NydoCameraTrauma(2.35F,24.0F);
    /**
     * Holds the System.nanoTime of the last trauma advance. Zero means there was no previous
     * frame, so the next advance only records the time.
     */
    private static long traumaNanos;

    /**
     * Unlike the other effects, the aim push is written into the player's real view by applyTo,
     * not only into render offsets.
     */
    private static final NydoAimPush AIM_PUSH = new NydoAimPush(3.05F,0.62F,-0.42F);
    /**
     * Caps for the combined impact, locomotion, trauma and hitstop terms. The blade arc is added
     * after this clamp and has its own wider limits.
     */
    private static final float MAX_COMBINED_YAW=3.10F,MAX_COMBINED_PITCH=3.40F,MAX_COMBINED_ROLL=4.90F,MAX_COMBINED_LATERAL=0.215F,MAX_COMBINED_VERTICAL=0.195F,MAX_COMBINED_DEPTH=0.112F,MAX_COMBINED_FOV=2.75F;
    /**
     * positionInitialized says whether previousX, previousZ and previousYaw hold a real sample.
     * locomotionInitialized forces one locomotion tick after each reset.
     */
    private static boolean positionInitialized,locomotionInitialized;
    private static double previousX,previousZ;private static float previousYaw;
    private static final MotionFrame MOTION_FRAME=new MotionFrame();
    private static final CombinedSample COMBINED_SAMPLE=new CombinedSample();
    /**
     * cachedRevision starts at Long.MIN_VALUE, and reset puts it back there, so the first sample
     * after either one always recomputes.
     */
    private static long sampleRevision;private static long cachedRevision=Long.MIN_VALUE;private static int cachedPartialBits;

    private NydoCameraShakePunch(){}

    /**
     * Uses style 0, grip 0, outcome 0, bearing 0 and variation seed 0.
     */
    public static void impulse(int id,float side,float strength,boolean hit){impulse(id,0,0,0,side,strength,hit,0F,0);}

    /**
     * Scales each timing by the grip multiplier and clamps it into a fixed range. For example,
     * contactTicks 1.0 times a contact multiplier of 3.0 gives 3.0, which is clamped to 2.50. The
     * unarmed grip, matched by identity, returns base untouched. translationFollow and lensHold
     * always pass through unscaled.
     */
    private static NydoTaijutsuCameraProfiles.Response armedResponse(NydoTaijutsuCameraProfiles.Response base,NydoArmedCameraProfiles.Grip grip){
        if(grip==NydoArmedCameraProfiles.UNARMED)return base;
        return new NydoTaijutsuCameraProfiles.Response(
                clamp(base.contactTicks()*grip.contact(),0.30F,2.50F),
                clamp(base.transferTicks()*grip.transfer(),0.75F,4.00F),
                clamp(base.recoveryTicks()*grip.recovery(),2.00F,8.00F),
                clamp(base.followThrough()*grip.followThrough(),0.05F,0.60F),
                clamp(base.textureRate()*grip.textureRate(),0F,4F),
                clamp(base.textureStrength()*grip.textureStrength(),0F,0.18F),
                base.translationFollow(),base.lensHold());
    }

    /**
     * Bumps the revision so the next frame recomputes instead of reusing a cached sample from
     * before the swing.
     */
    public static void beginBladeArc(int gripCode,boolean mirrored,float scale,int swingTicks,float swingSpeed){
        Minecraft minecraft=Minecraft.m_91087_();
        if(!isTaijutsuCameraShakeEnabled(minecraft))return;
        BLADE.begin(gripCode,mirrored,scale,swingTicks,swingSpeed);
        sampleRevision++;
    }

    public static void impulse(int id,int nydoStyle,int outcome,float side,float strength,boolean hit){impulse(id,nydoStyle,0,outcome,side,strength,hit,0F,0);}
    /**
     * Outcome 1 means blocked and outcome 2 means guard break. Any other value is an unblocked
     * impact. The hit flag picks the receiving-side roles and mirrors the bearing.
     */
    public static void impulse(int id,int nydoStyle,int grip,int outcome,float side,float strength,boolean hit,float bearing,int variationSeed){
        Minecraft minecraft=Minecraft.m_91087_();
        if(!isTaijutsuCameraShakeEnabled(minecraft))return;
        Profile profile=Profile.byId(id);
        NydoTaijutsuCameraProfiles.Signature signature=NydoTaijutsuCameraProfiles.signature(nydoStyle);
        NydoArmedCameraProfiles.Grip weapon=NydoArmedCameraProfiles.grip(grip);
        // Unblocked impacts keep role 1, direction 1 and lens 1. vertical is -1 when hit is set
        // and +1 otherwise.
        boolean blocked=outcome==1,guardBreak=outcome==2;float role=1F,direction=1F,vertical=hit?-1F:1F,lens=1F;
        if(blocked){if(hit){role=signature.blockBrace();lens=0.18F;}else{role=signature.blockRecoil();direction=-1F;vertical=-1F;lens=0.34F;}}else if(hit)role=signature.receiver();
        if(guardBreak){role*=signature.guardBreak();lens=1.08F;}
        // Strength is clamped to 0.65..1.35 before the role and channel-0 variation are applied.
        // For example, 2.0 becomes 1.35.
        strength=clamp(strength,0.65F,1.35F)*role*NydoImpactVariation.gain(variationSeed,0,0.13F);
        float front=NydoImpactBearing.front(bearing),right=NydoImpactBearing.right(bearing),resolvedSide=hit?-right:right;
        // Near-centre bearings fall back to the caller's side.
        float sideSign=(Math.abs(right)<0.12F?side:Math.signum(resolvedSide))*direction;
        // side01 measures how sideways the bearing is. forwardSign is the front component, negated
        // when hit is set.
        float forwardSign=clamp(hit?-front:front,-1F,1F),side01=clamp(Math.abs(right),0F,1F);
        // Each axis is the profile kick times the style signature, the grip factor and the
        // strength. Yaw, roll and lateral scale with side01, from 45%, 40% and 35% at a frontal
        // bearing up to 100% at a full side bearing. Depth scales from 30% to 100% with the
        // forward amount. The FOV kick skips the grip and uses lens.
        DYNAMICS.impulse(armedResponse(NydoTaijutsuCameraProfiles.response(nydoStyle),weapon),sideSign,profile.yawKick*signature.yaw()*weapon.yaw()*strength*(0.45F+0.55F*side01)*NydoImpactVariation.gain(variationSeed,1,0.18F),profile.pitchKick*signature.pitch()*weapon.pitch()*strength*direction*NydoImpactVariation.gain(variationSeed,2,0.16F),profile.rollKick*signature.roll()*weapon.roll()*strength*(0.40F+0.60F*side01)*NydoImpactVariation.gain(variationSeed,3,0.20F),profile.lateralKick*signature.lateral()*weapon.lateral()*strength*(0.35F+0.65F*side01),profile.verticalKick*signature.vertical()*weapon.vertical()*strength*direction,profile.depthKick*signature.depth()*weapon.depth()*strength*vertical*(0.30F+0.70F*Math.abs(forwardSign)),profile.fovKick*signature.lens()*strength*lens);
        // aimBoost is 1 when hit, 0.34 otherwise, and times 0.22 when blocked, so a blocked hit
        // gives 0.22. Aim yaw takes the absolute yawKick, so only resolvedSide sets its direction.
        float aimBoost=(hit?1F:0.34F)*(blocked?.22F:1F),aimYaw=resolvedSide*Math.abs(profile.yawKick)*signature.yaw()*strength*aimBoost*6.4F*NydoImpactVariation.gain(variationSeed,4,0.22F),aimPitch=(profile.pitchKick*signature.pitch()*direction*(0.55F+0.45F*Math.abs(forwardSign))+forwardSign*0.055F)*strength*aimBoost*6.4F*NydoImpactVariation.gain(variationSeed,5,0.20F);
        // The third argument is 1 only on a guard break.
        AIM_PUSH.push(clamp(aimYaw,-7.5F,7.5F),clamp(aimPitch,-6F,6F),guardBreak?1F:0F);
        // Blocked and guard break are exclusive outcomes, so stop is scaled by either 0.42 or
        // 1.45, never by both.
        float stop=strength*(blocked?.42F:1F)*(guardBreak?1.45F:1F)*NydoImpactVariation.gain(variationSeed,7,0.12F);
        // The roll term has the opposite sign to the yaw term for the same resolvedSide.
        HITSTOP.strike(resolvedSide*1.55F*stop*(0.40F+0.60F*side01),1.20F*stop*direction*(hit?1F:-.55F),-resolvedSide*2.30F*stop,.08F*stop*vertical,-2.20F*stop*lens,hit?.034F:.052F,.115F);
        // Trauma is 0.46 times strength, cut to 20% when blocked and raised by 55% on a guard
        // break.
        TRAUMA.add(.46F*strength*(blocked?.20F:1F)*(guardBreak?1.55F:1F)*NydoImpactVariation.gain(variationSeed,6,0.18F));
        sampleRevision++;
    }

    /**
     * Only the signs of the inputs matter, with a 0.01 dead zone. For example, lateral 0.3 and
     * forward -0.2 give side 1 and longitudinal -1, so the second strike argument is -0.55 times
     * -0.6, which is 0.33.
     */
    public static void dodge(float lateral,float forward){
        Minecraft minecraft=Minecraft.m_91087_();
        if(!isTaijutsuCameraShakeEnabled(minecraft))return;
        float side=Math.abs(lateral)<.01F?0F:Math.signum(lateral),longitudinal=Math.abs(forward)<.01F?0F:Math.signum(forward);
        HITSTOP.strike(side*.85F,-.55F*(longitudinal>=0F?1F:-.6F),-side*2.15F,longitudinal*.085F,2.60F,0F,.24F);TRAUMA.add(.20F);sampleRevision++;
    }


    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event){
        // Ticking only in the END phase advances the state once per client tick.
        if(event.phase!=TickEvent.Phase.END)return;
        Minecraft minecraft=Minecraft.m_91087_();
        // With no world or player, or while a cinematic runs, everything is reset. A paused game,
        // by contrast, freezes the state without clearing it.
        if(minecraft.f_91073_==null||minecraft.f_91074_==null||NydoCinematicDirector.get().isActive()){reset();return;}
        if(minecraft.m_91104_())return;
        if(!isTaijutsuCameraShakeEnabled(minecraft)){
            // Clear leftover state once so a later re-enable starts fresh.
            if(!isAtRest()||positionInitialized)reset();
            return;
        }
        LocalPlayer player=minecraft.f_91074_;
        MotionFrame motion=sampleMotion(player);
        // Locomotion ticks on the first tick after a reset, while moving or turning, while not on
        // the ground, or until it settles. An idle, grounded player leaves it untouched.
        boolean advanceLocomotion=!locomotionInitialized||motion.hasActivity()||!player.m_20096_()||!LOCOMOTION.isAtRest();
        boolean advancedState=false;
        if(advanceLocomotion){
            Vec3 velocity=player.m_20184_();
            LOCOMOTION.tick(true,player.m_20142_(),player.m_20096_(),player.m_6144_(),
                    (float)velocity.m_165924_(),motion.horizontalTravel,(float)velocity.f_82480_,
                    motion.forwardTravel,motion.lateralTravel,motion.yawDeltaDegrees);
            // Trauma that locomotion queued is moved into the shared trauma each tick it advances.
            locomotionInitialized=true;TRAUMA.add(LOCOMOTION.consumePendingTrauma());
            advancedState=true;
        }
        if(!DYNAMICS.isAtRest()){DYNAMICS.tick();advancedState=true;}
        if(!BLADE.isAtRest()){BLADE.tick();advancedState=true;}
        // The revision is bumped only when something ticked, so the cached sample survives idle
        // frames.
        if(advancedState)sampleRevision++;
    }

    /**
     * LOW priority makes these offsets add onto the angles left by normal-priority listeners.
     */
    @SubscribeEvent(priority=EventPriority.LOW)
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event){
        Minecraft minecraft=Minecraft.m_91087_();
        if(!isTaijutsuCameraShakeEnabled(minecraft))return;
        boolean temporal=!TRAUMA.isAtRest()||!HITSTOP.isAtRest();
        // When every effect is at rest, the timestamp is cleared so the next activation starts
        // with a fresh delta.
        if(AIM_PUSH.isAtRest()&&TRAUMA.isAtRest()&&HITSTOP.isAtRest()&&DYNAMICS.isAtRest()&&BLADE.isAtRest()&&LOCOMOTION.isAtRest()){traumaNanos=0L;return;}
        // The aim push advances once per rendered frame and writes straight into the player's
        // view.
        if(!AIM_PUSH.isAtRest()){AIM_PUSH.advance();AIM_PUSH.applyTo(minecraft.f_91074_);}
        if(temporal)advanceTrauma();else traumaNanos=0L;
        // This is checked again because advancing trauma and the aim push can bring everything to
        // rest.
        if(isAtRest())return;
        CombinedSample sample=sample(minecraft.m_91296_());
        event.setYaw(event.getYaw()+sample.yaw());
        event.setPitch(event.getPitch()+sample.pitch());
        event.setRoll(event.getRoll()+sample.roll());
    }

    /**
     * LOWEST priority applies the sprint and shake terms after every other FOV listener.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void onCameraFov(ViewportEvent.ComputeFov event){
        Minecraft minecraft=Minecraft.m_91087_();
        if(!isTaijutsuCameraShakeEnabled(minecraft))return;
        // While sprinting, the sprint FOV term still runs even when every shake effect is at rest.
        if(isAtRest()&&!minecraft.f_91074_.m_20142_())return;
        float partialTick=minecraft.m_91296_();
        // The locomotion run blend is scaled to as much as 8 degrees when it is 1.
        float sprint=LOCOMOTION.runBlend(partialTick)*8F;
        float shake=isAtRest()?0F:sample(partialTick).fov();
        if(sprint==0F&&shake==0F)return;
        // The result is kept within 30 to 130 degrees.
        event.setFOV(Math.max(30D,Math.min(130D,event.getFOV()+sprint+shake)));
    }

    public static void applyPosition(Camera camera,float partialTick){
        Minecraft minecraft=Minecraft.m_91087_();
        // Applies only when the camera follows the local player, so the camera of any other viewed
        // entity is left unmoved.
        if(!isTaijutsuCameraShakeEnabled(minecraft)||camera.m_90592_()!=minecraft.f_91074_||isAtRest())return;
        CombinedSample sample=sample(partialTick);
        ((CameraAccessor)camera).nydo$move(sample.depth(),sample.vertical(),sample.lateral());
    }

    public static void reset(){
        // Bumping the revision and clearing cachedRevision together force the next sample to
        // recompute.
        DYNAMICS.reset();BLADE.reset();LOCOMOTION.reset();AIM_PUSH.reset(Minecraft.m_91087_().f_91074_);TRAUMA.reset();HITSTOP.reset();traumaNanos=0L;positionInitialized=false;locomotionInitialized=false;sampleRevision++;cachedRevision=Long.MIN_VALUE;
    }

    /**
     * Vanilla bobbing is suppressed under exactly the same gate that enables this shake.
     */
    public static boolean shouldSuppressVanillaBobbing(){return isTaijutsuCameraShakeEnabled(Minecraft.m_91087_());}

    private static boolean isTaijutsuCameraShakeEnabled(Minecraft minecraft){
        return ModClientConfig.ENABLE_TAIJUTSU_CAMERA_SHAKE.get()&&isTaijutsuCameraRuntimeEnabled(minecraft);
    }

    private static boolean isTaijutsuCameraRuntimeEnabled(Minecraft minecraft){
        LocalPlayer player=minecraft.f_91074_;
        // Spectating, riding, elytra flight, swimming, flying and cinematics keep their own camera.
        return minecraft.f_91073_!=null&&player!=null&&NYCombatClientState.isEnabled()&&!player.m_5833_()&&
                !player.m_20159_()&&!player.m_21255_()&&!player.m_6069_()&&
                !player.m_150110_().f_35935_&&
                !NydoCinematicDirector.get().isActive();
    }

    /**
     * The first call after rest only stamps the time. A later call uses a delta capped at 0.25 s,
     * so a 400 ms stall advances by 0.25.
     */
    private static void advanceTrauma(){
        long now=System.nanoTime();
        if(traumaNanos==0L){traumaNanos=now;return;}
        // Trauma and hitstop advance by the clamped real-frame delta.
        float dt=clamp((now-traumaNanos)/1_000_000_000F,0F,0.25F);traumaNanos=now;TRAUMA.advance(dt);HITSTOP.advance(dt);sampleRevision++;
    }

    private static boolean isAtRest(){return DYNAMICS.isAtRest()&&BLADE.isAtRest()&&LOCOMOTION.isAtRest()&&AIM_PUSH.isAtRest()&&TRAUMA.isAtRest()&&HITSTOP.isAtRest();}

    /**
     * Measures the position and yaw change since the last tick in the player's own frame. A
     * horizontal move over 3 blocks, such as a teleport, or any non-finite value counts as no
     * motion.
     */
    private static MotionFrame sampleMotion(LocalPlayer player){
        double x=player.m_20185_(),z=player.m_20189_();float yaw=player.m_146908_();
        if(!positionInitialized){previousX=x;previousZ=z;previousYaw=yaw;positionInitialized=true;return MOTION_FRAME.set(0F,0F,0F,0F);}
        double dx=x-previousX,dz=z-previousZ;float deltaYaw=wrapDegrees(yaw-previousYaw);
        previousX=x;previousZ=z;previousYaw=yaw;
        if(Math.abs(dx)<=1.0E-6&&Math.abs(dz)<=1.0E-6&&Math.abs(deltaYaw)<=1.0E-4F)return MOTION_FRAME.set(0F,0F,0F,0F);
        double distanceSquared=dx*dx+dz*dz;
        if(!Double.isFinite(distanceSquared)||distanceSquared>9D||!Float.isFinite(deltaYaw))return MOTION_FRAME.set(0F,0F,0F,0F);
        double distance=Math.sqrt(distanceSquared),radians=Math.toRadians(yaw);
        // At yaw 0, forward is +Z and right is +X. So dx 0.2 and dz 0 give forward 0 and lateral
        // 0.2.
        double forwardX=-Math.sin(radians),forwardZ=Math.cos(radians),rightX=Math.cos(radians),rightZ=Math.sin(radians);
        float horizontal=(float)Math.min(distance,4D),forward=clamp((float)(dx*forwardX+dz*forwardZ),-0.65F,0.65F);
        float lateral=clamp((float)(dx*rightX+dz*rightZ),-0.65F,0.65F);
        // Forward and lateral travel are capped at ±0.65 and the yaw delta at ±24 degrees.
        return MOTION_FRAME.set(horizontal,forward,lateral,clamp(deltaYaw,-24F,24F));
    }

    /**
     * The cache key is the revision plus the exact float bits of partialTick. Salience from the
     * impact sample weights how compose blends impact against locomotion under each axis cap.
     */
    private static CombinedSample sample(float partialTick){
        int bits=Float.floatToIntBits(partialTick);
        if(cachedRevision==sampleRevision&&cachedPartialBits==bits)return COMBINED_SAMPLE;
        NydoCameraShakePunchDynamics.Sample impact=DYNAMICS.sample(partialTick);
        NydoCombatCameraDynamics.Sample locomotion=LOCOMOTION.sample(partialTick);
        float salience=NydoCameraMotionBudget.impactActivity(impact.yaw(),impact.pitch(),impact.roll(),impact.lateral(),impact.vertical(),impact.depth(),impact.fov(),1.50F,0.92F,0.88F,0.085F,0.045F,0.075F,1.65F);
        cachedRevision=sampleRevision;cachedPartialBits=bits;
        // Only yaw, pitch, roll and lateral receive the blade term, with limits of ±12, ±8, ±20
        // and ±0.26, so total yaw can reach 3.10 + 12.
        return COMBINED_SAMPLE.set(
                clamp(NydoCameraMotionBudget.compose(impact.yaw(),locomotion.yaw(),MAX_COMBINED_YAW,salience)+TRAUMA.sample(0,1.35F)+HITSTOP.yaw(),-MAX_COMBINED_YAW,MAX_COMBINED_YAW)+clamp(BLADE.yaw(partialTick),-12F,12F),
                clamp(NydoCameraMotionBudget.compose(impact.pitch(),locomotion.pitch(),MAX_COMBINED_PITCH,salience)+TRAUMA.sample(1,1.15F)+HITSTOP.pitch(),-MAX_COMBINED_PITCH,MAX_COMBINED_PITCH)+clamp(BLADE.pitch(partialTick),-8F,8F),
                clamp(NydoCameraMotionBudget.compose(impact.roll(),locomotion.roll(),MAX_COMBINED_ROLL,salience)+TRAUMA.sample(2,2.10F)+HITSTOP.roll(),-MAX_COMBINED_ROLL,MAX_COMBINED_ROLL)+clamp(BLADE.roll(partialTick),-20F,20F),
                clamp(NydoCameraMotionBudget.compose(impact.lateral(),locomotion.lateral(),MAX_COMBINED_LATERAL,salience)+TRAUMA.sample(3,0.055F),-MAX_COMBINED_LATERAL,MAX_COMBINED_LATERAL)+clamp(BLADE.lateral(partialTick),-0.26F,0.26F),
                clamp(NydoCameraMotionBudget.compose(impact.vertical(),locomotion.vertical(),MAX_COMBINED_VERTICAL,salience)+TRAUMA.sample(4,0.048F),-MAX_COMBINED_VERTICAL,MAX_COMBINED_VERTICAL),
                clamp(NydoCameraMotionBudget.compose(impact.depth(),locomotion.depth(),MAX_COMBINED_DEPTH,salience)+HITSTOP.depth(),-MAX_COMBINED_DEPTH,MAX_COMBINED_DEPTH),
                clamp(NydoCameraMotionBudget.compose(impact.fov(),locomotion.fov(),MAX_COMBINED_FOV,salience)+HITSTOP.fov(),-MAX_COMBINED_FOV,MAX_COMBINED_FOV));
    }

    /**
     * A non-finite value maps to 0, not to a bound. For example, NaN gives 0 and +Infinity also
     * gives 0.
     */
    private static float clamp(float v,float a,float b){return Float.isFinite(v)?Math.max(a,Math.min(b,v)):0F;}

    /**
     * Wraps into [-180, 180). For example, 350 becomes -10 and -190 becomes 170.
     */
    private static float wrapDegrees(float deg){float w=deg%360F;if(w>=180F)w-=360F;if(w<-180F)w+=360F;return w;}

    /** Reused motion frame, valid only within one client pass. */
    private static final class MotionFrame{private float horizontalTravel,forwardTravel,lateralTravel,yawDeltaDegrees;private MotionFrame set(float horizontal,float forward,float lateral,float yaw){horizontalTravel=horizontal;forwardTravel=forward;lateralTravel=lateral;yawDeltaDegrees=yaw;return this;}private boolean hasActivity(){return horizontalTravel>0.0001F||Math.abs(yawDeltaDegrees)>0.01F;}}
    /** Reused combined camera offsets. */
    private static final class CombinedSample{private float yaw,pitch,roll,lateral,vertical,depth,fov;private CombinedSample set(float yaw,float pitch,float roll,float lateral,float vertical,float depth,float fov){this.yaw=yaw;this.pitch=pitch;this.roll=roll;this.lateral=lateral;this.vertical=vertical;this.depth=depth;this.fov=fov;return this;}private float yaw(){return yaw;}private float pitch(){return pitch;}private float roll(){return roll;}private float lateral(){return lateral;}private float vertical(){return vertical;}private float depth(){return depth;}private float fov(){return fov;}}
}
