package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModLog;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.event.sound.PlaySoundSourceEvent;
import net.minecraftforge.client.event.sound.PlayStreamingSourceEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Logs how this mod's sounds actually reach the player: volume, pitch, distance
 * and the mixer sliders, for requested, started and streamed sounds.
 */
@Mod.EventBusSubscriber(modid = "hamstermod", value = Dist.CLIENT)
public final class SoundAudit {
    private SoundAudit() {}

    private static boolean ours(SoundInstance s) {
        // Only sounds in the hamstermod namespace are logged.
        return s != null && "hamstermod".equals(s.m_7904_().m_135827_());
    }

    private static String describe(SoundInstance s) {
        // Never throws; a failure is reported in the line itself.
        try { return describeUnsafe(s, s.m_5891_() != null); }
        catch (RuntimeException ex) {
            // The fallback line reads only the sound location, so a failed describe still names
            // the sound.
            return s.m_7904_() + " (describe failed: " + ex + ")";
        }
    }

    /**
     * @param resolved whether the sound is resolved, so volume and pitch may be read
     */
    private static String describeUnsafe(SoundInstance s, boolean resolved) {
        Minecraft mc = Minecraft.m_91087_();
        String dist;
        // Distance is only given for non-relative sounds while the camera is initialised.
        // Otherwise it prints "-".
        if (mc.f_91063_ != null && mc.f_91063_.m_109153_().m_90593_() && !s.m_7796_()) {
            Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
            Vec3 at = new Vec3(s.m_7772_(), s.m_7780_(), s.m_7778_());
            dist = String.format("%.1f", cam.m_82554_(at));
        } else {
            dist = "-";
        }
        // The per-category slider and the master both scale every sound.
        float slider = mc.f_91066_.m_92147_(s.m_8070_());
        float master = mc.f_91066_.m_92147_(SoundSource.MASTER);
        // Volume and pitch are only read for a resolved sound.
        String vol = resolved ? String.format("%.2f", s.m_7769_()) : "?";
        String pitch = resolved ? String.format("%.2f", s.m_7783_()) : "?";
        return String.format("%s source=%s vol=%s pitch=%s atten=%s dist=%s slider=%.2f master=%.2f relative=%s",
                s.m_7904_(), s.m_8070_().m_12676_(), vol, pitch, s.m_7438_(),
                dist, slider, master, s.m_7796_());
    }

    // LOWEST: runs after other handlers, so a cancellation by another mod is visible.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlay(PlaySoundEvent e) {
        // describe() only runs when logging is enabled, so these handlers cost little when it is
        // off.
        if (ModLog.enabled() && ours(e.getOriginalSound()))
            ModLog.event("[sound-client] requested {}{}", describe(e.getOriginalSound()),
                e.getSound() == null ? " -> CANCELLED by another mod" : "");
    }

    @SubscribeEvent
    public static void onSource(PlaySoundSourceEvent e) {
        if (ModLog.enabled() && ours(e.getSound()))
            ModLog.event("[sound-client] started {}", describe(e.getSound()));
    }

    @SubscribeEvent
    public static void onStream(PlayStreamingSourceEvent e) {
        if (ModLog.enabled() && ours(e.getSound()))
            ModLog.event("[sound-client] streaming {}", describe(e.getSound()));
    }
}
