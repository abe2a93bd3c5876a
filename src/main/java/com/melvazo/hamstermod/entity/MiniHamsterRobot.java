package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModItems;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.event.Scenes160;

import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Smaller hamster robot with its own mesh placements, a toggled
 * jetpack with glide, and Burn / Cling Bomb ult slots.
 */
public class MiniHamsterRobot extends HamsterRobot {

    // Ult slots: Burn and Cling Bomb.
    public static final int SLOT_BLUE_BURN = 10;
    public static final int SLOT_CLING = 11;
    /**
     * Slot indices run 0 to 11, so Burn (10) and Cling (11) are the last two; a new slot needs
     * this raised.
     */
    public static final int SLOTS = 12;

    /** Maximum upward jet speed. */
    public static final double RISE = 0.42;
    public long lazerReadyAt;
    /** Base walk speed. */
    public static final double WALK_SPEED = 0.25;
    public static final float MODEL_SCALE = 1.1f;
    /** Lowest downward drift of the jet with no input. */
    public static final double SINK = -0.08;
    /** Test hooks: pilot the robot and feed jet input without a rider. */
    public int testJetInput;
    public boolean testPiloted;
    public static final double HOVER_LIFT = 0.25;

    public MiniHamsterRobot(EntityType<? extends MiniHamsterRobot> type, Level level) {
        super(type, level);
    }

    @Override
    public float armLaserDamage() {
        return ModServerConfig.f(ModServerConfig.MINI_LASER_DAMAGE);
    }

    /** Subclasses recolour the jet flame and the core spark. */
    public ParticleOptions jetFlame() {
        return ParticleTypes.f_123745_;
    }

    public ParticleOptions coreSpark() {
        return ParticleTypes.f_175830_;
    }

    @Override
    public float modelScale() {
        return MODEL_SCALE;
    }

    /** Whether the mini's own placements below are used. */
    protected boolean ownMesh() {
        return true;
    }

    /** Mini max health. */
    public static final double MINI_MAX_HEALTH = 70.0;

    @Override
    public double targetMaxHealth() {
        return MINI_MAX_HEALTH;
    }

    @Override
    public void syncMaxHealth() {
        // The base value is written only when it differs. Current health is then clamped, so a
        // robot above 70 drops to exactly 70.
        AttributeInstance attr = this.m_21051_(Attributes.f_22276_);
        if (attr != null && attr.m_22115_() != MINI_MAX_HEALTH) {
            attr.m_22100_(MINI_MAX_HEALTH);
        }
        if (this.m_21223_() > (float) MINI_MAX_HEALTH) this.m_21153_((float) MINI_MAX_HEALTH);
    }

    public static AttributeSupplier.Builder createMiniAttributes() {
        // The 0.25 here is the same walk speed that m_8119_ restores on the first server tick and
        // that WALK_SPEED names.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, MINI_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected ItemStack robotItem() {
        return new ItemStack(ModItems.MINI_HAMSTER_ROBOT_ITEM.get());
    }

    @Override
    public int slotCount() {
        return SLOTS;
    }

    /** No core sacrifice on the mini. */
    @Override
    public boolean hasCoreSacrifice() {
        return false;
    }

    /** Slots 6-9, always hidden on the mini. */
    public static boolean isUpgradedRobotSlot(int slot) {
        // Inclusive range of four slots (6, 7, 8, 9); slotHidden also ORs in the parent's own
        // hidden slots.
        return slot >= 6 && slot <= 9;
    }

    @Override
    public boolean slotHidden(int slot) {
        return isUpgradedRobotSlot(slot) || super.slotHidden(slot);
    }

    /** The mini has no jetpack item slot and never grabs with a jetpack. */
    @Override
    public int jetpackSlot() {
        // -1 means there is no jetpack slot at all.
        return -1;
    }

    @Override
    public boolean jetpackGrab(Player driver) {
        return false;
    }

    /** Burn is the ult slot; Cling Bomb counts as an ult slot too. */
    @Override
    public int ultSlot() {
        // Only Burn is reported as the ult slot, while isUltSlot below accepts both 10 and 11.
        return SLOT_BLUE_BURN;
    }

    @Override
    public boolean isUltSlot(int slot) {
        return slot == SLOT_BLUE_BURN || slot == SLOT_CLING;
    }

    @Override
    public boolean useExtraSlot(Player driver, int slot) {
        // Other slot numbers return false without reaching the parent class.
        if (slot == SLOT_BLUE_BURN) return Scenes160.tryMiniBurn(this, driver);
        if (slot == SLOT_CLING) return Scenes160.tryCling(this, driver);
        return false;
    }

    @Override
    public String slotIcon(int slot) {
        if (slot == SLOT_BLUE_BURN) return "robot_blue_burn";
        if (slot == SLOT_CLING) return "robot_cling_bomb";
        return super.slotIcon(slot);
    }

    @Override
    public boolean slotDisabled(int slot) {
        if (slot == SLOT_BLUE_BURN) return !ModServerConfig.b(ModServerConfig.MINI_BURN_ENABLED);
        if (slot == SLOT_CLING) return !ModServerConfig.b(ModServerConfig.MINI_CLING_ENABLED);
        return super.slotDisabled(slot);
    }

    @Override
    public float slotCooldown(int slot, float pt) {
        // While Scenes160 locks the robot, Burn shows a full cooldown (1). Otherwise the cooldown
        // length comes from config. Cling never shows a cooldown unless locked.
        if (slot == SLOT_BLUE_BURN) return Scenes160.locks(this) ? 1f
                : v160Cooldown(false, ModServerConfig.i(ModServerConfig.MINI_BURN_COOLDOWN), pt);
        if (slot == SLOT_CLING) return Scenes160.locks(this) ? 1f : 0f;
        return super.slotCooldown(slot, pt);
    }

    @Override
    public int slotSecondsLeft(int slot, float pt) {
        if (slot == SLOT_BLUE_BURN) {
            long left = v160TicksLeft(false);
            // Ticks are rounded up to whole seconds: 21 ticks show 2, 20 show 1, and 0 or fewer
            // give -1 (no countdown).
            return left > 0 ? (int) Math.ceil(left / 20.0) : -1;
        }
        if (slot == SLOT_CLING) return -1;
        return super.slotSecondsLeft(slot, pt);
    }

    /** Vertical jet input of the local pilot; the server and an
        unpiloted robot read 0. */
    private int jetInput() {
        if (testPiloted) return testJetInput;
        return m_9236_().f_46443_ && m_6688_() != null
                ? swimVerticalInput.getAsInt() : 0;
    }

    /** Jet vertical speed: input up climbs to RISE, input down sinks
        faster, no input brakes to a gentle drift down to SINK. */
    public static double jetSpeed(double vy, int input) {
        // Example with input up: vy 0.40 gives min(0.42, 0.49) = 0.42. Input down from 0 hits the
        // -0.6 floor on the seventh tick. No input from 0 falls by 0.02 a tick and settles at
        // -0.08 after four ticks.
        if (input > 0) return Math.min(RISE, vy + 0.09);
        if (input < 0) return Math.max(-0.6, vy - 0.09);
        return Math.max(SINK, vy - 0.02);
    }

    /** Ticks since the last press that opened the double-tap window. */
    private int lastTapAge = 1000;
    /** Ticks since the jet last turned on. */
    private int jetOnAge;

    /** Jump presses the local pilot made this tick, supplied by client code. */
    public static IntSupplier jumpPresses = () -> 0;

    /**
     * jetOn and gliding are never both true: engaging the jet clears gliding, and every place that
     * sets gliding also clears jetOn.
     */
    private boolean jetOn;
    private boolean gliding;
    /**
     * The up state from the previous jetKey call, used for edge detection.
     */
    private boolean lastUp;
    /**
     * Reset on the client whenever the robot has no rider, so the hint shows again on the next
     * ride.
     */
    private boolean hintShown;

    public boolean jetOn() { return jetOn; }

    /**
     * Same value as jetOn().
     */
    public boolean jetActive() { return jetOn; }

    public boolean gliding() { return gliding; }

    /** Legs pose as airborne while jetting or gliding off the ground. */
    @Override
    public boolean legsAirborne() {
        return super.legsAirborne()
                || (!m_20096_() && !m_20069_() && (jetOn || gliding));
    }

    /**
     * Same 0.01 per tick that glideStep subtracts.
     */
    public static final double SLOW_FALL_GRAVITY = 0.01;

    // Model-pixel placements; px() maps them with the model Y down-positive.
    public static final double MINI_CORE_Y = 11;
    public static final double MINI_CORE_Z = -8.1;
    public static final double MINI_VISOR_Y = -2;
    public static final double MINI_VISOR_Z = -7.7;
    public static final double MINI_NOZZLE_X = 4.5;
    public static final double MINI_NOZZLE_Y = 17;
    /**
     * jetNozzle mirrors MINI_NOZZLE_X with side -1 and +1, giving two nozzles 9 pixels apart.
     */
    public static final double MINI_NOZZLE_Z = 8.5;

    public void jetKey(boolean up) {
        // Edge-detected single press.
        jetKey(up, up && !lastUp ? 1 : 0);
    }

    /** Glide step: a slow fall under gravity of 0.01 per tick. */
    public static double glideStep(double vy) {
        // There is no lower bound: starting at 0, vy reaches -0.10 after ten ticks.
        return vy - 0.01;
    }

    /** Test hook: start gliding directly. */
    public void testStartGlide() {
        // Sets gliding even on the ground; m_7023_ clears it on its next run there.
        jetOn = false;
        gliding = true;
    }

    public void jetKey(boolean up, int presses) {
        // Both ages advance on every call, even with zero presses, so they count calls rather than
        // presses.
        lastTapAge++;
        jetOnAge++;
        // Each press advances the toggle once (two presses = off+on).
        for (int i = 0; i < presses; i++) {
            jetPress();
            // If this press left the jet off, the window is closed so the next press engages
            // cleanly.
            lastTapAge = jetOn ? lastTapAge : 1000; // no double-tap window while off
        }
        // Stored after the presses are handled, so the next call compares against this call's
        // state.
        lastUp = up;
    }

    /** Whether the jet may engage; subclasses may restrict it. */
    public boolean canJetpack() {
        return true;
    }

    /** Turn the jet off, gliding if airborne. */
    public void cutJetpack() {
        // Does nothing if the jet is already off, so an ongoing glide is not cleared.
        if (jetOn) {
            jetOn = false;
            gliding = !m_20096_();
        }
    }

    /** Switch from the jet to a glide if airborne. */
    public void startGlide() {
        // Unlike cutJetpack, this always clears jetOn and recomputes gliding.
        jetOn = false;
        gliding = !m_20096_();
    }

    /** Subclasses return true to move freely without gravity,
        skipping the jet and glide logic. */
    protected boolean skyTravel() {
        return false;
    }

    private void jetPress() {
        // canJetpack only blocks engaging; a jet that is already on can always be toggled off.
        if (!jetOn && !canJetpack()) return; // jet not allowed
        if (!jetOn) {
            // First press engages the jet.
            jetOn = true;
            gliding = false;
            jetOnAge = 0;
            lastTapAge = 1000; // no double-tap window yet
            // Engaging on the ground sets a vertical speed of 0.25 to lift off.
            if (m_20096_()) {
                m_20334_(m_20184_().f_82479_, 0.25, m_20184_().f_82481_);
            }
        } else {
            // A second press inside the window turns the jet off, once
            // it has been on longer than the window itself.
            if (lastTapAge <= DOUBLE_TAP_TICKS && jetOnAge > DOUBLE_TAP_TICKS) {
                // Example: engage at tick 0, tap at tick 10 (opens the window), tap at tick 14.
                // Here lastTapAge 4 ≤ 7 and jetOnAge 14 > 7, so the jet turns off. Taps in the
                // first 7 ticks only reopen the window.
                jetOn = false; // 2nd tap = jetpack OFF
                gliding = !m_20096_();
            } else {
                // Otherwise open the double-tap window.
                lastTapAge = 0;
            }
        }
    }

    /** Double-tap window in ticks. */
    public static final int DOUBLE_TAP_TICKS = 7;

    /** Hover step for an engaged jet without a rider: input climbs or
        sinks, no input damps vertical speed toward 0. */
    public static double hoverSpeed(double vy, int input) {
        // With no input, 60% of the speed is kept each tick: 0.3, then 0.18, then 0.108.
        if (input > 0) return Math.min(RISE, vy + 0.09);
        if (input < 0) return Math.max(-0.6, vy - 0.09);
        return vy * 0.6;
    }

    /** Movement: nothing while locked or broken, free sky travel,
        then jet, glide or normal walking. */
    @Override
    public void m_7023_(Vec3 input) {
        // Returns before any jet handling, so jetOn and gliding keep their state while locked or
        // broken.
        if (Scenes160.locks(this) || isBroken()) {
            m_267651_(false);
            return;
        }
        if (skyTravel()) {
            // Moves by the current motion only; the input vector and jet state are left untouched.
            m_20242_(true);
            f_19789_ = 0f;
            m_6478_(MoverType.SELF, m_20184_());
            m_267651_(false);
            return;
        }
        // If the jet is no longer allowed mid-flight, it is cut and the robot glides when
        // airborne.
        if (jetOn && !canJetpack()) cutJetpack();
        boolean rider = m_6688_() != null || testPiloted;
        int jetDir = jetInput();
        if (rider) {
            if (testPiloted) {
                // The test path uses edge detection like the server.
                jetKey(jetDir > 0);
            } else {
                // The client counts real jump presses; the server detects edges.
                jetKey(jetDir > 0, m_9236_().f_46443_ ? jumpPresses.getAsInt()
                        : jetDir > 0 && !lastUp ? 1 : 0);
            }
        } else {
            // Nobody aboard: the jet shuts off.
            jetOn = false;
        }
        // Water cuts the jet without starting a glide.
        if (m_20069_()) jetOn = false;
        // The glide ends on the ground, on collision, in water, or just above ground.
        if (m_20096_() || f_201939_ || m_20069_()
                || (gliding && !m_9236_().m_45756_(this, m_20191_().m_82386_(0, -0.25, 0)))) {
            gliding = false;
        }
        Vec3 motion = m_20184_();
        // Returns before super.m_7023_, so the normal walking step is skipped while jetting with a
        // rider.
        if (jetOn && rider) {
            m_20242_(true);
            f_19789_ = 0f;
            m_20334_(motion.f_82479_,
                    HamsterHelicopter.verticalSpeed(motion.f_82480_, jetDir), motion.f_82481_);
            if (m_6109_() || testPiloted) {
                // The local pilot steers the jet like the helicopter.
                HamsterHelicopter.flyTick(this, 0.175f, input);
            }
            m_267651_(false);
            return;
        }
        if (jetOn) {
            m_20242_(true);
            m_20334_(motion.f_82479_, hoverSpeed(motion.f_82480_, jetDir), motion.f_82481_);
            f_19789_ = 0f;
        } else if (gliding) {
            m_20242_(true);
            m_20334_(motion.f_82479_, glideStep(motion.f_82480_), motion.f_82481_);
            f_19789_ = 0f;
            if (m_6688_() != null) {
                m_6688_().f_19789_ = 0f;
            }
        } else m_20242_(false);
        // Runs for both gliding and walking; with the no-gravity flag set while gliding, only
        // glideStep pulls the robot down.
        super.m_7023_(input);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Reset the base walk speed once on the first server tick.
        if (!m_9236_().f_46443_ && f_19797_ == 1) {
            AttributeInstance attr = this.m_21051_(Attributes.f_22279_);
            if (attr.m_22115_() != 0.25D) attr.m_22100_(0.25D);
        }
        // True only where m_6109_() is false and there is a rider, off the ground and not sinking
        // faster than 0.04 per tick. Flames there follow motion rather than jetOn.
        boolean remoteThrust = !m_6109_()
                && m_6688_() != null
                && !m_20096_()
                && m_20184_().f_82480_ > -0.04;
        // Show the local pilot the jet controls once per ride.
        if (m_9236_().f_46443_ && m_6109_() && m_6688_() instanceof Player pilot && !hintShown) {
            hintShown = true;
            pilot.m_5661_(Component.m_237115_("hint.hamstermod.mini_jet_controls"), true);
        }
        if (m_9236_().f_46443_ && m_6688_() == null) hintShown = false;
        // Client-side jet flames and sound.
        if (m_9236_().f_46443_ && (jetOn || remoteThrust || Scenes160.Client.flying(this))) {
            Vec3 vel = m_20184_();
            // s takes -1 and +1, one flame per mirrored nozzle.
            for (int s = -1; s <= 1; s += 2) {
                Vec3 n = jetNozzle(s);
                m_9236_().m_7106_(jetFlame(),
                        n.f_82479_, n.f_82480_ - 0.05, n.f_82481_,
                        vel.f_82479_, vel.f_82480_ - 0.08, vel.f_82481_);
            }
            // Jet sound once every 24 ticks while flames show.
            if (f_19797_ % 24 == 0) m_9236_().m_7785_(m_20185_(), m_20186_(), m_20189_(),
                    ModSounds.MINI_JET.get(), m_5720_(), 0.5F, 1.1F, false);
        }
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        // With ownMesh() false, every placement below defers to the parent.
        if (!ownMesh()) { super.m_19956_(passenger, move); return; }
        // The driver sits centred in the body with the eyes at visor height.
        if (m_20363_(passenger) && passenger == getDriver()) {
            Vec3 eye = visorPos();
            Vec3 grip = local(0, 0, 0);
            // The passenger's eye height is subtracted, so the eyes end up 0.05 above the visor
            // point.
            move.m_20372_(passenger, grip.f_82479_, eye.f_82480_ - passenger.m_20192_() + 0.05, grip.f_82481_);
            return;
        }
        super.m_19956_(passenger, move);
    }

    public Vec3 px(double x, double y, double z) {
        // Model pixels to model space: doubled scale, Y down-positive.
        return model(2 * x / 16.0, -2 * (y / 16.0 - 1.501), -2 * z / 16.0);
    }

    @Override
    public Vec3 corePos() {
        if (!ownMesh()) return super.corePos();
        return px(0, MINI_CORE_Y, MINI_CORE_Z);
    }

    @Override
    public Vec3 visorPos() {
        if (!ownMesh()) return super.visorPos();
        return px(0, MINI_VISOR_Y, MINI_VISOR_Z);
    }

    @Override
    public Vec3 jetNozzle(int side) {
        if (!ownMesh()) return super.jetNozzle(side);
        return px(side * MINI_NOZZLE_X, MINI_NOZZLE_Y, MINI_NOZZLE_Z);
    }

    @Override
    protected double[] armPivotPx() {
        if (!ownMesh()) return super.armPivotPx();
        // Raw pixel values; they are not passed through px here.
        return new double[]{-7.5, 7, -6};
    }

    @Override
    public Vec3 rightPawPos() {
        if (!ownMesh()) return super.rightPawPos();
        return px(-8, 13, -10);
    }

    @Override
    public Vec3 shoulderSeatPos() {
        if (!ownMesh()) return super.shoulderSeatPos();
        return px(7, 4, 0);
    }

    @Override
    public Vec3 headSeatPos() {
        if (!ownMesh()) return super.headSeatPos();
        return px(0, -7, 0);
    }

    @Override
    public Vec3 heldPos(Entity entity) {
        if (!ownMesh()) return super.heldPos(entity);
        // Carry position scaled to the carried mob's size.
        return local(0, Math.max(0.1, 0.95 - entity.m_20206_() * 0.5),
                0.6 + entity.m_20205_() * 0.5);
    }

    /** Size limit for mobs the mini can carry. */
    public static boolean smallEnough(Entity entity) {
        // Both limits are inclusive: width up to 1.0 and height up to 1.9.
        return entity.m_20205_() <= 1.0f && entity.m_20206_() <= 1.9f;
    }

    @Override
    public boolean canPickUp(LivingEntity target, @Nullable Player driver) {
        // The config switch is checked first, then size, and only then the parent's rules.
        return ModServerConfig.b(ModServerConfig.MINI_CARRY_ENABLED) && smallEnough(target) && super.canPickUp(target, driver);
    }
}
