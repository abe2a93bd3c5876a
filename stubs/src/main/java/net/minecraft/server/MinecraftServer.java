// Stand-in for Minecraft's MinecraftServer: only what the mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** One world (the overworld), ticked by whoever runs it: {@link #tickServer()} is one tick (20 a second). */
public class MinecraftServer {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("MinecraftServer");

    public final Path worldDir;
    public final GameRules gameRules = new GameRules();
    public final Scoreboard scoreboard = new Scoreboard();
    public Difficulty difficulty = Difficulty.NORMAL;
    public long seed;
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final LootDataManager lootData = new LootDataManager();
    private final Commands commands;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this);
        this.playerList = new PlayerList(this);
        this.commands = new Commands();
    }

    public ServerLevel m_129783_() { return overworld; } // overworld
    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); } // getAllLevels
    public PlayerList m_6846_() { return playerList; } // getPlayerList
    public Commands m_129892_() { return commands; } // getCommands
    public ServerAdvancementManager m_129889_() { return advancements; } // getAdvancements
    public LootDataManager m_278653_() { return lootData; } // getLootData

    public void m_213846_(Component message) { LOGGER.info(message.getString()); } // sendSystemMessage

    /** One tick: ServerTickEvent START, each level's tick, END. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : m_129785_()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Stops the server: every player logs out (their data is saved), then the saved data is written. */
    public void stop() {
        playerList.removeAll();
        overworld.m_8895_().save();
    }
}
