package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.ArmyUnits;
import com.melvazo.hamstermod.entity.KingZombie2;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;

/**
 * King Zombie II music: the boss theme while an awake king is near, and the
 * army theme while a living Warrior is around a nearby king. All via
 * {@link ClientMusic}.
 */
public final class King2Music {

    @Nullable private static String playing;

    private King2Music() {}

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) { playing = null; return; }
        // Checks run only on game ticks divisible by 10, so twice a second at the normal 20 ticks
        // per second.
        if (mc.f_91073_.m_46467_() % 10L != 0) return;

        // Starting needs a king within 64 blocks; once a theme is playing, it keeps going out to
        // 96.
        double r = playing != null ? 96.0 : 64.0;   // hysteresis so it doesn't flip-flop
        AABB box = new AABB(mc.f_91074_.m_20183_()).m_82400_(r);
        boolean inRange = !mc.f_91073_.m_6443_(KingZombie2.class, box,
                k -> k.m_6084_() && k.m_20270_(mc.f_91074_) <= r).isEmpty();
        boolean awake = inRange && !mc.f_91073_.m_6443_(KingZombie2.class, box,
                k -> k.m_6084_() && k.isAwake() && k.m_20270_(mc.f_91074_) <= r).isEmpty();
        // Any living Warrior in the search box counts, as long as a king is in range.
        boolean army = inRange && !mc.f_91073_.m_6443_(ArmyUnits.Warrior.class, box,
                m -> m.m_6084_()).isEmpty();

        String want = army ? "hims_army_extended" : awake ? "king_zombie2_boss" : null;
        if (Objects.equals(want, playing)) return;
        // Only going silent releases the track; switching from one theme to the other just
        // requests the new one.
        if (playing != null && want == null) ClientMusic.release(playing, 60);
        playing = want;
        if (want != null) ClientMusic.request(want, "king2");
    }
}
