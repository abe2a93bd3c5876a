// Stand-in for Minecraft's PlayerTeam: only what the mod calls.
package net.minecraft.world.scores;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new HashSet<>();
    private ChatFormatting color = ChatFormatting.RESET;

    public PlayerTeam(String name) { this.name = name; }

    public String m_5758_() { return name; } // getName
    public Set<String> m_6809_() { return players; } // getPlayers
    public ChatFormatting m_7414_() { return color; } // getColor
    public void m_83351_(ChatFormatting c) { color = c; } // setColor
}
