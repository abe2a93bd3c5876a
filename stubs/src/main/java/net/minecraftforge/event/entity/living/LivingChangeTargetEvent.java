// Stand-in for Forge's LivingChangeTargetEvent: only what the mod calls.
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted when a mob picks a new target; the target may be replaced, cancel to keep the old one. */
@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    public interface ILivingTargetType {}
    public enum LivingTargetType implements ILivingTargetType { MOB_TARGET, BEHAVIOR_TARGET }

    private final ILivingTargetType targetType;
    @Nullable private final LivingEntity originalTarget;
    @Nullable private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, @Nullable LivingEntity originalTarget, ILivingTargetType targetType) {
        super(entity);
        this.originalTarget = originalTarget; this.newTarget = originalTarget; this.targetType = targetType;
    }
    @Nullable public LivingEntity getNewTarget() { return newTarget; }
    public void setNewTarget(@Nullable LivingEntity target) { newTarget = target; }
    @Nullable public LivingEntity getOriginalTarget() { return originalTarget; }
    public ILivingTargetType getTargetType() { return targetType; }
}
