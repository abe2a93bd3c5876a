// Stand-in for Minecraft's PartDefinition: only what the mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final CubeListBuilder cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(CubeListBuilder cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) { // addOrReplaceChild
        PartDefinition child = new PartDefinition(cubes, pose);
        PartDefinition old = children.put(name, child);
        if (old != null) child.children.putAll(old.children);
        return child;
    }

    /**
     * A missing child throws NoSuchElementException here, unlike Minecraft's PartDefinition, whose
     * getChild returns null for a name it lacks.
     */
    public PartDefinition m_171597_(String name) { // getChild
        PartDefinition p = children.get(name);
        if (p == null) throw new NoSuchElementException("Can't find part " + name);
        return p;
    }

    public ModelPart bake(int texW, int texH) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((n, c) -> baked.put(n, c.bake(texW, texH)));
        ModelPart part = new ModelPart(cubes.bake(texW, texH), baked);
        part.setInitialPose(pose);
        return part;
    }
}
