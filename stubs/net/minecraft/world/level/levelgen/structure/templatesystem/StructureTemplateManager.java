// Stand-in for Minecraft's StructureTemplateManager: templates by id, and where saved ones are kept.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Path generatedDir;
    private final Map<ResourceLocation, StructureTemplate> templates = new ConcurrentHashMap<>();

    /** generatedDir: the save's folder of written templates. */
    public StructureTemplateManager(Path generatedDir) {
        this.generatedDir = generatedDir;
    }

    /** getOrCreate: a template the resources hold is loaded (see StructureTemplate's load), else a new empty one. */
    public StructureTemplate m_230359_(ResourceLocation id) {
        // Unlike Minecraft, which tries the save's generated folder before the resources, this
        // stub never reads back templates written under generatedDir.
        return templates.computeIfAbsent(id, k -> {
            StructureTemplate template = new StructureTemplate();
            if (getClass().getClassLoader().getResource("data/" + k.m_135827_() + "/structures/" + k.m_135815_() + ".nbt") != null)
                template.m_246595_(null, null);
            return template;
        });
    }

    /** The saved file of a template: namespace/structures/path plus the extension. */
    public Path m_230361_(ResourceLocation id, String extension) {
        return generatedDir.resolve(id.m_135827_()).resolve("structures").resolve(id.m_135815_() + extension);
    }
}
