// Stand-in for Minecraft's DamageType: only what the mod calls.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps only the message id and exhaustion, while Minecraft's DamageType record also holds
 * scaling, effects and a death message type.
 */
public record DamageType(String msgId, float exhaustion) {
    /** The type for a key: data/&lt;ns&gt;/damage_type/&lt;path&gt;.json on the classpath, else a vanilla one; null if neither. */
    public static DamageType load(ResourceKey<DamageType> key) {
        ResourceLocation id = key.m_135782_();
        String path = "/data/" + id.m_135827_() + "/damage_type/" + id.m_135815_() + ".json";
        try (InputStream in = DamageType.class.getResourceAsStream(path)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                return new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return id.m_135827_().equals("minecraft") ? DamageTypes.VANILLA.get(id.m_135815_()) : null;
    }
}
