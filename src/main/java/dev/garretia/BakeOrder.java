package dev.garretia;

import dev.garretia.body.Face;

import java.util.Collection;
import java.util.List;

/**
 * In which order the faces of an atmosphere cube get baked: the top first, then the faces that
 * are wanted, then the rest.
 */
final class BakeOrder {
    private BakeOrder() {}

    /**
     * The face to bake next.
     *
     * @param missing the faces not baked yet
     * @param wanted  the faces to prefer after the top
     */
    static Face next(List<Face> missing, Collection<Face> wanted) {
        if (missing.contains(Face.TOP)) {
            return Face.TOP;
        }
        // Missing's order decides among wanted faces.
        for (Face face : missing) {
            if (wanted.contains(face)) {
                return face;
            }
        }
        return missing.get(0);
    }
}
