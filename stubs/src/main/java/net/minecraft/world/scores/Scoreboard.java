// Stand-in for Minecraft's Scoreboard: only what the mod calls.
// (teams)
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOf = new HashMap<>();

    @Nullable public PlayerTeam m_83489_(String name) { return teams.get(name); } // getPlayerTeam

    public PlayerTeam m_83492_(String name) { // addPlayerTeam
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(name);
        teams.put(name, t);
        return t;
    }

    /** addPlayerToTeam: leaves any other team first. */
    public boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam old = m_83500_(player);
        if (old != null) m_6519_(player, old);
        teamOf.put(player, team);
        return team.m_6809_().add(player);
    }

    public void m_6519_(String player, PlayerTeam team) { // removePlayerFromTeam
        if (m_83500_(player) != team)
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        teamOf.remove(player);
        team.m_6809_().remove(player);
    }

    @Nullable public PlayerTeam m_83500_(String player) { return teamOf.get(player); } // getPlayersTeam
}
