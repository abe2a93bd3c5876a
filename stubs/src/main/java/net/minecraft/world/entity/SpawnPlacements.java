// Stand-in for Minecraft's SpawnPlacements: only what the mod calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;

/** Where each entity type may spawn: placement kind, heightmap and a predicate. */
public class SpawnPlacements {
    public enum Type { ON_GROUND, IN_WATER, NO_RESTRICTIONS, IN_LAVA }
    @FunctionalInterface public interface SpawnPredicate<T extends Entity> {
        boolean m_217080_(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random); // test
    }
    private record Data(Heightmap.Types heightmap, Type placement, SpawnPredicate<?> predicate) {}
    private static final Map<EntityType<?>, Data> DATA = new HashMap<>();

    /** Forge's SpawnPlacementRegisterEvent merge. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Entity> void merge(EntityType<T> type, Type placement, Heightmap.Types heightmap, SpawnPredicate<T> predicate, SpawnPlacementRegisterEvent.Operation op) {
        Data old = DATA.get(type);
        SpawnPredicate<T> p = predicate;
        if (old != null && op != SpawnPlacementRegisterEvent.Operation.REPLACE) {
            SpawnPredicate<T> o = (SpawnPredicate<T>) old.predicate();
            p = op == SpawnPlacementRegisterEvent.Operation.AND
                    ? (t, l, r, pos, rnd) -> o.m_217080_(t, l, r, pos, rnd) && predicate.m_217080_(t, l, r, pos, rnd)
                    : (t, l, r, pos, rnd) -> o.m_217080_(t, l, r, pos, rnd) || predicate.m_217080_(t, l, r, pos, rnd);
            placement = old.placement(); heightmap = old.heightmap();
        }
        DATA.put(type, new Data(heightmap, placement, p));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean m_217074_(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) { // checkSpawnRules
        Data d = DATA.get(type);
        return d == null || ((SpawnPredicate<T>) d.predicate()).m_217080_(type, level, reason, pos, random);
    }
}
