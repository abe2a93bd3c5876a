// Stand-in for Forge's LivingBreatheEvent: only what the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** Posted each tick for a living entity: whether it can breathe and refill air. */
public class LivingBreatheEvent extends LivingEvent {
    private boolean canBreathe, canRefillAir;
    private int consumeAirAmount, refillAirAmount;

    public LivingBreatheEvent(LivingEntity entity, boolean canBreathe, int consumeAirAmount, int refillAirAmount) {
        super(entity);
        this.canBreathe = canBreathe; this.canRefillAir = canBreathe; this.consumeAirAmount = consumeAirAmount; this.refillAirAmount = refillAirAmount;
    }
    public boolean canBreathe() { return canBreathe; }
    public void setCanBreathe(boolean b) { canBreathe = b; }
    public boolean canRefillAir() { return canRefillAir; }
    public void setCanRefillAir(boolean b) { canRefillAir = b; }
    public int getConsumeAirAmount() { return consumeAirAmount; }
    public int getRefillAirAmount() { return refillAirAmount; }
}
