/*
 * Command-line entry point: it loads the shared MoonGround, has MoonIce compute both poles' ice
 * from it, writes the result under the resource folder that MoonMap.DIR names, and prints the
 * path.
 */
package dev.garretia.moon;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Bakes both poles' ice from the shipped map and writes it where {@link MoonMap}
 * reads it. Run from the project's root:
 * {@code mvn -q compile exec:java -Dexec.mainClass=dev.garretia.moon.MoonIceBake}
 */
public final class MoonIceBake {

    private MoonIceBake() {
    }

    public static void main(String[] args) throws IOException {
        // Relative to the working directory, which is the project's root.
        Path dir = Path.of("src/main/resources", MoonMap.DIR);
        // Any I/O failure while writing propagates out of main and ends the run.
        new MoonIce(MoonGround.get()).write(dir);
        System.out.println("the Moon's ice baked into " + dir);
    }
}
