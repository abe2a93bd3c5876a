package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.entity.SpeakerHimsRobot;

import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Clears the affected entity list of the explosion the Speaker-Him's Core Blast
 * creates, via {@link ExplosionEvent.Detonate}, so that explosion itself hurts
 * no entities.
 */
@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpeakerBlastEvents {

    private SpeakerBlastEvents() {}

    /**
     * LOWEST priority makes this run after other handlers, so entities they add are cleared as
     * well.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDetonate(ExplosionEvent.Detonate e) {
        // The explosion is matched by identity against the static field. Only that one explosion
        // loses its entities; its affected blocks are untouched.
        if (SpeakerHimsRobot.detonating != null && e.getExplosion() == SpeakerHimsRobot.detonating) {
            e.getAffectedEntities().clear();
        }
    }
}
