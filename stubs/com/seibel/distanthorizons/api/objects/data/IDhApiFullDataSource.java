// Stand-in for Distant Horizons' IDhApiFullDataSource: the square of LOD columns a generator fills.
package com.seibel.distanthorizons.api.objects.data;

import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGenerationStep;

import java.util.List;

public interface IDhApiFullDataSource {
    /** Columns along each side. */
    int getWidthInDataColumns();

    /** Sets the column at (x, z) to these points, stacked bottom up. */
    void setApiDataPointColumn(int x, int z, EDhApiWorldGenerationStep step, List<DhApiTerrainDataPoint> points);
}
