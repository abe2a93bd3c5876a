package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.network.CutsceneViewPacket;
import com.melvazo.hamstermod.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Server policy for watching another player's robot cutscene.
 */
public final class SharedCutscenes {
    private SharedCutscenes() {}

    /** Does this server let players share cutscenes? */
    public static boolean sharing() {
        try {
            return ModServerConfig.b(ModServerConfig.CUTSCENE_SHARE);
        } catch (RuntimeException notParsed) {
            // Config not available: default to sharing.
            return true;
        }
    }

    /** The radius around the robot inside which watching is allowed. */
    public static double range() {
        try {
            return (double) ModServerConfig.get(ModServerConfig.CUTSCENE_VIEWER_RANGE);
        } catch (RuntimeException notParsed) {
            // Without a readable config the range is 64 blocks.
            return 64.0;
        }
    }

    /** May the local player watch {@code r}: sharing on, alive, not spectating, someone else driving, within range? */
    public static boolean viewerOf(HamsterRobot r) {
        Minecraft mc = Minecraft.m_91087_();
        if (!sharing() || mc.f_91074_ == null || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_()) return false;
        double d = range();
        // A robot with no driver cannot be watched, and the driver never watches their own robot.
        Player p = r.getDriver();
        // Squared distances are compared. For example, a range of 64 allows a squared distance up
        // to 4096.
        return p != null && p != mc.f_91074_ && mc.f_91074_.m_20280_(r) <= d * d;
    }

    /** Tells the server that the local player started or stopped watching a robot. */
    public static void report(int robotId, boolean watching) {
        // Without a connection or with a negative id, nothing is sent.
        if (Minecraft.m_91087_().m_91403_() == null || robotId < 0) return;
        try {
            ModNetwork.CHANNEL.sendToServer(new CutsceneViewPacket(robotId, watching));
            ModLog.event("[cutscene] client: {} watching robot {}", watching ? "started" : "stopped", robotId);
        } catch (RuntimeException notConnected) {
            // Not connected any more; nothing to report.
        }
    }
}
