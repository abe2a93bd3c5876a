/*
 * A projectile thrown by TitanZombie.throwRock. When it hits a living entity it damages and pushes
 * it, and on any impact it bursts into block particles, plays a sound and removes itself. m_6532_
 * first calls its super method, which hands entity hits to m_5790_, so the damage is applied
 * before the rock is discarded. m_5603_ stops it colliding with zombies at all.
 * TitanZombie.canHurt decides who may take damage. Damage and effects run only on the server.
 */
package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModEntities;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A rock thrown by a Titan Zombie. It is heavy, so it flies in a steep arc
 * and breaks apart on impact.
 */
public class TitanRock extends ThrowableItemProjectile {
    public TitanRock(EntityType<? extends TitanRock> type, Level level) {
        super(type, level);
    }

    /**
     * The entity passed here is what m_19749_ later returns, and it becomes the second argument of
     * the damage source on a hit.
     */
    public TitanRock(Level level, LivingEntity thrower) {
        super(ModEntities.TITAN_ROCK.get(), thrower, level);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42594_;
    }

    /** Heavier than a regular throwable, so it drops faster. */
    @Override
    protected float m_7139_() {
        return 0.04F;
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        // Damage and knockback happen only on the server. On the client only the super call runs.
        if (this.m_9236_().f_46443_) return;
        if (hit.m_82443_() instanceof LivingEntity living && TitanZombie.canHurt(living)) {
            living.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), TitanZombie.ROCK_DAMAGE);
            Vec3 m = this.m_20184_();
            // The push follows the rock's horizontal velocity scaled by 0.6, with a fixed 0.3
            // lift. A velocity of (1.0, -0.5, 0.5) gives a push of (0.6, 0.3, 0.3), so the rock's
            // own vertical speed is ignored.
            living.m_5997_(m.f_82479_ * 0.6, 0.3, m.f_82481_ * 0.6);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50652_.m_49966_()),
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 30, 0.4, 0.4, 0.4, 0.1);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12442_, this.m_5720_(), 1.5F, 0.6F);
        // Removal comes after the effects, so every impact ends the rock, whether or not canHurt
        // let the hit do damage.
        this.m_146870_();
    }

    /** Never hits zombies. */
    @Override
    protected boolean m_5603_(Entity entity) {
        return super.m_5603_(entity) && !(entity instanceof TitanZombie) && !(entity instanceof Zombie);
    }
}
