/*
 * Describes the cockpit interior as six named parts under one root and renders them all through
 * that root. createBodyLayer builds the mesh. The constructor looks up each named child of the
 * baked root and exposes it as a public field, so a caller can change a part, for example hide it,
 * before m_7695_ draws the whole tree. The consoles, lights and emblem sit near z -12, inside the
 * box outlined by the frame.
 */
package com.melvazo.hamstermod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Robot kokpitinin ic modeli: cerceve, orta/sol/sag konsollar, gosterge isiklari ve amblem.
 * Cam paneller ayri bir modelde (HamsterRobotCockpitGlassModel) tutulur.
 */
public class HamsterRobotCockpitModel extends Model {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("hamstermod", "robot_cockpit"), "main");
    public static final ResourceLocation TEXTURE = new ResourceLocation("hamstermod",
            "textures/entity/robot_cockpit_interior.png");

    private final ModelPart root;
    /**
     * Public so callers can toggle or pose single parts; each field holds the child of the same
     * name from the baked root.
     */
    public final ModelPart frame;
    public final ModelPart consoleCenter;
    public final ModelPart consoleLeft;
    public final ModelPart consoleRight;
    public final ModelPart lights;
    public final ModelPart emblem;

    public HamsterRobotCockpitModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
        // These names must match the ones given in createBodyLayer, or the child lookup fails.
        this.frame = root.m_171324_("frame");
        this.consoleCenter = root.m_171324_("console_center");
        this.consoleLeft = root.m_171324_("console_left");
        this.consoleRight = root.m_171324_("console_right");
        this.lights = root.m_171324_("lights");
        this.emblem = root.m_171324_("emblem");
    }

    /**
     * The center console pivots at (0, 5, -12) and spans x -5 to 5. The left and right consoles
     * are 6 wide and pivot at x 5 and x -5, with their boxes extending outward from the pivot, so
     * each hinges on an edge of the center console. They turn 0.6981 rad (40 x pi / 180) about Y
     * in opposite directions. The lights share the center console's pivot, so their y of -1 puts
     * them one unit above its top face.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Corner posts are 2x33x2 boxes at x 12 and -14 and z -15 and 7, spanning y -17 to 16. Top
        // rails at y -17 and bottom rails at y 15 run between the posts: 24 long along x on the
        // front and back, and 20 long along z on the sides. Together they outline the panes of
        // HamsterRobotCockpitGlassModel.
        root.m_171599_("frame", CubeListBuilder.m_171558_()
                // Kose direkleri
                .m_171514_(42, 21).m_171481_(12.0F, -17.0F, -15.0F, 2.0F, 33.0F, 2.0F)
                .m_171514_(50, 21).m_171481_(-14.0F, -17.0F, -15.0F, 2.0F, 33.0F, 2.0F)
                .m_171514_(58, 21).m_171481_(12.0F, -17.0F, 7.0F, 2.0F, 33.0F, 2.0F)
                .m_171514_(66, 21).m_171481_(-14.0F, -17.0F, 7.0F, 2.0F, 33.0F, 2.0F)
                // Ust kenarlik
                .m_171514_(74, 25).m_171481_(-12.0F, -17.0F, -15.0F, 24.0F, 1.0F, 1.0F)
                .m_171514_(74, 27).m_171481_(-12.0F, -17.0F, 8.0F, 24.0F, 1.0F, 1.0F)
                .m_171514_(0, 0).m_171481_(13.0F, -17.0F, -13.0F, 1.0F, 1.0F, 20.0F)
                .m_171514_(42, 0).m_171481_(-14.0F, -17.0F, -13.0F, 1.0F, 1.0F, 20.0F)
                // Alt kenarlik
                .m_171514_(74, 29).m_171481_(-12.0F, 15.0F, -15.0F, 24.0F, 1.0F, 1.0F)
                .m_171514_(74, 31).m_171481_(-12.0F, 15.0F, 8.0F, 24.0F, 1.0F, 1.0F)
                .m_171514_(84, 0).m_171481_(13.0F, 15.0F, -13.0F, 1.0F, 1.0F, 20.0F)
                .m_171514_(0, 21).m_171481_(-14.0F, 15.0F, -13.0F, 1.0F, 1.0F, 20.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Orta konsol
        root.m_171599_("console_center", CubeListBuilder.m_171558_()
                        .m_171514_(74, 21).m_171481_(-5.0F, 0.0F, -2.0F, 10.0F, 1.0F, 3.0F)
                        .m_171514_(92, 33).m_171481_(-5.0F, 1.0F, -1.0F, 10.0F, 2.0F, 1.0F),
                PartPose.m_171419_(0.0F, 5.0F, -12.0F));
        // Sol konsol, yaklasik 40 derece donuk
        root.m_171599_("console_left", CubeListBuilder.m_171558_()
                        .m_171514_(100, 21).m_171481_(0.0F, 0.0F, -2.0F, 6.0F, 1.0F, 3.0F)
                        .m_171514_(92, 36).m_171481_(0.0F, 1.0F, -1.0F, 6.0F, 2.0F, 1.0F),
                PartPose.m_171423_(5.0F, 5.0F, -12.0F, 0.0F, -0.6981F, 0.0F));
        // Sag konsol, yaklasik 40 derece donuk
        root.m_171599_("console_right", CubeListBuilder.m_171558_()
                        .m_171514_(74, 33).m_171481_(-6.0F, 0.0F, -2.0F, 6.0F, 1.0F, 3.0F)
                        .m_171514_(74, 37).m_171481_(-6.0F, 1.0F, -1.0F, 6.0F, 2.0F, 1.0F),
                PartPose.m_171423_(-5.0F, 5.0F, -12.0F, 0.0F, 0.6981F, 0.0F));

        // Gosterge isiklari
        root.m_171599_("lights", CubeListBuilder.m_171558_()
                        .m_171514_(118, 21).m_171481_(-4.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F)
                        .m_171514_(122, 21).m_171481_(3.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F)
                        .m_171514_(118, 23).m_171481_(-0.5F, -1.0F, -2.5F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171419_(0.0F, 5.0F, -12.0F));

        // Amblem plakasi
        root.m_171599_("emblem", CubeListBuilder.m_171558_()
                        .m_171514_(114, 33).m_171481_(-2.5F, 0.0F, 0.0F, 5.0F, 4.0F, 1.0F),
                PartPose.m_171419_(0.0F, 6.0F, -11.0F));

        // Every UV offset above is placed in this 128 by 128 texture space; changing the size
        // rescales all of them against the PNG.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay,
                               float red, float green, float blue, float alpha) {
        // Drawing the root draws each child part whose visibility is still on, so a part hidden
        // through its public field is skipped.
        this.root.m_104306_(poseStack, buffer, light, overlay, red, green, blue, alpha);
    }
}
