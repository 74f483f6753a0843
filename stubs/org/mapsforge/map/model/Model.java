// Stand-in for mapsforge 0.5 Model (with DisplayModel and FrameBufferModel): the map view's state.
package org.mapsforge.map.model;

public class Model {
    public final DisplayModel displayModel = new DisplayModel();
    public final FrameBufferModel frameBufferModel = new FrameBufferModel();
    public final MapViewPosition mapViewPosition = new MapViewPosition();

    public static class DisplayModel {
        private static float deviceScaleFactor = 1;

        public static synchronized void setDeviceScaleFactor(float f) { deviceScaleFactor = f; }

        /** 256 px scaled by the screen density. */
        public int getTileSize() { return (int) (256 * deviceScaleFactor); }
    }

    public static class FrameBufferModel {
        public double getOverdrawFactor() { return 1.2; }
    }
}
