/*
 * Abstract base for rideable vehicle mobs. Subclasses supply the drop item, fire cooldown, seat
 * height, muzzle offset and shot damage, and this class handles the rest. Right-clicks go through
 * m_6071_, which tries an iron-ingot repair first, then the owner's sharing toggle, then mounting
 * gated by canBeDrivenBy. A riding Player turns the hull toward their yaw and moves it with their
 * strafe and forward input. fireDir spawns a HamsterShot at the hull-local muzzle, enforces a
 * cooldown in game time and broadcasts EVENT_FIRE, which starts fireState and a three-tick flash
 * on clients.
 */
package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModItems;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;

import java.util.UUID;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Shared base for driveable vehicles: owner lock, repair, and a cannon
 * with a client-side fire animation.
 */
public abstract class HamsterVehicle extends PathfinderMob {

    /**
     * Entity event id sent by fireDir and matched in m_7822_; every other id falls through to the
     * superclass.
     */
    @Deprecated public static final byte EVENT_FIRE = 102;
    /**
     * Largest yaw change in degrees per driving call toward the rider's view direction.
     */
    public static final float TURN_SPEED = 8.0F;

    /** Vertical input source; defaults to no input. */
    public static IntSupplier verticalInput = () -> 0;

    /**
     * Restarted at the current f_19797_ count each time EVENT_FIRE arrives.
     */
    public final AnimationState fireState = new AnimationState();
    /**
     * Set to 3 by EVENT_FIRE and lowered by one per m_8119_ call until it reaches 0.
     */
    public int flashTicks;

    /**
     * Game time before which fireDir refuses; it is not saved, so it starts at 0 after loading.
     */
    private long nextFire;
    /**
     * Null means unowned, and then canBeDrivenBy lets any player drive.
     */
    @Nullable private UUID owner;
    /**
     * Used only in the locked message; it stays empty until setOwner runs or a tag is read.
     */
    private String ownerName = "";
    /**
     * When true any player may drive even with the owner lock on; only the owner can flip it, with
     * a sneak-click.
     */
    private boolean shared;

    protected HamsterVehicle(EntityType<? extends HamsterVehicle> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    protected abstract Item dropItem();
    protected abstract int fireCooldown();
    /** Height of the seat above the vehicle origin (for riders). */
    protected abstract double seatHeight();
    /** Muzzle position in local coords: x right, y up, z forward (+ = facing). */
    protected abstract Vec3 firePoint();
    protected abstract float shotDamage();
    protected void m_8099_() {}

    public Player getRider() {
        // Only a Player passenger counts as the rider, so a WarriorHims crew gives null here and
        // in m_6688_.
        return this.m_146895_() instanceof Player p ? p : null;
    }

    @Override
    public LivingEntity m_6688_() {
        return getRider();
    }

    // --- ownership / remote control --------------------------------------------------------

    @Nullable public UUID getOwner() { return owner; }

    public void setOwner(Player p) { this.owner = p.m_20148_(); this.ownerName = p.m_36316_().getName(); }

    public boolean isShared() { return shared; }

    public boolean isOwner(Player p) { return owner != null && owner.equals(p.m_20148_()); }

    /** Riding is allowed for the owner, or anyone when shared / the lock is off. */
    public boolean canBeDrivenBy(Player p) {
        // The checks short-circuit: unowned, shared or the owner pass at once, and otherwise the
        // VEHICLE_OWNER_LOCK setting decides, so turning the lock off lets anyone drive.
        return owner == null || shared || isOwner(p) || !ModServerConfig.b(
                ModServerConfig.VEHICLE_OWNER_LOCK);
    }

    /** Shared repair behaviour: any living vehicle, an iron ingot, a little HP. */
    public static boolean tryRepair(LivingEntity vehicle,
                                    Player player, ItemStack stack) {
        float amount = ModServerConfig.f(
                ModServerConfig.VEHICLE_REPAIR_AMOUNT);
        // Refuses unless the configured amount is positive, the stack is Items.f_42416_, and the
        // vehicle is alive and below max health; a full vehicle returns false, so the click can
        // fall through to mounting.
        if (amount <= 0 || !stack.m_150930_(Items.f_42416_)
                || !vehicle.m_6084_() || vehicle.m_21223_() >= vehicle.m_21233_()) return false;
        // Healing, item use and feedback happen on the server only, but true is returned on both
        // sides so each one stops the click handling at the same point.
        if (vehicle.m_9236_() instanceof ServerLevel server) {
            vehicle.m_5634_(amount);
            // No item is used up while the player's m_150110_().f_35937_ flag is set.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            server.m_8767_(ParticleTypes.f_123748_,
                    vehicle.m_20185_(), vehicle.m_20186_() + vehicle.m_20206_() * 0.5,
                    vehicle.m_20189_(), 10, 0.8, 0.6, 0.8, 0.0);
            server.m_6263_(null, vehicle.m_20185_(), vehicle.m_20186_(), vehicle.m_20189_(),
                    SoundEvents.f_11671_,
                    vehicle.m_5720_(), 0.6f, 1.4f);
            // Health is rounded for the message, so 37.6 out of 120 shows as 38 and 120.
            player.m_5661_(Component.m_237110_(
                    "message.hamstermod.repaired", Math.round(vehicle.m_21223_()),
                    Math.round(vehicle.m_21233_())), true);
        }
        return true;
    }

    @Override protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (tryRepair(this, player, stack)) {
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        // sneak-right-click with the remote (or empty hand) toggles sharing — owner only
        if (player.m_36341_() && isOwner(player)
                && (stack.m_41619_() || stack.m_150930_(ModItems.HAMSTER_ROBOT_REMOTE.get()))) {
            // Only the server flips shared and sends the message; the client returns the same
            // result without changing state.
            if (!this.m_9236_().f_46443_) {
                this.shared = !this.shared;
                player.m_5661_(Component
                        .m_237115_(this.shared ? "message.hamstermod.vehicle_shared" : "message.hamstermod.vehicle_private")
                        .m_130940_(this.shared ? ChatFormatting.GREEN
                                : ChatFormatting.GOLD), true);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        // A plain click on an empty vehicle tries to mount; a ridden vehicle, or a sneak-click
        // that is not the owner's toggle, ends at PASS.
        if (!player.m_36341_() && !this.m_20160_()) {
            if (!canBeDrivenBy(player)) {
                if (!this.m_9236_().f_46443_) {
                    player.m_5661_(Component
                            .m_237110_("message.hamstermod.vehicle_locked", this.ownerName)
                            .m_130940_(ChatFormatting.RED), true);
                }
                return InteractionResult.m_19078_(this.m_9236_().f_46443_);
            }
            if (!this.m_9236_().f_46443_) {
                // The player is turned to the hull yaw before mounting, so the turn toward the
                // player's yaw in m_274498_ starts with no swing.
                player.m_146922_(this.m_146908_());
                player.m_20329_(this);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override protected void m_19956_(Entity passenger, Entity.MoveFunction callback) {
        // Riders sit straight above the origin at seatHeight plus their own m_6049_; the x and z
        // parts are zero, so hull yaw does not move the seat.
        Vec3 offset = new Vec3(0, this.seatHeight() + passenger.m_6049_(), 0);
        callback.m_20372_(passenger, this.m_20185_() + offset.f_82479_,
                this.m_20186_() + offset.f_82480_, this.m_20189_() + offset.f_82481_);
    }

    @Override public Vec3 m_7688_(LivingEntity entity) {
        // The dismount point is to the side, along yaw + 90 at half the width plus 0.8; a width of
        // 3 puts it 2.3 blocks from the centre.
        Vec3 side = Vec3.m_82498_(0, this.m_146908_() + 90).m_82490_(this.m_20205_() * 0.5 + 0.8);
        return new Vec3(this.m_20185_() + side.f_82479_, this.m_20186_(), this.m_20189_() + side.f_82481_);
    }

    // --- driving ---------------------------------------------------------------------------

    @Override protected void m_274498_(Player player, Vec3 input) {
        super.m_274498_(player, input);
        this.f_19859_ = this.m_146908_();
        // Turns at most TURN_SPEED degrees per call toward the player's yaw, so a full 180-degree
        // reversal takes 23 calls; pitch is held at 0.
        this.m_146922_(Mth.m_14148_(this.m_146908_(), player.m_146908_(), TURN_SPEED));
        this.m_146926_(0);
        this.f_20883_ = this.f_20885_ = this.m_146908_();
    }

    /** Strafing at half speed; reversing at half speed. */
    @Override protected Vec3 m_274312_(Player player, Vec3 input) {
        float forward = player.f_20902_;
        // Backward input is halved, so full reverse gives -0.5 against 1.0 forward; sideways input
        // is always halved and vertical input is dropped.
        if (forward < 0) forward *= 0.5F;
        return new Vec3(player.f_20900_ * 0.5F, 0.0, forward);
    }

    @Override protected float m_245547_(Player player) {
        return (float) this.m_21133_(Attributes.f_22279_);
    }

    /** World-space point of a hull-local offset. */
    public Vec3 local(Vec3 offset) {
        // Rotates by body yaw f_20883_: at yaw 0, sin is 0 and cos is 1, so the offset (x, y, z)
        // maps to (-x, y, z), with +z forward.
        float yaw = this.f_20883_ * 0.017453292F;
        double sin = Mth.m_14031_(yaw), cos = Mth.m_14089_(yaw);
        return this.m_20182_().m_82520_(-sin * offset.f_82481_ - cos * offset.f_82479_,
                offset.f_82480_, cos * offset.f_82481_ - sin * offset.f_82479_);
    }

    public Vec3 firePos() {
        return local(firePoint());
    }

    /** Fires along the rider's (or the hull's) look direction. */
    public boolean fire(Player shooter) {
        // With no shooter the direction is the hull yaw at zero pitch.
        Vec3 dir = shooter != null ? shooter.m_20252_(1.0F) : Vec3.m_82498_(0, this.m_146908_());
        return fireDir(dir, false);
    }

    /** Fires along an arbitrary unit direction (crew AI aims at targets directly). */
    public boolean fireDir(Vec3 dir, boolean mobsOnly) {
        // Client-side calls do nothing and return false.
        if (!(this.m_9236_() instanceof ServerLevel server)) return false;
        long now = server.m_46467_();
        // Cooldown in game ticks: a cooldown of 40 with a shot at tick 1000 allows the next one at
        // 1040, and refused calls leave nextFire unchanged.
        if (now < this.nextFire) return false;
        this.nextFire = now + this.fireCooldown();

        Vec3 muzzle = this.firePos();
        HamsterShot shot = new HamsterShot(server, this, this.shotDamage());
        // The crew passes true here and fire passes false.
        shot.setMobsOnly(mobsOnly);
        // Subclass hook that runs after the shot is built and before it is positioned and added to
        // the level.
        configureShot(shot);
        shot.m_6034_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
        shot.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 2.2f, 0.5f);
        server.m_7967_(shot);

        server.m_7605_(this, EVENT_FIRE); // fire animation + muzzle flash on clients
        server.m_8767_(ParticleTypes.f_123759_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                3, 0.1, 0.1, 0.1, 0.02);
        ModSounds.play(server, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                SoundEvents.f_11928_, m_5720_(), 1.5f, 1.4f);
        return true;
    }

    protected void configureShot(HamsterShot shot) {}

    @Override public void m_7822_(byte id) {
        if (id == EVENT_FIRE) {
            this.fireState.m_216977_(this.f_19797_);
            this.flashTicks = 3;
        } else super.m_7822_(id);
    }

    @Override public void m_8119_() {
        super.m_8119_();
        // The counter stops at 0 and never goes negative.
        if (this.flashTicks > 0) this.flashTicks--;
    }

    // --- misc ------------------------------------------------------------------------------

    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Damage is ignored when its m_7639_ is the current rider, or when it comes from a
        // HamsterShot whose m_19749_ is this vehicle, so its own shots cannot hurt it.
        if (source.m_7639_() != null && (source.m_7639_() == getRider()
                || source.m_7640_() instanceof HamsterShot s && s.m_19749_() == this)) return false;
        if (source.m_269533_(DamageTypeTags.f_268549_) || source.m_276093_(DamageTypes.f_268612_)) return false;
        return super.m_6469_(source, amount);
    }

    @Override protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        super.m_7472_(source, looting, hitByPlayer);
        // Vehicles tagged hamstermod_event, such as tanks set up through setHimsCrew, skip the
        // dropItem call.
        if (!this.m_19880_().contains("hamstermod_event")) {
            this.m_19998_(this.dropItem());
        }
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Owner and OwnerName are written only when the vehicle is owned; Shared is always
        // written.
        if (owner != null) { tag.m_128362_("Owner", owner); tag.m_128359_("OwnerName", ownerName); }
        tag.m_128379_("Shared", shared);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Owner is read only when the tag has it and is otherwise cleared to null; OwnerName and
        // Shared are read without a presence check.
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        ownerName = tag.m_128461_("OwnerName");
        shared = tag.m_128471_("Shared");
    }

    @Override public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) { return false; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity entity) {}
    @Override public boolean m_6573_(Player player) { return false; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12353_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12352_; }
    @Override public float m_6100_() { return 0.6f; }
    @Override public boolean shouldRiderSit() { return true; }

    @Override protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12591_, 1.2f, 0.5f);
    }
}
