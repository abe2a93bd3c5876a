// Stand-in for Minecraft's ModelPart: only what the mod calls.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** A baked part: its cubes, its children, and a pose; renders 4 vertices per face of each cube. */
public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_;          // x, y, z
    public float f_104203_, f_104204_, f_104205_;          // xRot, yRot, zRot
    public float f_233553_ = 1, f_233554_ = 1, f_233555_ = 1; // xScale, yScale, zScale
    public boolean f_104207_ = true;                       // visible
    public boolean f_233556_;                              // skipDraw
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /**
     * Unlike Minecraft, whose setInitialPose only stores the pose that resetPose goes back to,
     * this stub also loads it onto the part right away, so the part's position and rotation change
     * on this call and its scales go back to 1.
     */
    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
        loadPose(pose);
    }

    public void loadPose(PartPose p) {
        f_104200_ = p.x; f_104201_ = p.y; f_104202_ = p.z;
        f_104203_ = p.xRot; f_104204_ = p.yRot; f_104205_ = p.zRot;
        f_233553_ = f_233554_ = f_233555_ = 1.0F;
    }

    public void m_233569_() { loadPose(initialPose); } // resetPose

    public void m_104227_(float x, float y, float z) { f_104200_ = x; f_104201_ = y; f_104202_ = z; } // setPos

    public void m_171327_(float x, float y, float z) { f_104203_ = x; f_104204_ = y; f_104205_ = z; } // setRotation

    public boolean hasChild(String name) { return children.containsKey(name); }

    public ModelPart m_171324_(String name) { // getChild
        ModelPart p = children.get(name);
        if (p == null) throw new NoSuchElementException("Can't find part " + name);
        return p;
    }

    public Stream<ModelPart> m_171331_() { // getAllParts: this part and all descendants
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    public void offsetPos(Vector3f v) { f_104200_ += v.x; f_104201_ += v.y; f_104202_ += v.z; }

    public void offsetRotation(Vector3f v) { f_104203_ += v.x; f_104204_ += v.y; f_104205_ += v.z; }

    public void offsetScale(Vector3f v) { f_233553_ += v.x; f_233554_ += v.y; f_233555_ += v.z; }

    public void m_104299_(PoseStack ps) { // translateAndRotate
        ps.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) {
            ps.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1 || f_233554_ != 1 || f_233555_ != 1) {
            ps.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    public void m_104301_(PoseStack ps, VertexConsumer vc, int light, int overlay) { // render
        m_104306_(ps, vc, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    public void m_104306_(PoseStack ps, VertexConsumer vc, int light, int overlay, // render
                          float r, float g, float b, float a) {
        if (!f_104207_ || (cubes.isEmpty() && children.isEmpty())) return;
        ps.m_85836_();
        m_104299_(ps);
        if (!f_233556_) {
            Matrix4f m = ps.m_85850_().m_252922_();
            Matrix3f n = ps.m_85850_().m_252943_();
            for (Cube c : cubes) c.compile(m, n, vc, light, overlay, r, g, b, a);
        }
        for (ModelPart child : children.values()) child.m_104306_(ps, vc, light, overlay, r, g, b, a);
        ps.m_85849_();
    }

    /** A box of 6 faces with box-mapped texture coordinates. */
    public static final class Cube {
        private final float[][] pos = new float[24][];
        private final float[][] uv = new float[24][];
        private final float[][] normals = new float[6][];

        public Cube(int texU, int texV, float x, float y, float z, float w, float h, float d,
                    float gx, float gy, float gz, boolean mirror, float texW, float texH) {
            float x0 = x - gx, y0 = y - gy, z0 = z - gz, x1 = x + w + gx, y1 = y + h + gy, z1 = z + d + gz;
            if (mirror) { float t = x1; x1 = x0; x0 = t; }
            float[] v0 = {x0, y0, z0}, v1 = {x1, y0, z0}, v2 = {x1, y1, z0}, v3 = {x0, y1, z0};
            float[] v4 = {x0, y0, z1}, v5 = {x1, y0, z1}, v6 = {x1, y1, z1}, v7 = {x0, y1, z1};
            float u0 = texU, u1 = texU + d, u2 = texU + d + w, u3 = texU + d + w + w;
            float u4 = texU + d + w + d, u5 = texU + d + w + d + w;
            float t0 = texV, t1 = texV + d, t2 = texV + d + h;
            face(0, new float[][]{v5, v4, v0, v1}, u1, t0, u2, t1, 0, -1, 0, mirror, texW, texH); // down
            face(1, new float[][]{v2, v3, v7, v6}, u2, t1, u3, t0, 0, 1, 0, mirror, texW, texH);  // up
            face(2, new float[][]{v0, v4, v7, v3}, u0, t1, u1, t2, -1, 0, 0, mirror, texW, texH); // west
            face(3, new float[][]{v1, v0, v3, v2}, u1, t1, u2, t2, 0, 0, -1, mirror, texW, texH); // north
            face(4, new float[][]{v5, v1, v2, v6}, u2, t1, u4, t2, 1, 0, 0, mirror, texW, texH);  // east
            face(5, new float[][]{v4, v5, v6, v7}, u4, t1, u5, t2, 0, 0, 1, mirror, texW, texH);  // south
        }

        private void face(int f, float[][] v, float uA, float vA, float uB, float vB, float nx, float ny, float nz,
                          boolean mirror, float texW, float texH) {
            float[][] uvs = {{uB / texW, vA / texH}, {uA / texW, vA / texH}, {uA / texW, vB / texH}, {uB / texW, vB / texH}};
            for (int i = 0; i < 4; i++) {
                int k = mirror ? 3 - i : i;
                pos[f * 4 + i] = v[k];
                uv[f * 4 + i] = uvs[k];
            }
            normals[f] = new float[]{mirror ? -nx : nx, ny, nz};
        }

        void compile(Matrix4f m, Matrix3f n, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
            for (int f = 0; f < 6; f++) {
                Vector3f nv = n.transform(new Vector3f(normals[f][0], normals[f][1], normals[f][2]));
                for (int i = 0; i < 4; i++) {
                    float[] p = pos[f * 4 + i];
                    Vector4f v = m.transform(new Vector4f(p[0] / 16.0F, p[1] / 16.0F, p[2] / 16.0F, 1.0F));
                    vc.m_5954_(v.x, v.y, v.z, r, g, b, a, uv[f * 4 + i][0], uv[f * 4 + i][1],
                            overlay, light, nv.x, nv.y, nv.z);
                }
            }
        }
    }
}
