/*
 * Tracks which entities the player may pick as laser targets, mapping each entity id to an index
 * that is sent back to the server. add fills the map and extends one shared countdown; tick counts
 * down, keeps the glow on and shows seconds left; click ray-casts along the player's look and
 * sends the chosen index; clear removes the glow and empties all state. A client-side scoreboard
 * team coloured blue gives the glowing candidates a blue outline. Packet action 7 carries either
 * the picked index or -1 when the game is paused.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.network.ModNetwork;
import com.melvazo.hamstermod.network.RobotActionPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Client-side laser target selection: candidate entities glow blue via a
 * client-side team until one is picked with a click or the timer runs out.
 */
public final class LazerSelectClient {
    private LazerSelectClient() {}

    private static final String TEAM = "hamstermod_lazer_pick";
    /**
     * Entity id to server index; a non-empty map is what makes targeting active.
     */
    private static final Map<Integer, Integer> CANDIDATES = new HashMap<>();
    /**
     * One countdown shared by every candidate.
     */
    private static int ticksLeft;

    public static boolean active() {
        return !CANDIDATES.isEmpty();
    }

    static void add(int entityId, int index, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        CANDIDATES.put(entityId, index);
        // The longest timer wins: with 100 ticks left, adding one with 40 keeps 100. A repeated id
        // just replaces its index.
        ticksLeft = Math.max(ticksLeft, ticks);
        Entity e = mc.f_91073_.m_6815_(entityId);
        // An entity not yet loaded gets no glow here, but the per-tick refresh applies it once it
        // appears.
        if (e != null) glow(e, true);
    }

    public static void clear() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a world the glow cannot be undone, but the map and timer are still cleared.
        if (mc.f_91073_ != null)
            for (int id : CANDIDATES.keySet()) {
                Entity e = mc.f_91073_.m_6815_(id);
                if (e != null) glow(e, false);
            }
        CANDIDATES.clear();
        ticksLeft = 0;
    }

    private static void glow(Entity e, boolean on) {
        Scoreboard sb =
                Minecraft.m_91087_().f_91073_.m_6188_();
        // The team is created once on the client scoreboard and reused after that.
        PlayerTeam team = sb.m_83489_(TEAM);
        if (team == null) {
            team = sb.m_83492_(TEAM);
            team.m_83351_(ChatFormatting.BLUE); // glow outline color
        }
        String key = e.m_20149_();
        if (on) sb.m_6546_(key, team); // moves out of any other team
        else if (sb.m_83500_(key) == team) sb.m_6519_(key, team);
        e.m_146915_(on);
    }

    public static void tick() {
        if (!active()) return;
        Minecraft mc = Minecraft.m_91087_();
        // The decrement comes before the test, so a timer of 1 clears on the first tick.
        if (mc.f_91073_ == null || mc.f_91074_ == null || --ticksLeft <= 0) {
            clear();
            return;
        }
        // Opening the pause menu cancels targeting and tells the server with index -1.
        if (mc.f_91080_ instanceof PauseScreen) {
            ModNetwork.CHANNEL.sendToServer(new RobotActionPacket(7, -1));
            clear();
            return;
        }
        // Re-apply the glow each tick.
        for (int id : CANDIDATES.keySet()) {
            Entity e = mc.f_91073_.m_6815_(id);
            // Only entities not already glowing are touched, restoring the outline if it was
            // switched off elsewhere.
            if (e != null && !e.m_142038_()) glow(e, true);
        }
        // (ticksLeft + 19) / 20 rounds up to whole seconds: 21 ticks shows 2, 20 shows 1.
        mc.f_91065_.m_93063_(
                Component.m_237110_(
                                "hud.hamstermod.lazer_pick", new Object[]{(ticksLeft + 19) / 20})
                        .m_130940_(ChatFormatting.AQUA), false);
    }

    /** Returns true when the click was consumed by laser targeting. */
    public static boolean click() {
        if (!active()) return false;
        Minecraft mc = Minecraft.m_91087_();
        Vec3 eye = mc.f_91074_.m_146892_();
        // The ray runs 64 blocks from the eye along the look direction.
        Vec3 end =
                eye.m_82549_(mc.f_91074_.m_20154_().m_82490_(64));
        Entity best = null;
        double bestD = Double.MAX_VALUE;
        for (int id : CANDIDATES.keySet()) {
            Entity e = mc.f_91073_.m_6815_(id);
            if (e == null) continue;
            Optional<Vec3> hit =
                    e.m_20191_().m_82400_(0.35).m_82371_(eye, end);
            // Squared distances are compared, so the nearest hit wins and a front candidate
            // shadows ones behind it.
            if (hit.isPresent() && hit.get().m_82557_(eye) < bestD) {
                bestD = hit.get().m_82557_(eye);
                best = e;
            }
        }
        // A miss keeps targeting active, and the click is still consumed.
        if (best != null) {
            ModNetwork.CHANNEL.sendToServer(
                    new RobotActionPacket(7, CANDIDATES.get(best.m_19879_()).intValue()));
            clear();
        }
        return true; // no attack while the laser is in targeting mode
    }
}
