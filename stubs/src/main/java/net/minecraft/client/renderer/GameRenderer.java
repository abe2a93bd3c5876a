// Stand-in for Minecraft's GameRenderer: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Optional;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

/** Sets up the camera and view each frame (with Forge's viewport events), then the level, the hands and the GUI. */
public class GameRenderer {
    private static final ShaderInstance CUTOUT_MIPPED = new ShaderInstance("rendertype_cutout_mipped");
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    /** The last frame's view: roll, fov, projection, fog distances and color. */
    public float roll, fogStart, fogEnd;
    public double fov;
    public final float[] fogColor = new float[3];
    public Matrix4f projection = new Matrix4f();
    /** The last frame's GUI drawing (null when the GUI wasn't drawn), and every GuiGraphics made during the frame. */
    public GuiGraphics lastGui;
    public final java.util.List<GuiGraphics> frameGui = new java.util.ArrayList<>();
    /**
     * This is fixed at 12 chunks here, while Minecraft takes the effective render distance from
     * the options.
     */
    private int renderDistance = 12;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera m_109153_() { return mainCamera; } // getMainCamera

    public static ShaderInstance m_172643_() { return CUTOUT_MIPPED; } // getRendertypeCutoutMippedShader

    /** pick: what the crosshair points at, up to 3 blocks for entities and 4.5 for blocks. */
    public void pick(float partialTick) {
        Entity viewer = minecraft.m_91288_();
        if (viewer == null || minecraft.f_91073_ == null) return;
        Vec3 eye = viewer.m_20299_(partialTick), look = viewer.m_20252_(partialTick);
        HitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(4.5)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, viewer));
        // Reach is fixed at 4.5 blocks, and at 3 for entities, in this stub; in Minecraft both
        // depend on the game mode, and creative reaches further.
        double reach = Math.min(3.0, hit.m_82450_().m_82554_(eye));
        Vec3 end = eye.m_82549_(look.m_82490_(reach));
        Entity best = null;
        Vec3 bestAt = null;
        for (Entity e : minecraft.f_91073_.m_6249_(viewer, viewer.m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(1.0),
                e -> !e.m_5833_() && e.m_6087_() && !viewer.m_20365_(e))) {
            AABB box = e.m_20191_();
            Optional<Vec3> at = box.m_82390_(eye) ? Optional.of(eye) : box.m_82371_(eye, end);
            if (at.isPresent() && (bestAt == null || at.get().m_82557_(eye) < bestAt.m_82557_(eye))) {
                best = e;
                bestAt = at.get();
            }
        }
        minecraft.f_91077_ = best != null ? new EntityHitResult(best, bestAt) : hit;
    }

    /** getFov: the options' field of view, then ComputeFov. */
    public double m_109141_(Camera camera, float partialTick, boolean useFovSetting) {
        // Only the option value, or 70, is used here; Minecraft also scales it by the player's FOV
        // modifier and changes it when dying or under fluid.
        double base = useFovSetting ? minecraft.f_91066_.fov().m_231551_() : 70.0;
        ViewportEvent.ComputeFov e = new ViewportEvent.ComputeFov(this, camera, partialTick, base, useFovSetting);
        MinecraftForge.EVENT_BUS.post(e);
        return e.getFOV();
    }

    /** One frame (its buffers start empty): the level (if any), then the GUI unless hidden, then the open screen. */
    public void render(float partialTick) {
        var bufferSource = minecraft.m_91269_().m_110104_();
        bufferSource.clear();
        if (minecraft.f_91073_ != null && minecraft.m_91288_() != null) renderLevel(partialTick);
        GuiGraphics g = new GuiGraphics(minecraft, bufferSource);
        boolean gui = minecraft.f_91073_ != null && (!minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null);
        if (gui) minecraft.f_91065_.render(g, partialTick);
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_88315_(g, 0, 0, partialTick);
        g.m_280262_();
        lastGui = gui || minecraft.f_91080_ != null ? g : null;
    }

    private void renderLevel(float partialTick) {
        var options = minecraft.f_91066_;
        mainCamera.m_90575_(minecraft.f_91073_, minecraft.m_91288_(), !options.m_92176_().m_90612_(),
                options.m_92176_().m_90613_(), partialTick);
        var angles = new ViewportEvent.ComputeCameraAngles(this, mainCamera, partialTick, mainCamera.m_90590_(),
                mainCamera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        roll = angles.getRoll();
        fov = m_109141_(mainCamera, partialTick, true);
        var window = minecraft.m_91268_();
        float far = renderDistance * 16;
        projection = new Matrix4f().perspective((float) Math.toRadians(fov),
                (float) window.m_85441_() / window.m_85442_(), 0.05F, far * 4);
        PoseStack pose = new PoseStack();
        pose.m_85850_().m_252922_().rotateZ((float) Math.toRadians(roll))
                .rotateX((float) Math.toRadians(mainCamera.m_90589_()))
                .rotateY((float) Math.toRadians(mainCamera.m_90590_() + 180.0F));
        var fog = new ViewportEvent.RenderFog(this, mainCamera, partialTick, far - Math.max(4, Math.min(64, far / 10)), far);
        boolean set = MinecraftForge.EVENT_BUS.post(fog);
        fogStart = set ? fog.getNearPlaneDistance() : far - Math.max(4, Math.min(64, far / 10));
        fogEnd = set ? fog.getFarPlaneDistance() : far;
        // The colour given to ComputeFogColor is fixed here, while Minecraft works it out from the
        // sky, biome, weather and time of day.
        var color = new ViewportEvent.ComputeFogColor(this, mainCamera, partialTick, 0.5F, 0.7F, 1.0F);
        MinecraftForge.EVENT_BUS.post(color);
        fogColor[0] = color.getRed();
        fogColor[1] = color.getGreen();
        fogColor[2] = color.getBlue();
        minecraft.f_91060_.renderLevel(pose, partialTick, mainCamera, projection);
        renderItemInHand(partialTick);
    }

    /** First person, GUI shown, the player as camera: RenderHandEvent for each hand (nothing else is drawn). */
    private void renderItemInHand(float partialTick) {
        var player = minecraft.f_91074_;
        if (!minecraft.f_91066_.m_92176_().m_90612_() || minecraft.f_91066_.f_92062_ || player == null
                || minecraft.m_91288_() != player || mainCamera.m_90594_()) return;
        int light = LevelRenderer.m_109541_(minecraft.f_91073_, player.m_20183_());
        for (InteractionHand hand : InteractionHand.values())
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), minecraft.m_91269_().m_110104_(), light,
                    partialTick, player.m_5686_(partialTick), 0.0F, 0.0F, player.m_21120_(hand)));
    }
}
