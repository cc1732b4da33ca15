/*
 * Converts between latitude/longitude and pixel positions for one map tile using spherical
 * Mercator. A location is first projected into a zoom-0 world exactly one tile wide. It is then
 * scaled by 2^zoom and shifted by the tile's top-left pixel. tileBounds runs the inverse on the
 * padded tile corners to get the tile's geographic extent.
 */
package map.overlay;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class TileProjection {

    private final int tileSize;
    private final int tileX;
    private final int tileY;
    private final int zoom;

    private WorldPoint origin;

    private double lonScale;
    private double latScale;

    TileProjection(int tileSize, int tileX, int tileY, int zoom) {
        this.tileSize = tileSize;
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoom = zoom;
        // Latitude 0 and longitude 0 sit at the middle of the zoom-0 tile. With tileSize 256,
        // longitude 90 lands at x = 128 + 90 × 256/360 = 192.
        origin = new WorldPoint(tileSize / 2, tileSize / 2);
        lonScale = tileSize / 360d;
        latScale = tileSize / (2 * Math.PI);
    }

    private double clamp(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    // Mercator projection into world coordinates spanning one tile
    private void project(LatLng location, WorldPoint point) {
        point.x = origin.x + location.longitude * lonScale;
        // The sine is clamped so the logarithm stays finite near the poles, where 1 - siny would
        // reach zero. y is negated because pixel y grows southward.
        double siny = clamp(Math.sin(Math.toRadians(location.latitude)), -0.9999, 0.9999);
        point.y = origin.y + 0.5d * Math.log((1 + siny) / (1 - siny)) * -latScale;
    }

    private WorldPoint toTileFraction(WorldPoint worldPoint) {
        int numTiles = 1 << zoom;
        return new WorldPoint(worldPoint.x / numTiles, worldPoint.y / numTiles);
    }

    private LatLng unproject(WorldPoint point) {

        double x = (point.x - origin.x) / lonScale;
        // Inverse Mercator: latitude = 2·atan(e^t) − π/2, where t is the scaled distance north of
        // the centre.
        double y = Math.toDegrees(2 * Math.atan(Math.exp((point.y - origin.y) / -latScale)) - Math.PI / 2);

        return new LatLng(y, x);
    }

    private void scaleToZoom(WorldPoint worldPoint, WorldPoint result) {

        int numTiles = 1 << (zoom);
        result.x = worldPoint.x * numTiles;
        result.y = worldPoint.y * numTiles;

    }

    public LatLngBounds tileBounds(int padding) {
        // The corner named northWest uses the left and lower pixel edges, so it is the south-west
        // corner that LatLngBounds expects first. southEast is the north-east corner. padding
        // widens every side.
        WorldPoint northWest = new WorldPoint(tileX * tileSize - padding, (tileY + 1) * tileSize + padding);
        WorldPoint southEast = new WorldPoint((tileX + 1) * tileSize + padding, tileY * tileSize - padding);

        LatLng northWestLatLng = unproject(toTileFraction(northWest));
        LatLng southEastLatLng = unproject(toTileFraction(southEast));
        return new LatLngBounds(northWestLatLng, southEastLatLng);
    }

    /**
     * Example with tileSize 256, zoom 1, tileX 1: longitude 90 gives 192, which doubles to 384,
     * minus 256 gives x = 128, the tile's middle. Results below 0 or above tileSize lie off the
     * tile.
     */
    public void projectToTile(LatLng location, WorldPoint point) {
        project(location, point);
        scaleToZoom(point, point);
        point.x -= tileX * tileSize;
        point.y -= tileY * tileSize;
    }

    /**
     * Mutable, with package-visible fields, so callers can pass one instance as the output of
     * repeated projections.
     */
    public static class WorldPoint {
        double x;
        double y;
        public WorldPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
        public float getX() {
            return (float) x;
        }
        public float getY() {
            return (float) y;
        }
    }

}
