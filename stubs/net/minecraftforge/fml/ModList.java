// Stand-in for Forge's ModList: the loaded mods' files, by mod id.
package net.minecraftforge.fml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, IModFileInfo> files = new ConcurrentHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** The file of the mod with this id, or null when no such mod is loaded. */
    public IModFileInfo getModFileById(String modId) {
        return files.get(modId);
    }

    /** The stand-in game tells which mod file holds a mod. */
    public void addModFile(String modId, IModFileInfo file) {
        files.put(modId, file);
    }
}
