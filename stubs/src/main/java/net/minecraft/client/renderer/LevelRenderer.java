// Stand-in for Minecraft's LevelRenderer: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Draws the level: RenderLevelStageEvent at each stage, the entities (through their renderers) after the cutout blocks. */
public class LevelRenderer {
    private final Minecraft minecraft;
    private int ticks;
    /** The last frame: the stages posted, in order, and the entities drawn. */
    public final List<RenderLevelStageEvent.Stage> stages = new ArrayList<>();
    public final List<Entity> renderedEntities = new ArrayList<>();

    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** getLightColor: packed block and sky light (block light is always 0 here). */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        // Block light is never read here, while Minecraft takes it from the level's block light
        // and from emissive blocks.
        int sky = level.m_5518_().skyLight(pos), block = 0;
        return sky << 20 | block << 4;
    }

    public void tick() { ticks++; }

    public void renderLevel(PoseStack pose, float partialTick, Camera camera, Matrix4f projection) {
        stages.clear();
        renderedEntities.clear();
        var buffers = minecraft.m_91269_().m_110104_();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                var cam = camera.m_90583_();
                var dispatcher = minecraft.m_91290_();
                dispatcher.prepare(cam.f_82479_, cam.f_82480_, cam.f_82481_, new Quaternionf()
                        .rotationYXZ((float) Math.toRadians(-camera.m_90590_()), (float) Math.toRadians(camera.m_90589_()), 0));
                // Every entity is drawn here, with none of the frustum or distance culling that
                // Minecraft applies through the dispatcher's shouldRender.
                for (Entity e : minecraft.f_91073_.m_104735_()) {
                    if (e == camera.m_90592_() && !camera.m_90594_()) continue;
                    dispatcher.render(e, partialTick, pose, buffers);
                    renderedEntities.add(e);
                }
                buffers.m_109911_();
            }
            stages.add(stage);
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, pose, projection, ticks, partialTick, camera));
        }
        buffers.m_109911_();
    }

    /** addParticle: by the particle setting (decreased drops a third, minimal all) and only within 32 blocks. */
    public void addParticle(ParticleOptions options, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        var random = minecraft.f_91073_.f_46441_;
        ParticleStatus status = minecraft.f_91066_.m_231929_().m_231551_();
        if (status == ParticleStatus.DECREASED && random.m_188503_(3) == 0) status = ParticleStatus.MINIMAL;
        var cam = minecraft.f_91063_.m_109153_().m_90583_();
        double d = (cam.f_82479_ - x) * (cam.f_82479_ - x) + (cam.f_82480_ - y) * (cam.f_82480_ - y) + (cam.f_82481_ - z) * (cam.f_82481_ - z);
        if (force || d <= 1024.0 && status != ParticleStatus.MINIMAL)
            minecraft.particleEngine.createParticle(options, x, y, z, dx, dy, dz);
    }
}
