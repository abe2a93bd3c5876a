package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.event.HimsArmy;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A gun round: flies straight without gravity, damages what it hits and
 * vanishes. The damage is stored in the entity.
 */
public class HamsterShot extends ThrowableProjectile {
    /**
     * Used by the type constructor and by saves without a Damage key.
     */
    private float damage = 5.0F;


    /** Army mode: only hits targets flagged by
     *  {@link com.melvazo.hamstermod.event.HimsArmy#isArmyTarget}. */
    public void setArmyOnly(boolean a) { this.armyOnly = a; }
    /**
     * armyOnly isn't written to the save tag, so a reloaded shot starts with it off.
     */
    public boolean isArmyOnly() { return this.armyOnly; }

    /** Boss mode: never hits players, robots, hamsters or vehicles. */
    private boolean mobsOnly;
    public void setMobsOnly(boolean m) { this.mobsOnly = m; }

    /** Army mode flag; see {@link #setArmyOnly}. */
    private boolean armyOnly;
    public HamsterShot(EntityType<? extends HamsterShot> type, Level level) { super(type, level); }

    public HamsterShot(Level level, LivingEntity owner, float damage) {
        super(ModEntities.HAMSTER_SHOT.get(), owner, level);
        this.damage = damage;
    }

    @Override protected void m_8097_() { }

    @Override
    public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128350_("Damage", this.damage); tag.m_128379_("MobsOnly", this.mobsOnly); }

    @Override
    public void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128441_("Damage")) this.damage = tag.m_128457_("Damage"); this.mobsOnly = tag.m_128471_("MobsOnly"); }

    @Override protected float m_7139_() { return 0.0F; } // straight flight, no drop

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Discarded on tick 61, server side only.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > 60) this.m_146870_(); // 3 seconds of life
        // diagnostics: log the first ticks of life
        if (!this.m_9236_().f_46443_ && this.f_19797_ <= 8)
            ModLog.event("[shot] t{} at {}", this.f_19797_, this.m_20182_());
    }

    /**
     * Army mode returns before the owner and WarriorHims exclusions, so only the army check and
     * the default rule apply.
     */
    @Override
    protected boolean m_5603_(Entity e) {
        // ARMY mode: only the marked force can be hit.
        if (this.armyOnly)
            return HimsArmy.isArmyTarget(e) && super.m_5603_(e);
        // never hit the owner, anything riding it, or its fellow riders
        Entity owner = this.m_19749_();
        // Without an owner these exclusions are skipped and only the later filters apply.
        if (owner != null && (e == owner || e.m_20202_() == owner || owner.m_20363_(e))) return false;
        // never hit a WarriorHims
        if (e instanceof WarriorHims) return false;
        // boss mode: no players, robots, hamsters or vehicles
        if (this.mobsOnly && (e instanceof Player || e instanceof HamsterRobot || e instanceof Hamster || e instanceof HamsterVehicle))
            return false;
        return super.m_5603_(e);
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        if (this.m_9236_().f_46443_) return;
        // credit the rider when the shot comes from a ridden vehicle
        Entity owner = this.m_19749_();
        // A shot from a ridden vehicle credits the rider as the damage cause; otherwise the owner
        // is the cause.
        Entity cause = owner instanceof HamsterVehicle v && v.getRider() != null ? v.getRider() : owner;
        // The hurt result is only logged; the round is removed in m_6532_ either way.
        boolean ok = hit.m_82443_().m_6469_(this.m_269291_().m_269390_(this, cause), this.damage);
        ModLog.event("[shot] hit {} for {} ({})", hit.m_82443_().m_7755_().getString(), this.damage, ok);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (this.m_9236_() instanceof ServerLevel s) {
            s.m_8767_(ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 0.2, 0.2, 0.2, 0.2);
            ModSounds.play(s, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11935_, this.m_5720_(), 1.0f, 1.6f);
            // Server only; client copies go away with the server's removal.
            this.m_146870_(); // any hit ends the round
        }
    }
}
