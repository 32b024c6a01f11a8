// Stand-in for Minecraft's ShaderInstance: keeps the samplers and uniform values it is given; compiles nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final ResourceLocation name;
    private final VertexFormat format;
    private final Map<String, Object> samplers = new HashMap<>();
    private final Map<String, Uniform> uniforms = new HashMap<>();
    /** The chunk offset uniform. */
    public final Uniform f_173320_;

    public ShaderInstance(ResourceProvider resources, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name;
        this.format = format;
        this.f_173320_ = m_173356_("ChunkOffset");
    }

    /** setSampler: keeps the texture given for the sampler's name. */
    public void m_173350_(String sampler, Object texture) {
        samplers.put(sampler, texture);
    }

    /** getUniform: the holder of the uniform's values, made on first use. */
    public Uniform m_173356_(String uniform) {
        // Makes a holder for any name, where the game's shader gives null for a uniform it does
        // not declare.
        return uniforms.computeIfAbsent(uniform, Uniform::new);
    }
}
