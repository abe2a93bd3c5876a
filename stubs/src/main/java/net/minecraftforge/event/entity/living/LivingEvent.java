// Stand-in for Forge's LivingEvent: only what the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingEvent extends EntityEvent {
    private final LivingEntity living;

    public LivingEvent(LivingEntity entity) { super(entity); this.living = entity; }
    @Override public LivingEntity getEntity() { return living; }

    /** Posted at the start of LivingEntity.tick; cancel to skip the tick. */
    @Cancelable
    public static class LivingTickEvent extends LivingEvent {
        public LivingTickEvent(LivingEntity e) { super(e); }
    }
}
