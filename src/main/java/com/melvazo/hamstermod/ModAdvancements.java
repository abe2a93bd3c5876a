/*
 * Grants this mod's advancements from code, to one player or to every non-spectating player near a
 * point, by completing a criterion named done.
 */
package com.melvazo.hamstermod;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Mod advancements, awarded by code through their "done" criterion.
 */
public final class ModAdvancements {
    private ModAdvancements() {}

    public static final String ROBOT_UPGRADE = "robot_upgrade";
    public static final String DEFEAT_TITAN = "defeat_titan";
    public static final String KING_ENDING = "king_ending";

    /**
     * Looks up hamstermod:<path>. An unknown path yields null and the call quietly does nothing,
     * so a typo fails silently. Each advancement file must name its criterion exactly done.
     */
    public static void award(ServerPlayer player, String path) {
        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation(HamsterMod.MOD_ID, path));
        if (adv != null) {
            player.m_8960_().m_135988_(adv, "done");
        }
    }

    /** Awards to every player (not spectating) within range of a point. */
    public static void awardNear(ServerLevel level, Vec3 at, double range, String path) {
        for (ServerPlayer p : level.m_6907_()) {
            // The range check is inclusive, so a player at exactly range counts. Only players in
            // the given level are scanned.
            if (!p.m_5833_() && p.m_20182_().m_82554_(at) <= range) {
                award(p, path);
            }
        }
    }
}
