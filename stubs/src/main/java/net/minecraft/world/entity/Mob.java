// Stand-in for Minecraft's Mob: only what the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Gives AI mobs goal selectors, navigation and controls stepped each server AI tick, plus
 * targeting, melee hits, gear drops and despawning, with far fewer parts than Minecraft's Mob.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector(); // goalSelector
    public final GoalSelector f_21346_ = new GoalSelector(); // targetSelector
    protected int f_21364_; // xpReward
    protected LookControl f_21365_; // lookControl
    protected MoveControl f_21342_; // moveControl
    protected JumpControl f_21343_; // jumpControl
    protected PathNavigation f_21344_; // navigation
    @Nullable private LivingEntity target;
    private boolean noAi, persistenceRequired, aggressive;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private BlockPos restrictCenter = new BlockPos(0, 0, 0);
    private float restrictRadius = -1;
    private int ambientSoundTime, noActionTime, headStableTime;
    private float lastStableYHeadRot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21365_ = new LookControl(this);
        f_21342_ = new MoveControl(this);
        f_21343_ = new JumpControl(this);
        f_21344_ = m_6037_(level);
        // Every mob here starts with an experience reward of 5; in vanilla, Mob leaves it at 0 and
        // Monster sets 5.
        f_21364_ = 5;
        if (level != null && !level.f_46443_) m_8099_();
    }

    protected void m_8099_() {} // registerGoals
    protected PathNavigation m_6037_(Level level) { return new PathNavigation(this, level); } // createNavigation
    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_); } // createMobAttributes

    public LookControl m_21563_() { return f_21365_; } // getLookControl
    public MoveControl m_21566_() { return f_21342_; } // getMoveControl
    public JumpControl m_21569_() { return f_21343_; } // getJumpControl
    public PathNavigation m_21573_() { return f_21344_; } // getNavigation
    public int m_8085_() { return 75; } // getMaxHeadYRot
    public int m_8132_() { return 40; } // getMaxHeadXRot

    @Nullable public LivingEntity m_5448_() { return target; } // getTarget
    public void m_6710_(@Nullable LivingEntity t) { // setTarget
        LivingChangeTargetEvent e = new LivingChangeTargetEvent(this, t, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (!MinecraftForge.EVENT_BUS.post(e)) target = e.getNewTarget();
    }
    public void m_21561_(boolean b) { aggressive = b; } // setAggressive
    public boolean m_21525_() { return noAi; } // isNoAi
    public void m_21557_(boolean b) { noAi = b; } // setNoAi
    @Override public boolean m_21515_() { return super.m_21515_() && !noAi; } // isEffectiveAi
    public void m_21530_() { persistenceRequired = true; } // setPersistenceRequired
    public boolean m_6785_(double distSqr) { return true; } // removeWhenFarAway
    public boolean m_21523_() { return false; } // isLeashed: no leads here
    public boolean m_6573_(Player p) { return !(this instanceof net.minecraft.world.entity.monster.Enemy); } // canBeLeashed
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); } // setDropChance
    @Override public int m_213860_() { return f_21364_; } // getExperienceReward
    @Override public void m_7910_(float s) { super.m_7910_(s); m_21564_(s); } // setSpeed
    public void m_21564_(float z) { f_20902_ = z; } // setZza

    // ---- restriction ----
    public void m_21446_(BlockPos pos, int radius) { restrictCenter = pos; restrictRadius = radius; } // restrictTo
    public void m_147271_() { restrictRadius = -1; } // clearRestriction
    public boolean m_21536_() { return restrictRadius != -1; } // hasRestriction
    public boolean m_21444_(BlockPos p) { return restrictRadius == -1 || restrictCenter.m_123331_(p) < restrictRadius * restrictRadius; } // isWithinRestriction

    // ---- combat ----
    public double m_142593_(LivingEntity t) { return m_20205_() * 2.0F * m_20205_() * 2.0F + t.m_20205_(); } // getMeleeAttackRangeSqr
    @Override public boolean m_7327_(Entity t) { // doHurtTarget
        float dmg = (float) m_21133_(Attributes.f_22281_);
        float kb = m_21204_().m_22171_(Attributes.f_22282_) ? (float) m_21133_(Attributes.f_22282_) : 0;
        boolean hit = t.m_6469_(m_269291_().m_269333_(this), dmg);
        if (hit) {
            float r = m_146908_() * ((float) Math.PI / 180F);
            if (kb > 0 && t instanceof LivingEntity le) {
                le.m_147240_(kb * 0.5F, Mth.m_14031_(r), -Mth.m_14089_(r));
                m_20256_(m_20184_().m_82542_(0.6, 1.0, 0.6));
            }
        }
        return hit;
    }
    @Override protected void m_7472_(DamageSource src, int looting, boolean byPlayer) { // dropCustomDeathLoot
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = m_6844_(slot);
            float chance = dropChances.getOrDefault(slot, 0.085F);
            // There is no vanishing-curse check or random wear on dropped gear here, unlike
            // vanilla.
            if (!s.m_41619_() && (byPlayer || chance > 1) && f_19796_.m_188501_() < chance + looting * 0.01F) {
                m_19983_(s);
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    // ---- interaction ----
    @Override public InteractionResult m_6096_(Player p, InteractionHand hand) { return m_6084_() ? m_6071_(p, hand) : InteractionResult.PASS; } // interact
    protected InteractionResult m_6071_(Player p, InteractionHand hand) { return InteractionResult.PASS; } // mobInteract
    /**
     * Returns the data untouched; vanilla also adds a random follow-range bonus and may make the
     * mob left-handed.
     */
    @Nullable public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) { return data; } // finalizeSpawn
    @Nullable @Override public LivingEntity m_6688_() { return !noAi && m_146895_() instanceof Mob m ? m : null; } // getControllingPassenger

    // ---- sounds ----
    @Nullable protected SoundEvent m_7515_() { return null; } // getAmbientSound
    public int m_8100_() { return 80; } // getAmbientSoundInterval
    public void m_8032_() { SoundEvent s = m_7515_(); if (s != null) m_5496_(s, m_6121_(), m_6100_()); } // playAmbientSound

    // ---- ticking ----
    @Override public void m_8119_() { // tick
        // The despawn check runs inside tick here; in vanilla the server level calls it before
        // ticking the entity.
        if (!m_9236_().f_46443_) m_6043_();
        if (m_213877_()) return;
        super.m_8119_();
        if (!m_9236_().f_46443_ && f_19797_ % 5 == 0) {
            boolean free = !(m_6688_() instanceof Mob);
            f_21345_.m_25360_(Goal.Flag.MOVE, free);
            f_21345_.m_25360_(Goal.Flag.JUMP, free);
            f_21345_.m_25360_(Goal.Flag.LOOK, free);
        }
    }
    @Override public void m_6075_() { // baseTick
        super.m_6075_();
        if (m_6084_() && f_19796_.m_188503_(1000) < ambientSoundTime++) { ambientSoundTime = -m_8100_(); m_8032_(); }
    }
    @Override protected void m_6140_() { // serverAiStep
        noActionTime++;
        // Both selectors fully re-evaluate every tick here; vanilla does so on alternate ticks and
        // only ticks running goals in between.
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        m_8024_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
        f_21343_.m_8124_();
    }
    protected void m_8024_() {} // customServerAiStep
    @Override protected void m_5632_(float target) { // tickHeadTurn: the body follows the head when standing
        double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
        if (dx * dx + dz * dz > 2.5E-7) {
            f_20883_ = m_146908_();
            f_20885_ = f_20883_ + Mth.m_14036_(Mth.m_14177_(f_20885_ - f_20883_), -m_8085_(), m_8085_());
            lastStableYHeadRot = f_20885_; headStableTime = 0;
        } else if (Math.abs(f_20885_ - lastStableYHeadRot) > 15) {
            lastStableYHeadRot = f_20885_; headStableTime = 0;
            f_20883_ = f_20885_ + Mth.m_14036_(Mth.m_14177_(f_20883_ - f_20885_), -m_8085_(), m_8085_());
        } else if (++headStableTime > 10) {
            f_20883_ += Mth.m_14036_(Mth.m_14177_(f_20885_ - f_20883_), -5, 5);
        }
    }
    @Override public void m_6043_() { // checkDespawn: far from every player (128 blocks), or idle and beyond 32 now and then
        if (m_9236_().m_46791_() == net.minecraft.world.Difficulty.PEACEFUL && this instanceof net.minecraft.world.entity.monster.Enemy) { m_146870_(); return; }
        if (persistenceRequired || m_20159_()) { noActionTime = 0; return; }
        Player p = m_9236_().m_45930_(this, -1);
        if (p == null) return;
        double d = p.m_20280_(this);
        // The 128 and 32 block distances are fixed here; vanilla reads them from the mob's
        // category.
        if (d > 128 * 128 && m_6785_(d)) m_146870_();
        else if (noActionTime > 600 && f_19796_.m_188503_(800) == 0 && d > 32 * 32 && m_6785_(d)) m_146870_();
        else if (d < 32 * 32) noActionTime = 0;
    }

    @Override public void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        super.m_7380_(tag);
        // Only these two flags are saved here; vanilla also saves equipment, drop chances, leash
        // and handedness.
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
    }
    @Override public void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
