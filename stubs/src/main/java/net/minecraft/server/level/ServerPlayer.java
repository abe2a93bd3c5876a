// Stand-in for Minecraft's ServerPlayer: only what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/** The server's player: connection, permission level, messages printed as "[name] text", advancements. */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_; // connection
    public final MinecraftServer f_8924_; // server
    private final PlayerAdvancements advancements;
    private int permissionLevel;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        f_8924_ = server;
        advancements = new PlayerAdvancements(this);
        f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); } // serverLevel
    @Override public MinecraftServer m_20194_() { return f_8924_; } // getServer
    public PlayerAdvancements m_8960_() { return advancements; } // getAdvancements
    public boolean m_9232_() { return disconnected; } // hasDisconnected
    public void m_9230_() { disconnected = true; } // disconnect
    public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public CommandSourceStack m_20203_() { return new CommandSourceStack(this, permissionLevel, this::m_213846_); } // createCommandSourceStack

    @Override public void m_213846_(Component c) { System.out.println("[" + m_36316_().getName() + "] " + c.getString()); } // sendSystemMessage
    @Override public void m_5661_(Component c, boolean actionBar) { // displayClientMessage
        System.out.println("[" + m_36316_().getName() + (actionBar ? "|actionbar] " : "] ") + c.getString());
        if (actionBar) actionBarToClient.accept(this, c);
    }
    /** Action-bar texts go on to the player's client (set by the client side). */
    public static java.util.function.BiConsumer<ServerPlayer, Component> actionBarToClient = (p, c) -> {};
    /** setPlayerInput: the client hands on its movement keys while riding. */
    public void m_8980_(float xxa, float zza, boolean jumping, boolean sneaking) {
        f_20900_ = xxa; f_20902_ = zza; m_6862_(jumping); m_20260_(sneaking);
    }
    @Override protected void m_6153_() { // tickDeath: respawns at the world spawn (no death screen here)
        if (++f_20919_ < 20 || m_9236_().f_46443_) return;
        f_20919_ = 0; f_20890_ = false;
        m_21219_();
        m_21153_(m_21233_());
        BlockPos spawn = m_9236_().m_220360_();
        m_6021_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
    }
    @Override public void m_6667_(DamageSource src) { // die
        super.m_6667_(src);
        if (f_20890_) f_8924_.m_6846_().m_11314_().forEach(p -> p.m_213846_(src.m_6157_(this)));
    }
}
