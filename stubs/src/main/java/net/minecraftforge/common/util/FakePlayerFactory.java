// Stand-in for Forge's FakePlayerFactory: only what the mod calls.
package net.minecraftforge.common.util;

import java.util.HashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

/** One FakePlayer per (level, profile), made on first use. */
public class FakePlayerFactory {
    private record Key(ServerLevel level, java.util.UUID id, String name) {}
    private static final Map<Key, FakePlayer> PLAYERS = new HashMap<>();

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        return PLAYERS.computeIfAbsent(new Key(level, profile.getId(), profile.getName()), k -> new FakePlayer(level, profile));
    }
    public static void unloadLevel(ServerLevel level) { PLAYERS.keySet().removeIf(k -> k.level() == level); }
}
