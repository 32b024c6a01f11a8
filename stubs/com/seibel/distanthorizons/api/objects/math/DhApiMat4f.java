// Stand-in for Distant Horizons' DhApiMat4f: a 4x4 float matrix, row by row.
package com.seibel.distanthorizons.api.objects.math;

public final class DhApiMat4f {
    private final float[] values;

    /** Sixteen values, row by row. */
    public DhApiMat4f(float[] values) {
        if (values.length != 16) throw new IllegalArgumentException("a 4x4 matrix needs 16 values");
        this.values = values.clone();
    }

    public float[] getValuesAsArray() {
        return values.clone();
    }
}
