// Stand-in for Distant Horizons' DhApiMutableFogRenderParam: fog thicknesses a handler may change.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

public class DhApiMutableFogRenderParam extends DhApiFogRenderParam {
    /** Starts as a copy of the given fog. */
    public DhApiMutableFogRenderParam(DhApiFogRenderParam fog) {
        super(fog.getFarFogMinThickness(), fog.getFarFogMaxThickness(),
                fog.getHeightFogMinThickness(), fog.getHeightFogMaxThickness());
    }

    public void setFarFogMinThickness(float thickness) {
        farFogMinThickness = thickness;
    }

    public void setFarFogMaxThickness(float thickness) {
        farFogMaxThickness = thickness;
    }

    public void setHeightFogMinThickness(float thickness) {
        heightFogMinThickness = thickness;
    }

    public void setHeightFogMaxThickness(float thickness) {
        heightFogMaxThickness = thickness;
    }
}
