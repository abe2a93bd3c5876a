// Stand-in for Minecraft's Commands: only what the mod calls, plus running a command line.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

public class Commands {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("Commands");
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Built with the server; Forge posts RegisterCommandsEvent here. */
    public Commands() {
        // Only Forge's event fills the dispatcher here; Minecraft's constructor first registers
        // the vanilla commands, so none of them exist in this stub.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { // literal
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { // argument
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** performPrefixedCommand: runs "/..." (or without the slash); failures go to the source as vanilla words them. */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int c = Math.min(e.getInput().length(), e.getCursor());
                source.m_81352_(Component.m_237113_((c > 10 ? "..." : "") + e.getInput().substring(Math.max(0, c - 10), c)
                        + e.getInput().substring(c) + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }
}
