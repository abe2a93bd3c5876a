// Stand-in for Minecraft's CommandSourceStack: only what the mod calls.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: an entity (or the console when null), its permission level and where feedback goes. */
public class CommandSourceStack {
    private final Entity entity;
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(@Nullable Entity entity, int permissionLevel, Consumer<Component> output) {
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; } // hasPermission

    public ServerPlayer m_81375_() throws CommandSyntaxException { // getPlayerOrException
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public void m_288197_(Supplier<Component> message, boolean allowLogging) { output.accept(message.get()); } // sendSuccess

    public void m_81352_(Component message) { output.accept(message); } // sendFailure
}
