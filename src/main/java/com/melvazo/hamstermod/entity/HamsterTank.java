/*
 * Tank subclass of HamsterVehicle that adds a timed despawn and an automatic crew mode. Each
 * m_8119_ call runs the base logic first. On a ServerLevel it hands off to crewTick when the
 * passenger is a WarriorHims, and otherwise only checks the despawn time. crewTick picks the
 * nearest living zombie-type monster within 40 blocks, moves or holds position, turns toward it
 * and fires through fireDir with mobsOnly set. despawnAt starts at -1, is compared with
 * server.m_46467_(), and is the only field this class writes to the tag.
 */
package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModItems;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Tank vehicle; runs a crew AI while a WarriorHims is driving it. */
public class HamsterTank extends HamsterVehicle {

    /**
     * Point the crew returns to when no target is found; while null the tank simply stays where it
     * is.
     */
    private Vec3 rally;
    /**
     * Game time at which poof runs; any negative value, including the initial -1, turns the timed
     * despawn off.
     */
    private long despawnAt = -1;

    public HamsterTank(EntityType<? extends HamsterTank> type, Level level) {
        super(type, level);
        this.m_274367_(1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The f_22279_ value 0.22 set here is the driving speed, because HamsterVehicle.m_245547_
        // returns that attribute directly.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 120.0).m_22268_(Attributes.f_22279_, 0.22)
                .m_22268_(Attributes.f_22284_, 14.0).m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override protected Item dropItem() { return ModItems.HAMSTER_TANK_ITEM.get(); }
    @Override protected int fireCooldown() { return ModServerConfig.i(ModServerConfig.TANK_FIRE_COOLDOWN); }
    @Override protected double seatHeight() { return 2.325; }
    /**
     * Hull-local muzzle, 2.906 up and 3.875 forward of the origin, turned into world space by
     * HamsterVehicle.local using the body yaw.
     */
    @Override protected Vec3 firePoint() { return new Vec3(0, 2.906, 3.875); }
    @Override protected float shotDamage() { return ModServerConfig.f(ModServerConfig.TANK_SHOT_DAMAGE); }

    /** Rally point the crew patrols when no threat is in sight. */
    public void setHimsCrew(Vec3 rally, long despawnAt) {
        this.rally = rally;
        this.despawnAt = despawnAt;
        // The hamstermod_event tag makes HamsterVehicle.m_7472_ skip its dropItem call, so crew
        // tanks leave no tank item behind.
        this.m_20049_("hamstermod_event");
    }

    /** Sets the game time at which the tank despawns. */
    public void setDespawnAt(long t) { this.despawnAt = t; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The despawn check and the crew AI both need a ServerLevel; a player-driven or empty tank
        // still vanishes on time but never aims on its own.
        if (!(this.m_9236_() instanceof ServerLevel server) || !(this.m_146895_() instanceof WarriorHims)) {
            if (this.m_9236_() instanceof ServerLevel s && this.despawnAt >= 0 && s.m_46467_() >= this.despawnAt) {
                poof(s);
            }
            return;
        }
        crewTick(server);
    }

    private void poof(ServerLevel server) {
        server.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 30, 1.2, 1.0, 1.2, 0.03);
        // The loop runs over a snapshot of the passengers, so m_146870_ is called on each rider
        // and the tank itself goes last.
        for (Entity p : List.copyOf(this.m_20197_())) p.m_146870_();
        this.m_146870_();
    }

    private void crewTick(ServerLevel server) {
        // The despawn check is repeated here because the early branch in m_8119_ only handles the
        // case with no WarriorHims aboard.
        if (this.despawnAt >= 0 && server.m_46467_() >= this.despawnAt) { poof(server); return; }
        LivingEntity target = null;
        // Distances stay squared against 40 * 40 = 1600: a zombie at 30 blocks (900) beats one at
        // 35 (1225), and the winner's root is taken only once, later.
        double best = 40 * 40.0;
        for (Monster m : server.m_6443_(Monster.class, this.m_20191_().m_82400_(40), m ->
                m.m_6084_() && (m instanceof Zombie || m instanceof TitanZombie || m instanceof KingZombie))) {
            if (m instanceof KingZombie k && k.isEnding()) continue; // skip a king that is already ending
            double d = m.m_20280_(this);
            if (d < best) { best = d; target = m; }
        }
        if (target == null) {
            // With no target the tank paths to rally only while more than 5 blocks away, so it
            // stops re-pathing once it has arrived.
            if (this.rally != null && this.m_20182_().m_82554_(this.rally) > 5) {
                this.m_21573_().m_26519_(this.rally.f_82479_, this.rally.f_82480_, this.rally.f_82481_, 1.0);
            }
            return;
        }
        double dist = Math.sqrt(best);
        // Beyond 16 blocks it drives toward the target; within 16 it stops its navigation and
        // fights from where it stands.
        if (dist > 16) this.m_21573_().m_5624_(target, 1.0);
        else this.m_21573_().m_26573_();
        Vec3 to = target.m_20182_().m_82546_(this.m_20182_());
        // Yaw from the horizontal offset: a target straight along +z gives atan2(0, z) = 0
        // degrees, and one along -x gives atan2(x, 0) = 90.
        float yaw = (float) (Math.atan2(-to.f_82479_, to.f_82481_) * (180 / Math.PI));
        // Turns at most 6 degrees per call, so a 90-degree swing takes 15 calls; body and head yaw
        // are then copied from the new yaw.
        this.m_146922_(Mth.m_14148_(this.m_146908_(), yaw, 6.0F));
        this.f_20883_ = this.f_20885_ = this.m_146908_();
        // Fires only within 20 degrees of the aim, under 30 blocks and with m_142582_ true;
        // fireDir may still refuse on cooldown, so the log line marks only shots actually made.
        if (Math.abs(Mth.m_14177_(yaw - this.m_146908_())) < 20 && dist < 30 && this.m_142582_(target)) {
            Vec3 from = firePos();
            // Aims at half the target's m_20206_ height above its position, normalised to the unit
            // vector fireDir expects.
            Vec3 dir = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(from).m_82541_();
            if (fireDir(dir, true)) {
                ModLog.event("[tank] Hims crew fires at {} ({} blocks)", target.m_7755_().getString(), (int) dist);
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128356_("DespawnAt", this.despawnAt);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // An old tag without DespawnAt keeps the current value rather than resetting it.
        if (tag.m_128441_("DespawnAt")) this.despawnAt = tag.m_128454_("DespawnAt");
    }
}
