// Stand-in for Forge's PacketDistributor: only what the mod calls.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A target decides which players a clientbound message reaches. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((to, p) -> to == p);
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(PacketDistributor::near);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(PacketDistributor::tracks);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>((e, p) -> e == p || tracks(e, p));

    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) { this.reaches = reaches; }

    public PacketTarget with(Supplier<T> input) {
        T t = input.get();
        return new PacketTarget(p -> reaches.test(t, p));
    }

    private static boolean near(TargetPoint tp, ServerPlayer p) {
        if (p == tp.excluded || !p.m_9236_().m_46472_().equals(tp.dim)) return false;
        double dx = tp.x - p.m_20185_(), dy = tp.y - p.m_20186_(), dz = tp.z - p.m_20189_();
        return dx * dx + dy * dy + dz * dz < tp.r2;
    }

    /** A player tracks another entity in its level within min(the type's tracking range, view distance 10) chunks. */
    private static boolean tracks(Entity e, ServerPlayer p) {
        if (e == p || e.m_9236_() != p.m_9236_()) return false;
        // Tracking is approximated by horizontal distance, with the view distance fixed at 10
        // chunks; Forge asks the server's chunk map which players actually track the entity.
        double range = Math.min(e.m_6095_().m_20681_(), 10) * 16;
        double dx = e.m_20185_() - p.m_20185_(), dz = e.m_20189_() - p.m_20189_();
        return dx * dx + dz * dz <= range * range;
    }

    public static final class PacketTarget {
        private final Predicate<ServerPlayer> reaches;

        PacketTarget(Predicate<ServerPlayer> reaches) { this.reaches = reaches; }

        public boolean reaches(ServerPlayer p) { return reaches.test(p); }
    }

    public static final class TargetPoint {
        public final ServerPlayer excluded;
        public final double x, y, z, r2;
        public final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public static Supplier<TargetPoint> p(double x, double y, double z, double r, ResourceKey<Level> dim) {
            TargetPoint tp = new TargetPoint(null, x, y, z, r * r, dim);
            return () -> tp;
        }
    }
}
