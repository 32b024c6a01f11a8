// Stand-in for Forge's IModFile: a mod's jar or folder, whose resources can be found by path.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of a resource inside the mod file, e.g. findResource("data", "garretia", "x.nbt"). */
    Path findResource(String... pathName);
}
