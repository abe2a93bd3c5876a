/*
 * A boss monster whose melee attack only starts a timed stomp. The server-side m_8107_ counts the
 * stomp down, fires the shockwave on its impact tick, throws TitanRock projectiles at distant
 * targets and switches into rage once health falls under 30%. smashTimer, smashCooldown and
 * rockCooldown are shared between m_7327_, m_8107_ and shockwave, and no rock is thrown while a
 * stomp is running. Rage is a synced flag saved under "Rage"; it halves both cooldowns and adds a
 * speed modifier. canHurt is the target filter shared by the shockwave and the rock. The boss bar
 * follows health and the players tracking the boss.
 */
package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModAdvancements;
import com.melvazo.hamstermod.network.ModNetwork;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Titan Zombie - a shambling mountain boss. Up close it winds up and
 * STOMPS (a shockwave that flings everything within reach into the air),
 * and below 30% health it goes into a rage. At range it throws rocks that
 * arc down the way gravity intends.
 */
public class TitanZombie extends Monster {
    /** Entity event that starts the smash animation on clients. */
    @Deprecated public static final byte EVENT_SMASH = 100;

    /**
     * Length of one stomp in ticks. smashTimer starts at this value and m_8107_ lowers it by one
     * per call.
     */
    public static final int SMASH_TICKS = 16;
    /** The tick the shockwave lands, mid-stomp. */
    public static final int SMASH_IMPACT = 9;
    /**
     * Ticks after a stomp ends before another can begin. Rage halves this to 15.
     */
    public static final int SMASH_COOLDOWN = 30;
    /**
     * Ticks between rock throws, or 40 while raging.
     */
    public static final int ROCK_COOLDOWN = 80;
    /**
     * Reach of the shockwave. It also sets the 8-block minimum rock distance (radius plus 3) and,
     * plus 1, the falloff divisor.
     */
    public static final float SHOCK_RADIUS = 5.0F;
    public static final float SHOCK_DAMAGE = 14.0F;
    /**
     * Read by TitanRock when it hits a living entity.
     */
    public static final float ROCK_DAMAGE = 10.0F;

    /**
     * Synced flag, written in m_8107_ when rage starts and in m_7378_ when loading.
     */
    private static final EntityDataAccessor<Boolean> DATA_RAGE =
            SynchedEntityData.m_135353_(TitanZombie.class, EntityDataSerializers.f_135035_);
    /**
     * A fixed id, so the rage modifier can be looked up and is never added twice.
     */
    private static final UUID RAGE_SPEED = UUID.fromString("6b1c7a52-2f4e-4c8e-9d2a-7c4b8e3f1a10");

    /**
     * Started by the EVENT_SMASH entity event in m_7822_, which keeps the animation in step with
     * the server's smashTimer.
     */
    public final AnimationState smashState = new AnimationState();
    /**
     * Progress is set from health in m_8024_. Players are added and removed as they start and stop
     * tracking the boss.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(this.m_5446_(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    private int smashTimer;
    private int smashCooldown;
    /**
     * Starts above zero, so the first rock is thrown at least 40 server ticks after the boss is
     * created.
     */
    private int rockCooldown = 40;

    public TitanZombie(EntityType<? extends TitanZombie> type, Level level) {
        super(type, level);
        this.m_274367_(1.5F); // steps up full blocks
        this.f_21364_ = 60; // experience dropped
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 300.0)
                .m_22268_(Attributes.f_22281_, 14.0)
                .m_22268_(Attributes.f_22279_, 0.24)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 48.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22282_, 1.5);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_RAGE, false);
    }

    /** Set below 30% health: faster legs, shorter cooldowns. */
    public boolean isRaging() {
        return this.f_19804_.m_135370_(DATA_RAGE);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // This goal brings the boss into reach, and its attacks go through m_7327_, which only
        // winds up the stomp.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, Zombie.class, TitanZombie.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, WarriorHims.class, true));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, HamsterRobot.class, true));
    }

    @Override
    public boolean m_7327_(Entity target) {
        // the melee attack only winds up the stomp; the shockwave does the damage
        if (this.smashTimer == 0 && this.smashCooldown == 0) {
            // The shockwave lands SMASH_IMPACT ticks into the stomp. Until the timer runs out it
            // blocks new stomps and rock throws.
            this.smashTimer = SMASH_TICKS;
            // Clients receive this broadcast in m_7822_ and use it to start smashState.
            this.m_9236_().m_7605_(this, EVENT_SMASH);
            this.m_5496_(SoundEvents.f_12363_, 2.0F, 0.6F);
        }
        // Returns true even when no stomp started because the timer or cooldown was still running,
        // so the melee hit itself never deals damage.
        return true;
    }

    @Override
    public void m_7822_(byte id) {
        if (id == EVENT_SMASH) this.smashState.m_216977_(this.f_19797_);
        else super.m_7822_(id);
    }

    /**
     * Shared filter for the shockwave and TitanRock. It lets through only living entities that are
     * not zombies, not riding a HamsterRobot, and not players in either of the two excluded player
     * states.
     */
    public static boolean canHurt(LivingEntity living) {
        return living.m_6084_()
                && !(living instanceof Zombie)
                && !(living instanceof TitanZombie)
                && !(living.m_20202_() instanceof HamsterRobot)
                && !(living instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below changes server state. Clients only play the animation and sounds.
        if (this.m_9236_().f_46443_) return;

        // heavy footsteps shake the screens of players nearby
        if (this.m_20096_() && this.m_20184_().m_165925_() > 4.0E-4 && this.f_19797_ % 14 == 0
                && this.m_9236_() instanceof ServerLevel sl) {
            this.m_5496_(SoundEvents.f_12361_, 2.5F, 0.5F);
            ModNetwork.sendShake(sl, this.m_20182_(), 36.0, 0.35F, 8);
        }

        // Cooldowns are lowered before the stomp and throw checks in the same tick.
        if (this.smashCooldown > 0) this.smashCooldown--;
        if (this.rockCooldown > 0) this.rockCooldown--;
        // the stomp: impact frame is timed to the smash animation
        if (this.smashTimer > 0) {
            // Trace: m_7327_ sets smashTimer to 16. The check comes before the decrement, so the
            // shockwave fires when the timer still reads 7 (16 - 7 = 9), which is the tenth tick
            // of the stomp.
            if (SMASH_TICKS - this.smashTimer == SMASH_IMPACT) this.shockwave();
            // The cooldown starts only once the whole stomp finishes, not at the impact.
            if (--this.smashTimer == 0) this.smashCooldown = this.isRaging() ? SMASH_COOLDOWN / 2 : SMASH_COOLDOWN;
        }

        // throw rocks at targets standing too far off for a stomp
        LivingEntity target = this.m_5448_();
        // Throws only when the m_20270_ distance is between 8 and 40 blocks, m_142582_ passes, and
        // no stomp is running. Nearer targets are left to the melee stomp.
        if (target != null && this.rockCooldown == 0 && this.smashTimer == 0
                && this.m_20270_(target) > SHOCK_RADIUS + 3.0F && this.m_20270_(target) < 40.0F && this.m_142582_(target)) {
            this.throwRock(target);
            this.rockCooldown = this.isRaging() ? ROCK_COOLDOWN / 2 : ROCK_COOLDOWN;
        }

        // rage below 30% health
        if (!this.isRaging() && this.m_21223_() < this.m_21233_() * 0.3F) {
            this.f_19804_.m_135381_(DATA_RAGE, true);
            AttributeInstance speed = this.m_21051_(Attributes.f_22279_);
            if (speed != null && speed.m_22111_(RAGE_SPEED) == null) {
                // MULTIPLY_BASE with 0.5 adds half of the base speed of 0.24, which gives 0.36
                // before any other modifiers.
                speed.m_22125_(new AttributeModifier(RAGE_SPEED, "titan rage", 0.5, AttributeModifier.Operation.MULTIPLY_BASE));
            }
            this.m_5496_(SoundEvents.f_12563_, 2.0F, 1.4F);
        }
    }

    private void shockwave() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // The centre is the m_20154_ vector scaled by (1.5, 0, 1.5) and added to the position, so
        // the stomp lands 1.5 blocks ahead, level with the boss's feet.
        Vec3 center = this.m_20182_().m_82549_(this.m_20154_().m_82542_(1.5, 0.0, 1.5));

        // The box is widened by the radius and then filtered by distance to the offset centre.
        // Half of each target's width is added, so wide entities at the edge are still caught.
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(SHOCK_RADIUS, 1.0, SHOCK_RADIUS),
                entity -> entity != this && canHurt(entity) && entity.m_20182_().m_82554_(center) <= SHOCK_RADIUS + entity.m_20205_() / 2.0F)) {
            // Falloff goes from 1.0 at the centre toward 0.5 at 6 blocks. A target 3 blocks away
            // gets 1 - (3/6) * 0.5 = 0.75, so 14 * 0.75 = 10.5 damage.
            float falloff = 1.0F - (float) (target.m_20182_().m_82554_(center) / (SHOCK_RADIUS + 1.0)) * 0.5F;
            // The push is applied only when m_6469_ reports that the damage went through.
            if (target.m_6469_(this.m_269291_().m_269333_(this), SHOCK_DAMAGE * falloff)) {
                // The outward direction is horizontal only and normalised, so every pushed target
                // gets the same 1.4 horizontal strength and 0.55 lift.
                Vec3 out = target.m_20182_().m_82546_(center).m_82542_(1.0, 0.0, 1.0).m_82541_();
                target.m_5997_(out.f_82479_ * 1.4, 0.55, out.f_82481_ * 1.4);
                target.f_19864_ = true;
            }
        }

        ModNetwork.sendShockwave(this,
                new Vec3(center.f_82479_, this.m_20186_() + 0.05, center.f_82481_), SHOCK_RADIUS);
        // a ring of particles for effect
        for (int i = 0; i < 32; i++) {
            double angle = Math.PI * 2 * i / 32;
            level.m_8767_(ParticleTypes.f_123796_, center.f_82479_ + Math.cos(angle) * 2, this.m_20186_() + 0.2,
                    center.f_82481_ + Math.sin(angle) * 2, 0, Math.cos(angle), 0.05, Math.sin(angle), 0.4);
        }
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, this.m_20186_() + 0.3, center.f_82481_, 3, 1.0, 0.2, 1.0, 0.0);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, this.m_5720_(), 2.0F, 0.6F);
        // screen shake for players near the impact
        ModNetwork.sendShake(level, center, SHOCK_RADIUS * 4, 1.0F, 14);
    }

    private void throwRock(LivingEntity target) {
        TitanRock rock = new TitanRock(this.m_9236_(), this);
        // The launch point is at 85% of the boss's height.
        Vec3 from = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.85, 0.0);
        rock.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        // aim is tuned for the rock's drop (see TitanRock.m_7139_)
        double dx = target.m_20185_() - from.f_82479_;
        double dz = target.m_20189_() - from.f_82481_;
        double dy = target.m_20227_(0.5) - from.f_82480_;
        double flat = Math.sqrt(dx * dx + dz * dz);
        // The aim is raised by 18% of the horizontal distance: a target 20 blocks away on level
        // ground gets dy increased by 3.6. 1.4 is the launch speed and 2.0 the spread.
        rock.m_6686_(dx, dy + flat * 0.18, dz, 1.4F, 2.0F);
        this.m_9236_().m_7967_(rock);
        this.m_5496_(SoundEvents.f_12357_, 1.5F, 0.6F);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // no friendly fire. zombies are family
        if (source.m_7639_() instanceof Zombie || source.m_7639_() instanceof TitanZombie) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
        return false; // immune to fall damage
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12598_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12608_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12603_;
    }

    @Override
    protected float m_6121_() {
        return 2.5F;
    }

    @Override
    public float m_6100_() {
        return 0.55F;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The clamp keeps the bar between 0 and 1 even if health goes out of range.
        this.bossBar.m_142711_(Mth.m_14036_(this.m_21223_() / this.m_21233_(), 0.0F, 1.0F));
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        this.bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossBar.m_6539_(player);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A custom name loaded from the save replaces the bar title, which was built from the name
        // when the boss was created.
        if (this.m_8077_()) this.bossBar.m_6456_(this.m_5446_());
        // Restoring the flag means a saved raging boss does not replay the rage sound and setup
        // from m_8107_ after loading.
        this.f_19804_.m_135381_(DATA_RAGE, tag.m_128471_("Rage"));
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // everyone nearby gets credit for the kill
        if (this.m_9236_() instanceof ServerLevel level)
            ModAdvancements.awardNear(level, this.m_20182_(), 64.0, "defeat_titan");
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saved under the same key that m_7378_ reads back.
        tag.m_128379_("Rage", this.isRaging());
    }
}
