package dev.garretia.client;

import dev.garretia.body.Face;
import dev.garretia.body.Frame;
import dev.garretia.body.PlanetBody;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Quaternionf;
import org.joml.Vector3d;

/**
 * One {@link Face} of a world as seen from the camera: the camera's place
 * relative to the face's centre, the turn that puts the face about the
 * player, and how much the face looks up toward them.
 */
public record BodyView(Face face, Vec3 cam, double landX, double landZ, Quaterniond turn, double height, double shade) {

    /** The overworld, full size and still: only the face under the camera, unturned. */
    public static BodyView overworld(PlanetBody body, Vec3 cam) {
        var face = body.faceAt(cam.f_82479_, cam.f_82481_);
        double x = body.faceCentreX(face), z = body.faceCentreZ(face);
        // The camera is moved into the face's centred space. Height is the camera's own y, and the
        // shade is full.
        return new BodyView(face, cam.m_82492_(x, 0, z), x, z, new Quaterniond(), cam.f_82480_, 1);
    }

    /** The faces to draw from where the camera is, sorted by {@link #shade}. */
    public static List<BodyView> of(PlanetBody body, Frame frame, Vec3 cam) {
        var here = frame.toPlanet(cam);
        var up = body.up(here);
        double h = body.height(here);
        var views = new ArrayList<BodyView>(3);
        for (var face : Face.values()) {
            var at = body.onFace(face, here);
            // A face whose point lies at or below 63 is skipped while the camera is above 63.
            if (at.y <= 63.0 && h > 63.0) continue;
            double ox = body.faceCentreX(face), oz = body.faceCentreZ(face);
            // The turn is copied first, because conjugate changes its quaternion in place and
            // frame.turn() must stay untouched.
            var pose = new Quaterniond(frame.turn()).conjugate().mul(face.rotation());
            views.add(new BodyView(face, new Vec3(at.x - ox, at.y, at.z - oz), ox, oz, pose, h,
                    Math.max(0, up.dot(face.up()))));
        }
        // Ascending, so the face whose up best matches the player's comes last.
        views.sort(Comparator.comparingDouble(BodyView::shade));
        return views;
    }

    /** The stage matrix turned by this face's turn. */
    public Matrix4f pose(Matrix4f stage) {
        // The stage is copied, not changed. The turn is narrowed to float to match the matrix.
        return new Matrix4f(stage).rotate(new Quaternionf((float) turn.x, (float) turn.y, (float) turn.z, (float) turn.w));
    }

    /** The camera's place, moved back out of the face's centred space. */
    public Vec3 overLand() {
        return cam.m_82520_(landX, 0, landZ);
    }

    /** A point turned back by this face's turn. */
    public Vector3d onLand(Vector3d real) {
        return turn.transformInverse(real);
    }

    /** Whether the camera is within {@code half} of this face's centre on both axes. */
    public boolean over(double half) {
        // cam is already relative to the face's centre, so half is measured from that centre.
        return Math.abs(cam.f_82479_) <= half && Math.abs(cam.f_82481_) <= half;
    }
}
