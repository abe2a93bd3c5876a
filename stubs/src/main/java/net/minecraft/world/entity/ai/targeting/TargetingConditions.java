// Stand-in for Minecraft's TargetingConditions: only what the mod calls.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Whether one entity may target another: range, selector, alliance, line of sight. */
public class TargetingConditions {
    private final boolean combat;
    private double range = -1;
    private boolean checkLineOfSight = true;
    @Nullable private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean combat) { this.combat = combat; }
    public static TargetingConditions m_148352_() { return new TargetingConditions(true); } // forCombat
    public TargetingConditions m_26883_(double r) { range = r; return this; } // range
    public TargetingConditions m_148355_() { checkLineOfSight = false; return this; } // ignoreLineOfSight
    public TargetingConditions m_26888_(@Nullable Predicate<LivingEntity> p) { selector = p; return this; } // selector

    public boolean m_26885_(@Nullable LivingEntity attacker, LivingEntity target) { // test
        if (attacker == target || !target.m_213854_()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (attacker == null) return true;
        if (combat && (attacker.m_7307_(target) || !attacker.m_6779_(target))) return false;
        // Range here is a plain distance; vanilla scales it by how visible the target is and never
        // lets it fall below 2 blocks.
        if (range > 0 && attacker.m_20280_(target) > range * range) return false;
        return !(checkLineOfSight && attacker instanceof Mob m && !m.m_142582_(target));
    }
}
