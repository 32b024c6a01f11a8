/*
 * Applies the mixins through Launch.applyMixins when the JUnit launcher session opens, and
 * rethrows any exception as an IllegalStateException that carries it as the cause.
 */
package standin;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** The tests run with the mod's mixins applied as in the game: before JUnit loads any test class. */
public class MixinsApplied implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Launch.applyMixins();
        } catch (Exception e) {
            throw new IllegalStateException("the mixins could not be applied", e);
        }
    }
}
