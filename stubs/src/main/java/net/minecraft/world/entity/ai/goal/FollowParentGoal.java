// Stand-in for Minecraft's FollowParentGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.minecraft.world.entity.animal.Animal;

/** A baby walks after the nearest adult of its kind when it is 3 to 16 blocks away. */
public class FollowParentGoal extends Goal {
    private final Animal animal;
    @Nullable private Animal parent;
    private final double speedModifier;
    private int timeToRecalcPath;

    public FollowParentGoal(Animal animal, double speed) { this.animal = animal; this.speedModifier = speed; }
    @Override public boolean m_8036_() {
        if (animal.m_146764_() >= 0) return false;
        Animal p = animal.m_9236_().m_6443_(animal.getClass(), animal.m_20191_().m_82377_(8, 4, 8), a -> a.m_146764_() >= 0)
                .stream().min(Comparator.comparingDouble(animal::m_20280_)).orElse(null);
        if (p == null || animal.m_20280_(p) < 9) return false;
        parent = p;
        return true;
    }
    @Override public boolean m_8045_() {
        if (animal.m_146764_() >= 0 || !parent.m_6084_()) return false;
        double d = animal.m_20280_(parent);
        return d >= 9 && d <= 256;
    }
    @Override public void m_8056_() { timeToRecalcPath = 0; }
    @Override public void m_8041_() { parent = null; }
    @Override public void m_8037_() { if (--timeToRecalcPath <= 0) { timeToRecalcPath = 10; animal.m_21573_().m_5624_(parent, speedModifier); } }
}
