/*
 * Renders a recorded route as map overlay tiles. getTile checks the route buffer and builds a
 * TileProjection for the requested tile. It then finds runs of route points inside the padded tile
 * bounds and strokes each run twice, a dark outline and then a per-point colored line, onto a
 * per-thread bitmap that is returned as PNG. tileSize, both paints and the bitmaps are shared
 * state, and the constructor sets tileSize from screen density. Exceptions thrown while building a
 * tile produce NO_TILE.
 */
package map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.analysis.TripRecorder;
import app.gauge2.Gauge;
import app.ui.DisplayInfo;

import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class RouteTileProvider implements TileProvider {
    final boolean tilesEnabled = false;

    /**
     * Shared by all instances and read by BitmapHolder when it creates a bitmap. The constructor
     * sets it to 256 scaled by screen density, e.g. density 2 gives 512.
     */
    static int tileSize = 256;

    TripRecorder mapView;
    Gauge colorProvider;

    /**
     * Both paints are static and shared by every instance; getTile resets their stroke widths on
     * each call.
     */
    static final Paint linePaint = new Paint();
    static final Paint highlightPaint = new Paint();

    private BitmapHolder bitmapHolder = new BitmapHolder();

    public RouteTileProvider(TripRecorder view, Gauge _colorProvider) {
        tileSize = Math.round(256 * DisplayInfo.getDensity());
        this.mapView = view;
        colorProvider = _colorProvider;
        highlightPaint.setColor(0xFF000000);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);
        highlightPaint.setStrokeWidth(12);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setColor(0xFF336633);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(1);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {

        if (!mapView.routeBuffer.isReady()) return emptyTile();

        try {

            TileProjection projection = new TileProjection(tileSize, x, y, zoom);

            // The line width is 1% of the screen's longer side, e.g. 19.2 px for 1920 px. The
            // outline is 2 px wider, so it shows as a border around the colored line.
            float width = DisplayInfo.getLongSide() * 0.01f;

            linePaint.setStrokeWidth(width);
            highlightPaint.setStrokeWidth(width + 2);

            // The bounds grow by 1.5 line widths plus one pixel, (int)(19.2 × 1.5 + 1) = 29 px.
            // Points just outside the tile whose strokes reach into it are still found.
            LatLngBounds bounds = projection.tileBounds((int) (width * 1.5f + 1));

            // Skip route points at low zoom levels
            int div = 17 - zoom;
            int factor = 1;
            // Only every factor-th point is visited: zoom 15 gives 2^2 = 4, and zoom 17 or higher
            // keeps factor 1.
            if (div > 0) {
                factor = (int) Math.pow(2, div);
            }
            ArrayList<Segment> segments = findSegments(factor, bounds);

            // null means no visited point fell inside the bounds.
            if (segments == null) return emptyTile();

            Bitmap bitmap = obtainBitmap();
            Canvas canvas = new Canvas(bitmap);

            try {
                // A drawing exception returns NO_TILE instead of a partly drawn bitmap.
                drawSegments(canvas, projection, factor, segments);
            } catch (Exception e) {
                return TileProvider.NO_TILE;
            }

            byte[] data = toPng(bitmap);
            return new Tile(tileSize, tileSize, data);

        } catch (Exception e) {
            return TileProvider.NO_TILE;
        }

    }

    Tile emptyTile() {
        return TileProvider.NO_TILE;
    }

    private static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is only a hint that the encoder ignores.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Visits indices from the first index in steps of factor while they stay below the last index,
     * and collects runs of consecutive visited points inside the bounds. A run closes at the first
     * visited index outside, and that index becomes endIndex: with factor 2, points 10 and 12
     * inside and 14 outside give segment 10 to 14. Returns null, not an empty list, when no run
     * was found.
     */
    private ArrayList<Segment> findSegments(int factor, LatLngBounds bounds) {

        ArrayList<Segment> result = null;
        int rangeStart = -1;
        int n = mapView.routeBuffer.getFirstIndex();

        do {

            if (bounds.contains(mapView.routeBuffer.getPointAt(n))) {

                if (rangeStart < 0) rangeStart = n;

            } else {

                if (rangeStart >= 0) {

                    if (result == null) result = new ArrayList<>();
                    result.add(new Segment(rangeStart, n));
                }

                rangeStart = -1;
            }

            n += factor;
        } while (n < mapView.routeBuffer.getLastIndex());

        // A run still open when the walk stops is closed at the last index. rangeStart is always
        // below it because the loop visits only smaller indices, so Segment's range check passes.
        if (rangeStart >= 0) {

            if (result == null) result = new ArrayList<>();
            result.add(new Segment(rangeStart, mapView.routeBuffer.getLastIndex()));
        }

        return result;
    }

    /**
     * Each segment is drawn from the point before startIndex to the point after endIndex, so its
     * lines continue to neighbours outside the bounds. p0 and p1 are scratch points reused for
     * every projection. paint is a copy, so per-point colors never change the shared linePaint.
     */
    private void drawSegments(Canvas canvas, TileProjection projection, int factor, ArrayList<Segment> result) {

        TileProjection.WorldPoint p0 = new TileProjection.WorldPoint(0, 0);
        TileProjection.WorldPoint p1 = new TileProjection.WorldPoint(0, 0);
        Paint paint = new Paint(linePaint);

        for (Segment segment : result) {

            if (segment.length <= 0) continue;

            // A one-step segment becomes a single line from startIndex - 1 to endIndex + 1,
            // outlined first and then colored by startIndex.
            if (segment.length == 1) {

                projection.projectToTile(mapView.routeBuffer.getPointAt(segment.startIndex - 1), p0);
                projection.projectToTile(mapView.routeBuffer.getPointAt(segment.endIndex + 1), p1);
                paint.setColor(colorProvider.colorFor(mapView, segment.startIndex));
                canvas.drawLine(p0.getX(), p0.getY(), p1.getX(), p1.getY(), highlightPaint);
                canvas.drawLine(p0.getX(), p0.getY(), p1.getX(), p1.getY(), paint);

            } else {

                // Outline pass
                int i0 = segment.startIndex - 1;
                // The whole outline is stroked before any colored line, so a later outline stroke
                // cannot cover colored lines already drawn at the joins. The vertices are
                // startIndex - 1, every factor-th index up to endIndex, then endIndex + 1: start
                // 10, end 14, factor 2 gives 9, 11, 13, 15.
                projection.projectToTile(mapView.routeBuffer.getPointAt(i0), p0);
                int i = i0 + factor;
                do {
                    projection.projectToTile(mapView.routeBuffer.getPointAt(i), p1);
                    canvas.drawLine(p0.getX(), p0.getY(), p1.getX(), p1.getY(), highlightPaint);
                    // Coordinates are copied rather than the object, because projectToTile writes
                    // into p1 in place and p0 must keep the previous vertex.
                    p0.x = p1.x;
                    p0.y = p1.y;
                    i += factor;
                } while (i <= segment.endIndex);
                projection.projectToTile(mapView.routeBuffer.getPointAt(segment.endIndex + 1), p1);
                canvas.drawLine(p0.getX(), p0.getY(), p1.getX(), p1.getY(), highlightPaint);

                // Colored pass
                int iv = segment.startIndex;
                projection.projectToTile(mapView.routeBuffer.getPointAt(iv - 1), p0);
                int ni = iv - 1 + factor;
                while (true) {
                    projection.projectToTile(mapView.routeBuffer.getPointAt(ni), p1);
                    paint.setColor(colorProvider.colorFor(mapView, iv));
                    canvas.drawLine(p0.getX(), p0.getY(), p1.getX(), p1.getY(), paint);
                    iv = ni;
                    ni += factor;
                    p0.x = p1.x;
                    p0.y = p1.y;
                    if (ni > segment.endIndex) {
                        projection.projectToTile(mapView.routeBuffer.getPointAt(segment.endIndex + 1), p1);
                        paint.setColor(colorProvider.colorFor(mapView, iv));
                        canvas.drawLine(p0.getX(), p0.getY(), p1.getX(), p1.getY(), paint);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Index range of one run; the constructor rejects start >= end, so length is at least 1.
     */
    class Segment {
        public final int startIndex;
        public final int endIndex;
        public final int length;

        public Segment(int startIndex, int endIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            if (startIndex >= endIndex) throw new IllegalArgumentException("Abschnitt leer oder rückwärts");
            this.length = endIndex - startIndex;
        }
    }

    /**
     * Gives each calling thread its own tile-sized bitmap, created at that thread's first get
     * using the tileSize current at that moment. Concurrent getTile calls therefore draw into
     * separate bitmaps.
     */
    class BitmapHolder extends ThreadLocal<Bitmap> {
        @Override
        protected Bitmap initialValue() {
            return Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
        }
    }

    private Bitmap obtainBitmap() {
        Bitmap r = bitmapHolder.get();
        // A thread reuses its bitmap for later tiles, so the previous tile's pixels are erased to
        // fully transparent first. Reuse works because getTile compresses the pixels to bytes
        // before returning.
        r.eraseColor(0x00000000);
        return r;
    }
}
