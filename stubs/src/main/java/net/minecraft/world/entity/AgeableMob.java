// Stand-in for Minecraft's AgeableMob: only what the mod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** A mob with an age: negative while a baby (grows up at 0), positive while it may not breed again. */
public abstract class AgeableMob extends PathfinderMob {
    private static final EntityDataAccessor<Boolean> DATA_BABY = SynchedEntityData.m_135353_(AgeableMob.class, EntityDataSerializers.f_135035_);
    protected int f_146733_; // age

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    @Nullable public abstract AgeableMob m_142606_(ServerLevel level, AgeableMob other); // getBreedOffspring
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(DATA_BABY, false); }
    public int m_146764_() { return m_9236_().f_46443_ ? (f_19804_.m_135370_(DATA_BABY) ? -1 : 1) : f_146733_; } // getAge
    public void m_146762_(int age) { // setAge
        int old = f_146733_;
        f_146733_ = age;
        if (old < 0 && age >= 0 || old >= 0 && age < 0) { f_19804_.m_135381_(DATA_BABY, age < 0); m_30232_(); }
    }
    /**
     * Ignores forced, which Minecraft tracks as ForcedAge and saves; Minecraft also caps the new
     * age at 0 from any old age, but here only a baby's: age 600 plus 10 seconds gives 800, not 0.
     */
    public void m_146758_(int seconds, boolean forced) { int a = f_146733_ + seconds * 20; if (a > 0 && f_146733_ < 0) a = 0; m_146762_(a); } // ageUp
    @Override public boolean m_6162_() { return m_146764_() < 0; } // isBaby
    public void m_6863_(boolean baby) { m_146762_(baby ? -24000 : 0); } // setBaby
    protected void m_30232_() {} // ageBoundaryReached
    @Override public void m_7350_(EntityDataAccessor<?> key) { if (DATA_BABY.equals(key)) m_6210_(); super.m_7350_(key); }
    @Override public void m_8107_() { // aiStep
        super.m_8107_();
        if (m_6084_() && !m_9236_().f_46443_) {
            if (f_146733_ < 0) m_146762_(f_146733_ + 1);
            else if (f_146733_ > 0) m_146762_(f_146733_ - 1);
        }
    }
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("Age", m_146764_()); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); m_146762_(tag.m_128451_("Age")); }
}
