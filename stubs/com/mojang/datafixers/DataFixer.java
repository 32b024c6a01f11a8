// Stand-in for DataFixerUpper's DataFixer: the fixer handed to DataFixTypes; passed along only.
package com.mojang.datafixers;

/**
 * Declares nothing here; DataFixerUpper's DataFixer declares update and getSchema.
 */
public interface DataFixer {
}
