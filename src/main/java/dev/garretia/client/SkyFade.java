package dev.garretia.client;

/** Smooth fades by height, as pure functions. */
public final class SkyFade {
    private SkyFade() {}

    /** 0 at or below fadeStartY, 1 at or above handoffY, smoothstep between
     *  (and for handoffY <= fadeStartY: 0 under it, 1 over it). */
    public static float factor(double y, double fadeStartY, double handoffY) {
        // Degenerate range: a hard step at handoffY instead of dividing by zero or a negative
        // span.
        if (handoffY <= fadeStartY) return y >= handoffY ? 1 : 0;
        double t = Math.min(1, Math.max(0, (y - fadeStartY) / (handoffY - fadeStartY)));
        return (float) (t * t * (3 - 2 * t));
    }

    /** Rises over band blocks to full at 16 blocks below the handoff. */
    public static float mapCover(double y, double handoffY, double band) {
        // For handoff 200 and band 32, the result is 0 at 152 and full at 184.
        double full = handoffY - 16;
        return factor(y, full - band, full);
    }

    /** 1 below topY minus band, falling to 0 at topY. NaN topY means never
     *  fade. */
    public static float weather(double y, double topY, double band) {
        // Without this check a NaN topY would make the result NaN.
        if (Double.isNaN(topY)) return 1;
        return 1 - factor(y, topY - band, topY);
    }
}
