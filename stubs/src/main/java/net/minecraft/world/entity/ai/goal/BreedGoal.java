// Stand-in for Minecraft's BreedGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

/** An animal in love walks to a mate in love within 8 blocks; after 3 seconds close together they breed. */
public class BreedGoal extends Goal {
    protected final Animal f_25113_; // animal
    private final Class<? extends Animal> partnerClass;
    private final double speedModifier;
    @Nullable protected Animal f_25115_; // partner
    private int loveTime;

    public BreedGoal(Animal animal, double speed) { this(animal, speed, animal.getClass()); }
    public BreedGoal(Animal animal, double speed, Class<? extends Animal> partnerClass) {
        f_25113_ = animal; speedModifier = speed; this.partnerClass = partnerClass;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }
    @Override public boolean m_8036_() {
        if (!f_25113_.m_27593_()) return false;
        f_25115_ = f_25113_.m_9236_().m_6443_(partnerClass, f_25113_.m_20191_().m_82400_(8), a -> f_25113_.m_7848_(a))
                .stream().min(Comparator.comparingDouble(f_25113_::m_20280_)).orElse(null);
        return f_25115_ != null;
    }
    @Override public boolean m_8045_() { return f_25115_.m_6084_() && f_25115_.m_27593_() && loveTime < 60; }
    @Override public void m_8041_() { f_25115_ = null; loveTime = 0; }
    @Override public void m_8037_() {
        f_25113_.m_21563_().m_24960_(f_25115_, 10, f_25113_.m_8132_());
        f_25113_.m_21573_().m_5624_(f_25115_, speedModifier);
        // Minecraft tests loveTime here against adjustedTickDelay(60), which is 30 since this goal
        // is not ticked every game tick, while this stub tests the raw 60.
        if (++loveTime >= 60 && f_25113_.m_20280_(f_25115_) < 9) m_8026_();
    }
    protected void m_8026_() { f_25113_.m_27563_((ServerLevel) f_25113_.m_9236_(), f_25115_); } // breed
}
